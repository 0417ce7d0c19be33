/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves.
 * Only the members this program calls, with the 4444 ARGB pixel format.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

	int FLIP_HORIZONTAL = 8192;

	int FLIP_VERTICAL = 16384;

	void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

	void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);
}
