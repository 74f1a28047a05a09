import javax.microedition.lcdui.Graphics;

/**
 * Supplies the tile sets of a FrameSet's parts and draws one part: tile tileIndex of tileSet
 * (number tileSetIndex) at x, y, which is offsetX, offsetY from the frame's position.
 */
public abstract interface ItemRenderer {

    public abstract TileSet[] getTileSets();

    public abstract void draw(Graphics g, TileSet tileSet, int tileSetIndex, int tileIndex, int x, int y, int offsetX, int offsetY, byte flags);
}
