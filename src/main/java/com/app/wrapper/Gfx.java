/*
 * Runs a multi-screen menu as a state machine. The base class calls onTransition, update, onKey,
 * onPointer and paintScene, and most of these switch on the current state and sub-state to build,
 * step, react to and draw the matching screen. One settings Hashtable holds the configuration read
 * from the bundled /config.cfg and from the "wrapper" record store, and buildSettingsXml and
 * saveRecord write it back as XML. News, games and ranking content come from saved records or from
 * an HTTP reply handled in onData, and parseSettings turns that XML into the arrays the screens
 * read. Operator groups parsed from the same XML are matched against the SMS center number, and
 * the chosen operator feeds getHighscoreSmsText. Later screens rely on fonts, icons and lists that
 * earlier states create, so the order of states matters.
 */
package com.app.wrapper;

import com.lannolor.agave.ComponentFactory;
import com.lannolor.agave.GameLogic;
import com.lannolor.agave.ResourceLoader;
import com.lannolor.agave.TextLoader;
import com.lannolor.common.IClient;
import com.lannolor.common.IManager;
import com.lannolor.common.IWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Logger;
import unnamed.XmlBuilder;
import unnamed.XmlParser;
import unnamed.XmlElement;

/**
 * State numbers used here: 0 loading, 11 start, 12 language list, 13 audio question, 14 logo, 15
 * main menu, 17 leave confirmation, 18 init, 19 SMS check, 21 operator selection. Inside state 15
 * the sub-states are 30 icon grid, 32 news, 33 ranking, 34 recommend by SMS, 35 options row, 36
 * and 41 server requests, 37 games, 39 text page, 42 language, 43 audio, 45 and 46 operator group
 * and operator. States 21 and 15 share the operator list code through sub-states 50/51 and 45/46.
 */
