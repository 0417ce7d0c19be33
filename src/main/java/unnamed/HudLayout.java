/*
 * A single shared instance loads sprites by index from MainCanvas and places them against the
 * GameLogic screen size. Its getters expose those sprites and the coordinates derived from them.
 * initLayout and unloadLayout manage the menu sprites, guarded by the initialized flag. loadTheme,
 * setStyle, unloadAll, releaseAll and reset manage the in-game board, pieces, status bars and text
 * window. paint, computeBarWidth and layoutTextWindow read board and textWindow, so loadTheme or
 * setStyle must run before them. paint draws the text window as a row of tiles, and the message
 * panel sits 5 px inside it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import com.lannolor.agave.GameLogic;
import com.lannolor.mof.MainCanvas;

public final class HudLayout
{
  /**
   * Created on the first getInstance call, with no locking.
   */
  private static HudLayout instance;
  private Sprite clockIcon, barDown, barUp, menuIcon, textBar, header,
      icons, windowTop, window, selectBar, skinBar, padlock,
      closeIcon, textWindow, selector, whiteMan, whiteKing, blackMan, blackKing,
      pawns, board, splash;
  /**
   * Makes repeated initLayout calls no-ops until unloadLayout clears it.
   */
  private boolean initialized;
  /**
   * barWidth and barTop come from initLayout. rowGap and rowStep give the text-row spacing inside
   * the window.
   */
  private int barWidth, barTop, rowGap, rowStep;
  private int centerX, labelY;
  /**
   * Status-bar coordinates for the clock text and the two pawn counters, computed by loadTheme.
   */
  private int clockTextX, textY, pawn1X, count1X, pawn2X, count2X, pawnY;
  /**
   * textWindowX and textWindowY are set by layoutTextWindow. selectorY is set by loadTheme.
   */
  private int textWindowX, textWindowY, selectorY;
  /**
   * Rebuilt by setStyle every time, but by loadTheme only when it is null.
   */
  private ScrollPanel messagePanel;

  private HudLayout() {
  }

  public static HudLayout getInstance() {
    if (instance == null) {
      instance = new HudLayout();
    }
    return instance;
  }

  public final Sprite getBlackMan() {
    return blackMan;
  }

  public final Sprite getBlackKing() {
    return blackKing;
  }

  public final Sprite getSelector() {
    return selector;
  }

  public final Sprite getBoard() {
    return board;
  }

  public final Sprite getPawns() {
    return pawns;
  }

  public final Sprite getWhiteMan() {
    return whiteMan;
  }

  public final Sprite getWhiteKing() {
    return whiteKing;
  }

  public final Sprite getBarDown() {
    return barDown;
  }

  public final Sprite getClockIcon() {
    return clockIcon;
  }

  public final Sprite getTextWindow() {
    return textWindow;
  }

  public final Sprite getBarUp() {
    return barUp;
  }

  public final Sprite getMenuIcon() {
    return menuIcon;
  }

  public final Sprite getCloseIcon() {
    return closeIcon;
  }

  public final Sprite getWindow() {
    return window;
  }

  public final Sprite getWindowTop() {
    return windowTop;
  }

  public final Sprite getIcons() {
    return icons;
  }

  public final Sprite getSelectBar() {
    return selectBar;
  }

  public final Sprite getPadlock() {
    return padlock;
  }

  public final Sprite getSkinBar() {
    return skinBar;
  }

  public final Sprite getHeader() {
    return header;
  }

  public final Sprite getTextBar() {
    return textBar;
  }

  public final Sprite getSplash() {
    return splash;
  }

  public final void loadSplash() {
    splash = MainCanvas.getSprite(13);
  }

  /**
   * Only the first call after construction or after unloadLayout does any work. At that point menu
   * and font must be non-null.
   */
  public final void initLayout(Menu menu, Font font) {
    if (!initialized) {
      initialized = true;

      window = MainCanvas.getSprite(0);
      selectBar = MainCanvas.getSprite(4);
      windowTop = MainCanvas.getSprite(1);
      header = MainCanvas.getSprite(2);
      textBar = MainCanvas.getSprite(9);
      skinBar = MainCanvas.getSprite(3);
      icons = MainCanvas.getSprite(10);
      padlock = MainCanvas.getSprite(11);
      closeIcon = MainCanvas.getSprite(47);

      // The selectBar sprite doubles as the menu cursor, so it must be loaded before this call.
      menu.setCursorSprite(selectBar);
      menu.centerCursor();

      {
        // Centers textBar in a bottom band as tall as icons. E.g. screen 240x320, icons 40
        // high and textBar 30 high: y = 280 + 5 = 285.
        textBar.setPosition((GameLogic.width - textBar.getWidth()) / 2,
                (GameLogic.height - icons.getHeight()) + ((icons.getHeight() - textBar.getHeight()) / 2));
        centerX = GameLogic.width / 2;
        // Centers one font line vertically in textBar. E.g. textBar at y 285, 30 high, font 14
        // high: 285 + 8 = 293.
        labelY = textBar.getY() + (textBar.getHeight() - font.getHeight()) / 2;
        // The bottom band begins icons' height above the screen bottom. barWidth is the screen
        // width minus icons' width.
        barTop = GameLogic.height - icons.getHeight();
        barWidth = GameLogic.width - icons.getWidth();

        // Puts window at 11/20 of the free vertical space, a little below center. E.g. height
        // 320 and icon 100: 220 * 11 / 20 = 121.
        window.setPosition((GameLogic.width - window.getWidth()) / 2,
                (GameLogic.height - window.getHeight()) * 11 / 20);
        // windowTop sits directly on top of window, and header straddles window's top edge, half
        // above and half below.
        windowTop.setPosition((GameLogic.width - windowTop.getWidth()) / 2,
                window.getY() - windowTop.getHeight());
        header.setPosition((GameLogic.width - header.getWidth()) / 2,
                window.getY() - header.getHeight() / 2);

        // spacing of six text rows inside the panel
        rowGap = (window.getHeight() - header.getHeight() - font.getHeight() * 6) / 5;
        // Five gaps separate the six rows. E.g. window 200, header 20, font 20: rowGap = (200 - 20
        // - 120) / 5 = 12 and rowStep = 32.
        rowStep = font.getHeight() + rowGap;
      }
    }
  }

  /**
   * Theme must be 0..3. Any other value keeps the previous theme sprites, which are null on first
   * use, and the positioning below then dereferences board and pawns.
   */
  public final void loadTheme(Font font, int theme) {
    // theme-specific sprites
    switch (theme) {
      case 0:
        board = MainCanvas.getSprite(17);
        whiteKing = MainCanvas.getSprite(21);
        whiteMan = MainCanvas.getSprite(24);
        blackKing = MainCanvas.getSprite(28);
        blackMan = MainCanvas.getSprite(32);
        pawns = MainCanvas.getSprite(40);
        break;
      case 1:
        board = MainCanvas.getSprite(16);
        whiteKing = MainCanvas.getSprite(20);
        whiteMan = MainCanvas.getSprite(23);
        blackKing = MainCanvas.getSprite(27);
        blackMan = MainCanvas.getSprite(31);
        pawns = MainCanvas.getSprite(39);
        break;
      case 2:
        board = MainCanvas.getSprite(15);
        whiteKing = MainCanvas.getSprite(19);
        // Themes 0 and 2 share white man sprite 24.
        whiteMan = MainCanvas.getSprite(24);
        blackKing = MainCanvas.getSprite(26);
        blackMan = MainCanvas.getSprite(30);
        pawns = MainCanvas.getSprite(38);
        break;
      case 3:
        board = MainCanvas.getSprite(14);
        whiteKing = MainCanvas.getSprite(18);
        whiteMan = MainCanvas.getSprite(22);
        blackKing = MainCanvas.getSprite(25);
        blackMan = MainCanvas.getSprite(29);
        pawns = MainCanvas.getSprite(37);
        break;
    }

    // These sprites are shared by every theme and are loaded on each call.
    textWindow = MainCanvas.getSprite(43);
    barUp = MainCanvas.getSprite(48);
    barDown = MainCanvas.getSprite(49);
    menuIcon = MainCanvas.getSprite(50);
    clockIcon = MainCanvas.getSprite(51);
    selector = MainCanvas.getSprite(52);

    {
      // barUp sits at the top-left corner, and barDown sits flush with the screen bottom.
      barUp.setPosition(0, 0);
      barDown.setPosition(0, GameLogic.height - barDown.getHeight());

      // menuIcon is inset by half its width, and clockIcon follows after another half-width gap,
      // both centered on barDown. E.g. width 20: menuIcon at x = 10, clockIcon at x = 40.
      final int x2 = menuIcon.getWidth() / 2;
      final int y2 = barDown.getY()
              + (barDown.getHeight() - menuIcon.getHeight()) / 2;
      menuIcon.setPosition(x2, y2);

      final int x3 = x2 + menuIcon.getWidth() + menuIcon.getWidth() / 2;
      final int y3 = barDown.getY()
              + (barDown.getHeight() - clockIcon.getHeight()) / 2;
      clockIcon.setPosition(x3, y3);

      // Needs textWindow and board already loaded, since computeBarWidth reads both.
      layoutTextWindow();

      // Centers the board on the screen.
      board.setPosition(
              (GameLogic.width - board.getWidth()) / 2,
              (GameLogic.height - board.getHeight()) / 2);

      // The clock text begins a third of a clock-icon width after the icon. E.g. x3 40, icon 20
      // wide: 40 + 20 + 6 = 66.
      clockTextX = x3 + clockIcon.getWidth() + clockIcon.getWidth() / 3;
      // textY, pawnY and selectorY each center their item vertically within barDown.
      textY = barDown.getY() + (barDown.getHeight() - font.getHeight()) / 2;
      // Width left after the "00:00" text is split into three equal gaps around two pairs, each a
      // pawns followed 1 px later by "X00"-wide text. E.g. width 240, clockTextEnd 100, label
      // 20, text 18: gap 21, pawn1X 121, count1X 142, pawn2X 181, count2X 202.
      final int clockTextEnd = clockTextX + font.stringWidth("00:00");
      final int gapX = (GameLogic.width - clockTextEnd - (pawns.getWidth() << 1) - (font.stringWidth("X00") << 1)) / 3;
      final int pawnStep = pawns.getWidth() + 1;
      pawn1X = clockTextEnd + gapX;
      count1X = pawn1X + pawnStep;
      pawn2X = count1X + font.stringWidth("X00") + gapX;
      count2X = pawn2X + pawnStep;
      pawnY = barDown.getY() + (barDown.getHeight() - pawns.getHeight()) / 2;
      selectorY = barDown.getY() + (barDown.getHeight() - selector.getHeight()) / 2;
      // Only built here when absent, so a panel kept by releaseAll(false) keeps its old size and
      // position.
      if (messagePanel == null) {
        createMessagePanel();
      }
    }
  }

  /**
   * Re-themes only board and pawns. Theme 0 or an unknown value keeps the current ones,
   * so after unloadAll only 1..3 work.
   */
  public final void setStyle(int theme) {
    // The piece sprites are left as they are. Only board, pawns and textWindow are replaced.
    switch (theme) {
      case 1:
        board = MainCanvas.getSprite(16);
        pawns = MainCanvas.getSprite(39);
        break;
      case 2:
        board = MainCanvas.getSprite(15);
        pawns = MainCanvas.getSprite(38);
        break;
      case 3:
        board = MainCanvas.getSprite(14);
        pawns = MainCanvas.getSprite(37);
        break;
    }

    // Reloaded because unloadAll nulls it. It must be set before layoutTextWindow and
    // createMessagePanel read it.
    textWindow = MainCanvas.getSprite(43);

    {

      // Recentered because the new board image may differ in size.
      board.setPosition(
              (GameLogic.width - board.getWidth()) / 2,
              (GameLogic.height - board.getHeight()) / 2);

      layoutTextWindow();
      // Always replaces the panel, so its size follows the new board.
      createMessagePanel();
    }
  }

  /**
   * Releases only the theme 1-3 labels and the bar. The message panel is rebuilt by the next loadTheme or
   * setStyle.
   */
  public final void unloadAll() {
    // Afterwards textWindow, pawns and board are null. paint, computeBarWidth and layoutTextWindow
    // need setStyle or loadTheme to run before they are used again.
    GameLogic.unloadImage(43);
    GameLogic.unloadImage(39);
    GameLogic.unloadImage(16);
    GameLogic.unloadImage(38);
    GameLogic.unloadImage(15);
    GameLogic.unloadImage(37);
    GameLogic.unloadImage(14);
    textWindow = null;
    pawns = null;
    board = null;
    messagePanel = null;
  }

  private void layoutTextWindow() {
    // Centers the bar horizontally and one tile vertically. E.g. screen width 240 and bar 112: x =
    // 64.
    textWindowX = (GameLogic.width - computeBarWidth()) / 2;
    textWindowY = (GameLogic.height - textWindow.getHeight()) / 2;
    textWindow.setPosition(textWindowX, textWindowY);
  }

  /**
   * Four fifths of board's width, rounded down to whole bar tiles. E.g. w = 150, tile 16:
   * 120 - 120 % 16 = 112.
   */
  public final int computeBarWidth() {
    final int w = board.getWidth();
    // The integer division drops any remainder. If the tile is wider than four fifths of the
    // board, the result is 0.
    return (w - w / 5) - (w - w / 5) % textWindow.getWidth();
  }

  /**
   * Draws frame 0 at the left end, repeats frame 1 across the middle and draws frame 2 at the
   * right end. E.g. x 64, bar 112, tile 16: frame 0 at 64, frame 1 at 80, 96, 112, 128 and 144,
   * and frame 2 at 160, which is seven tiles in all. The sprite is left on frame 2 at the right
   * end, so other code drawing textWindow must set its own frame and position.
   */
  public final void paint(Graphics g) {
    textWindow.setFrame(0);
    textWindow.setPosition(textWindowX, textWindowY);
    textWindow.paint(g);
    textWindow.setFrame(1);
    for (int i = textWindowX + textWindow.getWidth();
        i < textWindowX + computeBarWidth() - textWindow.getWidth();
        i += textWindow.getWidth()) {
      textWindow.setPosition(i, textWindowY);
      textWindow.paint(g);
    }
    textWindow.setFrame(2);
    textWindow.setPosition(textWindowX + computeBarWidth() - textWindow.getWidth(), textWindowY);
    textWindow.paint(g);
  }

  private void createMessagePanel() {
    // The panel is inset 5 px on every side of the bar: it is 10 px narrower and 10 px shorter,
    // with its origin moved 5 px right and 5 px down.
    messagePanel = new ScrollPanel(
            computeBarWidth() - 10,
            textWindow.getHeight() - 10,
            47);
    messagePanel.setOrigin(textWindowX + 5, (textWindowY) + 5);
    messagePanel.loadScrollImages();
  }

  public final void unloadSplash() {
    GameLogic.unloadImage(13);
    splash = null;
  }

  /**
   * Acts only while initialized, then clears the flag so the next initLayout loads everything
   * again. The derived ints such as barTop keep their values.
   */
  public final void unloadLayout() {
    if (initialized) {
      initialized = false;

      GameLogic.unloadImage(9);
      GameLogic.unloadImage(10);
      GameLogic.unloadImage(1);
      GameLogic.unloadImage(0);
      GameLogic.unloadImage(4);
      GameLogic.unloadImage(47);
      GameLogic.unloadImage(3);
      GameLogic.unloadImage(11);
      GameLogic.unloadImage(2);

      textBar = null;
      header = null;
      icons = null;
      windowTop = null;
      window = null;
      selectBar = null;
      closeIcon = null;
      skinBar = null;
      padlock = null;
    }
  }

  /**
   * With false the message panel survives, still sized from the released bar.
   */
  public final void releaseAll(boolean clearScrollPanel) {
    // Frees the status-bar, text-window and selector images plus the board, pawn and piece images
    // of all four themes, then nulls every matching field.
    GameLogic.unloadImage(51);
    GameLogic.unloadImage(49);
    GameLogic.unloadImage(48);
    GameLogic.unloadImage(50);
    GameLogic.unloadImage(43);
    GameLogic.unloadImage(52);

    GameLogic.unloadImage(24);
    GameLogic.unloadImage(23);
    GameLogic.unloadImage(24);
    GameLogic.unloadImage(22);
    GameLogic.unloadImage(21);
    GameLogic.unloadImage(20);
    GameLogic.unloadImage(19);
    GameLogic.unloadImage(18);
    GameLogic.unloadImage(32);
    GameLogic.unloadImage(31);
    GameLogic.unloadImage(30);
    GameLogic.unloadImage(29);
    GameLogic.unloadImage(28);
    GameLogic.unloadImage(27);
    GameLogic.unloadImage(26);
    GameLogic.unloadImage(25);
    GameLogic.unloadImage(40);
    GameLogic.unloadImage(39);
    GameLogic.unloadImage(38);
    GameLogic.unloadImage(37);
    GameLogic.unloadImage(17);
    GameLogic.unloadImage(16);
    GameLogic.unloadImage(15);
    GameLogic.unloadImage(14);


    clockIcon = null;
    barDown = null;
    barUp = null;
    menuIcon = null;
    textWindow = null;
    selector = null;
    whiteMan = null;
    whiteKing = null;
    blackMan = null;
    blackKing = null;
    pawns = null;
    board = null;

    // With true, the panel is dropped, so the next loadTheme builds a fresh one.
    if (clearScrollPanel) {
      messagePanel = null;
    }
  }

  public final void reset() {
    // Full release, including the message panel.
    releaseAll(true);
  }

  /**
   * The coordinate getters return the last computed values, which no release method resets.
   */
  public final int getBarWidth() {
    return barWidth;
  }

  public final int getBarTop() {
    return barTop;
  }

  public final int getClockTextX() {
    return clockTextX;
  }

  public final int getTextY() {
    return textY;
  }

  public final int getCount1X() {
    return count1X;
  }

  public final int getCount2X() {
    return count2X;
  }

  public final int getPawn1X() {
    return pawn1X;
  }

  public final int getPawn2X() {
    return pawn2X;
  }

  public final int getSelectorY() {
    return selectorY;
  }

  public final int getPawnY() {
    return pawnY;
  }

  public final int getRowGap() {
    return rowGap;
  }

  public final int getRowStep() {
    return rowStep;
  }

  public final int getCenterX() {
    return centerX;
  }

  public final int getLabelY() {
    return labelY;
  }

  public final ScrollPanel getMessagePanel() {
    return messagePanel;
  }

  public final int getTextWindowX() {
    return textWindowX;
  }

  public final int getTextWindowY() {
    return textWindowY;
  }
}
