/*
 * Turns title keys into network requests and their replies into dialogs. A request is written into
 * the shared Network.outbound buffer and queued with a type byte (13, 14, 43 or 53), and its reply
 * is handled in onResponse under the negated type, read from Network.inbound. Replies set message
 * and mode and store links, credentials and the server list in GameData and in this screen's
 * fields. drawScreen picks the dialog from the view's screenState and subState together with mode,
 * and the next key in handleKey resolves it. The constructor starts the NetworkClient worker and
 * release stops it.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Login and registration flow: keeps the dialog state (mode, message) and turns key presses and
 * server packets into screen transitions on the LoginView it owns.
 */
public final class LoginScreen implements AccountManager, Network {

    /**
     * The view this screen owns. Its screenState picks the branch in drawScreen and in handleKey,
     * and release drops it.
     */
    private LoginView screen;

   

    /**
     * Text of the dialog that drawScreen shows while mode is 0 or above; key handlers and replies
     * set it together with mode.
     */
    private String message;

    /**
     * Notice drawn by drawTimedNotice whenever mode is -1; it is set only through setFooter.
     */
    private String footer;

    /**
     * The user name of the last registration request, copied to GameData.lastRegisteredAccount
     * when the -43 reply reports success.
     */
    private String lastUser;

    /**
     * String from a -43 reply with result 4, which is also put into credentials[0].
     */
    private String serverMessage;

    private String[] extraStrings;

  

    /**
     * Rows built by loadServerList, six strings each: id, name, host, status text, type and
     * description. Null means no list was loaded, and the mode 0 dialog then reopens the login
     * form instead of the list.
     */
    private String[][] serverRows;

    /**
     * Per row the name, type and status text, the three columns handed to showServerList together
     * with serverRows.
     */
    private String[][] serverRowInfo;

    /**
     * The connection types of state 10, indexed by GameData.connectType (the list position is
     * the value chosen): 0 the mobile network's proxy route, 1 and 2 the direct route, named as
     * MainCanvas's screen -2 names its two choices (0 and 2); 1 is the type a new phone starts
     * with and the one the retry switches 0 to.
     */
    private static final String[] CONNECTION_TYPES = {"Ma\u0323ng di \u0111\u00f4\u0323ng", "Ma\u0323ng li\u00ean th\u00f4ng",
            "Ma\u0323ng li\u00ean th\u00f4ng"};

    /**
     * Dialog state: -1 no dialog, 0 a one-button notice, 1 an error closed with key -7, 2 a
     * restore in progress, and 3 a two-choice dialog (in state 10, the saved-settings notice).
     */
    private byte mode;

    /**
     * Set through markWaiting and cleared by drawScreen when the lookup's retry timeout passes;
     * isWaiting reads it.
     */
    private boolean waiting;

    /**
     * Animates the page slider; drawScreen adds one per frame.
     */
    private int frameCounter;

    private TitleScreen owner = null;

  

    /**
     * Starts with no dialog (mode -1), empty texts and a two-slot credentials array that
     * getSavedCredentials hands out.
     */
    public LoginScreen(TitleScreen owner) {
        screen = null;
        message = "";
        footer = "";
        serverRows = null;
        serverRowInfo = null;
        mode = -1;
        lastUser = "";
        serverMessage = "";
        extraStrings = null;
        waiting = false;
        frameCounter = 0;
        this.owner = owner;
        credentials = new String[2];
        screen = new LoginView();
        // The login link's worker runs as long as this screen: it waits until the first request
        // is queued, and release() shuts it down, so a screen built later starts a fresh one.
        NetworkClient.getInstance().start();
    }


    /**
     * Afterwards screen and credentials are null, so drawScreen, handleKey and the reply handlers
     * must not run on this instance again.
     */
    public final void release() {
        message = null;
        footer = null;
        serverRows = null;
        serverRowInfo = null;
        lastUser = null;
        serverMessage = null;
        extraStrings = null;
        credentials = null;
        screen.release();
        screen = null;
        // The login link's worker, started by the constructor, ends with this screen.
        NetworkClient.getInstance().shutdown();
    }


