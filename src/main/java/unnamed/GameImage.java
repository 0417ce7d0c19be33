package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.lannolor.agave.GameLogic;

/**
 * Contains an image element as well as its properties. Instances of this class
 * can load their image source themselves
 * 
 * A {@link GameImage} contains the image itself as well as its width and
 * height.
 */
public final class GameImage {
	/**
	 * width and height are captured in load(). They do not follow a different image assigned to
	 * this field later.
	 */
	public Image image;
	private int width, height;

	/**
	 * Initializes a {@link GameImage} with its content instance. It's a
	 * private constructor since images are loaded through
	 * {@link #load(String)}
	 * 
	 * @param img
	 *            The image
	 * @param width
	 *            The width of the image
	 * @param height
	 *            The height of the image
	 */
	private GameImage(Image img, int width, int height) {
		this.image = img;
		this.width = width;
		this.height = height;
	}

	/**
	 * Returns a new {@link GameImage} created with an image having its
	 * source/file name equals to a specified file name
	 * 
	 * @param sourceImageFile
	 *            The image source file to load
	 */
	public static GameImage load(String sourceImageFile) {
		// Build the root resource path to the png image
		StringBuffer imagePathBuff = new StringBuffer("/");
		// For example "board" becomes "/board.png", a path from the root of the application's
		// resources.
		imagePathBuff.append(sourceImageFile);
		imagePathBuff.append(".png");
		String imagePath = imagePathBuff.toString();

		Image img = null;

		// Look up the index of the image among the resource names
		int index = 0;
		while (index < GameLogic.imageNames.length) {
			if (GameLogic.imageNames[index].equals(sourceImageFile)) {
				break;
			} else {
				index++;
			}
		}

		try {
			img = Image.createImage(imagePath);
		} catch (IOException exc) {
			exc.printStackTrace();
		}
		// The size is read once here so the getters never query the image again.
		int imgWidth = img.getWidth();
		int imgHeight = img.getHeight();

		// Create and return the loaded image, using a private constructor
		return new GameImage(img, imgWidth, imgHeight);
	}

	/**
	 * Gets the width of this loaded image
	 * 
	 * @return The width of the loaded image
	 */
	public final int getWidth() {
		return width;
	}

	/**
	 * Gets the height of this loaded image
	 * 
	 * @return The height of the loaded image
	 */
	public final int getHeight() {
		return height;
	}

	public final void drawRegion(Graphics g, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
		g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
	}
}
