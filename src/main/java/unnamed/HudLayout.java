package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import com.lannolor.agave.GameLogic;
import com.lannolor.mof.MainCanvas;

/**
 * Lazily created singleton holding the HUD sprites and the screen positions derived from them.
 * Sprites are fetched by id from MainCanvas and released by the same ids through GameLogic.
 */
public final class HudLayout
{
  private static HudLayout instance;
  private Sprite rightIcon, bottomBar, topLeftIcon, leftIcon, okIcon, backIcon,
      stopIcon, nextIcon, prevIcon, repeatIcon, menuIcon, shuffleIcon,
      closeIcon, progressBar, centerIcon, playIcon, pauseIcon, volumeIcon, muteIcon,
      timeLabel, centerLabel, overlay;
  private boolean initialized;
  private int barWidth, barTop, rowGap, rowStep;
  private int centerX, labelY;
  private int volumeX, timeY, prevX, nextX, stopX, repeatX, closeY;
  private int progressX, centerY, progressLabelY;
  private ScrollPanel messagePanel;

  private HudLayout() {
  }

  /**
   * Not synchronized, so the first caller creates the shared instance.
   */
  public static HudLayout getInstance() {
    if (instance == null) {
      instance = new HudLayout();
    }
    return instance;
  }

  public final Sprite getVolumeIcon() {
    return volumeIcon;
  }

  public final Sprite getMuteIcon() {
    return muteIcon;
  }

  public final Sprite getCenterIcon() {
    return centerIcon;
  }

  public final Sprite getCenterLabel() {
    return centerLabel;
  }

  public final Sprite getTimeLabel() {
    return timeLabel;
  }

  public final Sprite getPlayIcon() {
    return playIcon;
  }

  public final Sprite getPauseIcon() {
    return pauseIcon;
  }

  public final Sprite getRightIcon() {
    return bottomBar;
  }

  public final Sprite getRightSprite() {
    return rightIcon;
  }

  public final Sprite getProgressBar() {
    return progressBar;
  }

  public final Sprite getTopLeftIcon() {
    return topLeftIcon;
  }

  public final Sprite getLeftIcon() {
    return leftIcon;
  }

  public final Sprite getCloseIcon() {
    return closeIcon;
  }

  public final Sprite getPrevIcon() {
    return prevIcon;
  }

  public final Sprite getNextIcon() {
    return nextIcon;
  }

  public final Sprite getStopIcon() {
    return stopIcon;
  }

  public final Sprite getRepeatIcon() {
    return repeatIcon;
  }

  public final Sprite getShuffleIcon() {
    return shuffleIcon;
  }

  public final Sprite getMenuIcon() {
    return menuIcon;
  }

  public final Sprite getBackIcon() {
    return backIcon;
  }

  public final Sprite getOkIcon() {
    return okIcon;
  }

  public final Sprite getOverlay() {
    return overlay;
  }

  public final void loadOverlay() {
    overlay = MainCanvas.getSprite(13);
  }

  /**
   * Runs once until unloadLayout clears the flag. Later calls keep the first positions even if a
   * different font is passed.
   */
  public final void initLayout(Menu playList, Font font) {
    if (!initialized) {
      initialized = true;

      prevIcon = MainCanvas.getSprite(0);
      repeatIcon = MainCanvas.getSprite(4);
      nextIcon = MainCanvas.getSprite(1);
      backIcon = MainCanvas.getSprite(2);
      okIcon = MainCanvas.getSprite(9);
      menuIcon = MainCanvas.getSprite(3);
      stopIcon = MainCanvas.getSprite(10);
      shuffleIcon = MainCanvas.getSprite(11);
      closeIcon = MainCanvas.getSprite(47);

      // The repeat sprite doubles as the playlist cursor, so it must be loaded before this call.
      playList.setCursorSprite(repeatIcon);
      playList.centerCursor();

      {
        // Centers okIcon in a bottom band as tall as stopIcon. E.g. screen 240x320, stopIcon 40
        // high and okIcon 30 high: y = 280 + 5 = 285.
        okIcon.setPosition((GameLogic.width - okIcon.getWidth()) / 2,
                (GameLogic.height - stopIcon.getHeight()) + ((stopIcon.getHeight() - okIcon.getHeight()) / 2));
        centerX = GameLogic.width / 2;
        labelY = okIcon.getY() + (okIcon.getHeight() - font.getHeight()) / 2;
        barTop = GameLogic.height - stopIcon.getHeight();
        barWidth = GameLogic.width - stopIcon.getWidth();

        // Puts prevIcon at 11/20 of the free vertical space, a little below center. E.g. height
        // 320 and icon 100: 220 * 11 / 20 = 121.
        prevIcon.setPosition((GameLogic.width - prevIcon.getWidth()) / 2,
                (GameLogic.height - prevIcon.getHeight()) * 11 / 20);
        nextIcon.setPosition((GameLogic.width - nextIcon.getWidth()) / 2,
                prevIcon.getY() - nextIcon.getHeight());
        backIcon.setPosition((GameLogic.width - backIcon.getWidth()) / 2,
                prevIcon.getY() - backIcon.getHeight() / 2);

        // spacing of six text rows inside the panel
        rowGap = (prevIcon.getHeight() - backIcon.getHeight() - font.getHeight() * 6) / 5;
        // rowGap uses integer division and can be zero or negative when six rows don't fit.
        // rowStep is then no larger than the font height.
        rowStep = font.getHeight() + rowGap;
      }
    }
  }

