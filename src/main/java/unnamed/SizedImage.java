/*
 * Loads a PNG from the application's resources by base name and wraps it with its width and
 * height, which are read once at load time.
 */
package unnamed;

import com.lannolor.agave.Main;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SizedImage
{

    /**
     * Public and mutable; replacing it does not update the stored width and height.
     */
    public Image image;
    private int width;
    private int height;

    /**
     * Private, so instances come only from load().
     */
    private SizedImage(Image image1, int w, int h)
    {
        image = image1;
        width = w;
        height = h;
    }

    public static SizedImage load(String s)
    {
        StringBuffer stringbuffer;
        (stringbuffer = new StringBuffer("/")).append(s);
        stringbuffer.append(".png");
        String path = stringbuffer.toString();
        Image image1 = null;
        // the index found here is not used
        for(int i = 0; i < com.lannolor.agave.Settings.imageNames.length && !com.lannolor.agave.Settings.imageNames[i].equals(s); i++);
        try
        {
            image1 = Image.createImage(path);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        int width0 = image1.getWidth();
        int height0 = image1.getHeight();
        Main.hasImageSizeFix();
        return new SizedImage(image1, width0, height0);
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }
}
