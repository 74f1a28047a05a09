/**
 * What the wrapper's public calls on GameMIDlet reach once the splash has ended.
 */
public final class GameEngine {

    /**
     * The wrapper comes back from its own page with a session id, which is kept as the pending
     * token (GameData.pendingToken, which the operator lookup sets anew from its reply).
     */
    public final void returnBack(String sessionId) {
        GameData.pendingToken = sessionId;
    }

    /**
     * Sets the connection type (0 goes through the proxy list, see NetworkClient) and saves it.
     */
    public final void setConnectType(byte type) {
        GameData.connectType = type;
        TitleScreen.saveSettings();
    }

    /**
     * Runs the same restore as the title's "restore game" entry and returns the restored
     * connection type.
     */
    public final byte repairGame() {
        CacheRegistry.restoreSaveData();
        CacheRegistry.restoreSettings();
        CacheRegistry.restoreCache();
        return GameData.connectType;
    }
}
