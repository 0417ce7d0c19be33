package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Clears the screen and paints the dialog layer and the HUD.
 */
public final class TextRenderer {
	private ViewController g_Container;
	private HudRenderer g_SubArea;
	
	private boolean m_nextCont;
	
	private static BitmapFont m_fontConf;

	public final void render(Graphics g, int gameGamePlay, int gameEndGameOver) {
		
		// Graphics.setColor ignores the top byte, so this is plain black.
		g.setColor(0xFF000000);
		// Fills the short side by the long side, which covers a portrait screen.
		g.fillRect(0, 0, ScreenLayout.getShortSide(),
				ScreenLayout.getLongSide());
		
		// When none of these flags is set, the frame is only cleared to black.
		if (ScreenLayout.isDialogActive()
				|| ScreenLayout.isTextLayoutReady()
				|| ScreenLayout.isLayoutReady()) {
			
			g_Container.paintView(g, gameGamePlay);
			// g_SubArea is null until initHud has run.
			g_SubArea.paint(g, gameGamePlay, gameEndGameOver);
			
		} // end if
		
	} // end paint
	
	/** Viewer for text, aka: dialog  */
	public TextRenderer() {
		
		g_Container = new ViewController();
		
	}
	
	
	/** Gives the Container for our text Bubble */
	public final ViewController getLayer() {
		
		return g_Container;
		
	}
	
	/** Gives us the main small text pane */
	public final HudRenderer getHud() {
		
		return g_SubArea;
		
	}
	
	/** Creates the small text pane
	 * @param font : the font to use
	 */
	public final void initHud(Font font) {
		
		g_SubArea = new HudRenderer(font, this);
		
	}
	
	/** Initialisation function for the Text messages Pane
	 * @param font : the font to use
	 */
	public final void initMessages(Font font) {
		
		GameView mesq = new GameView(font,
				g_Container.getNavigator());
		g_Container.setView(mesq);
		
	}
	
	/** Initialize and register container for the dialog pop-ups */
	public final void initDialogs(Font font) {
		
		MenuView diaView = new MenuView(font, this);
		g_Container.setNavigator(diaView);
		
	}
	
	/** Sets the flag */
	public final void setActive(boolean flag) {
		
		m_nextCont = flag;
		
	}
	
	/** Returns the flag */
	public final boolean isActive() {
		
		return m_nextCont;
		
	}
	
	public static BitmapFont getFontConfig() {
		return m_fontConf;
	}
	
	/** Setting font-language ("en", "de", ...) */
	public static void setLanguage(String langCode) {
		String temp = "g_graphicfont";
		String imgName = null, dataName = null;
		
		// "en" and any unknown code leave both names null, so only the base font is used.
		if (langCode.equals("en"))
			;
		else if (langCode.equals("de")) {
			dataName = temp.concat("de.ch");
			imgName = temp.concat("de_80x20.png");
		} else if (langCode.equals("fr")) {
			dataName = temp.concat("fr.ch");
			imgName = temp.concat("fr_120x60.png");
		} else if (langCode.equals("es")) {
			dataName = temp.concat("es.ch");
			imgName = temp.concat("es_126x20.png");
		} else if (langCode.equals("it")) {
			dataName = temp.concat("it.ch");
			imgName = temp.concat("it_125x40.png");
		}
		
		// The base image and base data are always loaded; a language adds its own pair. For
		// example, "de" adds "g_graphicfontde_80x20.png" and "g_graphicfontde.ch".
		m_fontConf = new BitmapFont(
				temp.concat("_126x120.png"),
				imgName,
				temp.concat(".ch"),
				dataName);
	}
	
}
