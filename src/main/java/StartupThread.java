/**
 * On its own thread, loads, prepares and initialises the cache registry, then shows screen 1 and
 * turns vibrate off.
 */
final class StartupThread extends Thread {

    StartupThread(ScreenManager screenManager) {
    }

    public final void run() {
        CacheRegistry.loadAll();
        CacheRegistry.prepare();
        CacheRegistry.init();
        ScreenManager.showScreen((byte) 1);
        GameData.vibrate = false;
    }
}
