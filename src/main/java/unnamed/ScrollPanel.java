/*
 * Lays out an optional title row and a vertical list of WidgetRows inside a fixed box, scrolls
 * them, and draws a scroll bar beside the box when they overflow. setItems, setSize and setOrigin
 * form a layout chain: setSize sums row heights with 5-pixel gaps into contentLength, and
 * setOrigin places each row and then has updateScrollbar size and place the thumb. Mode 3 (from
 * setMessage) treats the content as one page scrolled by three quarters of the view per step. Mode
 * 2 (from setLines) and any other mode move a selected row and scroll only to keep it near the
 * middle. Keys, taps and drags all end in selectNext, selectPrevious, scrollBy or scrollBack.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.lannolor.agave.GameLogic;

public class ScrollPanel {
	/**
	 * Shared by all panels: the colour of the track line and of the drawn thumb.
	 */
	public static int highlightColor = 0xff00ff00;
	private int fillColor;
	private int mode;
	private int originX;
	private int originY;
	private int contentX;
	private int contentY;
	/**
	 * Vertical translation applied to the rows when painting, kept between innerHeight -
	 * contentLength (bottom reached) and 0 (top shown).
	 */
	private int scrollOffset;
	private int width;
	private int height;
	private int innerWidth;
	private int innerHeight;
	/**
	 * Total height of all rows with 5 pixels between them but none after the last; an empty list
	 * leaves it at -5.
	 */
	private int contentLength;
	private int selectedIndex;
	private int titleGap;
	/**
	 * Extra downward shift of every row, nonzero only when the rows fit in the view, so that they
	 * sit vertically centred.
	 */
	private int centerOffset;
	private WidgetRow[] items;
	private WidgetRow title;
	private boolean fillEnabled;
	private boolean needsScrollbar;
	/**
	 * Set once scrolling reaches the bottom limit; it selects frame 2 instead of 1 for the down
	 * arrow.
	 */
	private boolean atEnd;
	private int imageKey;
	private FrameSprite upArrow;
	private FrameSprite downArrow;
	private FrameSprite topCap;
	private FrameSprite bodyTile;
	private FrameSprite bottomCap;
	private int thumbWidth;
	private int thumbHeight;
	private int thumbX;
	private int thumbY;
	/**
	 * Pixels the thumb has been dragged away from thumbY that have not yet become scrolling or a
	 * change of selection.
	 */
	private int dragOffset;
	private int lastPointerY;

	/**
	 * Both arrows are sprites from the same image key; paint tells them apart by frame.
	 */
	public ScrollPanel(final int width, final int height, final int extra) {
		this.fillColor = -256;
		this.width = width;
		this.height = height;
		this.scrollOffset = 0;
		this.contentX = 0;
		this.contentY = 0;
		this.dragOffset = 0;
		this.selectedIndex = 0;
		this.fillEnabled = true;
		this.needsScrollbar = false;
		this.atEnd = false;
		this.imageKey = 47;
		this.upArrow = GameLogic.createFrameSprite(this.imageKey);
		this.downArrow = GameLogic.createFrameSprite(this.imageKey);
	}

	/**
	 * Builds one single-widget row per line, each TextBlock given the same flags, and shows them
	 * as a selectable list in mode 2. The title is replaced only when titleText is non-null, so an
	 * earlier title otherwise stays.
	 */
	public final void setLines(final String[] lines, final String titleText, final Font font, final Painter painter, final int flags) {
		if (titleText != null) {
			this.setTitle(titleText, 1, font, null);
		}
		final WidgetRow[] rows = new WidgetRow[lines.length];
		final TextBlock[] blocks = new TextBlock[lines.length];
		for (int i = 0; i < rows.length; ++i) {
			blocks[i] = new TextBlock(lines[i], 1, font, null, 100);
			blocks[i].setValue(flags);
			rows[i] = new WidgetRow(this.width, new Widget[] { blocks[i] });
		}
		this.setItems(rows, 2);
	}

	/**
	 * Puts the whole message in one row and uses mode 3, so it scrolls as a page with no selection
	 * highlight.
	 */
	public final void setMessage(final String message, final String titleText, final Font font, final Painter painter, final int flags) {
		if (titleText != null) {
			this.setTitle(titleText, 1, font, null);
		}
		final TextBlock textBlock = new TextBlock(message, 1, font, null, 100);
		textBlock.setValue(flags);
		this.setItems(new WidgetRow[] { new WidgetRow(this.width, new Widget[] { textBlock }) }, 3);
	}

	public final void setItems(final WidgetRow[] items, final int mode) {
		this.mode = mode;
		this.items = items;
		// Reset before setSize, whose layout reads the selected row of the new items.
		this.scrollOffset = (this.dragOffset = (this.selectedIndex = 0));
		for (int i = 0; i < this.items.length; ++i) {
			this.items[i].container = this;
		}
		this.setSize(this.width, this.height);
		if (this.mode == 3) {
			this.fillEnabled = false;
		} else {
			this.fillEnabled = true;
		}
		this.atEnd = false;
		// Example: innerHeight 100 and contentLength 60 give a shift of 20, leaving 20 pixels
		// above and below the rows.
		if (this.contentLength > this.innerHeight) {
			this.centerOffset = 0;
		} else {
			this.centerOffset = this.innerHeight - this.contentLength >> 1;
		}
		// Placement is run again because setSize above positioned the rows with the previous
		// centerOffset.
		this.setOrigin(this.originX, this.originY);
	}

	/**
	 * Replaces the title row and lays out again, because the title's height plus titleGap plus 5
	 * comes out of the height left for the rows.
	 */
	private void setTitle(final String text, final int flags, final Font font, final Painter painter) {
		final TextBlock textBlock = new TextBlock(text, 1, font, painter, 100);
		textBlock.setValue(65);
		this.title = new WidgetRow(this.width, new Widget[] { textBlock });
		this.setSize(this.width, this.height);
	}

	public final int getOriginX() {
		return this.originX;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getInnerWidth() {
		return this.innerWidth;
	}

	public final WidgetRow getTitle() {
		return this.title;
	}

	public final WidgetRow getItem(final int index) {
		return this.items[index];
	}

	public final WidgetRow[] getItems() {
		return this.items;
	}

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	/**
	 * Non-positive sizes keep the current value; setTitleGap relies on this to lay out again
	 * without resizing.
	 */
	public final void setSize(final int width, final int height) {
		if (width > 0) {
			this.width = width;
		}
		if (height > 0) {
			this.height = height;
		}
		this.innerWidth = this.width;
		this.innerHeight = this.height;
		this.contentLength = 0;
		int titleHeight = 0;
		if (this.title != null) {
			titleHeight += this.title.getHeight() + this.titleGap + 5;
		}
		this.innerHeight = this.height - titleHeight;
		if (this.items != null) {
			for (int i = 0; i < this.items.length; ++i) {
				this.contentLength += this.items[i].getHeight() + 5;
			}
		}
		// Removes the gap counted after the last row; rows of 20 and 30 give 20 + 5 + 30 + 5 - 5 =
		// 55.
		this.contentLength -= 5;
		this.needsScrollbar = this.contentLength > this.innerHeight;
		this.setOrigin(this.originX, this.originY);
	}

	public final void setOrigin(final int originX, final int originY) {
		this.originX = originX;
		this.originY = originY;
		int offset = this.originY;
		if (this.title != null) {
			this.title.setOrigin(this.originX, offset);
			offset += this.title.getHeight() + this.titleGap + 5;
		}
		this.contentX = this.originX;
		this.contentY = offset;
		if (this.items != null) {
			for (int i = 0; i < this.items.length; ++i) {
				// Rows are placed at their unscrolled positions, and scrolling is only a
				// translation in paint, so comparing getOriginY with contentY - scrollOffset tells
				// whether a row is in view.
				this.items[i].setOrigin(this.originX, offset + this.centerOffset);
				offset += this.items[i].getHeight() + 5;
			}
		}
		this.updateScrollbar();
	}

	public final void updateScrollbar() {
		if (this.needsScrollbar) {
			// The bar sits just right of the box, running from the top of the row area to its
			// bottom.
			this.upArrow.setPosition(this.originX + this.width, this.contentY);
			this.downArrow.setPosition(this.originX + this.width, this.contentY + this.innerHeight - this.downArrow.getHeight());
			final int trackHeight = this.downArrow.getY() - (this.upArrow.getY() + this.upArrow.getHeight());
			// Track length squared over content length, at least 10; a track of 80 and
			// contentLength 320 give 80 * 80 / 320 = 20.
			this.thumbHeight = Math.max(10, (trackHeight * trackHeight) / this.contentLength);
			this.thumbWidth = 2 * this.upArrow.getWidth() / 3;
			this.thumbX = this.upArrow.getX() + (this.upArrow.getWidth() - this.thumbWidth) / 2;
			if (this.mode == 3) {
				// Mode 3 places the thumb by how far the page has scrolled: offset -120, track 80,
				// thumb 20, contentLength 320 and innerHeight 100 give 120 * 60 / 220 = 32 below
				// the track top.
				this.thumbY = Math.abs(this.scrollOffset) * (trackHeight - this.thumbHeight) / (this.contentLength - this.innerHeight);
			} else {
				// Other modes place it by the selected row's position between the first and last
				// rows, so it follows the selection, not the scroll offset.
				this.thumbY = ((this.items[this.selectedIndex].getOriginY() - this.items[0].getOriginY()) * (trackHeight - this.thumbHeight)) / (this.items[this.items.length - 1].getOriginY() - this.items[0].getOriginY());
			}
			// Converts the track-relative position to screen coordinates.
			this.thumbY += this.upArrow.getY() + this.upArrow.getHeight();
		}
	}

	/**
	 * Stored as given, without re-layout or scrolling; paint and updateScrollbar index items with
	 * it directly, so it must lie within items.
	 */
	public final void setSelectedIndex(final int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public final void setTitleGap(final int titleGap) {
		this.titleGap = titleGap;
		// Both sizes at -1 keep the current size and only recompute the layout with the new gap.
		this.setSize(-1, -1);
	}

	private void selectNext() {
		switch (this.mode) {
			case 3: {
				if (this.scrollOffset > this.innerHeight - this.contentLength) {
					// Pages forward while the bottom limit has not been reached; scrollBy clamps
					// the last page.
					this.scrollBy(3 * this.innerHeight / 4);
					return;
				}
				break;
			}
			default: {
				if (this.selectedIndex < this.items.length - 1) {
					++this.selectedIndex;
					if (this.contentLength > this.innerHeight) {
						final int itemY = this.scrollOffset + this.items[this.selectedIndex].getOriginY();
						int index = this.selectedIndex;
						// Scrolls only once the newly selected row's centre is below the middle of
						// the view, and then by enough to centre it: a row 150 below contentY and
						// 20 high, in a 100-high view at offset 0, gives 150 + (20 - 100) / 2 =
						// 110, leaving its top 40 pixels down.
						if (itemY + this.items[index].getHeight() / 2 - this.contentY > this.innerHeight / 2) {
							index = this.selectedIndex;
							this.scrollBy(this.items[index].getOriginY() - this.contentY + this.scrollOffset + (this.items[this.selectedIndex].getHeight() - this.innerHeight) / 2);
						}
					}
				}
			}
		}
	}

	/**
	 * Moves the content up by amount, then clamps at the bottom limit.
	 */
	private void scrollBy(final int amount) {
		this.scrollOffset -= amount;
		switch (this.mode) {
			case 3: {
				if (this.scrollOffset < this.innerHeight - this.contentLength) {
					this.scrollOffset = -(this.contentLength - this.innerHeight);
					this.atEnd = true;
					return;
				}
				break;
			}
			default: {
				final int last = this.items.length - 1;
				final int originY = this.items[last].getOriginY();
				// In list modes the clamp applies when the last row's bottom would rise above the
				// bottom of the view; atEnd is then set only if that row is also selected.
				if (originY + this.items[last].getHeight() < this.contentY + this.innerHeight - this.scrollOffset) {
					this.scrollOffset = -(this.contentLength - this.innerHeight);
					if (this.selectedIndex == this.items.length - 1) {
						this.atEnd = true;
					}
				}
			}
		}
	}

	private void selectPrevious() {
		switch (this.mode) {
			case 3: {
				if (this.scrollOffset < 0) {
					// Pages back by three quarters of the view until the top is shown.
					this.scrollBack(3 * this.innerHeight / 4);
					return;
				}
				break;
			}
			default: {
				if (this.selectedIndex > 0) {
					--this.selectedIndex;
					if (this.contentLength > this.innerHeight) {
						final int itemY = this.scrollOffset + this.items[this.selectedIndex].getOriginY();
						int index = this.selectedIndex;
						if (itemY + this.items[index].getHeight() / 2 - this.contentY < this.innerHeight / 2) {
							index = this.selectedIndex;
							// Mirror of selectNext: once the row's centre is above the middle, the
							// distance that centres it is negative, so its absolute value goes to
							// scrollBack.
							this.scrollBack(Math.abs(this.items[index].getOriginY() - this.contentY + this.scrollOffset + (this.items[this.selectedIndex].getHeight() - this.innerHeight) / 2));
						}
					}
				}
			}
		}
	}

	private void scrollBack(final int amount) {
		this.scrollOffset += amount;
		switch (this.mode) {
			case 3: {
				if (this.scrollOffset > 0) {
					this.scrollOffset = 0;
					break;
				}
				break;
			}
			default: {
				// Resets to the top when the first row would move below the top of the view, which
				// also holds a centred short list at offset 0.
				if (this.items[0].getOriginY() > this.contentY - this.scrollOffset) {
					this.scrollOffset = 0;
					break;
				}
				break;
			}
		}
		// Any backward move leaves the bottom, so the down arrow goes back to frame 1.
		this.atEnd = false;
	}

	/**
	 * Fills the selected row's rectangle with fillColor, shifted by scrollOffset like the rows,
	 * then undoes the translation so later drawing is unaffected.
	 */
	public void paintBackground(final Graphics graphics) {
		graphics.translate(0, this.scrollOffset);
		graphics.setColor(this.fillColor);
		final int xIndex = this.selectedIndex;
		final int originX = this.items[xIndex].getOriginX();
		final int yIndex = this.selectedIndex;
		final int originY = this.items[yIndex].getOriginY();
		final int widthIndex = this.selectedIndex;
		final int width = this.items[widthIndex].getWidth();
		final int heightIndex = this.selectedIndex;
		graphics.fillRect(originX, originY, width, this.items[heightIndex].getHeight());
		graphics.translate(0, -this.scrollOffset);
	}

	public final void paint(final Graphics graphics) {
		if (this.title != null) {
			this.title.paint(graphics);
		}
		// The caller's clip is saved so it can be restored after the rows are clipped to the box.
		final int clipX = graphics.getClipX();
		final int clipY = graphics.getClipY();
		final int clipWidth = graphics.getClipWidth();
		final int clipHeight = graphics.getClipHeight();
		if (this.fillEnabled) {
			this.paintBackground(graphics);
		}
		// The +1 keeps the right and bottom edge pixels of the box drawable.
		graphics.setClip(this.originX, this.contentY, this.innerWidth + 1, this.innerHeight + 1);
		graphics.translate(0, this.scrollOffset);
		// Rows are in top-to-bottom order, so drawing stops at the first row whose top lies below
		// the view; rows above the view are still drawn and clipped away.
		for (int i = 0; i < this.items.length && this.items[i].getOriginY() - this.contentY + this.scrollOffset < this.innerHeight; i++) {
			this.items[i].paint(graphics);
		}
		graphics.translate(0, -this.scrollOffset);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		final Graphics g = graphics;
		if (this.needsScrollbar) {
			this.upArrow.setFrame(0);
			this.upArrow.paint(g);
			this.downArrow.setFrame(this.atEnd ? 2 : 1);
			this.downArrow.paint(g);
			g.setColor(ScrollPanel.highlightColor);
			g.setStrokeStyle(1);
			// A one-pixel line down the centre of the arrow column forms the track between the two
			// arrows.
			g.drawLine(this.upArrow.getX() + this.upArrow.getWidth() / 2, this.upArrow.getY() + this.upArrow.getHeight(), this.upArrow.getX() + this.upArrow.getWidth() / 2, this.downArrow.getY());
			boolean customImage;
			// The image thumb is used only after loadScrollImages has supplied all three sprites.
			if (this.topCap != null && this.bodyTile != null && this.bottomCap != null) {
				customImage = true;
			} else {
				customImage = false;
			}
			if (customImage) {
				this.thumbX = this.upArrow.getX() + (this.upArrow.getWidth() - this.topCap.getWidth()) / 2;
				final int capStart = this.thumbY + this.dragOffset;
				final int capEnd = capStart + this.thumbHeight - this.bottomCap.getHeight();
				this.topCap.setPosition(this.thumbX, capStart);
				this.topCap.paint(graphics);
				int y = capStart + this.topCap.getHeight();
				// Body tiles fill the space from below the top cap to where the bottom cap
				// starts. The bottom cap is drawn after them, so it covers a last tile that runs
				// over.
				while (y < capEnd) {
					this.bodyTile.setPosition(this.thumbX, y);
					this.bodyTile.paint(graphics);
					y += this.bodyTile.getHeight();
				}
				this.bottomCap.setPosition(this.thumbX, capEnd);
				this.bottomCap.paint(graphics);
			} else {
				g.setStrokeStyle(0);
				// Fallback thumb: a filled rectangle in highlightColor with an outline one pixel
				// inside its size.
				g.fillRect(this.thumbX, this.thumbY + this.dragOffset, this.thumbWidth, this.thumbHeight);
				g.setColor(-16777216);
				g.drawRect(this.thumbX, this.thumbY + this.dragOffset, this.thumbWidth - 1, this.thumbHeight - 1);
			}
		}
	}

	/**
	 * Key code 85 moves back and 87 moves forward; other codes are ignored.
	 */
	public final void handleKey(final int keyCode) {
		switch (keyCode) {
			case 85: {
				this.selectPrevious();
				break;
			}
			case 87: {
				this.selectNext();
				break;
			}
		}
	}

	/**
	 * Text of the first widget in the selected row, as its toString gives it.
	 */
	public final String getSelectedText() {
		return this.items[this.selectedIndex].getItems()[0].toString();
	}

	/**
	 * Out-of-range indexes and rows without widgets are ignored; otherwise the value goes to the
	 * row's first widget through onEvent.
	 */
	public final void setItemValue(final int index, final Object value) {
		if (index < 0 || index >= this.items.length) {
			return;
		}
		final WidgetRow itemRow = this.items[index];
		if (0 < itemRow.getItems().length) {
			itemRow.getItem(0).onEvent(value);
		}
	}

	public final void handlePointerPressed(final int x, final int y) {
		// Taps inside the row area act only in mode 2, where the row under the pointer is selected
		// and scrolled just fully into view: back if its top is above the view, forward if its
		// bottom is below it.
		if (x >= this.contentX && x <= this.contentX + this.innerWidth && y >= this.contentY && y <= this.contentY + this.innerHeight) {
			switch (this.mode) {
				case 2: {
					final int indexAt = this.indexAt(y);
					this.selectedIndex = indexAt;
					if (this.items[indexAt].getOriginY() < this.contentY - this.scrollOffset) {
						this.scrollBack(Math.abs(this.items[indexAt].getOriginY() - this.contentY + this.scrollOffset));
						break;
					}
					if (this.items[indexAt].getOriginY() + this.items[indexAt].getHeight() > this.contentY + this.innerHeight - this.scrollOffset) {
						this.scrollBy(this.items[indexAt].getOriginY() + this.items[indexAt].getHeight() - this.contentY - this.innerHeight + this.scrollOffset);
						break;
					}
					break;
				}
			}
		} else if (this.needsScrollbar && x >= this.upArrow.getX() && x <= this.upArrow.getX() + this.upArrow.getWidth()) {
			// Outside the row area, taps on the up or down arrow act like the back and forward
			// keys.
			if (y >= this.upArrow.getY() && y <= this.upArrow.getY() + this.upArrow.getHeight()) {
				this.selectPrevious();
			} else if (y >= this.downArrow.getY() && y <= this.downArrow.getY() + this.downArrow.getHeight()) {
				this.selectNext();
			}
		}
		// Recorded on every press so the next drag measures movement from here.
		this.lastPointerY = y;
	}

	public final void handlePointerDragged(final int x, final int y) {
		// Drags across the thumb's rows of the bar or inside the row area move the thumb; anything
		// else is handled as a press.
		if (this.needsScrollbar && ((x >= this.contentX && x <= this.upArrow.getX() + this.upArrow.getWidth() && y >= this.thumbY && y <= this.thumbY + this.thumbHeight) || (x >= this.contentX && x <= this.contentX + this.innerWidth && y >= this.contentY && y <= this.contentY + this.innerHeight))) {
			// Movement since the last event is added, then taken back if the thumb would leave the
			// track between the arrows.
			this.dragOffset += y - this.lastPointerY;
			if (this.thumbY + this.dragOffset < this.upArrow.getY() + this.upArrow.getHeight()) {
				this.dragOffset -= y - this.lastPointerY;
			} else if (this.thumbY + this.thumbHeight + this.dragOffset > this.downArrow.getY()) {
				this.dragOffset -= y - this.lastPointerY;
			}
			final int trackHeight = this.downArrow.getY() - (this.upArrow.getY() + this.upArrow.getHeight());
			switch (this.mode) {
				case 3: {
					// Mode 3 turns thumb pixels into content pixels by (contentLength -
					// innerHeight) / (trackHeight - thumbHeight); 6 thumb pixels at 220 / 60 give
					// 22, and scrollBy then moves 23.
					this.dragOffset = this.dragOffset * (this.contentLength - this.innerHeight) / (trackHeight - this.thumbHeight);
					if (this.dragOffset > 0) {
						this.scrollBy(this.dragOffset + 1);
						this.dragOffset = 0;
						break;
					}
					if (this.dragOffset < 0) {
						this.scrollBack(-this.dragOffset + 1);
						this.dragOffset = 0;
						break;
					}
					break;
				}
				default: {
					// Other modes map the thumb position back to a y in the row area and find the
					// row there, and the selection then steps by at most one row per drag event.
					final int indexAt = this.indexAt((this.thumbY + this.dragOffset - this.upArrow.getY() - this.upArrow.getHeight()) * (this.items[this.items.length - 1].getOriginY() - this.items[0].getOriginY()) / (trackHeight - this.thumbHeight) + this.items[0].getOriginY() + this.scrollOffset);
					if (indexAt > this.selectedIndex) {
						this.selectNext();
						this.dragOffset = 0;
						break;
					}
					if (indexAt < this.selectedIndex) {
						this.selectPrevious();
						// After a step back, one row's share of the track is kept as the remaining
						// drag.
						this.dragOffset = (trackHeight - this.thumbHeight) / this.items.length;
						break;
					}
					break;
				}
			}
			// Same thumb placement as updateScrollbar, recomputed because the scroll or the
			// selection may have changed.
			if (this.mode == 3) {
				this.thumbY = Math.abs(this.scrollOffset) * (trackHeight - this.thumbHeight) / (this.contentLength - this.innerHeight);
			} else {
				this.thumbY = ((this.items[this.selectedIndex].getOriginY() - this.items[0].getOriginY()) * (trackHeight - this.thumbHeight)) / (this.items[this.items.length - 1].getOriginY() - this.items[0].getOriginY());
			}
			this.thumbY += this.upArrow.getY() + this.upArrow.getHeight();
		} else {
			this.handlePointerPressed(x, y);
		}
		this.lastPointerY = y;
	}

	/**
	 * Returns -1 for y outside the row area. Otherwise y is taken into content coordinates by
	 * subtracting scrollOffset, and the search walks one row at a time from the middle row up or
	 * down, stopping at the first or last row, so a y past the last row yields the last index. A y
	 * in a gap maps to the lower row when walking down and the upper row when walking up.
	 */
	private int indexAt(final int y) {
		if (y >= this.contentY && y <= this.contentY + this.innerHeight) {
			int i = this.items.length / 2;
			int direction = 1;
			if (y - this.scrollOffset < this.items[i].getOriginY()) {
				direction = -1;
			}
			// With two rows the start index is 1 and the walk loop cannot run, so the choice is
			// made directly against row 1's top.
			if (i == 1 && this.items.length == 2) {
				int result;
				if (y - this.scrollOffset <= this.items[1].getOriginY()) {
					result = 0;
				} else {
					result = 1;
				}
				return result;
			}
			while (i > 0 && i < this.items.length - 1) {
				if ((direction > 0) ? (y - this.scrollOffset > this.items[i].getOriginY() + this.items[i].getHeight()) : (y - this.scrollOffset < this.items[i].getOriginY())) {
					i += direction;
				} else {
					return i;
				}
			}
			return i;
		}
		return -1;
	}

	public static String[] wrapText(final String text, final int maxWidth, final Painter painter) {
		final int maxChars = maxWidth / 0;
		if (text == null) {
			return new String[0];
		}
		if (maxChars <= 0) {
			return new String[] { text };
		}
		if (text.length() <= maxChars && text.indexOf(10) == -1) {
			return new String[] { text };
		}
		// Follows the same word and line steps as wrapTextByFont, with character counts against
		// maxChars in place of pixel widths.
		final char[] charArray = text.toCharArray();
		final Vector vector = new Vector<String>();
		final StringBuffer line = new StringBuffer();
		final StringBuffer word = new StringBuffer();
		for (int i = 0; i < charArray.length; ++i) {
			word.append(charArray[i]);
			if (charArray[i] != ' ' && charArray[i] != '\n') {
				if (word.length() > maxChars) {
					if (line.length() > 0) {
						vector.addElement(line.toString());
						line.delete(0, line.length());
					}
					final char lastChar = word.charAt(word.length() - 1);
					word.deleteCharAt(word.length() - 1);
					vector.addElement(word.toString());
					word.delete(0, word.length());
					word.append(lastChar);
				}
			} else {
				if (line.length() + word.length() > maxChars) {
					vector.addElement(line.toString());
					line.delete(0, line.length());
				}
				line.append((Object)word);
				word.delete(0, word.length());
				if (charArray[i] == '\n') {
					vector.addElement(line.toString());
					line.delete(0, line.length());
				}
			}
		}
		if (word.length() > 0) {
			if (line.length() + word.length() > maxChars) {
				vector.addElement(line.toString());
				line.delete(0, line.length());
			}
			line.append((Object)word);
		}
		if (line.length() > 0) {
			vector.addElement(line.toString());
		}
		final String[] lines = new String[vector.size()];
		int index = 0;
		final Enumeration<String> elements = vector.elements();
		while (elements.hasMoreElements()) {
			lines[index] = elements.nextElement();
			++index;
		}
		return lines;
	}

	/**
	 * Breaks text into lines no wider than maxWidth in the given font, at spaces and newlines; a
	 * null text gives an empty array and a non-positive width gives the text unsplit.
	 */
	public static String[] wrapTextByFont(final String text, final int maxWidth, final Font font) {
		if (text == null) {
			return new String[0];
		}
		if (maxWidth <= 0) {
			return new String[] { text };
		}
		if (font.stringWidth(text) <= maxWidth && text.indexOf(10) < 0) {
			return new String[] { text };
		}
		final char[] charArray = text.toCharArray();
		final Vector vector = new Vector<String>();
		final StringBuffer line = new StringBuffer();
		final StringBuffer word = new StringBuffer();
		for (int i = 0; i < charArray.length; ++i) {
			word.append(charArray[i]);
			if (charArray[i] != ' ' && charArray[i] != '\n') {
				// A word that alone is wider than maxWidth is broken: all of it but its last
				// character becomes a line of its own, and that character starts the next word.
				if (font.stringWidth(word.toString()) > maxWidth) {
					if (line.length() > 0) {
						vector.addElement(line.toString());
						line.delete(0, line.length());
					}
					final char lastChar = word.charAt(word.length() - 1);
					word.deleteCharAt(word.length() - 1);
					vector.addElement(word.toString());
					word.delete(0, word.length());
					word.append(lastChar);
				}
			} else {
				// A space or newline ends a word, which then joins the current line together with
				// that separator, after the line is emitted first if both would not fit.
				// Separators stay in the lines: with 6-pixel characters and maxWidth 40, "hello
				// world" gives "hello " and "world".
				if (font.stringWidth(line.toString()) + font.stringWidth(word.toString()) > maxWidth) {
					vector.addElement(line.toString());
					line.delete(0, line.length());
				}
				line.append((Object)word);
				word.delete(0, word.length());
				// A newline also ends the line, so an empty line comes out as a line holding only
				// the newline.
				if (charArray[i] == '\n') {
					vector.addElement(line.toString());
					line.delete(0, line.length());
				}
			}
		}
		// The last word has no separator after it, so it is placed here under the same width rule.
		if (word.length() > 0) {
			if (font.stringWidth(line.toString()) + font.stringWidth(word.toString()) > maxWidth) {
				vector.addElement(line.toString());
				line.delete(0, line.length());
			}
			line.append((Object)word);
		}
		if (line.length() > 0) {
			vector.addElement(line.toString());
		}
		final String[] lines = new String[vector.size()];
		int index = 0;
		final Enumeration<String> elements = vector.elements();
		while (elements.hasMoreElements()) {
			lines[index] = elements.nextElement();
			++index;
		}
		return lines;
	}

	/**
	 * Supplies the top cap, repeated body and bottom cap sprites that switch paint from the drawn
	 * rectangle thumb to an image thumb.
	 */
	public final void loadScrollImages() {
		this.topCap = GameLogic.createFrameSprite(53);
		this.bodyTile = GameLogic.createFrameSprite(55);
		this.bottomCap = GameLogic.createFrameSprite(54);
	}
}
