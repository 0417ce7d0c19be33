/*
 * Screen that paints the owner's menu panel with its info panel, shifted down by this screen's
 * vertical offset and shifted back afterward.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ItemView extends GameScreen2 {
	private final CheckersGame owner;
	
	ItemView(CheckersGame owner, int x, int y) {
		super(x, y, 66);
		this.owner= owner;
	}
	
	public final void paint(Graphics g) {
		g.translate(0, getOffsetY());
		CheckersGame.getMenuView(owner).getLayout().getPanel().paint(g, CheckersGame.getInfoPanel(owner));
		g.translate(0, -getOffsetY());
	}
}
