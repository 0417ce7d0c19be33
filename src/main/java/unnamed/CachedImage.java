/*
 * Keeps one shared list of loaded images, found by name, so that each name is loaded from its
 * backend once and then reused until unload removes it. Main.getImageType picks which of three
 * image wrappers load creates and which one draw calls, so that value has to stay the same while
 * entries are cached. get and getImage both go through load. load first searches with find, and
 * only on a miss it loads the image, records its width and height, appends the entry and logs it.
 * draw skips regions that lie wholly off screen before passing the call on.
 */
package unnamed;

import com.lannolor.agave.Main;
import com.lannolor.agave.GameLogic;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CachedImage {

    /**
     * Shared by every caller. Vector synchronizes each single call on itself, and find also holds
     * that lock while it walks the list.
     */
    private static Vector cache = new Vector();
    
    public String        name;
    private int          width;
    private int          height;

    /**
     * Only the wrapper that matches the image type at load time is set. The other two stay null.
     */
    private Midp1Image   midp1Image;
    private GameImage    midp2Image;
    private PixelImage   pixelImage;

    private static final Logger logger;

    // ------------------------------------------------------------------------------------------

    private CachedImage(String name, int width, int height, Midp1Image image) {
        this.name        = name;
        this.width       = width;
        this.height      = height;
        this.midp1Image = image;
    }

    private CachedImage(String name, int width, int height, GameImage image) {
        this.name        = name;
        this.width       = width;
        this.height      = height;
        this.midp2Image  = image;
    }

    private CachedImage(String name, int width, int height, PixelImage image) {
        this.name        = name;
        this.width       = width;
        this.height      = height;
        this.pixelImage = image;
    }

    /**
     * Returns whether an entry was removed. The lookup goes through find, so the name has to match
     * exactly.
     */
    public static boolean unload(String name) {
        return cache.removeElement(find(name));
    }

    /**
     * Linear search using compareTo, so matching is exact and case-sensitive. It returns null on a
     * miss. Holding the Vector's lock keeps its synchronized calls, such as addElement, from
     * changing the list during the walk.
     */
    private static CachedImage find(String name) {
        Enumeration e = cache.elements();
        synchronized(cache) { // we have to synchronize the enumeration
            while (e.hasMoreElements()) {
                CachedImage current = (CachedImage)e.nextElement();
                if (current.name.compareTo(name) == 0) {
                    return current;
                }
            }
        }
        return null;
    }
    
    public final int getHeight() {
        return height;
    }
    
    public final int getWidth() {
        return width;
    }
    
    public static Image getImage(String name) {
        CachedImage image = load(name);
        if (Main.getImageType() == 2)
            return image.midp1Image.image;
        else
            return image.midp2Image.image;
    }

    public static CachedImage get(String name) {
        return load(name);
    }
    
    /**
     * A hit returns the cached entry with no backend call. On a miss, width and height come from a
     * freshly loaded wrapper before the entry is built.
     */
    private static CachedImage load(String name) {
        CachedImage image;
        if ((image = find(name)) == null) {
            switch (Main.getImageType()) {
                case Main.IMAGE_MIDP20 :
                    GameImage ai = GameImage.load(name);
                    int w = ai.getWidth();
                    int h = ai.getHeight();
                    image = new CachedImage(name, w, h, GameImage.load(name));
                    break;
                case Main.IMAGE_MIDP10 :
                    Midp1Image gi = Midp1Image.load(name);
                    w = gi.getWidth();
                    h = gi.getHeight();
                    image = new CachedImage(name, w, h, Midp1Image.load(name));
                    break;
                case Main.IMAGE_NOKIA :
                    PixelImage pi = PixelImage.load(name);
                    w = pi.getWidth();
                    h = pi.getHeight();
                    image = new CachedImage(name, w, h, PixelImage.load(name));
                    break;
            }
            cache.addElement(image);
            // The size is estimated at two bytes per pixel, e.g. 100x50 gives 10000 b. freeMemory
            // runs a collection first.
            logger.debug("Loaded image: " +name+ "[" +((image.width * image.height) << 1)+ " b], free memory: " + Logger.freeMemory());
        }
        return image;
    }
    
    /**
     * An off-screen test in translated coordinates runs first. For example, with translateX -40
     * and a screen 176 wide, a region at dstX 250 is skipped, since 250 > 176 + 40.
     */
    public final void draw(Graphics g, int srcX, int srcY, int width, int height, int trans, int dstX, int dstY) {
        final int dx = g.getTranslateX();
        final int dy = g.getTranslateY();
        if (dstX + width < -dx || dstY + height < -dy || dstY > GameLogic.height - dy || dstX > GameLogic.width - dx) return;
        switch (Main.getImageType()) {
            case Main.IMAGE_MIDP20 : midp2Image.drawRegion(g, srcX, srcY, width, height, trans, dstX, dstY, Graphics.TOP | Graphics.LEFT); break;
            case Main.IMAGE_MIDP10 : midp1Image.drawClipped(g, srcX, srcY, width, height, dstX, dstY); break;
            case Main.IMAGE_NOKIA : pixelImage.drawTransformed(g, srcX, srcY, width, height, trans, dstX, dstY); break;
        }
    }
    
    static {
        // Created in the static initializer, so the logger exists before the first load can log.
        logger = Logger.create("GameImage");
    }
    
}
