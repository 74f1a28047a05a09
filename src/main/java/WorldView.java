import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The world view: the map's tile layer, the camera and the objects placed on the map.
 * <p>
 * The map is a grid of cols x rows cells, one byte each, row by row: the number of a tile of
 * the ground tile set (cache type 0), counted row by row in its image. The camera (cameraX,
 * cameraY) is the map pixel shown at the screen's top-left corner; the view is 240 x 293
 * pixels, the screen above the bottom bar. TileScroller keeps the ground in its ring buffer and
 * asks paintTiles only for the strips that scrolling uncovers; a change of version makes it
 * paint the whole buffer again.
 * <p>
 * Map objects are kept by slot. An object is on the map (a SpriteObject in objects, bit 2 of its
 * objectFlags slot) only while its tile lies within the view bounds; when the view moves, the
 * objects that left the bounds remove themselves (cullIfOffscreen) and the slots that entered
 * them are placed again.
 */
public final class WorldView {
    static final int VIEW_WIDTH = 240;
    static final int VIEW_HEIGHT = 293;

    /** Size of one map cell in pixels, taken from the ground tile set. */
    public short tileWidth = 16;
    public short tileHeight = 16;
    /** Changed whenever the map's cells change. */
    public int version = 0;
    /** Counts painted frames from 0 to 127 and wraps; AnimatedTile steps on it. */
    public byte frameCounter = 0;
    /** The cells that map objects draw: column and row of a cell (TileSet.drawCell). */
    public TileSet spriteSheet;
    /** Per object slot; bit 2 is set while the slot's object is on the map. */
    public int[] objectFlags = new int[0];
    public short cameraX;
    public short cameraY;
    /** Where an object stands within its tile, from the tile's top-left corner: bottom centre. */
    public short originX;
    public short originY;
    /** Tile bounds that objects are kept in: the view and one tile around it. */
    public short viewMinX;
    public short viewMinY;
    public short viewMaxX;
    public short viewMaxY;

    /** The units near the player (Unit), drawn over the map by the game canvas. */
    public Vector units = new Vector();

    private TileSet tiles;
    private int cols;
    private int rows;
    private byte[] cells;
    /** Objects on the map in paint order: by layer, then by anchorY. */
    private Vector objects = new Vector();
    private TileScroller scroller;

    // Object slots: tile position, sprite cell (column, row), mirror, trim and animation.
    private int slotCount = 0;
    private short[] slotX = new short[0];
    private short[] slotY = new short[0];
    private byte[] slotSprite = new byte[0];
    private byte[] slotSet = new byte[0];
    private boolean[] slotMirror = new boolean[0];
    private byte[] slotTrim = new byte[0];
    private AnimatedTile[] slotTile = new AnimatedTile[0];

    /**
     * Sets a new map: the ground tile set and the object sheet by name (read now), the size in
     * cells and the cells. The objects of the old map are dropped and the camera goes to 0, 0.
     */
    public final void setMap(String tileSetName, String sheetName, int cols, int rows, byte[] cells) {
        for (int i = objects.size() - 1; i >= 0; i--) {
            ((MapObject) objects.elementAt(i)).onRelease();
        }
        objects.removeAllElements();
        slotCount = 0;
        objectFlags = new int[0];
        if (tiles != null) {
            CacheRegistry.unload(tiles);
        }
        if (spriteSheet != null) {
            CacheRegistry.unload(spriteSheet);
        }
        tiles = (TileSet) CacheRegistry.load(CacheRegistry.TILE_TYPE, tileSetName, false);
        spriteSheet = (TileSet) CacheRegistry.load(CacheRegistry.TILE_TYPE, sheetName, false);
        if (tiles.isLoaded()) {
            tileWidth = (short) tiles.tileWidth;
            tileHeight = (short) tiles.tileHeight;
        }
        originX = (short) (tileWidth / 2);
        originY = tileHeight;
        this.cols = cols;
        this.rows = rows;
        this.cells = cells;
        version++;
        cameraX = 0;
        cameraY = 0;
        updateViewBounds();
        // The ring buffer is sized by the cell size, so a new map gets a new scroller.
        scroller = new TileScroller(this);
        scroller.setViewport(cameraX, cameraY);
    }

    /**
     * Adds a map object at tile x, y drawn with sheet cell (spriteId, set), or with the
     * animation frames (3 bytes a frame, see AnimatedTile) when frames is not null. trimHeight
     * moves its standing point down by half tiles. Returns its slot.
     */
    public final int addObject(int x, int y, int spriteId, int set, boolean mirror, int trimHeight, byte[] frames) {
        int slot = slotCount++;
        slotX = (short[]) grow(slotX, new short[slotCount], slot);
        slotY = (short[]) grow(slotY, new short[slotCount], slot);
        slotSprite = (byte[]) grow(slotSprite, new byte[slotCount], slot);
        slotSet = (byte[]) grow(slotSet, new byte[slotCount], slot);
        slotMirror = (boolean[]) grow(slotMirror, new boolean[slotCount], slot);
        slotTrim = (byte[]) grow(slotTrim, new byte[slotCount], slot);
        slotTile = (AnimatedTile[]) grow(slotTile, new AnimatedTile[slotCount], slot);
        objectFlags = (int[]) grow(objectFlags, new int[slotCount], slot);
        slotX[slot] = (short) x;
        slotY[slot] = (short) y;
        slotSprite[slot] = (byte) spriteId;
        slotSet[slot] = (byte) set;
        slotMirror[slot] = mirror;
        slotTrim[slot] = (byte) trimHeight;
        if (frames != null) {
            AnimatedTile tile = new AnimatedTile();
            tile.world = this;
            tile.frames = frames;
            tile.frameCount = (byte) (frames.length / 3);
            slotTile[slot] = tile;
        }
        placeInView();
        return slot;
    }

