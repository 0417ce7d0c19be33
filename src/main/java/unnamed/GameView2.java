package unnamed;

import com.lannolor.agave.Main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameView2 extends GameCanvas
    implements Runnable, CommandListener
{

    private com.lannolor.agave.Game game;

    public GameView2()
    {
        // Passing false keeps key events flowing to keyPressed and keyReleased below.
        super(false);
        // setGame must be called before run or any callback, or every forwarded call dereferences
        // null.
        game = null;
    }

    public final void setGame(com.lannolor.agave.Game j, boolean flag)
    {
        game = j;
        setFullScreenMode(flag);
    }

    protected void sizeChanged(int i, int k)
    {
        com.lannolor.agave.Game.onSizeChanged(i, k);
    }

    public void run()
    {
        int i = getWidth();
        int j = getHeight();
        // First set the physical canvas size, then reapply the logical size the game derives from
        // it.
        game.setSize(i, j);
        game.setSize(game.getLogicalWidth(), game.getLogicalHeight());
        if(Main.hasCommandsSupport())
        {
            setCommandListener(this);
        }
        if(Main.hasBackBufferSupport())
        {
            game.initBackBuffer();
        }
        game.interrupted = false;
        long l;
        // l holds the timestamp taken at the top of the previous frame.
        for(l = System.currentTimeMillis(); !game.isFinished();)
        {
            long l1 = System.currentTimeMillis();
            if(Main.hasManualInterruptionSupport())
            {
                // Receives the previous and the current frame start, so a long gap between them is
                // visible.
                game.handleInterruption(l, l1);
            }
            l = l1;
            game.update();
            repaint();
            if(Main.hasServiceRepaintsSupport())
            {
                // Forces the paint to finish before the frame time is measured.
                serviceRepaints();
            }
            long l2 = System.currentTimeMillis();
            // Frame duration in ms, measured from this frame's start, which l now holds.
            game.endFrame((int)(l2 - l));
        }

        game.shutdown();
    }

    public void paint(Graphics g)
    {
        game.paint(g);
    }

    public void hideNotify()
    {
        game.onHide();
    }

    public void showNotify()
    {
        game.onShow();
    }

    protected void keyPressed(int i)
    {
        game.keyPressed(i);
    }

    protected void keyReleased(int i)
    {
        game.keyReleased(i);
    }

    protected void pointerPressed(int i, int k)
    {
        game.pointerPressed(i, k);
    }

    protected void pointerReleased(int i, int k)
    {
        game.pointerReleased(i, k);
    }

    protected void pointerDragged(int i, int k)
    {
        game.pointerDragged(i, k);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        game.commandAction(command);
    }
}
