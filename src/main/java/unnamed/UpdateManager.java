/*
 * Keeps an application's settings, content and billing operator in step across a ten-slot record
 * store, a bundled configuration and server replies. The constructor merges stored and bundled
 * XML, then reconciles user ids with peer record stores. parseConfig and its section parsers are
 * the one path by which XML reaches the fields, and the build*Xml methods write the fields back to
 * fixed slots: 0 settings, 1 news, 2 games, 3 ranking, 4 user ids, 5 peer list, 6 a "1.1" marker,
 * and 7 to 9 queued stats. setState and showState drive the screens; showState either shows a
 * screen or starts a request whose answer arrives in onText, which parses it and picks the next
 * state. Operator detection chooses a billing country and operator from device properties, and
 * buildAgent turns that choice into the signed billing text.
 */
package unnamed;

import com.lannolor.agave.SharedRecordStore;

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

/**
 * Listens both to the URL requests it starts (onText, onValue) and to the messaging profile
 * (onCode, onMessage), so every outcome comes back here and is turned into a setState call.
 */
final class UpdateManager implements Callback, MessageCallback {
    /**
     * String-to-string configuration that buildSettingsXml persists to slot 0; keys come from the
     * settings element plus runtime ones such as lastupdate, countrycode, operatorid, timestamp
     * and forceoperator.
     */
    Hashtable settings;

    /**
     * Billing countries keyed by GroupNode.mode, which is the mc attribute or a running index; set
     * to null by setOperator and by the main menu, and reloaded from the bundled billing file when
     * needed.
     */
    Hashtable operators;

    /**
     * ItemGroup entries parsed from rmslist, each a name plus item names; every name/item pair
     * opens a peer tqmusid store that user ids are read from and copied to.
     */
    private Vector peers;

    GroupNode currentCountry;

    ObjectEntry currentOperator;

    EntryInfo entryInfo;

    /**
     * State currently on screen, and the second argument of the setState call that showed it; both
     * change only at the very end of setState.
     */
    int currentState;

    int previousState;

    /**
     * Copies of currentState and previousState taken at the start of setState, before the new
     * screen is built; state 65 reads lastState into mode.
     */
    private int lastState;

    private int lastPrevious;

    /**
     * Target of the setState call in progress; showState reads this rather than currentState,
     * which still holds the old state while the new screen is built.
     */
    private int pendingState;

    /**
     * Flag argument of the latest setState call; state 13 closes the wrapper only when it is 0.
     */
    private int pendingFlag;

    /**
     * Action codes of the main-menu rows, in the same order as the row labels given to the
     * display.
     */
    int[] menuCodes;

    /**
     * Per-language text from recommendcontent, aligned with langSigs positions; state 6 uses the
     * current language's entry as the default input.
     */
    String[] menuLabels;

    /**
     * Parallel arrays from the translation element: langSigs[i] is a language signature and
     * langTexts[i] its packed UI text, which loadStrings splits into texts. Every per-language
     * String[] in news, games and ranking is indexed by these same positions.
     */
    private String[] langSigs;

    private String[] langTexts;

    /**
     * State number kept for later use: states 59 and 61 store 1, state 16 stores 6, and state 65
     * stores the state shown before the login form.
     */
    int mode;

    /**
     * True once restoreOperator or detectOperator has settled both a country and an operator.
     */
    boolean hasOperator;

    /**
     * Set by a fresh setup, by a parsed reply and by the progress screen, and cleared by the main
     * menu; while it is true the country list in state 7 has no back key.
     */
    boolean busy;

    boolean dateShown;

    private boolean firstLaunch;

    /**
     * Outcome of checkUpdateDue: whether an update request is due.
     */
    boolean shouldUpdate;

    /**
     * One-shot request for an update; checkUpdateDue reads it and clears it.
     */
    boolean pendingRefresh;

    /**
     * Set when a reply has been parsed and cleared by the main menu; while set, checkUpdateDue
     * does not ask for another update.
     */
    private boolean resultsReady;

    /**
     * Time this object was built, compared with the last update time in checkUpdateDue.
     */
    private Date startDate;

    private Date lastUpdateDate;

    private String[] newsImages;

    private String[] gameImages;

    /**
     * One map per news item holding text and urltext (String[] by language) and url; null when the
     * last parse found no items. newsImages holds the img value of the item at the same index.
     */
    private Hashtable[] newsItems;

    Hashtable[] gameItems;

    /**
     * One map per ranking table: size, url, per-language title/text/urltext arrays, and under
     * table a Vector of maps with rank, name and result.
     */
    Vector rankings;

    /**
     * UI strings of the current language, filled by loadStrings and read by fixed index throughout
     * showState.
     */
    String[] texts;

    /**
     * These flags mirror the notnews, notgames, notranking and notupdate settings as "1" or "0"
     * and mark main-menu rows; the first three are cleared when their screen is opened.
     */
    private boolean hasNews;

    private boolean hasGames;

    private boolean hasRanking;

    private boolean notUpdate;

    /**
     * Country name to country mode, built for the country list in state 7.
     */
    Hashtable billingByCountry;

    /**
     * Sorted names shown in the country list (state 7) and in the operator list (state 8).
     */
    String[] billingNames;

    String[] operatorNames;

    /**
     * Country whose operators state 8 lists.
     */
    GroupNode pendingCountry;

    /**
     * Request in flight; onText sets it back to null first thing.
     */
    private Request currentRequest;

    /**
     * Zero-based page of the news, games and ranking screens and their page count; the previous
     * key (105) and next key (104) appear only when such a page exists.
     */
    int pageIndex;

    int pageCount;

    /**
     * URL behind the action key 106 of the current page, or null.
     */
    String actionUrl;

    /**
     * Soft keys of the current screen; hasSoftkey searches them.
     */
    private SoftKey[] softkeys;

    private String fbUrl;

    private String twUrl;

    private String fbName;

    private String twName;

    /**
     * Request type that state 9 sends; type 11 selects a different progress text, and type 15
     * hides progress percentages in onValue.
     */
    int progressState;

    /**
     * User ids and login fields persisted in slot 4 and copied to peer stores in the layout of
     * buildUserXml.
     */
    private String usid;

    private String uuid;

    private String tqpLog;

    private String tqpPassword;

    String tqpNick;

    private boolean tqpSubscribe;

    /**
     * Form values keyed tqplog, tqpp, tqpnick and tqpsubscribe for a type 14 request; read when
     * the request is built and again, on success, in onText.
     */
    Hashtable pendingParams;

    /**
     * Type of the request in flight, set by startRequest; onText branches on it to handle the
     * reply.
     */
    private int requestType;

    /**
     * Set by buildAgent when the billing entry's upperCode is DO; onCode then starts the
     * background task instead of finishing.
     */
    private boolean doOperator;

    /**
     * Number shown by the error screen (state 58): the code attribute of an error element, 100
     * after a parse exception, or 120 to 123 for failed requests.
     */
    private int resultCode;

    /**
     * Read only through timeoutOf.
     */
    private int timeoutMillis;

    /**
     * Timestamp one above the stored one, produced when a type 14 request switches to another
     * login; saved to settings only after that request succeeds.
     */
    private String newTimestamp;

    /**
     * System property names tried in order for MCC, MNC and IMSI; the first value that is
     * non-empty and not the text "null" is used.
     */
    private final String[] mccKeys;

    private final String[] mncKeys;

    private final String[] imsiKeys;

    private final AppController host;