    /** Copies the first length entries of the old array into the larger one and returns it. */
    private static Object grow(Object old, Object larger, int length) {
        System.arraycopy(old, 0, larger, 0, length);
        return larger;
    }

    /**
     * Moves the camera so that map pixel x, y is in the middle of the view, kept inside the map
     * (a map smaller than the view stays at 0), then culls and places the objects.
     */
    public final void centerOn(int x, int y) {
        cameraX = (short) clamp(x - VIEW_WIDTH / 2, cols * tileWidth - VIEW_WIDTH);
        cameraY = (short) clamp(y - VIEW_HEIGHT / 2, rows * tileHeight - VIEW_HEIGHT);
        updateViewBounds();
        for (int i = objects.size() - 1; i >= 0; i--) {
            ((MapObject) objects.elementAt(i)).cullIfOffscreen();
        }
        placeInView();
    }

    /** The map's size in pixels. */
    public final int mapWidth() {
        return cols * tileWidth;
    }

    public final int mapHeight() {
        return rows * tileHeight;
    }

    private static int clamp(int value, int max) {
        if (value > max) {
            value = max;
        }
        return value < 0 ? 0 : value;
    }

    private void updateViewBounds() {
        viewMinX = (short) (cameraX / tileWidth - 1);
        viewMinY = (short) (cameraY / tileHeight - 1);
        viewMaxX = (short) ((cameraX + VIEW_WIDTH + tileWidth - 1) / tileWidth + 1);
        viewMaxY = (short) ((cameraY + VIEW_HEIGHT + tileHeight - 1) / tileHeight + 1);
    }

    /** Places the object of every slot within the view bounds that is not on the map. */
    private void placeInView() {
        for (int slot = 0; slot < slotCount; slot++) {
            if ((objectFlags[slot] & 2) != 0 || slotX[slot] < viewMinX || slotX[slot] >= viewMaxX
                    || slotY[slot] < viewMinY || slotY[slot] >= viewMaxY) {
                continue;
            }
            SpriteObject object = new SpriteObject();
            object.world = this;
            object.placeSprite(slotX[slot], slotY[slot], slotSprite[slot], slotSet[slot], slotMirror[slot], false,
                    slot, slotTrim[slot], slotTile[slot]);
            int i = objects.size();
            while (i > 0 && isAfter((MapObject) objects.elementAt(i - 1), object)) {
                i--;
            }
            objects.insertElementAt(object, i);
        }
    }

    private static boolean isAfter(MapObject a, MapObject b) {
        return a.layer > b.layer || (a.layer == b.layer && a.anchorY > b.anchorY);
    }

    /** Takes the object off the map; its slot is placed again when it comes back into view. */
    public final void removeObject(SpriteObject object) {
        objects.removeElement(object);
        object.onRelease();
    }

    /**
     * Draws the ground at the camera, then the objects in three passes (see MapObject), and
     * counts the frame.
     */
    public final void paint(Graphics g) {
        frameCounter = (byte) ((frameCounter + 1) & 0x7F);
        scroller.scrollTo(cameraX, cameraY);
        scroller.drawBuffer(g);
        int n = objects.size();
        for (int i = 0; i < n; i++) {
            ((MapObject) objects.elementAt(i)).paintBack(g);
        }
        for (int i = 0; i < n; i++) {
            ((MapObject) objects.elementAt(i)).paint(g);
        }
        for (int i = 0; i < n; i++) {
            ((MapObject) objects.elementAt(i)).paintFront(g);
        }
    }

    /**
     * Paints the ground cells that cover the w x h map area at worldX, worldY with its top-left
     * at destX, destY. The area starts at the cell that holds worldX, worldY and is counted in
     * whole cells (TileScroller passes cell multiples); cells off the map, and all cells while
     * the tile set is not loaded, are black.
     */
    public final void paintTiles(Graphics g, int destX, int destY, int worldX, int worldY, int w, int h) {
        g.setColor(0);
        g.fillRect(destX, destY, w, h);
        if (!tiles.isLoaded()) {
            return;
        }
        int col0 = worldX / tileWidth;
        int row0 = worldY / tileHeight;
        int colCount = w / tileWidth;
        int rowCount = h / tileHeight;
        for (int r = 0; r < rowCount; r++) {
            int row = row0 + r;
            if (row < 0 || row >= rows) {
                continue;
            }
            for (int c = 0; c < colCount; c++) {
                int col = col0 + c;
                if (col < 0 || col >= cols) {
                    continue;
                }
                tiles.drawFrame(g, (short) (cells[row * cols + col] & 0xFF), destX + c * tileWidth,
                        destY + r * tileHeight, false, false, (byte) 0);
            }
        }
    }
}
