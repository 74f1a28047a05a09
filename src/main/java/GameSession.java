import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * The in-game session: the game server connection and what the game screens share. Replies
 * arrive on the connection's reader thread and wait in a queue; the game canvas hands them on in
 * its frame (dispatch), so that a screen's onResponse runs on the same thread as its keys and its
 * paint. Requests of the session itself: 11 sign-in [int account id], answered by [byte
 * attributeMap] (0: deleting a character asks for "delete", otherwise for the high password);
 * 12 role info [int account id][String password][int role id], answered by [byte 1][int x][int y],
 * the player's place (a character just created enters the game on it); 303 rename [int account
 * id][String name][int classId].
 */
public final class GameSession {
    /** Counts the game canvas's frames; scrolling texts take their offset from it. */
    public static int instanceCount = 0;
    static final short SIGN_IN = 11;
    static final short ROLE_INFO = 12;
    static final short RENAME = 303;
    /** The state of a session that plays; before it, state is 1, the character screen. */
    static final byte MODE_ACTIVE = 0;
    int state = 1;
    Connection2 connection;
    ByteReader reader = new ByteReader();
    ByteReader writer = new ByteReader();
    GameScreen client;
    PlayerData player = null;
    /** The application object: its MIDlet and its exit. */
    ScreenManager dataStore;
    /** While set, the screens draw errorMessage over themselves and the next key dismisses it. */
    boolean hasError = false;
    String errorMessage = "";
    /** Images shared by the game screens, by name; dropped with the character screen. */
    Hashtable imageTable = new Hashtable();
    /** The screen that replies go to until the game is entered, or null. */
    CharacterSelectScreen characterScreen;
    private Vector received = new Vector();

    /**
     * Opens the session on Connection2.url: signs the account in, asks for its character list
     * and shows the character screen on the game canvas.
     */
    GameSession(ScreenManager dataStore) {
        this.dataStore = dataStore;
        this.connection = new Connection2(this);
        this.client = new GameScreen(this);
        this.characterScreen = new CharacterSelectScreen(this);
        // the character screen's input dialog paints the editor as the screen over the canvas
        ScreenManager.current = ScreenManager.instance;
        this.writer.reset();
        this.writer.writeInt(Integer.parseInt(GameData.fieldValues[2]));
        this.connection.send(SIGN_IN, this.writer.toByteArray());
        this.characterScreen.sendRoleQuery(false);
        this.characterScreen.enterMode((byte) -3, (byte) -5);
        Display.getDisplay(dataStore.display).setCurrent(this.client);
    }

    /** Called on the reader thread with each reply. */
    final void receive(int command, byte[] payload) {
        synchronized (this.received) {
            this.received.addElement(new Object[] {new Integer(command), payload});
        }
    }

    /**
     * Hands each waiting reply, with its payload in reader, to the session or to the
     * character screen.
     */
    final void dispatch() {
        while (true) {
            Object[] packet;
            synchronized (this.received) {
                if (this.received.isEmpty()) {
                    return;
                }
                packet = (Object[]) this.received.elementAt(0);
                this.received.removeElementAt(0);
            }
            int command = ((Integer) packet[0]).intValue();
            this.reader.setData((byte[]) packet[1]);
            if (command == SIGN_IN) {
                this.client.attributeMap = this.reader.readByte();
            } else if (command == ROLE_INFO) {
                if (this.reader.readByte() == 1) {
                    this.player = new PlayerData();
                    this.player.posX = this.reader.readInt();
                    this.player.posY = this.reader.readInt();
                    // after a creation the character screen waits for this reply: the new
                    // character enters the game
                    if (this.state != MODE_ACTIVE) {
                        this.setState(MODE_ACTIVE);
                        this.client.enterGame();
                    }
                }
            } else if (this.characterScreen != null) {
                this.characterScreen.onResponse(command);
            } else {
                this.onReply(command);
            }
        }
    }

    /** Replies of the game once it is entered, by command, with the payload in reader. */
    private void onReply(int command) {
        switch (command) {
            // World view and the server's menu
            // Item panels
            // Chat, social, guild and mail
            // Market, money and account security
            // NPC dialog, server forms and gift code
            // Top-up
            // New-player tutorial
        }
    }

    /** The reader found the link closed by the server or lost. */
    final void linkLost() {
        this.showMessage("M\u00e2\u0301t k\u00ea\u0301t n\u00f4\u0301i!");
    }

    public final void showMessage(String text) {
        this.errorMessage = text;
        this.hasError = true;
    }

    public final void releaseResources() {
        this.imageTable.clear();
    }

    public final void setState(byte state) {
        this.state = state;
    }

    /**
     * 16 enters the game with the role whose values are in GameData.fieldDefaults; -11 leaves the
     * game server and goes back to the login canvas.
     */
    public final void setState2(byte code) {
        if (code == 16) {
            this.sendRoleInfo(GameData.fieldValues[2], GameData.fieldValues[1], GameData.fieldDefaults[0]);
            this.setState(MODE_ACTIVE);
            this.client.enterGame();
        } else if (code == -11) {
            this.characterScreen = null;
            this.connection.close();
            this.client.stop();
            new MainCanvas(this.dataStore).showOnDisplay();
        }
    }

    public final void sendRoleInfo(String accountId, String password, String roleId) {
        this.writer.reset();
        this.writer.writeInt(Integer.parseInt(accountId));
        this.writer.writeString(password);
        this.writer.writeInt(Integer.parseInt(roleId));
        this.connection.send(ROLE_INFO, this.writer.toByteArray());
    }

    /**
     * Renames the account's role of class classId that the server marked for renaming; the reply
     * 303 goes to the character screen.
     */
    public final void createCharacter(String name, int classId) {
        this.writer.reset();
        this.writer.writeInt(Integer.parseInt(GameData.fieldValues[2]));
        this.writer.writeString(name);
        this.writer.writeInt(classId);
        this.connection.send(RENAME, this.writer.toByteArray());
    }

    // World view and the server's menu

    // Item panels

    // Chat, social, guild and mail

    // Market, money and account security

    // NPC dialog, server forms and gift code

    // Top-up

    // New-player tutorial
}
