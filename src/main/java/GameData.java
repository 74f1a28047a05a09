/*
 * Holds the client's shared settings, layout tables and image references as public static fields,
 * all given starting values in the static initializer when the class first loads. The initializer
 * sets connection settings first, which a game.host property can redirect. It then derives font
 * metrics, and builds the menu, emoticon and equipment-slot tables. A byte bit mask and the paired
 * menu tables each get small accessor methods, and the menu setter keeps an option's on/off flag
 * and its status label in step. The load methods fill the Image fields on demand, and
 * loadCommonImages must run before initFaceCells, which measures the first face image.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * 游戏全局数据类
 */
public final class GameData {
    public static boolean[] flags;
    static boolean initialized;
    public static boolean connected;
    public static int selectedServer;
    public static String clientVersion;
    public static boolean loggedIn;
    public static boolean busy;
    public static byte loginState;
    public static boolean soundOn;
    public static String protocolPrefix;
    public static String announcement;
    public static boolean debugMode;
    public static String serverGroup;
    public static String channelId;
    public static byte connectType;
    public static String serverUrl;
    /**
     * Created once at class load; fontHeight, glyphWidth, rowHeight and maxVisibleRows are all
     * derived from it, so the initializer must create it before those lines.
     */
    public static final Font smallFont;
    public static String servletPath;
    public static String serverAddress;
    public static final String defaultServletPath;
    public static final String defaultServerAddress;
    public static String pendingUser;
    public static String lookupHost;
    public static String pendingToken;
    public static byte lookupCountdown;
    public static boolean fullScreen;
    public static boolean vibrate;
    public static String lastMessage;
    static String deviceId;
    /**
     * Starts at 4, the last index of the five-entry serverList.
     */
    static byte proxyIndex;
    public static final String[] serverList;
    public static final byte[] propertyKeyBytes;
    public static final int fontHeight;
    public static final int glyphWidth;
    public static boolean paintPending;
    public static byte rowSpacing;
    public static final boolean hasMessaging;
    static String zoneCode;
    static MusicPlayer music;
    static boolean dirty;
    /**
     * A byte, so only bits 0 to 7 can be held: setFlagBit with bit 8 or above builds a value
     * outside the byte range, and the compound assignment's narrowing cast leaves the mask
     * unchanged.
     */
    static byte flagMask;
    public static byte registerCount;
    public static String lastRegisteredAccount;
    public static byte mode;
    public static boolean visible;
    public static final byte maxVisibleRows;
    public static byte pageIndex;
    public static byte serverId;
    public static int scrollOffset;
    public static int selectedIndex;
    public static String[] fieldValues;
    /**
     * Indexed by indexZero and roleNameIndex through roleLevelIndex, which run 0 to 5 and so cover
     * its six entries one to one.
     */
    public static String[] roleFields;
    public static byte indexZero;
    public static byte roleNameIndex;
    public static byte roleJobIndex;
    public static byte roleGenderIndex;
    public static byte roleCountryIndex;
    public static byte roleLevelIndex;
    private static int[] directionKeys;
    /**
     * Sized from directionKeys, giving one state slot per key code, so the two arrays always have
     * the same length.
     */
    public static int[] keyStates;
    public static final int[] colorPalette;
    /**
     * indexMapA and indexMapB are each a permutation of 0 to 12 that keeps 9 to 12 in place; for
     * example indexMapA maps 0 to 7 and 8 to 0.
     */
    public static byte[] indexMapA;
    public static byte[] indexMapB;
    /**
     * Three groups of {label, status} pairs whose rows match menuEnabled in length (11, 6 and 8);
     * the status column always holds one of the two words setMenuOption writes.
     */
    public static String[][][] menuLabels;
    public static boolean[][] menuEnabled;
    /**
     * Size of one face-image cell; both stay 0 until initFaceCells finds faceImages[0] loaded.
     */
    public static int cellWidth;
    public static int cellHeight;
    /**
     * emoticonPaths and emoticonCodes are parallel arrays of 37 entries; the code at index i is
     * "=" followed by i as two digits, so "/em01" pairs with "=00" and "/hz4" with "=36".
     */
    public static final String[] emoticonPaths;
    public static final String[] emoticonCodes;
    /**
     * 20, 17 and 24 are the MIDP Graphics anchor sums TOP|LEFT, TOP|HCENTER and TOP|RIGHT, that is
     * 16 plus 4, 1 and 8.
     */
    public static int textAnchor;
    public static int centerAnchor;
    public static int rightAnchor;
    public static int colorDarkGray;
    public static int colorTan;
    public static int colorBronze;
    public static int colorAmber;
    public static int colorWhite;
    public static int colorGreen;
    public static int colorCream;
    public static int colorRed;
    public static int colorGray;
    public static int rowHeight;
    public static int listWidth;
    public static final int[] campColors;
    public static final int[] rankColors;
    public static final int[] levelColors;
    public static final String[] placeholderTokens;
    public static Image bigBoxTop;
    public static Image medBoxTop;
    public static Image smallBoxTop;
    public static Image bottomBar;
    public static Image loadingFrame1;
    public static Image loadingFrame2;
    public static Image loadingFrame3;
    public static Image logoImage;
    public static Image fontImage;
    /** The title menu's entries: log in, register, restore, change password, exit. */
    public static final String[] menuOptions = {"\u0110\u0103ng nh\u1eadp", "\u0110\u0103ng k\u00fd", "Kh\u00f4i phu\u0323c", "\u0110\u1ed5i m\u1eadt kh\u1ea9u", "Thoa\u0301t"};
    public static boolean hasSavedAccount;
    public static int loginStep;
    public static boolean quickStart;
    public static boolean useSavedAccount;
    public static Image[] attackIcons;
    public static Image boxImage;
    public static Image missionFontImage;
    public static Image missImage;
    public static Image levelUpImage;
    public static Image resistImage;
    public static Image hitMissImage;
    public static Image parryImage;
    public static Image absorbImage;
    public static Image immuneImage;
    public static Image blockImage;
    public static Image immunityImage;
    public static Image normalNumImage;
    public static Image coinImage;
    public static Image defaultAttackImage;
    public static Image jobIconImage;
    public static Image selectDownImage;
    public static Image selectDownImage2;
    public static Image bigNumImage;
    public static Image outfitPosImage;
    public static Image screenDownImage;
    public static Image jobSmallImage;
    public static Image nineImage;
    public static Image yinchangImage;
    public static Image friendImage;
    public static Image enemyImage;
    public static Image[] smallNumImages;
    public static Image[] iconSlotsA;
    public static Image[] iconSlotsB;
    public static Image spareImage;
    /**
     * Becomes true only on the last line of loadBattleImages, after every image there has been
     * requested.
     */
    public static boolean imagesLoaded;
    public static Image[] faceImages;
    public static TileSet renderer;
    public static final int[] markColors;
    /**
     * Six rows of two columns, at x 18 and 118, with y rising in steps of 25 from 90 to 215.
     */
    public static final int[][] slotOffsets;
    public static final String[] slotNames;
    /**
     * Lists the equipment slots of slotOffsets in the same order with the repeated slot 4 given
     * once, which is why it has 11 entries against slotOffsets' 12.
     */
    public static byte[] slotOrder;
    /**
     * The five groups together hold 0 to 11 and 16 to 23, so the values 12 to 15 belong to no
     * group.
     */
    public static final int[][] groupIndices;
    public static String[] materialLockLabels;
    public static final int[] socketColors;
    public static final String[] emptySocketNames;
    public static final String[] titleNames;

