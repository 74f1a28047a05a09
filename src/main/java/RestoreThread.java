/**
 * Runs the restore in the background: restores save data, settings and cache, then sets the login
 * screen's footer, requests a repaint, resets its mode and clears the vibrate flag.
 */
final class RestoreThread extends Thread {
    private LoginScreen screen;

    RestoreThread(LoginScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        CacheRegistry.restoreSaveData();
        CacheRegistry.restoreSettings();
        CacheRegistry.restoreCache();
        LoginScreen.setFooter(screen, "Kh\u00f4i phu\u0323c tro\u0300 ch\u01a1i tha\u0300nh c\u00f4ng");
        GameData.paintPending = true;
        LoginScreen.resetMode(screen, (byte) -1);
        GameData.vibrate = false;
    }
}
