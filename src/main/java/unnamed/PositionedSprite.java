package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A drawable with a position, a size and a visibility flag: the base of FrameSprite.
 */
public abstract class PositionedSprite {

    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected boolean visible = true;

    protected PositionedSprite(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public abstract void paint(Graphics g);
}
