import javax.microedition.lcdui.Graphics;

/**
 * Map object that paints nothing; only size and timing fields are set.
 */
public final class BlankPanel extends MapObject {
    public BlankPanel() {
        minWidth = 5;
        minHeight = 1;
        tickRate = 1;
        maxLines = 6;
    }

    public final void paintOverlay(Graphics g) {
    }

    public final void paintBackground(Graphics g) {
    }

    public final void paintContent(Graphics g) {
    }
}
