/*
 * Connects an engine and a GameScreen and counts ticks while it is not paused; drawing and key
 * events go to the screen, and updates go to the engine. setScreen() must be called before draw()
 * or dispatch().
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TimedScreenController
{

    private GameScreen screen;
    private com.lannolor.agave.Engine engine;
    private int ticks;
    private boolean paused;

    public void reset()
    {
        paused = false;
        ticks = 0;
    }

    public void tick()
    {
        if(paused)
        {
            return;
        } else
        {
            ticks++;
            return;
        }
    }

    public void draw(Graphics g)
    {
        screen.renderHud(g);
    }

    public void setPaused(boolean flag)
    {
        paused = flag;
    }

    public void update(int i)
    {
        // The same value is passed as both arguments of post.
        engine.post(i, i);
    }

    public void dispatch(int i, int j)
    {
        // Only event type 0 reaches the screen, as a key; other types are ignored.
        switch(j)
        {
        case 0:
            screen.handleKey(i);
            break;

        default:
            return;
        }
    }

    public TimedScreenController(com.lannolor.agave.Engine j)
    {
        paused = false;
        engine = j;
    }

    public void setScreen(GameScreen gs)
    {
        screen = gs;
    }

    public GameScreen getScreen()
    {
        return screen;
    }
}
