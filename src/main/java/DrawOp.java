/**
 * One recorded drawing step of RichText.drawLines, replayed in order: type 0 sets the colour,
 * 1 draws text at x, y, 2 draws icon cell value of the face sheet (iconSet 0) or coin value
 * (iconSet 1) at x, y, 3 draws a horizontal line width pixels long from x, y. The RichText
 * argument is the text that records the step; replaying does not need it.
 */
public final class DrawOp {
    public int type;
    public int x;
    public int y;
    public int color;
    public String text;
    /** Icon cell (type 2). */
    public int value;
    public int iconSet;
    /** Line length (type 3). */
    public int width;

    /** A colour step. */
    public DrawOp(RichText owner, int color) {
        this.type = 0;
        this.color = color;
    }

    /** A text step. */
    public DrawOp(RichText owner, int x, int y, String text) {
        this.type = 1;
        this.x = x;
        this.y = y;
        this.text = text;
    }

    /**
     * An icon step (type 2: value is the cell, iconSet the sheet) or a line step (type 3: value
     * is the length).
     */
    public DrawOp(RichText owner, int x, int y, int value, byte type, int iconSet) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.value = value;
        this.width = value;
        this.iconSet = iconSet;
    }
}
