/*
 * Keeps up to six active item slots, each with the tab kind it came from, plus six pending slots.
 * It also moves item images between the owner's imageTable and a local imageCache. addSlot fills
 * the first free active slot and copies the item's image into imageCache under its decimal itemId.
 * releaseSlot puts that image back into imageTable if it is gone there, and drops it from
 * imageCache only when no other active slot holds the same itemId. addPending merges metadata
 * entries for each new pending item into resourceMap, and reset empties all of this without
 * touching imageTable.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SlotCache {
    public ItemInfo[] activeSlots = new ItemInfo[6];
    public ItemInfo[] pendingSlots = new ItemInfo[6];
    private byte[] slotKinds = new byte[6];
    private Hashtable imageCache = new Hashtable();
    private Hashtable resourceMap = new Hashtable();
    public short lastId;
    public String key;
    public long lastTime;
    private GameSession owner;

    public SlotCache(GameSession owner) {
        this.owner = owner;
        for (byte i = 0; i < 6; i++) {
            activeSlots[i] = null;
            pendingSlots[i] = null;
        }
    }

    /**
     * Puts an item into the first free active slot.
     *
     * @return false if no slot is free
     */
    public final boolean addSlot(ItemInfo item, byte tabKind) {
        boolean success = false;
        byte slot = 0;
        while (slot < 6) {
            if (activeSlots[slot] == null) {
                activeSlots[slot] = item;
                slotKinds[slot] = tabKind;
                // A null item leaves the slot empty yet still reports true, and no image is
                // cached.
                if (activeSlots[slot] == null) {
                    return true;
                }
                success = true;
                String imageKey = String.valueOf(activeSlots[slot].itemId);
                Image image;
                if ((image = (Image) this.owner.imageTable.get(imageKey)) != null) {
                    this.imageCache.put(imageKey, image);
                }
                return success;
            }

            slot++;
        }
        return success;
    }

    public final void addPending(ItemInfo item) {
        // When all six pending slots are full the item is not stored, but its metadata entries are
        // still merged in below.
        for (byte i = 0; i < this.pendingSlots.length; i++) {
            if (this.pendingSlots[i] == null) {
                this.pendingSlots[i] = item;
                break;
            }
        }
        if (item != null) {
            short[] shortIds = new short[1];
            shortIds[0] = item.itemId;
            shortIds = ScreenUtils.uniqueSortedShorts(shortIds);
            // Metadata is looked up by the resource id for the item's kind, and the map returned
            // by addEntries replaces resourceMap.
            CacheValue metaData = (CacheValue) CacheRegistry.load(CacheRegistry.META_TYPE, String.valueOf(Constants.kindResourceIds[item.kind]), false);
            this.resourceMap = metaData.addEntries(shortIds, this.resourceMap);
        }
    }

    public final void releaseSlot(byte slotIndex) {
        if (this.activeSlots[slotIndex] != null) {
            this.activeSlots[slotIndex].visible = true;
            String imageKey = String.valueOf(this.activeSlots[slotIndex].itemId);
            if (!this.owner.imageTable.containsKey(imageKey)) {
                Object cached = this.imageCache.get(imageKey);
                if (cached != null) {
                    this.owner.imageTable.put(imageKey, cached);
                }
            }
            short itemId = this.activeSlots[slotIndex].itemId;
            boolean unused = true;
            // Two slots may hold the same itemId, so the shared cache entry stays until the last
            // of them is released.
            for (byte i = 0; i < 6; i++) {
                if (i != slotIndex && this.activeSlots[i] != null && this.activeSlots[i].itemId == itemId) {
                    unused = false;
                    break;
                }

            }

            if (unused && this.imageCache.containsKey(imageKey)) {
                this.imageCache.remove(String.valueOf(this.activeSlots[slotIndex].itemId));
            }

            this.activeSlots[slotIndex] = null;
        }
    }

    public final void releaseAll() {
        for (byte i = 0; i < 6; i++) {
            this.releaseSlot(i);
        }
    }

    /**
     * Passes each occupied slot's item kind and recorded tab kind to owner.items.restoreSlot; the
     * slots themselves stay filled.
     */
    public final void flushSlots() {
        for (byte i = 0; i < 6; i++) {
            if (this.activeSlots[i] != null) {
                this.owner.items.restoreSlot(this.activeSlots[i].kind, this.slotKinds[i]);
            }
        }
    }

    public final void reset() {
        for (byte i = 0; i < 6; i++) {
            this.activeSlots[i] = null;
            this.pendingSlots[i] = null;
        }

        this.slotKinds = new byte[6];
        this.imageCache.clear();
        this.resourceMap.clear();
        this.key = null;
    }
}
