import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * What MainCanvas's screen -8 shows: the title menu and the account screens of the LoginScreen it
 * owns, which talks to the login server through NetworkClient. It also opens the account form,
 * hands the server list and the exit prompt back to the canvas, and saves the settings.
 */
public final class TitleScreen {
    /**
     * Set once init() could read the saved settings. Without them the canvas asks for the
     * connection type (screen -2), and the init() that follows the choice saves it.
     */
    static boolean hasData = false;
    private static boolean asked = false;
    MainCanvas canvas;
    private LoginScreen login;
    /** Set once the title is entered on the canvas, cleared when the canvas leaves it. */
    private boolean ready = false;

    public TitleScreen(MainCanvas canvas) {
        this.canvas = canvas;
        GameData.loadCommonImages();
        // the emoticons' cells (RichText, ScreenUtils.drawColoredText) are cut from the face sheet
        GameData.initFaceCells();
        this.login = new LoginScreen(this);
        NetworkClient.setHandler(this.login);
    }

    public static void init() {
        if (asked) {
            saveSettings();
        }
        CacheRegistry.restoreSaveData();
        hasData = CacheRegistry.restoreSettings();
    }

    public static void saveSettings() {
        CacheRegistry.saveSettings();
    }

    /**
     * Opens the account form of the given mode over the canvas.
     */
    public static void showForm(LoginScreen login, LoginView screen, byte mode, String title) {
        Display.getDisplay(GameMIDlet.getInstance()).setCurrent(new AccountForm(login, screen, mode, title));
    }

    /**
     * Enters (or re-enters) the title screen.
     */
    public final void reload() {
        if (this.login == null) {
            this.login = new LoginScreen(this);
            NetworkClient.setHandler(this.login);
        }
        this.login.onUpdate();
    }

    /**
     * True while the operator lookup that the login screen started (LookupThread) runs: the login
     * screen then shows its own network error. Asked on a timeout; for every other request the
     * canvas shows its error screen (-4).
     */
    public final boolean isLookupRunning() {
        if (this.login != null && this.login.isWaiting() && !SessionManager.isDone()) {
            return true;
        }
        // The canvas leaves the title for its error screen, so the title is entered again when
        // the canvas comes back.
        this.ready = false;
        return false;
    }

    public final void handleKey(int key) {
        this.login.handleKey(key);
    }

    /**
     * The title is entered again (reload) whenever the canvas comes back to it from the server
     * list, the error screen or the connection type, and on the first frame.
     */
    public final void paint(Graphics g) {
        if (this.login == null || !this.ready) {
            this.reload();
        }
        this.ready = true;
        this.login.drawScreen(g);
    }

    /**
     * Rows go to the canvas's server list (-5); no rows with exit set opens the exit prompt (-6).
     */
    public final void showServerList(String[][] rows, String[][] info, boolean exit) {
        if (exit) {
            this.canvas.setScreen((byte) -6, (byte) -8);
        } else {
            this.ready = false;
            this.canvas.loadServerList(rows, info);
            this.canvas.setScreen((byte) -5, (byte) -8);
        }
        this.canvas.showOnDisplay();
    }

    /**
     * With no saved settings the title is dropped, and the canvas loads its loading image (-1)
     * and asks for the connection type over it (-2).
     */
    public final void release() {
        this.ready = false;
        if (this.login != null) {
            this.login.release();
            this.login = null;
        }
        asked = true;
        this.canvas.setScreen((byte) -1, (byte) -8);
        this.canvas.setScreen((byte) -2, (byte) -8);
    }

    /**
     * The login phase is over: the login screen and the HTTP worker go.
     */
    public final void dispose() {
        this.ready = false;
        if (this.login != null) {
            this.login.release();
            this.login = null;
        }
        NetworkClient.setHandler(null);
        this.canvas = null;
    }

    /**
     * Stops the network worker before the saved game is restored.
     */
    public final void stopLoading() {
        NetworkClient.getInstance().setRetryEnabled(false);
    }

    /**
     * Drops any request the login screen still waits for.
     */
    public final void reset() {
        LoginView.networkBusy = false;
        NetworkClient.getInstance().setRetryEnabled(false);
    }
}
