import javax.microedition.lcdui.Graphics;

/**
 * Supplies the items to draw and draws one item in the given box and clip.
 */
public abstract interface ItemRenderer {

    public abstract TileSet[] getTileSets();

    public abstract void draw(Graphics g, TileSet item, int x, int y, int w, int h, int clipW, int clipH, byte flags);
}
