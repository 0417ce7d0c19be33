/*
 * Adapts an MIDP GameCanvas to a CanvasManager: lifecycle, size, key, pointer and command events
 * are forwarded to it, and run() drives a frame loop of tick, repaint and throttle until the
 * manager reports an exit request. setGame() must be called before the canvas is shown or run,
 * since every callback dereferences game.
 */
package unnamed;

import com.lannolor.agave.CanvasManager;
import com.lannolor.agave.Main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameView2 extends GameCanvas
    implements Runnable, CommandListener
{

    private CanvasManager game;

    public GameView2()
    {
        // Passing false keeps the standard key events delivered to keyPressed and keyReleased
        // instead of suppressing game-action keys.
        super(false);
        game = null;
    }

    public final void setGame(CanvasManager j, boolean flag)
    {
        game = j;
        setFullScreenMode(flag);
    }

    protected void sizeChanged(int i, int k)
    {
        game.onSizeChanged(i, k);
    }

    public void run()
    {
        int i = getWidth();
        int j = getHeight();
        CanvasManager.setSize(i, j);
        if(Main.hasCommandsSupport())
        {
            setCommandListener(this);
        }
        if(Main.hasBackBufferSupport())
        {
            game.createBackBuffer();
        }
        // Cleared before looping so that an exit request left over from an earlier run does not
        // end this loop at once.
        game.exitRequested = false;
        long l;
        for(l = System.currentTimeMillis(); !game.isExitRequested();)
        {
            long l1 = System.currentTimeMillis();
            if(Main.hasManualInterruptionSupport())
            {
                game.checkIdle(l, l1);
            }
            // l becomes this frame's start time, so l2 - l below is the time the frame's tick and
            // painting took, which is handed to throttle.
            l = l1;
            game.tick();
            repaint();
            if(Main.hasServiceRepaintsSupport())
            {
                // Forces the queued repaint to finish before timing ends, so the measured frame
                // includes painting.
                serviceRepaints();
            }
            long l2 = System.currentTimeMillis();
            game.throttle((int)(l2 - l));
        }

        game.exitIfRequested();
    }

    public void paint(Graphics g)
    {
        game.paint(g);
    }

    public void hideNotify()
    {
        game.clearReady(false);
    }

    public void showNotify()
    {
        game.requestRepaint(true);
    }

    protected void keyPressed(int i)
    {
        game.onKeyPressed(i);
    }

    protected void keyReleased(int i)
    {
        game.onKeyReleased(i);
    }

    protected void pointerPressed(int i, int k)
    {
        game.dispatchPressed(i, k);
    }

    protected void pointerReleased(int i, int k)
    {
        game.dispatchReleased(i, k);
    }

    protected void pointerDragged(int i, int k)
    {
        game.dispatchDragged(i, k);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        game.onCommand(command);
    }
}