    /**
     * Paints the view for the current screenState, then the dialog for mode, then the busy slider
     * and footer notice on top, so each layer covers the one before it.
     */
    public final void drawScreen(Graphics g) {
        switch (screen.screenState) {
            case 0:
                screen.paintScreen(g);
                // The restore notice of mode 2 is shown only in the title state.
                if (mode == 2) {
                    ScreenUtils.drawDialogButtons(g, message, mode);
                }
                break;
            case 7:
                if (mode >= 0) {
                    // Waits that began from the login form (subState 8 with formMode -1) or from
                    // subStates 2 or 0 get dialogs with named buttons; any other origin gets the
                    // generic button set.
                    if ((screen.subState == 8 && screen.formMode == -1) || screen.subState == 2 || screen.subState == 0) {
                        if (mode == 3) {
                            ScreenUtils.drawDialog(g, message, "Ta\u0309i v\u00ea\u0300", "Va\u0300o tro\u0300 ch\u01a1i");
                        } else if (mode == 0) {
                            // An empty lastMessage means there is no link to open. The button then
                            // leads to the server list when one was loaded, or back to the login
                            // form when none was.
                            if (GameData.lastMessage.equals("")) {
                                if (serverRows == null) {
                                    ScreenUtils.drawDialogButtons(g, message, mode);
                                } else {
                                    ScreenUtils.drawDialogLines(g, message, "Va\u0300o tro\u0300 ch\u01a1i", null);
                                }
                            } else {
                                ScreenUtils.drawDialog(g, message, "Ta\u0309i v\u00ea\u0300", null);
                            }
                        } else if (mode == 1) {
                            ScreenUtils.drawDialogButtons(g, message, mode);
                        }
                    } else {
                        ScreenUtils.drawDialogButtons(g, message, mode);
                    }
                } else {
                    // With no dialog up, only the view's message is shown. In subState -1, which
                    // onUpdate sets for the lookup, this branch also polls the link on every
                    // frame.
                    LoginView.paintMessage(g);
                    if (screen.subState == -1) {
                        boolean connectionLost = false;
                        // A passed retry timeout counts as a lost connection and clears waiting.
                        if (NetworkClient.getInstance().checkRetryTimeout()) {
                            connectionLost = true;
                            waiting = false;
                        }
                        // Either the session finishing or the lost connection returns to the title
                        // state.
                        if (SessionManager.isDone() || connectionLost) {
                            screen.setState((byte) 0, (byte) 7);
                        }
                        // Once loading has reached its maximum, the lookup counts as failed. One
                        // of two network error messages is shown, chosen by whether the client
                        // reports the connection lost, and handleKey then exits on keys -6 or -5.
                        if (ScreenUtils.loadingProgress >= ScreenUtils.loadingMax) {
                            if (NetworkClient.getInstance().isConnectionLost()) {
                                message = "Ti\u0300nh tra\u0323ng ma\u0323ng kh\u00f4ng t\u00f4\u0301t, \u0111ang ti\u0300m ma\u0323ng, xin \u0111\u01a1\u0323i";
                            } else {
                                message = "Ma\u0323ng l\u00f4\u0303i, trong ca\u0301ch th\u01b0\u0301c li\u00ean k\u00ea\u0301t ba\u0323n ha\u0303y thay \u0111\u00f4\u0309i thi\u00ea\u0301t l\u00e2\u0323p li\u00ean k\u00ea\u0301t ma\u0323ng.";
                            }
                            ScreenUtils.drawDialogButtons(g, message, (byte) 0);
                        }
                    }
                }
                break;
            case 10: {
                screen.paintInfo(g, CONNECTION_TYPES);
                if (mode == 3) {
                    ScreenUtils.drawDialogButtons(g, message, mode);
                }
            }
            break;
        }
        // While a request is in flight the slider is drawn over everything, and handleKey ignores
        // keys.
        if (LoginView.networkBusy) {
            ScreenUtils.drawPageSlider(frameCounter, g);
        }
        if (mode == -1) {
            ScreenUtils.drawTimedNotice(g, footer);
        }
        // At Integer.MAX_VALUE - 1, adding one reaches the limit and the counter goes back to 0,
        // so it never wraps negative.
        frameCounter += 1;
        if (frameCounter >= Integer.MAX_VALUE) {
            frameCounter = 0;
        }
    }


