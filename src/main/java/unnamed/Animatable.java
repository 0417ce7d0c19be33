package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for positioned, paintable entities with a kind, a paint order and a visibility flag.
 * Entities start visible.
 */
public abstract class Animatable {
    private int x;
    private int y;
    private int width;
    private int height;
    private int order;
    private int kind; // type of this Moving entity
    private boolean visible;
    /**
     * Must be set before adjustScroll is called.
     */
    public ItemRow scrollBar;

    public abstract void paint(Graphics g);

    public abstract void update(Object reference);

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

    public final int getOrder() {
        return order;
    }

    public final int getKind() {
        return kind;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /** Sets the size; values that are not positive are ignored */
    public void setSize(int width, int height) {
        // Non-positive values keep the old size, so -1 changes only the other dimension.
        if (width > 0)
            this.width = width;
        if (height > 0)
            this.height = height;
    }


    /** Constructor for this abstract class */
    public Animatable(int p_Type) {
        super();

        kind = p_Type;

        visible = true;

    } // standard constructor


    public final void setPosition(int x_, int y_) {
        x = x_;
        y = y_;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Grows the scroll bar to this entity's height when it is taller */
    protected final void adjustScroll() {
        // The scroll bar only grows; a shorter entity leaves it unchanged.
        if (height > scrollBar.getHeight()) {
            scrollBar.resize(-1, height);
            scrollBar.parent.setSize(-1, -1);
        }
    }

} // Moving Entities
