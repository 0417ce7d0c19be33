package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Defines a box containing a string of plain text. Such instances are used for
 * displaying text components on the screen; they provide controls for setting
 * the appearance as well as the content of the text
 */
public final class TextBlock extends Widget {
	// The content of this text box, one element per line
	private String[] lines;
	/**
	 * 1 draws with font and 2 draws with fontRenderer. Only the field that matches the mode is
	 * assigned.
	 */
	private int textMode;
	private Font font;
	private Painter fontRenderer;
	private int lineGap;
	// Color of text while the item is enabled
	private int textColor = 0xff000000;
	// Color of text while the item is not enabled
	private int disabledColor = 0xffc0c0c0;
	private int paddingX, paddingY;

	/**
	 * Initializes the text element with a specified text, alignment and font
	 * properties
	 * 
	 * @param text
	 *            The content to show and be wrapped
	 * @param textMode
	 *            The text rendering mode: 1 draws with a font, 2 with a font
	 *            renderer
	 * @param font
	 *            The font used when the rendering mode is 1
	 * @param fontRenderer
	 *            The font renderer used when the rendering mode is 2
	 * @param alignment
	 *            The alignment flags of the lines of text for this element
	 */
	public TextBlock(String text, int textMode, Font font,
			Painter fontRenderer, int alignment) {
		// Call the parent constructor
		super(alignment);

		// Initialize the data here
		this.lines = new String[] { text };

		this.textMode = textMode;
		// For any mode other than 1 or 2, neither font nor renderer is kept. paint() then draws
		// nothing and measuring yields 0.
		switch (this.textMode) {
		case 1:
			this.font = font;
			break;
		case 2:
			this.fontRenderer = fontRenderer;
			break;
		}

		// Set the line gap
		this.lineGap = 1;
	}

	/**
	 * Paints this text box on the screen
	 * 
	 * @param g
	 *            The graphics object to paint
	 */
	public final void paint(Graphics g) {
		// Store the clip
		int clipX, clipY, clipWidth, clipHeight;
		// clipRect only intersects the current clip, so the caller's clip is saved here and put
		// back at the end.
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
		// Clip the element
		g.clipRect(this.getX(), this.getY(), this.getWidth(), this.getHeight());

		// Determine the position of text
		final int textX = this.getX() + this.paddingX;
		int textY = this.getY() + this.paddingY;

		// Repeat on every line of text
		for (int index = 0; index < this.lines.length; index++) {

			// Check the text mode
			switch (textMode) {
			case 1: {

				// Render the text using the font
				if (this.isEnabled()) {
					g.setColor(this.textColor);
				} else {
					g.setColor(this.disabledColor);
				}

				// Set the font and draw the element
				g.setFont(this.font);
				// Only the horizontal alignment bits reach drawString, and TOP is forced. Vertical
				// placement comes from paddingY, and drawString does not accept VCENTER as a text
				// anchor.
				g.drawString(this.lines[index].trim(), textX, textY,
						(this.getValue() & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT))
								| Graphics.TOP);
			}
				break;
			case 2: {
				// Render the text using the custom font
				this.fontRenderer.drawString(g, this.lines[index].trim(), textX, textY, (this
						.getValue()
						& (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT))
						| Graphics.TOP);
			}
				break;
			}
			// Increase the Y position value for the next line of text
			textY += this.getLineHeight() + this.lineGap;
		}

		// Restore the clip
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Passes the value to the parent and recomputes the text padding from the
	 * alignment flags
	 * 
	 * @param width
	 *            The value passed to the parent
	 */
	public final void setValue(int width) {
		super.setValue(width);

		// Reset the padding values
		this.paddingY = 1;
		this.paddingX = 1;

		// Check the horizontal alignment
		if ((this.getValue() & Graphics.HCENTER) != 0) {
			// paddingX is the anchor x within the element. For a width of 100, HCENTER gives 50
			// and RIGHT gives 99.
			this.paddingX = (this.getWidth()) >> 1;
		} else if ((this.getValue() & Graphics.RIGHT) != 0) {
			this.paddingX = this.getWidth() - 1;
		}

		// Check the vertical alignment (0x40 places the text at the bottom)
		if ((this.getValue() & Graphics.VCENTER) != 0) {
			// For a height of 40 and 2 lines of 12 + 1 pixels: VCENTER gives (40 - 26) >> 1 = 7,
			// and 0x40 gives 40 - 1 - 26 = 13. If the text is taller than the box the result is
			// negative, and the overflow is clipped by paint().
			this.paddingY = (this.getHeight() - this.lines.length
					* (this.getLineHeight() + this.lineGap)) >> 1;
		} else if ((this.getValue() & 0x40) != 0) {
			this.paddingY = this.getHeight() - 1
					- this.lines.length
					* (this.getLineHeight() + this.lineGap);
		}
	}

