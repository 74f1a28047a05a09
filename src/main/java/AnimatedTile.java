import javax.microedition.lcdui.Graphics;

/**
 * Frame animation driven by the world's shared frame counter.
 */
public final class AnimatedTile {

    public WorldView world;
    public byte[] frames;
    public byte originX = 0;
    public byte originY = 0;
    public byte frameCount;

    public final void draw(Graphics g, int x, int y, boolean flipH, boolean flipV) {
        int idx;
        byte attr;
        // Each frame takes 3 bytes, two passed to drawCell and an attribute byte. frameCount must
        // not be zero.
        int offset = (idx = world.frameCounter % frameCount) * 3;
        // Bit 0x80 hides the frame, and bits 0x02 and 0x01 invert the horizontal and vertical
        // flips.
        if (((attr = frames[offset + 2]) & 128) != 0) {
            return;
        }
        boolean h = (attr & 0x02) > 0 ? !flipH : flipH;
        boolean v = (attr & 1) > 0 ? !flipV : flipV;
        world.spriteSheet.drawCell(g, frames[offset], frames[offset + 1], x, y, h, v);
    }
}
