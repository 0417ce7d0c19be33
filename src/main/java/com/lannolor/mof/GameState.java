/*
 * Contract a game state implements: key and pointer input, tick, painting, reset, stage selection
 * and pause control.
 */
package com.lannolor.mof;

import javax.microedition.lcdui.Graphics;

public interface GameState {
	public void handleEvent(int keyCode, int eventType);

	public void handlePointer(int pointerX, int pointerY);

	public void tick();

	public void paint(Graphics g);

	public void reset();

	public void setStage(int stage);

	public void setPaused(boolean paused);
}
