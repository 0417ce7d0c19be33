/*
 * Keeps one text string and a centre point for it. show stores the text, takes half of
 * GameLogic.width and Menu.getTopY as the point, and moves the panel's title there. paint always
 * draws the HUD header, then the text centred on that point except in state 46.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.lannolor.agave.GameLogic;

public final class PopupPanel
{
  private String text = "";

  private int textX;

  private int textY;

  /**
   * The menu argument is ignored, and textX and textY stay 0 until show runs.
   */
  public PopupPanel(Menu menu)
  {
  }

  public final void show(ScrollPanel panel, String text)
  {
    this.text = text;

    WidgetRow title = panel.getTitle();

    this.textY = Menu.getTopY();
    this.textX = GameLogic.width / 2;

    title.setOrigin(textX, textY);
  }

  /**
   * The time label always draws. The text centres on textX, textY.
   */
  public final void paint(Graphics g, int state)
  {
    HudLayout.getInstance().getHeader().paint(g);

    // no text in state 46
    if (state != 46)
    {
      // draw text on top
      GameScreen2.getFontSet().drawText(g, this.text, this.textX,
          this.textY, Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  public static int getTextHeight()
  {
    return HudLayout.getInstance().getHeader().getHeight();
  }

  public final void setText(String text)
  {
    this.text = text;
  }
}
