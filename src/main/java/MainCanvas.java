/*
 * Runs a loop on its own thread at a fixed rate. Each pass wraps a frame counter, checks the
 * network retry timeout, applies the last key to the current screen, paints that screen and then
 * waits out the rest of a 100 ms frame. The event thread writes key state into volatile fields
 * that the loop reads and clears. setScreen switches the screen code and its argument and prepares
 * each screen. loadServerList builds the list that screen -5 drives. Confirming a server leads to
 * screen -3, which later stops the loop and releases the canvas and its owner.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Drives the startup, server-choice and exit screens on its own thread at about 10 frames a
 * second. Screen codes are negative bytes, and -8 hands keys and painting to the TitleScreen. Key
 * events only record the last key, and the loop reads it once per frame.
 */
public final class MainCanvas extends GameCanvas implements Runnable {
    private boolean musicPaused = false;
    /**
     * Counts 0 to 79 and then wraps to 0. Entering screen -3 resets it.
     */
    private byte frameCounter = 0;
    private ScreenManager app;
    private Graphics graphics;
    /**
     * -1000 marks "no key pending". The loop clears it at the end of every pass, whether or not
     * the key was used.
     */
    private volatile int keyCode = -1000;
    /**
     * Set on press and cleared on release. A pending release therefore has keyHeld false, so the
     * loop skips it and only clears it.
     */
    private volatile boolean keyHeld = false;
    private volatile boolean running = true;
    private String[][] serverTable = null;
    /**
     * Counts the loading frames painted after arriving from the server list. Teardown happens when
     * it reaches 2.
     */
    private int connectFrames = 0;
    private String infoText = "";
    private String statusText = "\u0111ang li\u00ean k\u00ea\u0301t...";
    private String errorText = "";
    /**
     * While this is 1, only keys -5, -6 and -7 get through, and the first accepted key moves it to
     * 2.
     */
    private byte subState = 0;
    /**
     * Screen -1 decrements this once per frame while it is 0 or more. From 10 it reaches -1 after
     * 11 frames, and the 12th frame switches to the title screen, about 1.2 s at 100 ms frames.
     */
    private byte countdown = 10;
    /**
     * On screen -5 this is the focused row's index into serverTable. On screen -2 it toggles
     * between options 0 and 1.
     */
    private byte networkIndex = 0;
    private byte screen = -1;
    private byte screenArg = -1;
    private Image loadingImage = null;
    private Stage listScreen = null;
    private TextPanel dialog = null;
    private TitleScreen renderer = null;

    /**
     * app and renderer are assigned before setScreen, because the -8 branch may call showOnDisplay
     * (which reads app.display) or renderer.release. The thread starts last, so the loop only ever
     * sees a fully built canvas.
     */
    public MainCanvas(ScreenManager app) {
        super(false);
        this.setFullScreenMode(true);
        this.graphics = this.getGraphics();
        this.app = app;
        this.renderer = new TitleScreen(this);
        TitleScreen.init();
        this.setScreen((byte)-8, (byte)-9);
        if (GameData.dirty) {
            this.renderer.reload();
        }

        new Thread(this).start();
    }

    /**
     * The loop finishes its current pass after this. Painting is skipped because running is
     * checked again before drawing.
     */
    private void exit() {
        this.running = false;
        this.app.stopAll();
    }