    /**
     * Each key goes to the branch for the current screenState. All keys are dropped while
     * networkBusy is set, which this class clears in the -13 reply handler.
     */
    public final void handleKey(int key) {
        if (LoginView.networkBusy) {
            return;
        }
        switch (screen.screenState) {
            case 0:
                // Title keys are taken only when no dialog is up and no paint is pending; the view
                // maps the key to an action number.
                if (mode < 0 && !GameData.paintPending) {
                    byte action = screen.handleKey(key);
                    if (action == 0) {
                        screen.setState((byte) 8, (byte) 0);
                        TitleScreen.showForm(this, screen, (byte) -12, "\u0110\u0103ng nh\u1eadp");
                    } else if (action == 1) {
                        // Action 1 is login. A stored user longer than one character opens form -1
                        // with blank credentials. A pending user from a 23 reply fills both slots.
                        // With neither, request 13 is sent with an empty body, and its -13 reply
                        // supplies the credentials.
                        if (GameData.fieldValues[0].length() > 1) {
                            credentials[0] = "";
                            credentials[1] = "";
                            screen.setState((byte) 8, screen.screenState);
                            TitleScreen.showForm(this, screen, (byte) -1, "\u0110\u0103ng nh\u1eadp");
                        } else {
                            if (!GameData.pendingUser.equals("")) {
                                credentials[0] = GameData.pendingUser;
                                credentials[1] = GameData.pendingUser;
                                screen.setState((byte) 8, screen.screenState);
                                TitleScreen.showForm(this, screen, (byte) -1, "\u0110\u0103ng nh\u1eadp");
                            } else {
                                LoginView.networkBusy = true;
                                Network.outbound.reset();
                                NetworkClient.getInstance().enqueueRequest((byte) 13);
                            }
                        }
                    } else if (action == 2) {
                        // Mode 2 shows the restore notice while RestoreThread runs; the owner's
                        // loading is stopped first.
                        message = "\u0110ang kh\u00f4i phu\u0323c...";
                        mode = 2;
                        owner.stopLoading();
                        new RestoreThread(this).start();
                    } else if (action == 3) {
                        screen.setState((byte) 8, (byte) 2);
                        TitleScreen.showForm(this, screen, (byte) -13, "\u0110\u1ed5i m\u1eadt kh\u1ea9u");
                        // Makes the end of the password change return to state 0 rather than state
                        // 2.
                        screen.returnToTitle = true;
                    } else if (action == 4) {
                        owner.showServerList(null, null, true);
                    }
                }
                break;
            case 7: {
                if (mode >= 0) {
                    // subState -9, which startSession sets, also takes these keys, although
                    // drawScreen shows the generic buttons for it.
                    if ((screen.subState == 8 && screen.formMode == -1) || screen.subState == 2 || screen.subState == 0 || screen.subState == -9) {
                        if (mode == 3) {
                            // In mode 3, keys -6 and -5 open lastMessage and close the app, and
                            // key -7 goes to the server list instead.
                            if (key == -6 || key == -5) {
                                mode = -1;
                                ScreenUtils.openUrl(GameMIDlet.getInstance(), GameData.lastMessage);
                                GameMIDlet.getInstance().exitApp();
                            } else if (key == -7) {
                                mode = -1;
                                owner.showServerList(serverRows, serverRowInfo, false);
                            }
                        } else if (mode == 0) {
                            if (key == -6 || key == -5) {
                                mode = -1;
                                // Makes the same choice drawScreen shows. With no lastMessage, it
                                // opens the login form when no list was loaded, or the server list
                                // when one was. With a lastMessage, it opens that link and exits.
                                if (GameData.lastMessage.equals("")) {
                                    if (serverRows == null) {
                                        screen.setState((byte) 8, (byte) 7);
                                        TitleScreen.showForm(this, screen, (byte) -1, "\u0110\u0103ng nh\u1eadp");
                                    } else {
                                        mode = -1;
                                        owner.showServerList(serverRows, serverRowInfo, false);
                                    }
                                } else {
                                    ScreenUtils.openUrl(GameMIDlet.getInstance(), GameData.lastMessage);
                                    GameMIDlet.getInstance().exitApp();
                                }
                            }
                        } else if (mode == 1) {
                            if (key == -7) {
                                mode = -1;
                                // Passing subState as the new state goes back to where the request
                                // was sent from. A login sent from the title through setState(7,
                                // 0) returns to state 0.
                                screen.setState(screen.subState, (byte) 1);
                            }
                        }
                    } else if (key == -7 && mode == 1) {
                        mode = -1;
                        // From other forms, -7 on an error picks the next state by formMode. Modes
                        // -11 to -2 go to state 9, and change password (-13) goes to the title or
                        // to state 2 by returnToTitle. Every other mode goes to the title.
                        if (screen.formMode >= -11 && screen.formMode <= -2) {
                            screen.setState((byte) 9, (byte) 7);
                        } else {
                            if (screen.formMode == -13) {
                                if (screen.returnToTitle) {
                                    screen.setState((byte) 0, (byte) 7);
                                } else {
                                    screen.setState((byte) 2, (byte) 7);
                                }
                                screen.returnToTitle = false;
                            } else {
                                screen.setState((byte) 0, (byte) 7);
                            }
                        }
                    }
                }
                // After the lookup has loaded fully and failed, keys -6 or -5 exit the app.
                if (screen.subState == -1 && (key == -6 || key == -5) && (ScreenUtils.loadingProgress >= ScreenUtils.loadingMax)) {
                    GameMIDlet.getInstance().exitApp();
                }
                break;
            }
            case 10: {
                byte choice = 0;
                if (mode == -1) {
                    // The selection moves only while no dialog is up. A negative choice makes the
                    // confirm keys do nothing.
                    choice = screen.updateValue(key, CONNECTION_TYPES.length);
                }
                if (key == -6 || key == -5) {
                    if (choice < 0) {
                        break;
                    }
                    // While the saved notice is up (mode 3), confirming only closes it; choice is
                    // still 0 here and is not saved.
                    if (mode == 3) {
                        mode = -1;
                        return;
                    }
                    // The saved connectType becomes the first byte of every later request built by
                    // sendClientInfo and register.
                    GameData.connectType = choice;
                    TitleScreen.saveSettings();
                    message = "Thi\u00ea\u0301t l\u00e2\u0323p ca\u0301ch th\u01b0\u0301c li\u00ean k\u00ea\u0301t tha\u0300nh c\u00f4ng, ti\u00ea\u0301p tu\u0323c kh\u00f4ng";
                    mode = 3;
                } else if (key == -7) {
                    mode = -1;
                    // Key -7 leaves to the title when state 10 was entered from it, otherwise to
                    // state 2, and clears the flag either way.
                    if (screen.returnToTitle) {
                        screen.setState((byte) 0, (byte) 10);
                    } else {
                        screen.setState((byte) 2, (byte) 10);
                    }
                    screen.returnToTitle = false;
                }
                break;
            }
        }
    }

