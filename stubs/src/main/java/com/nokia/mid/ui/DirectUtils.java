/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. It works on MIDP 2
 * images: the pixels are read with getRGB and drawn with drawRegion and its transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

	/** The image made last; getPixels reads it, as a caller draws into a new image and reads it back. */
	private static Image lastImage;

	public static Image createImage(int width, int height, int argb) {
		int[] rgb = new int[width * height];
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = argb;
		}
		Image image = Image.createImage(width, height);
		image.getGraphics().drawRGB(rgb, 0, width, 0, 0, width, height, true);
		lastImage = image;
		return image;
	}

	public static DirectGraphics getDirectGraphics(final Graphics graphics) {
		return new DirectGraphics() {

			public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
				int[] rgb = new int[width * height];
				lastImage.getRGB(rgb, 0, width, x, y, width, height);
				for (int row = 0; row < height; row++) {
					for (int col = 0; col < width; col++) {
						int c = rgb[row * width + col];
						pixels[offset + row * scanlength + col] = (short) (((c >>> 28) << 12) | (((c >> 20) & 15) << 8) | (((c >> 12) & 15) << 4) | ((c >> 4) & 15));
					}
				}
			}

			public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
				int[] rgb = new int[width * height];
				for (int row = 0; row < height; row++) {
					for (int col = 0; col < width; col++) {
						int p = pixels[offset + row * scanlength + col];
						int a = transparency ? (p >> 12) & 15 : 15;
						rgb[row * width + col] = (a * 17) << 24 | ((p >> 8) & 15) * 17 << 16 | ((p >> 4) & 15) * 17 << 8 | (p & 15) * 17;
					}
				}
				Image image = Image.createRGBImage(rgb, width, height, true);
				graphics.drawRegion(image, 0, 0, width, height, transform(manipulation), x, y, Graphics.TOP | Graphics.LEFT);
			}
		};
	}

	/** Nokia flip and rotation flags (rotations counter-clockwise) as a MIDP 2 sprite transform. */
	private static int transform(int manipulation) {
		boolean flip = (manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0;
		boolean flipVertical = (manipulation & DirectGraphics.FLIP_VERTICAL) != 0;
		int rotation = manipulation & 511;
		if (flipVertical) {
			flip = !flip;
			rotation += 180;
		}
		switch (rotation % 360) {
			case 90:
				return flip ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT270;
			case 180:
				return flip ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
			case 270:
				return flip ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT90;
			default:
				return flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
		}
	}
}
