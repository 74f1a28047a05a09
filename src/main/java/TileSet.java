import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image resource (cache type 0): one image cut into equal tiles, numbered row by row. The file is
 * the tile width and height as two shorts, then the PNG image to the end of the stream. A tile
 * width or height of 0 means the whole image is one tile.
 */
public final class TileSet extends ResourceItem {
    public Image image;
    public int tileWidth;
    public int tileHeight;
    public short tileCount;
    private int columns;

    public boolean readFrom(InputStream stream) throws IOException {
        tileWidth = DataUtils.readShort(stream);
        tileHeight = DataUtils.readShort(stream);
        image = Image.createImage(stream);
        if (tileWidth <= 0) {
            tileWidth = image.getWidth();
        }
        if (tileHeight <= 0) {
            tileHeight = image.getHeight();
        }
        columns = image.getWidth() / tileWidth;
        tileCount = (short) (columns * (image.getHeight() / tileHeight));
        return true;
    }

    public void unload() {
        super.unload();
        image = null;
        tileCount = 0;
    }

    /**
     * Draws the tile at column col and row row with its top-left corner at x, y. mirror reflects
     * it left to right and flip top to bottom.
     */
    public void drawCell(Graphics g, int col, int row, int x, int y, boolean mirror, boolean flip) {
        if (!isLoaded()) {
            return;
        }
        int transform = Sprite.TRANS_NONE;
        if (mirror && flip) {
            transform = Sprite.TRANS_ROT180;
        } else if (mirror) {
            transform = Sprite.TRANS_MIRROR;
        } else if (flip) {
            transform = Sprite.TRANS_MIRROR_ROT180;
        }
        g.drawRegion(image, col * tileWidth, row * tileHeight, tileWidth, tileHeight, transform, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws tile number tile, counted row by row. A tile set is one image, so every layer index
     * draws from it; drawFrameByLayer passes 0.
     */
    public void drawFrame(Graphics g, short tile, int x, int y, boolean mirror, boolean flip, byte layerIndex) {
        drawCell(g, tile % columns, tile / columns, x, y, mirror, flip);
    }

    /**
     * flags are DataUtils.flipFlags bits: 2 mirrors, 1 flips.
     */
    public void drawFrame(Graphics g, int tile, int x, int y, byte flags) {
        drawFrame(g, (short) tile, x, y, (flags & 2) != 0, (flags & 1) != 0, (byte) 0);
    }
}