    public final void run() {
        while(this.running) {
            if (this.frameCounter == 79) {
                this.frameCounter = 0;
            } else {
                ++this.frameCounter;
            }

            long startTime = ScreenUtils.currentTimeMillis();
            // Checked every frame. A timeout switches to the network error screen (-4) with the
            // current screen as its argument, unless the renderer is running an operator lookup.
            boolean timedOut = NetworkClient.getInstance().checkRetryTimeout();
            // A retry timeout only shows the network error screen while no operator lookup runs.
            // The current screen is passed along as the argument.
            if (timedOut && !this.renderer.isLookupRunning()) {
                this.setScreen((byte)-4, this.screen);
            }

            int key;
            keyHandling:
            if (this.keyCode != -1000 && this.keyHeld && !GameData.loggedIn) {
                if (this.subState == 1) {
                    // only the soft keys and fire are accepted while waiting
                    key = this.keyCode;
                    if (key != -5 && key != -6 && key != -7) {
                        // Leaving the labelled block drops the key. It is still cleared at the end
                        // of the pass.
                        break keyHandling;
                    }

                    this.subState = 2;
                }

                switch(this.screen) {
                    // Announcement screen: -5 or -6 opens the server URL and stops the app, -7
                    // exits, and every other key goes to the text panel.
                    case -7:
                        key = this.keyCode;
                        if (key != -6 && key != -5) {
                            if (key == -7) {
                                this.exit();
                            } else {
                                this.dialog.handleKey(key);
                            }
                        } else {
                            ScreenUtils.openUrl(this.app.display, GameData.serverUrl);
                            this.app.stopAll();
                        }
                        break;
                    // Exit confirmation: -5 or -6 moves on to the announcement with argument -6,
                    // and -7 returns to the title screen.
                    case -6:
                        key = this.keyCode;
                        if (key != -6 && key != -5) {
                            if (key == -7) {
                                this.setScreen((byte)-8, (byte)-6);
                            }
                        } else {
                            this.setScreen((byte)-7, (byte)-6);
                        }
                        break;
                    case -5:
                        key = this.keyCode;
                        if (this.listScreen != null) {
                            // The list handles the key first, so networkIndex follows the focused
                            // row before a confirm key is checked.
                            this.listScreen.dispatchKey(key);
                            if (this.listScreen.focusSlot != -1) {
                                this.networkIndex = (byte)((RowTable)this.listScreen.activeElement).index;
                            }

                            if (key != -6 && key != -5) {
                                if (key == -7) {
                                    if (this.listScreen != null) {
                                        this.listScreen.reset();
                                        this.listScreen = null;
                                    }

                                    this.setScreen((byte)-8, (byte)-5);
                                }
                            } else if (this.serverTable[this.networkIndex][5].equals("")) {
                                GameData.serverId = (byte)Integer.parseInt(this.serverTable[this.networkIndex][0]);
                                GameConnection.url = (new StringBuffer("socket://")).append(this.serverTable[this.networkIndex][2]).toString();
                                this.setScreen((byte)-3, (byte)-5);
                                if (this.listScreen != null) {
                                    this.listScreen.reset();
                                    this.listScreen = null;
                                }
                            } else {
                                GameData.paintPending = true;
                            }
                        }
                        break;
                    case -4:
                        key = this.keyCode;
                        if (key == -6 || key == -5) {
                            // When the connection was lost, confirming returns to the title screen
                            // with argument -10 and clears the lost flag. Otherwise it exits.
                            if (NetworkClient.getInstance().isConnectionLost()) {
                                this.setScreen((byte)-8, (byte)-10);
                                NetworkClient.getInstance().connectionLost = false;
                            } else {
                                this.exit();
                            }
                        }
                        break;
                    case -2:
                        key = this.keyCode;
                        // Keys -1 to -4 toggle between the two options, and -5 stores connect type
                        // 0 for the first option or 2 for the second before returning to the title
                        // screen.
                        if (key != -3 && key != -1 && key != -4 && key != -2) {
                            if (key == -5) {
                                GameData.connectType = (byte)(this.networkIndex == 0 ? 0 : 2);
                                TitleScreen.init();
                                this.setScreen((byte)-8, (byte)-2);
                            }
                        } else {
                            this.networkIndex = (byte)(this.networkIndex == 0 ? 1 : 0);
                        }
                        break;
                    case -8:
                        this.renderer.handleKey(this.keyCode);
                }
            }

            this.keyCode = -1000;
            if (this.running) {
                // Every screen, including the renderer's, is drawn with the small font. The
                // screens below assume a fixed 240x320 area.
                this.graphics.setFont(GameData.smallFont);
                switch(this.screen) {
                    case -7: {
                        Graphics g = this.graphics;
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        g.setColor(16777215);
                        ScreenUtils.drawSoftKeys("Xa\u0301c nh\u00e2\u0323n", "Thoa\u0301t", g);
                        this.dialog.paint(g);
                        break;
                    }
                    case -6: {
                        Graphics g = this.graphics;
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        // x centres the text on 120 by subtracting half its width. y is 160 minus
                        // the width of a short prefix string.
                        ScreenUtils.drawCharsText("Xa\u0301c nh\u00e2\u0323n thoa\u0301t?", 120 - (ScreenUtils.stringWidth("Xa\u0301c nh\u00e2\u0323n thoa\u0301t?") >> 1), 160 - ScreenUtils.stringWidth("Xa\u0301c"), GameData.textAnchor,16777215, g);
                        ScreenUtils.drawSoftKeys("C\u00f3", "Kh\u00f4ng", g);
                        break;
                    }
                    case -5: {
                        Graphics g = this.graphics;
                        ScreenUtils.drawCheckerBackground(0, 0, 240, 320, g);
                        ScreenUtils.drawWindowFrame(0, 0, 240, ScreenUtils.headerHeight, 2828325, 2637893, g);
                        ScreenUtils.drawCharsText("Cho\u0323n ma\u0301y chu\u0309", 120, 5, GameData.centerAnchor,16762624, g);
                        ScreenUtils.drawSoftKeysColor("Va\u0300o", "quay l\u1ea1i", g);
                        if (this.listScreen != null) {
                            this.listScreen.paint(g);
                        }

                        if (GameData.paintPending) {
                            // paintPending is never cleared here, so the notice keeps being
                            // painted while the list stays open.
                            ScreenUtils.drawTimedNotice(g, this.serverTable[this.networkIndex][5]);
                        }
                        break;
                    }
                    case -4:
                        ScreenUtils.drawDialogButtons(this.graphics, this.errorText, (byte)0);
                        break;
                    case -3: {
                        Graphics g = this.graphics;
                        ScreenUtils.drawLoading(g);
                        ScreenUtils.drawCharsText(this.statusText, 120, 170, GameData.centerAnchor,16762624, g);
                        // Arriving here from the server list, the loading screen is painted twice.
                        // The second frame then shuts down the network, ends the loop and releases
                        // everything. connectFrames is never reset, so this happens only once per
                        // canvas.
                        if (this.screenArg == -5 && this.connectFrames < 2) {
                            ++this.connectFrames;
                            if (this.connectFrames == 2) {
                                NetworkClient.getInstance().shutdown();
                                this.running = false;
                                if (this.listScreen != null) {
                                    this.listScreen.reset();
                                }

                                this.listScreen = null;
                                this.dialog = null;
                                this.serverTable = null;
                                this.loadingImage = null;
                                this.graphics = null;
                                this.infoText = null;
                                this.statusText = null;
                                this.errorText = null;
                                // The renderer is disposed before the app is released, and both
                                // references are dropped so the canvas holds nothing afterwards.
                                this.renderer.dispose();
                                this.renderer = null;
                                this.app.release();
                                this.app = null;
                            }
                        }
                        break;
                    }
                    case -2: {
                        Graphics g = this.graphics;
                        int y = 120;
                        ScreenUtils.drawPanel(0, 0, 240, 320, 1184274, g);
                        // Anchor 33 is HCENTER|BOTTOM, so the image's bottom centre sits at (120,
                        // 110), just above the text block starting at y 120.
                        g.drawImage(this.loadingImage, 120, 110, 33);
                        ScreenUtils.drawWrappedBlock(this.infoText, 10, 120, 220, 20, -1, 16777215, g);
                        // y moves past the wrapped block. For example, with a font height of 15
                        // and 3 wrapped lines, y = 120 + 5 + 45 = 170.
                        y += 5 + (GameData.fontHeight * ScreenUtils.wrapText(this.infoText,220).length);
                        // The chosen option is drawn in brackets and in a different colour. Anchor
                        // 17 is HCENTER|TOP.
                        int bracketed = this.networkIndex == 0 ? 2 : 3;
                        ScreenUtils.drawCharsText(bracketed == 2 ? "[  Ma\u0323ng di \u0111\u00f4\u0323ng  ]" : "Ma\u0323ng di \u0111\u00f4\u0323ng", 120, y,17, this.networkIndex == 0 ? 65280 : 16777215, g);
                        ScreenUtils.drawCharsText(bracketed == 3 ? "[  Ma\u0323ng li\u00ean th\u00f4ng  ]" : "Ma\u0323ng li\u00ean th\u00f4ng", 120, 5 + y + GameData.fontHeight,17, this.networkIndex == 1 ? 65280 : 16777215, g);
                        break;
                    }
                    case -1: {
                        Graphics g = this.graphics;
                        ScreenUtils.drawPanel(0, 0, 240, 320, 1184274, g);
                        g.drawImage(this.loadingImage, 120, 130, 33);
                        if (this.countdown >= 0) {
                            --this.countdown;
                        } else {
                            // Music is switched off before the title screen opens, so hideNotify
                            // and showNotify leave it alone afterwards.
                            MusicPlayer.musicOn = false;
                            this.setScreen((byte)-8, (byte)-1);
                        }
                        break;
                    }
                    case -8:
                        this.renderer.paint(this.graphics);
                }

                // Skipped once running is false, which also covers teardown, where graphics has
                // already been set to null.
                this.flushGraphics();
            }

            long elapsed = ScreenUtils.currentTimeMillis() - startTime;

            try {
                // A pass that took 30 ms waits 70 ms. A pass of 100 ms or more only yields, so
                // slow frames are not stretched further.
                if (elapsed < 100L) {
                    // wait requires holding this object's monitor. The timed wait is how the loop
                    // paces itself.
                    synchronized(this) {
                        this.wait(100L - elapsed);
                    }
                } else {
                    Thread.yield();
                }
            } catch (InterruptedException e) {
            }
        }

    }