public final class Gfx
  extends GameLogic
  implements IWrapper, DataListener, CommandListener
{
  /**
   * Each key names an XML element. buildSettingsXml writes every settings entry as an element with
   * its key as the tag, and parseSettings stores each child of settings under its tag. Renaming a
   * key therefore changes the saved record format, and records written earlier would no longer be
   * read into the same entry.
   */
  private static String versionKey = new String("version");
  private static String updateLinkKey = new String("updatelink");
  private static String altUpdateLinkKey = new String("altupdatelink");
  private static String providerLinkKey = new String("providerlink");
  private static String langKey = new String("lang");
  private static String nickKey = new String("nick");
  private static String updateNickKey = new String("updatenick");
  private static String handsetKey = new String("handset");
  /**
   * The bd element is not kept as a string entry. parseSettings hands it to parseOperators, and
   * buildSettingsXml rebuilds it from operatorGroups.
   */
  private static String bdKey = new String("bd");
  private static String locationCountryKey = new String("locationcountry");
  private static String operatorIdKey = new String("operatorid");
  private static String timestampKey = new String("timestamp");
  private static String tqmHostKey = new String("tqmhost");
  private static String sidKey = new String("sid");
  private static String gsidKey = new String("gsid");
  private static String smsPortKey;
  private static String lastUpdateKey;
  /**
   * The recommendcontent element holds one text per language. It is read into recommendTexts, not
   * into settings, and onCreateState leaves it out when it collects config defaults.
   */
  private static String recommendContentKey;
  /**
   * Set to "yes" just before the update link is opened. On the next start the version is taken
   * from the bundled config, the flag is removed and the settings are saved again.
   */
  private static String readDefaultsKey;
  /**
   * The value "1" means the user picked the operator by hand. smssuccess "1" records that an SMS
   * went out. onData keeps a forced operator only when both values are not "0"; otherwise it
   * clears them and detects the operator again.
   */
  private static String forceOperatorKey;
  private static String smsSuccessKey;
  /**
   * Resource indices of the nine grid icons, loaded in this order when the menu is first created.
   * Icon i is drawn in grid cell i, so the array needs at least as many entries as focusedIcons.
   */
  private static int[] menuImageIds;
  /**
   * Option ids passed to getOptionText. The header and footer labels use
   * optionIds[itemIndices[selectedIndex]], while the new-content badge checks optionIds[i]
   * directly. Ids 32, 33, 36 and 37 select the news, ranking, update and games flags.
   */
  private static int[] optionIds;
  /**
   * Label ids for the cells of the options row (sub-state 35). The label is picked by
   * selectedItem, and getOptionText maps 42, 43 and 45 to texts 15, 49 and 52.
   */
  private static int[] extraOptionIds;
  /**
   * The wrapped text of state 17. It is built when the state is created and set to null when the
   * state is left.
   */
  private String[] textLines;
  /**
   * While this is true the message panel is drawn over the menu and takes every key and pointer
   * event. The normal handlers for the screen underneath do not run.
   */
  private boolean showingMessage;
  /**
   * A dismissable message draws a second soft key at the bottom right and accepts both confirm
   * (89/91) and back (90). Other messages only react to confirm.
   */
  private boolean messageDismissable;
  private Image[] focusedIcons;
  private Image[] plainIcons;
  private Image flagSelected;
  private Image flagNormal;
  private Sprite badgeSprite;
  private Sprite[] toggleSprites;
  /**
   * The focused cell of the icon grid, kept between 0 and itemIndices.length - 1 by the wrap rules
   * in onKeyPressed.
   */
  private int selectedIndex;
  private int optionCount;
  /**
   * Grid geometry. columns is width / cellWidth, and rows is itemIndices.length / columns rounded
   * up. Key moves, drawing and pointer hit tests all use these values.
   */
  private int columns;
  private int rows;
  private int cellWidth;
  private int cellHeight;
  private Sprite headerSprite;
  private BitmapFont textFont;
  private BitmapFont titleFont;
  /**
   * The three heights always satisfy contentHeight = height - headerHeight - footerHeight. The
   * code recomputes contentHeight wherever it changes one of the others.
   */
  private int headerHeight;
  private int contentHeight;
  private int footerHeight;
  /**
   * One ListView reused by many screens, both as a selectable list (languages, operators) and as
   * scrolling text (news, ranking, recommend and text pages). Each screen sets its own font,
   * content, size and position on entry.
   */
  private ListView mainMenu;
  /**
   * A row of action sprites. In the content screens frame 0 means back, 1 previous item, 2 next
   * item and 3 open link. In sub-state 34, frame 3 sends the SMS and frame 4 opens the number
   * form.
   */
  private SpriteSelector choiceList;
  /**
   * The model indices of the grid cells. Value 7 is left out, so cell 7 shows the label of
   * optionIds[8].
   */
  private int[] itemIndices;
  private String nickname;
  /**
   * Created once on the first menu entry, with this object registered as its listener. Replies
   * come back through onData, onProgress and onComplete.
   */
  private HttpLoader requestSender;
  /**
   * Set when a request starts and cleared only when onData receives non-empty data. While it is
   * set, back in sub-state 36 cancels the request, and the progress screen shows the cancel key.
   */
  private boolean requestPending;
  /**
   * Parallel arrays: index i of newsImages and newsItems describe the same item, and the same
   * holds for gameImages and gameItems. An item without an image keeps a null image slot.
   */
  private Image[] newsImages;
  private Image[] gameImages;
  private Hashtable[] newsItems;
  private Hashtable[] gameItems;
  private Image currentImage;
  /**
   * A shared cursor whose meaning depends on the screen: the item shown in news, games or ranking,
   * the focused cell in the options row, or the focused toggle in the audio screen. Screens reset
   * it to 0 on entry where this matters.
   */
  private int selectedItem;
  private Sprite splashSprite;
  /**
   * Each element is a Hashtable with "size", "results" (a Vector of rank/name/result Hashtables),
   * localized "title", "text" and "urltext" arrays, and any other child element stored as text.
   */
  private Vector rankingTables;
  /**
   * Every value is a String. The table is written to record 0 by buildSettingsXml and read back by
   * parseSettings, which copies elements into it by tag name.
   */
  private Hashtable settings = new Hashtable();
  /**
   * Set when the logo state begins. update leaves the logo after 3000 ms.
   */
  private long loadStartTime;
  /**
   * After the start state this holds the state that update jumps to. Inside the menu it holds the
   * sub-state to open once the update reminder is dismissed.
   */
  private int nextState;
  private int nextSubState;
  /**
   * True when no news record was found. The news screen then opens anyway, with a single null
   * item, and shows the placeholder text instead of the "no content" message.
   */
  private boolean noNewsLoaded;
  private Form smsForm;
  private TextField smsTextField;
  private Command smsCommand;
  /**
   * onSmsSend treats a send as successful only when its status arrives within 30 000 ms of this
   * time.
   */
  private long smsSentTime;
  private Sprite navSprite;
  /**
   * The progress percentage is progressDone * 100 / progressTotal. progressTotal starts at 1 on
   * each request, so the first frames show 0% before any progress arrives.
   */
  private int progressDone;
  private int progressTotal;
  /**
   * The language codes in registration order. The position of a code is the index into every
   * localized String[] (text, urltext, title, recommendTexts) and the order of the lang elements
   * written back to XML.
   */
  private String[] languageCodes;
  private String[] recommendTexts;
  /**
   * The start time, captured once. showUpdateReminder compares it with the stored last update
   * time.
   */
  private Date currentDate;
  private Date lastUpdateDate;
  /**
   * Allows the daily update reminder at most once until it is set again. It is set in the start
   * state and cleared whenever a reminder is shown.
   */
  private boolean checkUpdateDue;
  /**
   * When set, confirming the current message continues to a request or to the deferred screen
   * instead of just closing it. buildMenuItems clears it on sub-state changes, except where its
   * first argument is 30.
   */
  private boolean messageHasAction;
  private String rankingTitle;
  private boolean smsSupported;
  private boolean audioOn;
  private ListView messageMenu;
  private Image pageImageA;
  private Image pageImageB;
  /**
   * Flags for new content. They set the grid badges and are mirrored as "1"/"0" in the notnews,
   * notgames, notranking and notupdate elements of the settings record.
   */
  private boolean newsNew;
  private boolean gamesNew;
  private boolean rankingNew;
  private boolean updateNew;
  /**
   * Makes the next showUpdateReminder call show the reminder whatever the elapsed time. That call
   * always clears it again.
   */
  private boolean forceUpdateCheck;
  /**
   * Maps a group name to its Category. parseOperators fills it, detectOperator and restoreOperator
   * search it, and buildSettingsXml saves it under bd.
   */
  private Hashtable operatorGroups;
  private boolean operatorKnown;
  private Category currentGroup;
  private Item currentOperator;
  /**
   * The group picked in the first step of operator selection. It becomes currentGroup only when an
   * operator inside it is confirmed.
   */
  private Category groupSelection;
  /**
   * Marks settings changed by a menu action. onExitState saves them when the current state is left
   * and clears the mark.
   */
  private boolean settingsDirty;
  /**
   * Set after a successful server reply so the reminder does not open again right away. It is
   * reset each time the menu state is created.
   */
  private boolean dateReminderShown;
  private String[] menuLines;
  private String[] optionLines;
  /**
   * Static: counts the languages added in createLanguages. A count above 1 adds the language cell
   * to the options row.
   */
  private static int languageCount;
  private ResourceLoader agaveContext;
  private TextLoader agaveResources;
  private static final Logger logger;
  /**
   * Guards the one-time setup of state 11, so that re-entering the start state does not reload the
   * settings.
   */
  private boolean initialized = false;
  
  static
  {
    smsPortKey = new String("smsport");
    lastUpdateKey = new String("lastupdate");
    recommendContentKey = new String("recommendcontent");
    readDefaultsKey = new String("readdefaults");
    forceOperatorKey = new String("forceoperator");
    smsSuccessKey = new String("smssuccess");
    // The nine icon resources for the grid cells, in cell order.
    menuImageIds = new int[] { 18, 15, 14, 13, 12, 11, 10, 8, 7 };
    optionIds = new int[] { 31, 32, 33, 34, 35, 36, 37, 38, 39, 40 };
    extraOptionIds = new int[] { 42, 43, 45 };
    // Debug log lines from this class are tagged "WrapperLogic".
    logger = Logger.create("WrapperLogic");
  }
  
  public Gfx()
  {
    // 18 is also the state that update leaves for the start state once a frame has been counted.
    super(18);
    
    // Registers the generated resource table, so that loadImage, loadSprite and the font code can
    // resolve indices into file names and frame sizes.
    setImageData(ResourceTable.resourceNames, ResourceTable.resourceSizes, ResourceTable.flags, ResourceTable.emptyInts);
    setResourcePath("com/lannolor/wrapper");
    
    // The loader created here is the one later handed to loadText and loadLanguage to read the
    // text tables.
    this.agaveContext = ComponentFactory.getInstance();
    this.agaveResources = this.agaveContext.createLoader();
    
    paused = false;
  }
  
  /**
   * Suspend and resume need no work here: the only timed state, the logo, checks wall-clock time
   * on each update.
   */
  public final void onSuspend() {}
  
  public final void onResume() {}
  
  /**
   * Lays the current screen out again for new width and height values, using the same formulas as
   * the creation code. A centred x such as width - w >> 1 parses as (width - w) >> 1, so a
   * 200-pixel list on a 240-pixel screen gets x = 20.
   */
  public final void recalculateAlignments()
  {
    System.out.println("recalcullateAlignments(), width=" + width + ", height=" + height);
    
    switch (getCurrentState())
    {
    case 12: 
      this.mainMenu.resize(width, height - 2 * this.navSprite.getHeight());
      // The list is centred both ways inside the space left between the top and bottom soft-key
      // strips.
      this.mainMenu.setPosition(width - this.mainMenu.getWidth() >> 1, height - this.mainMenu.getHeight() >> 1);
      return;
    case 15: 
      // The grid is rebuilt for the new width. For example, width 176 and cellWidth 40 give 4
      // columns, and 9 cells give 2 full rows plus a remainder of 1, so 3 rows.
      this.contentHeight = (height - this.headerHeight - this.footerHeight);
      
      this.columns = (width / this.cellWidth);
      this.rows = (this.itemIndices.length / this.columns);
      if (this.itemIndices.length % this.columns > 0) {
        this.rows += 1;
      }
      if (this.showingMessage) {
        // The message panel is limited to six text lines or half the screen, whichever is smaller.
        // With a 14-pixel line and a 320-pixel height that is min(84, 160) = 84.
        this.messageMenu.resize(width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
      }
      switch (getCurrentSubState())
      {
      case 19: 
        // Only the "SMS not available" text needs wrapping again; when SMS works, the screen is
        // left at once.
        if (!this.smsSupported) {
          this.mainMenu.setText(texts[47], width, height - 2 * this.navSprite.getHeight());
        }
        this.mainMenu.setPosition(width - this.mainMenu.getWidth() >> 1, height - this.mainMenu.getHeight() >> 1);
        return;
      case 32: 
      case 37: 
        this.contentHeight = (height - this.headerHeight - this.footerHeight);
        this.choiceList.setPosition(width - this.choiceList.getWidth() >> 1, height - this.footerHeight + this.textFont.getLineHeight() / 2);
        
        // After a resize the text keeps the lower half of the content area when the item has an
        // image. Without one it takes the whole content area.
        int textHeight = this.contentHeight;
        switch (getCurrentSubState())
        {
        case 32: 
          if ((this.newsImages != null) && (this.newsImages[this.selectedItem] != null)) {
            textHeight = this.contentHeight / 2;
          }
          if ((this.newsItems != null) && (this.newsItems[0] != null))
          {
            // Each news item keeps its text as a String[] indexed by language, so the current
            // language code is turned into that index first.
            this.mainMenu.setText(((String[])this.newsItems[this.selectedItem].get("text"))[indexOfLanguage(getLanguageCode(getLanguage()))], width, textHeight);
            break;
          }
          this.mainMenu.setText(texts[36], width, textHeight);
          break;
        case 37: 
          if ((this.gameImages != null) && (this.gameImages[this.selectedItem] != null)) {
            textHeight = this.contentHeight / 2;
          }
          this.mainMenu.setText(((String[])this.gameItems[this.selectedItem].get("text"))[indexOfLanguage(getLanguageCode(getLanguage()))], width, textHeight);
          break;
        default: 
          break;
        }
        // y = header + content - textHeight puts the bottom of the text at the bottom of the
        // content area and leaves the space above for the image.
        this.mainMenu.setPosition(width - this.mainMenu.getWidth() >> 1, this.headerHeight + this.contentHeight - textHeight);
        break;
      case 33: 
        // Ranking rows are padded with dots to the screen width, so the sub-state is requested
        // again to rebuild them for the new width.
        requestTransition(15, getCurrentState(), 0, false);
        return;
      case 34: 
        this.contentHeight = (height - this.headerHeight - this.footerHeight);
        this.choiceList.setPosition(width - this.choiceList.getWidth() >> 1, height - this.footerHeight + this.textFont.getLineHeight() / 2);
        // Two text lines are kept free under the header for the phone-number box drawn in
        // paintScene.
        this.mainMenu.setText(this.recommendTexts[indexOfLanguage(getLanguageCode(getLanguage()))], width, this.contentHeight - 2 * this.textFont.getLineHeight());
        this.mainMenu.setPosition(width - this.mainMenu.getWidth() >> 1, this.headerHeight + 2 * this.textFont.getLineHeight());
        return;
      case 39: 
        this.contentHeight = (height - this.headerHeight - this.footerHeight);
        this.mainMenu.setText(texts[18], width, this.contentHeight);
        this.mainMenu.setPosition(width - this.mainMenu.getWidth() >> 1, this.headerHeight);
        return;
      case 42: 
        this.mainMenu.resize(width, height - 2 * this.navSprite.getHeight());
        this.mainMenu.setPosition(width - this.mainMenu.getWidth() >> 1, height - this.mainMenu.getHeight() >> 1);
        return;
      case 45: 
      case 46: 
        // The list is shortened by the wrapped heading lines drawn above it and starts just below
        // them.
        this.mainMenu.resize(width, height - 2 * this.navSprite.getHeight() - this.menuLines.length * this.textFont.getLineHeight());
        this.mainMenu.setPosition(width - this.mainMenu.getWidth() >> 1, this.menuLines.length * this.textFont.getLineHeight() + this.navSprite.getHeight() / 2);
        return;
      default: 
        break;
      }
      return;
    case 21: 
      // The heading is wrapped again with the title font because a new width can change the number
      // of heading lines.
      this.menuLines = wrapText(texts[51], width, this.titleFont);
      this.mainMenu.resize(width, height - 2 * this.navSprite.getHeight() - this.menuLines.length * this.titleFont.getLineHeight());
      this.mainMenu.setPosition(width - this.mainMenu.getWidth() >> 1, this.menuLines.length * this.titleFont.getLineHeight() + this.navSprite.getHeight() / 2);
      return;
    default: 
      // Any other state only recentres the choice row. This is skipped while the current state is
      // -1 and while no choice row exists yet.
      if ((this.choiceList != null) && (getCurrentState() != -1)) {
        this.choiceList.setPosition(width - this.choiceList.getWidth() >> 1, height - this.choiceList.getHeight() >> 1);
      }
      return;
    }
  }
  
  /**
   * Builds a new BitmapFont on every call: from the font of the client registered as
   * IManager.APP2_NAME when one exists, else from the plain medium system font. paintScene calls
   * it on every frame of some screens.
   */
  private BitmapFont buildTextFont()
  {
    BitmapFont bitmapFont;
    IClient client;
    if ((client = getClient(IManager.APP2_NAME)) != null) {
      bitmapFont = new BitmapFont(client.getFont());
    } else {
      bitmapFont = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    }
    return bitmapFont;
  }
  
  /**
   * Decides whether the update reminder is shown and sets the message text and flags. Callers read
   * showingMessage afterwards and, when it is true, store the screen to open later in nextState.
   * Without a stored update time the first-run prompt (texts[19]) is always shown.
   */
  private void showUpdateReminder()
  {
    String lastUpdate;
    if (((lastUpdate = (String)this.settings.get(lastUpdateKey)) != null) && (lastUpdate.length() > 0))
    {
      // The stored value is a millisecond count written by onExitState when an update screen is
      // left. Text that is not a number throws NumberFormatException here.
      long lastUpdateTime = Long.parseLong(lastUpdate);
      this.lastUpdateDate = new Date(lastUpdateTime);
      
      // Remind once a day, or whenever a check is forced
      this.showingMessage = ((this.currentDate.getTime() - this.lastUpdateDate.getTime() > 86400000L) && (this.checkUpdateDue) || (this.forceUpdateCheck));
      this.forceUpdateCheck = false;
      
      // After a successful server reply in this menu visit, dateReminderShown suppresses the
      // reminder, and showingMessage is reset below.
      if ((this.showingMessage) && (!this.dateReminderShown))
      {
        String placeholder = "[DATE]";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.lastUpdateDate);
        
        // The month is zero-based. Month indexes below 9 get a leading zero and the day is never
        // padded, so day 5 of the third month prints as 5/03/ followed by the year.
        String dateText = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) < 9 ? "0" : "") + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
        
        // The two texts are joined by a space, and only the first [DATE] placeholder is replaced
        // with the formatted date.
        StringBuffer stringBuffer = new StringBuffer(texts[19] + " " + texts[20]);
        int index;
        if ((index = stringBuffer.toString().indexOf(placeholder)) != -1)
        {
          stringBuffer.delete(index, index + placeholder.length());
          stringBuffer.insert(index, dateText);
        }
        this.messageMenu.setText(stringBuffer.toString(), width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
        
        // With both flags set, confirming this message in the grid requests the update check
        // (sub-state 41), and back opens the screen stored in nextState.
        this.messageDismissable = true;
        this.checkUpdateDue = false;
        this.messageHasAction = true;
        return;
      }
      this.showingMessage = false;
      return;
    }
    this.messageMenu.setText(texts[19], width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
    
    this.showingMessage = true;
    this.checkUpdateDue = false;
    this.messageDismissable = true;
    this.messageHasAction = true;
  }
  
  /**
   * Copies the pixels into an int array of width * height entries (1 600 for a 40 × 40 image).
   * Every pixel equal to the top-left one gets the same fill value the menu screens use as
   * background. With processAlpha false the result is fully opaque.
   */
  public static Image replaceBackgroundColor(Image image)
  {
    int[] imageData = new int[image.getWidth() * image.getHeight()];
    image.getRGB(imageData, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    
    // The top-left pixel is taken as the background color
    int transparentColor = imageData[0];
    
    for (int counter = 0; counter < imageData.length; counter++) {
      if (imageData[counter] == transparentColor) {
        imageData[counter] = -5987164;
      }
    }
    return Image.createRGBImage(imageData, image.getWidth(), image.getHeight(), false);
  }
  
  /**
   * Builds the dimmed copy used for unselected icons. The background pixels get the screen fill
   * value, and every other pixel keeps each channel at 30 %, so 0xC08040 becomes red 57, green 38,
   * blue 19. The input's alpha bits are dropped.
   */
  public static Image toGrayscaleImage(Image image)
  {
    int[] imageData = new int[image.getWidth() * image.getHeight()];
    image.getRGB(imageData, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    
    int transparentColor = imageData[0];
    
    for (int counter = 0; counter < imageData.length; counter++) {
      if (imageData[counter] != transparentColor)
      {
        int red = imageData[counter] >> 16 & 0xFF;
        int green = imageData[counter] >> 8 & 0xFF;
        int blue = imageData[counter] & 0xFF;
        
        // Darkens each channel to 30 percent
        imageData[counter] = (red * 30 / 100 << 16) + (green * 30 / 100 << 8) + blue * 30 / 100;
      }
      else
      {
        imageData[counter] = -5987164;
      }
    }
    return Image.createRGBImage(imageData, image.getWidth(), image.getHeight(), false);
  }
  
  /**
   * Only type 0 is handled. Other event types are ignored, so keys act once per press and do not
   * repeat while held.
   */
  public final void onKey(int keyCode, int type)
  {
    switch (type)
    {
    case 0: 
      onKeyPressed(keyCode);
      break;
    default: 
      break;
    }
  }
  
  /**
   * Key codes 50, 52, 53, 54 and 56 are the MIDP codes of digit keys 2, 4, 5, 6 and 8. They share
   * cases with 85, 88, 89, 86 and 87: up, left, confirm, right and down. 89 and 91 confirm and 90
   * goes back. A visible message takes every key before the screen sees it.
   */
  private void onKeyPressed(int keyCode)
  {
    if (this.showingMessage)
    {
      switch (keyCode)
      {
      case 50: 
      case 85: 
        this.messageMenu.previous();
        break;
      case 56: 
      case 87: 
        this.messageMenu.next();
        break;
      default: 
        break;
      }
      // A dismissable message offers two choices: confirm acts on the message, and back closes it
      // and continues to the screen stored in nextState.
      if (this.messageDismissable)
      {
        switch (keyCode)
        {
        case 89: 
        case 91: 
          switch (getCurrentSubState())
          {
          // On the grid, confirming the update reminder starts the update check request (sub-state
          // 41) when the message carries an action. Otherwise it only closes.
          case 30: 
            this.showingMessage = false;
            if (this.messageHasAction) {
              requestTransition(15, 41, 0, false);
            }
            return;
          // On a request screen, confirming the "new version" message marks readdefaults so the
          // next start reloads the version from the config. It then saves, opens the update link
          // and hands control back through switchApp(null, true).
          case 36: 
          case 41: 
            try
            {
              this.settings.put(readDefaultsKey, "yes");
              this.settings.put("notupdate", "0");
              saveRecord(buildSettingsXml(), 0);
              this.showingMessage = false;
              
              String link;
              // An empty or missing alternative link falls back to the main update link.
              if (((link = (String)this.settings.get(altUpdateLinkKey)) == null) || (link.length() == 0)) {
                link = (String)this.settings.get(updateLinkKey);
              }
              String gsid;
              if (((gsid = (String)this.settings.get(gsidKey)) != null) && (gsid.length() > 0))
              {
                // With a gsid only that id is sent; otherwise the sid and the handset value
                // identify the installation.
                openUrl(link + "?gsid=" + gsid + "&req=update");
              }
              else
              {
                String sid = (String)this.settings.get(sidKey);
                String handset = (String)this.settings.get(handsetKey);
                openUrl(link + "?sid=" + sid + "&cf=" + handset + "&req=update");
              }
              getManager().switchApp(null, true);
              return;
            }
            catch (Exception e)
            {
              e.printStackTrace();
              this.settings.remove(readDefaultsKey);
              this.settings.put("notupdate", "1");
              saveRecord(buildSettingsXml(), 0);
              requestTransition(15, 30, 0, false);
            }
            break;
          default: 
            break;
          }
          return;
        case 90: 
          // Back continues to the deferred screen. When that screen has no content, the
          // non-dismissable "no content" message (texts[22]) appears over the grid instead.
          this.showingMessage = false;
          switch (this.nextState)
          {
          case 32: 
            // When no news record existed (noNewsLoaded) the news screen still opens and shows its
            // placeholder text, so only a load that produced no items is refused here.
            if ((!this.noNewsLoaded) && ((this.newsItems == null) || (this.newsItems.length == 0) || (this.newsItems[0] == null)))
            {
              this.messageMenu.setText(texts[22], width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
              requestTransition(15, 30, 0, false);
              this.showingMessage = true;
              this.messageDismissable = false;
              return;
            }
            break;
          case 33: 
            if ((this.rankingTables != null) && (this.rankingTables.size() != 0)) {
              break;
            }
            this.messageMenu.setText(texts[22], width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
            requestTransition(15, 30, 0, false);
            this.showingMessage = true;
            this.messageDismissable = false;
            return;
          case 37: 
            if ((this.gameItems != null) && (this.gameItems.length != 0) && (this.gameItems[0] != null)) {
              break;
            }
            this.messageMenu.setText(texts[22], width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
            requestTransition(15, 30, 0, false);
            this.showingMessage = true;
            this.messageDismissable = false;
            return;
          default: 
            break;
          }
          // Leaving a request screen while the operator is unknown goes to the operator list
          // (sub-state 45) before anything else.
          if (((getCurrentSubState() != 36) && (getCurrentSubState() != 41)) || (this.operatorKnown)) {
            requestTransition(15, this.nextState, 0, false);
          } else {
            requestTransition(15, 45, 0, false);
          }
          return;
        default: 
          break;
        }
        return;
      }
      // A message that cannot be dismissed reacts only to confirm. On a request screen it
      // continues to nextState when it carries an action, except that an empty ranking replaces
      // the message with the "no content" text. Any other sub-state just closes it.
      switch (keyCode)
      {
      case 89: 
      case 91: 
        switch (getCurrentSubState())
        {
        case 36: 
        case 41: 
          if (this.messageHasAction)
          {
            if ((this.nextState == 33) && ((this.rankingTables == null) || (this.rankingTables.size() == 0)))
            {
              this.messageMenu.setText(texts[22], width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
              requestTransition(15, 30, 0, false);
              this.showingMessage = true;
              this.messageDismissable = false;
              return;
            }
            requestTransition(15, this.nextState, 0, false);
          }
          else
          {
            requestTransition(15, 30, 0, false);
          }
          break;
        default: 
          break;
        }
        this.showingMessage = false;
        break;
      default: 
        break;
      }
      return;
    }
    
    switch (getCurrentState())
    {
    case 12: 
    case 21: 
      switch (keyCode)
      {
      case 50: 
      case 85: 
        this.mainMenu.previous();
        return;
      case 53: 
      case 89: 
      case 91: 
        // In the language list (state 12) the chosen language is applied and text registers 0 and
        // 1 are reloaded for it. The operator question comes next only when detection found no
        // operator.
        if (getCurrentState() == 12)
        {
          int languageId = getLanguageIndex(this.mainMenu.getSelectedText());
          getManager().invokeLanguageChange(languageId);
          loadRegister(0);
          loadRegister(1);
          if (!this.operatorKnown)
          {
            requestTransition(21, 50, 1, true);
            return;
          }
          requestTransition(13, -1, 1, true);
          return;
        }
        switch (getCurrentSubState())
        {
        case 50: 
          // A group with a single operator is committed at once. A group with more opens the
          // second list (sub-state 51), and the choice is committed there.
          this.groupSelection = ((Category)this.operatorGroups.get(this.mainMenu.getSelectedText()));
          if (this.groupSelection.getItemNames().size() > 1)
          {
            requestTransition(21, 51, 0, false);
            return;
          }
          this.currentGroup = this.groupSelection;
          // With exactly one item in the group, the first element of the enumeration is that
          // operator.
          this.currentOperator = ((Item)this.currentGroup.getItems().nextElement());
          this.settings.put(locationCountryKey, this.currentGroup.name);
          this.settings.put(operatorIdKey, this.currentOperator.id);
          // Only marked dirty; the save happens in onExitState when state 21 is left.
          this.settingsDirty = true;
          requestTransition(13, -1, 1, true);
          return;
        case 51: 
          this.currentGroup = this.groupSelection;
          this.currentOperator = this.currentGroup.findItemByName(this.mainMenu.getSelectedText());
          this.settings.put(locationCountryKey, this.currentGroup.name);
          this.settings.put(operatorIdKey, this.currentOperator.id);
          this.settingsDirty = true;
          requestTransition(13, -1, 1, true);
          break;
        default: 
          break;
        }
        return;
      case 56: 
      case 87: 
        this.mainMenu.next();
        break;
      case 90: 
      case 95: 
        // Back only works in the second operator list and returns to the group list. In the
        // language list and the group list it does nothing.
        if ((getCurrentState() == 21) && (getCurrentSubState() == 51))
        {
          requestTransition(21, 50, 0, false);
          return;
        }
        break;
      default: 
        break;
      }
      return;
    case 13: 
      switch (keyCode)
      {
      case 53: 
      case 89: 
      case 91: 
        // The row was filled as {1, 0}, so selection index 0 answers the audio question with "on".
        // State 19, the SMS check, follows either way.
        getManager().invokeAudioChange(this.choiceList.getSelected() == 0);
        requestTransition(19, -1, 1, true);
        return;
      case 86: 
        this.choiceList.next();
        break;
      case 88: 
        this.choiceList.previous();
        return;
      default: 
        break;
      }
      return;
    case 15: 
      switch (keyCode)
      {
      case 50: 
      case 85: 
        switch (getCurrentSubState())
        {
        case 30: 
          // Moving up from the top row wraps to the same column in the bottom row, or in the row
          // above it when the bottom row is short. With 9 cells in 4 columns and 3 rows, cell 0
          // goes to 8, and cell 2 tries 10, which is out of range, and goes to 6.
          if (this.selectedIndex - this.columns < 0)
          {
            if ((this.rows - 1) * this.columns + this.selectedIndex < this.itemIndices.length)
            {
              this.selectedIndex = ((this.rows - 1) * this.columns + this.selectedIndex);
              return;
            }
            if (this.rows > 2)
            {
              this.selectedIndex = ((this.rows - 2) * this.columns + this.selectedIndex);
              return;
            }
            // With two rows or fewer and no cell in that column below, the selection stays where
            // it is.
            break;
          }
          this.selectedIndex -= this.columns;
          return;
        case 32: 
        case 33: 
        case 34: 
        case 37: 
        case 39: 
        case 42: 
        case 45: 
        case 46: 
          this.mainMenu.previous();
          break;
        default: 
          break;
        }
        return;
      case 52: 
      case 88: 
        switch (getCurrentSubState())
        {
        case 30: 
          // Moving left wraps around all cells: from cell 0 with 9 cells it goes to (9 + 0 - 1) %
          // 9 = 8.
          this.selectedIndex = ((this.itemIndices.length + this.selectedIndex - 1) % this.itemIndices.length);
          return;
        case 32: 
        case 33: 
        case 34: 
        case 37: 
          this.choiceList.previous();
          break;
        case 35: 
          // The option cursor wraps around optionCount, and the label is wrapped again to the
          // width between the two soft keys. (navWidth + 7) << 1 reserves both corners, so a
          // 20-pixel key on a 240-pixel screen leaves 186 pixels.
          this.selectedItem = ((this.optionCount + this.selectedItem - 1) % this.optionCount);
          this.optionLines = wrapText(getOptionText(extraOptionIds[this.selectedItem]), width - (this.navSprite.getWidth() + 7 << 1), this.textFont);
          return;
        case 43: 
          // The audio cursor wraps over the frame count of the toggle sprite, one cell per frame.
          this.selectedItem = ((this.toggleSprites[0].getFrameSequenceLength() + this.selectedItem - 1) % this.toggleSprites[0].getFrameSequenceLength());
          return;
        default: 
          break;
        }
        return;
      case 54: 
      case 86: 
        switch (getCurrentSubState())
        {
        case 30: 
          this.selectedIndex = ((this.selectedIndex + 1) % this.itemIndices.length);
          return;
        case 32: 
        case 33: 
        case 34: 
        case 37: 
          this.choiceList.next();
          break;
        case 35: 
          this.selectedItem = ((this.selectedItem + 1) % this.optionCount);
          this.optionLines = wrapText(getOptionText(extraOptionIds[this.selectedItem]), width - (this.navSprite.getWidth() + 7 << 1), this.textFont);
          return;
        case 43: 
          this.selectedItem = ((this.selectedItem + 1) % this.toggleSprites[0].getFrameSequenceLength());
          return;
        default: 
          break;
        }
        return;
      case 56: 
      case 87: 
        switch (getCurrentSubState())
        {
        case 30: 
          if (this.selectedIndex + this.columns >= this.itemIndices.length)
          {
            this.selectedIndex %= this.columns;
            return;
          }
          this.selectedIndex += this.columns;
          return;
        case 32: 
        case 33: 
        case 34: 
        case 37: 
        case 39: 
        case 42: 
        case 45: 
        case 46: 
          this.mainMenu.next();
          break;
        default: 
          break;
        }
        break;
      case 89: 
      case 91: 
        switch (getCurrentSubState())
        {
        case 30: 
          // The grid cell decides the action: 0 hands over to the client app, 1 news, 2 ranking, 3
          // recommend, 4 options, 5 update request, 6 games, 7 text page, 8 leave confirmation.
          switch (this.selectedIndex)
          {
          case 0: 
            getManager().switchApp(IManager.APP2_NAME, true);
            return;
          case 1: 
            this.selectedItem = 0;
            // If the reminder appears, the news screen is only stored in nextState and opens after
            // the message is closed.
            showUpdateReminder();
            if (this.showingMessage)
            {
              this.nextState = 32;
              return;
            }
            if ((!this.noNewsLoaded) && ((this.newsItems == null) || (this.newsItems.length == 0) || (this.newsItems[0] == null)))
            {
              this.messageMenu.setText(texts[22], width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
              this.showingMessage = true;
              this.messageDismissable = false;
              return;
            }
            requestTransition(15, 32, 0, false);
            return;
          case 2: 
            // Ranking always forces the reminder, so it is shown before the ranking unless a
            // server reply in this visit set dateReminderShown.
            this.forceUpdateCheck = true;
            this.selectedItem = 0;
            showUpdateReminder();
            if (this.showingMessage)
            {
              this.nextState = 33;
              return;
            }
            if ((this.rankingTables != null) && (this.rankingTables.size() != 0))
            {
              requestTransition(15, 33, 0, false);
              return;
            }
            this.messageMenu.setText(texts[22], width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
            requestTransition(15, 30, 0, false);
            this.showingMessage = true;
            this.messageDismissable = false;
            return;
          case 3: 
            requestTransition(15, 34, 0, false);
            return;
          case 4: 
            requestTransition(15, 35, 0, false);
            return;
          case 5: 
            // The update request returns to the grid once its message is closed.
            this.nextState = 30;
            requestTransition(15, 36, 0, false);
            return;
          case 6: 
            showUpdateReminder();
            this.selectedItem = 0;
            if (this.showingMessage)
            {
              this.nextState = 37;
              return;
            }
            if ((this.gameItems != null) && (this.gameItems.length != 0) && (this.gameItems[0] != null))
            {
              requestTransition(15, 37, 0, false);
              return;
            }
            this.messageMenu.setText(texts[22], width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
            this.showingMessage = true;
            this.messageDismissable = false;
            return;
          case 7: 
            requestTransition(15, 39, 0, false);
            return;
          case 8: 
            requestTransition(17, -1, 0, false);
            break;
          default: 
            break;
          }
          return;
        case 32: 
        case 33: 
        case 37: 
          switch (this.choiceList.getSelectedFrame())
          {
          case 0: 
            requestTransition(15, 30, 0, false);
            return;
          case 1: 
            // Previous and next change the item and request the same sub-state again so
            // buildMenuItems rebuilds the screen. The index stays in range because buildMenuItems
            // only offers previous above 0 and next below the last item.
            this.selectedItem -= 1;
            requestTransition(15, getCurrentSubState(), 0, false);
            return;
          case 2: 
            this.selectedItem += 1;
            requestTransition(15, getCurrentSubState(), 0, false);
            return;
          case 3: 
            // Following a link opens the item's url and hands control back. If opening fails, the
            // trace is printed and the screen stays as it was.
            try
            {
              switch (getCurrentSubState())
              {
              case 32: 
                openUrl((String)this.newsItems[this.selectedItem].get("url"));
                break;
              case 33: 
                openUrl((String)((Hashtable)this.rankingTables.elementAt(this.selectedItem)).get("url"));
                break;
              case 37: 
                openUrl((String)this.gameItems[this.selectedItem].get("url"));
                break;
              default: 
                break;
              }
              getManager().switchApp(null, true);
              return;
            }
            catch (Exception e)
            {
              e.printStackTrace();
              return;
            }
          default: 
            return;
          }
        case 34: 
          switch (this.choiceList.getSelectedFrame())
          {
          case 0: 
            requestTransition(15, 30, 0, false);
            return;
          case 3: 
            // The recommendation text for the current language is sent to the typed number, and
            // the send time is kept for the 30-second check in onSmsSend. An empty number shows
            // texts[30] instead.
            if ((this.smsTextField.getString() != null) && (this.smsTextField.getString().length() > 0))
            {
              getManager().sendSms(this.recommendTexts[indexOfLanguage(getLanguageCode(getLanguage()))], this.smsTextField.getString(), IManager.APP1_NAME);
              this.smsSentTime = System.currentTimeMillis();
              return;
            }
            this.messageMenu.setText(texts[30], width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
            this.showingMessage = true;
            this.messageDismissable = false;
            return;
          case 4: 
            // The form shows a phone-number field. Its command brings the canvas back through
            // commandAction, and the number stays in smsTextField.
            showDisplayable(this.smsForm);
            break;
          default: 
            break;
          }
          return;
        case 35: 
          // With more than one language the options row is language, audio, operator. With one
          // language the language cell is left out, so the same positions map to the next screens.
          if (languageCount > 1)
          {
            switch (this.selectedItem)
            {
            case 0: 
              requestTransition(15, 42, 0, false);
              return;
            case 1: 
              requestTransition(15, 43, 0, false);
              return;
            case 2: 
              requestTransition(15, 45, 0, false);
              return;
            case 3: 
              requestTransition(15, 44, 0, false);
              break;
            default: 
              break;
            }
            return;
          }
          switch (this.selectedItem)
          {
          case 0: 
            requestTransition(15, 43, 0, false);
            return;
          case 1: 
            requestTransition(15, 45, 0, false);
            return;
          case 2: 
            requestTransition(15, 44, 0, false);
            break;
          default: 
            break;
          }
          return;
        case 42: 
          // Changing the language from the options screen reloads both text registers and returns
          // to the options row.
          int languageId = getLanguageIndex(this.mainMenu.getSelectedText());
          getManager().invokeLanguageChange(languageId);
          loadRegister(0);
          loadRegister(1);
          requestTransition(15, 35, 0, false);
          return;
        case 43: 
          getManager().invokeAudioChange(this.selectedItem == 0);
          requestTransition(15, 35, 0, false);
          return;
        case 45: 
          // Picking an operator group from the options works like the first-run selection, except
          // that both outcomes return to the options row.
          this.groupSelection = ((Category)this.operatorGroups.get(this.mainMenu.getSelectedText()));
          if (this.groupSelection.getItemNames().size() > 1)
          {
            requestTransition(15, 46, 0, false);
            return;
          }
          this.currentGroup = this.groupSelection;
          this.currentOperator = ((Item)this.currentGroup.getItems().nextElement());
          this.settings.put(locationCountryKey, this.currentGroup.name);
          this.settings.put(operatorIdKey, this.currentOperator.id);
          this.settingsDirty = true;
          requestTransition(15, 35, 0, false);
          return;
        case 46: 
          this.currentGroup = this.groupSelection;
          this.currentOperator = this.currentGroup.findItemByName(this.mainMenu.getSelectedText());
          this.settings.put(locationCountryKey, this.currentGroup.name);
          this.settings.put(operatorIdKey, this.currentOperator.id);
          // A hand-picked operator is marked as forced, and smssuccess is reset, so onData keeps
          // this choice only after an SMS has gone out successfully.
          this.settings.put(forceOperatorKey, "1");
          this.settings.put(smsSuccessKey, "0");
          this.settingsDirty = true;
          requestTransition(15, 35, 0, false);
          return;
        default: 
          break;
        }
        return;
      case 90: 
        switch (getCurrentSubState())
        {
        case 35: 
        case 39: 
          requestTransition(15, 30, 0, false);
          break;
        case 36: 
          // While a request is running, back cancels it and the progress screen stays open. The
          // request result is reported later through onData.
          if (this.requestPending)
          {
            this.requestSender.cancel();
            return;
          }
          break;
        case 42: 
        case 43: 
        case 45: 
          requestTransition(15, 35, 0, false);
          return;
        case 46: 
          requestTransition(15, 45, 0, false);
          return;
        default: 
          break;
        }
        return;
      default: 
        break;
      }
      break;
    case 17: 
      switch (keyCode)
      {
      // Confirming the leave screen hands control back through switchApp(null, true); back returns
      // to the grid.
      case 53: 
      case 89: 
      case 91: 
        getManager().switchApp(null, true);
        return;
      case 90: 
        requestTransition(15, 30, 0, false);
        break;
      default: 
        break;
      }
      return;
    case 19: 
      switch (keyCode)
      {
      case 50: 
      case 85: 
        this.mainMenu.previous();
        return;
      case 53: 
      case 89: 
      case 91: 
        // This state is only shown when SMS is not available, since update moves on to the logo
        // otherwise. Confirm then leaves the wrapper.
        if (!this.smsSupported)
        {
          getManager().switchApp(null, true);
          return;
        }
        break;
      case 56: 
      case 87: 
        this.mainMenu.next();
        break;
      default: 
        break;
      }
      return;
    default: 
      break;
    }
  }
  
  /**
   * The base class reports transitions in phases: 0 when a state is created, 1 when it is left, 2
   * when the state and sub-state pair has to be rebuilt. Both values are passed through to
   * buildMenuItems.
   */
  public final void onTransition(int state, int subState, int phase)
  {
    switch (phase)
    {
    case 0: 
      onCreateState(state);
      return;
    case 1: 
      onExitState(state);
      return;
    case 2: 
      buildMenuItems(state, subState);
      break;
    default: 
      break;
    }
  }
  
  /**
   * Registers languages with the base class and counts them in languageCount, which ends at 5.
   * Each putVariant stores, for one language, the resource index that the font code later reads
   * through getVariant(language, 0). buildVariantTables runs last, after every language has been
   * added.
   */
  private void createLanguages()
  {
    languageCount = 0;
    setVariantIds(new int[] { 1 });
    languageCount++;
    addLanguage(7);
    putVariant(7, new int[] { 1 });
    languageCount++;
    addLanguage(1);
    putVariant(1, new int[] { 21 });
    languageCount++;
    addLanguage(9);
    putVariant(9, new int[] { 2 });
    languageCount++;
    addLanguage(5);
    putVariant(5, new int[] { 6 });
    languageCount++;
    addLanguage(4);
    putVariant(4, new int[] { 3 });
    buildVariantTables();
  }
  
  private void onCreateState(int state)
  {
    switch (state)
    {
    // Runs the one-time start-up: it loads the bundled config and the saved settings, settles the
    // operator and chooses the first screen, which update then opens.
    case 11: 
      if (!this.initialized)
      {
        this.initialized = true;
        logger.debug("create languages");
        createLanguages();
        this.languageCodes = getLanguageSignatures();
        this.currentDate = new Date();
        this.checkUpdateDue = true;
        this.operatorGroups = new Hashtable();
        this.operatorKnown = false;
        this.settingsDirty = false;
        
        // The bundled config is read byte by byte into memory. If the resource is missing,
        // configData stays null and the later parse calls fail inside their own catch blocks.
        String configPath = new String("/config.cfg");
        byte[] configData = null;
        try
        {
          InputStream resourceStream = configPath.getClass().getResourceAsStream(configPath);
          ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
          int read;
          while ((read = resourceStream.read()) != -1) {
            byteOut.write(read);
          }
          resourceStream.close();
          configData = byteOut.toByteArray();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        
        // With no record 0 this is the first run, and the settings come from the defaults set here
        // followed by the bundled config.
        if (loadRecord(0) == null)
        {
          // First run: settings come from the bundled config
          try
          {
            this.settings.put(langKey, String.valueOf(getLanguage()));
            this.settings.put(lastUpdateKey, "");
            this.settings.put(smsSuccessKey, "0");
            this.settings.put(locationCountryKey, "");
            this.settings.put(operatorIdKey, "");
            // The timestamp is set only here, on first run. Later it is sent as ts in requests and
            // as TS in the SMS text.
            this.settings.put(timestampKey, String.valueOf(System.currentTimeMillis()));
            parseSettings(configData, true);
            this.operatorKnown = detectOperator();
            String gsid;
            // A config that already carries a gsid sets tqmhost to "1". showEnterNickName asks for
            // a nickname only while it is "0".
            if (((gsid = (String)this.settings.get(gsidKey)) != null) && (gsid.length() != 0)) {
              this.settings.put(tqmHostKey, "1");
            } else {
              this.settings.put(tqmHostKey, "0");
            }
            language = 7;
            this.lastUpdateDate = null;
            this.noNewsLoaded = true;
            this.nextState = 12;
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        else
        {
          Hashtable defaults = new Hashtable();
          parseSettings(loadRecord(0), true);
          // A saved record that contains an "operators" element is dropped: settings and operator
          // groups are rebuilt from the bundled config.
          if (this.settings.get("operators") != null)
          {
            this.settings.clear();
            this.operatorGroups.clear();
            this.settings.put(langKey, String.valueOf(getLanguage()));
            this.settings.put(lastUpdateKey, "");
            this.settings.put(smsSuccessKey, "0");
            this.settings.put(locationCountryKey, "");
            this.settings.put(operatorIdKey, "");
            parseSettings(configData, true);
            this.operatorKnown = detectOperator();
          }
          else
          {
            // The bundled config is read again into a separate defaults table, leaving out
            // recommendcontent, so that the saved values can be compared with it.
            try
            {
              ByteArrayInputStream byteIn = new ByteArrayInputStream(configData);
              InputStreamReader reader = new InputStreamReader(byteIn);
              Vector settingsNodes = new XmlBuilder().parse(reader).findAll("settings");
              XmlElement settingsNode = null;
              if ((settingsNodes != null) && (settingsNodes.size() > 0)) {
                settingsNode = (XmlElement)settingsNodes.elementAt(0);
              }
              if (settingsNode != null) {
                for (int i = 0; i < settingsNode.getChildren().size(); i++)
                {
                  XmlElement child;
                  if (!(child = (XmlElement)settingsNode.getChildren().elementAt(i)).getName().equals(recommendContentKey)) {
                    defaults.put(child.getName(), child.getText());
                  }
                }
              }
              byteIn.close();
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
            Object forceOperator = this.settings.get(forceOperatorKey);
            String forceValue = null;
            String smsValue = null;
            if (forceOperator != null) {
              forceValue = (String)forceOperator;
            }
            Object smsSuccess;
            if ((smsSuccess = this.settings.get(smsSuccessKey)) != null) {
              smsValue = (String)smsSuccess;
            }
            if ((forceValue != null) && (!forceValue.equals("0")) && (((smsValue != null) && (!smsValue.equals("0"))) || (!forceValue.equals("0")))) {
              restoreOperator();
            } else {
              this.operatorKnown = detectOperator();
            }
            // readdefaults is "yes" only when the update link was opened in the previous run. In
            // that case the version is taken from the new config, and the operator is kept only if
            // an SMS succeeded before.
            String readDefaults = (String)this.settings.get(readDefaultsKey);
            String savedGsid = (String)this.settings.get(gsidKey);
            String defaultGsid = (String)defaults.get(gsidKey);
            String defaultHandset = (String)defaults.get(handsetKey);
            if ((readDefaults != null) && (readDefaults.equals("yes")))
            {
              this.settings.put(versionKey, (String)defaults.get(versionKey));
              this.settings.remove(readDefaultsKey);
              if ((smsValue != null) && (!smsValue.equals("0")))
              {
                restoreOperator();
              }
              else
              {
                this.settings.put(smsSuccessKey, "0");
                this.settings.put(locationCountryKey, "");
                this.settings.put(operatorIdKey, "");
                this.settings.put(forceOperatorKey, "0");
                this.settings.put(handsetKey, defaultHandset);
                this.operatorKnown = detectOperator();
              }
              this.updateNew = false;
              this.settings.put("notupdate", "0");
              saveRecord(buildSettingsXml(), 0);
            }
            else if ((defaultGsid != null) && (defaultGsid.length() > 0) && (!defaultGsid.equals(savedGsid)))
            {
              this.settings.put(gsidKey, (String)defaults.get(gsidKey));
              this.settings.put(nickKey, (String)defaults.get(nickKey));
              this.settings.put(versionKey, (String)defaults.get(versionKey));
              String recordStoreName = "RMS_DATA";
              try
              {
                RecordStore.deleteRecordStore(recordStoreName);
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
              if ((smsValue != null) && (!smsValue.equals("0")))
              {
                restoreOperator();
              }
              else
              {
                this.settings.put(smsSuccessKey, "0");
                this.settings.put(locationCountryKey, "");
                this.settings.put(operatorIdKey, "");
                this.settings.put(forceOperatorKey, "0");
                this.settings.put(handsetKey, defaultHandset);
                this.operatorKnown = detectOperator();
              }
              this.updateNew = false;
              this.settings.put("notupdate", "0");
              saveRecord(buildSettingsXml(), 0);
              // A record holding one zero byte counts as empty, because loaders only parse records
              // longer than one byte.
              saveRecord(new byte[] { 0 }, 2);
              saveRecord(new byte[] { 0 }, 3);
              saveRecord(new byte[] { 0 }, 4);
            }
            // The stored lang value must be a decimal language id; it is written from
            // getLanguage().
            int language = Integer.parseInt((String)this.settings.get(langKey));
            // Applying the language goes through the manager, which is expected to call
            // onLanguageChange, before the text registers are reloaded.
            getManager().invokeLanguageChange(language);
            loadRegister(0);
            loadRegister(1);
            if (!this.operatorKnown)
            {
              this.nextState = 21;
              this.nextSubState = 50;
            }
            else
            {
              this.nextState = 13;
              this.nextSubState = -1;
            }
          }
        }
        logger.debug("load text");
        // The texts are loaded only after the settings, because the language they use is settled
        // above.
        loadText("com/lannolor/wrapper", this.agaveResources);
        this.settings.get(providerLinkKey);
        this.nickname = ((String)this.settings.get(nickKey));
        // The SMS port from settings (config or server) is handed to the manager before any SMS is
        // sent.
        getManager().setSmsPort((String)this.settings.get(smsPortKey));
        this.titleFont = buildTextFont();
        this.navSprite = loadSprite(20);
        return;
      }
      break;
    case 12: 
    case 42: 
      // The language list uses the title font and is centred in the space above the bottom soft
      // key.
      this.mainMenu.setFont(this.titleFont);
      this.mainMenu.setItems(getLanguageNames(), width, height - 2 * this.navSprite.getHeight());
      this.mainMenu.setPosition(width - this.mainMenu.getWidth() >> 1, height - this.navSprite.getHeight() - this.mainMenu.getHeight() >> 1);
      return;
    case 13: 
      this.choiceList.loadSprites(4);
      // The two choices are placed as frame 1 then frame 0; position 0 is what onKeyPressed treats
      // as "audio on".
      this.choiceList.setItems(new int[] { 1, 0 }, null);
      this.choiceList.setPosition(width - this.choiceList.getWidth() >> 1, height - this.choiceList.getHeight() >> 1);
      return;
    case 14: 
      this.splashSprite = loadSprite(0);
      this.loadStartTime = System.currentTimeMillis();
      return;
    case 15: 
      this.dateReminderShown = false;
      this.forceUpdateCheck = false;
      // Entering the menu always counts the operator as known, so later request screens do not
      // send the user back to operator selection.
      this.operatorKnown = true;
      if (this.requestSender == null)
      {
        this.requestSender = new HttpLoader();
        this.requestSender.addListener(this);
      }
      this.itemIndices = new int[] { 0, 1, 2, 3, 4, 5, 6, 8, 9 };
      // Saved news is read only the first time. A record longer than one byte is parsed without
      // saving it again, and anything shorter marks the news as not loaded.
      if (this.newsItems == null)
      {
        byte[] newsData;
        if (((newsData = loadRecord(2)) != null) && (newsData.length > 1))
        {
          parseSettings(newsData, false);
          this.noNewsLoaded = false;
        }
        else
        {
          this.noNewsLoaded = true;
        }
      }
      if (this.noNewsLoaded)
      {
        // A single null slot lets the news screen index item 0 and show "1/1" with the placeholder
        // text.
        this.newsImages = new Image[] { null };
        this.newsItems = new Hashtable[] { null };
      }
      byte[] gamesData;
      if ((this.gameItems == null) && ((gamesData = loadRecord(3)) != null) && (gamesData.length > 1)) {
        parseSettings(gamesData, false);
      }
      byte[] rankingData;
      // Games and ranking are each loaded from their saved record only when nothing is held in
      // memory yet.
      if (((this.rankingTables == null) || (this.rankingTables.size() == 0)) && ((rankingData = loadRecord(4)) != null) && (rankingData.length > 1)) {
        parseSettings(rankingData, false);
      }
      // Garbage collection is requested between image batches, because each source image is kept
      // as two converted copies.
      System.gc();
      Thread.yield();
      try
      {
        // The images, sprites and fonts below are built only on the first menu entry, when
        // focusedIcons is still null. Later entries reuse them.
        if (this.focusedIcons == null)
        {
          Image[] toggleImages = new Image[2];
          this.focusedIcons = new Image[9];
          this.plainIcons = new Image[9];
          this.toggleSprites = new Sprite[2];
          Image toggleImage = loadImage(4);
          toggleImages[0] = replaceBackgroundColor(toggleImage);
          toggleImages[1] = toGrayscaleImage(toggleImage);
          // Both toggle sprites cut their frames by the size stored for resource 4, so the focused
          // and dimmed versions line up.
          this.toggleSprites[0] = new Sprite(toggleImages[0], ResourceTable.resourceSizes[4][0], ResourceTable.resourceSizes[4][1]);
          this.toggleSprites[1] = new Sprite(toggleImages[1], ResourceTable.resourceSizes[4][0], ResourceTable.resourceSizes[4][1]);
          toggleImages[0] = null;
          toggleImages[1] = null;
          System.gc();
          Thread.yield();
          
          // The choice row created on leaving the start state is replaced here by one built from
          // sprite set 5.
          this.choiceList = new SpriteSelector(width);
          this.choiceList.loadSprites(5);
          for (int i = 0; i < this.focusedIcons.length; i++)
          {
            Image icon = loadImage(menuImageIds[i]);
            this.focusedIcons[i] = replaceBackgroundColor(icon);
            this.plainIcons[i] = toGrayscaleImage(icon);
          }
          System.gc();
          Thread.yield();
          
          Image flagImage = loadImage(16);
          this.flagSelected = replaceBackgroundColor(flagImage);
          this.flagNormal = toGrayscaleImage(flagImage);
          Image pageImage = loadImage(17);
          this.pageImageA = replaceBackgroundColor(pageImage);
          this.pageImageB = toGrayscaleImage(pageImage);
          this.badgeSprite = loadSprite(23);
          System.gc();
          Thread.yield();
          
          // Each cell is the size of icon resource 18 plus 7 pixels of spacing, and the grid
          // columns follow from it.
          this.cellWidth = (ResourceTable.resourceSizes[18][0] + 7);
          this.cellHeight = (ResourceTable.resourceSizes[18][1] + 7);
          this.columns = (width / this.cellWidth);
          this.rows = (this.itemIndices.length / this.columns);
          if (this.itemIndices.length % this.columns > 0) {
            this.rows += 1;
          }
          this.headerSprite = loadSprite(19);
          this.selectedItem = 0;
          if (this.textFont == null)
          {
            String strFontImage = null;
            String strFontLabels = null;
            // Languages 8 and 15 use the client or system font. Languages 7, 16 and 17 use the
            // base bitmap font only. Every other language adds its own glyph image, looked up
            // through getVariant, and its own label file to the base font.
            if ((getLanguage() != 8) && (getLanguage() != 15))
            {
              if ((getLanguage() != 7) && (getLanguage() != 17) && (getLanguage() != 16))
              {
                int fontIndex = getVariant(getLanguage(), 0);
                strFontImage = "/" + ResourceTable.resourceNames[fontIndex] + ".png";
                strFontLabels = "/font" + getLanguageCode(getLanguage()) + ".ch";
              }
              this.textFont = new BitmapFont("/font.png", strFontImage, "/font.ch", strFontLabels);
            }
            else
            {
              this.textFont = buildTextFont();
            }
          }
          // The message panel is built from the main list's sprite and must exist before
          // showUpdateReminder sets its text.
          this.messageMenu = new ListView(this.mainMenu.getSprite());
          this.messageMenu.setFont(this.textFont);
          this.mainMenu.setFont(this.textFont);
          showUpdateReminder();
        }
        // Any message shown later on the grid continues to the grid itself unless a menu action
        // changes nextState.
        this.nextState = 30;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      this.selectedIndex = 0;
      return;
    case 17: 
      this.textLines = wrapText(texts[50], width, this.textFont);
      return;
    case 19: 
      try
      {
        // Loading the messaging class succeeds only where the SMS API is available; any exception
        // counts as not supported.
        Class.forName("javax.wireless.messaging.MessageConnection");
        this.smsSupported = true;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        this.smsSupported = false;
      }
      if (!this.smsSupported) {
        this.mainMenu.setText(texts[47], width, height - 2 * this.navSprite.getHeight());
      }
      this.mainMenu.setPosition(width - this.mainMenu.getWidth() >> 1, height - this.mainMenu.getHeight() >> 1);
      return;
    case 21: 
      return;
    case 30: 
      // Header height covers the header sprite, one title line and 3 pixels; the footer is one and
      // a half text lines.
      this.headerHeight = (this.headerSprite.getHeight() + this.titleFont.getLineHeight() + 3);
      this.footerHeight = (3 * this.textFont.getLineHeight() / 2);
      this.contentHeight = (height - this.headerHeight - this.footerHeight);
      return;
    case 34: 
      // Constraint 3 is TextField.PHONENUMBER, and the field takes at most 20 characters;
      // paintScene draws a box 20 digit widths wide to match.
      this.smsTextField = new TextField(texts[28], "", 20, 3);
      this.smsCommand = new Command(texts[38], 1, 1);
      this.smsForm = new Form("");
      this.smsForm.append(this.smsTextField);
      this.smsForm.addCommand(this.smsCommand);
      this.smsForm.setCommandListener(this);
      
      // Frames 0, 4 and 3 give back, enter number and send. The footer grows to hold the row and a
      // label line under it.
      this.choiceList.setItems(new int[] { 0, 4, 3 }, new String[] { texts[11], texts[28], texts[29] });
      this.footerHeight = (this.choiceList.getHeight() + 3 * this.textFont.getLineHeight() / 2);
      this.contentHeight = (height - this.headerHeight - this.footerHeight);
      this.choiceList.setPosition(width - this.choiceList.getWidth() >> 1, height - this.footerHeight + this.textFont.getLineHeight() / 2);
      this.mainMenu.setText(this.recommendTexts[indexOfLanguage(getLanguageCode(getLanguage()))], width, this.contentHeight - 2 * this.textFont.getLineHeight());
      this.mainMenu.setPosition(width - this.mainMenu.getWidth() >> 1, this.headerHeight + 2 * this.textFont.getLineHeight());
      this.smsTextField.setString("");
      return;
    case 35: 
      // optionCount is 2 with a single language and 3 otherwise, matching the cells drawn in
      // paintScene.
      if (languageCount == 1) {
        this.optionCount = 2;
      } else {
        this.optionCount = 3;
      }
      this.selectedItem = 0;
      this.optionLines = wrapText(getOptionText(extraOptionIds[this.selectedItem]), width - (this.navSprite.getWidth() + 7 << 1), this.textFont);
      this.footerHeight = (this.navSprite.getHeight() + 3 * this.textFont.getLineHeight() / 2);
      return;
    case 36: 
    case 41: 
      this.progressDone = 0;
      this.progressTotal = 1;
      this.requestPending = true;
      Hashtable postParameters = new Hashtable();
      String gsid = (String)this.settings.get(gsidKey);
      String sid = (String)this.settings.get(sidKey);
      String timestamp = (String)this.settings.get(timestampKey);
      String nick = (String)this.settings.get(nickKey);
      String handset = (String)this.settings.get(handsetKey);
      String version = (String)this.settings.get(versionKey);
      // With a gsid the request carries the gsid and, only when updatenick is "1", the nickname;
      // the flag is removed as soon as it is queued. Without a gsid it sends si, ts, cf and gv,
      // and the nickname when one is set.
      if ((gsid != null) && (gsid.length() > 0))
      {
        postParameters.put(gsidKey, gsid);
        String updateNick;
        if (((updateNick = (String)this.settings.get(updateNickKey)) != null) && (updateNick.equals("1")))
        {
          postParameters.put("ni", nick);
          this.settings.remove(updateNickKey);
        }
      }
      else
      {
        if ((nick != null) && (nick.length() > 0)) {
          postParameters.put("ni", nick);
        }
        postParameters.put("si", sid);
        postParameters.put("ts", timestamp);
        postParameters.put("cf", handset);
        postParameters.put("gv", version);
      }
      postParameters.put("req", "news");
      // The language codes are joined with commas: three codes a, b and c become "a,b,c".
      StringBuffer langCodes = new StringBuffer("");
      for (int index = 0; index < this.languageCodes.length; index++)
      {
        langCodes.append(this.languageCodes[index]);
        if (index < this.languageCodes.length - 1) {
          langCodes.append(",");
        }
      }
      postParameters.put("lang", langCodes.toString());
      
      IClient client;
      if ((client = getClient(IManager.APP2_NAME)) != null)
      {
        postParameters.put("img", String.valueOf(client.allowFullContent()));
        postParameters.put("gp", String.valueOf(client.getGamesPlayed()));
      }
      // Only the part after the first '+' of the SMS center number is sent, so " +123456 " becomes
      // "123456". A device without the property sends an empty value.
      String smsc = System.getProperty("wireless.messaging.sms.smsc");
      if (smsc != null)
      {
        smsc = smsc.trim();
        int index = smsc.indexOf("+");
        if (index >= 0) {
          smsc = smsc.substring(index + 1);
        }
      }
      else
      {
        smsc = "";
      }
      postParameters.put("smsc", smsc);
      postParameters.put("ver", "1.1");
      // The last argument comes back in onData as updateType: 1 for the update check and 0 for the
      // news request, and it picks the "no update" text.
      if (state == 41)
      {
        this.requestSender.start((String)this.settings.get(updateLinkKey), postParameters, 1);
        return;
      }
      this.requestSender.start((String)this.settings.get(updateLinkKey), postParameters, 0);
      return;
    case 39: 
      // The text page has no action row, so the footer is only one and a half soft-key heights.
      this.footerHeight = (3 * this.navSprite.getHeight() / 2);
      this.contentHeight = (height - this.headerHeight - this.footerHeight);
      this.mainMenu.setText(texts[18], width, this.contentHeight);
      this.mainMenu.setPosition(width - this.mainMenu.getWidth() >> 1, this.headerHeight);
      return;
    case 43: 
      // Cell 0 of the audio screen shows "on", so the cursor starts there when audio is on.
      this.selectedItem = (this.audioOn ? 0 : 1);
      break;
    case 45: 
    case 50: 
      Enumeration groupKeys = this.operatorGroups.keys();
      String[] groupNames = new String[this.operatorGroups.size()];
      for (int i = 0; i < groupNames.length; i++) {
        groupNames[i] = ((String)groupKeys.nextElement());
      }
      // The group names come from Hashtable keys in no fixed order and are sorted with sortArray
      // before they are listed.
      sortArray(groupNames, new ReverseComparator());
      this.menuLines = wrapText(texts[51], width, this.titleFont);
      this.mainMenu.setFont(this.titleFont);
      this.mainMenu.setItems(groupNames, width, height - 2 * this.navSprite.getHeight() - this.menuLines.length * this.titleFont.getLineHeight());
      this.mainMenu.setPosition(width - this.mainMenu.getWidth() >> 1, this.menuLines.length * this.titleFont.getLineHeight() + this.navSprite.getHeight() / 2);
      return;
    case 46: 
    case 51: 
      Vector itemNames;
      // The operator names come in the order the group stores them, and the list sits below the
      // heading lines measured in text-font lines.
      String[] operatorNames = new String[(itemNames = this.groupSelection.getItemNames()).size()];
      for (int i = 0; i < operatorNames.length; i++) {
        operatorNames[i] = ((String)itemNames.elementAt(i));
      }
      this.mainMenu.setItems(operatorNames, width, height - 2 * this.navSprite.getHeight() - this.menuLines.length * this.textFont.getLineHeight());
      this.mainMenu.setPosition(width - this.mainMenu.getWidth() >> 1, this.menuLines.length * this.textFont.getLineHeight() + this.navSprite.getHeight() / 2);
      return;
    default: 
      break;
    }
  }
  
  private void onExitState(int state)
  {
    switch (state)
    {
    // Leaving the start state creates the shared choice row and list, then falls through to set
    // the text font like the list sub-states below.
    case 11: 
      this.choiceList = new SpriteSelector(width);
      this.mainMenu = new ListView();
    case 42: 
    case 45: 
    case 46: 
      this.mainMenu.setFont(this.textFont);
      break;
    case 12: 
      // On the first run, settings and empty content records are written when the language list is
      // left, but only if the operator was detected. Otherwise state 21 writes them.
      if (this.operatorKnown)
      {
        saveRecord(buildSettingsXml(), 0);
        saveRecord(new byte[] { 0 }, 2);
        saveRecord(new byte[] { 0 }, 3);
        saveRecord(new byte[] { 0 }, 4);
      }
      break;
    case 13: 
      this.choiceList.release();
      break;
    case 14: 
      this.splashSprite = null;
      break;
    case 17: 
      this.textLines = null;
      break;
    case 21: 
      // Reaching the operator list means the user chooses by hand, so forceoperator is set. Empty
      // content records are written only when fewer than two records exist, so existing content is
      // not overwritten.
      this.settings.put(forceOperatorKey, "1");
      saveRecord(buildSettingsXml(), 0);
      if (recordCount() < 2)
      {
        saveRecord(new byte[] { 0 }, 2);
        saveRecord(new byte[] { 0 }, 3);
        saveRecord(new byte[] { 0 }, 4);
      }
      break;
    case 30: 
      // (lineHeight + 1) << 1 is two title lines plus spacing. With a 30-pixel sprite and 14-pixel
      // lines the header becomes max(31, 30) = 31.
      this.headerHeight = Math.max(this.headerSprite.getHeight() + 1, this.titleFont.getLineHeight() + 1 << 1);
      this.contentHeight = (height - this.headerHeight - this.footerHeight);
      break;
    case 34: 
      this.smsTextField = null;
      this.smsCommand = null;
      this.smsForm = null;
      break;
    case 36: 
    case 41: 
      // The last-update time is stamped whenever an update screen is left, whether or not the
      // request succeeded. The 24-hour reminder counts from this moment.
      this.settings.put(lastUpdateKey, String.valueOf(new Date().getTime()));
      saveRecord(buildSettingsXml(), 0);
      break;
    default: 
      break;
    }
    // Settings marked dirty by any menu action are saved here, after the state-specific work,
    // whichever state is being left.
    if (this.settingsDirty)
    {
      saveRecord(buildSettingsXml(), 0);
      this.settingsDirty = false;
    }
  }
  
  /**
   * Rebuilds the action row, text and layout of a content screen for the current selectedItem. It
   * also hides any message, so a message set before a transition only shows if it is set again
   * afterwards.
   */
  private void buildMenuItems(int previousState, int newState)
  {
    if (previousState != 30) {
      this.messageHasAction = false;
    }
    this.messageDismissable = false;
    this.showingMessage = false;
    
    switch (newState)
    {
    case 32: 
    case 37: 
      int itemCount = 0;
      boolean hasUrl = false;
      switch (newState)
      {
      case 32: 
        // With no news array the screen counts one item, the placeholder.
        itemCount = this.newsItems == null ? 1 : this.newsItems.length;
        if ((this.newsItems != null) && (this.newsItems[this.selectedItem] != null)) {
          hasUrl = this.newsItems[this.selectedItem].get("url") != null;
        }
        // Opening the screen clears its badge; the change is saved on the next state exit.
        if (this.newsNew)
        {
          this.newsNew = false;
          this.settings.put("notnews", "0");
          this.settingsDirty = true;
        }
        break;
      case 37: 
        itemCount = this.gameItems.length;
        if ((this.gameItems != null) && (this.gameItems[this.selectedItem] != null)) {
          hasUrl = this.gameItems[this.selectedItem].get("url") != null;
        }
        if (this.gamesNew)
        {
          this.gamesNew = false;
          this.settings.put("notgames", "0");
          this.settingsDirty = true;
        }
        break;
      default: 
        break;
      }
      
      Vector availableKeys = new Vector();
      Vector optionItems = new Vector();
      availableKeys.addElement(String.valueOf(0));
      optionItems.addElement(texts[11]);
      // Previous and next appear only when they lead somewhere: with 3 items, item 0 gets back and
      // next, item 2 gets back and previous, and item 1 gets all three.
      if (itemCount > 1)
      {
        if (this.selectedItem != 0)
        {
          availableKeys.addElement(String.valueOf(1));
          optionItems.addElement(texts[12]);
        }
        if (this.selectedItem < itemCount - 1)
        {
          availableKeys.addElement(String.valueOf(2));
          optionItems.addElement(texts[13]);
        }
      }
      // The link action, frame 3, is offered only when the item has a url, and its label is the
      // item's urltext for the current language.
      if (hasUrl)
      {
        availableKeys.addElement(String.valueOf(3));
        switch (newState)
        {
        case 32: 
          optionItems.addElement(((String[])this.newsItems[this.selectedItem].get("urltext"))[indexOfLanguage(getLanguageCode(getLanguage()))]);
          break;
        case 37: 
          optionItems.addElement(((String[])this.gameItems[this.selectedItem].get("urltext"))[indexOfLanguage(getLanguageCode(getLanguage()))]);
          break;
        default: 
          break;
        }
      }
      int[] keys = new int[availableKeys.size()];
      String[] items = new String[optionItems.size()];
      // The keys were collected as strings so they could sit in a Vector, and are turned back into
      // ints here.
      for (int i = 0; i < keys.length; i++)
      {
        keys[i] = Integer.parseInt((String)availableKeys.elementAt(i));
        items[i] = ((String)optionItems.elementAt(i));
      }
      this.choiceList.setItems(keys, items);
      this.footerHeight = (this.choiceList.getHeight() + 3 * this.textFont.getLineHeight() / 2);
      this.contentHeight = (height - this.headerHeight - this.footerHeight);
      this.choiceList.setPosition(width - this.choiceList.getWidth() >> 1, height - this.footerHeight + this.textFont.getLineHeight() / 2);
      
      int textHeight = this.contentHeight;
      this.currentImage = null;
      switch (newState)
      {
      case 32: 
        if ((this.newsImages != null) && (this.newsImages[this.selectedItem] != null))
        {
          this.currentImage = this.newsImages[this.selectedItem];
          // The image is drawn just under the header, so the text loses the image height plus a
          // 7-pixel gap and is placed below it.
          textHeight = this.contentHeight - this.currentImage.getHeight() - 7;
        }
        if ((this.newsItems != null) && (this.newsItems[0] != null))
        {
          this.mainMenu.setText(((String[])this.newsItems[this.selectedItem].get("text"))[indexOfLanguage(getLanguageCode(getLanguage()))], width, textHeight);
          break;
        }
        this.mainMenu.setText(texts[36], width, textHeight);
        break;
      case 37: 
        if ((this.gameImages != null) && (this.gameImages[this.selectedItem] != null))
        {
          this.currentImage = this.gameImages[this.selectedItem];
          textHeight = this.contentHeight - this.currentImage.getHeight() - 7;
        }
        this.mainMenu.setText(((String[])this.gameItems[this.selectedItem].get("text"))[indexOfLanguage(getLanguageCode(getLanguage()))], width, textHeight);
        break;
      default: 
        break;
      }
      this.mainMenu.setPosition(width - this.mainMenu.getWidth() >> 1, this.headerHeight + this.contentHeight - textHeight);
      return;
    case 33: 
      Hashtable rankingTable = (Hashtable)this.rankingTables.elementAt(this.selectedItem);
      int rankingTableSize = this.rankingTables.size();
      this.settings.get("actioninranking");
      // The link action in rankings needs the actioninranking setting to be 1. The value must be
      // present and numeric for this parse to succeed.
      int actionInRanking = Integer.parseInt((String)this.settings.get("actioninranking")) == 1 ? 1 : 0;
      BitmapFont bitmapFont = buildTextFont();
      if (this.rankingNew)
      {
        this.rankingNew = false;
        this.settings.put("notranking", "0");
        this.settingsDirty = true;
      }
      Vector rankingKeys = new Vector();
      Vector rankingOptions = new Vector();
      rankingKeys.addElement(String.valueOf(0));
      rankingOptions.addElement(texts[11]);
      // The same previous and next rules as for news and games apply to the list of ranking
      // tables.
      if (rankingTableSize > 1)
      {
        if (this.selectedItem != 0)
        {
          rankingKeys.addElement(String.valueOf(1));
          rankingOptions.addElement(texts[12]);
        }
        if (this.selectedItem < rankingTableSize - 1)
        {
          rankingKeys.addElement(String.valueOf(2));
          rankingOptions.addElement(texts[13]);
        }
      }
      String url;
      if ((actionInRanking != 0) && ((url = (String)rankingTable.get("url")) != null) && (url.length() > 0))
      {
        rankingKeys.addElement(String.valueOf(3));
        rankingOptions.addElement(((String[])rankingTable.get("urltext"))[indexOfLanguage(getLanguageCode(getLanguage()))]);
      }
      int[] rankingKeyIds = new int[rankingKeys.size()];
      String[] rankingItems = new String[rankingOptions.size()];
      for (int i = 0; i < rankingKeyIds.length; i++)
      {
        rankingKeyIds[i] = Integer.parseInt((String)rankingKeys.elementAt(i));
        rankingItems[i] = ((String)rankingOptions.elementAt(i));
      }
      this.choiceList.setItems(rankingKeyIds, rankingItems);
      this.footerHeight = (this.choiceList.getHeight() + 3 * this.textFont.getLineHeight() / 2);
      this.contentHeight = (height - this.headerHeight - this.footerHeight);
      this.choiceList.setPosition(width - this.choiceList.getWidth() >> 1, height - this.footerHeight + this.textFont.getLineHeight() / 2);
      
      StringBuffer stringBuffer = new StringBuffer();
      rankingKeys.removeAllElements();
      Object textObject = ((Hashtable)this.rankingTables.elementAt(this.selectedItem)).get("text");
      String tableText = null;
      if (textObject != null) {
        tableText = ((String[])textObject)[indexOfLanguage(getLanguageCode(getLanguage()))];
      }
      // A table with its own localized text shows that text instead of the generated result rows.
      if ((tableText != null) && (tableText.length() > 0))
      {
        stringBuffer.append(tableText);
      }
      else
      {
        // Without a size attribute the top block is 10 rows; parseSettings always stores a size,
        // with "10" as the default.
        int rankingLimit = 10;
        if (rankingTable.get("size") != null) {
          rankingLimit = Integer.parseInt((String)rankingTable.get("size"));
        }
        Vector resultsVector = (Vector)rankingTable.get("results");
        int periodWidth = bitmapFont.measureWidth(".") + 1;
        for (int i = 0; i < resultsVector.size(); i++)
        {
          Hashtable item = (Hashtable)resultsVector.elementAt(i);
          // A dotted separator marks a gap between the top entries and the player's own rank
          if ((i == rankingLimit) && (Integer.parseInt((String)item.get("rank")) >= rankingLimit + 2))
          {
            // The separator starts with ". " padded with spaces until twice its width reaches half
            // the line. Dots fill the rest, and the padded start is mirrored at the end.
            StringBuffer edge = new StringBuffer(". ");
            int halfWidth = width - this.mainMenu.getTextOffset() >> 1;
            while (2 * bitmapFont.measureWidth(edge.toString()) < halfWidth) {
              edge.append(" ");
            }
            String dots = ".";
            int remainingWidth = width - this.mainMenu.getTextOffset() - 2 * (bitmapFont.measureWidth(edge.toString()) + bitmapFont.measureWidth(".")) - periodWidth;
            while (bitmapFont.measureWidth(dots) < remainingWidth) {
              dots = dots + ".";
            }
            stringBuffer.append(edge.toString() + dots + edge.reverse().toString());
            stringBuffer.append("\n");
          }
          String rankLabel = (String)item.get("rank") + ". ";
          String playerName = (String)item.get("name");
          String resultScore = (String)item.get("result");
          String periodPattern = ".";
          String mainScoreLine;
          int currentLineWidth;
          // A row too wide for the line is shortened. If the score alone is wider than half the
          // line, the name is cut to fit beside the rank and the score moves to its own line.
          // Otherwise the name is cut to leave room for the score and three dots.
          if (bitmapFont.measureWidth(rankLabel + playerName + periodPattern + resultScore) >= width - this.mainMenu.getTextOffset())
          {
            if (bitmapFont.measureWidth(resultScore) > (width - this.mainMenu.getTextOffset() >> 1))
            {
              int maxNameWidth = width - this.mainMenu.getTextOffset() - bitmapFont.measureWidth(rankLabel);
              while (bitmapFont.measureWidth(playerName) > maxNameWidth) {
                playerName = playerName.substring(0, playerName.length() - 1);
              }
              mainScoreLine = rankLabel + playerName + "\n";
              currentLineWidth = bitmapFont.measureWidth(resultScore);
            }
            else
            {
              int maxNameWidth = width - this.mainMenu.getTextOffset() - bitmapFont.measureWidth(resultScore) - bitmapFont.measureWidth(rankLabel + "...");
              while (bitmapFont.measureWidth(playerName) > maxNameWidth) {
                playerName = playerName.substring(0, playerName.length() - 1);
              }
              mainScoreLine = rankLabel + playerName;
              currentLineWidth = bitmapFont.measureWidth(mainScoreLine) + bitmapFont.measureWidth(resultScore);
            }
          }
          else
          {
            mainScoreLine = rankLabel + playerName;
            currentLineWidth = bitmapFont.measureWidth(mainScoreLine) + bitmapFont.measureWidth(resultScore);
          }
          // Dots are added until rank, name, dots and score reach the line width, leaving one
          // period's width spare, so the scores line up on the right.
          while (bitmapFont.measureWidth(periodPattern) + currentLineWidth < width - this.mainMenu.getTextOffset() - periodWidth) {
            periodPattern = periodPattern + ".";
          }
          stringBuffer.append(mainScoreLine + periodPattern + resultScore);
          stringBuffer.append("\n");
        }
        // A closing separator line is always added after the last row.
        StringBuffer edge = new StringBuffer(". ");
        int halfWidth = width - this.mainMenu.getTextOffset() >> 1;
        while (2 * bitmapFont.measureWidth(edge.toString()) < halfWidth) {
          edge.append(" ");
        }
        String dots = ".";
        int remainingWidth = width - this.mainMenu.getTextOffset() - 2 * (bitmapFont.measureWidth(edge.toString()) + bitmapFont.measureWidth(".")) - periodWidth;
        while (bitmapFont.measureWidth(dots) < remainingWidth) {
          dots = dots + ".";
        }
        stringBuffer.append(edge.toString() + dots + edge.reverse().toString());
        stringBuffer.append("\n");
      }
      this.mainMenu.setFont(bitmapFont);
      // The text area starts one line and 2 pixels below the header, where paintScene draws the
      // table title.
      this.mainMenu.setText(stringBuffer.toString(), width, this.contentHeight - bitmapFont.getLineHeight() - 2);
      this.mainMenu.setPosition(width - this.mainMenu.getWidth() >> 1, this.headerHeight + bitmapFont.getLineHeight() + 2);
      this.rankingTitle = ((String[])((Hashtable)this.rankingTables.elementAt(this.selectedItem)).get("title"))[indexOfLanguage(getLanguageCode(getLanguage()))];
      break;
    default: 
      break;
    }
  }
  
  public final void paintScene(Graphics graphics)
  {
    // Drawing errors are printed and the frame is left unfinished instead of stopping the app.
    try
    {
      switch (getCurrentState())
      {
      case 0: 
        graphics.setColor(-1);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(-16777216);
        String loadingText;
        // Before the texts are loaded a fixed word is shown; afterwards texts[17] replaces it.
        if (texts == null) {
          loadingText = "Loading";
        } else {
          loadingText = texts[17];
        }
        graphics.drawString(loadingText, width - Font.getDefaultFont().stringWidth(loadingText) >> 1, height >> 1, 0);
        return;
      case 11: 
      case 18: 
        graphics.setColor(-1);
        graphics.fillRect(0, 0, width, height);
        return;
      case 12: 
      case 21: 
        // A new font is built on every frame of the language and operator lists.
        BitmapFont bf = buildTextFont();
        graphics.setColor(-5987164);
        graphics.fillRect(0, 0, width, height);
        if (getCurrentState() == 21) {
          for (int index = 0; index < this.menuLines.length; index++) {
            bf.drawText(graphics, this.menuLines[index], width >> 1, index * (bf.getLineHeight() + 1) + 1, 17);
          }
        }
        this.mainMenu.paint(graphics);
        this.navSprite.setFrame(0);
        this.navSprite.setPosition(1, height - this.navSprite.getHeight());
        this.navSprite.paint(graphics);
        // In the second operator list a back key is also drawn at the bottom right, matching the
        // back handling in onKeyPressed.
        if (getCurrentSubState() == 51)
        {
          this.navSprite.setFrame(2);
          this.navSprite.setPosition(width - this.navSprite.getWidth() - 1, height - this.navSprite.getHeight());
          this.navSprite.paint(graphics);
          return;
        }
        break;
      case 13: 
        graphics.setColor(-5987164);
        graphics.fillRect(0, 0, width, height);
        this.choiceList.paint(graphics);
        this.navSprite.setFrame(0);
        this.navSprite.setPosition(1, height - this.navSprite.getHeight());
        this.navSprite.paint(graphics);
        return;
      case 14: 
        graphics.setColor(-1);
        graphics.fillRect(0, 0, width, height);
        this.splashSprite.setPosition(width - this.splashSprite.getWidth() >> 1, height - this.splashSprite.getHeight() >> 1);
        this.splashSprite.paint(graphics);
        return;
      case 15: 
        graphics.setColor(-5987164);
        graphics.fillRect(0, 0, width, height);
        this.headerSprite.setPosition(width - this.headerSprite.getWidth() - width / 20, 0);
        this.headerSprite.paint(graphics);
        if ((getCurrentSubState() != 41) && (getCurrentSubState() != 36))
        {
          if (getCurrentSubState() == 30)
          {
            // On the grid the header shows texts[10] followed by the nickname. Without a nickname
            // the last character of texts[10] is dropped. Other screens show the selected option's
            // label.
            if ((this.nickname != null) && (this.nickname.length() != 0))
            {
              this.titleFont.drawText(graphics, texts[10], width / 20, this.headerSprite.getHeight(), 36);
              this.titleFont.drawText(graphics, this.nickname, width / 20, this.headerSprite.getHeight() - 1, 20);
            }
            else
            {
              this.titleFont.drawText(graphics, texts[10].substring(0, texts[10].length() - 1), width / 20, this.headerSprite.getHeight(), 36);
            }
          }
          else
          {
            this.titleFont.drawText(graphics, getOptionText(optionIds[this.itemIndices[this.selectedIndex]]), width / 20, 1, 20);
          }
        }
        switch (getCurrentSubState())
        {
        case 30: 
          for (int i = 0; i < this.itemIndices.length; i++)
          {
            // The grid is centred with the 7-pixel gap of the last column added back. With width
            // 176 and 4 columns of 40, x starts at (176 - 160 + 7) / 2 = 11, so cells sit at 11,
            // 51, 91 and 131.
            int x = (width - this.columns * this.cellWidth + 7) / 2 + i % this.columns * this.cellWidth;
            int y = (height - this.rows * this.cellHeight + 7) / 2 + i / this.columns * this.cellHeight;
            if (this.selectedIndex == i) {
              graphics.drawImage(this.focusedIcons[i], x, y, 0);
            } else {
              graphics.drawImage(this.plainIcons[i], x, y, 0);
            }
            boolean isNew;
            switch (optionIds[i])
            {
            case 32: 
              isNew = this.newsNew;
              break;
            case 33: 
              isNew = this.rankingNew;
              break;
            case 36: 
              isNew = this.updateNew;
              break;
            case 37: 
              isNew = this.gamesNew;
              break;
            default: 
              isNew = false;
              break;
            }
            if (isNew)
            {
              // The badge sits in the cell's bottom-right corner, with frame 0 on the focused cell
              // and frame 1 elsewhere.
              this.badgeSprite.setPosition(x + this.cellWidth - this.badgeSprite.getWidth(), y + this.cellHeight - this.badgeSprite.getHeight());
              this.badgeSprite.setFrame(this.selectedIndex == i ? 0 : 1);
              this.badgeSprite.paint(graphics);
            }
          }
          this.navSprite.setFrame(0);
          this.navSprite.setPosition(1, height - this.navSprite.getHeight());
          this.navSprite.paint(graphics);
          this.textFont.drawText(graphics, getOptionText(optionIds[this.itemIndices[this.selectedIndex]]), width >> 1, height - this.textFont.getLineHeight(), 17);
          break;
        case 32: 
        case 37: 
          if (this.currentImage != null) {
            graphics.drawImage(this.currentImage, width - this.currentImage.getWidth() >> 1, this.headerHeight, 0);
          }
          drawGradient(graphics, 0, this.mainMenu.getY() - 1, width, this.mainMenu.getHeight() + 2, 8947848, 3355443, this.mainMenu.getHeight() + 2, this.mainMenu.getHeight() + 2);
          this.mainMenu.paint(graphics);
          this.choiceList.paint(graphics);
          this.textFont.drawText(graphics, this.choiceList.getSelectedLabel(), width >> 1, height - this.textFont.getLineHeight(), 17);
          String counter;
          // The counter shows the item's position, for example "2/5". News without an array counts
          // as 1.
          if (getCurrentSubState() == 32) {
            counter = (this.selectedItem + 1) + "/" + (this.newsItems == null ? 1 : this.newsItems.length);
          } else {
            counter = (this.selectedItem + 1) + "/" + this.gameItems.length;
          }
          this.titleFont.drawText(graphics, counter, width / 20, this.titleFont.getLineHeight() + 1, 20);
          break;
        case 33: 
          drawGradient(graphics, 0, this.mainMenu.getY() - 1, width, this.mainMenu.getHeight() + 2, 8947848, 3355443, this.mainMenu.getHeight() + 2, this.mainMenu.getHeight() + 2);
          this.mainMenu.paint(graphics);
          this.choiceList.paint(graphics);
          this.textFont.drawText(graphics, this.choiceList.getSelectedLabel(), width >> 1, height - this.textFont.getLineHeight(), 17);
          if (getCurrentSubState() == 33)
          {
            // The ranking title and the table counter go into the header area above the text.
            this.textFont.drawText(graphics, this.rankingTitle, width >> 1, this.headerHeight, 17);
            this.titleFont.drawText(graphics, (this.selectedItem + 1) + "/" + this.rankingTables.size(), width - width / 20, this.headerSprite.getHeight() + 1, 24);
          }
          break;
        case 34: 
          // The number box is 20 digit widths wide, matching the 20-character limit of the field.
          int smsRectWidth = 20 * this.textFont.measureWidth("0");
          drawGradient(graphics, width - smsRectWidth >> 1, this.headerHeight + 1, smsRectWidth, 4 * this.textFont.getLineHeight() / 3, 6710886, 2631720, 4 * this.textFont.getLineHeight() / 3, 4 * this.textFont.getLineHeight() / 3);
          drawGradient(graphics, 0, this.mainMenu.getY() - 1, width, this.mainMenu.getHeight() + 2, 8947848, 3355443, this.mainMenu.getHeight() + 2, this.mainMenu.getHeight() + 2);
          this.mainMenu.paint(graphics);
          this.choiceList.paint(graphics);
          this.textFont.drawText(graphics, this.choiceList.getSelectedLabel(), width >> 1, height - this.textFont.getLineHeight(), 17);
          this.textFont.drawText(graphics, this.smsTextField.getString(), width >> 1, this.headerHeight + 1 + this.textFont.getLineHeight() / 6, 17);
          break;
        case 35: 
          for (int i = 0; i < this.optionCount; i++)
          {
            int frame = this.selectedItem == i ? 0 : 1;
            // Cells are centred as a group, with the same 7-pixel correction as the grid. With one
            // language the cells shift, and the audio toggle comes first.
            int x = (width - this.optionCount * this.cellWidth + 7 >> 1) + i * this.cellWidth;
            int y = height - this.toggleSprites[frame].getHeight() >> 1;
            if (languageCount > 1)
            {
              switch (i)
              {
              case 0: 
                if (this.selectedItem == i) {
                  graphics.drawImage(this.flagSelected, x, y, 0);
                } else {
                  graphics.drawImage(this.flagNormal, x, y, 0);
                }
                break;
              case 1: 
                // The toggle frame shows the audio state (1 on, 0 off), while the sprite copy,
                // bright or dimmed, shows focus.
                this.toggleSprites[frame].setFrame(this.audioOn ? 1 : 0);
                this.toggleSprites[frame].setPosition(x, y);
                this.toggleSprites[frame].paint(graphics);
                break;
              case 2: 
                if (this.selectedItem == i) {
                  graphics.drawImage(this.pageImageA, x, y, 0);
                } else {
                  graphics.drawImage(this.pageImageB, x, y, 0);
                }
                break;
              default: 
                break;
              }
            }
            else
            {
              switch (i)
              {
              case 0: 
                this.toggleSprites[frame].setFrame(this.audioOn ? 1 : 0);
                this.toggleSprites[frame].setPosition(x, y);
                this.toggleSprites[frame].paint(graphics);
                break;
              case 1: 
                if (this.selectedItem == i) {
                  graphics.drawImage(this.pageImageA, x, y, 0);
                } else {
                  graphics.drawImage(this.pageImageB, x, y, 0);
                }
                break;
              default: 
                break;
              }
            }
          }
          this.navSprite.setFrame(0);
          this.navSprite.setPosition(1, height - this.navSprite.getHeight());
          this.navSprite.paint(graphics);
          this.navSprite.setFrame(2);
          this.navSprite.setPosition(width - this.navSprite.getWidth() - 1, height - this.navSprite.getHeight());
          this.navSprite.paint(graphics);
          for (int i = 0; i < this.optionLines.length; i++) {
            this.textFont.drawText(graphics, this.optionLines[i], width >> 1, height - (this.optionLines.length - i) * (this.textFont.getLineHeight() + 1), 17);
          }
          break;
        case 36: 
        case 41: 
          if (getCurrentSubState() == 36) {
            this.textFont.drawText(graphics, texts[43], width >> 1, height >> 1, 65);
          } else {
            this.textFont.drawText(graphics, texts[40], width >> 1, height >> 1, 65);
          }
          // The percentage uses integer maths: 512 of 2048 bytes shows 25%.
          this.textFont.drawText(graphics, this.progressDone * 100 / this.progressTotal + "%", width >> 1, (height >> 1) + this.textFont.getLineHeight(), 65);
          if (this.requestPending)
          {
            this.navSprite.setFrame(1);
            this.navSprite.setPosition(width - this.navSprite.getWidth() - 1, height - this.navSprite.getHeight());
            this.navSprite.paint(graphics);
          }
          break;
        case 39: 
          drawGradient(graphics, 0, this.mainMenu.getY() - 1, width, this.mainMenu.getHeight() + 2, 8947848, 3355443, this.mainMenu.getHeight() + 2, this.mainMenu.getHeight() + 2);
          this.mainMenu.paint(graphics);
          this.navSprite.setFrame(2);
          this.navSprite.setPosition(width - this.navSprite.getWidth() - 1, height - this.navSprite.getHeight());
          this.navSprite.paint(graphics);
          break;
        case 42: 
        case 45: 
        case 46: 
          BitmapFont menuFont = buildTextFont();
          graphics.setColor(-5987164);
          graphics.fillRect(0, 0, width, height);
          if ((getCurrentSubState() == 46) || (getCurrentSubState() == 45)) {
            for (int index = 0; index < this.menuLines.length; index++) {
              menuFont.drawText(graphics, this.menuLines[index], width >> 1, index * (menuFont.getLineHeight() + 1) + 1, 17);
            }
          }
          this.mainMenu.paint(graphics);
          this.navSprite.setFrame(0);
          this.navSprite.setPosition(1, height - this.navSprite.getHeight());
          this.navSprite.paint(graphics);
          this.navSprite.setFrame(2);
          this.navSprite.setPosition(width - this.navSprite.getWidth() - 1, height - this.navSprite.getHeight());
          this.navSprite.paint(graphics);
          break;
        case 43: 
          for (int i = 0; i < this.toggleSprites[0].getFrameSequenceLength(); i++)
          {
            int frame = this.selectedItem == i ? 0 : 1;
            if (getCurrentSubState() == 43) {
              // Cells show the frames in reverse order, so with two frames cell 0 shows frame 1
              // ("on"), which matches selectedItem 0 meaning audio on.
              this.toggleSprites[frame].setFrame(this.toggleSprites[0].getFrameSequenceLength() - i - 1);
            } else {
              this.toggleSprites[frame].setFrame(i);
            }
            this.toggleSprites[frame].setPosition((width - this.toggleSprites[0].getFrameSequenceLength() * this.cellWidth + 7 >> 1) + i * this.cellWidth, height - this.toggleSprites[frame].getHeight() >> 1);
            this.toggleSprites[frame].paint(graphics);
          }
          this.navSprite.setFrame(0);
          this.navSprite.setPosition(1, height - this.navSprite.getHeight());
          this.navSprite.paint(graphics);
          this.navSprite.setFrame(2);
          this.navSprite.setPosition(width - this.navSprite.getWidth() - 1, height - this.navSprite.getHeight());
          this.navSprite.paint(graphics);
          break;
        default: 
          break;
        }
        // The message panel sits at the bottom, above the soft keys, and is drawn last so it
        // covers the screen beneath it.
        if (this.showingMessage)
        {
          int panelHeight = this.messageMenu.getHeight() + this.navSprite.getHeight() + 2;
          drawGradient(graphics, 0, height - panelHeight, width, panelHeight, 8947848, 3355443, panelHeight, panelHeight);
          this.messageMenu.setPosition(0, height - panelHeight);
          this.messageMenu.paint(graphics);
          this.navSprite.setFrame(0);
          this.navSprite.setPosition(1, height - this.navSprite.getHeight());
          this.navSprite.paint(graphics);
          if (this.messageDismissable)
          {
            this.navSprite.setFrame(1);
            this.navSprite.setPosition(width - this.navSprite.getWidth() - 1, height - this.navSprite.getHeight());
            this.navSprite.paint(graphics);
          }
        }
        break;
      case 17: 
        graphics.setColor(-5987164);
        graphics.fillRect(0, 0, width, height);
        for (int i = 0; i < this.textLines.length; i++) {
          // The lines are centred vertically as a block, each taking one line height plus 1 pixel.
          this.textFont.drawText(graphics, this.textLines[i], width >> 1, (height - this.textLines.length * (this.textFont.getLineHeight() + 1) >> 1) + i * (this.textFont.getLineHeight() + 1), 65);
        }
        this.navSprite.setFrame(0);
        this.navSprite.setPosition(1, height - this.navSprite.getHeight());
        this.navSprite.paint(graphics);
        this.navSprite.setFrame(1);
        this.navSprite.setPosition(width - this.navSprite.getWidth() - 1, height - this.navSprite.getHeight());
        this.navSprite.paint(graphics);
        return;
      case 19: 
        graphics.setColor(-5987164);
        graphics.fillRect(0, 0, width, height);
        if (!this.smsSupported)
        {
          this.mainMenu.paint(graphics);
          this.navSprite.setFrame(0);
          this.navSprite.setPosition(1, height - this.navSprite.getHeight());
          this.navSprite.paint(graphics);
          return;
        }
        break;
      default: 
        break;
      }
      return;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  /**
   * Type 0 is press, 1 release and 2 drag. Press selects or starts scrolling, and release over the
   * focused element confirms it.
   */
  protected final void onPointer(int x, int y, int type)
  {
    switch (type)
    {
    case 0: 
      handlePointerPress(x, y);
      return;
    case 1: 
      handlePointerRelease(x, y);
      return;
    case 2: 
      handlePointerDrag(x, y);
      break;
    default: 
      break;
    }
  }
  
  /**
   * A press in the bottom-left or bottom-right corner, within 7 pixels of the soft-key sprite, is
   * turned into key 89 (confirm) or 90 (back) through pressed.
   */
  private void handlePointerPress(int x, int y)
  {
    if (this.showingMessage)
    {
      if ((x <= this.navSprite.getWidth() + 7) && (y >= height - this.navSprite.getHeight() - 7))
      {
        pressed(89);
        return;
      }
      if ((this.messageDismissable) && (x >= width - this.navSprite.getWidth() - 7) && (y >= height - this.navSprite.getHeight() - 7))
      {
        pressed(90);
        return;
      }
      // Presses outside the corners only scroll the message and never reach the screen beneath it.
      if (this.messageMenu.contains(x, y)) {
        this.messageMenu.pointerPressed(x, y);
      }
      return;
    }
    switch (getCurrentState())
    {
    case 12: 
    case 21: 
      if ((x <= this.navSprite.getWidth() + 7) && (y >= height - this.navSprite.getHeight() - 7))
      {
        pressed(89);
        return;
      }
      if ((x >= width - this.navSprite.getWidth() - 7) && (y >= height - this.navSprite.getHeight() - 7))
      {
        pressed(90);
        return;
      }
      if ((x >= this.mainMenu.getX()) && (x <= this.mainMenu.getX() + this.mainMenu.getWidth()) && (y >= this.mainMenu.getY()) && (y <= this.mainMenu.getY() + this.mainMenu.getHeight()))
      {
        this.mainMenu.pointerPressed(x, y);
        return;
      }
      break;
    case 13: 
      if ((x <= this.navSprite.getWidth() + 7) && (y >= height - this.navSprite.getHeight() - 7))
      {
        pressed(89);
        return;
      }
      if (this.choiceList.contains(x, y))
      {
        this.choiceList.selectAt(x);
        return;
      }
      break;
    case 14: 
      // Any tap on the logo skips it.
      pressed(91);
      return;
    case 15: 
      switch (getCurrentSubState())
      {
      case 30: 
        // A press inside the grid only moves the focus; releasing on the focused cell confirms it.
        // Presses on the empty end of a short bottom row are ignored.
        int gridTop = (height - this.rows * this.cellHeight) / 2;
        int gridLeft = (width - this.columns * this.cellWidth) / 2;
        if ((y >= gridTop) && (y < gridTop + this.rows * this.cellHeight) && (x >= gridLeft) && (x < gridLeft + this.columns * this.cellWidth))
        {
          int cellColumn = (x - gridLeft) / this.cellWidth;
          int cellRow = (y - gridTop) / this.cellHeight;
          if (cellRow * this.columns + cellColumn < this.itemIndices.length) {
            this.selectedIndex = (cellRow * this.columns + cellColumn);
          }
          return;
        }
        break;
      case 32: 
      case 33: 
      case 34: 
      case 37: 
        if (this.mainMenu.contains(x, y))
        {
          this.mainMenu.pointerPressed(x, y);
          return;
        }
        if (this.choiceList.contains(x, y))
        {
          this.choiceList.selectAt(x);
          return;
        }
        break;
      case 35: 
      case 43: 
        if ((x <= this.navSprite.getWidth() + 7) && (y >= height - this.navSprite.getHeight() - 7))
        {
          pressed(89);
          return;
        }
        if ((x >= width - this.navSprite.getWidth() - 7) && (y >= height - this.navSprite.getHeight() - 7))
        {
          pressed(90);
          return;
        }
        int count = 0;
        switch (getCurrentSubState())
        {
        case 35: 
          count = this.optionCount;
          break;
        case 42: 
          count = languageCount;
          break;
        case 43: 
          count = this.toggleSprites[0].getFrameSequenceLength();
          break;
        default: 
          break;
        }
        // The options and audio rows are one cell high and centred vertically, and the tapped
        // column becomes the cursor.
        int rowTop = (height - this.cellHeight) / 2;
        int rowLeft = (width - count * this.cellWidth) / 2;
        int column;
        if ((y >= rowTop) && (y < rowTop + this.cellHeight) && (x >= rowLeft) && (x < rowLeft + count * this.cellWidth) && ((column = (x - rowLeft) / this.cellWidth) < count)) {
          this.selectedItem = column;
        }
        return;
      case 36: 
      case 41: 
        if ((x >= width - this.navSprite.getWidth() - 7) && (y >= height - this.navSprite.getHeight() - 7))
        {
          pressed(90);
          return;
        }
        break;
      case 39: 
        if ((x >= width - this.navSprite.getWidth() - 7) && (y >= height - this.navSprite.getHeight() - 7))
        {
          pressed(90);
          return;
        }
        if (this.mainMenu.contains(x, y))
        {
          this.mainMenu.pointerPressed(x, y);
          return;
        }
        break;
      case 42: 
      case 45: 
      case 46: 
        if ((x <= this.navSprite.getWidth() + 7) && (y >= height - this.navSprite.getHeight() - 7))
        {
          pressed(89);
          return;
        }
        if ((x >= width - this.navSprite.getWidth() - 7) && (y >= height - this.navSprite.getHeight() - 7))
        {
          pressed(90);
          return;
        }
        if ((x >= this.mainMenu.getX()) && (x <= this.mainMenu.getX() + this.mainMenu.getWidth()) && (y >= this.mainMenu.getY()) && (y <= this.mainMenu.getY() + this.mainMenu.getHeight())) {
          this.mainMenu.pointerPressed(x, y);
        }
        break;
      default: 
        break;
      }
      break;
    case 17: 
      if ((x <= this.navSprite.getWidth() + 7) && (y >= height - this.navSprite.getHeight() - 7))
      {
        pressed(89);
        return;
      }
      if ((x >= width - this.navSprite.getWidth() - 7) && (y >= height - this.navSprite.getHeight() - 7))
      {
        pressed(90);
        return;
      }
      break;
    default: 
      break;
    }
  }
  
  private void handlePointerRelease(int x, int y)
  {
    // While a message is shown, releases only end scrolling in the message panel.
    if (this.showingMessage)
    {
      if (this.messageMenu.contains(x, y)) {
        this.messageMenu.pointerReleased();
      }
      return;
    }
    switch (getCurrentState())
    {
    case 12: 
    case 21: 
      if ((x >= this.mainMenu.getX()) && (x <= this.mainMenu.getX() + this.mainMenu.getWidth()) && (y >= this.mainMenu.getY()) && (y <= this.mainMenu.getY() + this.mainMenu.getHeight()))
      {
        this.mainMenu.pointerReleased();
        return;
      }
      break;
    case 13: 
      // The choice is confirmed only when the finger is lifted over the entry that is already
      // selected.
      if (this.choiceList.indexAt(x, y) == this.choiceList.getSelected())
      {
        pressed(89);
        return;
      }
      break;
    case 15: 
      switch (getCurrentSubState())
      {
      case 30: 
        int gridTop = (height - this.rows * this.cellHeight) / 2;
        int gridLeft = (width - this.columns * this.cellWidth) / 2;
        if ((y >= gridTop) && (y < gridTop + this.rows * this.cellHeight) && (x >= gridLeft) && (x < gridLeft + this.columns * this.cellWidth))
        {
          int cellColumn = (x - gridLeft) / this.cellWidth;
          int cellRow = (y - gridTop) / this.cellHeight;
          if (cellRow * this.columns + cellColumn == this.selectedIndex) {
            pressed(89);
          }
        }
        break;
      case 32: 
      case 33: 
      case 34: 
      case 37: 
        if (this.mainMenu.contains(x, y))
        {
          this.mainMenu.pointerReleased();
          return;
        }
        if (this.choiceList.indexAt(x, y) == this.choiceList.getSelected())
        {
          pressed(89);
          return;
        }
        break;
      case 35: 
      case 43: 
        int count = 0;
        switch (getCurrentSubState())
        {
        case 35: 
          count = this.optionCount;
          break;
        case 42: 
          count = languageCount;
          break;
        case 43: 
          count = this.toggleSprites[0].getFrameSequenceLength();
          break;
        default: 
          break;
        }
        int rowTop = (height - this.cellHeight) / 2;
        int rowLeft = (width - count * this.cellWidth) / 2;
        // Release confirms only over the cell that the cursor is already on, so a press selects
        // and a second tap on the same cell confirms.
        if ((y >= rowTop) && (y < rowTop + this.cellHeight) && (x >= rowLeft) && (x < rowLeft + count * this.cellWidth) && ((x - rowLeft) / this.cellWidth == this.selectedItem))
        {
          pressed(89);
          return;
        }
        break;
      case 39: 
        if (this.mainMenu.contains(x, y))
        {
          this.mainMenu.pointerReleased();
          return;
        }
        break;
      default: 
        break;
      }
      break;
    default: 
      break;
    }
  }
  
  private void handlePointerDrag(int x, int y)
  {
    // Drags only scroll the message panel while it is visible.
    if (this.showingMessage)
    {
      if (this.messageMenu.contains(x, y)) {
        this.messageMenu.pointerDragged(x, y);
      }
      return;
    }
    switch (getCurrentState())
    {
    case 12: 
    case 21: 
      if ((x >= this.mainMenu.getX()) && (x <= this.mainMenu.getX() + this.mainMenu.getWidth()) && (y >= this.mainMenu.getY()) && (y <= this.mainMenu.getY() + this.mainMenu.getHeight()))
      {
        this.mainMenu.pointerDragged(x, y);
        return;
      }
      break;
    case 13: 
      if (this.choiceList.contains(x, y))
      {
        // Dragging over the choice row moves the highlight along with the finger.
        this.choiceList.pressAt(x);
        return;
      }
      break;
    case 15: 
      switch (getCurrentSubState())
      {
      case 32: 
      case 33: 
      case 34: 
      case 37: 
        if (this.mainMenu.contains(x, y))
        {
          this.mainMenu.pointerDragged(x, y);
          return;
        }
        if (this.choiceList.contains(x, y))
        {
          this.choiceList.pressAt(x);
          return;
        }
        break;
      case 35: 
      case 43: 
        if (this.choiceList.contains(x, y))
        {
          this.choiceList.pressAt(x);
          return;
        }
        break;
      case 39: 
        if (this.mainMenu.contains(x, y))
        {
          this.mainMenu.pointerDragged(x, y);
          return;
        }
        break;
      case 42: 
      case 45: 
      case 46: 
        if ((x >= this.mainMenu.getX()) && (x <= this.mainMenu.getX() + this.mainMenu.getWidth()) && (y >= this.mainMenu.getY()) && (y <= this.mainMenu.getY() + this.mainMenu.getHeight())) {
          this.mainMenu.pointerDragged(x, y);
        }
        break;
      default: 
        break;
      }
      break;
    default: 
      break;
    }
  }
  
  /**
   * Breaks text into lines no wider than width. Words are collected up to a space or newline. A
   * word that does not fit on the current line starts a new one, and each newline forces a break.
   * Words are kept with their trailing spaces, so with ten equal-width characters per line, "hello
   * world again" gives "hello ", "world " and "again".
   */
  public static String[] wrapText(String str, int width, BitmapFont font)
  {
    if (str == null) {
      return new String[0];
    }
    if (width <= 0) {
      return new String[] { str };
    }
    if ((font.measureWidth(str) <= width) && (str.indexOf('\n') < 0)) {
      return new String[] { str };
    }
    char[] characters = str.toCharArray();
    Vector vector = new Vector();
    StringBuffer stringBuffer = new StringBuffer();
    StringBuffer curWord = new StringBuffer();
    for (int i = 0; i < characters.length; i++)
    {
      curWord.append(characters[i]);
      
      if ((characters[i] == ' ') || (characters[i] == '\n'))
      {
        // The fit test leaves out the word's trailing space, so a line may end in a space that
        // reaches past width.
        if (font.measureWidth(stringBuffer.toString()) + font.measureWidth(curWord.toString().trim()) > width)
        {
          vector.addElement(stringBuffer.toString());
          stringBuffer.delete(0, stringBuffer.length());
        }
        stringBuffer.append(curWord);
        curWord.delete(0, curWord.length());
        // The newline character stays at the end of the flushed line.
        if (characters[i] == '\n')
        {
          vector.addElement(stringBuffer.toString());
          stringBuffer.delete(0, stringBuffer.length());
        }
      }
      else if (font.measureWidth(curWord.toString()) > width)
      {
        // A word wider than the line is split at the current character
        if (stringBuffer.length() > 0)
        {
          vector.addElement(stringBuffer.toString());
          stringBuffer.delete(0, stringBuffer.length());
        }
        char ch = curWord.charAt(curWord.length() - 1);
        curWord.deleteCharAt(curWord.length() - 1);
        vector.addElement(curWord.toString());
        curWord.delete(0, curWord.length());
        curWord.append(ch);
      }
    }
    
    // The last word has no trailing space and is placed the same way as the others.
    if (curWord.length() > 0)
    {
      if (font.measureWidth(stringBuffer.toString()) + font.measureWidth(curWord.toString()) > width)
      {
        vector.addElement(stringBuffer.toString());
        stringBuffer.delete(0, stringBuffer.length());
      }
      stringBuffer.append(curWord);
    }
    if (stringBuffer.length() > 0) {
      vector.addElement(stringBuffer.toString());
    }
    String[] lines = new String[vector.size()];
    int counter = 0;
    for (Enumeration e = vector.elements(); e.hasMoreElements();)
    {
      lines[counter] = ((String)e.nextElement());
      counter++;
    }
    return lines;
  }
  
  /**
   * Per-frame step of the timed states: the start state jumps to the screen it chose, the logo
   * leaves after 3000 ms, the init state moves on after the first frame, and the SMS check moves
   * to the logo when SMS is available.
   */
  public final void update()
  {
    switch (getCurrentState())
    {
    case 11: 
      requestTransition(this.nextState, this.nextSubState, 1, true);
      return;
    case 14: 
      if (System.currentTimeMillis() - this.loadStartTime > 3000L) {
        requestTransition(15, 30, 1, true);
      }
      break;
    case 18: 
      if (this.frameCount > 0L)
      {
        requestTransition(11, -1, 0, false);
        return;
      }
      break;
    case 19: 
      if (this.smsSupported)
      {
        requestTransition(14, -1, 1, true);
        return;
      }
      break;
    default: 
      break;
    }
  }
  
  /**
   * Returns readable names for logging. States without a name are returned as their number.
   */
  public final String getStateName(int state)
  {
    switch (state)
    {
    case 0: 
      return "STATE_LOADING";
    case 1: 
      return "APPLICATION RUN";
    case 2: 
      return "APPLICATION INTERRUPT";
    case 3: 
      return "APPLICATION LANDSCAPE";
    case 4: 
      return "APPLICATION DEBUG";
    case 11: 
      return "STATE_START";
    case 12: 
      return "STATE LANGUAGE";
    case 13: 
      return "STATE_QUESTION";
    case 14: 
      return "STATE_LOGO";
    case 15: 
      return "STATE_MENU";
    case 18: 
      return "STATE_INIT";
    default: 
      return String.valueOf(state);
    }
  }
  
  public final String getItemName(int menu)
  {
    return "getNameMenu(int)";
  }
  
  /**
   * Maps option ids to entries of the text table. Ids 31 to 40 take texts 0 to 9 in order, and any
   * other id gets a fixed error string.
   */
  private static String getOptionText(int optionId)
  {
    switch (optionId)
    {
    case 31: 
      return texts[0];
    case 32: 
      return texts[1];
    case 33: 
      return texts[2];
    case 34: 
      return texts[3];
    case 35: 
      return texts[4];
    case 36: 
      return texts[5];
    case 37: 
      return texts[6];
    case 38: 
      return texts[7];
    case 39: 
      return texts[8];
    case 40: 
      return texts[9];
    case 42: 
      return texts[15];
    case 43: 
      return texts[49];
    case 45: 
      return texts[52];
    default: 
      return "Invalid option ID";
    }
  }
  
  /**
   * Returns null when no nickname has been set yet.
   */
  public final String getNickName()
  {
    return (String)this.settings.get(nickKey);
  }
  
  /**
   * Loads the texts for the new language, stores the language in settings and rebuilds the text
   * font by the same rules as the menu creation. This version takes the base font's file name from
   * resource 1. The settings are saved at once except in the language list, whose exit saves them.
   */
  public final void onLanguageChange(int newLanguage)
  {
    loadLanguage(newLanguage, "com/lannolor/wrapper", this.agaveResources);
    
    this.settings.put(langKey, String.valueOf(getLanguage()));
    
    String strFontImage = null;
    String strFontLabels = null;
    
    this.textFont = null;
    if ((getLanguage() != 8) && (getLanguage() != 15))
    {
      if ((getLanguage() != 7) && (getLanguage() != 17) && (getLanguage() != 16))
      {
        int fontIndex = getVariant(getLanguage(), 0);
        strFontImage = "/" + ResourceTable.resourceNames[fontIndex] + ".png";
        strFontLabels = "/font" + getLanguageCode(getLanguage()) + ".ch";
      }
      String strFontBase = "/" + ResourceTable.resourceNames[1] + ".png";
      this.textFont = new BitmapFont(strFontBase, strFontImage, "/font.ch", strFontLabels);
    }
    else
    {
      this.textFont = buildTextFont();
    }
    
    if (this.mainMenu != null) {
      this.mainMenu.setFont(this.textFont);
    }
    if (this.messageMenu != null) {
      this.messageMenu.setFont(this.textFont);
    }
    if (getCurrentState() != 12) {
      saveRecord(buildSettingsXml(), 0);
    }
  }
  
  /**
   * Stores the loader's counts for the progress percentage drawn in paintScene.
   */
  public final void onProgress(int current, int total)
  {
    this.progressDone = current;
    this.progressTotal = total;
  }
  
  public final void onComplete()
  {
    // After a finished request the client's games-played counter is reset, since its value was
    // just sent as gp.
    IClient client;
    if ((client = getClient(IManager.APP2_NAME)) != null) {
      client.resetGamesPlayed();
    }
  }
  
  /**
   * Handles a server reply. Non-empty data is parsed and saved, the operator is kept or detected
   * again, the new-content flags are updated, and a message about the version is shown. An empty
   * or null reply shows the error text with the loader's status.
   */
  public final void onData(byte[] updateData, int updateType)
  {
    if ((updateData != null) && (updateData.length > 0))
    {
      // The saved version is kept: the reply's version is only compared with it, and the saved
      // value is restored right after parsing. The stored version changes only at the next start,
      // through the readdefaults path.
      String oldVersion = (String)this.settings.get(versionKey);
      this.requestPending = false;
      
      parseSettings(updateData, true);
      
      this.dateReminderShown = true;
      
      Object forceOperator = this.settings.get(forceOperatorKey);
      String forceValue = null;
      String smsValue = null;
      if (forceOperator != null) {
        forceValue = (String)forceOperator;
      }
      Object smsSuccess;
      if ((smsSuccess = this.settings.get(smsSuccessKey)) != null) {
        smsValue = (String)smsSuccess;
      }
      // The operator is kept only when it was picked by hand and an SMS has succeeded. Otherwise
      // the operator settings are cleared and detection runs on the groups that may have just
      // arrived.
      if ((forceValue != null) && (!forceValue.equals("0")) && (smsValue != null) && (!smsValue.equals("0")))
      {
        restoreOperator();
      }
      else
      {
        this.settings.put(smsSuccessKey, "0");
        this.settings.put(locationCountryKey, "");
        this.settings.put(operatorIdKey, "");
        this.settings.put(forceOperatorKey, "0");
        this.operatorKnown = detectOperator();
      }
      String newVersion = (String)this.settings.get(versionKey);
      this.settings.put(versionKey, oldVersion);
      
      // Content counts as new whenever the reply left a first item with fields, even if it matches
      // what was shown before.
      this.newsNew = ((this.newsItems != null) && (this.newsItems[0] != null) && (this.newsItems[0].size() > 0));
      this.gamesNew = ((this.gameItems != null) && (this.gameItems[0] != null) && (this.gameItems[0].size() > 0));
      this.rankingNew = ((this.rankingTables != null) && (this.rankingTables.size() > 0));
      
      this.settings.put("notnews", this.newsNew ? "1" : "0");
      this.settings.put("notgames", this.gamesNew ? "1" : "0");
      this.settings.put("notranking", this.rankingNew ? "1" : "0");
      
      // A matching version shows a "no update" text chosen by the request type. A different
      // version shows a dismissable message whose confirm opens the update link, and it sets the
      // update badge.
      if (oldVersion.equals(newVersion))
      {
        switch (updateType)
        {
        case 0: 
          this.messageMenu.setText(texts[35], width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
          this.messageDismissable = false;
          break;
        case 1: 
          this.messageMenu.setText(texts[41], width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
          this.messageDismissable = false;
          break;
        default: 
          break;
        }
      }
      else
      {
        this.messageMenu.setText(texts[44], width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
        this.messageDismissable = true;
        this.updateNew = true;
        this.settings.put("notupdate", "1");
      }
      this.showingMessage = true;
      return;
    }
    this.messageMenu.setText(texts[31] + " / code: " + this.requestSender.status, width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
    this.showingMessage = true;
    this.messageDismissable = false;
  }
  
  /**
   * Copies the keys into an array in enumeration order, which a Hashtable does not fix. Callers
   * sort the result.
   */
  private static String[] keysToArray(Hashtable h)
  {
    String[] result = new String[h.size()];
    Enumeration e = h.keys();
    int counter = 0;
    while (e.hasMoreElements()) {
      result[(counter++)] = ((String)e.nextElement());
    }
    return result;
  }
  
  /**
   * Insertion sort that moves an item left while the comparator says its left neighbour is
   * smaller. This leaves the array in descending order for that comparator: under a plain numeric
   * comparison [1, 3, 2] becomes [3, 2, 1]. Equal items keep their order.
   */
  private static void sortArray(Object[] items, Comparator comparator)
  {
    // Insertion sort
    for (int index = 1; index < items.length; index++)
    {
      int loc = index;
      Object item = items[index];
      while ((loc > 0) && (comparator.compare(items[(loc - 1)], item) < 0))
      {
        items[loc] = items[(loc - 1)];
        loc--;
      }
      items[loc] = item;
    }
  }
  
  /**
   * Finds the operator whose number prefix starts the device's SMS center number. It builds a map
   * from every prefix to its operator, sorts the prefixes with OperatorNameComparator and takes
   * the first match. The sort order therefore decides which of two overlapping prefixes wins.
   * Returns false when the property is missing or nothing matches.
   */
  private boolean detectOperator()
  {
    String smsc;
    int index;
    // The center number is trimmed, and only the part after the first '+' is used when one is
    // present.
    if (((smsc = System.getProperty("wireless.messaging.sms.smsc")) != null) && ((index = (smsc = smsc.trim()).indexOf("+")) >= 0)) {
      smsc = smsc.substring(index + 1);
    }
    if ((smsc != null) && (smsc.length() > 0))
    {
      Hashtable allNumbers = new Hashtable();
      Enumeration groupEnum = this.operatorGroups.elements();
      while (groupEnum.hasMoreElements())
      {
        Enumeration itemEnum = ((Category)groupEnum.nextElement()).getItems();
        while (itemEnum.hasMoreElements())
        {
          Item operator;
          Enumeration numberEnum = (operator = (Item)itemEnum.nextElement()).getNumbers();
          while (numberEnum.hasMoreElements()) {
            // A prefix listed under two operators ends up with whichever operator was added last.
            allNumbers.put(numberEnum.nextElement(), operator);
          }
        }
      }
      String[] numbers;
      sortArray(numbers = keysToArray(allNumbers), new OperatorNameComparator());
      // The SMS center number is matched against the known operator prefixes
      for (int i = 0; i < numbers.length; i++) {
        // Empty prefixes are skipped because every string starts with the empty string.
        if ((numbers[i].length() > 0) && (smsc.startsWith(numbers[i])))
        {
          Item operator = (Item)allNumbers.get(numbers[i]);
          this.settings.put(locationCountryKey, operator.category.name);
          this.settings.put(operatorIdKey, operator.id);
          this.settings.put(forceOperatorKey, "0");
          this.currentGroup = operator.category;
          this.currentOperator = operator;
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Looks up the saved group name and operator id. When either one is no longer in operatorGroups,
   * the forced choice and SMS success are cleared and detection runs instead.
   */
  private void restoreOperator()
  {
    this.currentGroup = ((Category)this.operatorGroups.get(this.settings.get(locationCountryKey)));
    if (this.currentGroup != null) {
      this.currentOperator = this.currentGroup.getItem((String)this.settings.get(operatorIdKey));
    }
    if ((this.currentGroup != null) && (this.currentOperator != null))
    {
      this.operatorKnown = true;
      return;
    }
    this.settings.put(forceOperatorKey, "0");
    this.settings.put(smsSuccessKey, "0");
    this.operatorKnown = detectOperator();
  }
  
  /**
   * Turns each child of bd into a Category from its n, curr and k attributes, and each child of
   * that into an Item from n, id, sc and pr, with the texts of its children as number prefixes.
   * Groups are stored by name, so a repeated name replaces the earlier group.
   */
  private void parseOperators(XmlElement bdElement)
  {
    if ((bdElement != null) && (bdElement.getChildren() != null))
    {
      for (Enumeration groupEnum = bdElement.getChildren().elements(); groupEnum.hasMoreElements();)
      {
        XmlElement groupElement = (XmlElement)groupEnum.nextElement();
        Category category = new Category(groupElement.getAttribute("n"), groupElement.getAttribute("curr"), groupElement.getAttribute("k"));
        if (groupElement.getChildren() != null) {
          for (Enumeration itemEnum = groupElement.getChildren().elements(); itemEnum.hasMoreElements();)
          {
            XmlElement itemElement = (XmlElement)itemEnum.nextElement();
            Item item = new Item(itemElement.getAttribute("n"), itemElement.getAttribute("id"), itemElement.getAttribute("sc"), itemElement.getAttribute("pr"));
            if (itemElement.getChildren() != null) {
              for (Enumeration numberEnum = itemElement.getChildren().elements(); numberEnum.hasMoreElements();) {
                item.addNumber(((XmlElement)numberEnum.nextElement()).getText());
              }
            }
            category.addItem(item);
          }
        }
        this.operatorGroups.put(category.name, category);
      }
    }
  }
  
  /**
   * Reads an XML document with an optional settings block and news, games and ranking sections.
   * When saveSettings is true, each section found is written to its record (2, 3 or 4). A section
   * element without children empties that content and stores a single zero byte. A missing section
   * leaves existing content as it is. Any exception stops parsing the rest of the document.
   */
  private void parseSettings(byte[] saveData, boolean saveSettings)
  {
    try
    {
      Vector newsData = new Vector();
      Vector gamesData = new Vector();
      ByteArrayInputStream byteIn = new ByteArrayInputStream(saveData);
      InputStreamReader inputStreamReader = new InputStreamReader(byteIn, "UTF-8");
      XmlElement rootElement;
      Vector settingsNodes = (rootElement = new XmlBuilder().parse(inputStreamReader)).findAll("settings");
      XmlElement settingsNode = null;
      if ((settingsNodes != null) && (settingsNodes.size() > 0)) {
        settingsNode = (XmlElement)settingsNodes.elementAt(0);
      }
      if (settingsNode != null)
      {
        for (int i = 0; i < settingsNode.getChildren().size(); i++)
        {
          XmlElement child = (XmlElement)settingsNode.getChildren().elementAt(i);
          System.out.println("node name = " + child.getName());
          if (child.getName().equals(recommendContentKey))
          {
            Enumeration recommendEnum = child.getChildren().elements();
            // The array is sized by the number of lang children, and each text is placed at its
            // language's index; texts for unknown languages are dropped.
            this.recommendTexts = new String[child.getChildren().size()];
            while (recommendEnum.hasMoreElements())
            {
              XmlElement langNode = (XmlElement)recommendEnum.nextElement();
              int index;
              if ((index = indexOfLanguage(langNode.getAttribute("name"))) >= 0) {
                this.recommendTexts[index] = langNode.getText();
              }
            }
          }
          else if (child.getName().equals(bdKey))
          {
            // A bd element replaces all operator groups, not just the ones it names.
            this.operatorGroups.clear();
            parseOperators(child);
          }
          else
          {
            this.settings.put(child.getName(), child.getText());
          }
        }
        // The saved flags restore the badges. They must be "1" or "0": a value that is not a
        // number throws, and the outer catch then skips the content sections.
        String[] flagKeys = { "notnews", "notgames", "notranking", "notupdate" };
        for (int i = 0; i < flagKeys.length; i++)
        {
          Object value = this.settings.get(flagKeys[i]);
          boolean isSet = false;
          if (value != null) {
            isSet = Integer.parseInt((String)value) == 1;
          }
          switch (i)
          {
          case 0: 
            this.newsNew = isSet;
            break;
          case 1: 
            this.gamesNew = isSet;
            break;
          case 2: 
            this.rankingNew = isSet;
            break;
          case 3: 
            this.updateNew = isSet;
            break;
          default: 
            break;
          }
        }
      }
      
      Vector newsNodes;
      XmlElement newsNode;
      if (((newsNodes = rootElement.findAll("news")) != null) && (newsNodes.size() > 0)) {
        newsNode = (XmlElement)newsNodes.elementAt(0);
      } else {
        newsNode = null;
      }
      if ((newsNode != null) && (newsNode.getChildren() != null))
      {
        for (int i = 0; i < newsNode.getChildren().size(); i++)
        {
          XmlElement itemNode = (XmlElement)newsNode.getChildren().elementAt(i);
          System.out.println("node name = " + itemNode.getName());
          Hashtable tempItem = new Hashtable();
          for (int j = 0; j < itemNode.getChildren().size(); j++)
          {
            XmlElement field;
            // text and urltext are stored as per-language arrays. Every other field, including the
            // base64 img, is stored as plain text.
            if ((!(field = (XmlElement)itemNode.getChildren().elementAt(j)).getName().equals("text")) && (!field.getName().equals("urltext")))
            {
              tempItem.put(field.getName(), field.getText());
            }
            else
            {
              Enumeration textEnum = field.getChildren().elements();
              String[] localized = new String[field.getChildren().size()];
              while (textEnum.hasMoreElements())
              {
                XmlElement nodeLang = (XmlElement)textEnum.nextElement();
                int index;
                if ((index = indexOfLanguage(nodeLang.getAttribute("name"))) >= 0) {
                  localized[index] = nodeLang.getText();
                }
              }
              tempItem.put(field.getName(), localized);
            }
          }
          newsData.addElement(tempItem);
        }
        this.newsImages = new Image[newsData.size()];
        this.newsItems = new Hashtable[newsData.size()];
        String[] imageUrls;
        // imageUrls keeps the encoded image text of each item so the section can be written back
        // to its record without encoding the images again.
        loadItemImages(imageUrls = new String[newsData.size()], this.newsImages, this.newsItems, newsData);
        if (saveSettings) {
          saveRecord(buildContentXml(imageUrls, this.newsItems, 0), 2);
        }
        newsData.removeAllElements();
      }
      else if ((saveSettings) && (newsNode != null) && (newsNode.getChildren() == null))
      {
        this.newsImages = null;
        this.newsItems = null;
        saveRecord(new byte[] { 0 }, 2);
      }
      
      Vector gamesNodes;
      XmlElement gamesNode;
      if (((gamesNodes = rootElement.findAll("games")) != null) && (gamesNodes.size() > 0)) {
        gamesNode = (XmlElement)gamesNodes.elementAt(0);
      } else {
        gamesNode = null;
      }
      if ((gamesNode != null) && (gamesNode.getChildren() != null))
      {
        for (int i = 0; i < gamesNode.getChildren().size(); i++)
        {
          XmlElement itemNode = (XmlElement)gamesNode.getChildren().elementAt(i);
          System.out.println("node name = " + itemNode.getName());
          Hashtable item = new Hashtable();
          for (int j = 0; j < itemNode.getChildren().size(); j++)
          {
            XmlElement field;
            if ((!(field = (XmlElement)itemNode.getChildren().elementAt(j)).getName().equals("text")) && (!field.getName().equals("urltext")))
            {
              item.put(field.getName(), field.getText());
            }
            else
            {
              Enumeration textEnum = field.getChildren().elements();
              String[] localized = new String[field.getChildren().size()];
              while (textEnum.hasMoreElements())
              {
                XmlElement nodeLang = (XmlElement)textEnum.nextElement();
                int index;
                if ((index = indexOfLanguage(nodeLang.getAttribute("name"))) >= 0) {
                  localized[index] = nodeLang.getText();
                }
              }
              item.put(field.getName(), localized);
            }
          }
          gamesData.addElement(item);
        }
        this.gameImages = new Image[gamesData.size()];
        this.gameItems = new Hashtable[gamesData.size()];
        String[] imageUrls;
        loadItemImages(imageUrls = new String[gamesData.size()], this.gameImages, this.gameItems, gamesData);
        if (saveSettings) {
          saveRecord(buildContentXml(imageUrls, this.gameItems, 1), 3);
        }
        gamesData.removeAllElements();
      }
      else if ((saveSettings) && (gamesNode != null) && (gamesNode.getChildren() == null))
      {
        this.gameImages = null;
        this.gameItems = null;
        saveRecord(new byte[] { 0 }, 3);
      }
      
      Vector rankingNodes;
      XmlElement rankingNode;
      if (((rankingNodes = rootElement.findAll("ranking")) != null) && (rankingNodes.size() > 0)) {
        rankingNode = (XmlElement)rankingNodes.elementAt(0);
      } else {
        rankingNode = null;
      }
      if ((rankingNode != null) && (rankingNode.getChildren() != null))
      {
        // The existing Vector is reused, so anything holding a reference to it sees the new
        // tables.
        if (this.rankingTables != null) {
          this.rankingTables.removeAllElements();
        } else {
          this.rankingTables = new Vector();
        }
        for (int i = 0; i < rankingNode.getChildren().size(); i++)
        {
          XmlElement tableNode = (XmlElement)rankingNode.getChildren().elementAt(i);
          Hashtable tempItem = new Hashtable();
          Vector tempScores = new Vector();
          String dataSize;
          if (((dataSize = tableNode.getAttribute("size")) != null) && (dataSize.length() > 0)) {
            tempItem.put("size", dataSize);
          } else {
            tempItem.put("size", "10");
          }
          for (int j = 0; j < tableNode.getChildren().size(); j++)
          {
            XmlElement field = (XmlElement)tableNode.getChildren().elementAt(j);
            Hashtable score = new Hashtable();
            // result children become score rows. title, urltext and text become localized arrays,
            // and any other child is kept as plain text.
            if (field.getName().equals("result"))
            {
              score.put("rank", field.getAttribute("rank"));
              score.put("name", field.getAttribute("name"));
              score.put("result", field.getText());
              tempScores.addElement(score);
            }
            else if ((!field.getName().equals("title")) && (!field.getName().equals("urltext")) && (!field.getName().equals("text")))
            {
              tempItem.put(field.getName(), field.getText());
            }
            else
            {
              Enumeration textEnum = field.getChildren().elements();
              String[] localized = new String[field.getChildren().size()];
              while (textEnum.hasMoreElements())
              {
                XmlElement nodeLang = (XmlElement)textEnum.nextElement();
                int index;
                if ((index = indexOfLanguage(nodeLang.getAttribute("name"))) >= 0) {
                  localized[index] = nodeLang.getText();
                }
              }
              tempItem.put(field.getName(), localized);
            }
          }
          tempItem.put("results", tempScores);
          this.rankingTables.addElement(tempItem);
        }
        if (saveSettings)
        {
          saveRecord(buildRankingXml(), 4);
          return;
        }
      }
      else if ((saveSettings) && (rankingNode != null) && (rankingNode.getChildren() == null))
      {
        if (this.rankingTables != null) {
          this.rankingTables.removeAllElements();
        }
        saveRecord(new byte[] { 0 }, 4);
      }
      return;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  /**
   * Returns the position of a code in languageCodes, or -1 for an unknown or null code. Searching
   * from the end only matters if a code is listed twice.
   */
  private int indexOfLanguage(String language)
  {
    for (int i = this.languageCodes.length - 1; i >= 0; i--) {
      if (this.languageCodes[i].equals(language)) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Fills the target arrays from the parsed items: the img text is decoded as base64 image data,
   * and only text, urltext and url are copied. An image that fails to decode leaves a null slot
   * and the item still shows its text.
   */
  private static void loadItemImages(String[] imageUrls, Image[] images, Hashtable[] targetItems, Vector sourceItems)
  {
    for (int i = 0; i < sourceItems.size(); i++)
    {
      Hashtable sourceItem = (Hashtable)sourceItems.elementAt(i);
      if (imageUrls != null) {
        imageUrls[i] = ((String)sourceItem.get("img"));
      }
      if ((imageUrls[i] != null) && (imageUrls[i].length() > 0)) {
        try
        {
          ByteArrayInputStream byteIn = new ByteArrayInputStream(Base64.decode(imageUrls[i]));
          images[i] = Image.createImage(byteIn);
          byteIn.close();
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
        }
      }
      targetItems[i] = new Hashtable();
      targetItems[i].put("text", (String[])sourceItem.get("text"));
      // An item without a link has no url or urltext to copy.
      if (sourceItem.get("urltext") != null) {
        targetItems[i].put("urltext", (String[])sourceItem.get("urltext"));
      }
      if (sourceItem.get("url") != null) {
        targetItems[i].put("url", (String)sourceItem.get("url"));
      }
    }
  }
  
  /**
   * Writes the ranking tables back in the format parseSettings reads. Every table needs a title
   * array with one entry per language code. Returns a single zero byte, the empty marker, when
   * there are no tables or the build fails.
   */
  private byte[] buildRankingXml()
  {
    if ((this.rankingTables == null) || (this.rankingTables.size() == 0)) {
      return new byte[] { 0 };
    }
    try
    {
      StringBuffer xmlBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><ranking>");
      for (int i = 0; i < this.rankingTables.size(); i++)
      {
        Hashtable item = (Hashtable)this.rankingTables.elementAt(i);
        
        int rankingLimit = 10;
        if (item.get("size") != null) {
          rankingLimit = Integer.parseInt((String)item.get("size"));
        }
        xmlBuffer.append("<table size=\"" + rankingLimit + "\"><title>");
        
        int j;
        for (j = 0; j < this.languageCodes.length; j++) {
          xmlBuffer.append("<lang name=\"" + this.languageCodes[j] + "\">" + XmlParser.escape(((String[])item.get("title"))[j]) + "</lang>");
        }
        xmlBuffer.append("</title>");
        String str1;
        // urltext and url are written only for tables with a non-empty url, the same test
        // buildMenuItems uses for the link action.
        if (((str1 = (String)item.get("url")) != null) && (str1.length() > 0))
        {
          xmlBuffer.append("<urltext>");
          for (j = 0; j < this.languageCodes.length; j++) {
            xmlBuffer.append("<lang name=\"" + this.languageCodes[j] + "\">" + XmlParser.escape(((String[])item.get("urltext"))[j]) + "</lang>");
          }
          xmlBuffer.append("</urltext>");
          xmlBuffer.append("<url>" + XmlParser.escape((String)item.get("url")) + "</url>");
        }
        
        Vector results = (Vector)item.get("results");
        for (j = 0; j < results.size(); j++)
        {
          Hashtable resultItem = (Hashtable)results.elementAt(j);
          xmlBuffer.append("<result name=\"" + XmlParser.escape((String)resultItem.get("name")) + "\" rank=\"" + resultItem.get("rank") + "\">" + XmlParser.escape((String)resultItem.get("result")) + "</result>");
        }
        xmlBuffer.append("</table>");
      }
      xmlBuffer.append("</ranking></update>");
      byte[] uml = null;
      try
      {
        uml = xmlBuffer.toString().getBytes("UTF-8");
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      return uml;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return new byte[] { 0 };
  }
  
  /**
   * Writes news (type 0) or games (type 1) back in the format parseSettings reads. The base64
   * image text goes in unescaped, and text is written for every language code. An empty list gives
   * the single zero-byte marker.
   */
  private byte[] buildContentXml(String[] imageUrls, Hashtable[] contentItems, int dataType)
  {
    if ((imageUrls == null) || (imageUrls.length == 0)) {
      return new byte[] { 0 };
    }
    try
    {
      String rootNode = null;
      StringBuffer xmlBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>");
      switch (dataType)
      {
      case 0: 
        xmlBuffer.append("<news>");
        rootNode = "</news>";
        break;
      case 1: 
        xmlBuffer.append("<games>");
        rootNode = "</games>";
        break;
      default: 
        break;
      }
      
      for (int i = 0; i < imageUrls.length; i++)
      {
        int j;
        xmlBuffer.append("<item><img>");
        if (imageUrls[i] != null) {
          xmlBuffer.append(imageUrls[i]);
        }
        xmlBuffer.append("</img>");
        
        xmlBuffer.append("<text>");
        for (j = 0; j < this.languageCodes.length; j++) {
          xmlBuffer.append("<lang name=\"" + this.languageCodes[j] + "\">" + XmlParser.escape(((String[])contentItems[i].get("text"))[j]) + "</lang>");
        }
        xmlBuffer.append("</text>");
        
        // An item without a link is written without url and urltext.
        if (contentItems[i].get("url") != null) {
          xmlBuffer.append("<url>");
          xmlBuffer.append(XmlParser.escape((String)contentItems[i].get("url")));
          xmlBuffer.append("</url>");
        }
        
        if (contentItems[i].get("urltext") != null) {
          xmlBuffer.append("<urltext>");
          for (j = 0; j < this.languageCodes.length; j++) {
            xmlBuffer.append("<lang name=\"" + this.languageCodes[j] + "\">" + XmlParser.escape(((String[])contentItems[i].get("urltext"))[j]) + "</lang>");
          }
          xmlBuffer.append("</urltext>");
        }
        xmlBuffer.append("</item>");
      }
      
      xmlBuffer.append(rootNode);
      xmlBuffer.append("</update>");
      byte[] uml = null;
      try
      {
        uml = xmlBuffer.toString().getBytes("UTF-8");
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      return uml;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return new byte[] { 0 };
  }
  
  /**
   * True only while tqmhost is "0", which the first-run setup stores when the config has no gsid.
   */
  public final boolean showEnterNickName()
  {
    String str;
    if (((str = (String)this.settings.get(tqmHostKey)) != null) && (str.equals("0"))) {
      return true;
    }
    return false;
  }
  
  /**
   * Both getters need an operator to be set first, through detection, restore or manual choice.
   */
  public final String getCurrency()
  {
    return this.currentGroup.current;
  }
  
  public final String getPrice()
  {
    return this.currentOperator.priority;
  }
  
  /**
   * Builds the text of the highscore SMS from fields separated by spaces: the group key, G and the
   * installation id with its dashes removed (TS and timestamp in sid mode), NI nickname, the
   * caller's parameters, LN language, TR price, GP games played, NR check characters, HD handset,
   * and SM center number when there is room. The whole text is upper-cased.
   */
  public final String getHighscoreSmsText(Hashtable parameters)
  {
    String gsid = (String)this.settings.get(gsidKey);
    StringBuffer buffer = new StringBuffer(this.currentGroup.key);
    if ((gsid != null) && (gsid.length() > 0))
    {
      // Every dash is removed: "ab-cd-ef" becomes "abcdef".
      for (int j = gsid.indexOf("-"); j >= 0; j = gsid.indexOf("-")) {
        gsid = gsid.substring(0, j) + gsid.substring(j + 1);
      }
      buffer.append(" G " + gsid);
    }
    else
    {
      String sid = (String)this.settings.get(sidKey);
      String timestamp = (String)this.settings.get(timestampKey);
      for (int i = sid.indexOf("-"); i >= 0; i = sid.indexOf("-")) {
        sid = sid.substring(0, i) + sid.substring(i + 1);
      }
      buffer.append(" G " + sid + " TS" + timestamp);
    }
    
    String updateNick = (String)this.settings.get(updateNickKey);
    // In sid mode the nickname is always sent. In gsid mode it is sent only after passNickname
    // flagged a change, and the flag is cleared here.
    if ((gsid == null) || (gsid.length() <= 0) || ((updateNick != null) && (updateNick.equals("1"))))
    {
      String nick = (String)this.settings.get(nickKey);
      buffer.append(" NI" + UrlEncoder.encode(nick));
      this.settings.remove(updateNickKey);
    }
    // Each parameter is appended as its name followed directly by its value, in the table's
    // enumeration order.
    Enumeration parameterNames = parameters.keys();
    while (parameterNames.hasMoreElements())
    {
      String name = (String)parameterNames.nextElement();
      String value = (String)parameters.get(name);
      buffer.append(" " + name + value);
    }
    
    buffer.append(" LN");
    // Registered language ids are mapped to two-letter codes, and any other id falls back to "EN".
    switch (getLanguage())
    {
    case 1: 
      buffer.append("DE");
      break;
    case 4: 
      buffer.append("IT");
      break;
    case 5: 
      buffer.append("ES");
      break;
    case 7: 
      buffer.append("EN");
      break;
    case 8: 
      buffer.append("AR");
      break;
    case 9: 
      buffer.append("FR");
      break;
    case 13: 
      buffer.append("NL");
      break;
    case 14: 
      buffer.append("PT");
      break;
    case 15: 
      buffer.append("VI");
      break;
    case 16: 
      buffer.append("ID");
      break;
    case 17: 
      buffer.append("MS");
      break;
    default: 
      buffer.append("EN");
      break;
    }
    
    buffer.append(" TR" + UrlEncoder.encode(getPrice()));
    buffer.append(" GP" + getClient(IManager.APP2_NAME).getGamesPlayed());
    
    // Two check characters are picked from the client's pattern using a CRC of the text so far
    String caseInsStr = buffer.toString().toUpperCase();
    String pattern = getClient(IManager.APP2_NAME).getCrcPattern();
    Crc32 crc32 = new Crc32();
    byte[] crcBytes = caseInsStr.getBytes();
    int checksum = crc32.checksum(crcBytes, crcBytes.length, 0);
    
    // The CRC is taken as an unsigned 32-bit value. The first character index is that value modulo
    // the pattern length, and the second uses the value shifted right by 9. For a value of 1000
    // and a 36-character pattern these are 28 and 1.
    int offset1 = (int)(Math.abs(checksum & 0xFFFFFFFFL) % pattern.length());
    int offset2 = (int)((Math.abs(checksum & 0xFFFFFFFFL) >> 9) % pattern.length());
    
    String newPattern = new String(new char[] {
      pattern.charAt(offset1), 
      pattern.charAt(offset2)
    });
    buffer.append(" NR" + UrlEncoder.encode(newPattern));
    
    String handset;
    if (((handset = (String)this.settings.get(handsetKey)) != null) && (handset.length() > 0)) {
      buffer.append(" HD" + (String)this.settings.get(handsetKey));
    }
    String smsc = System.getProperty("wireless.messaging.sms.smsc");
    if (smsc != null)
    {
      smsc = smsc.trim();
      int i = smsc.indexOf("+");
      if (i >= 0) {
        smsc = smsc.substring(i + 1);
      }
    }
    else
    {
      smsc = "";
    }
    // The SM field, which adds the center number plus 4 characters, is included only while the
    // text stays under 120 characters. It comes after the check characters, so it is not covered
    // by them.
    if (buffer.length() < 116 - smsc.length()) {
      buffer.append(" SM" + smsc + "A");
    }
    return buffer.toString().toUpperCase();
  }
  
  /**
   * Saves a non-empty nickname at once. In gsid mode it also sets updatenick, so the next request
   * or highscore SMS carries the nickname once.
   */
  public final void passNickname(String nickname)
  {
    if ((nickname != null) && (nickname.length() > 0))
    {
      this.settings.put(nickKey, nickname);
      String gsid;
      if (((gsid = (String)this.settings.get(gsidKey)) != null) && (gsid.length() > 0)) {
        this.settings.put(updateNickKey, "1");
      }
      saveRecord(buildSettingsXml(), 0);
    }
  }
  
  /**
   * Any non-negative status counts as success. This lets onData and the next start keep an
   * operator chosen by hand.
   */
  public final void passSmsStatus(int statusCode)
  {
    if (statusCode >= 0)
    {
      this.settings.put(smsSuccessKey, "1");
      saveRecord(buildSettingsXml(), 0);
    }
  }
  
  public final String getSmsNumber()
  {
    return this.currentOperator.shortCode;
  }
  
  /**
   * A received SMS is shown as "sender: text" in the message panel, and only confirm closes it.
   */
  public final void onSmsReceived(String from, String text)
  {
    this.showingMessage = true;
    this.messageDismissable = false;
    this.messageMenu.setText(from + ": " + text, width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
  }
  
  public final void onSmsSend(int status)
  {
    // A send counts as successful only when its status is non-negative and arrives within 30
    // seconds of the send. Otherwise the pending SMS is cancelled and the status code is shown.
    if ((status >= 0) && (System.currentTimeMillis() - this.smsSentTime <= 30000L))
    {
      this.messageMenu.setText(texts[39], width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
    }
    else
    {
      getManager().cancelSms();
      this.messageMenu.setText(texts[31] + " / code: " + status, width, Math.min(this.textFont.getLineHeight() * 6, height >> 1));
    }
    this.messageDismissable = false;
    this.showingMessage = true;
  }
  
  public final void onAudioChange(boolean newAudioOn)
  {
    this.audioOn = newAudioOn;
  }
  
  /**
   * Serialises every settings entry as an element named by its key, then the operator groups, the
   * recommend texts and the four flags. The flags come last, so when parsed back they overwrite
   * the older notnews to notupdate entries copied from settings. recommendTexts must be set before
   * this is called.
   */
  private byte[] buildSettingsXml()
  {
    StringBuffer xmlBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><settings>");
    
    for (Enumeration keys = this.settings.keys(); keys.hasMoreElements();)
    {
      String key = (String)keys.nextElement();
      String data = (String)this.settings.get(key);
      xmlBuffer.append("<" + key + ">" + XmlParser.escape(data) + "</" + key + ">");
    }
    
    Enumeration bdEnum = this.operatorGroups.elements();
    xmlBuffer.append("<bd>");
    while (bdEnum.hasMoreElements()) {
      xmlBuffer.append(((Category)bdEnum.nextElement()).toXml());
    }
    xmlBuffer.append("</bd>");
    
    xmlBuffer.append("<recommendcontent>");
    for (int index = 0; index < this.recommendTexts.length; index++) {
      xmlBuffer.append("<lang name=\"" + this.languageCodes[index] + "\">" + XmlParser.escape(this.recommendTexts[index]) + "</lang>");
    }
    xmlBuffer.append("</recommendcontent>");
    
    xmlBuffer.append("<notnews>" + (this.newsNew ? "1" : "0") + "</notnews>");
    xmlBuffer.append("<notgames>" + (this.gamesNew ? "1" : "0") + "</notgames>");
    xmlBuffer.append("<notranking>" + (this.rankingNew ? "1" : "0") + "</notranking>");
    xmlBuffer.append("<notupdate>" + (this.updateNew ? "1" : "0") + "</notupdate>");
    
    xmlBuffer.append("</settings></update>");
    System.out.println(xmlBuffer.toString());
    
    byte[] uml = null;
    try
    {
      uml = xmlBuffer.toString().getBytes("UTF-8");
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return uml;
  }
  
  /**
   * Stores data under index recordId as record recordId + 1, since record ids start at 1. When
   * that record does not exist yet the data is appended as the next record, so indices have to be
   * written in order: index 4 written to a store holding one record becomes record 2. Only
   * RecordStoreException is caught, and such a failure drops the write.
   */
  private static void saveRecord(byte[] dataToSave, int recordId)
  {
    RecordStore recordStore = null;
    try
    {
      if (recordId + 1 > (recordStore = RecordStore.openRecordStore("wrapper", true)).getNumRecords()) {
        recordStore.addRecord(dataToSave, 0, dataToSave.length);
      } else {
        recordStore.setRecord(recordId + 1, dataToSave, 0, dataToSave.length);
      }
      recordStore.closeRecordStore();
    }
    catch (RecordStoreException exception)
    {
      if (recordStore != null) {
        try
        {
          recordStore.closeRecordStore();
        }
        catch (RecordStoreException exception2)
        {
          exception2.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Reads the record for index recordId (record recordId + 1). Returns null when that record does
   * not exist or the store cannot be read.
   */
  private static byte[] loadRecord(int recordId)
  {
    byte[] result = null;
    try
    {
      RecordStore recordStore;
      if (recordId + 1 <= (recordStore = RecordStore.openRecordStore("wrapper", true)).getNumRecords()) {
        result = recordStore.getRecord(recordId + 1);
      }
      recordStore.closeRecordStore();
    }
    catch (RecordStoreException exception)
    {
      exception.printStackTrace();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return result;
  }
  
  /**
   * Returns the number of records in the store, or 0 when it cannot be opened. State 21 uses it to
   * decide whether the content records already exist.
   */
  private static int recordCount()
  {
    int result = 0;
    try
    {
      RecordStore recordStore;
      result = (recordStore = RecordStore.openRecordStore("wrapper", true)).getNumRecords();
      recordStore.closeRecordStore();
    }
    catch (RecordStoreException exception)
    {
      exception.printStackTrace();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return result;
  }
  
  /**
   * Loads a PNG named by the resource table from the wrapper's resource folder. It returns null on
   * an I/O error, so callers that convert the image fail later instead of here.
   */
  public static Image loadImage(int imageIndex)
  {
    try
    {
      return Image.createImage("/com/lannolor/wrapper/" + ResourceTable.resourceNames[imageIndex] + ".png");
    }
    catch (IOException exception)
    {
      System.out.println("loadImage(int): error loading image");
      exception.printStackTrace();
    }
    return null;
  }
  
  /**
   * Returns null when the sprite cannot be built, and the error is only printed.
   */
  private static Sprite loadSprite(int imageIndex)
  {
    Sprite sprite = null;
    try
    {
      sprite = createSprite(imageIndex);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return sprite;
  }
  
  /**
   * The form's command only brings the canvas back. The typed number stays in smsTextField for
   * paintScene and the send action.
   */
  public final void commandAction(Command command, Displayable displayable)
  {
    if (command.equals(this.smsCommand)) {
      showCanvas();
    }
  }
}
