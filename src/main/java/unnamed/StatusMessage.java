/*
 * Holds one line of text, drawn horizontally centered with the shared FontSet while visible. show
 * picks the text from GameLogic.strings by message type, using the current player's streak for
 * type 1. centerVertically sets the top edge.
 */
package unnamed;

import com.lannolor.agave.GameLogic;

import javax.microedition.lcdui.Graphics;

public final class StatusMessage {
  private int             x;
  private int             y;
  private String          text;
  private boolean         visible;
  private GameController  controller;

  
  public StatusMessage(GameController controller) {
      this.controller = controller;
      x = GameLogic.screenWidth / 2;
  }

  
  public final void paint(Graphics graphics) {
    if( visible ) {
        GameScreen2.getFontSet().drawText(graphics, text, x, y, Graphics.HCENTER | Graphics.TOP);
    }
  }
  
  
  public final void hide() {
      visible = false;
  }


  public final void show(int messageType) {
      visible = true;
    
      Stock currentPlayer;
    
      // Types other than 1 to 3 make the message visible but keep the previous text.
      switch( messageType ) {
        case 1:          
            currentPlayer = this.controller.getCurrentPlayer();
            
            // Streaks 1, 2 and 3 pick entries 70, 71 and 72; any other streak also falls through
            // to 72.
            switch( currentPlayer.getStreak(  ) ) {
                case 1:                    
                    this.text = GameLogic.strings[ 70 ];
                    
                    return;
                    
                case 2:
                    this.text = GameLogic.strings[ 71 ];
    
                    return;
                    
                case 3:
                    this.text = GameLogic.strings[ 72 ];
                    
                    return;
            }
            
            this.text = GameLogic.strings[ 72 ];
    
            return;
            
        case 2:
            this.text = GameLogic.strings[ 73 ];
            
            return;
            
        case 3:
            this.text = GameLogic.strings[ 74 ];

            return;
     }
  }

    
  public final void centerVertically(int height) {
      // For example, a height of 100 and a font 20 high give y = 40.
      y = ( height - GameScreen2.getFontSet().getHeight(  ) ) / 2;
  }
}
