/*
 * Holds static lookup tables for image resources: a list of names and a list of sizes kept
 * index-aligned, plus a small flags array and a shared empty int array. The class only supplies
 * data and cannot be instantiated.
 */
package unnamed;

public final class ResourceTable
{

    public static int[] flags = {
        0x0, 0x0, 32, 43, 0x0
    };
    /**
     * Resource base names, with those prefixed m_ listed before those prefixed g_. The trailing
     * WIDTHxHEIGHT suffix of each name repeats the pair at the same index of resourceSizes; for
     * example, index 0 m_window_205x221 matches {205, 221}. Adding or removing a name needs the
     * same change at the same position in resourceSizes, or every later index pairs a name with
     * the wrong size.
     */
    public static String[] resourceNames = {
        "m_window_205x221", "m_logo_210x174", "m_wrapico_50x50", "m_windowup_205x56", "m_header_173x53", "m_selectskinbar_193x44", "m_selectbar_159x35", "m_wrapicons_26x26", "m_skin4_136x37", "m_skin3_136x37", 
        "m_skin2_136x37", "m_skin1_136x37", "m_txtbar_173x27", "m_updateicon_50x50", "m_twittericon_50x50", "m_recommendicon_50x50", "m_profileicon_50x50", "m_playicon_50x50", "m_newsicon_50x50", "m_moregamesicon_50x50", 
        "m_leaderboardsicon_50x50", "m_homeicon_50x50", "m_helpicon_50x50", "m_facebookicon_50x50", "m_billingicon_50x50", "m_slogo_59x36", "m_icons_28x25", "m_wrapscroll_13x20", "m_notice_19x19", "m_padlock_19x26", 
        "m_wrapscrollmiddle_13x23", "m_scrollbar_7x27", "g_splash_220x300", "g_checkboard3_230x230", "g_checkboard2_230x230", "g_checkboard1_230x230", "g_checkboard0_230x230", "g_wkinganim3_48x46", "g_wkinganim2_48x46", "g_wkinganim1_48x46", 
        "g_wkinganim0_48x46", "g_wanim3_48x46", "g_wanim1_48x46", "g_wanim02_48x46", "g_bkinganim3_48x46", "g_bkinganim2_48x46", "g_bkinganim1_48x46", "g_bkinganim0_48x46", "g_banim3_48x46", "g_banim2_48x46", 
        "g_banim1_48x46", "g_banim0_48x46", "g_graphicfont_126x120", "g_graphicfontfr_120x60", "g_graphicfontit_125x40", "g_graphicfontes_126x20", "g_pawns3_20x21", "g_pawns2_20x21", "g_pawns1_20x21", "g_pawns0_20x21", 
        "g_graphicfontde_80x20", "g_fontfr_7x12", "g_txtwindow_4x103", "g_fontit_7x12", "g_fontes_7x12", "g_fontde_7x12", "g_strz_13x11", "g_barup_10x40", "g_bardown_10x40", "g_menu_18x21", 
        "g_icotime_17x17", "g_selector_3x29", "g_scrollbarup_7x2", "g_scrollbardown_7x2", "g_scrollbarmiddle_7x1"
    };
    /**
     * Width and height in pixels for each resource, with each row {width, height} in the same
     * order as resourceNames. For example, row 32 is {220, 300} for g_splash_220x300. These are
     * literal values matching the names, not dimensions read from the image files.
     */
    public static int resourceSizes[][] = {
        {
            205, 221
        }, {
            210, 174
        }, {
            50, 50
        }, {
            205, 56
        }, {
            173, 53
        }, {
            193, 44
        }, {
            159, 35
        }, {
            26, 26
        }, {
            136, 37
        }, {
            136, 37
        }, 
        {
            136, 37
        }, {
            136, 37
        }, {
            173, 27
        }, {
            50, 50
        }, {
            50, 50
        }, {
            50, 50
        }, {
            50, 50
        }, {
            50, 50
        }, {
            50, 50
        }, {
            50, 50
        }, 
        {
            50, 50
        }, {
            50, 50
        }, {
            50, 50
        }, {
            50, 50
        }, {
            50, 50
        }, {
            59, 36
        }, {
            28, 25
        }, {
            13, 20
        }, {
            19, 19
        }, {
            19, 26
        }, 
        {
            13, 23
        }, {
            7, 27
        }, {
            220, 300
        }, {
            230, 230
        }, {
            230, 230
        }, {
            230, 230
        }, {
            230, 230
        }, {
            48, 46
        }, {
            48, 46
        }, {
            48, 46
        }, 
        {
            48, 46
        }, {
            48, 46
        }, {
            48, 46
        }, {
            48, 46
        }, {
            48, 46
        }, {
            48, 46
        }, {
            48, 46
        }, {
            48, 46
        }, {
            48, 46
        }, {
            48, 46
        }, 
        {
            48, 46
        }, {
            48, 46
        }, {
            126, 120
        }, {
            120, 60
        }, {
            125, 40
        }, {
            126, 20
        }, {
            20, 21
        }, {
            20, 21
        }, {
            20, 21
        }, {
            20, 21
        }, 
        {
            80, 20
        }, {
            7, 12
        }, {
            4, 103
        }, {
            7, 12
        }, {
            7, 12
        }, {
            7, 12
        }, {
            13, 11
        }, {
            10, 40
        }, {
            10, 40
        }, {
            18, 21
        }, 
        {
            17, 17
        }, {
            3, 29
        }, {
            7, 2
        }, {
            7, 2
        }, {
            7, 1
        }
    };
    /**
     * Shared zero-length array that callers can use instead of allocating a new empty one; being
     * public and static, there is one instance for the whole program.
     */
    public static int emptyInts[] = new int[0];

    /**
     * Private, so the class serves only as a holder of static tables.
     */
    private ResourceTable()
    {
    }
}
