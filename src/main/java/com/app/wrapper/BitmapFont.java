/*
 * Measures and draws text either with a system Font (mode 1) or with glyphs cut from one or two
 * images (mode 2). In mode 2 each glyph set comes from a binary file: a count, then for each glyph
 * a character code and four shorts. The shorts are kept as four ints per glyph in regions or
 * secondRegions. charMap then maps a character code to a 1-based positive index into the first set
 * or a negative index into the second, where 0 means no glyph. measureWidth, getLineHeight and
 * drawText all branch on mode.
 */
package com.app.wrapper;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont
{
	private Image image;
	private Image secondImage;
	private int[] regions;
	private int[] secondRegions;
	private short[] charIndexes;
	private short[] secondCharIndexes;
	private byte[] charMap;
	private int spacing;
	private Font font;
	private int mode;

	
	public BitmapFont(Font font)
	{
		reset();
		this.font = font;
		mode = 1;
	}

	
	/**
	 * Paths are appended to /com/lannolor/wrapper. Load failures are only printed, and the font still
	 * ends in mode 2.
	 */
	public BitmapFont(String imagePath, String secondImagePath,
			String regionsPath, String secondRegionsPath)
	{
		reset();

		try
		{
			// load image
			System.out.println(imagePath + "/"
					+ (secondImagePath == null ? "" : secondImagePath));

			image = Image.createImage("/com/lannolor/wrapper" + imagePath);

			// load regions
			loadFontSettings("/com/lannolor/wrapper" + regionsPath, 0);

			if (secondImagePath != null)
			{
				secondImage = Image.createImage("/com/lannolor/wrapper"
						+ secondImagePath);
				loadFontSettings("/com/lannolor/wrapper" + secondRegionsPath, 1);
			}
			else
			{
				secondImage = null;
				secondRegions = null;
				secondCharIndexes = null;
			}

			int i;
			
			try
			{
				// Codes are used as direct indexes, so a key of 500 or more throws here. That
				// exception is caught below and leaves the rest of the map unset. getCharWidth
				// treats any char at or beyond the length as having no glyph.
				charMap = new byte[500];

				for (i = 0; i < charIndexes.length; ++i)
				{
					charMap[charIndexes[i]] = (byte)(i + 1);
				}

				if (secondImagePath != null)
				{
					for (i = 0; i < secondCharIndexes.length; ++i)
					{
						// The second set is written after the first, so a code present in both
						// resolves to the second image.
						charMap[secondCharIndexes[i]] = (byte)(-i - 1);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		mode = 2;
		spacing = 1;
	}

	
	/**
	 * Reads the short count n, then per glyph a key and the x, y, width and height of its source
	 * rectangle. These are stored at regions[i*4..i*4+3]. Index 0 fills the first set and any
	 * other index fills the second. The fields are assigned only after a full read, so on failure
	 * the trace is printed and they keep their earlier values.
	 */
	private void loadFontSettings(String fontSettingsPath, int index)
	{
		System.out.println("loadFontSettings: " + fontSettingsPath);
		int[] regions = null;
		short[] keys = null;

		try
		{
			DataInputStream dis = new DataInputStream(getClass()
					.getResourceAsStream(fontSettingsPath));

			int i, length = dis.readShort();

			regions = new int[length << 2];
			keys = new short[length];

			for (i = 0; i < length; ++i)
			{
				keys[i] = dis.readShort();

				regions[i << 2] = dis.readShort();
				regions[(i << 2) + 1] = dis.readShort();
				regions[(i << 2) + 2] = dis.readShort();
				regions[(i << 2) + 3] = dis.readShort();
			}

			dis.close();

			switch (index)
			{
				case 0:
					this.regions = regions;
					charIndexes = keys;
					break;
		
				case 1:
				default:
					secondRegions = regions;
					secondCharIndexes = keys;
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * charIndexes and charMap are not cleared here.
	 */
	private void reset()
	{
		image = null;
		regions = null;

		secondImage = null;
		secondRegions = null;
	}

	
	public final int measureWidth(String s)
	{
		char[] t = s.toCharArray();
		int length = s.length();
		int w = 0;
		
		switch (mode)
		{
		case 1:
			w = font.charsWidth(t, 0, length);
			break;
			
		case 2:
			for (int i = 0; i < length; ++i)
			{
				// Each char adds its width plus spacing, including chars with no glyph. With
				// widths 5 and 6 and spacing 1, "ab" measures 13.
				w += getCharWidth(t[i]) + spacing;
			}
			break;
		}
		
		return w;
	}

	
	private int getCharWidth(char ch)
	{
		// A newline, or a character with no glyph in either table, measures 0. Other characters
		// take slot +2, the width, of their glyph region.
		if (ch == '\n' || ch >= charMap.length || charMap[ch] == 0)
		{
			return 0;
		}
		
		if (charMap[ch] > 0)
		{
			return regions[(((int)charMap[ch] - 1) << 2) + 2];
		}
		else
		{
			return secondRegions[(((-(int)charMap[ch]) - 1) << 2) + 2];
		}
	}

	
	public final int getLineHeight()
	{
		int h = 0;
		
		switch (mode)
		{
			case 1:
				h = font.getHeight();
				break;

			case 2:
				// The line height is the height slot of the first glyph in the first set.
				h = regions[3];
				break;
		}
		
		return h;
	}

	
	public final void drawText(Graphics g, String s, int x, int y, int anchor)
	{
		// Trimming happens before measuring, so outer spaces do not shift centred or right-aligned
		// text.
		s = s.trim();
		int tw = measureWidth(s);

		// In both modes VCENTER becomes TOP after y moves up half a line. A 20-pixel line moves y
		// by 10.
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= (getLineHeight() >> 1);
			anchor &= (~Graphics.VCENTER);
			anchor |= Graphics.TOP;
		}

		switch (mode)
		{
			case 1:
				g.setFont(font);
				g.setColor(0xffffff);
				g.drawString(s, x, y, anchor);
				break;
				
			case 2:
				// Glyphs are drawn from their top-left corner. BOTTOM and BASELINE therefore lift
				// y a full line, and HCENTER or RIGHT shift x by half or all of the measured
				// width.
				if (((anchor & Graphics.BOTTOM) != 0)
						|| ((anchor & Graphics.BASELINE) != 0))
				{
					y -= getLineHeight();
				}

				if ((anchor & Graphics.LEFT) == 0)
				{
					if ((anchor & Graphics.HCENTER) != 0)
					{
						x -= tw >> 1;
					}
					else if ((anchor & Graphics.RIGHT) != 0)
					{
						x -= tw;
					}
				}

				Image img;
				int[] glyphRegions;
				int idx;
				
				for (int i = 0; i < s.length(); ++i)
				{
					// A character with no glyph is skipped, as getCharWidth gives it no width.
					int charWidth = getCharWidth(s.charAt(i));
					// Adding spacing keeps the pen position in step with measureWidth, which also
					// counts spacing for these chars.
					if (charWidth == 0)
					{
						x += spacing;
						continue;
					}
					int ci = (int)charMap[s.charAt(i)];
					
					img = ci > 0 ? image : secondImage;
					glyphRegions = ci > 0 ? regions : secondRegions;
					idx = Math.abs(ci) - 1;

					g.drawRegion(img, glyphRegions[idx << 2], glyphRegions[(idx << 2) + 1], glyphRegions[(idx << 2) + 2], glyphRegions[(idx << 2) + 3], Sprite.TRANS_NONE, x, y, 0);
					x += charWidth + spacing;
				}
				break;
		}
	}
}
