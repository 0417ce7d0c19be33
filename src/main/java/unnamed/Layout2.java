package unnamed;

import javax.microedition.lcdui.Graphics;

import com.lannolor.agave.GameLogic;

public final class Layout2
{
  private String text = "";

  private int textX;

  private int textY;

  public Layout2(Menu menu)
  {
  }

  public final void show(ScrollPanel panel, String text)
  {
    this.text = text;

    WidgetRow title = panel.getTitle();

    this.textY = Menu.getTopY();
    // The text is centred on half the screen width at the menu's top, and the title shares that
    // origin.
    this.textX = GameLogic.width / 2;

    title.setOrigin(textX, textY);
  }

  /**
   * The time label always draws. Anchor 3 is HCENTER|VCENTER, so the text centres on textX, textY.
   */
  public final void paint3(Graphics g, int state)
  {
    HudLayout.getInstance().getBackIcon().paint(g);

    // no text in state 46
    if (state != 46)
    {
      // draw text on top
      GameScreen2.getFontSet().drawText(g, this.text, this.textX,
          this.textY, 3);
    }
  }

  public static int getTextHeight()
  {
    return HudLayout.getInstance().getBackIcon().getHeight();
  }

  public final void setText(String text)
  {
    this.text = text;
  }
}
