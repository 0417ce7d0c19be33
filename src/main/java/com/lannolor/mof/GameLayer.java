/*
 * Scroll panel whose background step paints the menu cursor: it fetches the menu panel from the
 * owning canvas's UI manager and has its controller draw the cursor for the canvas menu.
 */
package com.lannolor.mof;

import javax.microedition.lcdui.Graphics;

import unnamed.MenuPanel;
import unnamed.ScrollPanel;

final class GameLayer extends ScrollPanel {
	private final MainCanvas owner;

	GameLayer(MainCanvas canvas, int width, int height) {
		super(width, height, 47);
		owner = canvas;
	}

	public final void paintBackground(Graphics g) {
		MenuPanel uiManager = owner.getUiManager().getMenuPanel();
		ScrollPanel menu = owner.getMenu();

		uiManager.getController().paintCursor(g, menu);
	}
}
