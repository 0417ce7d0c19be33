package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ViewController {
   private GameView view;
   private MenuView navigator;

   public final void setView(GameView view) {
      this.view = view;
   }

   public final GameView getView() {
      return this.view;
   }

   public final void setNavigator(MenuView navigator) {
      this.navigator = navigator;
   }

   public final MenuView getNavigator() {
      return this.navigator;
   }

   /**
    * The screen is prepared only when the navigator's state is not yet shown, and content is set
    * before the navigator switches to it.
    */
   public final void showMessage(GameScreen2 screen, String text) {
      if(!this.navigator.getState().isShown()) {
         MenuView.prepare(screen);
      }

      this.view.setContent(screen, text);
      this.navigator.setScreen(screen);
   }

   /**
    * The view is painted last so it draws over the bars.
    */
   public final void paintView(Graphics graphics, int offset) {
      ScreenLayout layout = ScreenLayout.getInstance();
      layout.getBottomBar().paint(graphics);
      layout.getFocusMenu().paint(graphics);
      this.view.paint(graphics, offset);
   }
}