    public final void keyPressed(int keyCode) {
        this.keyCode = keyCode;
        this.keyHeld = true;
    }

    public final void keyReleased(int keyCode) {
        this.keyCode = keyCode;
        this.keyHeld = false;
    }

    /**
     * Every switch resets the shared loading progress before the screen-specific setup.
     */
    public final void setScreen(byte screen, byte arg) {
        this.screen = screen;
        this.screenArg = arg;
        ScreenUtils.loadingProgress = 0;
        switch(screen) {
            case -8:
                // Without title data, the title screen drops the loading image and releases the
                // renderer instead of taking over the display.
                if (TitleScreen.hasData) {
                    this.showOnDisplay();
                } else {
                    this.loadingImage = null;
                    this.renderer.release();
                }
                break;
            case -7:
                this.dialog = new TextPanel(null, GameData.announcement,16777215, null, (byte)2);
                break;
            case -6:
                break;
            case -5:
                this.networkIndex = 0;
                // With no list loaded yet, the screen goes straight on to loading (-3) with
                // argument -5. That argument is what later triggers teardown in the paint step.
                if (this.listScreen == null) {
                    this.setScreen((byte)-3, (byte)-5);
                }
                break;
            case -4:
                // The error text is chosen in order: lost connection first, then a client error,
                // and otherwise a general network message.
                if (NetworkClient.getInstance().isConnectionLost()) {
                    this.errorText = "Ti\u0300nh tra\u0323ng ma\u0323ng kh\u00f4ng t\u00f4\u0301t, \u0111ang ti\u0300m ma\u0323ng, xin \u0111\u01a1\u0323i";
                } else if (NetworkClient.getInstance().hasError()) {
                    this.errorText = "Ma\u0323ng l\u00f4\u0303i, ha\u0303y \u0111\u0103ng nh\u00e2\u0323p la\u0323i";
                } else {
                    this.errorText = "Ma\u0323ng l\u00f4\u0303i, trong ca\u0301ch th\u01b0\u0301c li\u00ean k\u00ea\u0301t ba\u0323n ha\u0303y thay \u0111\u00f4\u0309i thi\u00ea\u0301t l\u00e2\u0323p li\u00ean k\u00ea\u0301t ma\u0323ng.";
                }
                break;
            case -3:
                this.frameCounter = 0;
                // Only arrival from the constructor path (argument -9) resets the status text and
                // reloads the renderer.
                if (this.screenArg == -9) {
                    this.statusText = "\u0111ang li\u00ean k\u00ea\u0301t...";
                    this.renderer.reload();
                }
                break;
            case -2:
                this.networkIndex = 0;
                this.infoText = "Ta\u0300i khoa\u0309n di \u0111\u00f4\u0323ng ha\u0303y cho\u0323n ma\u0323ng di \u0111\u00f4\u0323ng, ta\u0300i khoa\u0309n li\u00ean th\u00f4ng cho\u0323n ma\u0323ng li\u00ean th\u00f4ng, \u201cca\u0301ch th\u01b0\u0301c li\u00ean k\u00ea\u0301t\u201d co\u0301 th\u00ea\u0309 ti\u00ea\u0301n ha\u0300nh s\u01b0\u0309a \u0111\u00f4\u0309i thu\u0309 c\u00f4ng khi \u201cB\u0103\u0301t \u0111\u00e2\u0300u tro\u0300 ch\u01a1i\u201d!";
                break;
            case -1:
                this.networkIndex = 0;
                // The image is loaded only once and is reused until the title screen or teardown
                // clears it.
                if (this.loadingImage == null) {
                    this.loadingImage = ScreenUtils.loadImage("/loading1.png");
                }
        }

    }

