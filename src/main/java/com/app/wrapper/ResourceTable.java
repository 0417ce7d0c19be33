/*
 * Static resource tables. resourceSizes[i] holds {width, height} for resourceNames[i], matching
 * the WxH suffix in each name; for example, m_logo_210x174 pairs with {210, 174}. Both arrays hold
 * 24 entries. The private constructor keeps the class from being instantiated.
 */
package com.app.wrapper;

public final class ResourceTable
{
	public static int[] flags = new int[] { 0, 0, 24, 0, 0 };

	public static String[] resourceNames = { "m_logo_210x174",
			"m_font_126x120", "m_fontfr_120x60", "m_fontit_125x40",
			"m_wrapsound_50x50", "m_wrapicocontent_26x26", "m_fontes_126x20",
			"m_wrapico9_50x50", "m_wrapico8_50x50", "m_wrapico7_50x50",
			"m_wrapico6_50x50", "m_wrapico5_50x50", "m_wrapico4_50x50",
			"m_wrapico3_50x50", "m_wrapico2_50x50", "m_wrapico1_50x50",
			"m_wrapico12_50x50", "m_wrapico11_50x50", "m_wrapico0_50x50",
			"m_slogo_52x43", "m_icons_26x26", "m_fontde_80x20",
			"m_wrapscroll_21x21", "m_notice_19x19" };

	public static int[][] resourceSizes = { { 210, 174 }, { 126, 120 },
			{ 120, 60 }, { 125, 40 }, { 50, 50 }, { 26, 26 }, { 126, 20 },
			{ 50, 50 }, { 50, 50 }, { 50, 50 }, { 50, 50 }, { 50, 50 },
			{ 50, 50 }, { 50, 50 }, { 50, 50 }, { 50, 50 }, { 50, 50 },
			{ 50, 50 }, { 50, 50 }, { 52, 43 }, { 26, 26 }, { 80, 20 },
			{ 21, 21 }, { 19, 19 } };

	public static int[] emptyInts = {};

	private ResourceTable()
	{
		
	}
}
