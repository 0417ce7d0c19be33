/*
 * Lays out a horizontal row of animatable items in a box as tall as the tallest item, and paints
 * them left to right under a clip. Items with a percentage are first placed at that fraction of
 * the row width, and each item gets this row as its parent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemRow {
	private int x;
	private int y;
	private int width;
	private int height;
	
	private Animatable[] items;
	
	public GameScreen2 parent;
	
	public ItemRow(final int width, final Animatable[] items) {
		this.width= width;
		this.items= items;
		int maxHeight= 0;
		for (int s= 0; s < this.items.length; s++) {
			if (this.items[s].getPercent() > 0 && this.items[s].getPercent() <= 100) {
				// Example: width 200 and percent 25 give x 50; percentages outside 1 to 100 are
				// ignored.
				this.items[s].setPosition(this.width * this.items[s].getPercent() / 100, -1);
			}
			if (this.items[s].getHeight() > maxHeight) {
				maxHeight= this.items[s].getHeight();
			}
			this.items[s].parent= this;
		}
		resize(this.width, maxHeight);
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
	
	public final void resize(int w, int h) {
		// Zero or negative sizes keep the current value.
		if (w > 0) {
			this.width= w;
		}
		if (h > 0) {
			this.height= h;
		}
		for (int i= 0; i < items.length; i++) {
			items[i].setPosition(-1, height);
		}
	}
	
	public final void setPosition(final int x, final int y) {
		this.x= x;
		this.y= y;
	}
	
	public final void setAllEnabled(boolean en) {
		for (int i= 0; i < items.length; i++) {
			items[i].setEnabled(en);
		}
	}
	
	public final Animatable getItem(int s) {
		return items[s];
	}
	
	public final Animatable[] getItems() {
		return items;
	}
	
	public final void paint(final Graphics g) {
		final int clipX= g.getClipX();
		final int clipY= g.getClipY();
		final int clipWidth= g.getClipWidth();
		final int clipHeight= g.getClipHeight();
		// The clip is one pixel wider and taller than the row.
		g.clipRect(x, y, width + 1, height + 1);
		int nextX= x;
		for (int s= 0; s < items.length; s++) {
			// Each item is placed at the right edge of the one before it, starting at the row's x.
			items[s].setLocation(nextX, y);
			items[s].paint(g);
			nextX+= items[s].getWidth();
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	public ItemRow() {
	}
}
