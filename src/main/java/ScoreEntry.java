/**
 * Holds one score record; the constructor ignores its session argument.
 */
final class ScoreEntry {
    int score;
    String playerName;
    short level;
    short moves;
    byte flags;
    String timestamp;

    ScoreEntry(GameSession s) {
    }
}
