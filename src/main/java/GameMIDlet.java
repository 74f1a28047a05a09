/*
 * Starts the game as a MIDlet. The constructor records the single instance, builds the main canvas
 * around a ScreenManager and shows a splash canvas first. normalStart then creates the GameEngine
 * and shows the main canvas, and the session, connection and repair calls forward to that engine.
 * exitApp clears CacheRegistry before destroying the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {
    private GameEngine engine;
    private MainCanvas canvas;
    private static GameMIDlet instance;

    public GameMIDlet() {
        instance = this;
        canvas = new MainCanvas(new ScreenManager(this));
        Display.getDisplay(this).setCurrent(new SplashCanvas(this));
    }

    /**
     * ReturnBack, setConnectType and RepairGame use the engine created here, so this call must
     * come before them.
     */
    public void normalStart() {
        engine = new GameEngine();
        canvas.showOnDisplay();
    }

    public static GameMIDlet getInstance() {
        return instance;
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    protected void pauseApp() {
    }

    public void startApp() {
    }

    protected final void exitApp() {
        try {
            CacheRegistry.clearAll();
            // If destroyApp throws MIDletStateChangeException, the exception is swallowed and
            // notifyDestroyed is skipped.
            destroyApp(true);
            notifyDestroyed();
        } catch (MIDletStateChangeException e) {
        }
    }

    public void getSessionID() {

    }

    public void ReturnBack(String sessionId) {
        engine.returnBack(sessionId);
    }

    public void setConnectType(byte type) {
        engine.setConnectType(type);
    }

    public byte RepairGame() {
        return engine.repairGame();
    }

    public static void qbBuyGoods(Displayable parent, String itemName,
            short price, int quantity) {
    }

    public static void shenZhouFuBuyGoods(Displayable parent,
            String itemName, short price){
    }

    public static void smsBuyGoods(Displayable parent, String itemName, short price) {
    }

    public static String getUid() {
        return null;
    }

    public static String getSid() {
        return null;
    }

    public static String getProxyServer() {
        return null;
    }

}
