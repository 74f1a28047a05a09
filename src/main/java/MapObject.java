import javax.microedition.lcdui.Graphics;

/**
 * Base of the things the world view holds and paints: map objects (SpriteObject) and panels
 * (BlankPanel). The world paints every object in three passes, paintBack for all of them, then
 * paint, then paintFront, so one object's front part lies over every other object's body. A
 * pass that an object has nothing for draws nothing.
 */
public abstract class MapObject {
    /** The world view the object is on; null once it has been released. */
    public WorldView world;
    /** Kind of object: 0 a sprite placed on the map. */
    public int kind;
    /** Paint order: lower layers are painted first. */
    public int layer;
    /** Frame and state of the object's own animation; both start at 0. */
    public int frame;
    public int state;
    /** Size of a panel in cells, its refresh interval in frames and its number of text lines. */
    public int minWidth;
    public int minHeight;
    public int tickRate;
    public int maxLines;
    /** Position on the map in tiles and in pixels (top-left corner). */
    public short tileX;
    public short tileY;
    public short pixelX;
    public short pixelY;
    /** The point the object stands on, in map pixels; objects lower on the map are painted later. */
    public short anchorX;
    public short anchorY;
    public boolean mirrorH;
    public boolean mirrorV;

    public MapObject() {
    }

    /**
     * Called when the world drops the object: it is no longer on any world.
     */
    public void onRelease() {
        world = null;
    }

    /**
     * Called when the view bounds change. The base object is not tied to the view and stays:
     * it returns 0. Objects placed by tile return 1 (SpriteObject).
     */
    public byte cullIfOffscreen() {
        return 0;
    }

    /** Draws the object's body; the base object has no body. */
    public void paint(Graphics g) {
    }

    /** Draws what lies over every object's body; the base object has nothing there. */
    public void paintFront(Graphics g) {
    }

    /** Draws what lies under every object's body; the base object has nothing there. */
    public void paintBack(Graphics g) {
    }
}