  /**
   * Theme must be 0..3. Any other value keeps the previous theme sprites, which are null on first
   * use, and the positioning below then dereferences centerLabel and timeLabel.
   */
  public final void loadTheme(Font font, int theme) {
    // theme-specific sprites
    switch (theme) {
      case 0:
        centerLabel = MainCanvas.getSprite(17);
        pauseIcon = MainCanvas.getSprite(21);
        playIcon = MainCanvas.getSprite(24);
        muteIcon = MainCanvas.getSprite(28);
        volumeIcon = MainCanvas.getSprite(32);
        timeLabel = MainCanvas.getSprite(40);
        break;
      case 1:
        centerLabel = MainCanvas.getSprite(16);
        pauseIcon = MainCanvas.getSprite(20);
        playIcon = MainCanvas.getSprite(23);
        muteIcon = MainCanvas.getSprite(27);
        volumeIcon = MainCanvas.getSprite(31);
        timeLabel = MainCanvas.getSprite(39);
        break;
      case 2:
        centerLabel = MainCanvas.getSprite(15);
        pauseIcon = MainCanvas.getSprite(19);
        // Themes 0 and 2 share play sprite 24.
        playIcon = MainCanvas.getSprite(24);
        muteIcon = MainCanvas.getSprite(26);
        volumeIcon = MainCanvas.getSprite(30);
        timeLabel = MainCanvas.getSprite(38);
        break;
      case 3:
        centerLabel = MainCanvas.getSprite(14);
        pauseIcon = MainCanvas.getSprite(18);
        playIcon = MainCanvas.getSprite(22);
        muteIcon = MainCanvas.getSprite(25);
        volumeIcon = MainCanvas.getSprite(29);
        timeLabel = MainCanvas.getSprite(37);
        break;
    }

    progressBar = MainCanvas.getSprite(43);
    topLeftIcon = MainCanvas.getSprite(48);
    bottomBar = MainCanvas.getSprite(49);
    leftIcon = MainCanvas.getSprite(50);
    rightIcon = MainCanvas.getSprite(51);
    centerIcon = MainCanvas.getSprite(52);

    {
      topLeftIcon.setPosition(0, 0);
      bottomBar.setPosition(0, GameLogic.height - bottomBar.getHeight());

      // leftIcon is inset by half its width, and rightIcon follows after another half-width gap,
      // both centered on bottomBar. E.g. width 20: leftIcon at x = 10, rightIcon at x = 40.
      final int x2 = leftIcon.getWidth() / 2;
      final int y2 = bottomBar.getY()
              + (bottomBar.getHeight() - leftIcon.getHeight()) / 2;
      leftIcon.setPosition(x2, y2);

      final int x3 = x2 + leftIcon.getWidth() + leftIcon.getWidth() / 2;
      final int y3 = bottomBar.getY()
              + (bottomBar.getHeight() - rightIcon.getHeight()) / 2;
      rightIcon.setPosition(x3, y3);

      // Needs progressBar and centerLabel already loaded, since computeBarWidth reads both.
      layoutProgress();

      centerLabel.setPosition(
              (GameLogic.width - centerLabel.getWidth()) / 2,
              (GameLogic.height - centerLabel.getHeight()) / 2);

      volumeX = x3 + rightIcon.getWidth() + rightIcon.getWidth() / 3;
      timeY = bottomBar.getY() + (bottomBar.getHeight() - font.getHeight()) / 2;
      // Width left after the "00:00" text is split into three equal gaps around two pairs, each a
      // timeLabel followed 1 px later by "X00"-wide text. E.g. width 240, prevOffset 100, label
      // 20, text 18: gap 21, prevX 121, nextX 142, stopX 181, repeatX 202.
      final int prevOffset = volumeX + font.stringWidth("00:00");
      final int gapX = (GameLogic.width - prevOffset - (timeLabel.getWidth() << 1) - (font.stringWidth("X00") << 1)) / 3;
      final int timeLabelWidth = timeLabel.getWidth() + 1;
      prevX = prevOffset + gapX;
      nextX = prevX + timeLabelWidth;
      stopX = nextX + font.stringWidth("X00") + gapX;
      repeatX = stopX + timeLabelWidth;
      closeY = bottomBar.getY() + (bottomBar.getHeight() - timeLabel.getHeight()) / 2;
      progressLabelY = bottomBar.getY() + (bottomBar.getHeight() - centerIcon.getHeight()) / 2;
      // Only built here when absent, so a panel kept by releaseAll(false) keeps its old size and
      // position.
      if (messagePanel == null) {
        createMessagePanel();
      }
    }
  }

