/*
 * Draws one animation frame of a unit's sprite set, loaded through CacheRegistry by numeric id.
 * bind switches the set and release unloads it. While the bound set is not yet loaded, draw uses a
 * shared fallback set, which the first constructed view loads for the whole class. draw picks the
 * animation from lookupGrid(0, 3, 3) and the frame from owner.animIndex, then paints four layers
 * under the owner's clip.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteView {
    private short id = -1;
    public String name;
    private int slot;
    private Unit owner = null;
    public ItemInfo[] entries = null;
    private FrameSet loaded = null;
    private static FrameSet fallback = null;

    public SpriteView(Unit owner) {
        this.owner = owner;
        if (fallback == null) {
            fallback = (FrameSet) CacheRegistry.load(CacheRegistry.SPRITE_TYPE, "1104", true);
        }
    }

    public final int getSlot() {
        return slot;
    }

    public final ItemInfo[] getEntries() {
        return entries;
    }

    public final short[] getFrameIndices() {
        if (entries == null) {
            return null;
        }
        short[] frameIndices = new short[entries.length];
        for (byte i = 0; i < entries.length; i++) {
            if (entries[i] != null) {
                frameIndices[i] = entries[i].itemId;
            } else {
                frameIndices[i] = -1;
            }
        }
        return frameIndices;
    }

    public final String getName() {
        return name;
    }

    public final boolean bind(short id, String entries, String name, int slot) {
        // Rebinding with the same id and slot only renames the view, so the loaded set is kept and
        // not reloaded.
        if (this.id == id && this.slot == slot) {
            this.name = name;
            return true;
        }

        release();

        this.id = id;
        this.name = name;
        this.slot = slot;

        // An id of -1 leaves the view released, so draw paints nothing, and bind reports false.
        if (id == -1) {
            return false;
        }

        loaded = (FrameSet) CacheRegistry.load(CacheRegistry.SPRITE_TYPE,
                String.valueOf(id),
                true);
        return true;
    }

    public final void release() {
        if (loaded != null) {
            CacheRegistry.unload(loaded);
        }
        loaded = null;
        entries = null;
        id = -1;
    }

    public final void draw(Graphics g, int x, int y) {
        if (id == -1) {
            return;
        }

        FrameSet set;

        if (loaded != null && loaded.isLoaded()) {
            set = loaded;
        } else {
            set = fallback;
        }

        if (set == null || !set.isLoaded()) {
            return;
        }

        byte anim;
        if ((anim = set.lookupGrid(0, 3, 3)) == -1) {
            return;
        }
        set.dirty = true;

        int offs;
        // Animation entry layout: two bytes skipped, a frame count, then 4 bytes per frame: frame id,
        // flags, dx, dy.
        offs = set.animOffsets[anim] + 2;

        byte cnt = set.animData[offs++];
        // The frame index wraps into the animation's frame count. With 4 frames, an animIndex of 9
        // picks frame 1, and a negative index picks frame 0.
        int idx = owner.animIndex;
        if (idx < 0) {
            idx = 0;
        }
        if (idx >= cnt) {
            idx %= cnt;
        }

        // Each frame entry is 4 bytes, so frame 1 starts 4 bytes after the count byte.
        offs += (idx << 2);

        byte fid = set.animData[offs];
        byte flags = set.animData[offs + 1];
        // Bit 1 is mirrored, bit 0 is flipped, and bit 2 means dx and dy follow. drawY starts at
        // the y argument.
        boolean mirrored = (flags & 2) > 0;
        boolean flipped = (flags & 1) > 0;
        int deltaX = 0;
        int drawY = y;
        if ((flags & 4) > 0) {
            deltaX =
                    set.animData[offs + 2];
            drawY += set.animData[offs + 3];
        }

        // the frame stands at x, y
        for (int i = 0; i < 4; i++) {
            // Each of the four layers is drawn with the owner's clip set on the frame set and
            // reset afterwards.
            set.setClip(owner.clip);
            set.drawFrameByLayer(g, fid, x + deltaX, drawY, mirrored, flipped, null, i, (byte) 0);
            set.resetClip();
        }
    }
}
