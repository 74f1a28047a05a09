import javax.microedition.lcdui.Graphics;

/**
 * A layer that the game canvas runs over its screens each frame: the NPC dialog and the
 * new-player tutorial (GameScreen.dialog, GameScreen.tutorial). The frame loop calls update once
 * a frame, offers each real key to filterKey before anything else gets it, and paints the layer
 * over everything but the error message.
 */
interface Overlay {

    void update();

    /**
     * Returns the key for the screens below, or -1000 when the layer keeps it. Keys that the
     * canvas presses itself (GameScreen.pressSoftLeft, ...) do not come here.
     */
    int filterKey(int key);

    void paint(Graphics g);
}
