/**
 * A clip rectangle given by its edges: right and bottom are coordinates, not sizes.
 */
public final class Viewport {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
