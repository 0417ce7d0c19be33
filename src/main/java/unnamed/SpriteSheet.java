package unnamed;

import com.lannolor.agave.Main;
import com.lannolor.agave.Screen;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class in charge of loading the correct Image.
 * <remarks>Depending on the imageType status variable, the correct Image is loaded.</remarks>
 */
public final class SpriteSheet {
    /** Gestione delle chiavi */
    public String key;

    /** "Dimensione" della immagine da caricare (Larghezza) */
    private int width;
    /** "Dimensione" della immagine da caricare (Altezza) */
    private int height;

    /**
     * Exactly one of these is set, chosen by Main.getImageType() when the entry is loaded.
     */
    private SizedImage alphaImage;
    private LoadedImage paletteImage;
    private TiledImage tiledImage;

    /** Conservazione dei dati per 'e non ricaricare ogni volta */
    public static Vector cache = new Vector();

    /**
     * @param key
     *        Nome del file da caricare
     * @param w
     *        Larghezza immagine
     * @param h
     *        Altezza immagine
     * @param alphaImage
     *        Immagine
     */
    private SpriteSheet(String key, int w, int h, SizedImage alphaImage) {
        this.key = key;
        width = w;
        height = h;
        this.alphaImage = alphaImage;
    }

    /**
     * @param key
     *        Nome del file da caricare
     * @param w
     *        Larghezza immagine
     * @param h
     *        Altezza immagine
     * @param paletteImage
     *        Immagine
     */
    private SpriteSheet(String key, int w, int h, LoadedImage paletteImage) {
        this.key = key;
        width = w;
        height = h;
        this.paletteImage = paletteImage;
    }

    /**
     * @param key
     *        Nome del file da caricare
     * @param w
     *        Larghezza immagine
     * @param h
     *        Altezza immagine
     * @param tiledImage
     *        Immagine
     */
    private SpriteSheet(String key, int w, int h, TiledImage tiledImage) {
        this.key = key;
        width = w;
        height = h;
        this.tiledImage = tiledImage;
    }

    /** Rimuozione dalla Cache */
    public static boolean removeFromCache(String key) {
        // Returns false when no entry has this key.
        SpriteSheet s = findCached(key);
        return cache.removeElement(s);
    }

    /** Get cached into cache acc. key */
    private static SpriteSheet findCached(String key) {
        SpriteSheet ret;
        // Keys match on exact string equality, and the first match wins.
        Enumeration e = cache.elements();

        synchronized (cache) {
            while (true) {
                if (!e.hasMoreElements())
                    return null;

                ret = (SpriteSheet) e.nextElement();
                if (ret.key.compareTo(key) == 0)
                    break;
            }
        }

        return ret;
    }

    /** Altezza */
    public final int getHeight() {
        return height;
    }

    /** Larghezza */
    public final int getWidth() {
        return width;
    }

    /**
     * Ritorna l'immagine, caricandola se non e' nella cache.
     */
    public static Image getImage(String key) {
        SpriteSheet sheet = loadOrCreate(key);

        // Dipendentamente per il tipo di memorizzazione
        if (Main.getImageType() == 2)
            return sheet.alphaImage.image;

        return sheet.paletteImage.image;
    }

    /**
     * Ritorna la voce della cache, caricandola se non c'e'.
     */
    public static SpriteSheet get(String key) {
        return loadOrCreate(key);
    }

    /** Get from the cache, if not found load it and save it to cache */
    private static SpriteSheet loadOrCreate(String key) {
        int w, h;
        SpriteSheet s = findCached(key);

        if (s == null) {
            switch (Main.getImageType()) {
                case 1: {
                    LoadedImage loaded = LoadedImage.load(key);
                    w = loaded.getWidth();
                    h = loaded.getHeight();
                    s = new SpriteSheet(key, w, h, LoadedImage.load(key));
                    break;
                }

                case 2: {
                    SizedImage sized = SizedImage.load(key);
                    w = sized.getWidth();
                    h = sized.getHeight();
                    s = new SpriteSheet(key, w, h, SizedImage.load(key));
                    break;
                }

                case 3: {
                    TiledImage tiled = TiledImage.load(key);
                    w = tiled.getWidth();
                    h = tiled.getHeight();
                    s = new SpriteSheet(key, w, h, TiledImage.load(key));
                    break;
                }
            }
            // Entries stay cached until removeFromCache drops them, so the same key is loaded only
            // once.
            cache.addElement(s);
        } // end if
        return s;

    }


    /** Draws a region of the image at x, y, unless it lies off the screen */
    public final void drawClipped(Graphics g, int xpos, int ypos, int nwi,
                                  int nhe, int p_WIDTH, int x, int y) {
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();

        // The bounds are in translated coordinates. For example, with tx = -10 the visible x range
        // is 10 to Screen.width + 10.
        if ((x + nwi < -tx || y + nhe < -ty) || y > Screen.height - ty
                || x > Screen.width - tx)
            return;

        switch (Main.getImageType()) {
            case 1:
                // p_WIDTH is passed in the transform slot; 0x14 is TOP | LEFT.
                g.drawRegion(paletteImage.image, xpos, ypos, nwi, nhe,
                        p_WIDTH, x, y, 0x00000014);

                break;
            case 2: {
                // Clip to the target rectangle, draw the whole image shifted,
                // then restore the previous clip
                int clipX = g.getClipX() - tx;
                int clipY = g.getClipY() - ty;
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                // Both branches limit the clip to the intersection of the current clip and the
                // target rectangle.
                if (Main.hasClipRectFix()) {
                    int cx = g.getClipX();
                    int cy = g.getClipY();
                    int cw = g.getClipWidth();
                    int ch = g.getClipHeight();
                    if (x < cx + cw || y < cy + ch || x + nwi > cx
                            || y + nhe > cy) {
                        int left = Math.max(cx, x);
                        int top = Math.max(cy, y);
                        g.setClip(left, top, Math.min(cx + cw, x + nwi) - left,
                                Math.min(cy + ch, y + nhe) - top);
                    }
                } else {
                    g.clipRect(x, y, nwi, nhe);
                }
                // The whole image is shifted by (-xpos, -ypos) so that the region lands at x, y,
                // and the clip shows only nwi by nhe. For example, xpos 16 and x 100 draw at 84.
                g.drawImage(alphaImage.image, x - xpos, y - ypos, 20);
                g.setClip(clipX + tx, clipY + ty, clipWidth, clipHeight);

                break;
            }
            case 3:
                tiledImage.draw(g, xpos, ypos, nwi, nhe, p_WIDTH, x, y);

                break;
        }
    }

} // END della classe SpriteSheet
