/*
 * Draws frame 0 of a sprite inside a box two pixels larger than the sprite, placed by alignment
 * flags. Size changes and glyph swaps rerun layout, which turns the flags into pixel offsets that
 * paint adds to the item position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.lannolor.agave.Engine;

public final class AlignedItem extends Animatable {
	private FrameSprite glyph;
	private int offsetX, offsetY;
	
	public AlignedItem(int sprite) {
		super(100);
		this.glyph= Engine.loadSprite(sprite);
		// The two extra pixels leave a one-pixel margin on each side, matching the default offset
		// of 1.
		setSize(glyph.getWidth() + 2, glyph.getHeight() + 2);
	}
	
	public final void paint(final Graphics g) {
		final int beforeX= g.getClipX();
		final int beforeY= g.getClipY();
		final int beforeWidth= g.getClipWidth();
		final int beforeHeight= g.getClipHeight();
		// The clip narrows to the item box so a glyph cannot spill out, and the earlier clip is
		// restored afterward.
		g.clipRect(getX(), getY(), getWidth(), getHeight());
		glyph.setFrame(0);
		glyph.setPosition(getX() + offsetX, getY() + offsetY);
		glyph.paint(g);
		g.setClip(beforeX, beforeY, beforeWidth, beforeHeight);
	}
	
	public final void layout(final int flags) {
		super.layout(flags);
		offsetX= offsetY= 1;
		if ((getFlags() & Graphics.HCENTER) != 0) {
			// Centering example: a box 20 wide and a glyph 14 wide give (20 - 14) >> 1 = 3.
			offsetX= (getWidth() - glyph.getWidth()) >> 1;
		} else if ((getFlags() & Graphics.RIGHT) != 0) {
			offsetX= getWidth() - glyph.getWidth() - 1;
		}
		if ((getFlags() & Graphics.VCENTER) != 0) {
			offsetY= (getHeight() - glyph.getHeight()) >> 1;
		} else if ((getFlags() & Graphics.BASELINE) != 0) {
			// BASELINE acts as bottom alignment here and keeps the one-pixel margin below.
			offsetY= getHeight() - glyph.getHeight() - 1;
		}
	}
	
	public final void setSize(final int w, final int h) {
		super.setSize(w, h);
		layout(getFlags());
	}
	
	public final void setGlyph(final Object sprite) {
		glyph= (FrameSprite)sprite;
		setSize(glyph.getWidth() + 2, glyph.getHeight() + 2);
		updateLayout();
	}
	
	public final String toString() {
		return glyph.toString();
	}
}
