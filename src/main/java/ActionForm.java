/*
 * Builds and handles the game's text-entry forms: chat, team and friend lists, mail, market
 * search, auction listing, stack splitting, trade money, account registration and password setup.
 * A mode number given to a constructor decides which fields are appended and which commands are
 * added. commandAction then switches on the same mode to check the fields, write the values into
 * GameScreen, its gameState or GameScreen statics, and usually call game.resume(). In the
 * market-search mode, itemStateChanged grows or trims a cascade of ChoiceGroups taken from
 * optionTable and records in selectionDepth how deep the player went, which commandAction reads
 * when the search is sent. The chat forms keep their typed text in GameScreen's static draft
 * fields while a picker panel is open, and the chat constructor reads that draft back. Every
 * constructor clears game.active.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The form registers itself as its own CommandListener on every construction path. It registers as
 * ItemStateListener only through buildForm, so the category cascade in itemStateChanged works only
 * for the modes built there, and only mode 9 has the groups it checks.
 */
public final class ActionForm extends Form implements CommandListener, ItemStateListener {

    /**
     * Selects the form variant. Each constructor stores it before building, and buildForm, the
     * chat constructor's switch and commandAction all dispatch on it. commandAction reads only the
     * fields its mode created, so the value must match the layout that was actually built.
     */
    private int mode = 0;
    /**
     * Default OK command. Several modes replace it with a new Command before it is added.
     * commandAction compares commands by reference, so a replacement has to happen before
     * addCommand, or the button shown would never match this field.
     */
    private Command confirmCommand = new Command("G\u01b0\u0309i", Command.OK, 0);
    /**
     * Added to every form. Its branch in commandAction always resumes the game, and a few modes
     * then reopen popup 10.
     */
    private Command backCommand = new Command("quay l\u1ea1i", Command.CANCEL, 1);
    /**
     * firstField to seventhField are reused by every mode in creation order, so their meaning
     * depends on mode. In mode 8 they are subject, recipient and body, and in mode 15 they are the
     * six price parts and the quantity. A field that a mode does not create stays null.
     */
    private TextField firstField;
    private TextField secondField;
    private TextField thirdField;
    private TextField fourthField;
    private TextField fifthField;
    private TextField sixthField;
    private TextField seventhField;
    /**
     * firstChoice and secondChoice change meaning with the mode (quality, scope, document type,
     * duration, school). thirdChoice to sixthChoice form the mode 9 category cascade at item
     * indices 5 to 8, and itemStateChanged creates and drops fourthChoice to sixthChoice.
     */
    private ChoiceGroup firstChoice;
    private ChoiceGroup secondChoice;
    private ChoiceGroup thirdChoice;
    private ChoiceGroup fourthChoice;
    private ChoiceGroup fifthChoice;
    private ChoiceGroup sixthChoice;
    /**
     * All results leave through this GameScreen and its gameState. Constructors set its active
     * flag to false, and most successful handlers end with game.resume().
     */
    private final GameScreen game;
    /**
     * Set only by the chat constructor. In mode 1 it makes popup 10 reappear after a send or after
     * back.
     */
    private boolean returnAfterSend;
    /**
     * Set to 99 whenever a form is built and to -1 by removeRelationCommand.
     */
    private byte state;
    /**
     * Upper bound for the split quantity in mode 18. It is static, so every ActionForm shares the
     * value written by the most recently built split form. The split constructor writes it after
     * buildForm, before any command can arrive.
     */
    private static int maxValue;
    /**
     * Chat channel for mode 1, stored as a byte: 0 private, then 1–5 for the other channels built
     * in the constructor. It is also copied into GameScreen.draftChannel when a picker command leaves
     * the form.
     */
    private byte sendTarget;
    /**
     * Only the mail form (mode 8) adds this command. Its handler copies the three mail fields into
     * GameScreen before the relation list opens.
     */
    private Command relationListCommand = new Command("Danh sa\u0301ch quan h\u00ea\u0323 xa\u0303 h\u00f4\u0323i", Command.CANCEL, 1);
    // Sub-category labels, indexed by the selected category (armor types start at 33)
    private final String[][] optionTable = new String[48][];
    /**
     * Labels for secondChoice in mode 9. Index 0 maps to gameState.usableOnly = false, and any other
     * index maps to true.
     */
    private final String[] scopeLabels;
    /**
     * Labels for the auction duration popup. Index i matches durationSeconds[i], and the auction
     * form stores the selected label, not its index, in auctionFields[6].
     */
    public static final String[] durationLabels = new String[]{"12 ti\u00ea\u0301ng", "24 ti\u00ea\u0301ng", "48 ti\u00ea\u0301ng"};
    /**
     * Parallel to durationLabels, in seconds: 43200 / 3600 = 12 hours at index 0, 86400 = 24 hours
     * and 172800 = 48 hours.
     */
    public static final int[] durationSeconds = new int[]{43200, 86400, 172800};
    /**
     * Lowercase ASCII letters and digits, one String each. isAllowedText accepts only text made of
     * these, so callers lowercase the input first to let uppercase letters pass.
     */
    private String[] alphabet;
    /**
     * The three picker commands and sendCommand are created by every constructor but added only in
     * chat modes 1 and 2. Each picker saves the draft, switches the game's panel and leaves the
     * form.
     */
    private Command skillCommand;
    private Command equipCommand;
    private Command equipItemCommand;
    private Command sendCommand;
    /**
     * Holds the text most recently read from a message or name field by commandAction. Each branch
     * reads it right after setting it.
     */
    private String pendingText;
    /**
     * Counts how many cascade levels below thirdChoice the player has changed: 0 none, 1
     * fourthChoice, 2 fifthChoice, 3 sixthChoice. commandAction reads groups up to this depth, so
     * it must never exceed the number of groups present. itemStateChanged lowers it whenever a
     * shallower group changes.
     */
    private int selectionDepth;

    /**
     * Returns true when each character of text equals one of the alphabet entries. Matching is
     * exact and case-sensitive, so "Abc1" fails unless lowercased first, and an empty string
     * returns true because the loop never runs. Example: "user_1" fails at '_', since no entry
     * matches it. The scan goes on after a miss, but allowed is already false by then.
     */
    private final boolean isAllowedText(final String text) {
        boolean allowed = true;
        for (int pos = 0; pos < text.length(); pos++) {
            // Each character is taken as a one-character String, because alphabet holds Strings
            // and the comparison is String.equals.
            final String ch = text.substring(pos, pos + 1);
            int found = 0;
            for (int k = 0; k < alphabet.length; k++) {
                if (ch.equals(alphabet[k])) {
                    found = 1;
                    break;
                }
            }
            // found is still 0 here only when no alphabet entry matched this character.
            if (found == 0) {
                allowed = false;
            }
        }
        return allowed;
    }

