import javax.microedition.lcdui.Graphics;

/**
 * A screen drawn over the game canvas and given its keys while it is ScreenManager.current.
 */
public interface Screen {

    void paint(Graphics g);

    void handleKey(int keyCode);
}
