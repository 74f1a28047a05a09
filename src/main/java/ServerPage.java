import javax.microedition.lcdui.Graphics;

/**
 * The page of screen 23 (GameSession.serverPage), which the server's menu opens with action 8: on
 * activate it asks the server for its text (request 108) and shows it when the reply comes. The
 * right soft key ("quay l\u1ea1i") closes it, back to the world.
 */
final class ServerPage implements Screen {
    private final GameSession session;
    /** The server's text, null while the reply is awaited. */
    private String text;

    ServerPage(GameSession session) {
        this.session = session;
    }

    /** Drops the old text and asks for the page's text. */
    void activate() {
        this.text = null;
        this.session.send(GameSession.PAGE);
    }

    void show(String text) {
        this.text = text;
    }

    public void paint(Graphics g) {
        ScreenUtils.drawDialogButtons(g, this.text == null ? "..." : this.text, (byte) 1);
    }

    public void handleKey(int keyCode) {
        if (keyCode == -7) {
            this.session.client.showScreen((byte) 23, false);
        }
    }
}
