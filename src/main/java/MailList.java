import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * A list drawn over the game in ListItemView rows: the player's mail, or the player's friends to
 * pick a mail's recipient from (the mail form's "Danh sách quan hệ xã hội"). Up and down move;
 * fire on a friend brings the mail form back with that recipient and the draft, fire on a mail
 * asks the server for it (GameSession.readMail), shown with its row read; the left soft key
 * writes a new mail; the right soft key closes the list.
 */
final class MailList implements Screen {
    private static final int ROW_HEIGHT = 23;
    private final GameScreen game;
    private final ListItemView[] rows;
    private final boolean relations;
    private int selected = 0;

    MailList(GameScreen game, ListItemView[] rows, boolean relations) {
        this.game = game;
        this.rows = rows;
        this.relations = relations;
    }

    public void paint(Graphics g) {
        g.setColor(0x121212);
        g.fillRect(0, 40, 240, 240);
        ScreenUtils.drawCharsText(this.relations ? "Danh s\u00e1ch quan h\u1ec7" : "H\u00f2m th\u01b0", 120, 44, GameData.centerAnchor, 0xFFFFFF, g);
        for (int i = 0; i < this.rows.length; i++) {
            this.rows[i].paint(g, 0, 64 + i * ROW_HEIGHT, i == this.selected);
        }
    }

    public void handleKey(int key) {
        if (key == -1 && this.rows.length > 0) {
            this.selected = (this.selected + this.rows.length - 1) % this.rows.length;
        } else if (key == -2 && this.rows.length > 0) {
            this.selected = (this.selected + 1) % this.rows.length;
        } else if (key == -5 && this.relations && this.rows.length > 0) {
            ScreenManager.current = null;
            this.game.mailRecipient = this.rows[this.selected].holderName;
            ActionForm form = new ActionForm(8, false, null, this.game, 0);
            form.setFields(this.game.mailTitle, this.game.mailRecipient, this.game.mailBody);
            this.game.mailFormOpen = true;
            Display.getDisplay(GameMIDlet.getInstance()).setCurrent(form);
        } else if (key == -5 && this.rows.length > 0) {
            this.game.gameState.readMail(this.rows[this.selected]);
        } else if (key == -6) {
            ScreenManager.current = null;
            this.game.openForm(8, null, 0);
        } else if (key == -7) {
            ScreenManager.current = null;
        }
    }
}
