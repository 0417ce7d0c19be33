/*
 * Tracks the board cursor, which keys and pointer presses move over an 8 by 8 grid, and the square
 * picked for a move. selectCell takes the cursor square as the selection when the board reports it
 * matches the turn. Otherwise, once something is selected, it passes the choice to the board's
 * moves object. The cursor position is loaded from a player's stored cursor through setCursorFrom,
 * and paint draws the blinking selection and the cursor frame.
 */
package unnamed;

import com.lannolor.agave.GameLogic;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class BoardCursor {
  private int  cursorRow;
  private int  cursorCol;
  private int  selectedRow;
  private int  selectedCol;
  private Board board;

  
  public BoardCursor(Board board) {
    // Only the cursor comes from the player here; the selection starts empty because hasSelection
    // checks only selectedRow against -1.
    setCursorFrom( board.getController().getCurrentPlayer() );
    this.board = board;
    selectedRow = -1;
  }
  
  
  public static boolean isValidCell(int row , int col) {
    return ( row >= 0 && row <= 7 ) && ( col >= 0 && col <= 7 );
  }
  
  
  public final void onKey(int keyCode) {
    
    // Each move is clamped to the range 0..7; codes not listed do nothing.
    switch( keyCode ) {
    
      // left
      case 52:
      case 88:
        if( cursorCol > 0 ) {
          cursorCol--;
        }
        
        break;
        
      // right
      case 54:
      case 86:
        if( cursorCol < 7 ) {
          cursorCol++;
        }
        
        break;
        
      // up
      case 50:
      case 85:
        if( cursorRow > 0 ) {
          cursorRow--;
        }
        
        break;
        
      // down
      case 56:
      case 87:
        if( cursorRow < 7 ) {
          cursorRow++;
        }
        
        break;
        
      // select
      case 53:
      case 91:
        selectCell();
      
        break;
    }
  }
  
  
  public final void onPointerPressed(int x , int y) {
    int boardLeft   = GameScreen.getInnerLeft();
    int boardTop    = GameScreen.getInnerTop();
    int boardWidth  = GameScreen.getInnerWidth();
    int boardHeight = GameScreen.getInnerHeight();
    int cellWidth   = GameScreen.getInnerWidth() / 8;
    int cellHeight  = GameScreen.getInnerHeight() / 8;
    
    // Pixels on the border count as outside. The cell follows by integer division: with an inner
    // width of 160, cells are 20 wide, so x = left + 45 lands in column 2.
    if( x <= boardLeft || x >= boardLeft + boardWidth ||
    	y <= boardTop || y >= boardTop + boardHeight ) {
      return;
    }
   
    cursorRow = ( y - boardTop ) / cellHeight;
    cursorCol = ( x - boardLeft ) / cellWidth;
    
    selectCell();
  }
  
  
  private void selectCell() {
    if( board.matchesTurn(cursorRow, cursorCol) ) {
      selectedRow = cursorRow;
      selectedCol = cursorCol;
    }
    else if( hasSelection() ) {
      board.getMoves().handleTouch();
    }
  }
  
  
  public final void clearSelection() {
    // Resetting the row alone is enough, because hasSelection reads only the row.
    selectedRow = -1;
  }
  
  
  public final void paint(Graphics graphics) {
    Sprite cursor = HudLayout.getInstance().getSelector();

    // the selection blinks
    if( hasSelection() && GameLogic.frameCount % 8L > 2L ) {
      // Drawn while frameCount % 8 is 3 to 7, which is 5 frames out of every 8.
      paintCursor(cursor, graphics, selectedRow, selectedCol);
    }
    
    // The cursor is skipped when it sits on the selected square, so the blink stays visible there.
    if( selectedRow != cursorRow || selectedCol != cursorCol ) {
      paintCursor(cursor, graphics, cursorRow, cursorCol);
    }
  }
  
  
  // draws the left end, a repeated middle part and the right end of the frame
  static void paintCursor(Sprite cursor , Graphics graphics, int row, int col) {
    // offset centers the sprite on the cell: it is half of how much the sprite height exceeds the
    // cell height. Example: a 20-pixel cell with a sprite 24 high and 4 wide gives offset 2. The
    // middle loop then runs while i < 20 - 2*(4 - 2) = 16 and paints 4 tiles. The right end sits
    // at cell x + 18, so the frame spans from 2 pixels left of the cell to 2 pixels past its right
    // edge.
    int offset = (cursor.getHeight() - GameScreen.getInnerHeight() / 8) / 2;
    int x      = Layout.columnX(col) - offset;
    int y      = Layout.rowY(row) - offset;
    
    cursor.setFrame( 0 );
    cursor.setPosition(x, y);
    cursor.paint(graphics);
    x += cursor.getWidth();
    cursor.setFrame( 1 );
    
    int i = 0;
    
    while( i < GameScreen.getInnerWidth() / 8 - 2 * ( cursor.getWidth() - offset ) ) {
      cursor.setPosition( x , y );
      cursor.paint(graphics);
      i += cursor.getWidth();
      x += cursor.getWidth();
    }
    
    x = Layout.columnX(col) + GameScreen.getInnerWidth() / 8 + offset - cursor.getWidth();
    cursor.setFrame( 2 );
    cursor.setPosition( x , y );
    cursor.paint(graphics);
  }
  
  
  private boolean hasSelection() {
    return selectedRow != -1;
  }
  
  
  public final int getSelectedCol() {
    return selectedCol;
  }
  
  
  public final int getSelectedRow() {
    return selectedRow;
  }
  
  
  public final int getCursorCol() {
    return cursorCol;
  }
  
  
  public final int getCursorRow() {
    return cursorRow;
  }
  
  
  public final void setSelectedCol(int selectedCol) {
    this.selectedCol = selectedCol;
  }
  
  
  public final void setSelectedRow(int selectedRow) {
    this.selectedRow = selectedRow;
  }
  
  
  public final void setCursorCol(int cursorCol) {
    this.cursorCol = cursorCol;
  }
  
  
  public final void setCursorRow(int cursorRow) {
    this.cursorRow = cursorRow;
  }


  public final void setCursorFrom(Stock playerData) {
    cursorRow = playerData.getCursorRow(  );
    cursorCol = playerData.getCursorCol(  );
  }
}