    /**
     * The reply's first byte selects the handler. Types -13, -14, -43 and -53 answer requests 13,
     * 14, 43 and 53, and type 23 only stores pendingUser for the next login.
     */
    public final void onResponse(byte[] data) {
        Network.inbound.setData(data);
        switch (Network.inbound.readByte()) {
            case -13: {
                LoginView.networkBusy = false;
                // In a -13 reply, result 1 carries a user and a password and opens the login form
                // filled with them. Any other result carries one string, which is skipped, and
                // leaves both slots blank.
                byte result = Network.inbound.readByte();
                if (result == 1) {
                    credentials[0] = Network.inbound.readString();
                    credentials[1] = Network.inbound.readString();
                    screen.setState((byte) 8, screen.screenState);
                    TitleScreen.showForm(this, screen, (byte) -1, "\u0110\u0103ng nh\u1eadp");
                } else {
                    Network.inbound.readString();
                    credentials[0] = "";
                    credentials[1] = "";
                }
                break;
            }
            case 23: {
                GameData.pendingUser = Network.inbound.readString();
                break;
            }
            case -14: {
                // The -14 reply skips its result byte and shows the text as an error dialog (mode
                // 1), whatever the result was.
                Network.inbound.readByte();
                message = Network.inbound.readString();
                mode = 1;
                break;
            }
            case -43: {
                byte registerResult = Network.inbound.readByte();
                // Cleared first, so a reply without a link or a list keeps none from an earlier
                // reply.
                GameData.lastMessage = "";
                serverRows = null;
                serverRowInfo = null;
                if (registerResult == 1) {
                    // Capped at 127 rather than allowed to keep growing; register writes it
                    // and adds inputText only when it is nonzero.
                    if (++GameData.registerCount < 0) {
                        GameData.registerCount = 127;
                    }
                    // lastUser and savedCredentials were set by register before the request
                    // was sent, so they hold what was registered.
                    GameData.lastRegisteredAccount = lastUser;
                    // The registered name and password become the stored login fields, which the
                    // next sendClientInfo sends.
                    GameData.fieldValues[0] = screen.savedCredentials[0];
                    GameData.fieldValues[1] = screen.savedCredentials[1];
                    // loadServerList reads on from the same packet, so it must run after the
                    // result byte and before anything else is read.
                    loadServerList();
                    message = new StringBuffer("Ch\u00fac m\u1eebng b\u1ea1n \u0111\u0103ng k\u00fd th\u00e0nh c\u00f4ng!\nTa\u0300i khoa\u0309n:")
                            .append(GameData.fieldValues[0]).append("\n").append("S\u1ed1 Seri:").append(GameData.fieldValues[1]).append("\n")
                            .append("\u0110\u0103ng k\u00fd s\u1eed d\u1ee5ng h\u1ec7 th\u1ed1ng b\u1ea3o m\u1eadt,")
                            .append("\n").append("T\u1ea1i \u0111\u1ecba ch\u1ec9: portal.example").append("\n")
                            .append("\u00c2\u0301n phi\u0301m gi\u01b0\u0303a va\u0300o tro\u0300 ch\u01a1i")
                            .toString();
                    // Mode 0 with a loaded list and no lastMessage, so the button goes on to the
                    // server list.
                    mode = 0;
                } else {
                    // A failure sends its message first and then a result-specific string. Result
                    // 2 brings a link plus the server list (two-choice dialog), 3 only a link, 4 a
                    // name that fills the login form, and 0 nothing. Other results keep the
                    // current mode.
                    message = Network.inbound.readString();
                    if (registerResult == 2) {
                        GameData.lastMessage = Network.inbound.readString();
                        loadServerList();
                        mode = 3;
                    } else if (registerResult == 3) {
                        GameData.lastMessage = Network.inbound.readString();
                        mode = 0;
                    } else if (registerResult == 4) {
                        serverMessage = Network.inbound.readString();
                        credentials[0] = serverMessage;
                        // With no list and no link, the mode 0 button reopens the login form, here
                        // with credentials[0] set to the returned name.
                        mode = 0;
                    } else if (registerResult == 0) {
                        mode = 0;
                    }
                }
                break;
            }
            case -53: {
                byte loginResult = Network.inbound.readByte();
                GameData.lastMessage = "";
                serverRows = null;
                serverRowInfo = null;
                if (loginResult == 1) {
                    // A successful -53 reply goes straight to the server list with no dialog.
                    // Results 2 and 3 work as in -43, and result 0 shows an error (mode 1).
                    loadServerList();
                } else {
                    message = Network.inbound.readString();
                    if (loginResult == 2) {
                        GameData.lastMessage = Network.inbound.readString();
                        loadServerList();
                        mode = 3;
                    } else if (loginResult == 3) {
                        GameData.lastMessage = Network.inbound.readString();
                        mode = 0;
                    } else if (loginResult == 0) {
                        mode = 1;
                    }
                }
                if (loginResult == 1) {
                    owner.showServerList(serverRows, serverRowInfo, false);
                }
            }
        }
    }

