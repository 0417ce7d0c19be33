/*
 * Draws a horizontal row of sprite frames cut from one image strip and tracks which one is
 * selected. loadSprites builds two sprites from the same image, a background-replaced one for the
 * selected item and a grayscale one for the rest. setItems must follow it, since it measures the
 * row from the first sprite, and setPosition places the row on screen. Keys move the selection
 * with wrap-around, and pointer input maps an x coordinate to an item index.
 */
package com.app.wrapper;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSelector {
    private Sprite[] sprites;
    private int[] frames;
    private int offsetX;
    private int x;
    private int y;
    private int totalWidth;
    private int height;
    private int width;
    private int selected;
    private static int spacing = 18;
    private String[] labels;

    public SpriteSelector(int width) {
        this.width = width;
    }

    /**
     * If loading fails the exception is only printed and sprites keeps its previous value.
     */
    public final void loadSprites(int resId) {
        try {
            Image img = Gfx.loadImage(resId);
            Sprite[] loaded = {new Sprite(Gfx.replaceBackgroundColor(img),
                                   ResourceTable.resourceSizes[resId][0],
                                   ResourceTable.resourceSizes[resId][1]),
                               new Sprite(Gfx.toGrayscaleImage(img),
                                   ResourceTable.resourceSizes[resId][0],
                                   ResourceTable.resourceSizes[resId][1])};
            sprites = loaded;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setItems(int[] frameIndices, String[] labels) {
        this.frames = frameIndices;
        // Row width is n frames plus n-1 gaps: three 32-pixel frames give 3*50-18 = 132, and
        // offsetX centres that span, e.g. (240-132)>>1 = 54.
        this.totalWidth = this.frames.length * (sprites[0].getWidth() + spacing) -
                          spacing;
        this.height = sprites[0].getHeight();
        this.offsetX = (this.width - this.totalWidth) >> 1;
        this.selected = 0;
        this.labels = labels;
    }

    public final void release() {
        sprites[0] = null;
        sprites[1] = null;
        sprites = null;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int indexAt(int px, int py) {
        if (px < x + offsetX || px > (x + offsetX) + totalWidth || py < y ||
            py > y + height) return -1;
        // Each slot reaches half a gap (9 px) left of its frame, so the division picks the nearest
        // slot: with 32-pixel frames, 40 px past the row start gives localX 49 and index 0, 41 px
        // gives 50 and index 1.
        int localX = px - ((x + offsetX) - (spacing >> 1));
        if (localX < 0 || localX >= totalWidth + spacing) return -1;
        return localX / (sprites[0].getWidth() + spacing);
    }

    public final void paint(Graphics g) {
        int startX = x + offsetX;
        for (int i = 0; i < frames.length; i++) {
            // The background-replaced sprite marks the selected item; every other item reuses the
            // grayscale sprite, moved to its own x.
            Sprite s = (selected == i) ? sprites[0] : sprites[1];
            s.setFrame(frames[i]);
            s.setPosition(startX, y);
            s.paint(g);
            startX += s.getWidth() + spacing;
        }
    }

    public final void next() {
        selected = (selected + 1) % frames.length;
    }

    public final void previous() {
        // Adding frames.length before the modulo keeps the result non-negative, so previous from 0
        // wraps to the last item.
        selected = (selected + frames.length - 1) % frames.length;
    }

    public final int getSelected() {
        return selected;
    }

    public final int getSelectedFrame() {
        return frames[selected];
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    public final boolean contains(int px, int py) {
        return (px >= (x + offsetX) && px <= (x + offsetX) + totalWidth &&
                py >= y && py <= y + height);
    }

    public final void selectAt(int px) {
        // Unlike indexAt there is no vertical check, and a point outside the slot range leaves the
        // selection unchanged.
        int localX = px - ((x + offsetX) - (spacing >> 1));
        if (localX < 0 || localX >= totalWidth + spacing)
            return;
        selected = localX / (sprites[0].getWidth() + spacing);
    }

    public final void pressAt(int px) {
        selectAt(px);
    }

    public final String getSelectedLabel() {
        return labels[selected];
    }
}
