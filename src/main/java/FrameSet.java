/*
 * Loads one frame set from a binary stream and draws its frames and animation steps. readFrom
 * fills the tile-set references (resolved through CacheRegistry), the frame and animation byte
 * blocks with their offset tables, and, depending on layoutType, either a cell lookup table or a
 * node list. Drawing flows from drawGridCell through lookupGrid to drawFrameAt, which picks one
 * animation step and hands its frame to drawFrameList; drawFrameByLayer draws only the parts of
 * one layer. The clip fields set by setClip are shared state read only by the mode-0 grid path,
 * and zero values turn culling off. readFrom must run before any draw or lookup call, and every
 * draw path skips tile sets that are not yet loaded.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Holds one set of frames and the animation steps built from them. With mode 0 each frame is a
 * grid of tiles from tileSets[0]. With any other mode each frame is a list of parts, and each part
 * may come from a different tile set.
 */
public final class FrameSet extends ResourceItem {
    // ── State ──
    public byte mode;             // 0 = tile grid, otherwise layered parts
    /**
     * Entries are null where the stream gave id -1; unload and isLoaded both skip null entries,
     * and the draw paths treat them as nothing to draw.
     */
    public TileSet[] tileSets;    // bitmap resources
    public byte[] frameData;      // frame data
    /**
     * Indexed by frame number masked to 0..255; each value is the position in frameData where that
     * frame's record starts.
     */
    public short[] frameOffsets;  // offset per frame in frameData
    public byte[] animData;       // animation step data
    /**
     * Each animation record is two header bytes, a step count, then four bytes per step: frame
     * index, flags, x offset and y offset.
     */
    public short[] animOffsets;   // offset per animation in animData
    public short boxWidth;
    public short boxHeight;
    public short offsetX;
    public short offsetY;

    /**
     * Any other value reads no layout data, so grid and nodes stay null.
     */
    private byte layoutType;      // 1 = frame lookup table, 2 = nodes
    private byte[] grid;          // layoutType==1: frame lookup table

    /**
     * Declared before STATIC_GRID_STRIDE, so Java's textual order of static initialisation already
     * gives it the value 20 when the stride is computed.
     */
    private static int GRID_ROWS = 20;
    private static int GRID_COLS = 3;

    private LayerNode[] nodes;    // layoutType==2: nodes

    // ── Clipping region ──
    private int clipX;
    private int clipY;
    /**
     * clipW and clipH hold the right and bottom edges copied by setClip, not a width and height;
     * the culling tests compare tile positions against them directly.
     */
    private int clipW;
    private int clipH;

    /**
     * Bytes per block of the lookup table used by lookupGrid; with a gridDepth of d this is 20 *
     * d.
     */
    private static int STATIC_GRID_STRIDE = GRID_ROWS * GameConfig.gridDepth;

    public FrameSet() {
        mode = 0;
        layoutType = 0;
        typeIndex = CacheRegistry.SPRITE_TYPE;
        resourceType = 8;
    }

    /**
     * Each non-null tile set is handed to CacheRegistry.unload before the array is dropped.
     * Because frameData becomes null, the object must be read again before any draw call.
     */
    public void unload() {
        super.unload();
        if (tileSets != null) {
            int n = tileSets.length;
            for (int i = 0; i < n; i++) {
                if (tileSets[i] != null) {
                    CacheRegistry.unload(tileSets[i]);
                }
            }
            tileSets = null;
        }
        frameData = null;
        animData = null;
        grid = null;
        if (nodes != null) {
            nodes = null;
        }
    }

    /**
     * Returns null only when no node list was read; an index outside the list throws
     * ArrayIndexOutOfBoundsException.
     */
    public LayerNode getNode(int index) {
        if (nodes == null) return null;
        return nodes[index];
    }

