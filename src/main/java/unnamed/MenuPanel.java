package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuPanel {
   private PopupPanel popup;
   private Menu navigator;

   public final void setMenu(PopupPanel popup) {
      this.popup = popup;
   }

   public final PopupPanel getPopup() {
      return this.popup;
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

      this.popup.show(screen, text);
      this.navigator.setModel(screen);
   }

   /**
    * The popup is painted last so it draws over the bars.
    */
   public final void paintPanel(Graphics graphics, int offset) {
      HudLayout layout = HudLayout.getInstance();
      layout.getWindow().paint(graphics);
      layout.getWindowTop().paint(graphics);
      this.popup.paint(graphics, offset);
   }
}