    /**
     * After skipping the header, reads a number stored as field 2, then a row count, then per row
     * an id, name, host, state byte, type byte and description.
     */
    private void loadServerList() {
        Network.inbound.skipHeader();
        GameData.fieldValues[2] = String.valueOf(Network.inbound.readInt());
        // clearAll runs with fields 0 and 1 blanked unless useSavedAccount is set; the user and
        // serial are put back after it.
        if (GameData.useSavedAccount) {
            CacheRegistry.clearAll();
        } else {
            String user = GameData.fieldValues[0];
            String serial = GameData.fieldValues[1];
            GameData.fieldValues[0] = "";
            GameData.fieldValues[1] = "";
            CacheRegistry.clearAll();
            GameData.fieldValues[0] = user;
            GameData.fieldValues[1] = serial;
        }
        // Status texts indexed by a row's state byte, from 0 to 4.
        String[] status = {"Th\u00f4ng su\u00f4\u0301t", "S\u00f4i \u0111\u00f4\u0323ng", "B\u00e2\u0323n r\u00f4\u0323n",
                "\u0110\u00e2\u0300y ng\u01b0\u01a1\u0300i", "Ba\u0309o tri\u0300"};
        int count = Network.inbound.readInt();
        Vector rows = new Vector();
        try {
            for (int i = 0; i < count; i++) {
                int id = Network.inbound.readInt();
                String name = Network.inbound.readString();
                String host = Network.inbound.readString();
                byte state = Network.inbound.readByte();
                byte type = Network.inbound.readByte();
                String desc = Network.inbound.readString();
                // A state outside 0 to 4 ends the list. That row and all later ones are dropped,
                // just as they are when a read throws.
                if (state < 0 || state >= status.length) {
                    break;
                }
                String[] row = new String[6];
                row[0] = String.valueOf(id);
                row[1] = name;
                row[2] = host;
                row[3] = status[state];
                row[4] = String.valueOf(type);
                row[5] = desc;
                rows.addElement(row);
            }
        } catch (Exception ex) {
        }
        // For example, id 5, name N, state 1 and type 2 give the row {"5", N, host, status[1],
        // "2", desc} and the info {N, "2", status[1]}.
        serverRows = new String[rows.size()][];
        rows.copyInto(serverRows);
        serverRowInfo = new String[serverRows.length][3];
        for (int i = 0; i < serverRows.length; i++) {
            serverRowInfo[i][0] = serverRows[i][1];
            serverRowInfo[i][1] = serverRows[i][4];
            serverRowInfo[i][2] = serverRows[i][3];
        }
    }