	/**
	 * Resizes the text element
	 * 
	 * @param width
	 *            The new width of the object. Use -1 for auto width
	 * @param height
	 *            The new height of the object. Use -1 for auto height
	 */
	public final void resize(int width, int height) {
		// Store the original bounds
		int oldWidth = this.getWidth();
		int oldHeight = this.getHeight();

		// Call the parent method to make changes
		super.resize(width, height);

		// Get the whole content as one string
		String temp = TextBlock.join(this.lines);
		boolean avoid = false;

		// A rewrap is skipped only when the width is unchanged, the height has not shrunk, and the
		// whole text fits on one line.
		if (oldWidth == this.getWidth() && oldHeight <= this.getHeight()) {

			// Test its length in pixels
			int textPixelLength = 0;

			// Measure the text
			switch (this.textMode) {
			case 1:
				textPixelLength = this.font.stringWidth(temp);
				break;
			case 2:
				textPixelLength = this.fontRenderer.measure(temp);
				break;
			}

			// The text fits on one line, only realign it
			if (textPixelLength < this.getWidth()) {
				this.setValue(this.getValue());
				avoid = true;
			}
		}

		// Wrap the text to the width of the element
		if (!avoid) {
			String[] result = null;

			// Determine the method to do the wrapping
			switch (this.textMode) {
			case 1: {
				result = ScrollPanel.wrapTextByFont(temp, this.getWidth(),
						this.font);

			}
				break;
			case 2: {
				result = ScrollPanel.wrapText(temp, this
						.getWidth(), this.fontRenderer);

			}
				break;
			}

			this.lines = result;

			// Update Height size, but only if old height has smaller sizes
			if (oldHeight < this.lines.length * (this.getLineHeight() + this.lineGap)) {
				super.resize(-1, this.lines.length
						* (this.getLineHeight() + this.lineGap) + 2);
			}
			// Realign the text
			this.setValue(this.getValue());
		}
	}

	/**
	 * Updates a color channel by setting its new color value
	 * 
	 * @param newColor
	 *            The new RGB color to be set
	 * @param channelNo
	 *            The channel: 1 for the enabled color, 2 for the disabled
	 *            color
	 */
	public void setColor(int newColor, int channelNo) {
		// Channel numbers other than 1 and 2 are ignored.
		switch (channelNo) {
		case 1:
			textColor = newColor;
			break;
		case 2:
			disabledColor = newColor;
			break;
		}
	}

	/**
	 * Returns the height of a line of text for this element
	 * 
	 * @return The height of each line of the text
	 */
	private int getLineHeight() {
		// Determine the font height regarding to the font type
		switch (this.textMode) {
		case 1: {
			return this.font.getHeight();
		}
		case 2: {
			return 0;
		}
		}

		// Return 0 in other cases
		return 0;
	}

	/**
	 * Joins a bunch of string into one and then returns the new string
	 * 
	 * @param elements
	 *            The elements to join each other
	 */
	private static String join(String[] elements) {
		// Join all the strings
		StringBuffer joinedText = new StringBuffer("");
		for (int index = 0; index < elements.length; index++) {
			joinedText.append(elements[index]);
		}
		return joinedText.toString();
	}

	/**
	 * Sets a new string over the text element
	 * 
	 * @param text
	 *            The new text content for the element
	 */
	public final void onEvent(Object text) {
		// Save the whole content to an array
		lines = new String[] { (String) text };

		// Update the size
		this.resize(this.getWidth(), -1);

		// Claim the painting
		this.updateRow();
	}

	/**
	 * Returns the whole text in the form of a string
	 */
	public final String toString() {
		// Lines are concatenated without separators.
		return TextBlock.join(this.lines);
	}
}
