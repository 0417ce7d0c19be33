/*
 * Tracks a cursor and an optional selected cell on an 8 by 8 board, moved and selected by key
 * codes and drawn as a three-part sprite bar. The cursor starts where the board state says, and a
 * selectedColumn of -1 means nothing is selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.lannolor.agave.Engine;

public final class CursorState {
	private int row;
	private int column;
	private int selectedRow;
	private int selectedColumn;
	
	private Board board;
	
	public CursorState(Board board) {
		syncFrom(board.getState().tick());
		this.board= board;
		selectedColumn= -1;
	}
	
	public static boolean isValidCell(final int row, final int column) {
		if (row >= 0 && row <= 7) {
			if (column >= 0 && column <= 7) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each move takes two key codes and stops at the edge, keeping row and column within 0 to 7.
	 */
	public final void handleKey(final int key) {
		switch (key) {
			case 50:
			case 85:
				if (column > 0) {
					column--;
				}
				break;
			case 52:
			case 88:
				if (row > 0) {
					row--;
				}
				break;
			case 53:
			case 91:
				// isAllowedAt takes column before row. When the cell is refused while a selection
				// exists, the board's moves are cleared but the selection stays.
				if (board.isAllowedAt(column, row)) {
					selectedColumn= column;
					selectedRow= row;
				} else {
					if (hasSelection()) {
						board.getMoves().clear();
					}
				}
				break;
			case 54:
			case 86:
				if (row < 7) {
					row++;
				}
				break;
			case 56:
			case 87:
				if (column < 7) {
					column++;
				}
				break;
			default:
				break;
		}
	}
	
	public final void clearSelection() {
		// Only the column is reset; selectedRow keeps its old value until it is set again.
		selectedColumn= -1;
	}
	
	public final void paint(final Graphics g) {
		final Sprite sprite= ScreenLayout.getInstance().getEmblem();
		// the selected cell blinks
		if (hasSelection() && ((Engine.frameCounter % 8) > 2)) {
			paintCursor(sprite, g, selectedColumn, selectedRow);
		}
		// The plain cursor is skipped on the selected cell, so the blinking mark shows alone
		// there.
		if (selectedColumn != column || selectedRow != row) {
			paintCursor(sprite, g, column, row);
		}
	}
	
	// Draws the left cap, the repeated middle segment and the right cap.
	public static void paintCursor(final Sprite sprite, final Graphics g, final int column, final int row) {
		final GameScreen gr= TextRenderer2.getMetrics();
		// Border is half the sprite's excess over the metrics row count: a 20-pixel sprite over 16
		// gives 2, so the bar overhangs by 2 pixels.
		final int border= (sprite.getHeight() - gr.getRowCount()) / 2;
		final int x= TextRenderer2.getScreenX(row) - border;
		final int y= TextRenderer2.getScreenY(column) - border;
		final int ty= y;
		int tx= x;
		sprite.setFrame(0);
		sprite.setPosition(x, y);
		sprite.paint(g);
		tx+= sprite.getWidth();
		sprite.setFrame(1);
		// Middle segments repeat while they still fit before the right cap.
		for (int s= 0; s < gr.getColumnCount() - 2 * (sprite.getWidth() - border); s+= sprite.getWidth()) {
			sprite.setPosition(tx, ty);
			sprite.paint(g);
			tx+= sprite.getWidth();
		}
		// The right cap ends border pixels past the cell's right edge, which is found from the
		// column count.
		tx= TextRenderer2.getScreenX(row) + gr.getColumnCount() + border - sprite.getWidth();
		sprite.setFrame(2);
		sprite.setPosition(tx, ty);
		sprite.paint(g);
	}
	
	private boolean hasSelection() {
		return selectedColumn != -1;
	}
	
	public final int getSelectedRow() {
		return selectedRow;
	}
	
	public final int getSelectedColumn() {
		return selectedColumn;
	}
	
	public final int getRow() {
		return row;
	}
	
	public final int getColumn() {
		return column;
	}
	
	public final void setSelectedRow(int s) {
		selectedRow= s;
	}
	
	public final void setSelectedColumn(int s) {
		selectedColumn= s;
	}
	
	public final void setRow(int row) {
		this.row= row;
	}
	
	public final void setColumn(int column) {
		this.column= column;
	}
	
	public final void syncFrom(Countdown state) {
		column= state.getColumn();
		row= state.getRow();
	}
}
