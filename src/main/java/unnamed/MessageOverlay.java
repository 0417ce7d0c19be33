/*
 * Builds a StateMachine from one of two fixed tables chosen by messageType and registers itself as
 * the board controller's screen, so the game, its board and its controller must already exist. The
 * shared HudLayout message panel holds the text. showMessage fills it, and paint draws it only
 * while the machine reports the text as shown. handleKey either scrolls the panel or confirms, and
 * taps on the text window reuse the confirm path.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.mof.MainCanvas;

public final class MessageOverlay
{
  private MainCanvas owner;

  private GameScreen game;
  
  private Font font;

  private StateMachine machine;

  public MessageOverlay(GameScreen gameView, Font hudFont, int messageType, MainCanvas parent)
  {
    this.owner = parent;

    this.game = gameView;
    this.font = hudFont;

    // Any value other than 1 selects the three-state tables. Within each branch, the pages,
    // transitions and delays arrays have equal lengths, seven or three.
    if (messageType == 1)
    {
      int[] pages = new int[] { 41, 42, 43, 56,65,66, 69 };

      int[][] transitions = new int[][] { new int[] { }, new int[] { 6 },
          new int[] { 5 }, new int[] { 4 }, new int[] { }, new int[] { 1 },new int[] {  } };
      
      int[] delays = new int[] { 1, 1, 1, 1,1,1,1 };

      this.machine = new StateMachine(this, pages, transitions, delays, this.game.getBoard().getController());
    }
    else
    {
      int[] pages = new int[] { 36, 39, 40 };

      int[][] transitions = new int[][] { new int[] { 3, 2 }, new int[] { 3 },
          new int[] { 3 } };
      
      int[] delays = new int[] { 2, 3, 1 };

      this.machine = new StateMachine(this, pages, transitions, delays, this.game.getBoard().getController());
    }

    // Registered only after machine exists, because paint and handleKey read it.
    game.getBoard().getController().setScreen(this);
  }

  public final void showMessage(String message)
  {
    ScrollPanel panel;

    (panel = HudLayout.getInstance().getMessagePanel()).setMessage(message,
        null, this.font, null, 17);

    Menu.applySelection(panel);
  }

  /**
   * Nothing is drawn while the machine hides the text. Otherwise the HUD is painted first, and the
   * panel's scrollbar is updated before the panel paints.
   */
  public final void paint(Graphics g)
  {
    if (machine.isTextShown())
    {
      HudLayout.getInstance().paint(g);
      ScrollPanel panel;

      (panel = HudLayout.getInstance().getMessagePanel()).updateScrollbar();

      panel.paint(g);
    }
  }

  public final void handleKey(int keyCode)
  {
    switch (keyCode)
    {
      // Codes 85 and 87 and the characters '8' and '2' go to the message panel. Codes other than
      // these and the confirm keys are ignored.
      case 85:
      case 87:
      case '8':
      case '2':
        HudLayout.getInstance().getMessagePanel()
            .handleKey(keyCode);
        break;

      case 91:
      case '5':
        {
          GameController controller;

          // A pending action takes priority: in single-player the owner is asked for a transition,
          // otherwise play resumes. Without one, single-player at the first state steps back, and
          // at the last state starts the stopwatch before hiding the text. If the machine is both
          // first and last, the first check wins and the stopwatch is not started.
          if ((controller = this.game.getBoard()
              .getController()).hasPendingAction())
          {
            if (controller.isSinglePlayer())
              this.owner.requestTransition(18, 73, 1, false);
            else
              this.game.resumePlay();
          }
          else if ((controller.isSinglePlayer()) && this.machine.isFirst())
            this.selectPrevious();
          else if ((controller.isSinglePlayer()) && this.machine.isLast())
          {
            this.game.getStopwatch().start();
            machine.hideText();
          }
          else
          {
            machine.hideText();
          }
        }
        break;
    }
  }

  /**
   * A tap inside the text window is turned into key 91, so touch and keypad confirm share one
   * path. Taps elsewhere do nothing.
   */
  public final void handlePointer(int x, int y)
  {
    Sprite icon;
    int iconX;
    int iconY;

    {
      // check if we touched the text window
      HudLayout topHUD;
      icon = (topHUD = HudLayout.getInstance())
          .getTextWindow();
      iconX = topHUD.getTextWindowX();
      iconY = topHUD.getTextWindowY();
      // The hit box takes its x from getTextWindowX and its width from computeBarWidth. All
      // edges are inclusive.
      if ((x >= iconX)
          && (x <= iconX
              + topHUD.computeBarWidth())
          && (y >= iconY) && (y <= iconY + icon.getHeight()))
        this.handleKey(91);

    }

  }

  /**
   * The value becomes the machine's index as given, with no range check here.
   */
  public final void scroll(int lastValue)
  {
    this.machine.setIndex(lastValue);
  }

  public final void selectPrevious()
  {
    this.machine.next(false);
  }

  public final void selectNext()
  {
    this.machine.next(true);
  }
  
  public final StateMachine getMachine()
  {
    return this.machine;
  }

  public final MainCanvas getOwner()
  {
    return this.owner;
  }
}
