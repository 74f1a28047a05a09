/*
 * Shows a text box over the game screen and reveals its wrapped rows one character per paint,
 * moving through the dialog lines on key presses. load reads a dialog from a ByteReader. In mode 2
 * it swaps the read lines for a built-in script, and each confirm press then drives the host
 * GameScreen's menus step by step through confirms, cursor moves and panel openers. Two flags gate
 * input: actionPending blocks keys until clearActionPending is called, and waiting blocks both
 * keys and painting until update sees the expected host state or clearWaiting is called. isDone
 * reports when the dialog has ended.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Dialog box shown over the game screen; mode 2 runs one of the built-in scripts and drives the host's menus.
public final class DialogController {

    /**
     * Screen this dialog draws over and drives; its gameState, menu, cursor fields and
     * key-simulation methods are all reached through it.
     */
    private GameScreen host;
    /**
     * Stays false until update has counted its start-up delay and centred on the player; until
     * then update does nothing else.
     */
    private boolean timedOut = false;
    private byte mode = 0; // 2: built-in script, otherwise lines come from the reader
    private int[] charCounts; // characters revealed so far on each wrapped line
    /**
     * Lines of the current dialog, either read in load or, in mode 2, copied from a SCRIPT row.
     */
    private String[] lines;
    /**
     * Position of the current line. Confirm advances it before acting, so in mode 2 it is also the
     * step number the script switch handles; once it equals lines.length, paint draws nothing.
     */
    private byte index = 0;
    /**
     * done and finished are always set together in this class, and isDone needs both.
     */
    private boolean done = false;
    private boolean finished = false;
    /**
     * When set, paint shows QUIT_PROMPT in place of the current line, and keyPressed answers only
     * confirm or back on it.
     */
    private boolean showingPrompt = false;
    /**
     * Set at certain script steps and read only through isPassingKeys.
     */
    private boolean passKeys = false;
    private boolean actionPending = false; // key presses are ignored while set
    private boolean waiting = false; // waits for the state machine to settle
    private byte scriptId = 0; // built-in script id
    /**
     * actionKind, actionA and actionB are read only in mode 3 and handed unchanged to
     * host.delegateAction once the last line is passed.
     */
    private byte actionKind = 0;
    private short actionA = 0; // extra args
    private int actionB = 0;
    /**
     * Mode 1 result: 0 opens the bag and applies arg as a purchase, 1 opens the server page, 2
     * shows the NPC functions, and other values do nothing.
     */
    private byte choice = 0;
    /**
     * Portrait loaded from the jar when isStandardBuild is false; null if loading failed or after
     * releaseImage.
     */
    private Image image;
    /**
     * Portrait from CacheRegistry, used when isStandardBuild is true; its image is drawn
     * bottom-aligned at x 174.
     */
    private TileSet cachedPortrait;

    /**
     * The box is never shorter than this many text rows; longer text grows the box upward.
     */
    private static final int MIN_DIALOG_ROWS = 4;

    /**
     * Confirmation shown when back is pressed in the middle of a script; confirm on it ends the
     * dialog, and back returns to the line.
     */
    private String QUIT_PROMPT = "Xa\u0301c nh\u00e2\u0323n thoa\u0301t kho\u0309i bi\u00ea\u0309u di\u00ea\u0303n hi\u0300nh \u0111\u00f4\u0323ng kh\u00f4ng?";

    /**
     * Counts playing ticks before the one-off centerOnPlayer call and stops at 5.
     */
    private byte waitTicks = 0;
    /**
     * Built-in scripts indexed by scriptId. Each row becomes the dialog lines in order, and
     * handleKey and update tie their host actions to positions in these rows, so reordering a row
     * shifts which action fires on which line.
     */
    private final String[][] SCRIPT = {{"Chu\u0309 nh\u00e2n mu\u00f4\u0301n ho\u0323c ki\u0303 n\u0103ng h\u00f4 phong hoa\u0301n vu\u0303 kh\u00f4ng? V\u00e2\u0323y thi\u0300 nghe t\u00f4i gia\u0309i thi\u0301ch v\u00ea\u0300 t\u0103ng thi\u00ean t\u01b0 nhe\u0301.",
            "\u00c2\u0301n phi\u0301m tra\u0301i ho\u0103\u0323c gi\u01b0\u0303a ki\u00ea\u0309m tra c\u00e2y thi\u00ean t\u01b0 cu\u0309a ba\u0309n th\u00e2n",
            "Cho\u0323n thi\u00ean t\u01b0 hi\u00ea\u0323n ta\u0323i co\u0301 th\u00ea\u0309 ho\u0323c \u00e2\u0301n phi\u0301m gi\u01b0\u0303a \u0111\u00ea\u0309 t\u0103ng \u0111i\u00ea\u0309m"},
            {"Chu\u0309 nh\u00e2n co\u0301 th\u00ea\u0309 \u0111\u00ea\u0301n ch\u00f4\u0303 \u0111a\u0323i thu\u0301c ch\u00ea\u0301 ta\u0323o \u0111\u00ea\u0309 la\u0300m cho mi\u0300nh 1 vu\u0303 khi\u0301, sau \u0111o\u0301 ba\u0309o v\u00ea\u0323 ng\u01b0\u01a1\u0300i ta.",
            "Ta\u0323i ch\u00f4\u0303 ch\u00ea\u0301 ta\u0323o \u0111a\u0323i thu\u0301c cho\u0323n ch\u00ea\u0301 ta\u0323o trang bi\u0323",
            "Chu\u0309 nh\u00e2n pha\u0309i cho\u0323n ch\u00ea\u0301 ta\u0323o trang bi\u0323 c\u00e2\u0301p 15",
            "Chu\u0309 nh\u00e2n c\u0103n c\u01b0\u0301 va\u0300o s\u01a1\u0309 thi\u0301ch cu\u0309a mi\u0300nh \u0111\u00ea\u0309 cho\u0323n loa\u0323i vu\u0303 khi\u0301 ch\u00ea\u0301 ta\u0323o",
            "\u00c2\u0301n phi\u0301m tra\u0301i co\u0301 th\u00ea\u0309 ch\u00ea\u0301 ta\u0323o ra vu\u0303 khi\u0301 r\u00f4\u0300i",
            "B\u00e2\u0301t lu\u00e2\u0323n la\u0300 nguy\u00ean li\u00ea\u0323u la\u0300 kho\u0301a hay kh\u00f4ng kho\u0301a, ch\u00ea\u0301 ta\u0323o \u0111\u01b0\u01a1\u0323c trang bi\u0323 t\u01b0\u0301c la\u0300 nguy\u00ean li\u00ea\u0323u t\u00f4\u0301t",
            "Haha, ch\u00ea\u0301 ta\u0323o tha\u0300nh c\u00f4ng r\u00f4\u0300i, mau trang bi\u0323 l\u00ean \u0111i"},
            {"No\u0301i v\u01a1\u0301i nga\u0300i m\u00f4\u0323t bi\u0301 m\u00e2\u0323t nho\u0309, vu\u0303 khi\u0301 nga\u0300i ch\u00ea\u0301 ta\u0323o tr\u01b0\u01a1\u0301c \u0111\u00e2y co\u0301 th\u00ea\u0309 th\u0103ng c\u00e2\u0301p, mu\u00f4\u0301n xem kh\u00f4ng?",
            "\u00c2\u0301n phi\u0301m tra\u0301i ho\u0103\u0323c gi\u01b0\u0303a va\u0300o ha\u0300nh trang",
            "Nh\u00e2\u0301t \u0111i\u0323nh pha\u0309i va\u0300o ha\u0300nh trang v\u00e2\u0323t ph\u00e2\u0309m",
            "Chi\u0309 co\u0301 trang bi\u0323 ch\u00ea\u0301 ta\u0323o \u01a1\u0309 ch\u00f4\u0303 \u0111a\u0323i thu\u0301c m\u01a1\u0301i co\u0301 th\u00ea\u0309 th\u0103ng c\u00e2\u0301p, \u00e2\u0301n phi\u0301m tra\u0301i co\u0301 th\u00ea\u0309 th\u0103ng c\u00e2\u0301p trang bi\u0323 hi\u00ea\u0323n ta\u0323i",
            "Cho\u0323n th\u0103ng c\u00e2\u0301p la\u0300 co\u0301 th\u00ea\u0309 th\u0103ng c\u00e2\u0301p trang bi\u0323 hi\u00ea\u0323n ta\u0323i r\u00f4\u0300i",
            "\u00c2\u0301n phi\u0301m tra\u0301i th\u0103ng c\u00e2\u0301p trang bi\u0323, t\u0103ng c\u00e2\u0301p \u0111\u00f4\u0323 trang bi\u0323 th\u00f4i",
            "\u00c2\u0301n phi\u0301m tra\u0301i co\u0301 th\u00ea\u0309 ti\u00ea\u0301n ha\u0300nh th\u0103ng c\u00e2\u0301p, l\u00e2\u0300n th\u0103ng c\u00e2\u0301p na\u0300y kh\u00f4ng m\u00e2\u0301t nguy\u00ean li\u00ea\u0323u",
            "Chu\u0301c m\u01b0\u0300ng chu\u0309 nh\u00e2n. Trang bi\u0323 \u0111a\u0303 ch\u00ea\u0301 ta\u0323o tha\u0300nh c\u00f4ng, c\u00e2\u0301p trang bi\u0323 ca\u0300ng g\u00e2\u0300n c\u00e2\u0301p chu\u0309 nh\u00e2n, thi\u0300 s\u01b0\u0301c ma\u0323nh \u0111\u01b0\u01a1\u0323c pha\u0301t huy ca\u0300ng l\u01a1\u0301n"},
            {"Chu\u0309 nh\u00e2n hi\u00ea\u0323n ta\u0323i co\u0301 th\u00ea\u0309 c\u01b0\u01a1\u0300ng ho\u0301a trang bi\u0323 r\u00f4\u0300i, co\u0301 ti\u00ea\u0301n ha\u0300nh kh\u00f4ng?",
            "Ta\u0323i ch\u00f4\u0303 c\u01b0\u01a1\u0300ng ho\u0301a \u0111a\u0323i ca cho\u0323n c\u01b0\u01a1\u0300ng ho\u0301a trang bi\u0323",
            "Cho\u0323n trang bi\u0323 mu\u00f4\u0301n c\u01b0\u01a1\u0300ng ho\u0301a, \u00e2\u0301n phi\u0301m tra\u0301i ho\u0103\u0323c gi\u01b0\u0303a xa\u0301c nh\u00e2\u0323n la\u0300 ti\u00ea\u0301n ha\u0300nh c\u01b0\u01a1\u0300ng ho\u0301a \u0111\u01b0\u01a1\u0323c",
            "C\u01b0\u01a1\u0300ng ho\u0301a trang bi\u0323 t\u0103ng r\u00e2\u0301t nhi\u00ea\u0300u th\u01b0\u0323c l\u01b0\u0323c cho ba\u0309n th\u00e2n, \u00e2\u0301n phi\u0301m tra\u0301i ti\u00ea\u0301n ha\u0300nh c\u01b0\u01a1\u0300ng ho\u0301a",
            ""}, new String[0],
            {"Chu\u0309 nh\u00e2n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c 1 trang bi\u0323, ph\u00e2\u0309m ch\u00e2\u0301t trang bi\u0323 ca\u0300ng cao, thu\u00f4\u0323c ti\u0301nh t\u0103ng th\u00eam ca\u0300ng l\u01a1\u0301n, chu\u0309 nh\u00e2n m\u0103\u0323c l\u00ean \u0111i",
            "\u00c2\u0301n phi\u0301m tra\u0301i va\u0300o ha\u0300nh trang",
            "Va\u0300o ha\u0300nh trang ti\u0300m trang bi\u0323 v\u01b0\u0300a nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c",
            "\u00c2\u0301n phi\u0301m tra\u0301i \u0111\u00ea\u0309 trang bi\u0323",
            "Cho\u0323n trang bi\u0323 la\u0300 co\u0301 th\u00ea\u0309 m\u0103\u0323c l\u00ean ng\u01b0\u01a1\u0300i",
            ""},
            {"Chu\u0309 nh\u00e2n, ki\u0303 n\u0103ng m\u01a1\u0301i ho\u0323c chi\u0309 co\u0301 \u0111\u00ea\u0309 trong danh sa\u0301ch t\u01b0\u0323 thi\u00ea\u0301t l\u00e2\u0323p chi\u00ea\u0301n \u0111\u00e2\u0301u m\u01a1\u0301i co\u0301 hi\u00ea\u0323u qua\u0309! Chu\u0309 nh\u00e2n mau thi\u00ea\u0301t l\u00e2\u0323p \u0111i!",
            "\u00c2\u0301n phi\u0301m tra\u0301i m\u01a1\u0309 menu thi\u00ean t\u01b0 ba\u0309n th\u00e2n",
            "Ta\u0323i \u0111\u00e2y co\u0301 th\u00ea\u0309 thi\u00ea\u0301t l\u00e2\u0323p thi\u00ean t\u01b0 \u0111a\u0303 ho\u0323c va\u0300o t\u01b0\u0323 thi\u00ea\u0301t l\u00e2\u0323p chi\u00ea\u0301n \u0111\u00e2\u0301u",
            "\u00c2\u0301n phi\u0301m 1 t\u01b0\u0323 thi\u00ea\u0301t l\u00e2\u0323p chi\u00ea\u0301n \u0111\u00e2\u0301u",
            "V\u00ea\u0300 sau khi \u0111a\u0301nh qua\u0301i chi\u0309 c\u00e2\u0300n \u00e2\u0301n phi\u0301m gi\u01b0\u0303a la\u0300 t\u01b0\u0323 \u0111\u00f4\u0323ng t\u00e2\u0301n c\u00f4ng qua\u0301i v\u00e2\u0323t"},
            {"Co\u0301 va\u0300o thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m \u00e2\u0301n bi\u00ea\u0309u di\u00ea\u0303n hi\u0300nh \u0111\u00f4\u0323ng kh\u00f4ng",
            "Va\u0300o h\u00ea\u0323 th\u00f4\u0301ng thi\u00ea\u0301t l\u00e2\u0323p",
            "Va\u0300o thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m \u00e2\u0301n",
            "\u00c2\u0301n phi\u0301m s\u00f4\u0301 1 co\u0301 th\u00ea\u0309 thi\u00ea\u0301t l\u00e2\u0323p va\u0300o ba\u0309ng phi\u0301m t\u0103\u0301t th\u01b0\u0301 nh\u00e2\u0301t",
            "\u0110\u00e2y la\u0300 ca\u0301ch thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m t\u0103\u0301t"},
            new String[0],
            {"Wow, trang bi\u0323 cu\u0309a chu\u0309 nh\u00e2n \u0111a\u0303 xu\u00e2\u0301t hi\u00ea\u0323n 1 \u00f4 \u0111\u00ea\u0309 \u0111u\u0323c l\u00f4\u0303 r\u00f4\u0300i, nh\u01b0ng c\u00e2\u0300n \u0111u\u0323c l\u00f4\u0303 m\u01a1\u0301i co\u0301 ta\u0301c du\u0323ng, mau \u0111u\u0323c \u0111i!",
            "\u00c2\u0301n phi\u0301m tra\u0301i ho\u0103\u0323c gi\u01b0\u0303a va\u0300o ha\u0300nh trang",
            "Cho\u0323n vu\u0303 khi\u0301 co\u0301 l\u00f4\u0303",
            "\u00c2\u0301n phi\u0301m tra\u0301i thao ta\u0301c",
            "Cho\u0323n kha\u0309m na\u0323m la\u0300 \u0111\u01b0\u01a1\u0323c",
            "M\u01a1\u0309 menu thao ta\u0301c co\u0301 th\u00ea\u0309 nhi\u0300n th\u00e2\u0301y mu\u0323c \u0111u\u0323c l\u00f4\u0303, b\u00e2y gi\u01a1\u0300 cho\u0323n \u0111u\u0323c l\u00f4\u0303 \u01b0u ch\u00e2\u0301t",
            "\u0110u\u0323c l\u00f4\u0303 \u01b0u ch\u00e2\u0301t kh\u00f4ng ti\u00eau hao nguy\u00ean li\u00ea\u0323u",
            "Cho\u0323n 1 ma\u0300u l\u00f4\u0303, ta se\u0303 c\u0103n c\u01b0\u0301 va\u0300o pha\u0301i cu\u0309a chu\u0309 nh\u00e2n \u0111\u00ea\u0309 \u0111u\u0323c ra l\u00f4\u0303 co\u0301 ma\u0300u t\u01b0\u01a1ng \u01b0\u0301ng.",
            "Chu\u0309 nh\u00e2n trang bi\u0323 co\u0301 l\u00f4\u0303 r\u00f4\u0300i, mau kha\u0309m na\u0323m \u0111i, ta co\u0301 th\u00ea\u0309 \u0111\u01b0a cho chu\u0309 nh\u00e2n ba\u0309o tha\u0323ch nghi\u0300n n\u0103m.",
            "Kha\u0309m na\u0323m l\u00e2\u0300n na\u0300y kh\u00f4ng m\u00e2\u0301t ba\u0309o tha\u0323ch", ""},
            new String[0],
            {"Wow, chu\u0309 nh\u00e2n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c 1 thu\u0301 c\u01b0\u01a1\u0303i r\u00f4\u0300i, 1 nga\u0300y co\u0301 th\u00ea\u0309 \u0111i nghi\u0300n d\u0103\u0323m, chu\u0309 nh\u00e2n mau m\u01a1\u0309 ha\u0300nh trang thu\u0301 c\u01b0\u01a1\u0303i \u0111i.",
            "Hi\u00ea\u0323n ta\u0323i co\u0301 th\u00ea\u0309 thao ta\u0301c v\u01a1\u0301i thu\u0301 c\u01b0\u01a1\u0303i r\u00f4\u0300i",
            "Cho\u0323n s\u01b0\u0309 du\u0323ng la\u0300 co\u0301 th\u00ea\u0309 c\u01b0\u01a1\u0303i thu\u0301", "-",
            "Chu\u0301c m\u01b0\u0300ng chu\u0309 nh\u00e2n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c thu\u0301 c\u01b0\u01a1\u0303i m\u01a1\u0301i, hi\u00ea\u0323n ta\u0323i co\u0301 th\u00ea\u0309 thi\u00ea\u0301t l\u00e2\u0323p l\u00ean xu\u00f4\u0301ng thu\u0301 c\u01b0\u01a1\u0303i nhanh",
            "\u00c2\u0301n phi\u0301m tra\u0301i va\u0300o h\u00ea\u0323 th\u00f4\u0301ng thi\u00ea\u0301t l\u00e2\u0323p",
            "Trong giao di\u00ea\u0323n thi\u00ea\u0301t l\u00e2\u0323p cho\u0323n thi\u00ea\u0301t l\u00e2\u0323p la\u0300 \u0111\u01b0\u01a1\u0323c",
            "Cho\u0323n ba\u0309ng phi\u0301m t\u0103\u0301t thu\u0301 c\u01b0\u01a1\u0303i, \u00e2\u0301n phi\u0301m s\u00f4\u0301 1 la\u0300 co\u0301 th\u00ea\u0309 thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m t\u0103\u0301t l\u00ean xu\u00f4\u0301ng thu\u0301 nhanh r\u00f4\u0300i!",
            "\u00c2\u0301n phi\u0301m tra\u0301i, xa\u0301c nh\u00e2\u0323n n\u00f4\u0323p la\u0300 thi\u00ea\u0301t l\u00e2\u0323p tha\u0300nh c\u00f4ng, v\u00ea\u0300 sau chu\u0309 nh\u00e2n mu\u00f4\u0301n c\u01b0\u01a1\u0303i thu\u0301 nhanh \u00e2\u0301n phi\u0301m 1 la\u0300 \u0111\u01b0\u01a1\u0323c",
            ""}};

    private boolean isStandardBuild() {
        // Any other npcPortrait counts as standard and uses the cached DrawItem; this value
        // switches to the bundled image file. The value is re-read on every call, so a npcPortrait
        // change after construction makes drawDialog and releaseImage look at the other field.
        if (host.gameState.npcPortrait == 7167) {
            return false;
        }
        return true;
    }

    /**
     * Picks the portrait source once, by the same npcPortrait test that drawDialog uses;
     * host.gameState must already be set when this runs.
     */
    public DialogController(GameScreen host) {
        this.host = host;
        if (isStandardBuild()) {
            // The cache key is the npcPortrait as decimal text. A null result leaves cachedPortrait
            // null, and drawDialog then draws no portrait.
            cachedPortrait = (TileSet) CacheRegistry.lookup((byte) 0, String.valueOf(host.gameState.npcPortrait), true);
        } else if (image == null) {
            try {
                // The path is resolved inside the application jar. On IOException the trace is
                // printed and image stays null, so no portrait is drawn.
                this.image = Image.createImage("/tt.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Lets the owner see whether a script has reached a step that set passKeys.
     */
    public final boolean isPassingKeys() {
        return passKeys;
    }

    /**
     * Always 0 outside mode 2, because load clears it before reading.
     */
    public final byte getScriptId() {
        return scriptId;
    }

    public final byte getMode() {
        return mode;
    }

    /**
     * Reads a dialog in a fixed order: the mode byte, then an int and a flag read only to advance
     * the reader, then the line count and lines, then mode-specific fields. Position, completion
     * and wait flags are reset, and the reveal restarts on the first line.
     */
    public final void load(ByteReader reader) {
        mode = reader.readByte();
        reader.readInt();
        reader.readFlag();

        // count is a signed byte, so a stream can hold at most 127 lines here; a negative count
        // makes the array allocation throw NegativeArraySizeException.
        byte count = reader.readByte();
        lines = new String[count];
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                lines[i] = reader.readString();
            }
        }

        // Mode 1 carries a choice byte and an arg byte after the lines.
        if (mode == 1) {
            this.choice = reader.readByte();
            this.arg = reader.readByte();
        }
        // Mode 3 carries a kind byte, a short and an int for delegateAction.
        if (mode == 3) {
            this.actionKind = reader.readByte();
            this.actionA = reader.readShort();
            this.actionB = reader.readInt();
        }
        // Only mode 2 runs a script, and a new dialog starts without the quit prompt.
        scriptId = 0;
        showingPrompt = false;
        if (mode == 2) {
            // In mode 2 the lines read above are discarded and replaced with a new array sized to
            // the SCRIPT row; scriptId must index a row of SCRIPT.
            scriptId = reader.readByte();
            arg = reader.readByte();
            lines = new String[SCRIPT[scriptId].length];
            // The loop update stores first and then post-increments i, so slot i receives
            // SCRIPT[scriptId][i]. For example, i = 0 copies element 0, and i becomes 1.
            for (int i = 0; i < lines.length; lines[i] = SCRIPT[scriptId][i++]) {
            }
        }
        // charCounts must match the wrapped first line before the first paint; this reads
        // lines[0], so the dialog needs at least one line.
        resetCharCounts(lines[0]);
        // passKeys and actionPending are not reset here and carry over from the previous dialog.
        index = 0;
        done = false;
        finished = false;
        waiting = false;
    }

    /**
     * Extra byte read in modes 1 and 2. It is used as the purchase argument and as the index for
     * setCursorFromIndex; in script 9 the value -1 selects resetCursorToStart instead.
     */
    private byte arg = 0;

    /**
     * Draws nothing while waiting or past the last line. Otherwise it draws the prompt or the
     * current line, and each call advances the reveal by one step.
     */
    public final void paint(Graphics g) {
        if (waiting) {
            return;
        }
        if (showingPrompt) {
            drawDialog(g, QUIT_PROMPT);
            return;
        }
        // index reaches lines.length after confirm on the last line; this guard keeps lines[index]
        // in range.
        if (index >= lines.length) {
            return;
        }
        // Modes 0, 1 and 3 draw the current line as it is; mode values other than 0 to 3 draw
        // nothing.
        if (mode == 0) {
            drawDialog(g, lines[index]);
        }
        if (mode == 1) {
            drawDialog(g, lines[index]);
        }
        if (mode == 3) {
            drawDialog(g, lines[index]);
        }
        if (mode == 2) {
            if (index != 0) {
                if (scriptId == 6 && index == 3) {
                    drawDialog(g, lines[index]);
                    return;
                }

                if (scriptId == 7 && index == 3) {
                    drawDialog(g, lines[index]);
                    return;
                }

                if (scriptId == 11 && index == 3) {
                    return;
                }
            }
            drawDialog(g, lines[index]);
        }
    }

    /**
     * Restarts the reveal for the line at index. It is skipped when index has run past the end,
     * which leaves the old counts in place; paint never reads them in that state.
     */
    private void showCurrentLine() {
        if (index < lines.length) {
            resetCharCounts(lines[index]);
        }
    }

    /**
     * Makes one zero counter per wrapped row, using the same width 175 as drawDialog. The text
     * later passed to drawDialog must be the text given here, or the counters and rows would not
     * line up.
     */
    private void resetCharCounts(String text) {
        String[] wrapped = ScreenUtils.wrapText(text, 175);
        charCounts = new int[wrapped.length];
    }

    /**
     * Wraps the text, sizes the box to the row count, draws each row's revealed prefix and grows
     * the reveal, then draws the portrait and the soft key labels. Example: 3 wrapped rows still
     * give a height of 4 font heights, and 6 rows give 6; y is 295 minus that, so the frame from y
     * - 5 with height + 5 ends at 295.
     */
    private void drawDialog(Graphics g, String text) {
        String[] lines = ScreenUtils.wrapText(text, 175);
        int height;
        if (lines.length > MIN_DIALOG_ROWS) {
            height = lines.length * GameData.fontHeight;
        } else {
            height = MIN_DIALOG_ROWS * GameData.fontHeight;
        }
        int y = 295 - height;
        ScreenUtils.drawFrame(0, y - 5, 240, height + 5, 0, g);
        for (int i = 0; i < lines.length; i++) {
            // Drawn before the counter grows, so a row shows what was revealed up to the previous
            // paint; 16777215 is white in RGB.
            ScreenUtils.drawCharsText(lines[i].substring(0, charCounts[i]), 5, y + i * GameData.fontHeight, GameData.textAnchor, 16777215, g);
            // a line only grows once every line above it is fully revealed
            boolean allFull = true;
            if (i != 0) {
                for (int j = 0; j < i; j++) {
                    if (charCounts[j] != lines[j].length()) {
                        allFull = false;
                        break;
                    }
                }
            }
            // Counts grow one character per row per paint, and a row can start in the same paint
            // in which the row above it completes. Example: rows "ab" and "cde" with counts 1 and
            // 0: row 0 draws "a" and grows to 2, then row 1 sees row 0 full and grows to 1.
            if (allFull && charCounts[i] < lines[i].length()) {
                charCounts[i]++;
            }
        }

        // The portrait sits at x 174 with its bottom at 295, the same bottom edge as the frame.
        if (isStandardBuild()) {
            if (cachedPortrait != null) {
                g.drawImage(cachedPortrait.image, 174, 295 - cachedPortrait.image.getHeight(), 0);
            }
        } else if (image != null) {
            g.drawImage(image, 174, 295 - image.getHeight(), 0);
        }
        // Soft key labels are drawn on every paint of the box, including the prompt.
        ScreenUtils.drawSoftKeys("X\u00e1c nh\u1eadn", "quay l\u1ea1i", g);
    }

    private void handleKey(int keyCode) {
        boolean hasItem;
        // scriptId is 0 outside mode 2, so these script branches run only for scripts.
        if (scriptId == 6) {
            if (index == 3) {
                if (keyCode == -5 || keyCode == -6) {
                    return;
                }
                if (keyCode == Canvas.KEY_NUM1) {
                    actionPending = true;
                    host.pressKey1();
                    index++;
                    showCurrentLine();
                    return;
                }
            } else if (index == 4 && (keyCode == -5 || keyCode == -6)) {
                actionPending = true;
                host.pressSoftLeft();
                finished = true;
                done = true;
                return;
            }
        }
        if (scriptId == 7 && index == 3) {
            if (keyCode == -5 || keyCode == -6) {
                return;
            }

            if (keyCode == Canvas.KEY_NUM1) {
                actionPending = true;
                host.pressKey1();
                index++;
                showCurrentLine();
                return;
            }
        }
        if (scriptId == 11 && index == 7) {
            if (keyCode == -5 || keyCode == -6) {
                return;
            }

            if (keyCode == Canvas.KEY_NUM1) {
                actionPending = true;
                host.pressKey1();
                index++;
                showCurrentLine();
                return;
            }
        }
        // Confirm advances the index first, so each case below acts on the number of the line just
        // shown. When the index reaches lines.length, the dialog ends.
        if (keyCode == -5 || keyCode == -6) {
            if (mode == 2) {
                if (index < lines.length) {
                    index++;
                    showCurrentLine();
                }
                if (index != lines.length) {
                    // Each case runs the host action for the step just reached. Steps that set
                    // waiting pause input and painting until update or clearWaiting clears it.
                    // actionPending is set again before each host call, so it holds on entry to
                    // every call.
                    switch (scriptId) {
                        default:
                            break;
                        // Script 9: step 1 calls repeatStepCursorDown with 6, steps 2 to 9 each
                        // send one confirm, and steps 3, 4, 5, 7 and 9 also wait for update.
                        case 9:
                            if (index == 1) {
                                actionPending = true;
                                host.repeatStepCursorDown(true, 6);
                            }
                            if (index == 2) {
                                actionPending = true;
                                host.pressConfirm();
                            }
                            if (index == 3) {
                                actionPending = true;
                                host.pressConfirm();
                                waiting = true;
                            }
                            if (index == 4) {
                                actionPending = true;
                                host.pressConfirm();
                                waiting = true;
                            }
                            if (index == 5) {
                                actionPending = true;
                                host.pressConfirm();
                                waiting = true;
                            }
                            if (index == 6) {
                                actionPending = true;
                                host.pressConfirm();
                            }
                            if (index == 7) {
                                actionPending = true;
                                host.pressConfirm();
                                waiting = true;
                            }
                            if (index == 8) {
                                actionPending = true;
                                host.pressConfirm();
                            }
                            if (index == 9) {
                                actionPending = true;
                                host.pressConfirm();
                                waiting = true;
                            }
                            // Step 10 is the script's last line. It resets the host screen, sets
                            // host.state to 12 and ends, with no further confirm needed.
                            if (index == 10) {
                                host.resetScreen();
                                host.state = 12;
                                finished = true;
                                done = true;
                    }
                            break;
                        // Script 11: step 1 opens panel page 22 and applies arg as a purchase
                        // without setting actionPending. Steps 2 to 4 confirm, step 5 calls
                        // repeatStepCursorDown with 8, step 6 confirms and steps down, step 8 has
                        // no action, and step 9 ends.
                        case 11:
                            if (index == 1) {
                                host.openPanelPage22();
                                host.applyPurchase(arg);
                            }
                            if (index == 2) {
                                actionPending = true;
                                host.pressConfirm();
                            }
                            if (index == 3) {
                                actionPending = true;
                                host.pressConfirm();
                            }
                            if (index == 4) {
                                actionPending = true;
                                host.pressConfirm();
                            }
                            if (index == 5) {
                                actionPending = true;
                                host.repeatStepCursorDown(true, 8);
                            }
                            if (index == 6) {
                                actionPending = true;
                                host.pressConfirm();
                                actionPending = true;
                                host.stepCursorDown();
                            }
                            // Step 7 chains a confirm, a down press, two right presses, two cursor
                            // steps and seven more right presses in one key press; the key-1 gate
                            // then holds the script on this line.
                            if (index == 7) {
                                actionPending = true;
                                host.pressConfirm();
                                actionPending = true;
                                host.pressDownKey();
                                actionPending = true;
                                host.pressRightKey();
                                actionPending = true;
                                host.pressRightKey();
                                actionPending = true;
                                host.stepCursorDown();
                                actionPending = true;
                                host.stepCursorDown();
                                for (int i = 0; i < 7; i++) {
                                    actionPending = true;
                                    host.pressRightKey();
                    }
                }
                            if (index == 9) {
                                actionPending = true;
                                host.pressSoftLeft();
                                finished = true;
                                done = true;
                }
                            break;
                        case 1:
                            // Steps 1 and 6 also wait. update resumes step 1 once the host's screenCode
                            // is 17, by walking the menu to the entry whose label skipUntil is
                            // given.
                            if (index == 1) {
                                waiting = true;
                                host.gameState.requestFunctions(host.gameState.npcId);
                            }
                            // Steps 2 to 6 each send one confirm. Step 6 also raises passKeys and
                            // waits, and update has no rule that clears that wait.
                            if (index == 2 || index == 3 || index == 4 || index == 5 || index == 6) {
                                if (index == 6) {
                                    // passKeys is only ever set, never cleared, in this class;
                                    // isPassingKeys reports it to the owner.
                                    passKeys = true;
                                    waiting = true;
                                }
                                actionPending = true;
                                host.pressConfirm();
                            }
                            break;
                        // Script 6: steps 1 and 2 position the cursor, and step 3 opens panel page
                        // 15 and waits until update presses right twice. From there the key-1 gate
                        // at the top of this method takes over.
                        case 6:
                            if (index == 1) {
                                actionPending = true;
                                host.repeatStepCursorDown(true, 2);
                            }
                            if (index == 2) {
                                actionPending = true;
                                host.pressConfirm();
                                actionPending = true;
                                host.stepCursorDown();
                            }
                            if (index == 3) {
                                host.openPanelPage15();
                                waiting = true;
                            }
                            break;
                        // Script 3 matches script 1 at step 1 but looks for a different entry
                        // label. Step 2 waits for screen 30 on panel page 53, step 3 raises
                        // passKeys and waits with no update rule to clear it, and step 4 confirms
                        // and ends on the last line.
                        case 3:
                            if (index == 1) {
                                waiting = true;
                                host.gameState.requestFunctions(host.gameState.npcId);
                            }
                            if (index == 2) {
                                waiting = true;
                                actionPending = true;
                                host.pressConfirm();
                            }
                            if (index == 3) {
                                passKeys = true;
                                waiting = true;
                                actionPending = true;
                                host.pressConfirm();
                            }
                            if (index == 4) {
                                actionPending = true;
                                host.pressConfirm();
                                done = true;
                                finished = true;
                            }
                            break;
                        // Script 7 has no waits; after step 3 the key-1 gate controls it.
                        case 7:
                            if (index == 1) {
                                actionPending = true;
                                host.repeatStepCursorDown(true, 8);
                            }
                            if (index == 2) {
                                actionPending = true;
                                host.pressConfirm();
                                actionPending = true;
                                host.stepCursorDown();
                            }
                            if (index == 3) {
                                actionPending = true;
                                host.pressConfirm();
                            }
                            break;
                        // Script 0 has three lines. The first confirm calls repeatStepCursorDown
                        // with 2, the second opens the server page, and the third ends the dialog.
                        case 0:
                            if (index == 1) {
                                actionPending = true;
                                host.repeatStepCursorDown(true, 2);
                            }
                            if (index == 2) {
                                host.openServerPage();
                            }
                            break;
                        // Script 2: steps 2, 3 and 5 to 7 wait for update, and step 4 checks the
                        // host for an item at the cursor before acting.
                        case 2:
                            if (index == 1) {
                                actionPending = true;
                                host.repeatStepCursorDown(true, 6);
                            }
                            if (index == 2) {
                                actionPending = true;
                                host.pressConfirm();
                                waiting = true;
                            }
                            if (index == 3) {
                                actionPending = true;
                                host.pressConfirm();
                                waiting = true;
                            }
                            if (index == 4) {
                                // Without an item, the script shows a message and ends at step 4
                                // instead of continuing.
                                hasItem = host.hasItemAtCursor();
                                if (hasItem) {
                                    actionPending = true;
                                    host.pressConfirm();
                                    waiting = true;
                                } else {
                                    host.gameState.showMessage("Vi\u0323 tri\u0301 na\u0300y kh\u00f4ng co\u0301 v\u00e2\u0323t ph\u00e2\u0309m");
                                    finished = true;
                                    done = true;
                                }
                            }
                            if (index == 5) {
                                actionPending = true;
                                host.pressConfirm();
                                waiting = true;
                            }
                            if (index == 6) {
                                actionPending = true;
                                host.pressConfirm();
                                waiting = true;
                            }
                            if (index == 7) {
                                passKeys = true;
                                actionPending = true;
                                host.pressConfirm();
                                waiting = true;
                            }
                            break;
                        // Script 5 has no waits. Step 3 opens the bag and sets the cursor from
                        // arg, and step 5, its blank last line, confirms and ends.
                        case 5:
                            if (index == 1) {
                                actionPending = true;
                                host.repeatStepCursorDown(true, 6);
                            }
                            if (index == 2) {
                                actionPending = true;
                                host.pressConfirm();
                            }
                            if (index == 3) {
                                host.openBag();
                                host.setCursorFromIndex((byte) 2, arg);
                            }
                            if (index == 4) {
                                actionPending = true;
                                host.pressConfirm();
                            }
                            if (index == 5) {
                                actionPending = true;
                                host.pressConfirm();
                                finished = true;
                                done = true;
                            }
                            break;
                    }
                } else {
                    // The confirm that passes the last line ends any script whose steps did not
                    // end it earlier.
                    done = true;
                    finished = true;
                }
            } else {
                // Modes other than 2 advance plainly and act only once the last line has been
                // passed.
                if (index < lines.length) {
                    index++;
                    showCurrentLine();
                }

                if (index == lines.length) {
                    switch (mode) {
                        default:
                            break;
                        // Mode 1 ends the dialog and then runs the action picked by choice.
                        case 1:
                            done = true;
                            finished = true;
                            if (choice == 0) {
                                host.openBag();
                                host.applyPurchase(arg);
                            }
                            if (choice == 1) {
                                host.openServerPage();
                            }
                            if (choice == 2) {
                                host.showNpcFunctions();
                            }
                            break;
                        case 3:
                            done = true;
                            finished = true;
                            host.delegateAction(actionKind, actionA, actionB);
                            break;
                        case 0:
                            done = true;
                            finished = true;
                            break;
                    }
                }
            }
        }
        if (keyCode == -7) {
            if (mode == 2) {
                if (index == 0 || index == lines.length - 1) {
                    done = true;
                    finished = true;
                } else {
                    showingPrompt = true;
                    resetCharCounts(QUIT_PROMPT);
                }
            } else {
                done = true;
                finished = true;
            }
        }

        if (mode == 2 && scriptId == 1 && index == 3) {
            if (host.getActiveTab() == 1 && keyCode == -3) {
                actionPending = true;
                host.pressLeftKey();
            }

            if (host.getActiveTab() == 0 && keyCode == -4) {
                actionPending = true;
                host.pressRightKey();
            }
        }

    }

  

    /**
     * Set before host action calls and cleared by clearActionPending or by one path in update;
     * while it holds, keyPressed ignores input.
     */
    public final boolean isActionPending() {
        return actionPending;
    }

    /**
     * Releases waits that update has no rule for, such as the ones raised together with passKeys.
     */
    public final void clearWaiting() {
        waiting = false;
    }

    /**
     * Until this is called after a host action, keyPressed drops every key.
     */
    public final void clearActionPending() {
        actionPending = false;
    }

    // ---- script drivers mutating the host's menu/state machine ----
    // moves the host's menu cursor until the entry with the given text is selected
    private void skipUntil(String text) {
        // Walks from the host's current GameScreen.selectedIndex. It stops when the label matches,
        // when the index reaches size, or when stepping wraps to 0. Example: labels A, B, C
        // starting at 1 and looking for C: B differs, the cursor steps to 2, and C ends the loop.
        int size = host.gameState.npcFunctions.size();
        NpcFunction entry = (NpcFunction) host.gameState.npcFunctions.elementAt(GameScreen.selectedIndex);
        String label = entry.text;
        while (!label.equals(text) && GameScreen.selectedIndex < size) {
            actionPending = true;
            host.stepCursorDown();
            // screen 17's cursor wraps: back on the first entry, the whole list has been walked
            if (GameScreen.selectedIndex == 0) {
                break;
            }
            entry = (NpcFunction) host.gameState.npcFunctions.elementAt(GameScreen.selectedIndex);
            label = entry.text;
        }

    }

    /**
     * Drops every key while a host action or a wait is pending. Otherwise the prompt takes the
     * key, or modes 0 to 3 pass it to handleKey; other modes drop it.
     */
    public final void keyPressed(int keyCode) {
        if (actionPending || waiting) {
            return;
        }
        if (showingPrompt) {
            if (keyCode == -5 || keyCode == -6) {
                done = true;
                finished = true;
            }
            // Back leaves the prompt and restarts the reveal of the line under it.
            if (keyCode == -7) {
                showingPrompt = false;
                showCurrentLine();
            }
            return;
        }
        switch (mode) {
            case 3:
                handleKey(keyCode);
                break;
            case 1:
                handleKey(keyCode);
                break;
            case 0:
                handleKey(keyCode);
                break;
            case 2:
                handleKey(keyCode);
                break;
        }

    }

    /**
     * Called once per tick. After the start-up delay it acts only in mode 2, where it checks the
     * wait conditions of scripts 6, 1, 3, 9 and 2 and runs their follow-up host actions.
     */
    public final void update() {
        // Start-up delay: five playing ticks are only counted, and the sixth calls centerOnPlayer
        // once. Ticks while not playing do not count and return early.
        if (!timedOut) {
            if(host.gameState.isPlaying()) {
            if(waitTicks < 5) {
                waitTicks++;
                return;
            }
            host.gameState.centerOnPlayer();
            timedOut = true;
            }
            return;
        }
        switch (mode) {
            default:
                break;
            case 2:               
                // Script 6 ends its step 3 wait on the next tick, without checking the host
                // screen.
                if (scriptId == 6 && waiting && index == 3) {
                            for (int i = 0; i < 2; i++) {
                                actionPending = true;
                                host.pressRightKey();
                    }
                                waiting = false;
                }
                // Script 1 waits at line 1 until screenCode is 17. At line 5, without waiting, every
                // tick while cursorIndex is not 2 steps the cursor down twice, whatever actionPending
                // holds.
                if (scriptId == 1) {
                    if (waiting) {
                        if (index == 1 && host.screenCode == 17) {
                                waiting = false;
                                skipUntil("Ch\u00ea\u0301 ta\u0323o trang bi\u0323");
                        }
                    } else if (index == 5
                        && host.cursorIndex != 2) {
                        actionPending = true;
                        host.stepCursorDown();
                        actionPending = true;
                        host.stepCursorDown();
                    }
                }
                // Script 3: step 1 waits for screen 17 and then selects its entry; step 2 waits
                // for screen 30 on panel page 53 and then moves the cursor to the start.
                if (scriptId == 3 && waiting) {
                    if (index == 1 && host.screenCode == 17) {
                            waiting = false;
                            skipUntil("C\u01b0\u01a1\u0300ng ho\u0301a trang bi\u0323");
                        }
                    if (index == 2 && host.screenCode == 30 && host.panelPage == 53) {
                        waiting = false;
                        actionPending = true;
                        host.resetCursorToStart();
                    }
                }
                // Script 9: step 3 waits for screen 30 on page 3, and step 5 waits for host.state
                // 12. Steps 4, 7 and 9 run on the next tick without any host check.
                if (scriptId == 9 && waiting) {
                    if (index == 3 && host.screenCode == 30 && host.panelPage == 3) {
                        waiting = false;
                        actionPending = true;
                        // arg -1 resets the cursor. Any other value sets the cursor from arg, and
                        // that path clears actionPending at once, so keys are accepted right away.
                        if (arg == -1) {
                            host.resetCursorToStart();
                        } else {
                            host.setCursorFromIndex((byte) 2, arg);
                            actionPending = false;
                        }
                    }
                    if (index == 4) {
                        for (int i = 0; i < 2; i++) {
                            actionPending = true;
                            host.stepCursorDown();
                        }

                        waiting = false;
                    }
                    if (index == 5 && host.state == 12) {
                        actionPending = true;
                        host.pressConfirm();
                        waiting = false;
                    }
                    if (index == 7) {
                        // Cursor steps down by login stage: two for stage 2, one for stage 3, none for
                        // 0, 1 or any other value.
                        for (int i = 0; i < (host.gameState.popupLevels.stage == 0 || host.gameState.popupLevels.stage == 1 ? 0
                                : host.gameState.popupLevels.stage == 2 ? 2 : host.gameState.popupLevels.stage == 3 ? 1 : 0); i++) {
                            actionPending = true;
                            host.stepCursorDown();
                    }
                        waiting = false;
                }
                    if (index == 9) {
                        for (int i = 0; i < 2; i++) {
                            actionPending = true;
                            host.stepCursorDown();
                    }
                        waiting = false;
                }
            }
                // Script 2: steps 2, 4 and 5 clear on the next tick, step 3 waits for screen 30 on
                // page 3, and step 7 waits for host.state 5.
                if (scriptId == 2 && waiting) {
                    if (index == 2) {
                        // Writes the host menu selection directly to 0 instead of moving the
                        // cursor.
                        host.menu.selectedIndex = 0;
                        waiting = false;
                    }
                    if (index == 3 && host.screenCode == 30 && host.panelPage == 3) {
                        waiting = false;
                        actionPending = true;
                        host.resetCursorToStart();
                    }
                    if (index == 4) {
                        actionPending = true;
                        host.stepCursorDown();
                        waiting = false;
                    }
                    if (index == 5) {
                        waiting = false;
                    }
                    // Fires once, when cursorIndex is not 2, and then stops waiting. While cursorIndex
                    // stays 2 the dialog keeps waiting.
                    if (index == 6 && host.cursorIndex != 2) {
                        actionPending = true;
                        host.stepCursorDown();
                        actionPending = true;
                        host.stepCursorDown();
                        waiting = false;
                    }
                    if (index == 7 && host.state == 5) {
                        waiting = false;
                    }
                }
                break;
        }
    }

    /**
     * True once the start-up delay in update has passed.
     */
    public final boolean isTimedOut() {
        return timedOut;
    }

    /**
     * Both flags are set together everywhere in this class, so this turns true at the first end
     * path taken.
     */
    public final boolean isDone() {
        return (finished && done);
    }

    /**
     * Drops the portrait chosen by the current isStandardBuild result. Only the constructor loads
     * a portrait, so later paints draw the box without one.
     */
    public final void releaseImage() {
        if (isStandardBuild()) {
            cachedPortrait = null;
        } else {
            image = null;
        }
    }
}
