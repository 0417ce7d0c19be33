/*
 * Loads PNG images either from preloaded byte blobs in GameLogic or from the jar, and records
 * their size. It draws a sub-rectangle of an image by narrowing the clip and offsetting the whole
 * image. load matches the name against GameLogic.imageNames to find a blob index. drawClipped
 * saves and restores the caller's clip around each draw.
 */
package unnamed;

import com.lannolor.agave.GameLogic;
import com.lannolor.agave.Main;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Midp1Image {

    public Image image;
    private int width;
    private int height;

    private static final Logger log = Logger.create("MIDP1Image");

    private Midp1Image(Image image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public static Midp1Image load(String path) {
        StringBuffer b = new StringBuffer("/");
        b.append(path);
        b.append(".png");
        String fullPath = b.toString();

        Image newimage = null;

        int index = -1;
        for (int i = 0; i < GameLogic.imageNames.length; i++) {
            if (GameLogic.imageNames[i].equals(path)) {
                index = i;
                break;
            }
        }

        // The jar path "/name.png" is used when there are no blobs, the name is not listed, or its
        // blob was already used.
        if (GameLogic.blobs == null || index == -1 || GameLogic.blobs[index] == null) {
            log.debug(new StringBuffer().append("Reading image: ").append(path).append(" from jar file").toString());

            try {
                newimage = Image.createImage(fullPath);
            }
            catch (IOException exception) {
                log.error(new StringBuffer().append("Exception in loading image: ").append(path).append(". Exception: ").append(exception).toString());
                exception.printStackTrace();
            }
        }
        else {
            log.debug(new StringBuffer().append("Reading image: ").append(path).append(" from byte buffer").toString());
            newimage = Image.createImage(GameLogic.blobs[index], 0, GameLogic.blobs[index].length);
            // Each blob is used once and then released, so a later load of the same name reads the
            // jar instead.
            GameLogic.blobs[index] = null;
        }

        int i = newimage.getWidth();
        int j = newimage.getHeight();
        int k = j;
        int l = i;
        String pathStr = path;

        // Only logs an oversized image, and only on devices flagged by hasImageSizeFix; the image
        // is kept as loaded.
        if ((Main.hasImageSizeFix()) && ((l > GameLogic.width) || (k > GameLogic.height))) {
            log.debug(new StringBuffer().append("Sony Ericsson T610/Z600 :: bad image size ").append(pathStr).toString());
            log.debug(new StringBuffer().append("Screen size: ").append(GameLogic.width).append(" x ").append(GameLogic.height).toString());
        }

        return new Midp1Image(newimage, i, j);
    }

    public final void drawClipped(Graphics g, int src_x, int src_y, int width, int height, int x, int y) {
        int translate_x = g.getTranslateX();
        int translate_y = g.getTranslateY();
        // The clip is stored in untranslated coordinates, so the restore below lands exactly on
        // the caller's original clip whatever translation is active.
        int clip_x = g.getClipX() - translate_x;
        int clip_y = g.getClipY() - translate_y;
        int clip_width = g.getClipWidth();
        int clip_height = g.getClipHeight();

        // On flagged devices the intersection of the current clip with the target rectangle is
        // computed and set directly, instead of using clipRect.
        if (Main.hasClipRectFix()) {
            int clip2Rect_x = g.getClipX();
            int clip2Rect_y = g.getClipY();
            int clip2Rect_width = g.getClipWidth();
            int clip2Rect_height = g.getClipHeight();
            if ((x < clip2Rect_x + clip2Rect_width) || (y < clip2Rect_y + clip2Rect_height) || (x + width > clip2Rect_x) || (y + height > clip2Rect_y)) {
                int new_x = Math.max(clip2Rect_x, x);
                int new_y = Math.max(clip2Rect_y, y);
                int new_width = Math.min(clip2Rect_x + clip2Rect_width, x + width) - new_x;
                int new_height = Math.min(clip2Rect_y + clip2Rect_height, y + height) - new_y;
                g.setClip(new_x, new_y, new_width, new_height);
            }
        }
        else {
            g.clipRect(x, y, width, height);
        }

        // Offsetting the image by the source origin puts pixel (src_x, src_y) at (x, y). For
        // example, src_x 16 and x 100 draw the image at 84, so only columns 16 onward show through
        // the clip.
        g.drawImage(this.image, x - src_x, y - src_y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clip_x + translate_x, clip_y + translate_y, clip_width, clip_height);
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }
}