    /**
     * Builds login request 53. It holds the connection type, four fixed bytes, the zone, the
     * messaging flag, the pending user, the stored user and password, the platform name (or "null"
     * when the property is absent) and two "null" strings.
     */
    private static void sendClientInfo() {
        Network.outbound.reset();
        Network.outbound.write(GameData.connectType);
        Network.outbound.write((byte) 1);
        Network.outbound.write((byte) 6);
        Network.outbound.write((byte) 4);
        Network.outbound.write((byte) 0);
        Network.outbound.write(GameData.zoneCode);
        Network.outbound.write(GameData.hasMessaging);
        Network.outbound.write(GameData.pendingUser);
        Network.outbound.write(GameData.fieldValues[0]);
        Network.outbound.write(GameData.fieldValues[1]);
        String platform = System.getProperty("microedition.platform");
        if (platform != null) {
            Network.outbound.write(platform);
        } else {
            Network.outbound.write("null");
        }
        Network.outbound.write("null");
        Network.outbound.write("null");
        NetworkClient.getInstance().enqueueRequest((byte) 53);
    }

    /**
     * Returns what was last written into the shared outbound buffer, so each request must be fully
     * built before its enqueueRequest.
     */
    public final byte[] getRequestData() {
        return Network.outbound.toBytes();
    }

    /**
     * Sends the stored login fields from subState -9; the -53 reply is handled as for any other
     * login.
     */
    public final void startSession() {
        screen.setState((byte) 7, (byte) -9);
        sendClientInfo();
    }


    /**
     * Only the first call after titleEntered is cleared changes anything. It counts lookupCountdown down,
     * or at zero resets it to 98, shows the connecting state and starts the lookup thread.
     */
    public final void onUpdate() {
        screen.hasSavedCredentials = true;
        if (!LoginView.titleEntered) {
            LoginView.titleEntered = true;
            if (GameData.lookupCountdown != 0) {
                GameData.lookupCountdown -= 1;
                screen.setState((byte) 0, screen.screenState);
            } else {
                // Starting from 0, the lookup runs on the first such call and then on every 99th,
                // because the countdown goes from 98 back down to 0.
                GameData.lookupCountdown = 98;
                screen.setState((byte) 7, (byte) -1);
                new LookupThread(this).start();
            }
            CacheRegistry.clearAll();
        } else {
            screen.setState((byte) 0, screen.screenState);
        }
    }


