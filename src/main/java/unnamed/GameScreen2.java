/*
 * Builds the menu panel, its overlay and the menu and pause screens, and paints them in layers: a
 * black background, then the panel, then the overlay. A static FontSet, shared by all instances,
 * is built by loadFontsForLanguage from the file names for a language code.
 */
package unnamed;

import com.lannolor.agave.GameLogic;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen2 {
  private MenuPanel              menuPanel;
  private Overlay                overlay;
  private boolean                loaded;
  private static FontSet         fontSet;

  
  public GameScreen2() {
      menuPanel = new MenuPanel();
  }


  public final void render(Graphics graphics , int visibleHeight , int calculatedHeight) {
    // setColor uses only the low 24 bits, so this fills with black. The panel is drawn next and
    // the overlay on top. createOverlay must have been called before rendering.
    graphics.setColor( 0xFF000000 );
    graphics.fillRect( 0 , 0 , GameLogic.width , GameLogic.height );

    menuPanel.paintPanel( graphics , visibleHeight );
    overlay.paintOverlay( graphics , visibleHeight , calculatedHeight );
  }

  
  public final MenuPanel getMenuPanel() {
    return menuPanel;
  }
  
  
  public final Overlay getOverlay() {
    return overlay;
  }
  
  
  public final void createOverlay(Font targetFont) {
    overlay = new Overlay(targetFont, this);
  }
  
  
  public final void pushPauseScreen() {
    // The popup is given the panel's current controller and is then set as the panel's menu.
    PopupPanel screen = new PopupPanel( menuPanel.getController(  ) );
    menuPanel.setMenu( screen );
  }


  public final void pushMenuScreen(Font targetFont) {
    // The new menu replaces the panel's controller, so a later pushPauseScreen builds its popup on
    // it.
    Menu screen = new Menu( targetFont, this );

    menuPanel.setController( screen );
  }


  public final void setLoaded(boolean isLoaded) {
    loaded = isLoaded;
  }


  public final boolean isLoaded() {
    return loaded;
  }

  
  public static FontSet getFontSet() {
    return fontSet;
  }


  // every language but English adds its own character file and image
  public static void loadFontsForLanguage(String language) {
    // base and localOverlay are the same for every language. For "de", "fr", "es" and "it",
    // localBase and overlay name that language's character file and image; for "en" and any other
    // code both stay null.
    String base    = "g_graphicfont.ch";
    String overlay = null;
    String localBase = null;
    String localOverlay = "g_graphicfont_126x120.png";

    if( !language.equals( "en" ) ) {
      if( language.equals( "de" ) ) {
        localBase   = "g_graphicfontde.ch";
        overlay     = "g_graphicfontde_80x20.png";
      } else if( language.equals( "fr" ) ) {
        localBase   = "g_graphicfontfr.ch";
        overlay     = "g_graphicfontfr_120x60.png";
      } else if( language.equals( "es" ) ) {
        localBase   = "g_graphicfontes.ch";
        overlay     = "g_graphicfontes_126x20.png";
      } else if( language.equals( "it" ) ) {
        localBase   = "g_graphicfontit.ch";
        overlay     = "g_graphicfontit_125x40.png";
      }
    }

    fontSet =
      new FontSet( localOverlay, overlay, base, localBase );
  }
}
