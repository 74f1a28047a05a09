/*
 * Drives the title menu and the login form screens and paints them. setState switches screenState
 * and prepares that state. State 0 loads the title and button images once and starts music; state
 * 2 rebuilds a Stage from a resource and fills its labels, inputs and button captions; several
 * other states only reset cursor values. handleKey moves selectedIndex around the menu with
 * wrap-around and returns it on the two select keys, paintScreen draws the title, the visible
 * buttons and the highlight, and updateValue and paintInfo drive the option list. paintScreen
 * needs the images from state 0, so setState(0, ...) must come first; release drops them again.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginView {
    /**
     * Both arrays hold five images indexed by menu position; they stay null until state 0 loads
     * them.
     */
    private Image[] buttonHighlights;
    private Image[] buttonImages;
    public static boolean titleEntered;
    /**
     * Static text drawn by paintMessage; starts empty from the static block.
     */
    private static String message;
    private Image menuImage1;
    private Image menuImage2;
    private byte menuIndex = 0;
    public static boolean networkBusy = false;
    public byte formMode;
    public boolean hasSavedCredentials = false;
    /**
     * Cursor on the title menu, kept in 0..menuOptions.length - 1 by handleKey and reset to 0 by
     * each setState.
     */
    private byte selectedIndex;
    /**
     * Cursor for the option list moved by updateValue and drawn by paintInfo.
     */
    private byte selectedValue;
    /**
     * Username and password put into the form in state 2 when the saved account is not used.
     */
    public String[] savedCredentials = {"", ""};
    public byte screenState = 0;
    public byte subState = -1;
    public boolean returnToTitle = false;
    private Image titleImage = null;
    private Stage uiResource = null;

    static {
        titleEntered = false;
        message = "";
    }

    public LoginView() {
        this.selectedIndex = (byte) 0;
        this.selectedValue = (byte) 0;
        this.menuImage2 = null;
        this.menuImage1 = null;
        this.buttonImages = null;
        this.buttonHighlights = null;
    }

    /**
     * Delegates to ScreenUtils.stepCursor over count entries and stores the result so paintInfo
     * highlights the same entry.
     */
    public byte updateValue(int key, int count) {
        this.selectedValue = ScreenUtils.stepCursor(this.selectedValue, (byte) count, key);
        return this.selectedValue;
    }

    public void paintScreen(Graphics g) {
        g.setColor(0);
        // Clears a fixed 240 by 320 area before drawing.
        g.fillRect(0, 0, 240, 320);

        g.drawImage(this.titleImage, 1, 0, GameData.textAnchor);
        g.drawImage(GameData.logoImage, 16, 12, GameData.textAnchor);

        // Draw number row at the bottom
        // Digits and separator glyphs are drawn at fixed positions along the bottom row.
        int y = 312;
        ScreenUtils.drawNumber(83, y, 1, g);
        ScreenUtils.drawImageClipped(GameData.fontImage, 88, 317, 51, 5, 3, 2, g);
        ScreenUtils.drawNumber(91, y, 0, g);
        ScreenUtils.drawNumber(96, y, 6, g);
        ScreenUtils.drawImageClipped(GameData.fontImage, 101, 317, 51, 5, 3, 2, g);
        ScreenUtils.drawNumber(104, y, 0, g);
        ScreenUtils.drawNumber(109, y, 4, g);
        ScreenUtils.drawImageClipped(GameData.fontImage, 114, 317, 51, 5, 3, 2, g);
        ScreenUtils.drawNumber(119, y, 12082211, g);

        // visibleWindow returns a start and end index for a window of up to 8 rows around the
        // selection. Buttons are 28 px apart starting at y 180, and the highlight sits 4 px higher
        // at x 2, so with start 0 and selection 3 it is drawn at y 260. Only five images exist, so
        // menuOptions must not have more than five entries.
        int[] splitResult = ScreenUtils.visibleWindow(GameData.menuOptions.length, 8, this.selectedIndex);
        int startIndex = splitResult[0];
        int endIndex = splitResult[1];

        for (int i = startIndex; i < endIndex; i++) {
            Image buttonImage = this.buttonImages[i];
            int yPos = 180 + (28 * (i - startIndex));
            g.drawImage(buttonImage, 15, yPos, GameData.textAnchor);
        }

        Image highlightImage = this.buttonHighlights[this.selectedIndex];
        int highlightY = 176 + (28 * (this.selectedIndex - startIndex));
        g.drawImage(highlightImage, 2, highlightY, GameData.textAnchor);
    }

    /**
     * The two select keys stop the music and return the current index; the other listed codes move
     * the selection with wrap-around. With five options, moving forward from index 4 gives 0 and
     * moving back from 0 gives 4. Any other key changes nothing and returns -1.
     */
    public byte handleKey(int key) {
        byte resultCode = -1;
        switch (key) {
            case -6:
            case -5:
                GameData.music.stop();
                resultCode = this.selectedIndex;
                break;
            case -4:
            case -2:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM8:
                if (this.selectedIndex == GameData.menuOptions.length - 1) {
                    this.selectedIndex = 0;
                } else {
                    this.selectedIndex++;
                }
                break;
            case -3:
            case -1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM4:
                if (this.selectedIndex == 0) {
                    this.selectedIndex = (byte) (GameData.menuOptions.length - 1);
                } else {
                    this.selectedIndex--;
                }
                break;
        }
        return resultCode;
    }

    /**
     * Resets the stage before dropping it so no stale stage stays attached.
     */
    private void releaseResource() {
        if (this.uiResource != null) {
            this.uiResource.reset();
        }
        this.uiResource = null;
    }

    /**
     * Every call first enables network retry and resets selectedIndex to 0, so a state change
     * never keeps an old menu position.
     */
    public void setState(byte newState, byte newSubState) {
        this.screenState = newState;
        this.subState = newSubState;
        NetworkClient.getInstance().setRetryEnabled(true);
        this.selectedIndex = (byte) 0;
        switch (this.screenState) {
            case (byte) 0:
                // A non-empty saved username marks a saved account; otherwise the login step moves
                // from 0 to 1, and only from 0.
                if (!GameData.fieldValues[0].equals("")) {
                    this.selectedIndex = (byte) 0;
                    GameData.hasSavedAccount = true;
                } else if (GameData.loginStep == 0) {
                    GameData.loginStep = 1;
                }
                // Images load only while titleImage is null, so returning to state 0 reuses them
                // until release clears titleImage.
                if (this.titleImage == null) {
                    this.titleImage = ScreenUtils.loadImage("/Main_Title.png");
                    this.menuImage1 = ScreenUtils.loadImage("/mm1.png");
                    this.menuImage2 = ScreenUtils.loadImage("/mm2.png");
                    ScreenUtils.loadImage("/mm4.png");
                    ScreenUtils.loadImage("/mm5.png");
                    ScreenUtils.loadImage("/login/regist.png");
                    ScreenUtils.loadImage("/login/xuanzhong3.png");
                    ScreenUtils.loadImage("/login/xuanzhong4.png");
                    this.menuImage2.getWidth();
                    this.menuImage2.getHeight();
                    this.menuImage1.getWidth();
                    this.buttonImages = new Image[5];
                    this.buttonImages[0] = ScreenUtils.loadImage("/login/botton1.png");
                    this.buttonImages[1] = ScreenUtils.loadImage("/login/botton3.png");
                    this.buttonImages[2] = ScreenUtils.loadImage("/login/botton5.png");
                    this.buttonImages[3] = ScreenUtils.loadImage("/login/botton6.png");
                    this.buttonImages[4] = ScreenUtils.loadImage("/login/botton4.png");
                    this.buttonHighlights = new Image[5];
                    this.buttonHighlights[0] = ScreenUtils.loadImage("/login/botton11.png");
                    this.buttonHighlights[1] = ScreenUtils.loadImage("/login/botton13.png");
                    this.buttonHighlights[2] = ScreenUtils.loadImage("/login/botton15.png");
                    this.buttonHighlights[3] = ScreenUtils.loadImage("/login/botton16.png");
                    this.buttonHighlights[4] = ScreenUtils.loadImage("/login/botton14.png");
                }
                // Quick start preselects menu entry 2 instead of the first entry.
                if (GameData.quickStart) {
                    this.selectedIndex = (byte) 2;
                }
                GameData.music.play("/mid/0.mid");
                break;
            case (byte) 2:
                // The stage is rebuilt on every entry to this state. Element ids 0 and 1 are the
                // inputs, 2 a frame box, 3 and 4 labels, and 5 onward text buttons.
                releaseResource();
                this.uiResource = new Stage();

                this.uiResource.loadFromResource("/data/ui/login.bin");
                this.uiResource.pairState = 2;

                InputField usernameInput = getInputField(0);
                InputField passwordInput = getInputField(1);
                FrameBox menuBox = (FrameBox) this.uiResource.getElement((byte) 2);
                menuBox.init();

                TextLabel labelUsername = getLabel(3);
                TextLabel labelPassword = getLabel(4);

                labelUsername.setText("Ta\u0300i khoa\u0309n:");
                labelUsername.enabled = true;
                labelPassword.setText("S\u1ed1 Seri:");
                labelPassword.enabled = true;

                usernameInput.x = (short) usernameInput.x;
                passwordInput.x = (short) passwordInput.x;
                labelUsername.x = (short) labelUsername.x;
                labelPassword.x = (short) labelPassword.x;

                if (GameData.useSavedAccount && hasSavedCredentials) {
                    usernameInput.setText(GameData.fieldValues[0], true);
                    passwordInput.setText(GameData.fieldValues[1], false);
                } else {
                    usernameInput.setText(this.savedCredentials[0], true);
                    passwordInput.setText(this.savedCredentials[1], false);
                }

                String[] menuLabels = {"\u0110\u0103ng nh\u00e2\u0323p tro\u0300 ch\u01a1i", "\u0110\u0103ng nh\u1eadp",
                        "Trung t\u00e2m ca\u0301 nh\u00e2n", "\u0110\u1ed5i m\u1eadt kh\u1ea9u",
                        "Ca\u0301ch th\u01b0\u0301c li\u00ean k\u00ea\u0301t",
                        "Kh\u00f4i phu\u0323c tro\u0300 ch\u01a1i", "Trang chu\u0309", "portal.example"};

                // The eight captions go to element ids 5 through 12 in order; id minus 5 picks the
                // caption.
                for (byte id = 5; id < menuLabels.length + 5; id = (byte) (id + 1)) {
                    TextButton uiNode = (TextButton) this.uiResource.getElement(id);
                    int labelIndex = id - 5;
                    uiNode.caption = menuLabels[labelIndex];
                }

                // Focus starts on element 5 when a username is already filled in, otherwise on
                // element 6.
                if (!usernameInput.text.equals("")) {
                    this.uiResource.setFocus((byte) 5);
                    break;
                }

                this.uiResource.setFocus((byte) 6);
                break;

            case (byte) 5:
                try {
                    // Reads resource /c into a buffer sized by available() and decodes it with the
                    // table read from /b; IOException is ignored, leaving the state change in
                    // place.
                    InputStream resource = getClass().getResourceAsStream("/c");
                    byte[] data = new byte[resource.available()];
                    resource.read(data);
                    ScreenUtils.decodeUtf(data, ScreenUtils.readShortTable(getClass().getResourceAsStream("/b")), 0);
                } catch (IOException e) {
                    // ignored
                }
                break;

            case (byte) 6:
                String[][] info = {{"Ba\u0309n quy\u00ea\u0300n:", "sa\u0309n ph\u00e2\u0309m cu\u0309a Example Studio",
                        "Hotline 24/24:", "000-0000000", "Trang chu\u0309 tru th\u00e2\u0300n:", "portal.example"}};
                break;

            case (byte) 7:
                // Entering this state restarts the loading progress at 0.
                ScreenUtils.loadingProgress = 0;
                break;

            case (byte) 9:
                this.selectedValue = (byte) 0;
                break;

            case (byte) 10:
                // The list opens on the connection type currently set.
                this.selectedValue = GameData.connectType;
                break;

            default:
                break;
        }
        // With subState 2, the stage is discarded right after the state change for every state
        // except 8, including one just built for state 2.
        if (this.subState == (byte) 2 && this.screenState != (byte) 8) {
            releaseResource();
        }
    }

    public static void paintMessage(Graphics graphics) {
        ScreenUtils.drawLoading(graphics);
        // The message is drawn at x 120 on top of the loading screen drawn just before it.
        ScreenUtils.drawCharsText(message, 120, 170, GameData.textAnchor, 16762624, graphics);
    }

    public void paintInfo(Graphics g, String[] labels) {
        ScreenUtils.drawTimedNotice(g, "Thi\u00ea\u0323t l\u00e2\u0323p ca\u0301ch th\u01b0\u0301c li\u00ean k\u00ea\u0301t");

        int x = 50;
        int y = 220;
        int width = 35;
        String part = "Ca\u0301ch th\u01b0\u0301c li\u00ean k\u00ea\u0301t ma\u0323ng cu\u0309a ba\u0323n hi\u00ea\u0323n ta\u0323i la\u0300 [";
        StringBuffer text = new StringBuffer(part);

        // labels is indexed by GameData.connectType, so it must have more entries than that value;
        // the current choice goes inside the square brackets of the title.
        part = labels[GameData.connectType];
        text = text.append(part);

        String title = text.append("]").toString();
        boolean flag = true;

        ScreenUtils.drawMenuList(x, y, width, title, labels, this.selectedValue, g, flag);
    }

    private InputField getInputField(int id) {
        return (InputField) this.uiResource.getElement((byte) id);
    }

    private TextLabel getLabel(int id) {
        return (TextLabel) this.uiResource.getElement((byte) id);
    }

    /**
     * Drops the stage and every image; the next setState(0, ...) loads the images again because
     * titleImage is null.
     */
    public void release() {
        if (this.uiResource != null) {
            this.uiResource.reset();
        }
        this.uiResource = null;
        this.titleImage = null;
        this.menuImage1 = null;
        this.menuImage2 = null;
        this.buttonImages = null;
        this.buttonHighlights = null;
    }
}
