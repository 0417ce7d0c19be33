/*
 * Wraps a string to a fixed width with the font from a ListView and paints the lines as a block at
 * a set position. The constructor wraps the text, computes the block height with layout, and turns
 * the requested anchor into drawing flags and an x offset; paint then draws each line below the
 * previous one. state is only stored and returned, never used when drawing.
 */
package com.app.wrapper;

import javax.microedition.lcdui.Graphics;

public final class TextLine {
    private final ListView painter;
    private int x;
    private int y;
    private int width;
    private int height;
    private int lineGap;
    private String[] lines;
    private int offsetX;
    private int flags;
    private int lineHeight;
    private int state;

    /**
     * flags use the Graphics anchor values. RIGHT wins over HCENTER, anything else becomes LEFT,
     * and TOP is always added. offsetX moves x to the edge the anchor refers to.
     */
    TextLine(ListView painter, String text, int width, int flags) {
        this.painter = painter;
        this.lineHeight = painter.getFont().getLineHeight();
        this.lines = Gfx.wrapText(text, width, painter.getFont());
        this.width = width;
        this.lineGap = 1;
        // layout reads lineHeight and lineGap, so it has to run after both are assigned above.
        layout();
        this.flags = 0;
        this.offsetX = 0;
        if ((flags & Graphics.RIGHT) != 0) {
            this.offsetX = this.width;
            this.flags = this.flags | Graphics.RIGHT;
        } else if ((flags & Graphics.HCENTER) != 0) {
            this.offsetX = this.width >> 1;
            this.flags = this.flags | Graphics.HCENTER;
        } else {
            this.flags = this.flags | Graphics.LEFT;
        }
        this.flags = this.flags | Graphics.TOP;
    }

    private void layout() {
        this.height = 0;
        if (this.lines != null) {
            // Height is n lines plus n-1 gaps: three 12-pixel lines with gap 1 give 3*13-1 = 38;
            // an empty array ends at -1.
            for (int h = 0; h < this.lines.length; h++) {
                this.height += this.lineHeight + this.lineGap;
            }
            this.height -= this.lineGap;
        }
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getLineGap() {
        return this.lineGap;
    }

    public final int getState() {
        return this.state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g) {
        if (this.lines != null) {
            for (int i = 0; i < this.lines.length; i++) {
                // Each line sits lineHeight + 1 pixels below the previous one, the same step
                // layout uses while lineGap is 1.
                this.painter.getFont().drawText(g, this.lines[i],
                                                        this.x + this.offsetX,
                                                        this.y +
                                                        (i * (this.lineHeight + 1)),
                                                        this.flags);
            }
        }
    }

    public final String getText() {
        // The wrapped lines are concatenated with no separator between them.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.lines.length; i++) {
            sb.append(this.lines[i]);
        }
        return sb.toString();
    }
}