    /**
     * Builds the forms whose layouts live in buildForm (modes 9, 15, 18, 28, 29 and 33). mode must
     * be stored before buildForm runs, because buildForm switches on it.
     */
    public ActionForm(final String title, final GameScreen game, final int mode) {
        super(title);
        // All three constructors fill the same rows. Rows 4, 9–32 and 40–47 stay null, and
        // itemStateChanged treats a null row as having no deeper level.
        // Index 0 of every row is the same label. itemStateChanged compares against that exact
        // string to mean "stop here", so it must not be edited in only one place.
        optionTable[0] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "T.B\u1ecb", "Thu\u1ed1c", "N.Li\u1ec7u", "N.V\u1ee5", "Ba\u0309o v\u00e2\u0323t"};
        optionTable[1] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Vu\u0303 khi\u0301", "Pho\u0300ng cu\u0323", "Trang s\u01b0\u0301c"};
        optionTable[2] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "D\u01b0\u01a1\u0323c thu\u0309y", "D\u01b0\u01a1\u0323c t\u00ea\u0303"};
        optionTable[3] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Va\u0309i", "Da", "S\u0103\u0301t", "M\u00f4\u0323c", "Nguy\u00ean li\u00ea\u0323u c\u01b0\u01a1\u0300ng ho\u0301a", "Ba\u0309o tha\u0323ch nguy\u00ean li\u00ea\u0323u", "Nguy\u00ean li\u00ea\u0323u \u0111\u0103\u0323c bi\u00ea\u0323t"};
        optionTable[5] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Thu\u0301 c\u01b0\u01a1\u0303i", "Ba\u0309o tha\u0323ch", "Cu\u00f4\u0301n tru\u0323c nh\u00e2\u0323p ma", "Phu\u0300 ki\u0303 n\u0103ng", "Th\u01a1\u0300i trang", "Ba\u0309n ve\u0303", "Bao pha\u0301p ba\u0309o", "\u0110a\u0301 ki\u0303 n\u0103ng pha\u0301p ba\u0309o", "Kha\u0301c"};
        optionTable[6] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "\u0110ao", "Ki\u00eam", "Ri\u0300u", "Pha\u0301p ki\u00ea\u0301m", "Vu\u0303 phi\u00ea\u0301n", "Pha\u0301p tr\u01b0\u01a1\u0323ng"};
        optionTable[7] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Mu\u0303", "A\u0301o", "Qu\u00e2\u0300n", "Ha\u0300i", "C\u00f4\u0309 tay", "Th\u0103\u0301t l\u01b0ng", "Vai", "Phi phong"};
        optionTable[8] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Nh\u00e2\u0303n", "Trang s\u01b0\u0301c"};
        // Rows 33 to 39 are identical. itemStateChanged picks one of them as fifthChoice's
        // selected index plus 33, so every armor slot offers the same armor types.
        optionTable[33] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[34] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[35] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[36] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[37] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[38] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[39] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        scopeLabels = new String[]{"Toa\u0300n b\u00f4\u0323", "C\u00f3"};
        alphabet = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        skillCommand = new Command("Cho\u0323n pha\u0301p ba\u0309o", Command.CANCEL, 1);
        equipCommand = new Command("Cho\u0323n bi\u00ea\u0309u t\u01b0\u01a1\u0323ng", Command.CANCEL, 1);
        equipItemCommand = new Command("Cho\u0323n trang bi\u0323", Command.CANCEL, 1);
        // Its type is CANCEL, unlike confirmCommand's OK. commandAction tells the two apart by
        // reference, not by type or label.
        sendCommand = new Command("G\u01b0\u0309i", Command.CANCEL, 0);
        this.game = game;
        this.mode = mode;
        // buildForm appends the fields for this mode, adds confirmCommand and backCommand, and
        // registers this form as both listeners.
        this.buildForm();
        // Cleared only after the form is built. The other two constructors clear it before
        // building.
        this.game.active = false;
    }

    /**
     * Builds the stack-split form, mode 18. commandAction checks the entered quantity against
     * value.
     */
    public ActionForm(final String title, final GameScreen game, final int mode, final int value) {
        super(title);
        optionTable[0] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "T.B\u1ecb", "Thu\u1ed1c", "N.Li\u1ec7u", "N.V\u1ee5", "Ba\u0309o v\u00e2\u0323t"};
        optionTable[1] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Vu\u0303 khi\u0301", "Pho\u0300ng cu\u0323", "Trang s\u01b0\u0301c"};
        optionTable[2] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "D\u01b0\u01a1\u0323c thu\u0309y", "D\u01b0\u01a1\u0323c t\u00ea\u0303"};
        optionTable[3] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Va\u0309i", "Da", "S\u0103\u0301t", "M\u00f4\u0323c", "Nguy\u00ean li\u00ea\u0323u c\u01b0\u01a1\u0300ng ho\u0301a", "Ba\u0309o tha\u0323ch nguy\u00ean li\u00ea\u0323u", "Nguy\u00ean li\u00ea\u0323u \u0111\u0103\u0323c bi\u00ea\u0323t"};
        optionTable[5] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Thu\u0301 c\u01b0\u01a1\u0303i", "Ba\u0309o tha\u0323ch", "Cu\u00f4\u0301n tru\u0323c nh\u00e2\u0323p ma", "Phu\u0300 ki\u0303 n\u0103ng", "Th\u01a1\u0300i trang", "Ba\u0309n ve\u0303", "Bao pha\u0301p ba\u0309o", "\u0110a\u0301 ki\u0303 n\u0103ng pha\u0301p ba\u0309o", "Kha\u0301c"};
        optionTable[6] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "\u0110ao", "Ki\u00eam", "Ri\u0300u", "Pha\u0301p ki\u00ea\u0301m", "Vu\u0303 phi\u00ea\u0301n", "Pha\u0301p tr\u01b0\u01a1\u0323ng"};
        optionTable[7] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Mu\u0303", "A\u0301o", "Qu\u00e2\u0300n", "Ha\u0300i", "C\u00f4\u0309 tay", "Th\u0103\u0301t l\u01b0ng", "Vai", "Phi phong"};
        optionTable[8] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Nh\u00e2\u0303n", "Trang s\u01b0\u0301c"};
        optionTable[33] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[34] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[35] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[36] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[37] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[38] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[39] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        scopeLabels = new String[]{"Toa\u0300n b\u00f4\u0323", "C\u00f3"};
        alphabet = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        skillCommand = new Command("Cho\u0323n pha\u0301p ba\u0309o", Command.CANCEL, 1);
        equipCommand = new Command("Cho\u0323n bi\u00ea\u0309u t\u01b0\u01a1\u0323ng", Command.CANCEL, 1);
        equipItemCommand = new Command("Cho\u0323n trang bi\u0323", Command.CANCEL, 1);
        sendCommand = new Command("G\u01b0\u0309i", Command.CANCEL, 0);
        this.game = game;
        this.game.active = false;
        // Fixed to 18 before buildForm reads it.
        this.mode = 18;
        this.buildForm();
        // Written after buildForm. Because the field is static, a later split form replaces the
        // bound for every instance.
        ActionForm.maxValue = value;
    }

    /**
     * Chat, social and account forms. recipient is used as the initial recipient text. The form
     * title is fixed by the super call. target selects the chat channel in mode 1.
     */
    public ActionForm(final int mode, final boolean returnAfterSend, final String recipient, final GameScreen game, final int target) {
        // Unlike the other two constructors, this one does not call buildForm or set an
        // ItemStateListener. It builds its layout in the switch below and adds the commands itself
        // after the switch.
        super("Nh\u00e2\u0323p");
        optionTable[0] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "T.B\u1ecb", "Thu\u1ed1c", "N.Li\u1ec7u", "N.V\u1ee5", "Ba\u0309o v\u00e2\u0323t"};
        optionTable[1] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Vu\u0303 khi\u0301", "Pho\u0300ng cu\u0323", "Trang s\u01b0\u0301c"};
        optionTable[2] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "D\u01b0\u01a1\u0323c thu\u0309y", "D\u01b0\u01a1\u0323c t\u00ea\u0303"};
        optionTable[3] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Va\u0309i", "Da", "S\u0103\u0301t", "M\u00f4\u0323c", "Nguy\u00ean li\u00ea\u0323u c\u01b0\u01a1\u0300ng ho\u0301a", "Ba\u0309o tha\u0323ch nguy\u00ean li\u00ea\u0323u", "Nguy\u00ean li\u00ea\u0323u \u0111\u0103\u0323c bi\u00ea\u0323t"};
        optionTable[5] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Thu\u0301 c\u01b0\u01a1\u0303i", "Ba\u0309o tha\u0323ch", "Cu\u00f4\u0301n tru\u0323c nh\u00e2\u0323p ma", "Phu\u0300 ki\u0303 n\u0103ng", "Th\u01a1\u0300i trang", "Ba\u0309n ve\u0303", "Bao pha\u0301p ba\u0309o", "\u0110a\u0301 ki\u0303 n\u0103ng pha\u0301p ba\u0309o", "Kha\u0301c"};
        optionTable[6] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "\u0110ao", "Ki\u00eam", "Ri\u0300u", "Pha\u0301p ki\u00ea\u0301m", "Vu\u0303 phi\u00ea\u0301n", "Pha\u0301p tr\u01b0\u01a1\u0323ng"};
        optionTable[7] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Mu\u0303", "A\u0301o", "Qu\u00e2\u0300n", "Ha\u0300i", "C\u00f4\u0309 tay", "Th\u0103\u0301t l\u01b0ng", "Vai", "Phi phong"};
        optionTable[8] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Nh\u00e2\u0303n", "Trang s\u01b0\u0301c"};
        optionTable[33] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[34] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[35] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[36] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[37] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[38] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        optionTable[39] = new String[]{"Kh\u00f4ng gi\u01a1\u0301i ha\u0323n", "Gia\u0301p va\u0309i", "Gia\u0301p da", "Gia\u0301p n\u0103\u0323ng"};
        scopeLabels = new String[]{"Toa\u0300n b\u00f4\u0323", "C\u00f3"};
        alphabet = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        skillCommand = new Command("Cho\u0323n pha\u0301p ba\u0309o", Command.CANCEL, 1);
        equipCommand = new Command("Cho\u0323n bi\u00ea\u0309u t\u01b0\u01a1\u0323ng", Command.CANCEL, 1);
        equipItemCommand = new Command("Cho\u0323n trang bi\u0323", Command.CANCEL, 1);
        sendCommand = new Command("G\u01b0\u0309i", Command.CANCEL, 0);
        this.mode = mode;
        this.game = game;
        this.game.active = false;
        this.returnAfterSend = returnAfterSend;
        // Set to the same 99 that buildForm uses.
        this.state = 99;
        // Cast to byte and kept for commandAction, which maps it to the sendMessage kind as
        // channel plus one. It is also saved into GameScreen.draftChannel by the picker commands.
        this.sendTarget = (byte)target;
        switch (this.mode) {
            case 1: {
                // The message fields below allow 50 characters, and a MIDP TextField throws
                // IllegalArgumentException when its initial text is longer than its maximum size.
                // That is why the shared draft is cut to 50 first. Example: a 60-character draft
                // keeps characters 0 to 49.
                if (GameScreen.draftText.length() > 50) {
                    GameScreen.draftText = GameScreen.draftText.substring(0, 50);
                }
                // Private channel: an editable 6-character recipient field plus the message. The
                // recipient passed in must also fit in 6 characters, under the same TextField size
                // rule.
                if (target == 0) {
                    this.firstField = new TextField("G\u01b0\u0309i cho:", recipient, 6, TextField.ANY);
                    this.secondField = new TextField("Nh\u00e2\u0323p tin:", GameScreen.draftText, 50, TextField.ANY);
                    this.append(this.firstField);
                    this.append(this.secondField);
                    break;
                }
                // Channels 1 and 2 show only a message field, and firstField stays null. For this
                // reason commandAction reads firstField only when sendTarget is 0.
                if (target == 1) {
                    this.secondField = new TextField("K\u00eanh \u0111\u00f4\u0323i:", GameScreen.draftText, 50, TextField.ANY);
                    this.append(this.secondField);
                    break;
                }
                if (target == 2) {
                    this.secondField = new TextField("K\u00eanh bang:", GameScreen.draftText, 50, TextField.ANY);
                    this.append(this.secondField);
                    break;
                }
                if (target == 3) {
                    // With no saved draft, these three channels pre-fill gameState.lastBroadcast
                    // instead.
                    if (GameScreen.draftText.equals("")) {
                        this.secondField = new TextField("K\u00eanh th\u00ea\u0301 gi\u01a1\u0301i:", this.game.gameState.lastBroadcast, 50, TextField.ANY);
                    }
                    else {
                        this.secondField = new TextField("K\u00eanh th\u00ea\u0301 gi\u01a1\u0301i:", GameScreen.draftText, 50, TextField.ANY);
                    }
                    this.append(this.secondField);
                    break;
                }
                if (target == 4) {
                    if (GameScreen.draftText.equals("")) {
                        this.secondField = new TextField("K\u00eanh qu\u00f4\u0301c gia:", this.game.gameState.lastBroadcast, 50, TextField.ANY);
                    }
                    else {
                        this.secondField = new TextField("K\u00eanh qu\u00f4\u0301c gia:", GameScreen.draftText, 50, TextField.ANY);
                    }
                    this.append(this.secondField);
                    break;
                }
                if (target == 5) {
                    if (GameScreen.draftText.equals("")) {
                        this.secondField = new TextField("K\u00eanh khu v\u01b0\u0323c;", this.game.gameState.lastBroadcast, 50, TextField.ANY);
                    }
                    else {
                        this.secondField = new TextField("K\u00eanh khu v\u01b0\u0323c;", GameScreen.draftText, 50, TextField.ANY);
                    }
                    this.append(this.secondField);
                    break;
                }
                break;
            }
            case 2: {
                // 131072 is TextField.UNEDITABLE, so in mode 2 the recipient passed in
                // cannot be changed.
                this.firstField = new TextField("G\u01b0\u0309i cho:", recipient, 6, TextField.UNEDITABLE);
                // Unlike mode 1, the message is pre-filled from the draft without cutting it
                // first.
                this.secondField = new TextField("Nh\u00e2\u0323p tin:", GameScreen.draftText, 50, TextField.ANY);
                this.append(this.firstField);
                this.append(this.secondField);
                break;
            }
            // Modes 3, 4, 5, 6 and 30 each show one name field. commandAction handles them in a
            // single branch and refuses the player's own name.
            case 3: {
                this.firstField = new TextField("Nh\u00e2\u0323p t\u00ean \u0111\u00f4\u0301i t\u01b0\u01a1\u0323ng t\u00f4\u0309 \u0111\u00f4\u0323i:", null, 12, TextField.ANY);
                this.append(this.firstField);
                break;
            }
            case 4: {
                this.firstField = new TextField("Nh\u00e2\u0323p t\u00ean \u0111\u00f4\u0301i t\u01b0\u01a1\u0323ng m\u01a1\u0300i:", null, 12, TextField.ANY);
                this.append(this.firstField);
                break;
            }
            case 5: {
                this.firstField = new TextField("T\u00ean ng\u01b0\u01a1\u0300i th\u00eam la\u0300m ba\u0323n:", null, 12, TextField.ANY);
                this.append(this.firstField);
                break;
            }
            case 6: {
                this.firstField = new TextField("T\u00ean ng\u01b0\u01a1\u0300i th\u00eam va\u0300o danh sa\u0301ch \u0111en: ", null, 12, TextField.ANY);
                this.append(this.firstField);
                break;
            }
            case 7: {
                // The two fields hold 2 and 1 characters. commandAction joins them into one
                // three-character title.
                this.firstField = new TextField("Hai ch\u01b0\u0303 tr\u01b0\u01a1\u0301c t\u00ean k\u00ea\u0301t nghi\u0303a:", null, 2, TextField.ANY);
                this.secondField = new TextField("M\u00f4\u0323t ch\u01b0\u0303 sau t\u00ean k\u00ea\u0301t nghi\u0303a:", null, 1, TextField.ANY);
                this.append(this.firstField);
                this.append(this.secondField);
                break;
            }
            case 8: {
                this.firstField = new TextField("Ti\u00eau \u0111\u00ea\u0300:", null, 10, TextField.ANY);
                // Recipient is pre-filled from game.mailRecipient, which the relation-list command also
                // writes back.
                this.secondField = new TextField("Ng\u01b0\u01a1\u0300i nh\u00e2\u0323n:", this.game.mailRecipient, 12, TextField.ANY);
                // The body field allows 150 characters, the longest field among these forms.
                this.thirdField = new TextField("Chi\u0301nh v\u0103n:", null, 150, TextField.ANY);
                this.append(this.firstField);
                this.append(this.secondField);
                this.append(this.thirdField);
                // Only mode 8 adds relationListCommand. confirmCommand and backCommand are added
                // after the switch as in the other non-chat modes.
                this.addCommand(this.relationListCommand);
                break;
            }
            case 10: {
                this.firstField = new TextField("Tin nh\u0103\u0301n bang: (Nhi\u00ea\u0300u nh\u00e2\u0301t 50 t\u01b0\u0300)", "", 50, TextField.ANY);
                this.append(this.firstField);
                break;
            }
            case 11: {
                // The recipient is fixed to "GM" and uneditable, so commandAction checks only the
                // message.
                this.firstField = new TextField("G\u01b0\u0309i cho:", "GM", 12, TextField.UNEDITABLE);
                this.secondField = new TextField("Nh\u00e2\u0323p tin:", null, 50, TextField.ANY);
                this.append(this.firstField);
                this.append(this.secondField);
                break;
            }
            case 12: {
                // A 20-character name field. commandAction trims the name before sending it.
                this.firstField = new TextField("Nh\u00e2\u0323p t\u00ean nh\u00e2n v\u00e2\u0323t", "", 20, TextField.ANY);
                this.append(this.firstField);
                break;
            }
            case 13: {
                this.firstField = new TextField("Nh\u00e2\u0323p t\u00ean bang:", "", 6, TextField.ANY);
                // The replacement is made before the shared addCommand after the switch, so the
                // command added is the one commandAction compares against. Modes 14, 17 and 32
                // follow the same order.
                this.confirmCommand = new Command("Xa\u0301c nh\u00e2\u0323n", Command.OK, 0);
                this.append(this.firstField);
                break;
            }
            case 14: {
                // A one-character field. commandAction stores it on the guild as guildCode.
                this.firstField = new TextField("Nh\u00e2\u0323p s\u00f4\u0301 hi\u00ea\u0323u bang:", "", 1, TextField.ANY);
                this.confirmCommand = new Command("Xa\u0301c nh\u00e2\u0323n", Command.OK, 0);
                this.append(this.firstField);
                break;
            }
            case 16: {
                // setTitle replaces the fixed title given to the super call.
                this.setTitle("Du kha\u0301ch \u0111\u0103ng ky\u0301");
                final StringItem explainItem = new StringItem("Thuy\u00ea\u0301t minh:", "Nh\u00e2\u0323p th\u00f4ng tin \u0111\u0103ng ky\u0301 (Ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 6-12 ch\u01b0\u0303 ho\u0103\u0323c s\u00f4\u0301)");
                final StringItem noteItem = new StringItem("", "M\u0103\u0323c \u0111i\u0323nh s\u01b0\u0309 du\u0323ng s\u0111t cu\u0309a ba\u0323n la\u0300m ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u, vi\u0300 an toa\u0300n cu\u0309a ta\u0300i khoa\u0309n ha\u0303y ki\u0323p th\u01a1\u0300i s\u01b0\u0309a \u0111\u00f4\u0309i.");
                // Account and password are pre-filled by concatenating gameState values with
                // GameData.pendingUser. All three fields allow 16 characters.
                this.firstField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", new StringBuffer(String.valueOf(this.game.gameState.accountPrefix)).append(GameData.pendingUser).toString(), 16, TextField.ANY);
                // Password and confirmation get the same pre-filled text, so the match check in
                // commandAction passes unless the player edits only one of them.
                this.secondField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u:", new StringBuffer(String.valueOf(this.game.gameState.passwordPrefix)).append(GameData.pendingUser).toString(), 16, TextField.ANY);
                this.thirdField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u:", new StringBuffer(String.valueOf(this.game.gameState.passwordPrefix)).append(GameData.pendingUser).toString(), 16, TextField.ANY);
                // The character name defaults to gameState.guestName and must fit in 6 characters.
                this.fourthField = new TextField("Nh\u00e2\u0323p t\u00ean nh\u00e2n v\u00e2\u0323t:", this.game.gameState.guestName, 6, TextField.ANY);
                // The real name allows 16 characters and the document number 18. Only the real
                // name is required by commandAction.
                this.fifthField = new TextField("Nh\u00e2\u0323p t\u00ean th\u00e2\u0323t:", "", 16, TextField.ANY);
                this.sixthField = new TextField("Nh\u00e2\u0323p s\u00f4\u0301 ch\u01b0\u0301ng minh:", "", 18, TextField.ANY);
                // Document types. commandAction sends the selected index plus one, so the first
                // entry is sent as "1".
                final String[] choices = {"CMT", "The\u0309 si\u0303 quan", "H\u00f4\u0323 chi\u00ea\u0301n"};
                this.firstChoice = new ChoiceGroup("Cho\u0323n loa\u0323i gi\u00e2\u0301y phe\u0301p", Choice.POPUP, choices, null);
                this.append(explainItem);
                this.append(noteItem);
                this.append(this.firstField);
                this.append(this.secondField);
                this.append(this.thirdField);
                this.append(this.fourthField);
                this.append(this.fifthField);
                // The popup sits between the real-name field and the document-number field.
                // commandAction reads items by field reference, not by position, so this order
                // only affects the display.
                this.append(this.firstChoice);
                this.append(this.sixthField);
                break;
            }
            case 17: {
                this.setTitle("Thi\u00ea\u0301t l\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p");
                // The replacement confirm command here has priority 1 instead of 0.
                this.confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
                // The account field is pre-filled from GameData.fieldValues[0]. The three password
                // fields start empty.
                this.firstField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", GameData.fieldValues[0], 16, TextField.ANY);
                this.secondField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u tro\u0300 ch\u01a1i:", "", 16, TextField.ANY);
                this.thirdField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, TextField.ANY);
                this.fourthField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, TextField.ANY);
                this.append(new StringItem("Thuy\u00ea\u0301t minh:", "M\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p t\u01b0\u0300 6-12 ch\u01b0\u0303 ho\u0103\u0323c s\u00f4\u0301, du\u0300ng \u0111\u00ea\u0309 m\u01a1\u0309 kho\u0301a di \u0111\u00f4\u0323ng, m\u01a1\u0309 kho\u0301a ho\u0300m th\u01b0, xa\u0301c nh\u00e2\u0323n xo\u0301a nh\u00e2n v\u00e2\u0323t, xa\u0301c nh\u00e2\u0323n mua ba\u0301n, giao di\u0323ch, v\u01b0\u0301t, \u0111\u00e2\u0301u gia\u0301... \u0110\u01b0\u0300ng t\u01b0\u0323 y\u0301 \u0111\u01b0a m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p cu\u0309a mi\u0300nh cho ng\u01b0\u01a1\u0300i kha\u0301c"));
                this.append(this.firstField);
                this.append(this.secondField);
                this.append(this.thirdField);
                this.append(this.fourthField);
                break;
            }
            case 30: {
                // The same single-name layout as modes 3 to 6, limited to 6 characters.
                this.firstField = new TextField("T\u00ean ng\u01b0\u01a1\u0300i th\u00eam va\u0300o ba\u0309ng \u00e2n oa\u0301n:", null, 6, TextField.ANY);
                this.append(this.firstField);
                break;
            }
            case 32: {
                // A NUMERIC field of at most 3 digits, so the largest quantity is 999.
                this.firstField = new TextField("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng mua:", "", 3, TextField.NUMERIC);
                this.confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 0);
                this.append(this.firstField);
                break;
            }
            case 34: {
                this.setTitle("Ti\u0300m theo \u0111i\u00ea\u0300u khi\u00ean");
                // Four school entries. commandAction sends the selected index, 0 to 3, to
                // guild.sendSearch.
                final String[] choices = {"L\u01b0\u0323c si\u0303", "Thi\u0301ch kha\u0301ch", "Hoa\u0301n l\u00f4i s\u01b0", "Thi\u00ean s\u01b0"};
                this.firstChoice = new ChoiceGroup("Pha\u0301i", Choice.POPUP, choices, null);
                this.confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 0);
                this.append(this.firstChoice);
                this.addCommand(this.confirmCommand);
                this.addCommand(this.backCommand);
                break;
            }
            case 36: {
                // game.mergeFix 0–5 picks the rename variant. Any other slot leaves the form
                // with only its commands, and firstField stays null.
                if (this.game.mergeFix == 0) {
                    this.setTitle("S\u01b0\u0309a t\u00ean nh\u00e2n v\u00e2\u0323t bi\u0323 tru\u0300ng");
                    final StringItem noticeItem = new StringItem("Xin cha\u0300o! Do sau khi h\u01a1\u0323p nh\u00e2\u0301t ma\u0301y chu\u0309 t\u00ean nh\u00e2n v\u00e2\u0323t cu\u0309a ba\u0323n bi\u0323 tru\u0300ng v\u01a1\u0301i t\u00ean ng\u01b0\u01a1\u0300i ch\u01a1i kha\u0301c, h\u00ea\u0323 th\u00f4\u0301ng se\u0303 cho ba\u0323n 1 c\u01a1 h\u00f4\u0323i \u0111\u00f4\u0309i t\u00ean, sau khi hoa\u0300n tha\u0300nh s\u01b0\u0309a \u0111\u00f4\u0309i se\u0303 kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309a la\u0323i", "");
                    // In every variant except 3, this 50-character field is the only value sent by
                    // commandAction.
                    this.firstField = new TextField("T\u00ean nh\u00e2n v\u00e2\u0323t\ufffd\ufffd", "", 50, TextField.ANY);
                    this.append(noticeItem);
                    this.append(this.firstField);
                    break;
                }
                if (this.game.mergeFix == 1) {
                    this.setTitle("S\u01b0\u0309a t\u00ean bang pha\u0301i");
                    final StringItem noticeItem = new StringItem("Xin cha\u0300o! Do sau khi h\u01a1\u0323p nh\u00e2\u0301t ma\u0301y chu\u0309 t\u00ean bang pha\u0301i cu\u0309a ba\u0323n bi\u0323 tru\u0300ng v\u01a1\u0301i t\u00ean bang pha\u0301i kha\u0301c, h\u00ea\u0323 th\u00f4\u0301ng se\u0303 cho ba\u0323n 1 c\u01a1 h\u00f4\u0323i \u0111\u00f4\u0309i t\u00ean, sau khi hoa\u0300n tha\u0300nh s\u01b0\u0309a \u0111\u00f4\u0309i se\u0303 kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309a la\u0323i", "");
                    this.firstField = new TextField("T\u00ean bang\ufffd\ufffd", "", 50, TextField.ANY);
                    this.append(noticeItem);
                    this.append(this.firstField);
                    break;
                }
                if (this.game.mergeFix == 2) {
                    this.setTitle("\u0110\u00f4\u0309i t\u00ean vi\u00ea\u0301t t\u0103\u0301t bang pha\u0301i");
                    final StringItem noticeItem = new StringItem("Xin cha\u0300o! Do sau khi h\u01a1\u0323p nh\u00e2\u0301t ma\u0301y chu\u0309 t\u00ean vi\u00ea\u0301t t\u0103\u0301t bang pha\u0301i cu\u0309a ba\u0323n bi\u0323 tru\u0300ng v\u01a1\u0301i t\u00ean bang pha\u0301i kha\u0301c, h\u00ea\u0323 th\u00f4\u0301ng se\u0303 cho ba\u0323n 1 c\u01a1 h\u00f4\u0323i \u0111\u00f4\u0309i t\u00ean vi\u00ea\u0301t t\u0103\u0301t, sau khi hoa\u0300n tha\u0300nh s\u01b0\u0309a \u0111\u00f4\u0309i se\u0303 kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309a la\u0323i", "");
                    this.firstField = new TextField("T\u00ean vi\u00ea\u0301t t\u0103\u0301t bang pha\u0301i\ufffd\ufffd", "", 50, TextField.ANY);
                    this.append(noticeItem);
                    this.append(this.firstField);
                    break;
                }
                if (this.game.mergeFix == 3) {
                    this.setTitle("Ti\u0300m la\u0323i nh\u00e2n v\u00e2\u0323t kha\u0301c");
                    // The first entry of characterName is shown only when that array exists.
                    if (this.game.gameState.characterName != null) {
                        this.append(new StringItem(this.game.gameState.characterName[0], ""));
                    }
                    final StringItem noticeItem = new StringItem("Xin cha\u0300o! Do sau khi h\u01a1\u0323p nh\u00e2\u0301t ma\u0301y chu\u0309 s\u00f4\u0301 l\u01b0\u01a1\u0323ng nh\u00e2n v\u00e2\u0323t cu\u0309a ba\u0323n l\u01a1\u0301n h\u01a1n 4, h\u00ea\u0323 th\u00f4\u0301ng se\u0303 \u0111\u00ea\u0309 nh\u00e2n v\u00e2\u0323t c\u00e2\u0301p t\u01b0\u01a1ng \u0111\u00f4\u0301i nho\u0309 cu\u0309a ba\u0323n tr\u00ean ng\u01b0\u01a1\u0300i ti\u00ea\u0309u nha, ha\u0303y tha\u0300nh l\u00e2\u0323p ta\u0300i khoa\u0309n m\u01a1\u0301i, sau \u0111o\u0301 du\u0300ng nh\u00e2n v\u00e2\u0323t \u0111a\u0303 co\u0301 \u0111i \u0111\u00ea\u0301n ch\u00f4\u0303 ti\u00ea\u0309u nha nh\u00e2\u0323n nh\u01b0\u0303ng nh\u00e2n v\u00e2\u0323t co\u0300n la\u0323i va\u0300o ta\u0300i khoa\u0309n m\u01a1\u0301i, b\u00ean d\u01b0\u01a1\u0301i nh\u00e2\u0323p th\u00f4ng tin ta\u0300i khoa\u0309n ba\u0323n nh\u00e2\u0323n nh\u00e2n v\u00e2\u0323t.", "");
                    // Variant 3 collects an account, a password and its confirmation.
                    // commandAction requires all three and sends them together.
                    this.firstField = new TextField("T\u00ean ta\u0300i khoa\u0309n:", "", 50, TextField.ANY);
                    this.secondField = new TextField("M\u00e2\u0323t kh\u00e2\u0309u:", "", 50, TextField.ANY);
                    this.thirdField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u:", "", 50, TextField.ANY);
                    this.append(noticeItem);
                    this.append(this.firstField);
                    this.append(this.secondField);
                    this.append(this.thirdField);
                    break;
                }
                if (this.game.mergeFix == 4) {
                    this.setTitle("S\u01b0\u0309a danh hi\u00ea\u0323u k\u00ea\u0301t nghi\u0303a bi\u0323 tru\u0300ng");
                    final StringItem noticeItem = new StringItem("Do sau khi h\u01a1\u0323p nh\u00e2\u0301t ma\u0301y chu\u0309 danh hi\u00ea\u0323u k\u00ea\u0301t nghi\u0303a bi\u0323 tru\u0300ng v\u01a1\u0301i ng\u01b0\u01a1\u0300i ch\u01a1i kha\u0301c, cung c\u00e2\u0301p 1 l\u00e2\u0300n \u0111\u00f4\u0309i t\u00ean danh hi\u00ea\u0323u.", "");
                    this.firstField = new TextField("Danh hi\u00ea\u0323u k\u00ea\u0301t nghi\u0303a\ufffd\ufffd", "", 50, TextField.ANY);
                    this.append(noticeItem);
                    this.append(this.firstField);
                    break;
                }
                if (this.game.mergeFix == 5) {
                    this.setTitle("S\u01b0\u0309a danh hi\u00ea\u0323u ca\u0301 nh\u00e2n bi\u0323 tru\u0300ng");
                    final StringItem noticeItem = new StringItem("Xin cha\u0300o! Do trong danh hi\u00ea\u0323u k\u00ea\u0301t nghi\u0303a cu\u0309a ba\u0323n xu\u00e2\u0301t hi\u00ea\u0323n th\u00eam ki\u0301 t\u01b0\u0323 kha\u0301c, ch\u01b0\u0301ng to\u0309 t\u00f4\u0300n ta\u0323i hi\u00ea\u0323n t\u01b0\u01a1\u0323ng tru\u0300ng l\u0103\u0323p sau khi h\u01a1\u0323p nh\u00e2\u0301t ma\u0301y chu\u0309. Ha\u0303y t\u00f4\u0309 \u0111\u00f4\u0323i v\u01a1\u0301i h\u01a1n 1 n\u01b0\u0309a s\u00f4\u0301 tha\u0300nh vi\u00ean k\u00ea\u0301t nghi\u0303a, va\u0300 do \u0111\u00f4\u0323i tr\u01b0\u01a1\u0309ng s\u01b0\u0309a danh hi\t\u00ea\u0323u k\u00ea\u0301t nghi\u0303a, t\u00e2\u0301t ca\u0309 tha\u0300nh vi\u00ean se\u0303 \u0111\u01b0\u01a1\u0323c s\u01b0\u0309a danh hi\u00ea\u0323u ca\u0301 nh\u00e2n.", "");
                    this.firstField = new TextField("Danh hi\u00ea\u0323u ca\u0301 nh\u00e2n\ufffd\ufffd", "", 50, TextField.ANY);
                    this.append(noticeItem);
                    this.append(this.firstField);
                    break;
                }
                break;
            }
            case 37: {
                this.setTitle("高级密码确认");
                // The hint text from gameState becomes the label of this item.
                final StringItem hintItem = new StringItem(this.game.gameState.highPasswordHint, "");
                this.firstField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p cu\u0309a ba\u0323n\ufffd\ufffd", "", 50, TextField.ANY);
                this.append(hintItem);
                this.append(this.firstField);
                break;
            }
        }
        // Chat modes get the picker commands and sendCommand instead of confirmCommand. In modes 1
        // and 2 a message therefore goes out through the sendCommand branch of commandAction.
        if (this.mode == 1 || this.mode == 2) {
            this.append(new StringItem("", "Trong k\u00eanh chat co\u0301 th\u00ea\u0309 \u0111\u01b0a ra v\u00e2\u0323t ph\u00e2\u0309m cu\u0309a ba\u0323n. Chi\u0309 c\u00e2\u0300n nh\u00e2\u0323p \u201c/bag?!\u201d. ? bi\u00ea\u0309u thi\u0323 s\u00f4\u0301 ha\u0300nh trang, ! bi\u00ea\u0309u thi\u0323 s\u00f4\u0301 vi\u0323 tri\u0301 v\u00e2\u0323t ph\u00e2\u0309m. VD \u201c/bag105\u201d t\u01b0\u0301c la\u0300 v\u00e2\u0323t ph\u00e2\u0309m th\u01b0\u0301 5 t\u01b0\u0300 b\u00ean tra\u0301i cu\u0309a bao vu\u0303 khi\u0301, s\u00f4\u0301 hi\u00ea\u0323u ha\u0300nh trang : 1=vu\u0303 khi\u0301, 2=d\u01b0\u01a1\u0323c ph\u00e2\u0309m, 3=nguy\u00ean li\u00ea\u0323u, 4=nhi\u00ea\u0323m vu\u0323, 5=ba\u0309o v\u00e2\u0323t, 6=pha\u0301p ba\u0309o"));
            this.addCommand(this.equipItemCommand);
            this.addCommand(this.equipCommand);
            this.addCommand(this.skillCommand);
            this.addCommand(this.backCommand);
            this.addCommand(this.sendCommand);
        }
        else {
            this.addCommand(this.confirmCommand);
            this.addCommand(this.backCommand);
        }
        // Only the command listener is set on this path.
        this.setCommandListener(this);
    }

    /**
     * Builds the layouts for modes 9, 15, 18, 28, 29 and 33, then adds confirmCommand and
     * backCommand and registers both listeners. Any other mode gets only the two commands. Modes
     * 18, 28 and 33 replace confirmCommand before the shared addCommand, so the instance added is
     * the one commandAction compares against.
     */
    private void buildForm() {
        this.state = 99;
        switch (this.mode) {
            // Items are appended in a fixed order, which puts thirdChoice at index 5.
            // itemStateChanged and removeItemRange rely on the cascade groups landing at indices
            // 6, 7 and 8.
            case 9: {
                this.firstField = new TextField("T\u00ean:", "", 7, TextField.ANY);
                // Level bounds are NUMERIC with up to 3 digits. An empty bound is sent as "-1".
                this.secondField = new TextField("C\u00e2\u0301p th\u00e2\u0301p nh\u00e2\u0301t", "", 3, TextField.NUMERIC);
                this.thirdField = new TextField("C\u00e2\u0301p cao nh\u00e2\u0301t", "", 3, TextField.NUMERIC);
                // The quality popup. commandAction stores both its label and its index.
                this.firstChoice = new ChoiceGroup("Ch\u00e2\u0301t l\u01b0\u01a1\u0323ng", Choice.POPUP, ItemInfo.qualityLabels, null);
                this.secondChoice = new ChoiceGroup("Co\u0301 th\u00ea\u0309 du\u0323ng", Choice.POPUP, this.scopeLabels, null);
                // The top-level categories come from optionTable[0]. The selected index picks the
                // row used to build fourthChoice.
                this.thirdChoice = new ChoiceGroup("Ph\u00e2n loa\u0323i", Choice.POPUP, this.optionTable[0], null);
                this.append(this.firstField);
                this.append(this.secondField);
                this.append(this.thirdField);
                this.append(this.firstChoice);
                this.append(this.secondChoice);
                this.append(this.thirdChoice);
                break;
            }
            case 15: {
                // Gold allows 4 digits and silver and copper 2, matching the 10000/100/1 scale in
                // commandAction. The largest price is 9999*10000 + 99*100 + 99 = 99999999, which
                // fits in an int.
                this.firstField = new TextField("Gia\u0301 kh\u01a1\u0309i \u0111i\u00ea\u0309m (Va\u0300ng)", "", 4, TextField.NUMERIC);
                this.secondField = new TextField("Gia\u0301 kh\u01a1\u0309i \u0111i\u00ea\u0309m (Ba\u0323c)", "", 2, TextField.NUMERIC);
                this.thirdField = new TextField("Gia\u0301 kh\u01a1\u0309i \u0111i\u00ea\u0309m (\u0110\u00f4\u0300ng)", "", 2, TextField.NUMERIC);
                this.fourthField = new TextField("M\u00f4\u0323t gia\u0301 (Va\u0300ng)", "", 4, TextField.NUMERIC);
                this.fifthField = new TextField("M\u00f4\u0323t gia\u0301 (Ba\u0323c)", "", 2, TextField.NUMERIC);
                this.sixthField = new TextField("M\u00f4\u0323t gia\u0301 (\u0110\u00f4\u0300ng)", "", 2, TextField.NUMERIC);
                // The quantity allows 2 digits. It is appended after the duration popup, but
                // commandAction stores it last, in auctionFields[7].
                this.seventhField = new TextField("S\u00f4\u0301 l\u01b0\u01a1\u0323ng", "", 2, TextField.NUMERIC);
                // Its selected label is stored in auctionFields[6] on confirm.
                this.firstChoice = new ChoiceGroup("Th\u01a1\u0300i gian", Choice.POPUP, ActionForm.durationLabels, null);
                this.append(this.firstField);
                this.append(this.secondField);
                this.append(this.thirdField);
                this.append(this.fourthField);
                this.append(this.fifthField);
                this.append(this.sixthField);
                this.append(this.firstChoice);
                this.append(this.seventhField);
                break;
            }
            case 18: {
                // Two digits, so the quantity is at most 99 even before the maxValue check.
                this.firstField = new TextField("S\u00f4\u0301 l\u01b0\u01a1\u0323ng ta\u0301ch:", "", 2, TextField.NUMERIC);
                this.append(this.firstField);
                this.confirmCommand = new Command("Xa\u0301c nh\u00e2\u0323n", Command.OK, 0);
                break;
            }
            case 28: {
                // The same 4/2/2-digit gold, silver and copper layout as the auction prices,
                // converted with the same scale.
                this.firstField = new TextField("Va\u0300ng\ufffd\ufffd", "", 4, TextField.NUMERIC);
                this.secondField = new TextField("Ba\u0323c\ufffd\ufffd", "", 2, TextField.NUMERIC);
                this.thirdField = new TextField("\u0110\u00f4\u0300ng\ufffd\ufffd", "", 2, TextField.NUMERIC);
                this.append(this.firstField);
                this.append(this.secondField);
                this.append(this.thirdField);
                this.confirmCommand = new Command("Xa\u0301c nh\u00e2\u0323n", Command.OK, 0);
                break;
            }
            case 29: {
                // The label shows the same 30 that limits the field length.
                final String label = new StringBuffer("Nh\u00e2\u0323p ky\u0301 t\u00ean (").append(30).append("ch\u01b0\u0303):").toString();
                final String current = this.game.signature;
                // An unchanged default hint starts the field empty
                this.firstField = new TextField(label, current.equals("Ba\u0323n co\u0301 th\u00ea\u0309 \u00e2\u0301n phi\u0301m tra\u0323i go\u0323i menu \u0111\u00f4\u0309i ky\u0300 t\u00ean va\u0300 t\u00e2m tra\u0323ng") ? "" : this.game.signature, 30, TextField.ANY);
                this.append(this.firstField);
                break;
            }
            case 33: {
                this.firstField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, TextField.ANY);
                this.confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 0);
                this.append(this.firstField);
                break;
            }
        }
        // Added after the switch, so any replacement of confirmCommand made above is the instance
        // registered.
        this.addCommand(this.confirmCommand);
        this.addCommand(this.backCommand);
        // Only this path registers itemStateChanged, which the mode 9 cascade depends on.
        this.setItemStateListener(this);
        this.setCommandListener(this);
    }

    /**
     * Sets state to -1 and removes relationListCommand, leaving the mail form with only confirm
     * and back. Displayable.removeCommand ignores a command the form does not hold, so on other
     * forms the call has no visible effect.
     */
    public final void removeRelationCommand(final byte b) {
        this.state = -1;
        if (this.state == -1) {
            this.removeCommand(this.relationListCommand);
        }
    }

    /**
     * Dispatches first on which Command arrived and then on mode. Confirm branches check their
     * fields, and on bad input they show an alert and return, leaving the form open so the player
     * can correct it. On success they pass the values on and mostly call game.resume(). Modes 7, 8
     * and a changed signature in 29 send without resuming.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.confirmCommand) {
            switch (this.mode) {
                case 1: {
                    this.pendingText = this.secondField.getString();
                    // Whitespace-only text counts as empty, but the untrimmed text is what gets
                    // sent.
                    if (this.pendingText.trim().equals("")) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p n\u00f4\u0323i dung g\u01b0\u0309i \u0111i!", 2000);
                        return;
                    }
                    // The sendMessage kind is sendTarget plus one: private is 1, team is 2, up to
                    // 6 for channel 5. Only private messages carry a recipient.
                    if (this.sendTarget == 0) {
                        if (this.firstField.getString().trim().equals("")) {
                            this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p \u0111\u00f4\u0301i t\u01b0\u01a1\u0323ng g\u01b0\u0309i \u0111i!", 2000);
                            return;
                        }
                        this.game.gameState.sendMessage((byte)1, this.pendingText, this.firstField.getString(), 0);
                    }
                    else if (this.sendTarget == 1) {
                        // Team chat needs at least one entry in gameState.teamMembers.
                        if (this.game.gameState.teamMembers.size() <= 0) {
                            this.game.showAlert("Ba\u0323n kh\u00f4ng trong \u0111\u00f4\u0323i kh\u00f4ng th\u00ea\u0309 g\u01b0\u0309i tin \u0111\u00f4\u0323i!", 2000);
                            return;
                        }
                        this.game.gameState.sendMessage((byte)2, this.pendingText, null, 0);
                    }
                    else if (this.sendTarget == 2) {
                        this.game.gameState.sendMessage((byte)3, this.pendingText, null, 0);
                    }
                    else if (this.sendTarget == 3) {
                        this.game.gameState.sendMessage((byte)4, this.pendingText, null, 0);
                    }
                    else if (this.sendTarget == 4) {
                        this.game.gameState.sendMessage((byte)5, this.pendingText, null, 0);
                    }
                    else if (this.sendTarget == 5) {
                        this.game.gameState.sendMessage((byte)6, this.pendingText, null, 0);
                    }
                    // The draft is cleared before resuming, so the next chat form starts empty
                    // instead of refilling the sent text.
                    GameScreen.clearDraft();
                    this.game.resume();
                    if (this.returnAfterSend) {
                        this.game.showPopup((byte)10, true);
                        return;
                    }
                    return;
                }
                case 2: {
                    this.pendingText = this.secondField.getString();
                    if (this.pendingText.trim().equals("")) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p n\u00f4\u0323i dung g\u01b0\u0309i \u0111i!", 2000);
                        return;
                    }
                    if (this.firstField.getString().trim().equals("")) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p \u0111\u00f4\u0301i t\u01b0\u01a1\u0323ng g\u01b0\u0309i \u0111i!", 2000);
                        return;
                    }
                    // Same as private chat in mode 1, except the last argument is game.replyId
                    // instead of 0.
                    this.game.gameState.sendMessage((byte)1, this.pendingText, this.firstField.getString(), this.game.replyId);
                    GameScreen.clearDraft();
                    this.game.resume();
                    return;
                }
                case 3:
                case 4:
                case 5:
                case 6:
                case 30: {
                    String text;
                    // An empty field is refused. The self-name comparison and the value sent both
                    // use the untrimmed text.
                    if ((text = this.firstField.getString()) == null || "".equals(text)) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p!", 1500);
                        return;
                    }
                    // When the entered name equals the player's own character name, each mode
                    // shows its own refusal and nothing is sent.
                    if (text.equals(this.game.gameState.player.characterName)) {
                        if (this.mode == 3) {
                            this.game.showAlert("Kh\u00f4ng th\u00ea\u0309 m\u01a1\u0300i ba\u0309n th\u00e2n t\u00f4\u0309 \u0111\u00f4\u0309i", 1500);
                            return;
                        }
                        if (this.mode == 6) {
                            this.game.showAlert("Kh\u00f4ng th\u00ea\u0309 th\u00eam ba\u0309n th\u00e2n va\u0300o danh sa\u0301ch \u0111en", 1500);
                            return;
                        }
                        if (this.mode == 5) {
                            this.game.showAlert("Kh\u00f4ng th\u00ea\u0309 th\u00eam ba\u0309n th\u00e2n la\u0300m ba\u0323n", 1500);
                            return;
                        }
                        if (this.mode == 4) {
                            this.game.showAlert("Kh\u00f4ng th\u00ea\u0309 m\u01a1\u0300i ba\u0309n th\u00e2n", 1500);
                            return;
                        }
                        if (this.mode == 30) {
                            this.game.showAlert("Kh\u00f4ng th\u00ea\u0309 th\u00eam ba\u0309n th\u00e2n va\u0300o ba\u0309ng \u00e2n oa\u0301n", 1500);
                            return;
                        }
                        return;
                    }
                    else {
                        if (this.mode == 3) {
                            this.game.gameState.inviteToTeam(this.firstField.getString());
                        }
                        else if (this.mode == 6) {
                            this.game.gameState.setBlacklisted(true, this.firstField.getString());
                        }
                        else if (this.mode == 5) {
                            this.game.gameState.setRelation(true, this.firstField.getString());
                        }
                        else if (this.mode == 4) {
                            this.game.gameState.guild.sendSearchTarget(this.firstField.getString());
                        }
                        else if (this.mode == 30) {
                            this.game.gameState.sendEnemyAction((byte)2, 0, this.firstField.getString());
                        }
                        // pendingAction is reset only after a request has gone out. A refused name
                        // leaves it unchanged.
                        this.game.gameState.pendingAction = 0;
                        this.game.resume();
                        return;
                    }
                }
                case 7: {
                    // The sworn title's two leading characters and its last one, sent together
                    // through setName (kind 1), which finishes the flow like mode 29's signature.
                    if (this.firstField.size() == 0 || this.secondField.size() == 0) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p!", 1500);
                        return;
                    }
                    // Example: "AB" and "C" are sent as the title "ABC" with kind 1.
                    this.game.gameState.setTitle((byte)1, this.firstField.getString() + this.secondField.getString(), (byte)0);
                    return;
                }
                case 11: {
                    // A private message to the fixed recipient "GM", checked like mode 2's.
                    this.pendingText = this.secondField.getString();
                    if (this.pendingText.trim().equals("")) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p n\u00f4\u0323i dung g\u01b0\u0309i \u0111i!", 2000);
                        return;
                    }
                    this.game.gameState.sendMessage((byte)1, this.pendingText, this.firstField.getString(), 0);
                    GameScreen.clearDraft();
                    this.game.resume();
                    return;
                }
                case 8: {
                    // All three mail fields must be non-empty. Success passes them to sendMail
                    // and leaves the form open for that call to handle.
                    if (this.firstField.size() == 0 || this.secondField.size() == 0 || this.thirdField.size() == 0) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p!", 1500);
                        return;
                    }
                    this.game.gameState.sendMail(this.firstField.getString(), this.secondField.getString(), this.thirdField.getString());
                    return;
                }
                case 9: {
                    // Search form. Results go into formData[0..7] and searchIndices[0..4] before
                    // sendMarketSearch runs.
                    this.game.gameState.formData[0] = this.firstField.getString().trim();
                    try {
                        // An empty minimum level is stored as "-1", meaning no lower bound.
                        if (!this.secondField.getString().equals("")) {
                            this.game.gameState.formData[1] = this.secondField.getString().trim();
                        }
                        else {
                            this.game.gameState.formData[1] = "-1";
                        }
                    }
                    catch (Exception ex) {
                        this.game.showAlert("Nh\u00e2\u0323p sai, m\u01a1\u0300i nh\u00e2\u0323p la\u0323i!", 2000);
                        this.secondField.setString("");
                        return;
                    }
                    try {
                        // The maximum level is parsed only when present. With both levels given it
                        // must not be below the minimum: min 10 with max 5 is refused and the max
                        // field cleared, while min 5 with max 10 stores "10". With no minimum it
                        // only has to be 0 or more. Text that parseInt rejects goes to the catch,
                        // which clears the field.
                        if (this.thirdField.getString().equals("")) {
                            this.game.gameState.formData[2] = "-1";
                        }
                        else if (!this.secondField.getString().equals("")) {
                            if (Integer.parseInt(this.thirdField.getString().trim()) < Integer.parseInt(this.secondField.getString().trim())) {
                                this.game.showAlert("Nh\u00e2\u0323p c\u00e2\u0301p l\u01a1\u0301n nh\u00e2\u0301t nho\u0309 h\u01a1n c\u00e2\u0301p nho\u0309 nh\u00e2\u0301t, m\u01a1\u0300i nh\u00e2\u0323p la\u0323i!", 2000);
                                this.thirdField.setString("");
                                return;
                            }
                            this.game.gameState.formData[2] = this.thirdField.getString().trim();
                        }
                        else {
                            if (Integer.parseInt(this.thirdField.getString().trim()) < 0) {
                                this.game.showAlert("Nh\u00e2\u0323p c\u00e2\u0301p l\u01a1\u0301n nh\u00e2\u0301t phi pha\u0301p, m\u01a1\u0300i nh\u00e2\u0323p la\u0323i!", 2000);
                                this.thirdField.setString("");
                                return;
                            }
                            this.game.gameState.formData[2] = this.thirdField.getString().trim();
                        }
                    }
                    catch (Exception ex) {
                        this.game.showAlert("Nh\u00e2\u0323p sai, m\u01a1\u0300i nh\u00e2\u0323p la\u0323i!", 2000);
                        this.thirdField.setString("");
                        return;
                    }
                    // Quality label and its index. searchIndices[4] holds the quality, while
                    // searchIndices[0..3] hold the category path.
                    this.game.gameState.formData[3] = this.firstChoice.getString(this.firstChoice.getSelectedIndex());
                    this.game.gameState.searchIndices[4] = (byte)this.firstChoice.getSelectedIndex();
                    if (this.secondChoice.getSelectedIndex() == 0) {
                        this.game.gameState.usableOnly = false;
                    }
                    else {
                        this.game.gameState.usableOnly = true;
                    }
                    // formData[4] gets the category label and searchIndices[0] its index, which is
                    // the row the cascade used.
                    this.game.gameState.formData[4] = this.thirdChoice.getString(this.thirdChoice.getSelectedIndex());
                    this.game.gameState.searchIndices[0] = (byte)this.thirdChoice.getSelectedIndex();
                    // Deeper groups are read only up to selectionDepth, and deeper formData slots
                    // are set to "" so a previous search's labels do not remain. Example: category
                    // 1 with fourthChoice changed to index 2 (depth 1) gives formData[5] as that
                    // label, searchIndices[1] = 2, and empty formData[6] and [7].
                    if (this.selectionDepth >= 1) {
                        this.game.gameState.formData[5] = this.fourthChoice.getString(this.fourthChoice.getSelectedIndex());
                        this.game.gameState.searchIndices[1] = (byte)this.fourthChoice.getSelectedIndex();
                        if (this.selectionDepth >= 2) {
                            this.game.gameState.formData[6] = this.fifthChoice.getString(this.fifthChoice.getSelectedIndex());
                            this.game.gameState.searchIndices[2] = (byte)this.fifthChoice.getSelectedIndex();
                            if (this.selectionDepth >= 3) {
                                this.game.gameState.formData[7] = this.sixthChoice.getString(this.sixthChoice.getSelectedIndex());
                                this.game.gameState.searchIndices[3] = (byte)this.sixthChoice.getSelectedIndex();
                            }
                            else {
                                this.game.gameState.formData[7] = "";
                            }
                        }
                        else {
                            this.game.gameState.formData[6] = "";
                            this.game.gameState.formData[7] = "";
                        }
                    }
                    else {
                        this.game.gameState.formData[5] = "";
                        this.game.gameState.formData[6] = "";
                        this.game.gameState.formData[7] = "";
                    }
                    // sendMarketSearch runs only after every formData slot for this search has been
                    // written.
                    this.game.gameState.sendMarketSearch();
                    this.game.resume();
                    return;
                }
                case 10: {
                    if (this.firstField.size() == 0) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p!", 1500);
                        return;
                    }
                    // The announcement is stored on the guild and also sent at once.
                    this.game.gameState.guild.announcement = this.firstField.getString();
                    // The packet carries the player's guild id followed by the announcement
                    // string, in that order, as GUILD_NOTICE.
                    final Guild guild = this.game.gameState.guild;
                    ByteReader writer;
                    (writer = new ByteReader()).reset();
                    writer.write(guild.gameState.player.guildId);
                    writer.writeString(guild.announcement);
                    guild.gameState.sendPacket(GameSession.GUILD_NOTICE, writer.toByteArray());
                    this.game.resume();
                    return;
                }
                case 12: {
                    if (this.firstField.size() == 0) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p!", 1500);
                        return;
                    }
                    // Unlike modes 3 to 6, the name is trimmed before it goes to sendSearchTarget.
                    final String name = this.firstField.getString().trim();
                    this.game.gameState.guild.sendSearchTarget(name);
                    this.game.resume();
                    return;
                }
                case 13: {
                    if (this.firstField.size() == 0) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p!", 1500);
                        return;
                    }
                    // Only stored on the guild. Nothing is sent from this form.
                    this.game.gameState.guild.guildName = this.firstField.getString();
                    this.game.resume();
                    return;
                }
                case 14: {
                    if (this.firstField.size() == 0) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p!", 1500);
                        return;
                    }
                    // Like mode 13, the code is only stored on the guild.
                    this.game.gameState.guild.guildCode = this.firstField.getString();
                    this.game.resume();
                    return;
                }
                case 15: {
                    // All seven numeric fields are checked the same way. An empty field becomes
                    // "0", a negative value is refused and that field cleared, and anything
                    // parseInt rejects goes to the catch, which clears all seven fields.
                    try {
                        if (!this.firstField.getString().equals("")) {
                            if (Integer.parseInt(this.firstField.getString().trim()) < 0) {
                                this.game.showAlert("Nh\u00e2\u0323p kh\u00f4ng th\u00ea\u0309 nho\u0309 h\u01a1n 0, m\u01a1\u0300i nh\u00e2\u0323p la\u0323i!", 2000);
                                this.firstField.setString("");
                                return;
                            }
                            this.game.gameState.auctionFields[0] = this.firstField.getString().trim();
                        }
                        else {
                            this.game.gameState.auctionFields[0] = "0";
                        }
                        if (!this.secondField.getString().equals("")) {
                            if (Integer.parseInt(this.secondField.getString().trim()) < 0) {
                                this.game.showAlert("Nh\u00e2\u0323p kh\u00f4ng th\u00ea\u0309 nho\u0309 h\u01a1n 0, m\u01a1\u0300i nh\u00e2\u0323p la\u0323i!", 2000);
                                this.secondField.setString("");
                                return;
                            }
                            this.game.gameState.auctionFields[1] = this.secondField.getString().trim();
                        }
                        else {
                            this.game.gameState.auctionFields[1] = "0";
                        }
                        if (!this.thirdField.getString().equals("")) {
                            if (Integer.parseInt(this.thirdField.getString().trim()) < 0) {
                                this.game.showAlert("Nh\u00e2\u0323p kh\u00f4ng th\u00ea\u0309 nho\u0309 h\u01a1n 0, m\u01a1\u0300i nh\u00e2\u0323p la\u0323i!", 2000);
                                this.thirdField.setString("");
                                return;
                            }
                            this.game.gameState.auctionFields[2] = this.thirdField.getString().trim();
                        }
                        else {
                            this.game.gameState.auctionFields[2] = "0";
                        }
                        if (!this.fourthField.getString().equals("")) {
                            if (Integer.parseInt(this.fourthField.getString().trim()) < 0) {
                                this.game.showAlert("Nh\u00e2\u0323p kh\u00f4ng th\u00ea\u0309 nho\u0309 h\u01a1n 0, m\u01a1\u0300i nh\u00e2\u0323p la\u0323i!", 2000);
                                this.fourthField.setString("");
                                return;
                            }
                            this.game.gameState.auctionFields[3] = this.fourthField.getString().trim();
                        }
                        else {
                            this.game.gameState.auctionFields[3] = "0";
                        }
                        if (!this.fifthField.getString().equals("")) {
                            if (Integer.parseInt(this.fifthField.getString().trim()) < 0) {
                                this.game.showAlert("Nh\u00e2\u0323p kh\u00f4ng th\u00ea\u0309 nho\u0309 h\u01a1n 0, m\u01a1\u0300i nh\u00e2\u0323p la\u0323i!", 2000);
                                this.fifthField.setString("");
                                return;
                            }
                            this.game.gameState.auctionFields[4] = this.fifthField.getString().trim();
                        }
                        else {
                            this.game.gameState.auctionFields[4] = "0";
                        }
                        if (!this.sixthField.getString().equals("")) {
                            if (Integer.parseInt(this.sixthField.getString().trim()) < 0) {
                                this.game.showAlert("Nh\u00e2\u0323p kh\u00f4ng th\u00ea\u0309 nho\u0309 h\u01a1n 0, m\u01a1\u0300i nh\u00e2\u0323p la\u0323i!", 2000);
                                this.sixthField.setString("");
                                return;
                            }
                            this.game.gameState.auctionFields[5] = this.sixthField.getString().trim();
                        }
                        else {
                            this.game.gameState.auctionFields[5] = "0";
                        }
                        // auctionFields[6] holds the duration label between the six price parts and
                        // the quantity.
                        this.game.gameState.auctionFields[6] = this.firstChoice.getString(this.firstChoice.getSelectedIndex());
                        if (!this.seventhField.getString().equals("")) {
                            if (Integer.parseInt(this.seventhField.getString().trim()) < 0) {
                                this.game.showAlert("Nh\u00e2\u0323p kh\u00f4ng th\u00ea\u0309 nho\u0309 h\u01a1n 0, m\u01a1\u0300i nh\u00e2\u0323p la\u0323i!", 2000);
                                this.seventhField.setString("");
                                return;
                            }
                            this.game.gameState.auctionFields[7] = this.seventhField.getString().trim();
                        }
                        else {
                            this.game.gameState.auctionFields[7] = "0";
                        }
                    }
                    catch (Exception ex) {
                        this.game.showAlert("Nh\u00e2\u0323p sai, m\u01a1\u0300i nh\u00e2\u0323p la\u0323i!", 2000);
                        this.firstField.setString("");
                        this.secondField.setString("");
                        this.thirdField.setString("");
                        this.fourthField.setString("");
                        this.fifthField.setString("");
                        this.sixthField.setString("");
                        this.seventhField.setString("");
                        return;
                    }
                    // Prices are entered as gold/silver/copper, 100 of each unit per next unit
                    final int startPrice = Integer.parseInt(this.game.gameState.auctionFields[0]) * 10000 + Integer.parseInt(this.game.gameState.auctionFields[1]) * 100 + Integer.parseInt(this.game.gameState.auctionFields[2]);
                    // Example: 1 gold, 20 silver and 5 copper give 1*10000 + 20*100 + 5 = 12005.
                    final int buyoutPrice = Integer.parseInt(this.game.gameState.auctionFields[3]) * 10000 + Integer.parseInt(this.game.gameState.auctionFields[4]) * 100 + Integer.parseInt(this.game.gameState.auctionFields[5]);
                    // Both prices zero is refused. A zero start with a non-zero buyout is allowed.
                    if (buyoutPrice == 0 && startPrice == 0) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p gia\u0301!", 2000);
                        return;
                    }
                    // A buyout of 0 skips this comparison. Any other buyout must exceed the start
                    // price: with start 12005, a buyout of 12005 is refused and 12006 passes.
                    if (buyoutPrice <= startPrice && buyoutPrice != 0) {
                        this.game.showAlert("M\u00f4\u0323t gia\u0301 kh\u00f4ng th\u00ea\u0309 nho\u0309 h\u01a1n gia\u0301 ca\u0323nh tranh, m\u01a1\u0300i nh\u00e2\u0323p la\u0323i!", 2000);
                        return;
                    }
                    ((Widget)this.game.mainMenu.getItem((byte)3)).value = startPrice;
                    ((Widget)this.game.mainMenu.getItem((byte)4)).value = buyoutPrice;
                    // The two prices have already been written as the value of items 3 and 4 of
                    // game.mainMenu. Nothing is sent from here.
                    this.game.resume();
                    return;
                }
                case 16: {
                    // Checks run in this order: account and password present, character name
                    // present, passwords equal, characters allowed, then a minimum length of 6.
                    // The first failure shows its alert and stops.
                    if (this.firstField.getString().trim().equals("") || this.secondField.getString().trim().equals("")) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u!", 2000);
                        return;
                    }
                    if (this.fourthField.getString().trim().equals("")) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p t\u00ean nh\u00e2n v\u00e2\u0323t!", 2000);
                        return;
                    }
                    // Password and confirmation are compared untrimmed, while the emptiness and
                    // length checks use trimmed text.
                    if (!this.secondField.getString().equals(this.thirdField.getString())) {
                        this.game.showAlert("M\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng phu\u0300 h\u01a1\u0323p!", 2000);
                        return;
                    }
                    // Lowercasing lets uppercase letters pass isAllowedText. Spaces and symbols
                    // still fail, because the text is not trimmed here.
                    if (!this.isAllowedText(this.firstField.getString().toLowerCase()) || !this.isAllowedText(this.secondField.getString().toLowerCase())) {
                        this.game.showAlert("Ky\u0301 t\u01b0\u0323 sai! Ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u chi\u0309 co\u0301 ti\u00ea\u0301ng anh va\u0300 s\u00f4\u0301", 2000);
                        return;
                    }
                    // Only the minimum of 6 is checked. The 16-character field size caps the
                    // maximum.
                    if (this.firstField.getString().trim().length() < 6 || this.secondField.getString().trim().length() < 6) {
                        this.game.showAlert("\u0110\u00f4\u0323 da\u0300i ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 6-12 ky\u0301 t\u01b0\u0323.", 2000);
                        return;
                    }
                    int ok = 1;
                    String realName = null;
                    String documentType = null;
                    String documentNumber = null;
                    // A missing real name shows an alert and sends nothing. The document number
                    // may be empty.
                    if (this.fifthField.getString().trim().equals("")) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p t\u00ean th\u00e2\u0323t!", 2000);
                        ok = 0;
                    }
                    else {
                        realName = this.fifthField.getString();
                        // Selected index 0 becomes "1", and index 2 becomes "3".
                        documentType = new StringBuffer().append(1 + this.firstChoice.getSelectedIndex()).toString();
                        documentNumber = this.sixthField.getString();
                    }
                    if (ok != 0) {
                        // addAccount receives account, password, character name,
                        // GameData.pendingUser, real name, document type and document number in
                        // this order.
                        final String[] fields = {this.firstField.getString(), this.secondField.getString(), this.fourthField.getString(), GameData.pendingUser, realName, documentType, documentNumber};
                        this.game.gameState.addAccount(fields);
                        this.game.resume();
                        return;
                    }
                    return;
                }
                case 17: {
                    // All four fields must be non-empty after trimming. The checks below use the
                    // untrimmed text.
                    if (this.firstField.getString().trim().equals("") || this.secondField.getString().trim().equals("") || this.thirdField.getString().trim().equals("") || this.fourthField.getString().trim().equals("")) {
                        this.game.showAlert("Ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng th\u00ea\u0309 \u0111\u00ea\u0309 tr\u00f4\u0301ng", 2000);
                        return;
                    }
                    // All four fields must contain only letters and digits, case ignored. Then
                    // each must be at least 6 characters long, the two high-password entries must
                    // match, and the high password must differ from the game password.
                    if (this.isAllowedText(this.firstField.getString().toLowerCase()) && this.isAllowedText(this.secondField.getString().toLowerCase()) && this.isAllowedText(this.thirdField.getString().toLowerCase()) && this.isAllowedText(this.fourthField.getString().toLowerCase())) {
                        if (this.firstField.getString().length() < 6 || this.secondField.getString().length() < 6 || this.thirdField.getString().length() < 6 || this.fourthField.getString().length() < 6) {
                            this.game.showAlert("\u0110\u00f4\u0323 da\u0300i ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 6~12 ky\u0301 t\u01b0\u0323 ", 2000);
                            return;
                        }
                        if (!this.thirdField.getString().equals(this.fourthField.getString())) {
                            this.game.showAlert("Hai l\u00e2\u0300n nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p kh\u00f4ng \u0111\u00f4\u0300ng nh\u00e2\u0301t", 2000);
                            return;
                        }
                        if (this.secondField.getString().equals(this.fourthField.getString())) {
                            this.game.showAlert("M\u00e2\u0323t kh\u00e2\u0309u va\u0300 m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p kh\u00f4ng th\u00ea\u0309 gi\u00f4\u0301ng nhau", 2000);
                            return;
                        }
                        // changePasswords receives the account, the game password and the high
                        // password. The confirmation field is not sent.
                        this.game.gameState.changePasswords(this.firstField.getString(), this.secondField.getString(), this.thirdField.getString());
                        this.game.resume();
                        return;
                    }
                    else {
                        this.game.showAlert("Ki\u0301 t\u01b0\u0323 phi pha\u0301p, ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u chi\u0309 co\u0301 s\u00f4\u0301 va\u0300 ti\u00ea\u0301ng anh.", 2000);
                        return;
                    }
                }
                case 18: {
                    String text;
                    // Example with maxValue 20: "25" is refused, while "7" is stored in
                    // game.splitQuantity and sendSplit is called.
                    if ((text = this.firstField.getString().trim()).equals("")) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p M\u00e3 l\u01b0\u01a1\u0323ng!\ufffd\ufffd", 2000);
                        return;
                    }
                    if (Integer.parseInt(text) < 0) {
                        this.game.showAlert("Ha\u0303y xa\u0301c nh\u00e2\u0323n gia\u0301 tri\u0323 nh\u00e2\u0323p l\u01a1\u0301n h\u01a1n 0.", 2000);
                        return;
                    }
                    // maxValue is the static bound written by the split-form constructor.
                    if (Integer.parseInt(text) > ActionForm.maxValue) {
                        this.game.showAlert(new StringBuffer("Ha\u0303y xa\u0301c nh\u00e2\u0323n gia\u0301 tri\u0323 nh\u00e2\u0323p nho\u0309 h\u01a1n").append(ActionForm.maxValue).append("\ufffd\ufffd").toString(), 2000);
                        return;
                    }
                    // The quantity stays a String and is stored on game before sendSplit is
                    // called.
                    this.game.splitQuantity = text;
                    this.game.gameState.sendSplit();
                    this.game.resume();
                    return;
                }
                case 28: {
                    String goldPart = this.firstField.getString().trim();
                    String silverPart = this.secondField.getString().trim();
                    String copperPart = this.thirdField.getString().trim();
                    if (!goldPart.equals("")) {
                        // Each part is parsed only when non-empty. An empty part becomes "0", so
                        // the parseLong calls below always get digits.
                        if (Integer.parseInt(goldPart) < 0) {
                            this.game.showAlert("Ha\u0303y xa\u0301c nh\u00e2\u0323n gia\u0301 tri\u0323 nh\u00e2\u0323p va\u0300ng l\u01a1\u0301n h\u01a1n.", 2000);
                            return;
                        }
                    }
                    else {
                        goldPart = "0";
                    }
                    if (!silverPart.equals("")) {
                        if (Integer.parseInt(silverPart) < 0) {
                            this.game.showAlert("Ha\u0303y xa\u0301c nh\u00e2\u0323n gia\u0301 tri\u0323 nh\u00e2\u0323p va\u0300ng l\u01a1\u0301n h\u01a1n.", 2000);
                            return;
                        }
                    }
                    else {
                        silverPart = "0";
                    }
                    if (!copperPart.equals("")) {
                        if (Integer.parseInt(copperPart) < 0) {
                            this.game.showAlert("Ha\u0303y xa\u0301c nh\u00e2\u0323n gia\u0301 tri\u0323 nh\u00e2\u0323p va\u0300ng l\u01a1\u0301n h\u01a1n.", 2000);
                            return;
                        }
                    }
                    else {
                        copperPart = "0";
                    }
                    // storedAmount is the amount currently held in game.tradeMoney, using the same 10000/100/1
                    // scale. Empty parts count as 0.
                    long storedAmount = 0L;
                    // Empty stored parts are skipped rather than parsed, since parseLong does not
                    // accept an empty string.
                    if (!this.game.tradeMoney[0].equals("")) {
                        storedAmount = Long.parseLong(this.game.tradeMoney[0]) * 10000L;
                    }
                    if (!this.game.tradeMoney[1].equals("")) {
                        storedAmount += Long.parseLong(this.game.tradeMoney[1]) * 100L;
                    }
                    if (!this.game.tradeMoney[2].equals("")) {
                        storedAmount += Long.parseLong(this.game.tradeMoney[2]);
                    }
                    // Example: 2 gold, 5 silver and 0 copper give 2*10000 + 5*100 + 0 = 20500.
                    // Longs keep the sum and storedAmount in the same type for the comparisons.
                    final long amount = Long.parseLong(goldPart) * 10000L + Long.parseLong(silverPart) * 100L + Long.parseLong(copperPart);
                    // An amount above the player's money is refused before anything changes.
                    if (amount > this.game.gameState.player.money) {
                        this.game.showAlert("Ba\u0323n kh\u00f4ng \u0111u\u0309 ti\u00ea\u0300n", 2000);
                        return;
                    }
                    this.game.gameState.tradeMoney.amount = amount;
                    // sendTradeMoney runs only when the amount differs from the stored one.
                    // counter.amount is updated either way.
                    if (storedAmount != amount) {
                        // Channel and kind bytes are both 0, and the final flag is false.
                        this.game.gameState.sendTradeMoney((byte)0, (byte)0, amount, false);
                    }
                    // The parts are saved only after the send, so the next confirm compares
                    // against this amount. refreshGold is then called before resuming.
                    this.game.tradeMoney[0] = goldPart;
                    this.game.tradeMoney[1] = silverPart;
                    this.game.tradeMoney[2] = copperPart;
                    this.game.refreshGold();
                    this.game.resume();
                    return;
                }
                case 29: {
                    String text;
                    // A trimmed text equal to the current signature just closes the form. If the
                    // field opened empty because the signature was still the default hint,
                    // confirming the empty text sends an empty signature through setTitle kind 2.
                    if ((text = this.firstField.getString().trim()) != null && text.equals(this.game.signature)) {
                        this.game.resume();
                        return;
                    }
                    this.game.gameState.setTitle((byte)2, text, (byte)0);
                    return;
                }
                case 32: {
                    String text;
                    // Empty input or exactly "0" is refused. Any other digits go to game.onText as
                    // a String.
                    if ((text = this.firstField.getString().trim()).equals("") || text.equals("0")) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p M\u00e3 l\u01b0\u01a1\u0323ng!\ufffd\ufffd", 2000);
                        return;
                    }
                    this.game.onText(text);
                    this.game.resume();
                    return;
                }
                case 33: {
                    String text;
                    if ((text = this.firstField.getString().trim()).equals("")) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p!", 2000);
                        return;
                    }
                    // Only a minimum length of 6 is checked. The field size caps the password at
                    // 16.
                    if (text.length() < 6) {
                        this.game.showAlert("M\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p co\u0301 4-16 ch\u01b0\u0303 ho\u0103\u0323c s\u00f4\u0301.", 2000);
                        return;
                    }
                    // The password is handed to ScreenManager.keyStore and also kept in
                    // game.highPassword.
                    ScreenManager.keyStore.setPassword(text);
                    this.game.highPassword = text;
                    this.game.resume();
                    return;
                }
                case 34: {
                    // The selected index, 0 to 3, is sent as a byte together with search type 0.
                    final int selectedIndex = this.firstChoice.getSelectedIndex();
                    this.game.gameState.guild.sendSearch((byte)0, (byte)selectedIndex);
                    this.game.resume();
                    break;
                }
                case 36: {
                    this.pendingText = this.firstField.getString();
                    // Variant 3 needs all three fields and sends them. The other variants send the
                    // single name with two empty password strings. mergeFix itself is passed as
                    // the rename kind.
                    if (this.game.mergeFix == 3) {
                        final String password = this.secondField.getString();
                        final String confirmPassword = this.thirdField.getString();
                        if (this.pendingText.trim().equals("") || password.trim().equals("") || confirmPassword.trim().equals("")) {
                            this.game.showAlert("Ba\u0323n ch\u01b0a nh\u00e2\u0323p th\u00f4ng tin!", 2000);
                            return;
                        }
                        this.game.gameState.sendRename(this.game.mergeFix, this.pendingText, password, confirmPassword, (byte)0);
                    }
                    else {
                        if (this.pendingText.trim().equals("")) {
                            this.game.showAlert("Ba\u0323n ch\u01b0a nh\u00e2\u0323p th\u00f4ng tin!", 2000);
                            return;
                        }
                        this.game.gameState.sendRename(this.game.mergeFix, this.pendingText, "", "", (byte)0);
                    }
                    GameScreen.clearDraft();
                    this.game.resume();
                    return;
                }
                case 37: {
                    final String highPassword;
                    // Emptiness is checked on the trimmed text, but the password is sent exactly
                    // as typed.
                    if ((highPassword = this.firstField.getString()).trim().equals("")) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p!", 2000);
                        return;
                    }
                    // Sends gameState.highPasswordRequest together with the entered password.
                    this.game.gameState.sendHighPassword(this.game.gameState.highPasswordRequest, highPassword);
                    GameScreen.clearDraft();
                    this.game.resume();
                    return;
                }
            }
        }
        else if (command == this.backCommand) {
            // Back always resumes the game. Mode 8 also clears mailFormOpen and opens popup 10, mode
            // 16 opens popup 10, and mode 1 does so when returnAfterSend is set.
            switch (this.mode) {
                // Back from chat reopens popup 10 only when the form was opened with
                // returnAfterSend.
                case 1: {
                    this.game.resume();
                    if (this.returnAfterSend) {
                        this.game.showPopup((byte)10, true);
                        break;
                    }
                    break;
                }
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 17:
                case 18:
                case 28:
                case 30:
                case 32:
                case 33:
                case 34: {
                    this.game.resume();
                    break;
                }
                // The mail form clears game.mailFormOpen before resuming, and then shows popup 10
                // with false where the other cases pass true.
                case 8: {
                    this.game.mailFormOpen = false;
                    this.game.resume();
                    this.game.showPopup((byte)10, false);
                    break;
                }
                // Back from registration always reopens popup 10.
                case 16: {
                    this.game.resume();
                    this.game.showPopup((byte)10, true);
                    break;
                }
                case 29: {
                    this.game.resume();
                    break;
                }
                case 36:
                case 37: {
                    this.game.resume();
                    break;
                }
            }
            // Chat forms also drop the saved draft and set game.state to 0, after the switch above
            // has resumed.
            if (this.mode == 1 || this.mode == 2) {
                GameScreen.clearDraft();
                this.game.state = 0;
            }
        }
        else if (command == this.relationListCommand) {
            // The mail fields are read after resume() and openRelationList(). They are kept in
            // game.mailTitle, mailRecipient and mailBody, and the mail form's recipient field is
            // pre-filled from mailRecipient when it is built again.
            this.game.resume();
            this.game.panelPage = 0;
            this.game.gameState.openRelationList();
            this.game.mailTitle = this.firstField.getString();
            this.game.mailRecipient = this.secondField.getString();
            this.game.mailBody = this.thirdField.getString();
        }
        else if (command == this.skillCommand) {
            // Each picker first saves the chat draft into GameScreen statics: the recipient
            // (cleared for non-private channels), the mode in draftMode, the channel in draftChannel
            // and the text in draftText. It then switches the panel and resumes.
            if (this.mode == 2) {
                // new StringBuffer().append(...).toString() gives a String equal to the recipient
                // field's text.
                GameScreen.draftRecipient = new StringBuffer().append(this.firstField.getString()).toString();
            }
            else if (this.mode == 1) {
                if (this.sendTarget == 0) {
                    GameScreen.draftRecipient = new StringBuffer().append(this.firstField.getString()).toString();
                }
                else {
                    GameScreen.draftRecipient = "";
                }
            }
            // These are the same statics the chat constructor reads draftText from, so the typed
            // text is kept while the picker panel is open.
            GameScreen.draftMode = this.mode;
            GameScreen.draftChannel = this.sendTarget;
            GameScreen.draftText = this.secondField.getString();
            this.game.gameState.pickerPending = true;
            // Only the skill picker sets pickerPending and requests the player's item list before
            // switching to panel 2.
            this.game.gameState.requestItemList((byte)0, this.game.gameState.player.playerId, -1);
            this.game.setPanelMode(2);
            this.game.resume();
        }
        else if (command == this.equipCommand) {
            if (this.mode == 2) {
                GameScreen.draftRecipient = new StringBuffer().append(this.firstField.getString()).toString();
            }
            else if (this.mode == 1) {
                if (this.sendTarget == 0) {
                    GameScreen.draftRecipient = new StringBuffer().append(this.firstField.getString()).toString();
                }
                else {
                    GameScreen.draftRecipient = "";
                }
            }
            GameScreen.draftMode = this.mode;
            GameScreen.draftChannel = this.sendTarget;
            GameScreen.draftText = this.secondField.getString();
            // The equipment picker only saves the draft, switches to panel 0 and resumes.
            this.game.setPanelMode(0);
            this.game.resume();
        }
        else if (command == this.equipItemCommand) {
            if (this.mode == 2) {
                GameScreen.draftRecipient = new StringBuffer().append(this.firstField.getString()).toString();
            }
            else if (this.mode == 1) {
                if (this.sendTarget == 0) {
                    GameScreen.draftRecipient = new StringBuffer().append(this.firstField.getString()).toString();
                }
                else {
                    GameScreen.draftRecipient = "";
                }
            }
            // Only the item picker sets itemPickerOpen and calls requestPickerItems after selecting panel 1.
            GameScreen.itemPickerOpen = true;
            // All draft statics are set before setPanelMode(1) runs.
            GameScreen.draftChannel = this.sendTarget;
            GameScreen.draftText = this.secondField.getString();
            GameScreen.draftMode = this.mode;
            this.game.setPanelMode(1);
            this.game.requestPickerItems();
            this.game.resume();
        }
        else if (command == this.sendCommand) {
            // Runs the same checks and sends as the confirm branch for modes 1 and 2. Chat forms
            // carry this command in place of confirmCommand.
            switch (this.mode) {
                case 1: {
                    this.pendingText = this.secondField.getString();
                    if (this.pendingText.trim().equals("")) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p n\u00f4\u0323i dung g\u01b0\u0309i \u0111i!", 2000);
                        return;
                    }
                    if (this.sendTarget == 0) {
                        if (this.firstField.getString().trim().equals("")) {
                            this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p \u0111\u00f4\u0301i t\u01b0\u01a1\u0323ng g\u01b0\u0309i \u0111i!", 2000);
                            return;
                        }
                        this.game.gameState.sendMessage((byte)1, this.pendingText, this.firstField.getString(), 0);
                    }
                    else if (this.sendTarget == 1) {
                        if (this.game.gameState.teamMembers.size() <= 0) {
                            this.game.showAlert("Ba\u0323n kh\u00f4ng trong \u0111\u00f4\u0323i kh\u00f4ng th\u00ea\u0309 g\u01b0\u0309i tin \u0111\u00f4\u0323i!", 2000);
                            return;
                        }
                        this.game.gameState.sendMessage((byte)2, this.pendingText, null, 0);
                    }
                    else if (this.sendTarget == 2) {
                        this.game.gameState.sendMessage((byte)3, this.pendingText, null, 0);
                    }
                    else if (this.sendTarget == 3) {
                        this.game.gameState.sendMessage((byte)4, this.pendingText, null, 0);
                    }
                    else if (this.sendTarget == 4) {
                        this.game.gameState.sendMessage((byte)5, this.pendingText, null, 0);
                    }
                    else if (this.sendTarget == 5) {
                        this.game.gameState.sendMessage((byte)6, this.pendingText, null, 0);
                    }
                    GameScreen.clearDraft();
                    this.game.resume();
                    if (this.returnAfterSend) {
                        this.game.showPopup((byte)10, true);
                        break;
                    }
                    break;
                }
                case 2: {
                    this.pendingText = this.secondField.getString();
                    if (this.pendingText.trim().equals("")) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p n\u00f4\u0323i dung g\u01b0\u0309i \u0111i!", 2000);
                        return;
                    }
                    if (this.firstField.getString().trim().equals("")) {
                        this.game.showAlert("M\u01a1\u0300i nh\u00e2\u0323p \u0111\u00f4\u0301i t\u01b0\u01a1\u0323ng g\u01b0\u0309i \u0111i!", 2000);
                        return;
                    }
                    this.game.gameState.sendMessage((byte)1, this.pendingText, this.firstField.getString(), this.game.replyId);
                    GameScreen.clearDraft();
                    this.game.resume();
                    break;
                }
            }
        }
    }

    /**
     * Refills the first three text fields with subject, recipient and body, in that order. The
     * form must have all three fields, as the mail form (mode 8) does.
     */
    public final void setFields(final String subject, final String recipient, final String body) {
        this.firstField.setString(subject);
        this.secondField.setString(recipient);
        this.thirdField.setString(body);
    }

    // Each choice opens the next level of sub-categories below it
    public final void itemStateChanged(final Item item) {
        if (item == this.thirdChoice) {
            // Example: thirdChoice index 1 takes row 1 and builds fourthChoice from it. Index 4
            // reaches the null row 4 and stops, and index 0 is the shared first label and stops.
            final int selectedIndex = this.thirdChoice.getSelectedIndex();
            final String selectedLabel = this.thirdChoice.getString(selectedIndex);
            // Removes items 6, 7 and 8 (every deeper group) before rebuilding. selectionDepth
            // drops to 0, so commandAction stops reading those groups.
            this.removeItemRange(5, 3);
            this.selectionDepth = 0;
            if (this.optionTable[selectedIndex] == null || selectedLabel.equals("Kh\u00f4ng gi\u01a1\u0301i ha\u0323n")) {
                return;
            }
            // The selected label becomes the new group's label. The fifth-level check later
            // depends on this.
            this.fourthChoice = new ChoiceGroup(selectedLabel, Choice.POPUP, this.optionTable[selectedIndex], null);
            this.append(this.fourthChoice);
        }
        else if (item == this.fourthChoice) {
            final int selectedIndex = this.fourthChoice.getSelectedIndex();
            final String selectedLabel = this.fourthChoice.getString(selectedIndex);
            // Removes items 7 and 8 and keeps fourthChoice at index 6.
            this.removeItemRange(6, 2);
            this.selectionDepth = 1;
            // Only equipment (thirdChoice index 1) has a level below this one: its weapon, armor
            // and jewelry rows are 6, 7 and 8. Any other category gives row 4, which is null.
            final int row = this.thirdChoice.getSelectedIndex() == 1 ? selectedIndex + 5 : 4;
            // Example: category 1 with fourthChoice index 2 gives row 7. Index 0 gives row 5,
            // which exists, but its shared label stops the cascade.
            if (this.optionTable[row] == null || selectedLabel.equals("Kh\u00f4ng gi\u01a1\u0301i ha\u0323n")) {
                return;
            }
            this.fifthChoice = new ChoiceGroup(selectedLabel, Choice.POPUP, this.optionTable[row], null);
            this.append(this.fifthChoice);
        }
        else if (item == this.fifthChoice) {
            final int selectedIndex = this.fifthChoice.getSelectedIndex();
            final String selectedLabel = this.fifthChoice.getString(selectedIndex);
            // Removes item 8 only.
            this.removeItemRange(7, 1);
            this.selectionDepth = 2;
            // fifthChoice's label is the entry chosen in fourthChoice, so a sixth level opens only
            // under optionTable[1][2], whose sub-row is row 7. That row has 9 entries, giving rows
            // 33 to 41. Indices 1 to 6 reach rows 34 to 39, indices 7 and 8 land on the null rows
            // 40 and 41, and index 0 stops on the shared label. Example: index 2 opens row 35.
            if (!this.fifthChoice.getLabel().equals("Pho\u0300ng cu\u0323") || selectedLabel.equals("Kh\u00f4ng gi\u01a1\u0301i ha\u0323n") || this.optionTable[selectedIndex + 33] == null) {
                return;
            }
            this.sixthChoice = new ChoiceGroup(selectedLabel, Choice.POPUP, this.optionTable[selectedIndex + 33], null);
            this.append(this.sixthChoice);
        }
        else if (item == this.sixthChoice) {
            // The last level builds nothing. It only raises the depth so commandAction reads
            // sixthChoice.
            this.selectionDepth = 3;
        }
    }

    // Deletes the form items after index start (up to count of them) and drops the matching choice groups
    private void removeItemRange(final int start, final int count) {
        // Deletes from the highest index down, so one deletion does not shift the indices still to
        // be deleted. Indices at or beyond size() are skipped. Example: start 5 with count 3 tries
        // 8, 7 and 6, leaving thirdChoice at 5.
        for (int i = start + count; i > start; --i) {
            if (i < this.size()) {
                this.delete(i);
            }
        }
        // Only the cascade calls (start of 5 or more) clear references. count of 3 clears all three
        // groups, 2 clears fifth and sixth, and 1 clears sixth only.
        if (start >= 5) {
            if (this.fourthChoice != null && count >= 3) {
                this.fourthChoice = null;
            }
            if (this.fifthChoice != null && count >= 2) {
                this.fifthChoice = null;
            }
            if (this.sixthChoice != null && count >= 1) {
                this.sixthChoice = null;
            }
        }
        // System.gc() only asks the VM to collect the groups just dropped. The VM may ignore the
        // request.
        System.gc();
    }
}