    static {
        byte[] offsetTable = new byte[]{4, 0, 0, 6, 5, 9, 10, 11, 16, 11, 23, 11, 27, 9, 32, 6, 28, 0};
        // One flag per entry of Constants.questTypes, all false at start, so both arrays must stay
        // the same length.
        flags = new boolean[Constants.questTypes.length];
        initialized = false;
        connected = false;
        selectedServer = 0;
        clientVersion = "2009-04-07-00";
        loggedIn = false;
        busy = false;
        loginState = 0;
        soundOn = false;
        // protocolPrefix has to be assigned before serverUrl, which is built by appending a host
        // to it.
        protocolPrefix = "http://";
        announcement = "Co\u0300n nhi\u00ea\u0300u \u0111\u0103\u0323c s\u0103\u0301c ta\u0323i portal.example";
        debugMode = false;
        serverGroup = "1";
        channelId = "1";
        connectType = 1;
        serverUrl = new StringBuffer(String.valueOf(protocolPrefix)).append("mirror.example").toString();
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        servletPath = "/LoginServer1_01_05/PowerServlet";
        serverAddress = "gate.example:8080";
        // These copies are taken before the game.host block below runs, so defaultServerAddress
        // keeps the built-in address even when serverAddress is replaced.
        defaultServletPath = servletPath;
        defaultServerAddress = serverAddress;
        pendingUser = "";
        lookupHost = "";
        pendingToken = "";
        lookupCountdown = 2;
        fullScreen = false;
        vibrate = false;
        lastMessage = "";
        deviceId = "1065752577036683353";
        proxyIndex = 4;
        serverList = new String[]{"10.1.1.2:80", "10.1.1.1:80", "210.241.199.199:80", "172.24.128.36:80", "10.0.0.172:80"};
        // The setting game.host ("host:port", a system property read only here) replaces the login
        // server address and every proxy entry, so a run reaches only the address it is given.
        String host = System.getProperty("game.host");
        if (host != null) {
            serverAddress = host;
            for (int i = 0; i < serverList.length; i++) {
                serverList[i] = host;
            }
        }
        propertyKeyBytes = new byte[]{106, 97, 118, 97, 46, 115, 112, 101, 99, 105, 102, 105, 99, 97, 116, 105, 111, 110, 46, 118, 101,
                114, 115, 105, 111, 110};
        // fontHeight then feeds rowHeight and maxVisibleRows, so it must be set before both.
        fontHeight = smallFont.getHeight();
        glyphWidth = smallFont.charWidth('g');
        paintPending = false;
        rowSpacing = 20;
        // Device.hasMessaging() is asked once, here, and its answer is kept as a final constant.
        hasMessaging = Device.hasMessaging();
        zoneCode = "0001";
        music = new MusicPlayer(-1);
        dirty = false;
        flagMask = 0;
        registerCount = 0;
        lastRegisteredAccount = "";
        mode = 0;
        visible = true;
        // The number of small-font lines that fit in 239 pixels, less one: with a 16-pixel font,
        // 239 / 16 is 14 by integer division, giving 13.
        maxVisibleRows = (byte) (239 / fontHeight - 1);
        pageIndex = 0;
        serverId = 1;
        scrollOffset = 0;
        // -1 is below every valid array index.
        selectedIndex = -1;
        fieldValues = new String[]{"", "", "", "0", "", "", "", ""};
        roleFields = new String[]{"6", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02bf", "200", "0", "2", "1"};
        indexZero = 0;
        roleNameIndex = 1;
        roleJobIndex = 2;
        roleGenderIndex = 3;
        roleCountryIndex = 4;
        roleLevelIndex = 5;
        directionKeys = new int[]{-1, -2, -3, -4, -5};
        keyStates = new int[directionKeys.length];
        colorPalette = new int[]{16777215, 16755933, 3407616, 65484, 16777062, 16777215, 16747264, 16777215, 16711680, 16777215,
                16777215};
        indexMapA = new byte[]{7, 8, 1, 2, 3, 4, 5, 6, 0, 9, 10, 11, 12};
        indexMapB = new byte[]{8, 2, 3, 4, 5, 6, 7, 0, 1, 9, 10, 11, 12};
        menuLabels = new String[][][]{{{"N\u00f4\u0323i \u0111an s\u01b0\u0309 du\u0323ng", "M\u01a1\u0309"},
                {"Linh di\u0323ch s\u01b0\u0309 du\u0323ng", "M\u01a1\u0309"},
                {"Cho phe\u0301p quy\u00ea\u0301t \u0111\u00e2\u0301u", "M\u01a1\u0309"},
                {"Cho phe\u0301p giao di\u0323ch", "M\u01a1\u0309"},
                {"Cho phe\u0301p t\u00f4\u0309 \u0111\u00f4\u0323i", "M\u01a1\u0309"},
                {"Hi\u00ea\u0323u qua\u0309 trong su\u00f4\u0301t", "M\u01a1\u0309"},
                {"Ph\u00e2n \u0111oa\u0323n ta\u0309i", "M\u01a1\u0309"},
                {"T\u01b0\u0323 \u0111\u00f4\u0323ng du\u0300ng d\u00e2\u0300u s\u01b0\u0309a ch\u01b0\u0303a",
                "\u0110o\u0301ng"}, {"\u00c2m thanh tro\u0300 ch\u01a1i", "\u0110o\u0301ng"},
                {"Ch\u01b0a nh\u00e2\u0323nN.V\u1ee5T\u0103\u0301t m\u01a1\u0309 danh sa\u0301ch", "\u0110o\u0301ng"},
                {"M\u01a1\u0309 ti\u00ea\u0309u thi\u00ean thi\u00ean kh\u00f4ng", "M\u01a1\u0309"}},
                {{"Chat qu\u00f4\u0301c gia", "M\u01a1\u0309"}, {"Chat khu v\u01b0\u0323c", "M\u01a1\u0309"},
                {"Chat bang", "M\u01a1\u0309"}, {"Chat \u0111\u00f4\u0323i", "M\u01a1\u0309"},
                {"Chat th\u00ea\u0301 gi\u01a1\u0301i", "M\u01a1\u0309"},
                {"Th\u00f4ng tin \u0111a\u0301nh qua\u0301i", "M\u01a1\u0309"}},
                {{"Hi\u00ea\u0323n t\u00ean \u0111\u00f4\u0323i vi\u00ean", "M\u01a1\u0309"},
                {"Th\u00f4ng tin t\u00f4\u0309 \u0111\u00f4\u0323i", "M\u01a1\u0309"},
                {"B\u00e2\u0323t t\u0103\u0301c sa\u0301t th\u01b0\u01a1ng t\u00f4\u0309 \u0111\u00f4\u0323i",
                "M\u01a1\u0309"}, {"Mini map", "M\u01a1\u0309"},
                {"B\u00e2\u0323t t\u0103\u0301t hi\u00ea\u0323u \u01b0\u0301ng ng\u01b0\u01a1\u0300i kha\u0301c",
                "M\u01a1\u0309"},
                {"B\u00e2\u0323t t\u0103\u0301t hi\u00ea\u0323u \u01b0\u0301ng ba\u0309n th\u00e2n", "M\u01a1\u0309"},
                {"B\u00e2\u0323t t\u0103\u0301c ki\u00ea\u0309u to\u0301c ba\u0309n th\u00e2n", "\u0110o\u0301ng"},
                {"Th\u1eddi gian trong h\u1ec7 th\u1ed1ng", "M\u01a1\u0309"}}};
        // The false entries (row 0 at 7 to 9, row 2 at 6) are exactly the labels given the
        // disabled status word above, so flags and labels start in agreement.
        menuEnabled = new boolean[][]{
                {true, true, true, true, true, true, true, false, false, false, true},
                {true, true, true, true, true, true},
                {true, true, true, true, true, true, false, true}};
        emoticonPaths = new String[]{"/em01", "/em02", "/em03", "/em04", "/em05", "/em06", "/em07", "/em08", "/em09", "/em10",
                "/em11", "/em12", "/em13", "/em14", "/em15", "/em16", "/em17", "/em18", "/em19", "/em20", "/em21",
                "/em22", "/em23", "/em24", "/em25", "/jin", "/yin", "/tong", "/j$", "/y$", "/jyz", "/yyz", "/tb",
                "/hz1", "/hz2", "/hz3", "/hz4"};
        emoticonCodes = new String[]{"=00", "=01", "=02", "=03", "=04", "=05", "=06", "=07", "=08", "=09", "=10", "=11", "=12",
                "=13", "=14", "=15", "=16", "=17", "=18", "=19", "=20", "=21", "=22", "=23", "=24", "=25", "=26", "=27",
                "=28", "=29", "=30", "=31", "=32", "=33", "=34", "=35", "=36"};
        textAnchor = 20;
        centerAnchor = 17;
        rightAnchor = 24;
        colorDarkGray = 3487555;
        colorTan = 13811578;
        colorBronze = 10653002;
        colorAmber = 16760320;
        colorWhite = 16777215;
        colorGreen = 65280;
        colorCream = 15980462;
        colorRed = 16711680;
        colorGray = 8224125;
        // One text line per row, so rows are exactly as tall as the small font.
        rowHeight = fontHeight;
        listWidth = 110;
        campColors = new int[]{65280, 190722};
        rankColors = new int[]{16777215, 16711680, 65280, 16178176, 16579213, 8947848, 255};
        levelColors = new int[]{16777215, 16711680, 16776960};
        placeholderTokens = new String[]{"$N", "$O", "$D", "$S"};
        attackIcons = new Image[2];
        smallNumImages = new Image[3];
        iconSlotsA = new Image[8];
        iconSlotsB = new Image[8];
        imagesLoaded = false;
        faceImages = new Image[2];
        new Random();
        markColors = new int[]{16762624, 2031360, 16711680, 16777215};
        // 每项：{装备位, x, y}
        slotOffsets = new int[][]{
                {4, 18, 90}, {4, 118, 90},
                {0, 18, 115}, {5, 118, 115},
                {1, 18, 140}, {6, 118, 140},
                {7, 18, 165}, {2, 118, 165},
                {3, 18, 190}, {12, 118, 190},
                {8, 18, 215}, {10, 118, 215}};
        // Parallel to slotOffsets index for index; the first two entries share slot 4 and the same
        // name.
        slotNames = new String[]{"Vu\u0303 khi\u0301", "Vu\u0303 khi\u0301", "\u0110\u00e2\u0300u", "Vai", "Ng\u01b0\u0323c",
                "C\u00f4\u0309 tay", "Th\u0103\u0301t l\u01b0ng", "\u0110u\u0300i", "Ha\u0300i", "Phi phong",
                "Nh\u00e2\u0303n", "Trang s\u01b0\u0301c"};
        slotOrder = new byte[]{4, 0, 5, 1, 6, 7, 2, 3, 12, 8, 10};
        int[][] patternTable = new int[][]{
                {2, 0, 2}, {0, 2, 0}, {1, 1, 1},
                {2, 0, 2}, {0, 2, 0}, {1, 1, 1},
                {2, 0, 2}, {0, 2, 0}, {1, 1, 1},
                {2, 0, 2}, {0, 2, 0}};
        groupIndices = new int[][]{
                {16, 17, 18, 19, 20},
                {21, 22, 23},
                {0, 1, 2, 3, 4},
                {5, 6, 7, 8},
                {9, 10, 11}};
        materialLockLabels = new String[]{"Nguy\u00ean li\u00ea\u0323u ch\u01b0a kho\u0301a",
                "Nguy\u00ean li\u00eau \u0111a\u0303 kho\u0301a", "Tu\u0300y"};
        socketColors = new int[]{16711680, 16776960, 255, 65280, 16753920, 10696174, 16777215, 5};
        emptySocketNames = new String[]{"L\u00f4\u0303 tr\u00f4\u0301ng \u0111o\u0309", "L\u00f4\u0303 tr\u00f4\u0301ng va\u0300ng",
                "L\u00f4\u0303 tr\u00f4\u0301ng lam", "L\u00f4\u0303 tr\u00f4\u0301ng lu\u0323c",
                "L\u00f4\u0303 tr\u00f4\u0301ng cam", "L\u00f4\u0303 tr\u00f4\u0301ng ti\u0301m",
                "L\u00f4\u0303 tr\u00f4\u0301ng ma\u0300u"};
        String[] socketNames = {"L\u00f4\u0303 \u0111o\u0309", "L\u00f4\u0303 va\u0300ng", "L\u00f4\u0303 lam",
                "L\u00f4\u0303 lu\u0323c", "L\u00f4\u0303 cam", "L\u00f4\u0303 ti\u0301m", "L\u00f4\u0303 ma\u0300u"};
        titleNames = new String[]{"Huy\u00ea\u0300n", "Ky\u0300", "Minh", "Nh\u00e2\u0303n", "T\u00f4n", "Khi\u0301",
                "Ma\u0323ch", "Tinh", "C\u01b0\u0323c", "Sa\u0301t", "Khi\u00ea\u0301u", "H\u01b0", "Ca\u0300n",
                "Kh\u00f4n", "Hoa\u0300n"};
    }

    /**
     * 等级超过10时总是通过，否则检查标记位。
     */
    public static boolean isFlagBitSet(int bit, short level) {
        // Levels above 10 pass without looking at the mask. At 10 or below, the result is that bit
        // of flagMask; for example, mask 5 (binary 101) gives true for bits 0 and 2 and false for
        // bit 1.
        if (level > 10) {
            return true;
        }
        // The byte is sign-extended to int before the shift, but after & 1 this still reads bits 0
        // to 7 correctly.
        if ((flagMask >> bit & 1) == 0) {
            return false;
        }
        return true;
    }

    public static void setFlagBit(int bit, boolean value) {
        // Example: from mask 0, setting bit 3 gives 8; clearing bit 3 from 12 ANDs with every bit
        // except bit 3 and gives 4.
        if (value) {
            flagMask |= 1 << bit;
        } else {
            flagMask &= ~(1 << bit);
        }
    }

    /**
     * Writes menuEnabled and the status column of menuLabels together so they never disagree;
     * group and index must fall inside both tables or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static void setMenuOption(byte group, byte index, boolean enabled) {
        menuEnabled[group][index] = enabled;
        if (enabled) {
            menuLabels[group][index][1] = "M\u01a1\u0309";
            return;
        }
        menuLabels[group][index][1] = "\u0110o\u0301ng";
    }

    /**
     * Reads only menuEnabled; the status label is not consulted.
     */
    public static boolean isMenuOptionEnabled(byte group, byte index) {
        return menuEnabled[group][index];
    }

    /**
     * Fills faceImages[0], which initFaceCells needs, along with Palette.entries[0] and the box,
     * number, attack, font and logo images, each through ScreenUtils.loadImage.
     */
    public static void loadCommonImages() {
        faceImages[0] = ScreenUtils.loadImage("/ui/Face1.png");
        Palette.entries[0] = ScreenUtils.loadImage("/ui/t4game.png");
        bigBoxTop = ScreenUtils.loadImage("/ui/bigBoxTop.png");
        medBoxTop = ScreenUtils.loadImage("/ui/medBoxTop.png");
        smallBoxTop = ScreenUtils.loadImage("/ui/smallBoxTop.png");
        ScreenUtils.loadImage("/ui/buttom.png");
        bottomBar = ScreenUtils.loadImage("/ui/buttom0.png");
        ScreenUtils.loadImage("/ui/alertBoxTop.png");
        ScreenUtils.loadImage("/ui/newTop.png");
        smallNumImages[0] = ScreenUtils.loadImage("/ui/numSmallImgRed.png");
        smallNumImages[1] = ScreenUtils.loadImage("/ui/numSmallImgBlue.png");
        smallNumImages[2] = ScreenUtils.loadImage("/ui/numSmallImgGreen.png");
        normalNumImage = ScreenUtils.loadImage("/ui/normalNum.png");
        attackIcons[0] = ScreenUtils.loadImage("/ui/attackSmall.png");
        attackIcons[1] = ScreenUtils.loadImage("/ui/attackBig.png");
        boxImage = ScreenUtils.loadImage("/ui/box.png");
        missionFontImage = ScreenUtils.loadImage("/ui/MissionFont.png");
        // After this assignment fontImage and missionFontImage refer to the same Image object.
        fontImage = missionFontImage;
        logoImage = ScreenUtils.loadImage("/ui/logo_yuenan.png");
    }

    /**
     * true loads the three loading frames; false sets the fields to null, dropping these
     * references so the images can be reclaimed once nothing else holds them.
     */
    public static void loadLoadingImages(boolean load) {
        if (load) {
            loadingFrame1 = ScreenUtils.loadImage("/ui/loadingjiao1.png");
            loadingFrame2 = ScreenUtils.loadImage("/ui/loadingjiao2.png");
            loadingFrame3 = ScreenUtils.loadImage("/ui/loadingjiao3.png");
            return;
        }
        loadingFrame1 = null;
        loadingFrame2 = null;
        loadingFrame3 = null;
    }

    /**
     * loadJobIcon, loadOutfitPos and loadCoin follow the same load-or-release pattern as
     * loadLoadingImages, for one image each.
     */
    public static void loadJobIcon(boolean load) {
        if (load) {
            jobIconImage = ScreenUtils.loadImage("/ui/jobicon.png");
            return;
        }
        jobIconImage = null;
    }

    public static void loadOutfitPos(boolean load) {
        if (load) {
            outfitPosImage = ScreenUtils.loadImage("/ui/outfitPos.png");
            return;
        }
        outfitPosImage = null;
    }

    public static void loadCoin(boolean load) {
        if (load) {
            coinImage = ScreenUtils.loadImage("/ui/coin.png");
            return;
        }
        coinImage = null;
    }

    /**
     * Loads the battle result images, selection markers and number strips, and also sets
     * Chat.faceImage from here.
     */
    public static void loadBattleImages() {
        yinchangImage = ScreenUtils.loadImage("/ui/yinchang.png");
        nineImage = ScreenUtils.loadImage("/ui/9.png");
        screenDownImage = ScreenUtils.loadImage("/ui/ScreenDown.png");
        jobSmallImage = ScreenUtils.loadImage("/ui/jobSmall.png");
        defaultAttackImage = ScreenUtils.loadImage("/ui/defaulAttack.png");
        missImage = ScreenUtils.loadImage("/ui/Rmiss.png");
        levelUpImage = ScreenUtils.loadImage("/ui/Rlevelup.png");
        resistImage = ScreenUtils.loadImage("/ui/Rdikang.png");
        immunityImage = ScreenUtils.loadImage("/ui/Rmianyi.png");
        hitMissImage = ScreenUtils.loadImage("/ui/Rweimingzhong.png");
        parryImage = ScreenUtils.loadImage("/ui/Rzhaojia.png");
        absorbImage = ScreenUtils.loadImage("/ui/Rxishou.png");
        immuneImage = ScreenUtils.loadImage("/ui/Rhuomian.png");
        blockImage = ScreenUtils.loadImage("/ui/Rgedang.png");
        selectDownImage = ScreenUtils.loadImage("/ui/selectDown.png");
        selectDownImage2 = ScreenUtils.loadImage("/ui/selectDown2.png");
        ScreenUtils.loadImage("/ui/normalNum1.png");
        friendImage = ScreenUtils.loadImage("/ui/friend.png");
        enemyImage = ScreenUtils.loadImage("/ui/enemy.png");
        Chat.faceImage = ScreenUtils.loadImage("/ui/faceImage.png");
        bigNumImage = ScreenUtils.loadImage("/ui/numBig.png");
        imagesLoaded = true;
    }

    /**
     * 表情图为16列6行，计算单元格尺寸。
     */
    public static void initFaceCells() {
        // Example: a 192 by 72 face sheet gives 12 by 12 cells, and integer division drops any
        // remainder, so a width of 200 still gives 12; while the image is null, both sizes keep
        // their previous values.
        if (faceImages != null && faceImages[0] != null) {
            cellWidth = faceImages[0].getWidth() / 16;
            cellHeight = faceImages[0].getHeight() / 6;
        }
    }
}