    /**
     * Fields are read in a fixed order, and every count except the node count is one unsigned byte
     * (0 to 255). The method returns true whenever it finishes; read failures surface as
     * IOException.
     */
    public boolean readFrom(InputStream stream) throws IOException {
        // Read mode and layout type
        mode = (byte) stream.read();
        layoutType = (byte) stream.read();

        // Read frame resources
        int resourceCount = stream.read();
        tileSets = new TileSet[resourceCount];
        for (int i = 0; i < resourceCount; i++) {
            short tileSetId = DataUtils.readShort(stream);
            if (tileSetId == -1) {
                tileSets[i] = null;
            } else {
                tileSets[i] = (TileSet) CacheRegistry.load(CacheRegistry.TILE_TYPE, String.valueOf(tileSetId), false);
            }
            // One byte after each tile-set id is read and discarded to keep the stream aligned
            // with the next id.
            stream.read(); // skipped
        }

        // Read frame dimensions
        offsetX = DataUtils.readShort(stream);
        offsetY = DataUtils.readShort(stream);
        boxWidth = DataUtils.readShort(stream);
        boxHeight = DataUtils.readShort(stream);

        // Read frame data
        int frameCount = stream.read();
        // With a count of zero, frameOffsets and frameData keep whatever they held before (null on
        // a fresh object).
        if (frameCount > 0) {
            frameOffsets = new short[frameCount];
            short frameDataSize = DataUtils.readShort(stream);
            for (int i = 0; i < frameCount; i++) {
                frameOffsets[i] = DataUtils.readShort(stream);
            }
            frameData = new byte[frameDataSize];
            // A new DataInputStream wrapper is used only for readFully, which blocks until the
            // whole array is filled or throws EOFException; the wrapper adds no buffering, so
            // later reads on stream continue right after these bytes.
            new DataInputStream(stream).readFully(frameData);
        }

        // Read animation data
        int animCount = stream.read();
        if (animCount > 0) {
            animOffsets = new short[animCount];
            short animDataSize = DataUtils.readShort(stream);
            for (int i = 0; i < animCount; i++) {
                animOffsets[i] = DataUtils.readShort(stream);
            }
            animData = new byte[animDataSize];
            new DataInputStream(stream).readFully(animData);
        }

        // Read layout data
        if (layoutType == 1) {
            // One byte before the table is discarded; the table is GRID_COLS * GRID_ROWS *
            // gridDepth bytes, that is 60 bytes per unit of gridDepth.
            stream.read(); // skipped
            grid = new byte[GRID_COLS * GRID_ROWS * GameConfig.gridDepth];
            new DataInputStream(stream).readFully(grid);
        } else if (layoutType == 2) {
            // Node layout is a four-byte node count, then per node a byte whose low bit is
            // enabled, an entry count, and per entry a type byte, a part count and parts each
            // prefixed by a one-byte length, so a part holds at most 255 bytes.
            int nodeCount = DataUtils.readInt(stream);
            nodes = new LayerNode[nodeCount];
            for (int i = 0; i < nodeCount; i++) {
                LayerNode node = new LayerNode();
                node.enabled = (stream.read() & 1) != 0;
                int entryCount = stream.read();
                node.entryCount = (short) entryCount;
                node.entryTypes = new byte[entryCount];
                node.entryData = new byte[entryCount][][];
                for (int j = 0; j < entryCount; j++) {
                    node.entryTypes[j] = (byte) stream.read();
                    int partCount = stream.read();
                    byte[][] parts = new byte[partCount][];
                    for (int k = 0; k < partCount; k++) {
                        byte[] part = new byte[stream.read()];
                        new DataInputStream(stream).readFully(part);
                        parts[k] = part;
                    }
                    node.entryData[j] = parts;
                }
                nodes[i] = node;
            }
            return true;
        }

        return true;
    }

