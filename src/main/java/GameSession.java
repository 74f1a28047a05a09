/**
 * The in-game session: the game server connection and what the game screens share.
 */
public final class GameSession {
    /** Counts the game canvas's frames; scrolling texts take their offset from it. */
    public static int instanceCount = 0;
}