    /**
     * Nothing happens when serverList is null. servers becomes the lookup table for entering a
     * row, while serverList supplies the displayed cells, so rows at the same index must match.
     * Each serverList row needs at least as many entries as the list has columns.
     */
    public final void loadServerList(String[][] servers, String[][] serverList) {
        if (serverList != null) {
            this.serverTable = servers;
            if (this.listScreen != null) {
                this.listScreen.reset();
            }

            this.listScreen = null;
            this.listScreen = new Stage();
            this.listScreen.loadFromResource("/data/ui/SNP_List.bin");
            RowTable list = (RowTable)this.listScreen.getElement((byte)0);
            list.setHeaders(new String[]{"Ma\u0301y chu\u0309", "Nh\u00e2n v\u00e2\u0323t", "Tra\u0323ng tha\u0301i"}, 2829363, 16762624);
            list.highlightColor = 9266715;

            for(int i = 0; i < serverList.length; ++i) {
                TableCell[] cells = new TableCell[list.getColumnCount()];

                for(int col = 0; col < list.getColumnCount(); ++col) {
                    (cells[col] = new TableCell()).init(null, new int[]{GameData.colorCream},new String[]{serverList[i][col]}, null, null, -1, null, col != 0);
                }

                list.addRow(cells);
            }

            // The layout resource is loaded a second time after the rows are added, this time from
            // the path stored on the list element.
            this.listScreen.loadFromResource(list.resourcePath);
            this.listScreen.pairState = 2;
        }
    }

    public final void showOnDisplay() {
        Display.getDisplay(this.app.display).setCurrent(this);
    }

    protected final void hideNotify() {
        // Music is paused only on the title screen, and musicPaused records that, so showNotify
        // restarts only what was stopped here.
        if (MusicPlayer.musicOn && this.screen == -8) {
            GameData.music.stop();
            this.musicPaused = true;
        }

    }

    protected final void showNotify() {
        if (MusicPlayer.musicOn && this.screen == -8 && this.musicPaused) {
            // Playback restarts the title tune from its resource instead of resuming where it
            // stopped.
            GameData.music.play("/mid/0.mid");
            this.musicPaused = false;
        }

    }
}
