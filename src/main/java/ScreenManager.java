import javax.microedition.midlet.MIDlet;

/**
 * The application object that the login canvas and the startup thread are given. It ends the
 * login phase, hands over to the game and exits; its statics are what every screen shares.
 */
public final class ScreenManager {
    /** The screen drawn over the game canvas and given its keys, or null. */
    public static Screen current = null;
    /** The music player; the same one the title screen plays through. */
    public static MusicPlayer sound = GameData.music;
    /** The text editor that screens show on the game canvas. */
    public static TextEditor textEditor = new TextEditor();
    /** Where the high password entered in the game is kept. */
    public static PasswordStore keyStore = new PasswordStore();
    /** The application object of the running MIDlet, which the game session is given. */
    private static ScreenManager app;
    public MIDlet display;
    GameMIDlet midlet;

    public ScreenManager(GameMIDlet midlet) {
        this.midlet = midlet;
        this.display = midlet;
        app = this;
    }

    /**
     * Stops the music and ends the application.
     */
    public final void stopAll() {
        sound.stop();
        this.midlet.exitApp();
    }

    /**
     * Ends the login phase: the startup thread loads the cache and then shows the first game
     * screen.
     */
    public final void release() {
        sound.stop();
        new StartupThread(this).start();
    }

    /**
     * Shows a screen of the game by its code; 1 opens the game session on GameConnection.url, whose
     * canvas shows the character screen.
     */
    public static void showScreen(byte screen) {
        if (screen == 1) {
            new GameSession(app);
        }
    }
}
