/*
 * Loads a PNG image into an array of 16-bit pixels and draws rectangles of it with optional flips
 * and rotations. load finds the name's position in GameLogic.imageNames and decodes the matching
 * in-memory byte buffer when there is one, or else the resource /name.png. The picture is then
 * drawn onto a new DirectUtils image and read back through getPixels. drawTransformed passes a
 * region of that array to DirectGraphics.drawPixels, so no Image is kept after load.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.lannolor.agave.GameLogic;

public final class PixelImage {
	/**
	 * Row-major, width entries per row, in the format code 4444 that both getPixels and drawPixels
	 * are given.
	 */
	private short[] pixels;
	private int width;
	private int height;
	private static final Logger log;

	private PixelImage(final short[] pixels, final int width, final int height) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
	}

	public static PixelImage load(final String name) {
		final StringBuffer sb = new StringBuffer("/");
		sb.append(name);
		sb.append(".png");
		final String path = sb.toString();
		Image image = null;
		int index = -1;
		for (int i = 0; i < GameLogic.imageNames.length; ++i) {
			if (GameLogic.imageNames[i].equals(name)) {
				index = i;
				break;
			}
		}
		if (GameLogic.blobs != null && index != -1 && GameLogic.blobs[index] != null) {
			PixelImage.log.debug(new StringBuffer().append("Reading image: ").append(name).append(" from byte buffer").toString());
			image = Image.createImage(GameLogic.blobs[index], 0, GameLogic.blobs[index].length);
			// The buffer is dropped after decoding, so a later load of the same name reads from
			// the jar instead.
			GameLogic.blobs[index] = null;
		} else {
			PixelImage.log.debug(new StringBuffer().append("Reading image: ").append(name).append(" from jar file").toString());
			try {
				image = Image.createImage(path);
			} catch (IOException ex) {
				PixelImage.log.error(new StringBuffer().append("Exception in loading image: ").append(name).append(". Exception: ").append(ex).toString());
				ex.printStackTrace();
			}
		}
		final int width = image.getWidth();
		final int height = image.getHeight();
		final Graphics graphics = DirectUtils.createImage(width, height, 0).getGraphics();
		// Anchor 20 is TOP|LEFT, which places the image at the origin of the new one.
		graphics.drawImage(image, 0, 0, 20);
		final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
		final short[] pixels = new short[width * height];
		directGraphics.getPixels(pixels, 0, width, 0, 0, width, height, 4444);
		return new PixelImage(pixels, width, height);
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public final void drawTransformed(final Graphics graphics, final int srcX, final int srcY, final int width, final int height, final int transformType, final int x, final int y) {
		// The region starts at (srcX, srcY), and each of its rows is read with the full image
		// width as stride.
		final int offset = srcX + this.width * srcY;
		final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
		final short[] pixels = this.pixels;
		final int scanlength = this.width;
		// Maps the transform type to DirectGraphics flip/rotate flags.
		int transform = 0;
		switch (transformType) {
			case 0: {
				transform = 0;
				break;
			}
			case 1: {
				transform = 16384;
				break;
			}
			case 2: {
				transform = 8192;
				break;
			}
			case 3: {
				transform = 180;
				break;
			}
			case 4: {
				// 8462 is 8192 + 270 and 8282 is 8192 + 90, so these cases combine case 2's flag
				// with a rotation; a type not listed draws untransformed.
				transform = 8462;
				break;
			}
			case 5: {
				transform = 270;
				break;
			}
			case 6: {
				transform = 90;
				break;
			}
			case 7: {
				transform = 8282;
				break;
			}
		}
		directGraphics.drawPixels(pixels, true, offset, scanlength, x, y, width, height, transform, 4444);
	}

	static {
		log = Logger.create("MIDP1Image");
	}
}
