/**
 * The player's items as the server last sent them (GameSession.items): the cells of the bag
 * and the worn items, one place per entry of GameData.slotOffsets (the item's slot must be the
 * first value of that entry). An empty cell is null.
 */
public final class ItemStore {
    ItemInfo[] bag = new ItemInfo[0];
    ItemInfo[] equipment = new ItemInfo[GameData.slotOffsets.length];

    /**
     * Puts on the item of bag cell bagIndex at equipment place equipIndex; the item worn there
     * before, if any, takes the bag cell.
     */
    final void equip(int bagIndex, int equipIndex) {
        ItemInfo item = this.bag[bagIndex];
        this.bag[bagIndex] = this.equipment[equipIndex];
        if (this.bag[bagIndex] != null) {
            this.bag[bagIndex].equipped = false;
        }
        this.equipment[equipIndex] = item;
        item.equipped = true;
    }

    /**
     * SlotCache hands back an item it held for tab (0 the bag, 1 the equipment): the first
     * hidden item of that kind in the tab shows again.
     */
    public final void restoreSlot(byte kind, byte tab) {
        ItemInfo[] cells = tab == 0 ? this.bag : this.equipment;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] != null && cells[i].kind == kind && !cells[i].visible) {
                cells[i].visible = true;
                return;
            }
        }
    }
}
