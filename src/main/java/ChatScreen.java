import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The chat popup, screen 10 of GameScreen.showPopup (GameScreen.openChat): the last chat lines
 * over the world and a row of channels under them. Left and right pick the channel (the chat
 * forms' channels 0 private to 5 area, then the GM); fire opens the chat form on it with the
 * saved draft (GameScreen.draftText, draftRecipient; a draft of a reply, draftMode 2, reopens the
 * reply form), and the form comes back here. Once a private line has come, the left soft key
 * answers it: the reply form (mode 2) opens with its sender as the recipient. The right soft key
 * closes the popup.
 */
final class ChatScreen implements Screen {
    /** Chat lines kept by the session. */
    static final int LINES = 6;
    static final String[] CHANNELS = {"Ri\u00eang", "\u0110\u00f4\u0323i", "Bang", "Th\u00ea\u0301 gi\u01a1\u0301i", "Qu\u00f4\u0301c gia", "Khu v\u01b0\u0323c", "GM"};
    private final GameScreen game;
    /** The channel picked, an index of CHANNELS. */
    int channel;

    ChatScreen(GameScreen game) {
        this.game = game;
        this.channel = GameScreen.draftChannel;
        game.screens.put(new Integer(10), this);
    }

    public void paint(Graphics g) {
        g.setColor(0x121212);
        g.fillRect(0, 180, 240, 140);
        java.util.Vector lines = this.game.gameState.chatLines;
        int y = 293;
        for (int i = lines.size() - 1; i >= 0; i--) {
            RichText line = (RichText) lines.elementAt(i);
            y -= line.lineTotal * GameData.fontHeight;
            if (y < 182) {
                break;
            }
            line.paint(5, y, g, 0, line.lineTotal);
        }
        ScreenUtils.drawSoftKeys(this.game.gameState.replyTo == null ? null : "Tr\u1ea3 l\u1eddi", "quay l\u1ea1i", g);
        ScreenUtils.drawCharsText("< " + CHANNELS[this.channel] + " >", 120, 300, GameData.centerAnchor, 0xFFFF00, g);
    }

    public void handleKey(int key) {
        if (key == -3) {
            this.channel = (this.channel + CHANNELS.length - 1) % CHANNELS.length;
        } else if (key == -4) {
            this.channel = (this.channel + 1) % CHANNELS.length;
        } else if (key == -5) {
            ActionForm form;
            if (this.channel == 6) {
                form = new ActionForm(11, true, null, this.game, 0);
            } else {
                form = new ActionForm(GameScreen.draftMode == 2 ? 2 : 1, true, GameScreen.draftRecipient, this.game, this.channel);
            }
            Display.getDisplay(GameMIDlet.getInstance()).setCurrent(form);
        } else if (key == -6 && this.game.gameState.replyTo != null) {
            this.game.openForm(2, this.game.gameState.replyTo, this.game.gameState.replyId);
        } else if (key == -7) {
            ScreenManager.current = null;
        }
    }
}
