package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuPanel {
   private PopupPanel view;
   private Menu navigator;

   public final void setMenu(PopupPanel view) {
      this.view = view;
   }

   public final PopupPanel getPopup() {
      return this.view;
   }

   public final void setController(Menu navigator) {
      this.navigator = navigator;
   }

   public final Menu getController() {
      return this.navigator;
   }

   /**
    * The screen is prepared only when the navigator's view is not in its loaded (skin bar) mode,
    * and content is set before the navigator switches to it.
    */
   public final void show(ScrollPanel screen, String text) {
      if(!this.navigator.getView().isLoaded()) {
         Menu.applySelection(screen);
      }

      this.view.show(screen, text);
      this.navigator.setModel(screen);
   }

   /**
    * The view is painted last so it draws over the bars.
    */
   public final void paintPanel(Graphics graphics, int offset) {
      HudLayout layout = HudLayout.getInstance();
      layout.getWindow().paint(graphics);
      layout.getWindowTop().paint(graphics);
      this.view.paint(graphics, offset);
   }
}
