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

	/**
	 * Background is drawn by the active UI manager's renderer with the canvas menu.
	 */
	public final void paintBackground(Graphics g) {
		final MainCanvas _owner = owner;
		MenuPanel uiManager = MainCanvas.getUiManager(_owner).getScreenManager();
		ScrollPanel menu = MainCanvas.getMenu(_owner);

		uiManager.getController().paintCursor(g, menu);
	}
}