    /**
     * Loads settings, content and user ids at start-up. Both branches end with settings written to
     * slot 0, the peer list reloaded and user ids taken from a peer or from slot 4; an exception
     * inside a branch is printed and start-up goes on with whatever was parsed by then.
     */
    public UpdateManager(AppController host) {
        doOperator = false;
        timeoutMillis = 20000;
        mccKeys = new String[]{"MCC", "System.MCC", "phone.mcc", "mcc",
                "com.sonyericsson.net.cmcc", "com.nokia.mid.mcc",
                "com.nokia.mid.countrycode"};
        mncKeys = new String[]{"MNC", "System.MNC", "phone.mnc", "mnc",
                "com.sonyericsson.net.cmnc", "com.nokia.mid.mnc",
                "com.nokia.mid.networkid", "com.nokia.mid.networkID"};
        imsiKeys = new String[]{"System.IMSI", "IMSI", "phone.imsi", "imsi",
                "com.sonyericsson.imsi", "com.nokia.mid.mobinfo.IMSI",
                "com.nokia.mid.imsi", "com.samsung.imei", "com.siemens.imei"};
        usid = null;
        uuid = null;
        tqpLog = null;
        tqpPassword = null;
        startDate = new Date();
        firstLaunch = true;
        dateShown = true;
        shouldUpdate = true;
        newTimestamp = null;
        this.host = host;
        // All state fields start at -1, which no case in showState handles.
        currentState = -1;
        previousState = -1;
        lastState = -1;
        lastPrevious = -1;
        pendingState = -1;
        pendingFlag = -1;
        settings = new Hashtable();
        peers = new Vector();
        hasOperator = false;
        // Bundled config bytes; parsed in the first branch, and in the second branch re-read to
        // compare sid, version and nick with the stored values.
        byte[] bytes = readResource("/com/lannolor/wrapper/config.cfg");
        // When the record store reports open, every slot is written from scratch from the bundled
        // config; otherwise stored data is merged with it.
        if (AppController.getRecordStore(host).isOpen()) {
            try {
                // busy marks this first configuration, so the country list in state 7 appears
                // without a back key.
                busy = true;
                AppController.setPendingNumber(host, "UTF-8");
                // Opens the single-argument tqmusid store and writes an empty slot 0; peers are
                // opened under the same store name in readSharedUserId.
                SharedRecordStore store = new SharedRecordStore("tqmusid");
                store.writeSlot("", 0);
                // Runtime keys start empty so parseConfig can overwrite them; timestamp is the
                // setup time in milliseconds, later sent as ts and in buildAgent.
                settings.put("lastupdate", "");
                settings.put("countrycode", "");
                settings.put("operatorid", "");
                settings.put("timestamp", String.valueOf(System
                        .currentTimeMillis()));
                parseConfig(bytes, false);
                loadBilling();
                // Normalises tqmhost to exactly "1" or "0"; any other or missing value becomes
                // "0".
                String v = (String) settings.get("tqmhost");
                if ((v != null) && v.equals("1"))
                    settings.put("tqmhost", "1");
                else
                    settings.put("tqmhost", "0");
                // Slot 5 receives the peer list just parsed, slot 6 the "1.1" marker the other
                // branch checks to choose the stored encoding, and slot 9 a stats count of 0.
                AppController.getRecordStore(host).writeSlot("", 0);
                AppController.getRecordStore(host).writeSlot("", 1);
                AppController.getRecordStore(host).writeSlot("", 2);
                AppController.getRecordStore(host).writeSlot("", 3);
                AppController.getRecordStore(host).writeSlot("", 4);
                AppController.getRecordStore(host).writeSlot(buildRmsListXml(),
                        5);
                AppController.getRecordStore(host).writeSlot("1.1", 6);
                AppController.getRecordStore(host).writeSlot("", 7);
                AppController.getRecordStore(host).writeSlot("", 8);
                AppController.getRecordStore(host).writeSlot("0", 9);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            busy = false;
            String existing = null;
            Hashtable<String, String> code = new Hashtable<String, String>();
            try {
                byte[] stored;
                // A missing slot 6 marker means slot 0 is read with the platform default encoding;
                // the bundled config is then re-applied in UTF-8 and slots 1 to 6 are cleared.
                existing = AppController.getRecordStore(host).readSlot(6);
                if (existing == null) {
                    AppController.setPendingNumber(host, null);
                    AppController.getRecordStore(host).setEncoding(
                            AppController.getPendingNumber(host));
                    stored = AppController.getRecordStore(host).readSlot(0)
                            .getBytes();
                } else {
                    // With the marker present everything is UTF-8, and the stored peer list is
                    // loaded before slot 0 is parsed.
                    AppController.setPendingNumber(host, "UTF-8");
                    AppController.getRecordStore(host).setEncoding(
                            AppController.getPendingNumber(host));
                    loadRmsList();
                    stored = AppController.getRecordStore(host).readSlot(0)
                            .getBytes(AppController.getPendingNumber(host));
                }
                // Stored settings are parsed first, so the bundled config applied after them, when
                // the marker is missing, overrides them.
                parseConfig(stored, false);
                if (existing == null) {
                    AppController.setPendingNumber(host, "UTF-8");
                    AppController.getRecordStore(host).setEncoding(
                            AppController.getPendingNumber(host));
                    parseConfig(bytes, false);
                    AppController.getRecordStore(host).writeSlot("", 1);
                    AppController.getRecordStore(host).writeSlot("", 2);
                    AppController.getRecordStore(host).writeSlot("", 3);
                    AppController.getRecordStore(host).writeSlot("", 4);
                    AppController.getRecordStore(host).writeSlot(
                            buildRmsListXml(), 5);
                    AppController.getRecordStore(host).writeSlot("", 6);
                }
                // If slot 9 exists, a pending stat in slot 8 is merged into slot 7; if not, the
                // three stats slots are initialised.
                if (AppController.getRecordStore(host).readSlot(9) != null)
                    pushRmsEntry();
                else {
                    AppController.getRecordStore(host).writeSlot("", 7);
                    AppController.getRecordStore(host).writeSlot("", 8);
                    AppController.getRecordStore(host).writeSlot("0", 9);
                }
                // Stored settings hold only the chosen country, because buildSettingsXml writes
                // just currentCountry under bd, so at most one entry means a saved choice to
                // restore. More entries mean a full list, which is dropped and replaced from the
                // bundled billing file with busy set.
                if (operators == null || operators.size() <= 1) {
                    restoreOperator();
                } else {
                    operators.clear();
                    operators = null;
                    busy = true;
                    loadBilling();
                }
                // Rescans the bundled config only for nick, version, gsid, sid and handset,
                // mapping each to its text or to "" when no text follows.
                ByteArrayInputStream in = new ByteArrayInputStream(bytes);
                InputStreamReader reader;
                if (AppController.getPendingNumber(host) == null)
                    reader = new InputStreamReader(in);
                else
                    reader = new InputStreamReader(in, AppController
                            .getPendingNumber(host));
                ErrorContext parser = new ErrorContext(reader);
                ParseEvent event;
                // The parse loops here stop at event type 8, treat type 16 as a closing tag, and
                // read a type 128 event right after a start tag as its text.
                while ((event = parser.nextEvent()).getType() != 8) {
                    String data;
                    if ((data = event.getData()) == null)
                        continue;
                    if (event.getType() == 16)
                        continue;
                    if (data.equals("nick") || data.equals("version")
                            || data.equals("gsid") || data.equals("sid")
                            || data.equals("handset")) {
                        ParseEvent nextEvent;
                        if ((nextEvent = parser.nextEvent()).getType() == 128)
                            code.put(data, nextEvent.getText());
                        else
                            code.put(data, "");
                    }
                }
                in.close();
                // The marker is rewritten after the merge, so the next start-up takes the UTF-8
                // path.
                AppController.getRecordStore(host).writeSlot("1.1", 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // readdefaults "yes", left by state 14 before it opens the update link, or a bundled
            // version that differs from the stored one makes the bundled version and handset
            // current, stamps lastupdate and clears the notupdate setting.
            String newsVersion = (String) settings.get("readdefaults");
            String currentSid = (String) settings.get("sid");
            String incomingSid = (String) code.get("sid");
            String incomingHandset = (String) code.get("handset");
            String currentVersion = (String) settings.get("version");
            String incomingVersion = (String) code.get("version");
            if (((newsVersion != null) && newsVersion.equals("yes"))
                    || ((incomingVersion != null) && (currentVersion != null) && !incomingVersion
                            .equals(currentVersion))) {
                settings.put("version", incomingVersion);
                if (newsVersion != null)
                    settings.remove("readdefaults");
                settings.put("lastupdate", String
                        .valueOf(new Date().getTime()));
                settings.put("handset", incomingHandset);
                notUpdate = false;
                settings.put("notupdate", "0");
            } else if ((incomingSid != null) && (incomingSid.length() > 0)
                    && !incomingSid.equals(currentSid)) {
                // Otherwise a non-empty bundled sid that differs from the stored one resets the
                // record store and clears slots 0 to 9 (slot 0 is rewritten below), keeping sid,
                // version, handset and a non-blank trimmed nick.
                settings.put("sid", (String) code.get("sid"));
                String nick;
                if (((nick = (String) code.get("nick")) != null)
                        && (nick.trim().length() > 0))
                    settings.put("nick", nick.trim());
                settings.put("version", (String) code.get("version"));
                settings.put("handset", incomingHandset);
                AppController.getRecordStore(host).reset();
                notUpdate = false;
                settings.put("notupdate", "0");
                AppController.getRecordStore(host).writeSlot("", 0);
                AppController.getRecordStore(host).writeSlot("", 1);
                AppController.getRecordStore(host).writeSlot("", 2);
                AppController.getRecordStore(host).writeSlot("", 3);
                AppController.getRecordStore(host).writeSlot("", 4);
                AppController.getRecordStore(host).writeSlot(buildRmsListXml(),
                        5);
                AppController.getRecordStore(host).writeSlot("1.1", 6);
                AppController.getRecordStore(host).writeSlot("", 7);
                AppController.getRecordStore(host).writeSlot("", 8);
                AppController.getRecordStore(host).writeSlot("0", 9);
            }
        }
        // Both branches meet here: settings are persisted, and the peer list in slot 5 is reloaded
        // so readSharedUserId can walk it.
        AppController.getRecordStore(host).writeSlot(buildSettingsXml(), 0);
        loadRmsList();
        // A usid found in any peer store wins and is saved to slot 4 without writing to peers;
        // otherwise the ids in slot 4 are parsed and pushed to every peer.
        readSharedUserId();
        if ((usid != null) && (usid.length() > 0)) {
            AppController.getRecordStore(host).writeSlot(buildUserXml(), 4);
            return;
        }
        String s = AppController.getRecordStore(host).readSlot(4);
        try {
            if ((s != null) && (s.length() > 0))
                parseUserIds(s.getBytes("UTF-8"));
            shareUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds peers from the text in slot 5 when there is any; parse errors are printed and leave
     * the peers parsed so far in place.
     */
    private void loadRmsList() {
        try {
            String s = null;
            if (((s = AppController.getRecordStore(host).readSlot(5)) != null)
                    && (s.length() > 0)) {
                ByteArrayInputStream in = new ByteArrayInputStream(
                        s.getBytes("UTF-8"));
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                ErrorContext parser = new ErrorContext(reader);
                parseRmsList(parser);
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the pending entry in slot 8 onto the comma-separated list in slot 7 and counts it in
     * slot 9. When the list is longer than 10000 characters and begins with '{', its first entry
     * is cut off before the new one is added.
     */
    private void pushRmsEntry() {
        String existing = AppController.getRecordStore(host).readSlot(7);
        String countRms = AppController.getRecordStore(host).readSlot(9);
        int count = 0;
        if ((countRms != null) && (countRms.length() > 0))
            count = Integer.parseInt(countRms);
        if ((count > 0) && (existing.length() > 10000)
                && (existing.charAt(0) == '{')) {
            // drop the oldest entry: cut after the '}' closing the leading '{'
            int pos = 0;
            // Brace depth starts at 1 for the leading '{', and each step jumps to whichever of the
            // next '{' or '}' comes first. Example: in "{a{b}},{c}" pos goes to 2 (depth 2), 4
            // (depth 1) and 5 (depth 0), and substring(7) leaves "{c}".
            int depth = 1;
            while ((pos < existing.length()) && (depth != 0)) {
                int open = existing.indexOf("{", pos + 1);
                int close = existing.indexOf("}", pos + 1);
                // With no brace left the loop ends without cutting.
                if ((open < 0) && (close < 0))
                    break;
                if ((open < 0) || ((close >= 0) && (open > close))) {
                    pos = close;
                    --depth;
                } else {
                    pos = open;
                    ++depth;
                }
                if (depth == 0) {
                    // The comma that joined the dropped entry to the next one goes with it.
                    existing = existing.substring(Math.min(pos + 2, existing.length()));
                    break;
                }
            }
            --count;
        }
        String s;
        // Only a non-empty slot 8 adds an entry; with count 0 it replaces slot 7 instead of
        // appending, so no leading comma appears. Example: slot 7 "{a}", count 1 and slot 8 "{b}"
        // give "{a},{b}" and count 2.
        if (((s = AppController.getRecordStore(host).readSlot(8)) != null)
                && (s.length() > 0)) {
            if (count > 0)
                AppController.getRecordStore(host).writeSlot(
                        existing + "," + s, 7);
            else
                AppController.getRecordStore(host).writeSlot(s, 7);
            AppController.getRecordStore(host).writeSlot("", 8);
            ++count;
            AppController.getRecordStore(host).writeSlot(String.valueOf(count),
                    9);
        }
    }

    /**
     * Reads a resource fully into bytes, one byte at a time; returns null when reading fails,
     * because the exception is printed and inputBytes stays unset.
     */
    private static byte[] readResource(String resourceName) {
        byte[] inputBytes = null;
        try {
            InputStream in = resourceName.getClass().getResourceAsStream(
                    resourceName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int s;
            while ((s = in.read()) != -1)
                out.write(s);
            in.close();
            inputBytes = out.toByteArray();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputBytes;
    }

    /**
     * Builds the parameters of a request of the given type: 15 sends req=ping and every other type
     * req=news, and type 14 takes login fields from pendingParams instead of the stored ones.
     * langSigs must be set, since the lang list is built from it.
     */
    private Hashtable buildRequestParams(int actionId) {
        newTimestamp = null;
        Hashtable params = new Hashtable();
        String sid = (String) settings.get("sid");
        String timestamp = (String) settings.get("timestamp");
        String imei = (String) settings.get("handset");
        String version = (String) settings.get("version");
        params.put("si", sid);
        params.put("cf", imei);
        // Type 14 submits the login form: credentials go as ud, and the nick as eni when
        // ImageCodec.encode yields text, otherwise raw as ni.
        if (actionId == 14) {
            String login = pendingParams.get("tqplog").toString();
            String password = pendingParams.get("tqpp").toString();
            String nick = pendingParams.get("tqpnick").toString();
            String subscribe = pendingParams.get("tqpsubscribe").toString();
            String loginCredentials = login + ":" + password;
            String encodedLoginCredentials = ImageCodec
                    .encodeCredentials(loginCredentials);
            params.put("ud", encodedLoginCredentials);
            params.put("tqpsubscribe", subscribe);
            if ((nick != null) && (nick.length() > 0)) {
                String encodedNick = ImageCodec.encode(nick);
                if ((encodedNick != null) && (encodedNick.length() > 0))
                    params.put("eni", encodedNick);
                else
                    params.put("ni", nick);
            }
            // Switching to a different login while a usid exists sends a timestamp one higher, so
            // a stored "1000" goes out as ts "1001", and onText saves it only on success.
            // Otherwise identity falls back in order to uuid, usid, then ts with gv.
            if ((tqpLog != null)
                    && ((usid != null) && !login.equals(tqpLog))) {
                newTimestamp = String.valueOf(Long.parseLong(timestamp) + 1L);
                params.put("ts", newTimestamp);
                params.put("gv", version);
            } else if ((uuid != null) && (uuid.length() > 0))
                params.put("uuid", uuid);
            else if ((usid != null) && (usid.length() > 0))
                params.put("usid", usid);
            else {
                params.put("ts", timestamp);
                params.put("gv", version);
            }
        } else {
            // Other types send the stored credentials only when both login and password are
            // non-empty.
            if ((tqpLog != null) && (tqpLog.length() > 0)
                    && (tqpPassword != null) && (tqpPassword.length() > 0)) {
                String LoginCredentials = tqpLog + ":" + tqpPassword;
                String EncodedLoginCredentials = ImageCodec
                        .encodeCredentials(LoginCredentials);
                params.put("ud", EncodedLoginCredentials);
            }
            if ((tqpNick != null) && (tqpNick.length() > 0)) {
                String nick;
                nick = ImageCodec.encode(tqpNick);
                if ((nick != null) && (nick.length() > 0))
                    params.put("eni", nick);
                else
                    params.put("ni", tqpNick);
            }
            // One identity is sent: uuid if set, else usid, else the timestamp and version pair.
            if ((uuid != null) && (uuid.length() > 0))
                params.put("uuid", uuid);
            else if ((usid != null) && (usid.length() > 0))
                params.put("usid", usid);
            else {
                params.put("ts", timestamp);
                params.put("gv", version);
            }
        }
        switch (actionId) {
        case 15:
            params.put("req", "ping");
            break;
        default:
            params.put("req", "news");
            break;
        }
        // Languages go as one comma-separated list in langSigs order, so signatures a and b give
        // "a,b".
        StringBuffer ids = new StringBuffer("");
        for (int i = 0; i < langSigs.length; ++i) {
            ids.append(langSigs[i]);
            if (i < langSigs.length - 1)
                ids.append(",");
        }
        params.put("lang", ids.toString());
        params.put("img", String.valueOf(true));
        params.put("gp", String.valueOf(AppController.getContacts(host)
                .getPoints()));
        // mc carries the chosen country's mode, and phone is added only when getMsisdn finds a
        // number.
        if ((currentCountry != null) && (currentCountry.mode != null))
            params.put("mc", currentCountry.mode);
        String phone;
        if (((phone = getMsisdn()) != null) && (phone.length() > 0))
            params.put("phone", phone);
        params.put("ver", "1.4");
        return params;
    }

    /**
     * Reads the shdata document written by buildUserXml, or a peer's decoded copy, into the user
     * fields. An element with no text sets its field to null, or tqpSubscribe to false, while
     * fields whose elements are absent keep their values.
     */
    private void parseUserIds(byte[] xml) {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(xml);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            ErrorContext parser = new ErrorContext(reader);
            ParseEvent event;
            while ((event = parser.nextEvent()).getType() != 8) {
                String data;
                if ((data = event.getData()) == null)
                    continue;
                if (event.getType() == 16)
                    continue;
                if (data.equals("usid")) {
                    ParseEvent nextEvent;
                    if (((nextEvent = parser.nextEvent()).getType() == 128)
                            && (nextEvent.getText().length() > 0))
                        usid = nextEvent.getText();
                    else
                        usid = null;
                } else if (data.equals("uuid")) {
                    ParseEvent nextEvent;
                    if (((nextEvent = parser.nextEvent()).getType() == 128)
                            && (nextEvent.getText().length() > 0)) {
                        uuid = nextEvent.getText();
                        // A uuid also turns the host's offline flag on; an empty uuid turns it
                        // off.
                        AppController.setOffline(host, true);
                    } else {
                        uuid = null;
                        AppController.setOffline(host, false);
                    }
                } else if (data.equals("tqplog")) {
                    ParseEvent nextEvent;
                    if (((nextEvent = parser.nextEvent()).getType() == 128)
                            && (nextEvent.getText().length() > 0))
                        tqpLog = nextEvent.getText();
                    else
                        tqpLog = null;
                } else if (data.equals("tqpp")) {
                    ParseEvent nextEvent;
                    if (((nextEvent = parser.nextEvent()).getType() == 128)
                            && (nextEvent.getText().length() > 0))
                        tqpPassword = nextEvent.getText();
                    else
                        tqpPassword = null;
                } else if (data.equals("tqpnick")) {
                    ParseEvent nextEvent;
                    if (((nextEvent = parser.nextEvent()).getType() == 128)
                            && (nextEvent.getText().length() > 0)) {
                        tqpNick = nextEvent.getText();
                        // A nick also becomes the nick setting, so it is stored in slot 0 as well.
                        settings.put("nick", tqpNick);
                    } else
                        tqpNick = null;
                } else if (data.equals("tqpsubscribe")) {
                    ParseEvent nextEvent;
                    // Only the exact text "true" counts as subscribed.
                    if (((nextEvent = parser.nextEvent()).getType() == 128)
                            && (nextEvent.getText().length() > 0))
                        tqpSubscribe = nextEvent.getText().equals(
                                String.valueOf(true));
                    else
                        tqpSubscribe = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises the user fields as shdata XML; null or empty fields become self-closing elements,
     * which parseUserIds reads back as null, while tqpsubscribe is always written as true or
     * false.
     */
    private String buildUserXml() {
        StringBuffer buf = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        buf.append("<shdata><usid");
        if ((usid != null) && (usid.length() > 0))
            buf.append(">").append(usid).append("</usid>");
        else
            buf.append("/>");
        buf.append("<uuid");
        if ((uuid != null) && (uuid.length() > 0))
            buf.append(">").append(uuid).append("</uuid>");
        else
            buf.append("/>");
        buf.append("<tqplog");
        if ((tqpLog != null) && (tqpLog.length() > 0))
            buf.append(">").append(tqpLog).append("</tqplog>");
        else
            buf.append("/>");
        buf.append("<tqpp");
        if ((tqpPassword != null) && (tqpPassword.length() > 0))
            buf.append(">").append(tqpPassword).append("</tqpp>");
        else
            buf.append("/>");
        buf.append("<tqpnick");
        if ((tqpNick != null) && (tqpNick.length() > 0))
            buf.append(">").append(tqpNick).append("</tqpnick>");
        else
            buf.append("/>");
        buf.append("<tqpsubscribe>").append(String.valueOf(tqpSubscribe))
                .append("</tqpsubscribe>");
        buf.append("</shdata>");
        return buf.toString();
    }

    /**
     * Returns the first non-empty phone number property of the two tried, or null; an exception
     * while reading one is printed and the next is tried.
     */
    private static String getMsisdn() {
        String msisdn = null;
        try {
            if (((msisdn = System.getProperty("com.nokia.mid.msisdn")) != null)
                    && (msisdn.length() > 0))
                return msisdn;
        } catch (Exception e) {
            e.printStackTrace();
            msisdn = null;
        }
        try {
            if (((msisdn = System.getProperty("MSISDN")) != null)
                    && (msisdn.length() > 0))
                return msisdn;
        } catch (Exception e) {
            e.printStackTrace();
            msisdn = null;
        }
        return null;
    }

    /**
     * Looks through the tqmusid store of every peer, in peer and item order, and parses the first
     * non-empty slot 0 after ImageCodec.decode, then stops. Stores that cannot be opened or read
     * are skipped without a message.
     */
    private void readSharedUserId() {
        Enumeration pks = peers.elements();
        while (pks.hasMoreElements()) {
            ItemGroup peer = (ItemGroup) pks.nextElement();
            for (int i = 0; i < peer.items.length; ++i)
                try {
                    SharedRecordStore privateStore = new SharedRecordStore(
                            "tqmusid", peer.name, peer.items[i]);
                    String data = null;
                    if (((data = privateStore.readSlot(0)) != null)
                            && (data.length() > 0)) {
                        byte[] userIdsXml = ImageCodec.decode(data);
                        parseUserIds(userIdsXml);
                        return;
                    }
                } catch (Exception e) {
                }
        }
    }

    /**
     * Copies the current user ids to slot 0 of every peer's tqmusid store, in the form produced by
     * ImageCodec.encodeCredentials and skipping any store that fails, then stores the plain XML in
     * this application's slot 4.
     */
    private void shareUserId() {
        String xml = buildUserXml();
        xml = ImageCodec.encodeCredentials(xml);
        try {
            Enumeration pks = peers.elements();
            while (pks.hasMoreElements()) {
                ItemGroup peer = (ItemGroup) pks.nextElement();
                for (int i = 0; i < peer.items.length; ++i)
                    try {
                        SharedRecordStore privateStore = new SharedRecordStore(
                                "tqmusid", peer.name, peer.items[i]);
                        privateStore.setEncoding("UTF-8");
                        privateStore.writeSlot(xml, 0);
                    } catch (Exception e) {
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppController.getRecordStore(host).writeSlot(buildUserXml(), 4);
    }

    /**
     * Completion callback of startRequest, branching on requestType. Types 10 to 14 and 16 carry a
     * full update document whose sections are parsed and persisted; type 15 is a ping whose reply
     * only updates ids, peers and the stats markers.
     */
    public final void onText(int result, String text) {
        currentRequest = null;
        // resultCode is cleared before parsing, so only an error element in the reply can make
        // parseConfig set it.
        resultCode = 0;
        switch (requestType) {
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 16:
            if ((result == 1) && (text != null) && (text.length() > 0)) {
                try {
                    busy = true;
                    // parseSettings may overwrite version from the reply; the reply's value is
                    // kept only for the comparison below, and the old value is put back into
                    // settings.
                    String oldVersion = (String) settings.get("version");
                    parseConfig(text.getBytes("UTF-8"), true);
                    // An error reply stops here and its code is shown on the error screen, before
                    // billing or flags are touched.
                    if (resultCode != 0) {
                        setState(58, 0, 0);
                        return;
                    }
                    loadBilling();
                    if (settings.get("reward") != null) {
                        settings.get("reward").toString().equals("1");
                        settings.remove("reward");
                    }
                    String newVersion = (String) settings.get("version");
                    settings.put("version", oldVersion);
                    // Content flags are recomputed from what the reply held, and notUpdate is true
                    // when the reply's version differs from the stored one.
                    hasNews = (newsItems != null) && (newsItems[0] != null)
                            && (newsItems[0].size() > 0);
                    hasGames = (gameItems != null) && (gameItems[0] != null)
                            && (gameItems[0].size() > 0);
                    hasRanking = (rankings != null) && (rankings.size() > 0);
                    notUpdate = !oldVersion.equals(newVersion);
                    settings.put("notnews", hasNews ? "1" : "0");
                    settings.put("notgames", hasGames ? "1" : "0");
                    settings.put("notranking", hasRanking ? "1" : "0");
                    settings.put("notupdate", notUpdate ? "1" : "0");
                    resultsReady = true;
                    switch (requestType) {
                    case 16:
                        // Type 16 sets mode to 1 on the object from AppController.getSession; when
                        // that object is in first configuration without an operator, an operator
                        // is chosen here, otherwise the screen for its mode is shown.
                        AppController.getSession(host).mode = 1;
                        if (AppController.getSession(host).busy
                                && !AppController.getSession(host).hasOperator)
                            if ((operators == null) || operators.isEmpty())
                                loadBilling();
                            else {
                                // Takes the first country in Hashtable order; more than one
                                // operator opens the operator list (state 8), while a single one
                                // is chosen directly and marked with forceoperator "1", so later
                                // loadBilling calls restore it instead of detecting.
                                pendingCountry = (GroupNode) operators
                                        .elements().nextElement();
                                int operatorCount = AppController.getSession(
                                        host).pendingCountry.listItemNames()
                                        .size();
                                if (operatorCount > 1)
                                    AppController.getSession(host).setState(8, 0,
                                            0);
                                else {
                                    ObjectEntry first = (ObjectEntry) AppController
                                            .getSession(host).pendingCountry
                                            .getItems().nextElement();
                                    AppController.getSession(host).setOperator(
                                            AppController.getSession(host).pendingCountry,
                                            first);
                                    AppController.getSession(host).settings
                                            .put("forceoperator", "1");
                                    AppController
                                            .getRecordStore(host)
                                            .writeSlot(
                                                    AppController.getSession(host).buildSettingsXml(),
                                                    0);
                                }
                            }
                        else
                            setState(AppController.getSession(host).mode, 0, 0);
                        break;
                    // Types 10 and 11 show their own success screen (50 or 51) when the version is
                    // unchanged, or the update offer (52) when it differs.
                    case 10:
                        if (oldVersion.equals(newVersion))
                            setState(50, 0, 0);
                        else
                            setState(52, 0, 0);
                        break;
                    case 11:
                        if (oldVersion.equals(newVersion))
                            setState(51, 0, 0);
                        else
                            setState(52, 0, 0);
                        break;
                    case 13:
                        // Types 13 and 12 open the twurl and fburl links; if openUrl returns true
                        // the application exits, otherwise the main menu comes back.
                        if (AppController.getContacts(host).openUrl(twUrl))
                            AppController.getContacts(host).exitApp();
                        setState(1, 0, 0);
                        break;
                    case 14:
                        // On success the form values become the stored login, the host gets the
                        // nick, and the ids are pushed to peers and slot 4; the raised timestamp
                        // from buildRequestParams is persisted only now.
                        tqpLog = pendingParams.get("tqplog").toString();
                        tqpPassword = pendingParams.get("tqpp").toString();
                        tqpNick = pendingParams.get("tqpnick").toString();
                        host.setNick(tqpNick);
                        tqpSubscribe = pendingParams.get("tqpsubscribe")
                                .toString().equals(String.valueOf(true));
                        shareUserId();
                        if (newTimestamp != null) {
                            settings.put("timestamp", newTimestamp);
                            AppController.getRecordStore(host).writeSlot(
                                    buildSettingsXml(), 0);
                        }
                        setState(50, 0, 0);
                        break;
                    case 12:
                        if (AppController.getContacts(host).openUrl(fbUrl))
                            AppController.getContacts(host).exitApp();
                        setState(1, 0, 0);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = 100;
                    setState(58, 0, 0);
                }
            } else {
                // No usable text: result 3 gives 121, 2 gives 122, 1 with empty text gives 120,
                // and anything else 123.
                switch (result) {
                case 3:
                    resultCode = 121;
                    break;
                case 2:
                    resultCode = 122;
                    break;
                case 1:
                    resultCode = 120;
                    break;
                default:
                    resultCode = 123;
                    break;
                }
                setState(58, 0, 0);
            }
            break;
        case 15:
            // A ping first clears the host's waiting flag; a failed ping shows nothing.
            AppController.clearWaiting(host);
            if ((result == 1) && (text != null) && (text.length() > 0))
                try {
                    ByteArrayInputStream in;
                    InputStreamReader reader;
                    for (int offset = 0; offset < text.length(); offset += 80);
                    in = new ByteArrayInputStream(text.getBytes("UTF-8"));
                    reader = new InputStreamReader(in, "UTF-8");
                    ErrorContext parser = new ErrorContext(reader);
                    ParseEvent event;
                    while ((event = parser.nextEvent()).getType() != 8) {
                        String data;
                        if ((data = event.getData()) == null)
                            continue;
                        if (event.getType() == 16)
                            continue;
                        // An error element ends processing at once, and ids already read stay in
                        // settings.
                        if (data.equals("error"))
                            return;
                        // These ids land in settings first; usid and uuid are moved out of it
                        // below.
                        if (data.equals("usid") || data.equals("gsid")
                                || data.equals("sid") || data.equals("uuid")) {
                            ParseEvent nextEvent;
                            if ((nextEvent = parser.nextEvent()).getType() == 128)
                                settings.put(data, nextEvent.getText());
                            if (data.equals("sid"))
                                ;
                        } else if (data.equals("rmslist")) {
                            parseRmsList(parser);
                            AppController.getRecordStore(host).writeSlot(
                                    buildRmsListXml(), 5);
                        } else if (data.equals("path")) {
                            String id;
                            // A seq attribute containing M6, in any case, calls activate on the
                            // contacts object; one containing J9 empties the queued stats in slot
                            // 7 and resets the count in slot 9 to 0.
                            if (((id = event.findByName("seq").getValue()) != null)
                                    && (id.length() > 0)) {
                                id = id.toUpperCase();
                                if (id.indexOf("M6") >= 0)
                                    AppController.getContacts(host).activate();
                                if (id.indexOf("J9") >= 0) {
                                    AppController.getRecordStore(host)
                                            .writeSlot("", 7);
                                    AppController.getRecordStore(host)
                                            .writeSlot("0", 9);
                                }
                            }
                        }
                    }
                    // usid and uuid are taken out of settings so slot 0 does not store them; only
                    // a new usid triggers sharing with peers.
                    String usid = (String) settings.get("usid");
                    String uuid = (String) settings.get("uuid");
                    if ((usid != null) && (usid.length() > 0)) {
                        settings.remove("usid");
                        this.usid = usid;
                    }
                    if ((uuid != null) && (uuid.length() > 0)) {
                        settings.remove("uuid");
                        this.uuid = uuid;
                    }
                    if ((usid != null) && (usid.length() > 0))
                        shareUserId();
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            break;
        }
    }

    /**
     * Shows progress as a percentage, so 30 of 120 gives 25; suppressed while progressState is 15.
     */
    public final void onValue(int completed, int total) {
        if (progressState == 15)
            return;
        AppController.getDisplay(host).setProgress((completed * 100) / total);
    }

    /**
     * Records the choice in settings as the operator's group mode and the operator id, and drops
     * the billing lists, which are rebuilt from the bundled file when next needed.
     */
    public final void setOperator(GroupNode country, ObjectEntry operator) {
        settings.put("countrycode", operator.group.mode);
        settings.put("operatorid", operator.id);
        currentCountry = country;
        currentOperator = operator;
        billingByCountry = null;
        operators = null;
        billingNames = null;
    }

    /**
     * Entry point for update XML from the bundled file, from slot 0 or from a reply. Each
     * top-level section goes to its parser, and with notify set the section is saved to its slot
     * right after parsing, so sections before an error element are kept. The reader uses the
     * host's pending-number value as encoding, or the platform default when that is null.
     */
    private void parseConfig(byte[] xml, boolean notify) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(xml);
        InputStreamReader reader;
        if (AppController.getPendingNumber(host) == null)
            reader = new InputStreamReader(in);
        else
            reader = new InputStreamReader(in, AppController.getPendingNumber(
                    host));
        ErrorContext parser = new ErrorContext(reader);
        ParseEvent event;
        while ((event = parser.nextEvent()).getType() != 8) {
            String data;
            if ((data = event.getData()) == null)
                continue;
            if (event.getType() == 16)
                continue;
            if (data.equals("settings")) {
                parseSettings(parser);
                if (notify)
                    AppController.getRecordStore(host).writeSlot(
                            buildSettingsXml(), 0);
            } else if (data.equals("news")) {
                parseNews(parser);
                if (notify)
                    AppController.getRecordStore(host).writeSlot(
                            buildItemsXml(newsImages, newsItems, 0), 1);
            } else if (data.equals("games")) {
                parseGames(parser);
                if (notify)
                    AppController.getRecordStore(host).writeSlot(
                            buildItemsXml(gameImages, gameItems, 1), 2);
            } else if (data.equals("ranking")) {
                parseRanking(parser);
                if (notify)
                    AppController.getRecordStore(host).writeSlot(
                            buildRankingXml(), 3);
            } else if (data.equals("rmslist")) {
                parseRmsList(parser);
                if (notify)
                    AppController.getRecordStore(host).writeSlot(
                            buildRmsListXml(), 5);
            } else if (data.equals("error")) {
                // The code attribute becomes resultCode and parsing stops at once.
                resultCode = Integer.parseInt(event.findByName("code")
                        .getValue());
                return;
            } else if (data.equals("path")) {
                String id;
                // Same seq handling as in a ping reply: M6 calls activate, and J9 empties the
                // queued stats in slots 7 and 9.
                if (((id = event.findByName("seq").getValue()) != null)
                        && (id.length() > 0)) {
                    id = id.toUpperCase();
                    if (id.indexOf("M6") >= 0)
                        AppController.getContacts(host).activate();
                    if (id.indexOf("J9") >= 0) {
                        AppController.getRecordStore(host).writeSlot("", 7);
                        AppController.getRecordStore(host).writeSlot("0", 9);
                    }
                }
            }
        }
        reader.close();
    }

    /**
     * Reads v groups (name from attribute n) with g children (name from n) until the rmslist
     * closing tag or the end of input, building one ItemGroup per group. Vector.indexOf compares
     * with equals, so a group that ItemGroup.equals matches replaces the old entry in place; the
     * others are appended.
     */
    private void parseRmsList(ErrorContext parser) throws IOException {
        ParseEvent event = null;
        while (((event = parser.nextEvent()).getType() != 8)
                && ((event.getData() == null) || !event.getData().equals(
                        "rmslist") || (event.getType() != 16)))
            if ((event.getType() != 16) && (event.getData() != null)
                    && (event.getData().equals("v"))) {
                String name = event.findByName("n").getValue();
                Vector items = new Vector();
                while ((event = parser.nextEvent()).getType() != 8)
                    if (event.getData() == null)
                        ;
                    else if ((event.getData().equals("v"))
                            && (event.getType() == 16))
                        break;
                    else if ((event.getType() != 16)
                            && (event.getData().equals("g"))) {
                        String item = event.findByName("n").getValue();
                        items.addElement(item);
                    }
                String[] itemNames = new String[items.size()];
                for (int i = 0; i < itemNames.length; ++i)
                    itemNames[i] = items.elementAt(i).toString();
                ItemGroup peer = new ItemGroup(name, itemNames);
                int add;
                if ((add = peers.indexOf(peer)) >= 0)
                    peers.setElementAt(peer, add);
                else
                    peers.addElement(peer);
            }
    }

    /**
     * Reads one settings element. Children with text become plain settings; bd, recommendcontent,
     * translation, fburl and twurl get their own handling. Afterwards menuLabels and the content
     * flags are rebuilt and ids are moved out of settings, which needs langSigs from this or an
     * earlier translation element.
     */
    private void parseSettings(ErrorContext parser) throws IOException {
        ParseEvent event = null;
        Hashtable<String, String> recommends = new Hashtable<String, String>();
        while (((event = parser.nextEvent()).getType() != 8)
                && ((event.getData() == null) || !event.getData().equals(
                        "settings") || (event.getType() != 16))) {
            String name;
            if ((event.getType() == 16) || (event.getData() == null))
                continue;
            if ((name = event.getData()).equals("bd"))
                operators = parseBillingList(parser);
            else if (name.equals("recommendcontent"))
                recommends = parseLangs(parser, name);
            else if (name.equals("translation")) {
                // Texts of lang elements, keyed by their sig attribute, become the parallel
                // langSigs and langTexts arrays in Hashtable key order rather than document order;
                // a repeated sig keeps its last text.
                Hashtable texts = new Hashtable();
                while ((event = parser.nextEvent()).getType() != 8)
                    if (event.getData() == null)
                        ;
                    else if ((event.getType() == 16)
                            && event.getData().equals(name))
                        break;
                    else if (event.getData().equals("lang")
                            && (event.getType() == 64)) {
                        String sig = event.findByName("sig").getValue();
                        String text = "";
                        ParseEvent nextEvent;
                        if ((nextEvent = parser.nextEvent()).getType() == 128)
                            text = nextEvent.getText();
                        texts.put(sig, text);
                    }
                langSigs = new String[texts.size()];
                langTexts = new String[texts.size()];
                Enumeration keys = texts.keys();
                for (int i = 0; keys.hasMoreElements(); ++i) {
                    langSigs[i] = (String) keys.nextElement();
                    langTexts[i] = (String) texts.get(langSigs[i]);
                }
            } else if (name.equals("fburl")) {
                // The fburl and twurl links are kept only when both the name attribute and the
                // text are non-empty; otherwise the previous values stay.
                String n = event.findByName("name").getValue();
                String url = "";
                ParseEvent nextEvent;
                if ((nextEvent = parser.nextEvent()).getType() == 128)
                    url = nextEvent.getText();
                if ((url != null) && (url.length() > 0) && (n != null)
                        && (n.length() > 0)) {
                    fbUrl = url;
                    fbName = n;
                }
            } else if (name.equals("twurl")) {
                String n = event.findByName("name").getValue();
                String url = "";
                ParseEvent nextEvent;
                if ((nextEvent = parser.nextEvent()).getType() == 128)
                    url = nextEvent.getText();
                if ((url != null) && (url.length() > 0) && (n != null)
                        && (n.length() > 0)) {
                    twUrl = url;
                    twName = n;
                }
            } else {
                ParseEvent nextEvent;
                // Children with empty text leave an existing setting untouched.
                if (((nextEvent = parser.nextEvent()).getType() == 128)
                        && (nextEvent.getText().length() > 0))
                    settings.put(name, nextEvent.getText());
            }
        }
        // menuLabels follows langSigs positions; a language without a recommendcontent entry gets
        // null.
        menuLabels = new String[langSigs.length];
        for (int i = 0; i < menuLabels.length; ++i)
            menuLabels[i] = (String) recommends.get(langSigs[i]);
        // Each flag is true only for the setting "1"; a missing setting gives false.
        String[] compare = { "notnews", "notgames", "notranking", "notupdate" };
        for (int i = 0; i < compare.length; ++i) {
            Object value = settings.get(compare[i]);
            boolean b = false;
            if (value != null)
                b = Integer.parseInt((String) value) == 1;
            switch (i) {
            case 0:
                hasNews = b;
                break;
            case 1:
                hasGames = b;
                break;
            case 2:
                hasRanking = b;
                break;
            case 3:
                notUpdate = b;
                break;
            }
        }
        String usid = (String) settings.get("usid");
        String uuid = (String) settings.get("uuid");
        // A usid clears any uuid unless the same settings also carry a uuid, which is then kept.
        if ((usid != null) && (usid.length() > 0)) {
            settings.remove("usid");
            this.usid = usid;
            this.uuid = null;
        }
        if ((uuid != null) && (uuid.length() > 0)) {
            settings.remove("uuid");
            this.uuid = uuid;
        }
        if ((usid != null) && (usid.length() > 0))
            shareUserId();
    }

    /**
     * Collects the texts of lang elements, keyed by their name attribute, until the closing tag
     * named landmark or the end of input; a lang with no text maps to "".
     */
    private static Hashtable parseLangs(ErrorContext parser, String landmark)
            throws IOException {
        Hashtable<String, String> items = new Hashtable<String, String>();
        ParseEvent event = null;
        while (((event = parser.nextEvent()).getType() != 8)
                && ((event.getData() == null)
                        || event.getType() != 16
                        || !event.getData().equals(landmark)))
            if ((event.getData() != null) && event.getData().equals("lang")
                    && (event.getType() == 64)) {
                String name = event.findByName("name").getValue();
                String text = "";
                ParseEvent nextEvent;
                if ((nextEvent = parser.nextEvent()).getType() == 128)
                    text = nextEvent.getText();
                items.put(name, text);
            }
        return items;
    }

    /**
     * Reads one item into a map: img and url as strings, and title, text and urltext as String[]
     * whose slot i holds the text for langSigs[i]. Example: with langSigs {a, b}, a text element
     * listing b then a puts a's text at 0 and b's at 1. Languages missing from langSigs are
     * dropped.
     */
    private Hashtable parseItem(ErrorContext parser) throws IOException {
        Hashtable textItem = new Hashtable();
        ParseEvent event = null;
        while (((event = parser.nextEvent()).getType() != 8)
                && ((event.getData() == null) || !event.getData().equals(
                        "item") || (event.getType() != 16))) {
            if ((event.getType() == 16) || (event.getData() == null))
                continue;
            if (event.getData().equals("img")
                    || event.getData().equals("url")) {
                String name = event.getData();
                ParseEvent nextEvent;
                if ((nextEvent = parser.nextEvent()).getType() == 128)
                    textItem.put(name, nextEvent.getText());
                else
                    textItem.put(name, "");
            } else if (event.getData().equals("title")
                    || event.getData().equals("text")
                    || event.getData().equals("urltext")) {
                Hashtable texts = parseLangs(parser, event.getData());
                Enumeration keys = texts.keys();
                String[] texts2 = new String[texts.size()];
                while (keys.hasMoreElements()) {
                    String sig = (String) keys.nextElement();
                    int i;
                    if ((i = indexOfLang(sig)) >= 0)
                        texts2[i] = (String) texts.get(sig);
                }
                textItem.put(event.getData(), texts2);
            }
        }
        return textItem;
    }

    /**
     * Collects every item up to the news closing tag; an empty section sets both news arrays to
     * null, which the news screen and the hasNews update in onText check.
     */
    private void parseNews(ErrorContext parser) throws IOException {
        ParseEvent event = null;
        Vector news = new Vector();
        while (((event = parser.nextEvent()).getType() != 8)
                && ((event.getData() == null) || !event.getData().equals(
                        "news") || (event.getType() != 16))) {
            if ((event.getType() != 16) && (event.getData() != null)
                    && (event.getData().equals("item"))) {
                Hashtable item = parseItem(parser);
                news.addElement(item);
            }
        }
        if (news.size() > 0) {
            newsImages = new String[news.size()];
            newsItems = new Hashtable[news.size()];
            fillItems(newsImages, newsItems, news);
        } else {
            newsImages = null;
            newsItems = null;
        }
    }

    /**
     * Same as parseNews, for the games section and the game arrays.
     */
    private void parseGames(ErrorContext parser) throws IOException {
        ParseEvent event = null;
        Vector items = new Vector();
        while (((event = parser.nextEvent()).getType() != 8)
                && ((event.getData() == null) || !event.getData().equals(
                        "games") || (event.getType() != 16))) {
            if ((event.getType() != 16) && (event.getData() != null)
                    && (event.getData().equals("item"))) {
                Hashtable item = parseItem(parser);
                items.addElement(item);
            }
        }
        if (items.size() > 0) {
            gameImages = new String[items.size()];
            gameItems = new Hashtable[items.size()];
            fillItems(gameImages, gameItems, items);
        } else {
            gameImages = null;
            gameItems = null;
        }
    }

    /**
     * Replaces rankings with one map per table element: its size attribute, url, per-language
     * title/text/urltext, and a Vector of results, each holding the rank and name attributes and
     * the element text.
     */
    private void parseRanking(ErrorContext parser) throws IOException {
        ParseEvent event = null;
        rankings = new Vector();
        while (((event = parser.nextEvent()).getType() != 8)
                && ((event.getData() == null) || !event.getData().equals(
                        "ranking") || (event.getType() != 16))) {
            if ((event.getType() != 16) && (event.getData() != null)
                    && (event.getData().equals("table"))) {
                Hashtable textItem = new Hashtable();
                Vector result = new Vector();
                textItem.put("size", event.findByName("size").getValue());
                while ((event = parser.nextEvent()).getType() != 8)
                    if (event.getData() == null)
                        ;
                    else if ((event.getType() == 16)
                            && event.getData().equals("table"))
                        break;
                    else if (event.getType() != 16) {
                        if (event.getData().equals("result")) {
                            Hashtable<String, String> textResult = new Hashtable<String, String>();
                            textResult.put("rank", event.findByName("rank")
                                    .getValue());
                            textResult.put("name", event.findByName("name")
                                    .getValue());
                            ParseEvent nextEvent;
                            if ((nextEvent = parser.nextEvent()).getType() == 128)
                                textResult.put("result", nextEvent.getText());
                            result.addElement(textResult);
                        } else if (event.getData().equals("url")) {
                            String name = event.getData();
                            ParseEvent nextEvent;
                            if ((nextEvent = parser.nextEvent()).getType() == 128)
                                textItem.put(name, nextEvent.getText());
                            else
                                textItem.put(name, "");
                        } else if (event.getData().equals("title")
                                || event.getData().equals("text")
                                || event.getData().equals("urltext")) {
                            Hashtable texts = parseLangs(parser, event
                                    .getData());
                            Enumeration keys = texts.keys();
                            String[] texts2 = new String[texts.size()];
                            while (keys.hasMoreElements()) {
                                String sig = (String) keys.nextElement();
                                int i;
                                if ((i = indexOfLang(sig)) >= 0)
                                    texts2[i] = (String) texts.get(sig);
                            }
                            textItem.put(event.getData(), texts2);
                        }
                    }
                textItem.put("table", result);
                rankings.addElement(textItem);
            }
        }
    }

    /**
     * Builds the country map from a bd element. Each c becomes a GroupNode keyed by its mc
     * attribute or, without one, by a counter, so two such countries get "0" and "1"; a later
     * country with the same key replaces the earlier one.
     */
    private Hashtable parseBillingList(ErrorContext parser) throws IOException {
        ParseEvent event = null;
        Hashtable<String, GroupNode> operators = new Hashtable<String, GroupNode>();
        int i = 0;
        while (((event = parser.nextEvent()).getType() != 8)
                && ((event.getData() == null) || !event.getData().equals("bd") || (event
                        .getType() != 16)))
            if (event.getData() == null)
                ;
            else if (event.getData().equals("c") && (event.getType() == 64)) {
                Token t = event.findByName("mc");
                GroupNode ge = new GroupNode(event.findByName("n").getValue(),
                        event.findByName("curr").getValue(), (t != null) ? t
                                .getValue() : String.valueOf(i++));
                parseGroup(parser, ge);
                operators.put(ge.mode, ge);
            }
        return operators;
    }

    /**
     * Fills one country from the children of c until its closing tag. Each o becomes an
     * ObjectEntry (mn defaults to "") whose sm texts are added as messages and whose l and s
     * children become EntryInfo items flagged 1 and 0; do and da set the country's doc and data,
     * and vg adds a Variable whose q defaults to "1".
     */
    private static void parseGroup(ErrorContext parser, GroupNode group)
            throws IOException {
        ParseEvent event = null;
        while (((event = parser.nextEvent()).getType() != 8)
                && ((event.getData() == null) || !event.getData().equals("c") || (event
                        .getType() != 16)))
            if (event.getData() == null)
                ;
            else if (event.getData().equals("o") && (event.getType() == 64)) {
                Token m = event.findByName("mn");
                ObjectEntry o = new ObjectEntry(event.findByName("n").getValue(),
                        event.findByName("id").getValue(), (m != null) ? m
                                .getValue() : "");
                ObjectEntry item = o;
                ErrorContext parser2 = parser;
                while ((event = parser2.nextEvent()).getType() != 8)
                    if (event.getData() == null)
                        ;
                    else if (event.getData().equals("o")
                            && (event.getType() == 16))
                        break;
                    else if (event.getType() == 64)
                        if (event.getData().equals("sm"))
                            item.addMessage(parser2.nextEvent().getText());
                        else if (event.getData().equals("l"))
                            item
                                    .addItem(new EntryInfo(event
                                            .findByName("id").getValue(),
                                            event.findByName("k").getValue(),
                                            event.findByName("sc").getValue(),
                                            event.findByName("pr").getValue(),
                                            event.findByName("bt").getValue(),
                                            1));
                        else if (event.getData().equals("s"))
                            item
                                    .addItem(new EntryInfo(event
                                            .findByName("id").getValue(),
                                            event.findByName("k").getValue(),
                                            event.findByName("sc").getValue(),
                                            event.findByName("pr").getValue(),
                                            event.findByName("bt").getValue(),
                                            0));
                group.addItem(o);
            } else {
                ParseEvent nextEvent;
                if (event.getData().equals("do") && (event.getType() == 64)) {
                    if ((nextEvent = parser.nextEvent()).getType() == 128)
                        group.doc = nextEvent.getText();
                } else if (event.getData().equals("da")
                        && (event.getType() == 64)) {
                    if ((nextEvent = parser.nextEvent()).getType() == 128)
                        group.data = nextEvent.getText();
                } else if (event.getData().equals("vg")
                        && (event.getType() == 64)) {
                    Token v = event.findByName("q");
                    Variable variable = new Variable(
                            event.findByName("id").getValue(),
                            event.findByName("l").getValue(),
                            (v != null) ? v.getValue() : "1");
                    group.addVariable(variable);
                }
            }
    }

    /**
     * Position of lang in langSigs, searched from the end, or -1 when it is not there.
     */
    private int indexOfLang(String lang) {
        for (int i = langSigs.length - 1; i >= 0; --i)
            if (langSigs[i].equals(lang))
                return i;
        return -1;
    }

    /**
     * Copies each parsed item's img into images when the array is given, and its text, urltext and
     * url into a fresh map; other keys such as title are not copied.
     */
    private static void fillItems(String[] images, Hashtable[] series,
            Vector v) {
        for (int i = 0; i < v.size(); ++i) {
            Hashtable item = (Hashtable) v.elementAt(i);
            if (images != null)
                images[i] = (String) item.get("img");
            series[i] = new Hashtable();
            series[i].put("text", (String[]) item.get("text"));
            series[i].put("urltext", (String[]) item.get("urltext"));
            series[i].put("url", (String) item.get("url"));
        }
    }

    /**
     * Returns the first IMSI property that is non-empty and not the text "null". If none qualifies
     * it returns what the last key gave, which may be null, empty or "null", so callers repeat
     * those checks.
     */
    private String getImsi() {
        String imsi = null;
        for (int i = 0; i < imsiKeys.length; ++i)
            if (((imsi = System.getProperty(imsiKeys[i])) != null)
                    && !imsi.equals("null") && (imsi.length() > 0))
                return imsi;
        return imsi;
    }

    /**
     * Returns the SMS centre property trimmed and stripped of leading '+' and '0' characters, so
     * "+00123" becomes "123"; a null or blank value is returned unchanged.
     */
    private static String getSmsc() {
        String smsc = null;
        if (((smsc = System.getProperty("wireless.messaging.sms.smsc")) != null)
                && (smsc.trim().length() > 0)) {
            smsc = smsc.trim();
            StringBuffer buf = new StringBuffer(smsc);
            while ((buf.charAt(0) == '+') || (buf.charAt(0) == '0'))
                buf = buf.deleteCharAt(0);
            smsc = buf.toString();
        }
        return smsc;
    }

    /**
     * Ensures a country map exists, loading the bd element of the bundled billing file when it is
     * missing or empty, then settles the operator: a forced choice (forceoperator "1") is restored
     * first, and detectOperator runs only if that fails. hasOperator records the outcome.
     */
    private void loadBilling() {
        if ((operators == null) || operators.isEmpty())
            try {
                byte[] data = readResource("/com/lannolor/wrapper/billing.cfg");
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                InputStreamReader reader;
                if (AppController.getPendingNumber(host) == null)
                    reader = new InputStreamReader(in);
                else
                    reader = new InputStreamReader(in, AppController
                            .getPendingNumber(host));
                ErrorContext parser = new ErrorContext(reader);
                ParseEvent event;
                while ((event = parser.nextEvent()).getType() != 8) {
                    String data2;
                    if ((data2 = event.getData()) == null)
                        ;
                    else if (event.getType() != 16)
                        if (data2.equals("bd"))
                            operators = parseBillingList(parser);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        Object forceOperator;
        if (((forceOperator = settings.get("forceoperator")) != null)
                && forceOperator.toString().equals("1")) {
            restoreOperator();
            if (hasOperator)
                return;
        }
        hasOperator = detectOperator();
    }

    // Picks the operator from MCC/MNC (or the IMSI), else from the SMSC number prefix.
    private boolean detectOperator() {
        boolean b = false;
        String mcc = null;
        int i = 0;
        // MCC comes from the first usable property, else from the first three characters of an
        // IMSI longer than five characters.
        while (i < this.mccKeys.length) {
            if (((mcc = System.getProperty(this.mccKeys[i])) != null)
                    && !mcc.equals("null") && (mcc.length() > 0))
                break;
            ++i;
        }
        if (i >= this.mccKeys.length) {
            String imsi;
            if (((imsi = this.getImsi()) != null) && !imsi.equals("null")
                    && (imsi.length() > 5))
                mcc = imsi.substring(0, 3);
        }
        String mccVal = null;
        if (((mccVal = mcc) != null) && (mccVal.trim().length() > 0)) {
            Enumeration elems = this.operators.elements();
            while (elems.hasMoreElements()) {
                GroupNode g = (GroupNode) elems.nextElement();
                // Only a country whose mode equals the MCC is examined; its MNC is then looked up
                // in properties the same way.
                if (g.mode.equals(mccVal)) {
                    String mnc = null;
                    int i2 = 0;
                    while (i2 < this.mncKeys.length) {
                        if (((mnc = System.getProperty(this.mncKeys[i2])) != null)
                                && !mnc.equals("null") && (mnc.length() > 0))
                            break;
                        ++i2;
                    }
                    String mncVal = mnc;
                    if ((mncVal == null) || (mncVal.trim().length() == 0)) {
                        // Without an MNC property the MNC length is inferred from the operators'
                        // tags: the first tag sets size, and a tag of another length sets -1,
                        // which then stays. Example: tags "01" and "02" give 2, and an IMSI
                        // "1230156789" then yields MNC "01".
                        int size = 0;
                        Enumeration items = g.getItems();
                        while (items.hasMoreElements()) {
                            ObjectEntry oe = (ObjectEntry) items
                                    .nextElement();
                            Enumeration tags = oe.getTags();
                            while (tags.hasMoreElements()) {
                                String tag = (String) tags.nextElement();
                                if ((tag.length() != size) && (size >= 0))
                                    if (size > 0) {
                                        size = -1;
                                        break;
                                    } else
                                        size = tag.length();
                            }
                        }
                        // A uniform length, or an operator named like the country itself, allows
                        // the IMSI step; otherwise, or when that step yields nothing and no such
                        // operator exists, the country search ends without a result.
                        if ((size > 0) || (g.findItem(g.name) != null)) {
                            String mncVal2 = null;
                            String imsi2 = null;
                            if (((imsi2 = this.getImsi()) != null)
                                    && !imsi2.equals("null")
                                    && (imsi2.length() > size + 3))
                                mncVal2 = imsi2.substring(3, size + 3);
                            mncVal = mncVal2;
                            if ((mncVal == null)
                                    && (g.findItem(g.name) == null))
                                break;
                        } else
                            break;
                    }
                    // The last operator whose tags include the MNC wins; failing that, the
                    // operator named like the country is used.
                    ObjectEntry objectEntry = null;
                    if (mncVal != null) {
                        Enumeration items = g.getItems();
                        while (items.hasMoreElements()) {
                            ObjectEntry oe = (ObjectEntry) items
                                    .nextElement();
                            if (oe.hasTag(mncVal))
                                objectEntry = oe;
                        }
                    }
                    if (objectEntry == null)
                        objectEntry = g.findItem(g.name);
                    if (objectEntry != null) {
                        // A detected operator sets forceoperator to "0", so the next loadBilling
                        // detects again instead of restoring.
                        this.setOperator(objectEntry.group, objectEntry);
                        this.settings.put("forceoperator", "0");
                        b = true;
                        break;
                    }
                }
            }
        }
        if (b)
            return true;
        String phoneNumber;
        if (((phoneNumber = getSmsc()) != null) && (phoneNumber.length() > 0)) {
            // Fallback: every sm text of every operator maps to that operator, a text shared by
            // two operators keeping the later one. The first key in LongestFirstComparator order
            // that prefixes the cleaned SMSC number picks the operator.
            Hashtable<String, ObjectEntry> idc = new Hashtable<String, ObjectEntry>();
            Enumeration countries = this.operators.elements();
            while (countries.hasMoreElements()) {
                GroupNode country = (GroupNode) countries.nextElement();
                Enumeration items = country.getItems();
                while (items.hasMoreElements()) {
                    ObjectEntry item = (ObjectEntry) items.nextElement();
                    Enumeration invalidTags = item.getMessages();
                    while (invalidTags.hasMoreElements()) {
                        String tag = (String) invalidTags.nextElement();
                        idc.put(tag, item);
                    }
                }
            }
            Hashtable<String, ObjectEntry> idc2 = idc;
            String[] smsTags;
            ImageCodec.sort(smsTags = keysToArray(idc), new LongestFirstComparator());
            for (int i3 = 0; i3 < smsTags.length; ++i3)
                if (smsTags[i3].length() > 0)
                    if (phoneNumber.startsWith(smsTags[i3])) {
                        ObjectEntry o = (ObjectEntry) idc2.get(smsTags[i3]);
                        setOperator(o.group, o);
                        settings.put("forceoperator", "0");
                        return true;
                    }
        }
        return false;
    }

    /**
     * Looks up the saved countrycode and operatorid in operators. If either is not found, both
     * current fields are cleared, hasOperator becomes false and forceoperator is reset to "0", so
     * the next loadBilling detects instead.
     */
    private void restoreOperator() {
        currentCountry = null;
        currentOperator = null;
        Object countryCode;
        if ((countryCode = settings.get("countrycode")) != null) {
            String id = (String) countryCode;
            Object obj;
            if ((obj = operators.get(id)) != null)
                currentCountry = (GroupNode) obj;
        }
        if (currentCountry != null) {
            String operatorCode = (String) settings.get("operatorid");
            currentOperator = currentCountry.getItem(operatorCode);
        }
        if ((currentCountry == null) || (currentOperator == null)) {
            settings.put("forceoperator", "0");
            currentCountry = null;
            currentOperator = null;
            hasOperator = false;
        } else
            hasOperator = true;
    }

    /**
     * Copies the map's keys into an array in enumeration order.
     */
    private static String[] keysToArray(Hashtable collection) {
        String[] array = new String[collection.size()];
        Enumeration keys = collection.keys();
        for (int i = 0; keys.hasMoreElements();)
            array[i++] = (String) keys.nextElement();
        return array;
    }

    /**
     * Serialises settings as slot 0's document, which parseConfig reads back at start-up. Each
     * setting becomes an element named after its key, and bd holds only the current country, which
     * is why start-up treats a stored list of one country as a saved choice. menuLabels and
     * langSigs must have equal length.
     */
    private String buildSettingsXml() {
        StringBuffer buf = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><settings>");
        Enumeration keys = settings.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) settings.get(key);
            buf.append("<").append(key).append(">").append(value).append("</")
                    .append(key).append(">");
        }
        buf.append("<bd>");
        if (currentCountry != null)
            buf.append(currentCountry.toXml());
        buf.append("</bd>");
        buf.append("<recommendcontent>");
        for (int i = 0; i < menuLabels.length; ++i)
            buf.append("<lang name=\"").append(langSigs[i]).append("\">")
                    .append(menuLabels[i]).append("</lang>");
        buf.append("</recommendcontent>");
        buf.append("<translation>");
        for (int i = 0; i < langSigs.length; ++i)
            buf.append("<lang sig=\"").append(langSigs[i]).append("\">")
                    .append(langTexts[i]).append("</lang>");
        buf.append("</translation>");
        // The content flags are written from the fields after the settings map, so when the map
        // also holds them the field values come last and win on the next parse.
        buf.append("<notnews>").append(hasNews ? "1" : "0").append("</notnews>");
        buf.append("<notgames>").append(hasGames ? "1" : "0").append(
                "</notgames>");
        buf.append("<notranking>").append(hasRanking ? "1" : "0").append(
                "</notranking>");
        buf
                .append("<notupdate>").append(notUpdate ? "1" : "0").append(
                        "</notupdate>");
        if ((fbUrl != null) && (fbUrl.length() > 0))
            buf.append("<fburl name=\"").append(fbName).append("\">").append(
                    fbUrl).append("</fburl>");
        if ((twUrl != null) && (twUrl.length() > 0))
            buf.append("<twurl name=\"").append(twName).append("\">").append(
                    twUrl).append("</twurl>");
        buf.append("</settings></update>");
        return buf.toString();
    }

    /**
     * Serialises news (type 0) or games (type 1) for slots 1 and 2 in the shape parseNews and
     * parseGames read: per item img, an optional title, text and urltext per language in langSigs
     * order, and url. Returns "" when there are no items or anything fails.
     */
    private String buildItemsXml(String[] images, Hashtable[] series, int type) {
        if ((images == null) || (images.length == 0))
            return "";
        try {
            StringBuffer buf = new StringBuffer(
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?><update>");
            String ending = null;
            switch (type) {
            case 0:
                buf.append("<news>");
                ending = "</news>";
                break;
            case 1:
                buf.append("<games>");
                ending = "</games>";
                break;
            }
            for (int i = 0; i < images.length; ++i) {
                buf.append("<item><img>");
                if (images[i] != null)
                    buf.append(images[i]);
                buf.append("</img>");
                Object showTitle;
                if ((showTitle = series[i].get("title")) != null)
                    buf.append("<title>").append((String[]) showTitle).append(
                            "</title>");
                buf.append("<text>");
                for (int j = 0; j < langSigs.length; ++j)
                    buf.append("<lang name=\"").append(langSigs[j]).append(
                            "\">").append(
                            ((String[]) series[i].get("text"))[j]).append(
                            "</lang>");
                buf.append("</text>");
                buf.append("<url>");
                buf.append((String) series[i].get("url"));
                buf.append("</url>");
                buf.append("<urltext>");
                for (int j = 0; j < langSigs.length; ++j)
                    buf.append("<lang name=\"").append(langSigs[j]).append(
                            "\">").append(
                            ((String[]) series[i].get("urltext"))[j]).append(
                            "</lang>");
                buf.append("</urltext></item>");
            }
            buf.append(ending);
            buf.append("</update>");
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Concatenates each peer's toXml in peers order; "" when there are none, which loadRmsList
     * then skips.
     */
    private String buildRmsListXml() {
        StringBuffer buf = new StringBuffer("");
        Enumeration keys = peers.elements();
        while (keys.hasMoreElements()) {
            ItemGroup peer = (ItemGroup) keys.nextElement();
            buf.append(peer.toXml());
        }
        return buf.toString();
    }

    /**
     * Serialises rankings for slot 3: each table with its size (10 when missing), per-language
     * title, urltext and url only when url is non-empty, and one result element per row. Returns
     * "" when empty or on failure.
     */
    private String buildRankingXml() {
        if ((rankings == null) || rankings.isEmpty())
            return "";
        try {
            StringBuffer buf = new StringBuffer(
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?><update>");
            buf.append("<ranking>");
            for (int i = 0; i < rankings.size(); ++i) {
                Hashtable table = (Hashtable) rankings.elementAt(i);
                int size = 10;
                if (table.get("size") != null)
                    size = Integer.parseInt((String) table.get("size"));
                buf.append("<table size=\"").append(size).append("\">");
                buf.append("<title>");
                for (int j = 0; j < langSigs.length; ++j)
                    buf.append("<lang name=\"").append(langSigs[j]).append(
                            "\">").append(
                            ((String[]) table.get("title"))[j]).append("</lang>");
                buf.append("</title>");
                String url;
                if (((url = (String) table.get("url")) != null)
                        && (url.length() > 0)) {
                    buf.append("<urltext>");
                    for (int j = 0; j < langSigs.length; ++j)
                        buf.append("<lang name=\"").append(langSigs[j]).append(
                                "\">").append(
                                ((String[]) table.get("urltext"))[j]).append("</lang>");
                    buf.append("</urltext>");
                    buf
                            .append("<url>").append((String) table.get("url"))
                            .append("</url>");
                }
                Vector result = (Vector) table.get("table");
                for (int j = 0; j < result.size(); ++j) {
                    Hashtable r = (Hashtable) result.elementAt(j);
                    String name;
                    // A '&' in a result name becomes '_' before the name goes into an attribute.
                    if (((name = (String) r.get("name")) != null)
                            && (name.indexOf("&") != -1))
                        name = name.replace('&', '_');
                    buf.append("<result name=\"").append(name).append(
                            "\" rank=\"").append((String) r.get("rank"))
                            .append("\">").append((String) r.get("result"))
                            .append("</result>");
                }
                buf.append("</table>");
            }
            buf.append("</ranking>");
            buf.append("</update>");
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Switches screens. pendingState and pendingFlag are set and the old states saved first,
     * because onStateLeave and showState read them while currentState still holds the old state.
     * With flag 0 the old state is left and newState shown; the lastState argument is then passed
     * to showState too, which does nothing for 0, the value every call here passes.
     */
    public final void setState(int newState, int lastState, int flag) {
        pendingState = newState;
        this.lastState = currentState;
        this.lastPrevious = previousState;
        pendingFlag = flag;
        onStateLeave(this.lastPrevious);
        if (flag == 0) {
            onStateLeave(this.lastState);
            showState(newState);
        }
        showState(lastState);
        currentState = newState;
        this.previousState = lastState;
        System.gc();
    }

    /**
     * Builds the screen for a state number or performs its action. Most states set softkeys and
     * call one display method; states 4 and 14 call setState again, and state 9 starts a request
     * whose reply arrives in onText.
     */
    private void showState(int state) {
        int i = 0;
        switch (state) {
        // Main menu: dropping the billing lists and clearing busy and resultsReady ends any
        // configuration or update round. Rows carry action codes 0 to 11; 7 appears only with a
        // providerlink setting, and 10 and 11 only with the fburl and twurl links.
        case 1:
            busy = false;
            pendingRefresh = false;
            billingByCountry = null;
            operators = null;
            billingNames = null;
            resultsReady = false;
            Vector available = new Vector();
            Vector labels = new Vector();
            String url = (String) settings.get("providerlink");
            available.addElement(String.valueOf(0));
            labels.addElement(texts[1]);
            available.addElement(String.valueOf(1));
            labels.addElement(texts[2]);
            available.addElement(String.valueOf(2));
            labels.addElement(texts[3]);
            available.addElement(String.valueOf(3));
            labels.addElement(texts[4]);
            available.addElement(String.valueOf(4));
            labels.addElement(texts[80]);
            available.addElement(String.valueOf(5));
            labels.addElement(texts[6]);
            available.addElement(String.valueOf(6));
            labels.addElement(texts[7]);
            if ((url != null) && (url.length() > 0)) {
                available.addElement(String.valueOf(7));
                labels.addElement(texts[8]);
            }
            available.addElement(String.valueOf(8));
            labels.addElement(texts[53]);
            available.addElement(String.valueOf(9));
            labels.addElement(texts[9]);
            if ((fbUrl != null) && (fbUrl.length() > 0)) {
                available.addElement(String.valueOf(10));
                labels.addElement(fbName);
            }
            if ((twUrl != null) && (twUrl.length() > 0)) {
                available.addElement(String.valueOf(11));
                labels.addElement(twName);
            }
            softkeys = new SoftKey[]{new SoftKey(texts[39], 101)};
            String[] labelsArray = new String[available.size()];
            menuCodes = new int[available.size()];
            i = 0;
            while (i < menuCodes.length) {
                menuCodes[i] = Integer.parseInt((String) available
                        .elementAt(i));
                labelsArray[i] = (String) labels.elementAt(i);
                ++i;
            }
            // Checked rows flag new content: code 1 for news, 6 for games, 2 for ranking and 5 for
            // a newer version.
            boolean[] update = new boolean[menuCodes.length];
            for (i = 0; i < update.length; ++i)
                switch (menuCodes[i]) {
                case 1:
                    update[i] = hasNews;
                    break;
                case 6:
                    update[i] = hasGames;
                    break;
                case 2:
                    update[i] = hasRanking;
                    break;
                case 5:
                    update[i] = notUpdate;
                    break;
                }
            AppController.getDisplay(host).showCheckList(texts[0], labelsArray,
                    menuCodes, update, softkeys);
            break;
        case 2:
            AppController.triggerStateChange(host);
            AppController.logStartup();
            AppController.getContacts(host).closeWrapper();
            break;
        // News (3) and games (10) pages: l is the langSigs position of the signature that
        // AppController.languageCodes gives for the current language id, and picks each
        // per-language text.
        case 3:
        case 10:
            actionUrl = null;
            String title = null;
            String content = null;
            String buttonUrl = null;
            String image = null;
            String buttonLabel = null;
            boolean showButton = false;
            int l = indexOfLang((String) AppController.languageCodes
                    .get(String.valueOf(AppController.getLanguageId(host))));
            switch (state) {
            case 3:
                title = texts[2];
                // An empty news list still counts as one page and shows a fixed text; empty games
                // count as zero pages.
                pageCount = (newsItems != null) && (newsItems[0] != null) ? newsItems.length
                        : 1;
                if ((newsItems != null) && (newsItems[pageIndex] != null)) {
                    buttonUrl = (String) newsItems[pageIndex].get("url");
                    content = ((String[]) newsItems[pageIndex].get("text"))[l];
                    newsItems[pageIndex].get("title");
                    showButton = (buttonUrl != null)
                            && (buttonUrl.trim().length() > 0);
                    if ((newsImages != null) && (newsImages[pageIndex] != null)
                            && (newsImages[pageIndex].length() > 0))
                        image = newsImages[pageIndex];
                } else
                    content = texts[37];
                // Opening the page clears the new-content flag and saves settings, so the menu
                // stops marking news.
                if (hasNews) {
                    hasNews = false;
                    settings.put("notnews", "0");
                    AppController.getRecordStore(host).writeSlot(
                            buildSettingsXml(), 0);
                }
                break;
            case 10:
                title = texts[7];
                pageCount = (gameItems != null) && (gameItems[0] != null) ? gameItems.length
                        : 0;
                if ((gameItems != null) && (gameItems[pageIndex] != null)) {
                    buttonUrl = (String) gameItems[pageIndex].get("url");
                    content = ((String[]) gameItems[pageIndex].get("text"))[l];
                    gameItems[pageIndex].get("title");
                    showButton = (buttonUrl != null)
                            && (buttonUrl.trim().length() > 0);
                    if ((gameImages != null) && (gameImages[pageIndex] != null)
                            && (gameImages[pageIndex].length() > 0))
                        image = gameImages[pageIndex];
                }
                if (hasGames) {
                    hasGames = false;
                    settings.put("notgames", "0");
                    AppController.getRecordStore(host).writeSlot(
                            buildSettingsXml(), 0);
                }
                break;
            }
            actionUrl = buttonUrl;
            Vector buttons = new Vector();
            if (showButton) {
                // The action label comes from the urltext of the item for pendingState, the state
                // being shown.
                switch (pendingState) {
                case 3:
                    buttonLabel = ((String[]) newsItems[pageIndex]
                            .get("urltext"))[l];
                    break;
                case 10:
                    buttonLabel = ((String[]) gameItems[pageIndex]
                            .get("urltext"))[l];
                    break;
                }
                buttons.addElement(new SoftKey(buttonLabel, 106));
            }
            // Example: page 0 of 3 gives next (104) and back (103), plus the action key 106 when
            // the item has a url.
            if (pageIndex > 0)
                buttons.addElement(new SoftKey(texts[13], 105));
            if (pageIndex < pageCount - 1)
                buttons.addElement(new SoftKey(texts[14], 104));
            buttons.addElement(new SoftKey(texts[12], 103));
            softkeys = new SoftKey[buttons.size()];
            for (i = 0; i < softkeys.length; ++i)
                softkeys[i] = (SoftKey) buttons.elementAt(i);
            buttons.removeAllElements();
            AppController.getDisplay(host).showImageText(
                    title + " (" + (pageIndex + 1) + "/" + pageCount + ")",
                    content, image, softkeys);
            break;
        case 4:
            if (AppController.getContacts(host).openUrl(
                    (String) settings.get("providerlink")))
                AppController.getContacts(host).exitApp();
            setState(1, 0, 0);
            break;
        // Ranking page: the action key appears only when the actioninranking setting is 1 and the
        // table has a url. Rank, name and result of each row go to the display as parallel arrays.
        case 5:
            Hashtable r = (Hashtable) rankings.elementAt(pageIndex);
            actionUrl = null;
            pageCount = rankings.size();
            int actionInRanking = Integer.parseInt((String) settings
                    .get("actioninranking"));
            boolean inlineAction = actionInRanking == 1;
            l = indexOfLang((String) AppController.languageCodes.get(String
                    .valueOf(AppController.getLanguageId(host))));
            buttons = new Vector();
            if (inlineAction) {
                actionUrl = (String) r.get("url");
                if ((actionUrl != null) && (actionUrl.length() > 0)) {
                    String linkText = ((String[]) r.get("urltext"))[l];
                    buttons.addElement(new SoftKey(linkText, 106));
                }
            }
            if (pageIndex > 0)
                buttons.addElement(new SoftKey(texts[13], 105));
            if (pageIndex < pageCount - 1)
                buttons.addElement(new SoftKey(texts[14], 104));
            buttons.addElement(new SoftKey(texts[12], 103));
            softkeys = new SoftKey[buttons.size()];
            for (i = 0; i < softkeys.length; ++i)
                softkeys[i] = (SoftKey) buttons.elementAt(i);
            buttons.removeAllElements();
            if (hasRanking) {
                hasRanking = false;
                settings.put("notranking", "0");
                AppController.getRecordStore(host).writeSlot(buildSettingsXml(),
                        0);
            }
            int size = 10;
            if (r.get("size") != null)
                size = Integer.parseInt((String) r.get("size"));
            Vector innerClass = (Vector) r.get("table");
            String[] ranks = new String[innerClass.size()];
            String[] usrnames = new String[innerClass.size()];
            String[] results = new String[innerClass.size()];
            for (i = 0; i < innerClass.size(); ++i) {
                Hashtable innerClass2 = (Hashtable) innerClass.elementAt(i);
                ranks[i] = (String) innerClass2.get("rank");
                usrnames[i] = (String) innerClass2.get("name");
                results[i] = (String) innerClass2.get("result");
            }
            AppController.getDisplay(host).showRanking(
                    ((String[]) r.get("title"))[l] + " (" + (pageIndex + 1)
                            + "/" + pageCount + ")", size, ranks, usrnames,
                    results, softkeys);
            break;
        // Input screen prefilled with the recommendcontent text for the current language, using
        // the phonenumber input type.
        case 6:
            softkeys = new SoftKey[]{new SoftKey(texts[30], 107),
                    new SoftKey(texts[12], 103)};
            l = indexOfLang((String) AppController.languageCodes.get(String
                    .valueOf(AppController.getLanguageId(host))));
            AppController.getDisplay(host).showInput(
                    texts[4],
                    texts[29],
                    menuLabels[l],
                    softkeys, "phonenumber");
            break;
        // Country list: the billing file is loaded when no map exists, billingByCountry maps each
        // country name to its mode, and names are sorted for display. During first configuration
        // (busy) there is no back key.
        case 7:
            if ((operators == null) || operators.isEmpty())
                try {
                    byte[] data = readResource("/com/lannolor/wrapper/billing.cfg");
                    ByteArrayInputStream in = new ByteArrayInputStream(data);
                    InputStreamReader reader;
                    if (AppController.getPendingNumber(host) == null)
                        reader = new InputStreamReader(in);
                    else
                        reader = new InputStreamReader(in, AppController
                                .getPendingNumber(host));
                    ErrorContext parser = new ErrorContext(reader);
                    ParseEvent event;
                    while ((event = parser.nextEvent()).getType() != 8) {
                        String data2;
                        if ((data2 = event.getData()) == null)
                            ;
                        else if (event.getType() != 16)
                            if (data2.equals("bd"))
                                operators = parseBillingList(parser);
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            billingByCountry = new Hashtable();
            Enumeration elements = operators.elements();
            while (elements.hasMoreElements()) {
                GroupNode g = (GroupNode) elements.nextElement();
                billingByCountry.put(g.name, g.mode);
            }
            billingNames = toSortedArray(operators.elements(), operators.size());
            if (busy)
                softkeys = new SoftKey[]{new SoftKey(texts[39], 101)};
            else
                softkeys = new SoftKey[]{new SoftKey(texts[39], 101),
                        new SoftKey(texts[12], 103)};
            AppController.getDisplay(host).showList(texts[53],
                    billingNames, softkeys);
            break;
        // Sorted operator names of pendingCountry, always with a back key.
        case 8:
            Vector candidates = pendingCountry.listItemNames();
            operatorNames = toSortedArray(candidates.elements(), candidates.size());
            softkeys = new SoftKey[]{new SoftKey(texts[39], 101),
                    new SoftKey(texts[12], 103)};
            AppController.getDisplay(host).showList(texts[53],
                    operatorNames, softkeys);
            break;
        // Progress screen for a request of type progressState, sent to the updatelink setting with
        // that type's parameters.
        case 9:
            busy = true;
            softkeys = null;
            String msg = (progressState == 11) ? texts[41] : texts[70];
            AppController.getDisplay(host).showProgress(msg, softkeys);
            startRequest((String) settings.get("updatelink"),
                    buildRequestParams(progressState), progressState,
                    AppController.getTimeout(host));
            break;
        case 11:
            softkeys = new SoftKey[]{new SoftKey(texts[12], 103)};
            AppController.getDisplay(host).showImageText(texts[9],
                    texts[19] + " " + texts[92], null,
                    softkeys);
            break;
        case 12:
            break;
        // Frees content and menu data; the wrapper is closed only when the setState flag was 0.
        case 13:
            menuCodes = null;
            softkeys = null;
            newsItems = null;
            newsImages = null;
            gameItems = null;
            gameImages = null;
            menuLabels = null;
            if (pendingFlag == 0)
                AppController.getContacts(host).closeWrapper();
            break;
        // Update link: readdefaults "yes" makes the next start-up adopt the bundled version.
        // Without altupdatelink the URL is updatelink plus si, cf, usid when known, and
        // req=update; the application exits if openUrl returns true, otherwise the menu returns.
        case 14:
            settings.put("readdefaults", "yes");
            settings.put("notupdate", "0");
            AppController.getRecordStore(host).writeSlot(buildSettingsXml(), 0);
            String sn;
            if (((sn = (String) settings.get("altupdatelink")) == null)
                    || sn.length() == 0) {
                sn = (String) settings.get("updatelink");
                if ((usid != null) && (usid.length() > 0))
                    sn = sn + "?si=" + (String) settings.get("sid") + "&cf="
                            + (String) settings.get("handset") + "&usid="
                            + usid + "&req=update";
                else
                    sn = sn + "?si=" + (String) settings.get("sid") + "&cf="
                            + (String) settings.get("handset") + "&req="
                            + "update";
            }
            if (AppController.getContacts(host).openUrl(sn))
                AppController.getContacts(host).exitApp();
            setState(1, 0, 0);
            break;
        case 59:
            mode = 1;
            softkeys = new SoftKey[]{new SoftKey(texts[39], 101)};
            AppController.getDisplay(host).showText(texts[23], softkeys);
            break;
        case 16:
            mode = 6;
            softkeys = new SoftKey[]{new SoftKey(texts[39], 101)};
            AppController.getDisplay(host).showText(texts[31], softkeys);
            break;
        // Success text; after a login (type 14) with a uuid, [nick] is replaced, so "Hi [nick]!"
        // with nick xyz gives "Hi xyz!" and without a nick "Hi ."; type 14 without a uuid uses
        // another text.
        case 50:
            softkeys = new SoftKey[]{new SoftKey(texts[39], 101)};
            String txt = texts[42];
            if (requestType == 14)
                if (uuid != null) {
                    txt = texts[81];
                    int f = "[nick]".length();
                    int nm;
                    if ((nm = txt.indexOf("[nick]")) != -1) {
                        String nc = txt.substring(0, nm);
                        if ((tqpNick != null) && (tqpNick.length() > 0))
                            txt = nc + tqpNick + txt.substring(nm + f);
                        else
                            txt = nc + ".";
                    }
                } else
                    txt = texts[91];
            AppController.getDisplay(host).showText(txt, softkeys);
            break;
        case 51:
            softkeys = new SoftKey[]{new SoftKey(texts[39], 101)};
            AppController.getDisplay(host).showText(texts[36], softkeys);
            break;
        case 52:
            softkeys = new SoftKey[]{new SoftKey(texts[67], 101),
                    new SoftKey(texts[68], 102)};
            AppController.getDisplay(host).showText(texts[45], softkeys);
            break;
        case 15:
            AppController.getDisplay(host).showProgress(texts[70], null);
            break;
        // Update offer with the last update date put in place of [DATE] in the second text.
        // Calendar fields 5, 2 and 1 are day, zero-based month and year, and month indexes below 9
        // get a leading zero, so index 2 prints "03".
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
            dateShown = false;
            String dateString = null;
            String dateToken = "[DATE]";
            if (lastUpdateDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(lastUpdateDate);
                dateString = cal.get(5) + "/" + (cal.get(2) < 9 ? "0" : "")
                        + (cal.get(2) + 1) + "/" + cal.get(1);
            }
            StringBuffer note;
            if (dateString != null) {
                note = new StringBuffer(texts[20] + " "
                        + texts[21]);
                int pos = -1;
                if ((pos = note.toString().indexOf(dateToken)) != -1) {
                    note.delete(pos, pos + dateToken.length());
                    note.insert(pos, dateString);
                }
            } else
                note = new StringBuffer(texts[20]);
            softkeys = new SoftKey[]{new SoftKey(texts[67], 101),
                    new SoftKey(texts[68], 102)};
            AppController.getDisplay(host).showText(note.toString(), softkeys);
            break;
        // Error screen: codes 101 and 109 get a dedicated text, others a general text followed by
        // the code in parentheses.
        case 58:
            softkeys = new SoftKey[]{new SoftKey(texts[39], 101)};
            String code;
            switch (resultCode) {
            case 101:
            case 109:
                code = texts[65];
                break;
            default:
                code = texts[75] + " (" + resultCode + ")";
                break;
            }
            AppController.getDisplay(host).showText(code, softkeys);
            break;
        case 61:
            mode = 1;
            AppController.setCooldown(host);
            softkeys = new SoftKey[]{new SoftKey(texts[39], 101)};
            AppController.getDisplay(host).showText(texts[90], softkeys);
            break;
        // Runs BackgroundTask with this manager on a new thread; onCode enters this state after a
        // DO billing entry.
        case 60:
            Thread thread = new Thread(new BackgroundTask(this));
            thread.start();
            break;
        // Login form: mode keeps the state shown before the form. Fields are prefilled with the
        // stored login, password and nick, subscription starts as true, and the last array gives
        // the keys the values return under, the same keys pendingParams uses.
        case 65:
            mode = lastState;
            softkeys = new SoftKey[]{
                    new SoftKey(texts[83] + " / "
                            + texts[71], 101),
                    new SoftKey(texts[12], 103)};
            AppController
                    .getDisplay(host)
                    .showForm(
                            texts[55],
                            new String[]{texts[82],
                                    texts[57], texts[25], texts[84]},
                            new String[]{tqpLog,
                                    tqpPassword, tqpNick, String.valueOf(true)},
                                    new int[]{200, 201, 200, 203},
                                            softkeys,
                                            new String[]{"tqplog", "tqpp", "tqpnick", "tqpsubscribe"});
            break;
        }
    }

    /**
     * Leaving the progress state stamps lastupdate with the current time and saves settings, so
     * even a failed attempt counts for checkUpdateDue.
     */
    private void onStateLeave(int state) {
        switch (state) {
        case 9:
            settings.put("lastupdate", String.valueOf(new Date().getTime()));
            AppController.getRecordStore(host).writeSlot(buildSettingsXml(), 0);
            break;
        case 1:
            if (pendingState == 13)
                return;
            break;
        }
    }

    /**
     * Copies size elements' strings from the enumeration and sorts them with
     * StringOrderComparator; returns null for size 0.
     */
    private String[] toSortedArray(Enumeration keys, int size) {
        String[] list = null;
        if ((size > 0) && (keys != null)) {
            list = new String[size];
            for (int i = 0; i < list.length; ++i)
                list[i] = keys.nextElement().toString();
            ImageCodec.sort(list, new StringOrderComparator());
        }
        return list;
    }

    /**
     * Exit callback of the messaging profile: codes 1 and 3 to 7 pass through and any other
     * becomes 2. Code 1 after a DO entry starts the background task (state 60); otherwise code 1
     * may activate the contacts object, the sending flag is cleared and the contacts object
     * finishes with the code.
     */
    public final void onCode(int exitCode) {
        int initState;
        switch (exitCode) {
        case 7:
            initState = 7;
            break;
        case 6:
            initState = 6;
            break;
        case 5:
            initState = 5;
            break;
        case 4:
            initState = 4;
            break;
        case 3:
            initState = 3;
            break;
        case 1:
            initState = 1;
            break;
        default:
            initState = 2;
            break;
        }
        if (doOperator && (initState == 1)) {
            doOperator = false;
            setState(60, 0, 0);
        } else {
            if (AppController.shouldActivate(host) && (initState == 1))
                AppController.getContacts(host).activate();
            AppController.clearSending(host);
            AppController.getContacts(host).finish(initState);
        }
    }

    /**
     * Shows a profile message with a single key carrying code 101.
     */
    public final void onMessage(String message) {
        SoftKey[] sk = new SoftKey[]{new SoftKey(texts[71], 101)};
        AppController.getDisplay(host).showText(message, sk);
    }

    /**
     * Starts a request and records its type for onText. Queued stats in slot 7 go in a gstat
     * header, so "{a},{b}" is sent as {"gs":[{a},{b}]}.
     */
    private void startRequest(String url, Hashtable params, int type, int timeout) {
        currentRequest = new Request(url, timeout);
        requestType = type;
        currentRequest.setListener(this);
        String rks = AppController.getRecordStore(host).readSlot(7);
        if ((rks != null) && (rks.length() > 0)) {
            // pending game stats are posted as a JSON array
            StringBuffer rkb = new StringBuffer(rks);
            rkb.insert(0, "{\"gs\":[").append("]}");
            Hashtable headers = new Hashtable();
            String rkv = rkb.toString();
            headers.put("gstat", rkv);
            currentRequest.setHeader("Content-Type",
                    "application/x-www-form-urlencoded");
            currentRequest.send(params, headers);
        } else
            currentRequest.send(params, null);
    }

    /**
     * True when any current soft key's label field equals the given code; false when there are no
     * keys.
     */
    final boolean hasSoftkey(int targetLabel) {
        if ((softkeys != null) && (softkeys.length > 0))
            for (int i = 0; i < softkeys.length; ++i)
                if (softkeys[i].label == targetLabel)
                    return true;
        return false;
    }

    /**
     * Package access to buildRequestParams, startRequest and parseConfig without notify, for
     * callers outside this class.
     */
    static Hashtable requestParams(UpdateManager manager, int type) {
        return manager.buildRequestParams(type);
    }

    static void request(UpdateManager manager, String url, Hashtable params,
            int type, int timeout) {
        manager.startRequest(url, params, type, timeout);
    }

    static void applyConfig(UpdateManager manager, byte[] xml)
            throws IOException {
        manager.parseConfig(xml, false);
    }

    /**
     * Sets shouldUpdate, which is true when no lastupdate is stored. Otherwise an update is due
     * only if this launch started more than 86400000 ms after the last update and the first check
     * has not run yet, or pendingRefresh was set, and no reply has been parsed this session.
     * Example: a start 30 hours later gives 108000000 > 86400000, so due.
     */
    static void checkUpdateDue(UpdateManager p) {
        UpdateManager app = p;
        String lastUpd = null;
        if (((lastUpd = (String) p.settings.get("lastupdate")) != null)
                && (lastUpd.length() > 0)) {
            long lastUpdMillis = Long.parseLong(lastUpd);
            app.lastUpdateDate = new Date(lastUpdMillis);
            boolean changeDay = (app.startDate.getTime()
                    - app.lastUpdateDate.getTime() > 86400000L)
                    && app.firstLaunch;
            boolean updateDue = changeDay || app.pendingRefresh;
            app.pendingRefresh = false;
            if (!updateDue || app.resultsReady) {
                app.shouldUpdate = false;
                return;
            }
        }
        app.shouldUpdate = true;
        app.firstLaunch = false;
    }

    static String settingsXml(UpdateManager manager) {
        return manager.buildSettingsXml();
    }

    static int langIndex(UpdateManager manager, String lang) {
        return manager.indexOfLang(lang);
    }

    /**
     * Cancels the DO follow-up that onCode would run, and always returns false.
     */
    static boolean clearOperatorRequest(UpdateManager manager) {
        manager.doOperator = false;
        return false;
    }

    /**
     * Registers this manager as the profile's listener, so onCode and onMessage receive the
     * outcome, then sends text to number; the middle argument is 0 in host mode 2 and -1
     * otherwise.
     */
    static void sendNotice(UpdateManager p, String text, String number) {
        String targetUri = number;
        String payload = text;
        UpdateManager app = p;
        AppController.getProfile(p.host).setListener(app);
        if (AppController.getMode(app.host) == 2)
            AppController.getProfile(app.host).send(targetUri, 0, payload);
        else
            AppController.getProfile(app.host)
                    .send(targetUri, -1, payload);
    }

    // Builds the signed text of the billing message.
    static String buildAgent(UpdateManager p, Hashtable extras) {
        UpdateManager app = p;
        Hashtable params = extras;
        // The text starts with the chosen EntryInfo's label, so entryInfo must be set before this
        // call.
        StringBuffer parts = new StringBuffer(
                app.entryInfo.label);
        String sid = null;
        sid = (String) app.settings.get("sid");
        int latch;
        // sid is sent without hyphens, so "ab-12" becomes "ab12".
        while ((latch = sid.indexOf("-")) >= 0)
            sid = sid.substring(0, latch) + sid.substring(latch + 1);
        parts.append(" G ").append(sid);
        // usid when known, else the setup timestamp.
        if ((app.usid != null) && (app.usid.length() > 0))
            parts.append(" US").append(app.usid);
        else {
            String timestamp;
            timestamp = (String) app.settings.get("timestamp");
            parts.append(" TS").append(timestamp);
        }
        String tqpNck;
        if ((app.tqpNick != null) && (app.tqpNick.length() > 0)
                && ((tqpNck = ImageCodec.encode(app.tqpNick)) != null)
                && (tqpNck.length() > 0))
            parts.append(" NI").append(tqpNck);
        // Each extra pair is appended as a space, the key and the value with no separator, in
        // Hashtable order.
        Enumeration keys = params.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) params.get(key);
            parts.append(" ").append(key).append(value);
        }
        parts.append(" LN");
        String lang = null;
        // The language id maps to a two-letter code; ids outside 1 to 14 use EN.
        switch (AppController.getLanguageId(p.host)) {
        case 14:
            lang = "PL";
            break;
        case 13:
            lang = "RU";
            break;
        case 12:
            lang = "TH";
            break;
        case 11:
            lang = "MS";
            break;
        case 10:
            lang = "ID";
            break;
        case 9:
            lang = "VI";
            break;
        case 8:
            lang = "PT";
            break;
        case 7:
            lang = "NL";
            break;
        case 6:
            lang = "FR";
            break;
        case 5:
            lang = "AR";
            break;
        case 4:
            lang = "ES";
            break;
        case 3:
            lang = "IT";
            break;
        case 2:
            lang = "DE";
            break;
        case 1:
            lang = "EN";
            break;
        default:
            lang = "EN";
            break;
        }
        parts.append(lang);
        parts.append(" TR").append(
                ImageCodec.encode(app.entryInfo.hint));
        parts.append(" GP").append(
                AppController.getContacts(app.host).getPoints());
        // The signature covers the upper-cased text up to GP; NR, HD and SM are added after it.
        String sign = ImageCodec.sign(parts.toString()
				.toUpperCase(),
				"SIGNING_KEY_PLACEHOLDER");
        parts.append(" NR").append(ImageCodec.encode(sign));
        String device = (String) app.settings.get("handset");
        if ((device != null) && (device.trim().length() > 0))
            parts.append(" HD").append(device);
        String smsc = null;
        if (((smsc = getSmsc()) != null)
                && (smsc.length() > 0)) {
            // The SMSC block, 4 characters more than the SMSC itself, is added only when the text
            // is shorter than 116 minus its length, so 100 characters with a 10-digit SMSC give
            // 114; with no SMSC a bare SMA is added.
            if (parts.length() < 116 - smsc.length())
                parts.append(" SM").append(smsc).append("A");
        } else
            parts.append(" SMA");
        // Remembers for onCode whether this entry's upperCode is DO.
        app.doOperator = app.entryInfo.upperCode
                .equals("DO");
        return parts.toString().toUpperCase();
    }

    static void shareUserIds(UpdateManager manager) {
        manager.shareUserId();
    }

    /**
     * Splits the langTexts entry for the current language into texts; that language's signature
     * must be in langSigs.
     */
    static void loadStrings(UpdateManager p) {
        UpdateManager app = p;
        app.texts = ImageCodec
                .toStringArray(app.langTexts[app
                        .indexOfLang((String) AppController.languageCodes
                                .get(String.valueOf(AppController.getLanguageId(app.host))))]);
    }

    /**
     * Package access to the stored timeout and to the host controller.
     */
    static int timeoutOf(UpdateManager manager) {
        return manager.timeoutMillis;
    }

    static AppController hostOf(UpdateManager manager) {
        return manager.host;
    }
}