  /**
   * Re-themes only centerLabel and timeLabel. Theme 0 or an unknown value keeps the current ones,
   * so after unloadAll only 1..3 work.
   */
  public final void setStyle(int theme) {
    switch (theme) {
      case 1:
        centerLabel = MainCanvas.getSprite(16);
        timeLabel = MainCanvas.getSprite(39);
        break;
      case 2:
        centerLabel = MainCanvas.getSprite(15);
        timeLabel = MainCanvas.getSprite(38);
        break;
      case 3:
        centerLabel = MainCanvas.getSprite(14);
        timeLabel = MainCanvas.getSprite(37);
        break;
    }

    progressBar = MainCanvas.getSprite(43);

    {

      centerLabel.setPosition(
              (GameLogic.width - centerLabel.getWidth()) / 2,
              (GameLogic.height - centerLabel.getHeight()) / 2);

      layoutProgress();
      createMessagePanel();
    }
  }

  /**
   * Releases only the theme 1-3 labels and the bar. The message panel is rebuilt by the next loadTheme or
   * setStyle.
   */
  public final void unloadAll() {
    GameLogic.unloadImage(43);
    GameLogic.unloadImage(39);
    GameLogic.unloadImage(16);
    GameLogic.unloadImage(38);
    GameLogic.unloadImage(15);
    GameLogic.unloadImage(37);
    GameLogic.unloadImage(14);
    progressBar = null;
    timeLabel = null;
    centerLabel = null;
    messagePanel = null;
  }

  private void layoutProgress() {
    progressX = (GameLogic.width - computeBarWidth()) / 2;
    centerY = (GameLogic.height - progressBar.getHeight()) / 2;
    progressBar.setPosition(progressX, centerY);
  }

  /**
   * Four fifths of centerLabel's width, rounded down to whole bar tiles. E.g. w = 150, tile 16:
   * 120 - 120 % 16 = 112.
   */
  public final int computeBarWidth() {
    final int w = centerLabel.getWidth();
    return (w - w / 5) - (w - w / 5) % progressBar.getWidth();
  }

  /**
   * Draws a left cap (frame 0), middle tiles (frame 1) and a right cap (frame 2). With fewer than
   * two tiles the loop paints nothing and the caps overlap.
   */
  public final void paint(Graphics g) {
    progressBar.setFrame(0);
    progressBar.setPosition(progressX, centerY);
    progressBar.paint(g);
    progressBar.setFrame(1);
    for (int i = progressX + progressBar.getWidth();
        i < progressX + computeBarWidth() - progressBar.getWidth();
        i += progressBar.getWidth()) {
      progressBar.setPosition(i, centerY);
      progressBar.paint(g);
    }
    progressBar.setFrame(2);
    progressBar.setPosition(progressX + computeBarWidth() - progressBar.getWidth(), centerY);
    progressBar.paint(g);
  }

  /**
   * Panel is inset 5 px on every side of the bar, hence the 10 subtracted from width and height.
   */
  private void createMessagePanel() {
    messagePanel = new ScrollPanel(
            computeBarWidth() - 10,
            progressBar.getHeight() - 10,
            47);
    messagePanel.setOrigin(progressX + 5, (centerY) + 5);
    messagePanel.loadScrollImages();
  }

  public final void unloadOverlay() {
    GameLogic.unloadImage(13);
    overlay = null;
  }

  /**
   * Releases exactly the ids initLayout fetched and clears the flag so the next initLayout loads
   * again.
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

      okIcon = null;
      backIcon = null;
      stopIcon = null;
      nextIcon = null;
      prevIcon = null;
      repeatIcon = null;
      closeIcon = null;
      menuIcon = null;
      shuffleIcon = null;
    }
  }

  /**
   * With false the message panel survives, still sized from the released bar.
   */
  public final void releaseAll(boolean clearScrollPanel) {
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


    rightIcon = null;
    bottomBar = null;
    topLeftIcon = null;
    leftIcon = null;
    progressBar = null;
    centerIcon = null;
    playIcon = null;
    pauseIcon = null;
    volumeIcon = null;
    muteIcon = null;
    timeLabel = null;
    centerLabel = null;

    if (clearScrollPanel) {
      messagePanel = null;
    }
  }

  public final void reset() {
    releaseAll(true);
  }

  public final int getBarWidth() {
    return barWidth;
  }

  public final int getBarTop() {
    return barTop;
  }

  public final int getVolumeX() {
    return volumeX;
  }

  public final int getTimeY() {
    return timeY;
  }

  public final int getNextX() {
    return nextX;
  }

  public final int getRepeatX() {
    return repeatX;
  }

  public final int getPrevX() {
    return prevX;
  }

  public final int getStopX() {
    return stopX;
  }

  public final int getProgressLabelY() {
    return progressLabelY;
  }

  public final int getCloseY() {
    return closeY;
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

  public final int getProgressX() {
    return progressX;
  }

  public final int getCenterY() {
    return centerY;
  }
}
