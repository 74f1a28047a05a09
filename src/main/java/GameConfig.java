/**
 * Sizes shared by resource readers.
 */
public final class GameConfig {
    /**
     * Number of 20-cell groups (5 columns of 4 rows, addressed col * 4 + row) in one block of a
     * FrameSet's frame lookup table.
     */
    public static int gridDepth = 1;
}
