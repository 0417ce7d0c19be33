/*
 * A clipped, scrollable panel of TextLine rows with a sprite scroll bar. The bar uses frame 0 at
 * the top, frame 2 at the bottom and frame 1 for the thumb. Mode 1 (setItems) holds selectable
 * rows stacked with 4-pixel gaps. Mode 2 (setText) holds one text block that scrolls a line at a
 * time. Call setItems or setText before setPosition, because setPosition reads width and height.
 * Keys (next, previous) and pointer events then change selectedIndex and scrollOffset, which paint
 * reads.
 */
package com.app.wrapper;

import com.lannolor.agave.GameLogic;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ListView
{
	private int x;
	private int y;
	private int height;
	private int width;
	private TextLine[] items;
	private int selectedIndex;
	private Sprite scrollbarSprite;
	private int scrollbarX;
	private int scrollbarTop;
	private int scrollbarBottom;
	private int thumbY;
	private int scrollbarWidth;
	/**
	 * Three sprite heights are taken off the panel height, for the two arrows and the thumb.
	 * thumbY runs from 0 to trackHeight.
	 */
	private int trackHeight;
	private int contentHeight;
	private int mode;
	private int topMargin;
	private boolean scrollable;
	private boolean dragging;
	/**
	 * This is how far the content is shifted up, in pixels. While scrollable it stays between 0
	 * and contentHeight - height.
	 */
	private int scrollOffset;
	private BitmapFont font;
	private int itemAnchor;

	private int lastY;
	
	public ListView(Sprite scrollbarSprite)
	{
		this.scrollbarSprite = scrollbarSprite;
		scrollbarWidth = scrollbarSprite.getWidth();
	}

	
	/**
	 * If GameLogic.createSprite fails, scrollbarSprite stays null.
	 */
	public ListView()
	{
		try
		{
			scrollbarSprite = GameLogic.createSprite(22);
			scrollbarWidth = scrollbarSprite.getWidth();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	public final void setFont(BitmapFont font)
	{
		this.font = font;
	}

	
	public final Sprite getSprite()
	{
		return scrollbarSprite;
	}

	
	/**
	 * Sets the items inside the list.
	 * 
	 * @param menuItems
	 *            An array of items to be shown inside of the list.
	 * @param width
	 *            The width of the list.
	 * @param height
	 *            The height of the list.
	 */
	public final void setItems(String[] menuItems, int width, int height)
	{
		itemAnchor = Graphics.HCENTER;
		items = new TextLine[menuItems.length];
		this.width = width;
		this.height = height;
		thumbY = 0;
		trackHeight = this.height - (scrollbarSprite.getHeight() * 3);
		selectedIndex = 0;
		mode = 1;

		contentHeight = 0;
		
		for (int i = 0; i < items.length; ++i)
		{
			items[i] = new TextLine(this, menuItems[i], width - scrollbarWidth
					- 8, Graphics.HCENTER);
			// Each row's top offset within the content is stored with setState and read back
			// through getState.
			items[i].setState(contentHeight);
			contentHeight += items[i].getHeight() + 4;
		}

		// Removes the gap after the last row. Three 20-pixel rows give 72 - 4 = 68.
		contentHeight -= 4;
		scrollable = (contentHeight > this.height);
		// Content that fits is centred vertically. For height 100 and content 68, topMargin is 16.
		topMargin = scrollable ? 0 : (this.height - contentHeight) / 2;
		scrollOffset = 0;
	}

	
	/**
	 * Sets the text to be shown inside the list.
	 * 
	 * @param text
	 *            Text to be shown inside of the list.
	 * @param width
	 *            The width of the list.
	 * @param height
	 *            The height of the list.
	 */
	public final void setText(String text, int width, int height)
	{
		mode = 2;
		itemAnchor = Graphics.LEFT;
		items = new TextLine[1];
		this.width = width;
		this.height = height;
		thumbY = 0;
		trackHeight = this.height - (scrollbarSprite.getHeight() * 3);
		selectedIndex = 0;
		items[0] = new TextLine(this, text, width - scrollbarWidth - 8, Graphics.LEFT);
		items[0].setState(0);
		contentHeight = items[0].getHeight();
		scrollable = (contentHeight > this.height);
		topMargin = scrollable ? 0 : (this.height - contentHeight) / 2;
		scrollOffset = 0;
	}

	
	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
		scrollbarX = this.x + width - scrollbarSprite.getWidth();
		scrollbarTop = this.y;
		scrollbarBottom = this.y + height - scrollbarSprite.getHeight();
	}

	
	public final void paint(Graphics g)
	{
		// draw text
		int tx = x + 4 + (scrollable ? 0 : scrollbarWidth / 2);
		int ty = y + topMargin - scrollOffset;
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.setClip(x, y, width, height);

		for (int i = 0; i < items.length; ++i)
		{
			// Rows whose bottom lies above the top margin are skipped. Rows below the panel are
			// still painted but clipped away.
			if (ty + items[i].getHeight() >= y + topMargin)
			{
				items[i].setPosition(tx, ty);

				if ((selectedIndex == i) && (mode != 2))
				{
					g.setColor(0x0000ff);
					g.fillRect(tx, ty, items[i].getWidth(), items[i].getHeight());
				}

				items[i].paint(g);
			}

			ty += items[i].getHeight() + 4;
		}

		if (scrollable)
		{
			// draw scroll bar 
			thumbY = scrollOffset * trackHeight / (contentHeight - height);
			scrollbarSprite.setFrame(0);
			scrollbarSprite.setPosition(x + width - scrollbarSprite.getWidth() - 1, scrollbarTop);
			scrollbarSprite.paint(g);
			scrollbarSprite.setFrame(2);
			scrollbarSprite.setPosition(x + width - scrollbarSprite.getWidth() - 1, scrollbarBottom);
			scrollbarSprite.paint(g);
			scrollbarSprite.setFrame(1);
			scrollbarSprite.setPosition(x + width - scrollbarSprite.getWidth() - 1, thumbY + scrollbarTop + scrollbarSprite.getHeight());
			scrollbarSprite.paint(g);
		}

		g.setClip(cx, cy, cw, ch);
	}

	
	public final void next()
	{
		switch (mode)
		{
			case 1:
				if (selectedIndex < (items.length - 1))
				{
					++selectedIndex;
				}

				if (scrollable)
				{
					int temp = items[selectedIndex].getState();

					// Tries to centre the selected row by setting the offset to its top minus
					// (height - rowHeight)/2. If too little content lies below, the offset clamps
					// to contentHeight - height. With height 100, a 20-pixel row at 120 and enough
					// content below, the offset becomes 80.
					if ((temp - scrollOffset) > ((height - items[selectedIndex]
							.getHeight()) >> 1))
					{
						if ((contentHeight - temp
								- items[selectedIndex].getHeight() - 4) > ((height - items[selectedIndex]
								.getHeight()) >> 1))
						{
							scrollOffset = temp
									- ((height - items[selectedIndex].getHeight()) >> 1);
						}
						else
						{
							scrollOffset = contentHeight - height;
						}
					}
					else
					{
						scrollOffset = Math.max(0, temp
								- ((height - items[selectedIndex].getHeight()) >> 1));
					}
				}

				break;

			case 2:
				if (scrollable)
				{
					// Mode 2 steps one text line (line height plus line gap) and stops exactly at
					// the end.
					if ((contentHeight - scrollOffset) > (height
							+ font.getLineHeight() + items[0].getLineGap()))
					{
						scrollOffset += font.getLineHeight()
								+ items[0].getLineGap();
					}
					else
					{
						scrollOffset = contentHeight - height;
					}
				}

				break;
		}
	}

	
	public final void previous()
	{
		switch (mode)
		{
			case 1:
				if (selectedIndex > 0)
				{
					--selectedIndex;
				}

				if (scrollable)
				{
					int temp = items[selectedIndex].getState();

					// Shift binds tighter than >, so the test compares the content from the row
					// down with (height + rowHeight)/2. Otherwise the offset stays at the end.
					if ((contentHeight - temp) > (height + items[selectedIndex]
							.getHeight()) >> 1)
					{
						if (temp > ((height - items[selectedIndex].getHeight()) >> 1))
						{
							scrollOffset = temp
									- ((height - items[selectedIndex].getHeight()) >> 1);
						}
						else
						{
							scrollOffset = 0;
						}
					}
					else
					{
						scrollOffset = contentHeight - height;
					}
				}

				break;

			case 2:
				if (scrollable)
				{
					// Steps back one line, clamping to 0 when less than a line remains.
					if (scrollOffset >= (font.getLineHeight() + items[0].getLineGap()))
					{
						scrollOffset -= font.getLineHeight() + items[0].getLineGap();
					}
					else
					{
						scrollOffset = 0;
					}
				}

				break;
		}
	}

	
	public final int getX()
	{
		return x;
	}

	
	public final int getY()
	{
		return y;
	}

	
	public final int getHeight()
	{
		return height;
	}

	
	public final int getWidth()
	{
		return width;
	}

	
	public final String getSelectedText()
	{
		return items[selectedIndex].getText();
	}

	
	public final int getTextOffset()
	{
		return scrollbarWidth + 10;
	}

	
	/**
	 * Edges are inclusive, so the right and bottom lines of pixels count as inside.
	 */
	public final boolean contains(int px, int py)
	{
		if ((px >= x) && (px <= (x + width)) && (py >= y)
				&& (py <= (y + height)))
		{
			return true;
		}
		
		return false;
	}

	
	public final void pointerPressed(int px, int py)
	{
		lastY = py;

		// In the scroll bar column, the top arrow acts as previous and the bottom arrow as next. A
		// press on the thumb is ignored, and a press elsewhere in the column neither scrolls nor
		// starts a drag.
		if (scrollable && (px >= scrollbarX)
				&& (px <= (scrollbarX + scrollbarSprite.getWidth())))
		{
			if ((py >= scrollbarTop)
					&& (py <= (scrollbarTop + scrollbarSprite.getHeight())))
			{
				previous();
				return;
			}
			else if ((py >= scrollbarBottom)
					&& (py <= (scrollbarBottom + scrollbarSprite.getHeight())))
			{
				next();
				return;
			}
			else if ((py >= (thumbY + scrollbarTop + scrollbarSprite.getHeight()))
					&& (py <= (thumbY + scrollbarTop + (scrollbarSprite
							.getHeight() << 1))))
			{
				return;
			}
		}
		else if ((px >= x) && (px <= (x + width - scrollbarWidth - 8))
				&& (py >= (y + topMargin))
				&& (py <= (y + height - topMargin)))
		{
			if (mode == 1)
			{
				// -1 when no item lies under the pointer
				int hit = -1;

				for (int i = 0; i < items.length; ++i)
				{
					// Converts py to content coordinates, with 2 pixels of slack each side that
					// cover the 4-pixel gaps. With y=10, topMargin 0, offset 30 and py 50, the
					// point is 70, which hits a row at 64 with height 20.
					if (((items[i].getState() - 2) <= ((py - (y + topMargin) + scrollOffset)))
							&& (items[i].getState()	+ items[i].getHeight() + 2 >= (py	- (y + topMargin) + scrollOffset)))
					{
						hit = i;
						break;
					}
				}

				// When no row is hit, selectedIndex becomes -1.
				selectedIndex = hit;
			}

			dragging = true;
		}
	}

	
	public final void pointerReleased()
	{
		dragging = false;
	}

	
	public final void pointerDragged(int px, int py)
	{
		if (scrollable)
		{
			if (dragging)
			{
				if ((px >= x) && (px <= x + width - scrollbarWidth - 8)
						&& (py >= y) && py <= (y + height))
				{
					// Dragging down lowers the offset so the content follows the pointer, and the
					// result is clamped to the scroll range.
					scrollOffset -= py - lastY;
					if (scrollOffset < 0)
					{
						scrollOffset = 0;
					}
					else if (scrollOffset > (contentHeight - height))
					{
						scrollOffset = contentHeight - height;
					}
				}
			}
		}
		else
		{
			// press also selects current touched item
			pointerPressed(px, py);
		}

		// Updated on every drag, so each delta is measured from the previous event.
		lastY = py;
	}

	
	/**
	 * Rebuilds every item with the stored itemAnchor. Selection is kept, but scrolling resets to the
	 * top.
	 */
	public final void resize(int width, int height)
	{
		this.width = width;
		this.height = height;
		contentHeight = 0;
		// Scroll bar positions are not recomputed here, so setPosition has to be called again
		// after a resize.
		trackHeight = this.height - (scrollbarSprite.getHeight() * 3);
		
		for (int i = 0; i < items.length; ++i)
		{
			String text = items[i].getText();
			items[i] = new TextLine(this, text, this.width - scrollbarWidth - 8, itemAnchor);
			items[i].setState(contentHeight);
			contentHeight += items[i].getHeight() + 4;
		}

		// In mode 2 the single row adds 4 and loses 4, which matches the contentHeight set by
		// setText.
		contentHeight -= 4;
		scrollable = (contentHeight > this.height);
		topMargin = scrollable ? 0 : (this.height - contentHeight) / 2;
		scrollOffset = 0;
	}

	
	final BitmapFont getFont()
	{
		return font;
	}
}