    public byte getStepCount(int anim) {
        try {
            // Returns 0 when there is no animation data, when anim is negative, or when any exception
            // is thrown, for example on an out-of-range index.
            if (animOffsets == null || animData == null || anim < 0) return 0;
            // The step count is the third byte of the record; for a record starting at 10 this
            // reads animData[12].
            int pos = animOffsets[anim];
            return animData[pos + 2];
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public byte getFrameByte(int anim, int offset) {
        // An anim of -1 means no animation and yields 0; offset counts from the start of the
        // record, so offset 2 returns the step count.
        if (anim == -1) return 0;
        int pos = animOffsets[anim];
        return animData[pos + offset];
    }

    public boolean isLoaded() {
        // Ready only when status is 3 and every non-null tile set reports loaded; null entries
        // count as ready.
        if (status != 3) return false;
        int length = tileSets.length;
        for (int i = 0; i < length; i++) {
            if (tileSets[i] != null && !tileSets[i].isLoaded()) {
                return false;
            }
        }
        return true;
    }

    public void setClip(Viewport rect) {
        // A null rectangle leaves the previous clip values in place.
        if (rect == null) return;
        this.clipX = rect.left;
        this.clipY = rect.top;
        this.clipW = rect.right;
        this.clipH = rect.bottom;
    }

    public void resetClip() {
        // Zero disables both tests in drawFrameList: vertical culling needs clipH > 0 and
        // horizontal culling is skipped while clipW <= 0.
        this.clipH = this.clipW = this.clipY = this.clipX = 0;
    }

    public void drawFrameList(Graphics g, int frameIndex, int x, int y, boolean mirrored, boolean flipped, ItemRenderer effectRenderer, byte layerIndex) {
        // Masking to 0..255 means a negative byte passed in, such as -1, selects frame 255.
        int pos = frameOffsets[frameIndex & 255];

        // Standard grid drawing (mode 0)
        if (mode == 0) {
            TileSet tileSet = tileSets[0];
            if (tileSet == null || !tileSet.isLoaded()) return;

            // A grid record has four signed header bytes, then 3 bytes per cell, row by row. The
            // third and fourth header bytes are the starting column and row in tiles. For example,
            // startCol = -2 with 16-pixel tiles starts drawing 32 px left of x.
            int colCount = frameData[pos++];
            int rowCount = frameData[pos++];
            int startCol = frameData[pos++];
            int startRow = frameData[pos++];
            int tileImgW = tileSet.tileWidth;
            int tileImgH = tileSet.tileHeight;
            int rowBytes = colCount * 3; // bytes per row

            int curY = y + startRow * tileImgH;
            int startX = startCol * tileImgW;

            for (int row = 0; row < rowCount; row++) {
                // Rows lying wholly above clipY or starting at or below clipH are skipped, and pos
                // advances a whole row so the next row's cells stay aligned. With clipY 0 and
                // 16-pixel tiles, a row at curY -16 is skipped and one at -15 is drawn.
                if (clipH > 0 && (curY <= clipY - tileImgH || curY >= clipH)) {
                    curY += tileImgH;
                    pos += rowBytes;
                    continue;
                }
                int curX = startX;
                for (int col = 0; col < colCount; col++) {
                    // When mirrored, columns run leftward from x, so the whole grid is reflected
                    // about x.
                    int drawX = mirrored ? x - curX : x + curX;
                    // Only tiles overlapping the span from clipX to clipW are drawn; with clipW <=
                    // 0 every column is drawn.
                    if (clipW <= 0 || drawX > clipX - tileImgW && drawX < clipW) {
                        byte cellFlags = frameData[pos++];
                        byte layer1 = frameData[pos++];
                        byte layer2 = frameData[pos++];
                        // Bit 0 draws the first layer byte and bit 1 the second; the high nibble
                        // carries a mirror bit for each, bit 4 for the first and bit 5 for the
                        // second, each inverted when the whole frame is mirrored. The low and high
                        // nibbles of the layer byte go to drawCell as two separate arguments.
                        if ((cellFlags & 1) != 0) {
                            byte flags = (byte) ((cellFlags & 0xFF) >> 4);
                            boolean mirrorTile = (flags & 1) != 0;
                            if (mirrored) mirrorTile = !mirrorTile;
                            tileSet.drawCell(g, layer1 & 0xF, (layer1 & 0xFF) >> 4, drawX,
                                    curY, mirrorTile, false);
                        }
                        if ((cellFlags & 2) != 0) {
                            boolean mirrorTile = ((cellFlags & 0xFF) >> 4 & 2) != 0;
                            if (mirrored) mirrorTile = !mirrorTile;
                            tileSet.drawCell(g, layer2 & 0xF, (layer2 & 0xFF) >> 4, drawX,
                                    curY, mirrorTile, false);
                        }
                    } else {
                        // Culled cells still consume their three bytes so pos stays on the next
                        // cell.
                        pos += 3; // skip out-of-clip tile
                    }
                    curX += tileImgW;
                }
                curY += tileImgH;
            }
            return;
        }

        // Other modes: part list
        TileSet[] effectTileSets = null;
        if (effectRenderer != null) {
            effectTileSets = effectRenderer.getTileSets();
        }

        // A part-list record is two skipped header bytes, a part count, then five bytes per part:
        // tile-set index, tile index, x offset, y offset and flags.
        pos++; // skip header byte
        pos++; // skip header byte
        int partCount = frameData[pos++];

        for (int i = 0; i < partCount; i++) {
            // The low 6 bits select a tile set. The effect renderer's tile set wins when present,
            // otherwise tileSets is used.
            int tileSetIdx = frameData[pos++] & 63;
            TileSet srcTileSet = null;

            if (effectTileSets != null && tileSetIdx < effectTileSets.length) {
                srcTileSet = effectTileSets[tileSetIdx];
            }
            if (srcTileSet == null && tileSetIdx < tileSets.length) {
                srcTileSet = tileSets[tileSetIdx];
            }

            // Skips the four remaining bytes of this part so the next part is read from the right
            // place.
            if (srcTileSet == null || !srcTileSet.isLoaded()) {
                pos += 4;
                continue;
            }

            // The mask keeps the index in 0..255, so it is never negative and only the check
            // against tileCount can reject it, skipping the three remaining bytes.
            short tileIdx = (short) (frameData[pos++] & 255);
            if (tileIdx < 0 || tileIdx >= srcTileSet.tileCount) {
                pos += 3;
                continue;
            }

            byte offX = frameData[pos++];
            byte offY = frameData[pos++];
            byte flags = frameData[pos++];
            // Offsets are negated under a whole-frame mirror or flip, and the part's own mirror
            // (bit 1) and flip (bit 0) are inverted, composing the two reflections.
            int drawOffX = mirrored ? -offX : offX;
            int drawOffY = flipped ? -offY : offY;

            boolean mirrorTile = (flags & 2) != 0;
            boolean flipV = (flags & 1) != 0;
            boolean effectiveMirror = mirrored ? !mirrorTile : mirrorTile;
            boolean effectiveFlip = flipped ? !flipV : flipV;

            // With an effect renderer, drawing is delegated with both the absolute position and
            // the raw offsets plus the combined flags from DataUtils.flipFlags; layerIndex is not
            // passed on.
            if (effectRenderer != null) {
                effectRenderer.draw(g, srcTileSet, tileSetIdx, tileIdx, x + drawOffX,
                        y + drawOffY, drawOffX, drawOffY, DataUtils.flipFlags(effectiveMirror, effectiveFlip));
            } else {
                srcTileSet.drawFrame(g, tileIdx, x + drawOffX, y + drawOffY,
                        effectiveMirror, effectiveFlip, layerIndex);
            }
        }
    }

    /**
     * Walks the same part-list layout as drawFrameList but draws only parts whose flags high
     * nibble equals targetLayer, always with layer index 0; layerType is not read. There is no
     * mode check, so it only reads correctly on part-list frames.
     */
    public void drawFrameByLayer(Graphics g, int frameIndex, int x, int y, boolean mirrored, boolean flipped,
                                 ItemRenderer effectRenderer, int targetLayer, byte layerType) {
        int fi = frameIndex & 255;
        TileSet[] effectTileSets = null;
        if (effectRenderer != null) {
            effectTileSets = effectRenderer.getTileSets();
        }
        int dataOffset = frameOffsets[fi];
        dataOffset += 2; // skip header
        int partCount = frameData[dataOffset++];

        for (int i = 0; i < partCount; i++) {
            // The flags byte is the fifth byte of the part and is peeked before anything is
            // consumed; a part on another layer skips all five bytes. Flags 0x32, for example, put
            // the part on layer 3 with its mirror bit set.
            byte flags = frameData[dataOffset + 4];
            byte layerId = (byte) ((flags & 0xFF) >> 4 & 15);
            if (layerId != targetLayer) {
                dataOffset += 5;
                continue;
            }

            int tileSetIdx = frameData[dataOffset++] & 63;
            TileSet srcTileSet = null;
            if (effectTileSets != null && tileSetIdx < effectTileSets.length) {
                srcTileSet = effectTileSets[tileSetIdx];
            }
            if (srcTileSet == null && tileSetIdx < tileSets.length) {
                srcTileSet = tileSets[tileSetIdx];
            }

            if (srcTileSet == null || !srcTileSet.isLoaded()) {
                dataOffset += 4;
                continue;
            }

            short tileIdx = (short) (frameData[dataOffset++] & 255);
            if (tileIdx < 0 || tileIdx >= srcTileSet.tileCount) {
                dataOffset += 3;
                continue;
            }

            byte offX = frameData[dataOffset++];
            byte offY = frameData[dataOffset++];
            byte partFlags = frameData[dataOffset++];
            int drawOffX = mirrored ? -offX : offX;
            int drawOffY = flipped ? -offY : offY;

            boolean mirrorTile = (partFlags & 2) != 0;
            boolean flipV = (partFlags & 1) != 0;
            boolean effectiveMirror = mirrored ? !mirrorTile : mirrorTile;
            boolean effectiveFlip = flipped ? !flipV : flipV;

            if (effectRenderer != null) {
                effectRenderer.draw(g, srcTileSet, tileSetIdx, tileIdx, x + drawOffX,
                        y + drawOffY, drawOffX, drawOffY, DataUtils.flipFlags(effectiveMirror, effectiveFlip));
            } else {
                srcTileSet.drawFrame(g, tileIdx, x + drawOffX, y + drawOffY,
                        effectiveMirror, effectiveFlip, (byte) 0);
            }
        }
    }

    public void drawFrameAt(Graphics g, int animIndex, int step, int x, int y, boolean mirrored, boolean flipped,
                            ItemRenderer effectRenderer, byte layerIndex) {
        int pos = animOffsets[animIndex];
        pos += 2; // skip header
        int numFrames = animData[pos++];

        // Negative steps clamp to 0 and steps past the end wrap, so step 7 of a three-step
        // animation draws step 1. A step count of 0 makes the modulo throw ArithmeticException.
        if (step < 0) step = 0;
        if (step >= numFrames) {
            step %= numFrames;
        }

        // Each step is four bytes, so step 2 starts eight bytes after the count byte.
        int stepPos = pos + (step << 2);
        int flags = animData[stepPos + 1];

        boolean mirrorTile = (flags & 2) > 0;
        boolean flipV = (flags & 1) > 0;

        boolean effectiveMirror = mirrored ? !mirrorTile : mirrorTile;
        boolean effectiveFlip = flipped ? !flipV : flipV;

        int drawOffX = x;
        int drawOffY = y;
        // Bit 2 of the step flags enables the per-step offset; without it the frame is drawn at x
        // and y unchanged.
        if ((flags & 4) > 0) {
            drawOffX = x + animData[stepPos + 2];
            drawOffY = y + animData[stepPos + 3];
        }

        drawFrameList(g, animData[stepPos] & 255, drawOffX, drawOffY,
                effectiveMirror, effectiveFlip, effectRenderer, layerIndex);
    }

    /**
     * Table position is block * STATIC_GRID_STRIDE + col * 4 + row. For block = 1, col = 2, row = 3
     * that is STATIC_GRID_STRIDE + 11. A -1 cell falls back to the same cell of block 0, and then to
     * entry row of block 0.
     */
    public byte lookupGrid(int block, int col, int row) {
        byte b;
        // A missing table (layoutType other than 1) or col -1 yields -1, which drawGridCell treats
        // as nothing to draw.
        if (this.grid == null || col == -1) {
            return (byte) -1;
        }
        int stridePos = block * STATIC_GRID_STRIDE + (col << 2) + row;
        b = this.grid[stridePos];
        if (b == -1) {
            b = this.grid[(col << 2) + row];
        }
        if (b == -1) {
            b = this.grid[row];
        }
        return b;
    }

    public void drawGridCell(Graphics g, int type, int col, int row, int x, int y, int step, boolean flip,
                             boolean vFlip, ItemRenderer renderer, byte layerIndex) {
        // Only block 0 of the lookup table is consulted here; a cell with no frame draws nothing.
        int anim = lookupGrid(0, col, row);
        if (anim != -1) {
            drawFrameAt(g, anim, step, x, y, flip, vFlip, renderer, layerIndex);
        }
    }
}