    public final void stopLoading() {
        owner.reset();
    }


    /**
     * Saves user and password, and lastUser, before sending, so the -43 success handler can copy
     * them into GameData. The inputText field is present only when cursor is nonzero.
     */
    public final void register(String user, String password, String email, byte idType, String idNumber) {
        screen.savedCredentials[0] = user;
        screen.savedCredentials[1] = password;
        Network.outbound.reset();
        Network.outbound.write(GameData.connectType);
        Network.outbound.write((byte) 1);
        Network.outbound.write((byte) 6);
        Network.outbound.write((byte) 4);
        Network.outbound.write((byte) 0);
        Network.outbound.write(GameData.hasMessaging);
        Network.outbound.write(GameData.registerCount);
        if (GameData.registerCount != 0) {
            Network.outbound.write(GameData.lastRegisteredAccount);
        }
        // Unlike sendClientInfo, the zone comes after the messaging flag and the registration
        // count, and the user fields are the typed ones rather than GameData's.
        Network.outbound.write(GameData.zoneCode);
        lastUser = user;
        Network.outbound.write(user);
        Network.outbound.write(password);
        Network.outbound.write(GameData.pendingUser);
        Network.outbound.write(email);
        Network.outbound.write(idType);
        Network.outbound.write(idNumber);
        String platform = System.getProperty("microedition.platform");
        if (platform != null) {
            Network.outbound.write(platform);
        } else {
            Network.outbound.write("null");
        }
        Network.outbound.write("null");
        Network.outbound.write("null");
        screen.setState((byte) 7, screen.screenState);
        NetworkClient.getInstance().enqueueRequest((byte) 43);
    }


    /**
     * With savePassword false, no request goes out: the view only keeps the credentials and
     * changes state.
     */
    public final void login(String user, String password, boolean savePassword) {
        screen.hasSavedCredentials = false;
        screen.savedCredentials[0] = user;
        screen.savedCredentials[1] = password;
        if (savePassword) {
            GameData.fieldValues[0] = user;
            GameData.fieldValues[1] = password;
            // The state is set before the request goes out (as in startSession): setState restarts
            // the link's wait, which would otherwise undo a failure reported at once.
            screen.setState((byte) 7, (byte) 0);
            sendClientInfo();
        } else {
            screen.setState(screen.subState, (byte) 8);
        }
    }


    /**
     * The request starts with a false flag, then user, oldPassword and newPassword in that order.
     */
    public final void changePassword(String user, String oldPassword, String newPassword, boolean lang) {
        boolean enabled = false;
        Network.outbound.reset();
        Network.outbound.write(enabled);
        Network.outbound.write(user);
        Network.outbound.write(oldPassword);
        Network.outbound.write(newPassword);
        screen.setState((byte) 7, screen.screenState);
        NetworkClient.getInstance().enqueueRequest((byte) 14);
    }

    /**
     * The same array that the -13 reply and the title keys fill, so callers see later changes to
     * it.
     */
    public final String[] getSavedCredentials() {
        return credentials;
    }

    /**
     * Called by AccountForm as it is left: the canvas comes back on the display.
     */
    public final void closeForm() {
        owner.canvas.showOnDisplay();
    }

    public final boolean isWaiting() {
        return waiting;
    }

    /**
     * Sets, from outside the instance, the notice that drawScreen shows whenever no dialog is up.
     */
    static void setFooter(LoginScreen loginScreen, String footer) {
        loginScreen.footer = footer;
    }

    /**
     * Closes any dialog by setting mode to -1, which lets title keys through again and brings back
     * the footer.
     */
    static void resetMode(LoginScreen loginScreen, byte value) {
        loginScreen.mode = -1;
    }

    /**
     * Sets the flag that isWaiting reports until drawScreen sees the retry timeout pass.
     */
    static void markWaiting(LoginScreen loginScreen, boolean value) {
        loginScreen.waiting = true;
    }

    /**
     * Two slots, user then password, offered to the login form; they are blanked when no saved
     * values apply.
     */
    private String[] credentials;
}
