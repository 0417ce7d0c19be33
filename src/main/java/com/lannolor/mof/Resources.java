/*
 * Static tables describing image resources: resourceNames and resourceSizes are parallel, with 56
 * entries each, and the size pair at an index repeats the width and height in that name's suffix.
 * The class cannot be instantiated.
 */
package com.lannolor.mof;

public final class Resources {

	public static String[] resourceNames = { "m_window_205x221",
			"m_windowup_205x56", "m_header_173x53", "m_selectskinbar_193x44",
			"m_selectbar_159x35", "m_skin4_136x37", "m_skin3_136x37",
			"m_skin2_136x37", "m_skin1_136x37", "m_txtbar_173x27",
			"m_icons_28x25", "m_padlock_19x26", "m_scrollbar_7x27",
			"g_splash_220x300", "g_checkboard3_230x230",
			"g_checkboard2_230x230", "g_checkboard1_230x230",
			"g_checkboard0_230x230", "g_wkinganim3_48x46",
			"g_wkinganim2_48x46", "g_wkinganim1_48x46", "g_wkinganim0_48x46",
			"g_wanim3_48x46", "g_wanim1_48x46", "g_wanim02_48x46",
			"g_bkinganim3_48x46", "g_bkinganim2_48x46", "g_bkinganim1_48x46",
			"g_bkinganim0_48x46", "g_banim3_48x46", "g_banim2_48x46",
			"g_banim1_48x46", "g_banim0_48x46", "g_graphicfont_126x120",
			"g_graphicfontfr_120x60", "g_graphicfontit_125x40",
			"g_graphicfontes_126x20", "g_pawns3_20x21", "g_pawns2_20x21",
			"g_pawns1_20x21", "g_pawns0_20x21", "g_graphicfontde_80x20",
			"g_fontfr_7x12", "g_txtwindow_4x103", "g_fontit_7x12",
			"g_fontes_7x12", "g_fontde_7x12", "g_strz_13x11", "g_barup_10x40",
			"g_bardown_10x40", "g_menu_18x21", "g_icotime_17x17",
			"g_selector_3x29", "g_scrollbarup_7x2", "g_scrollbardown_7x2",
			"g_scrollbarmiddle_7x1" };

	/**
	 * The nonzero counts match the name groups: 13 names start with m_ (indices 0 to 12) and 43
	 * with g_ (13 to 55), 56 in all.
	 */
	public static int[] stateCounts = { 0, 0, 13, 43, 0 };

	/**
	 * Each pair is width then height; e.g. index 0, m_window_205x221, is {205, 221}, and index 13,
	 * g_splash_220x300, is {220, 300}.
	 */
	public static int[][] resourceSizes = { { 205, 221 }, { 205, 56 },
			{ 173, 53 }, { 193, 44 }, { 159, 35 }, { 136, 37 }, { 136, 37 },
			{ 136, 37 }, { 136, 37 }, { 173, 27 }, { 28, 25 }, { 19, 26 },
			{ 7, 27 }, { 220, 300 }, { 230, 230 }, { 230, 230 }, { 230, 230 },
			{ 230, 230 }, { 48, 46 }, { 48, 46 }, { 48, 46 }, { 48, 46 },
			{ 48, 46 }, { 48, 46 }, { 48, 46 }, { 48, 46 }, { 48, 46 },
			{ 48, 46 }, { 48, 46 }, { 48, 46 }, { 48, 46 }, { 48, 46 },
			{ 48, 46 }, { 126, 120 }, { 120, 60 }, { 125, 40 }, { 126, 20 },
			{ 20, 21 }, { 20, 21 }, { 20, 21 }, { 20, 21 }, { 80, 20 },
			{ 7, 12 }, { 4, 103 }, { 7, 12 }, { 7, 12 }, { 7, 12 }, { 13, 11 },
			{ 10, 40 }, { 10, 40 }, { 18, 21 }, { 17, 17 }, { 3, 29 },
			{ 7, 2 }, { 7, 2 }, { 7, 1 } };

	/**
	 * A single zero-length int array held for reuse.
	 */
	public static int[] emptyInts = new int[0];

	private Resources() {
		// pure class
	}
}
