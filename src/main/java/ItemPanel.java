import javax.microedition.lcdui.Graphics;

/**
 * The item panels (GameScreen mode2 30, mode3 3), drawn over the game as ScreenManager.current.
 * Layout /data/ui/items.bin holds one tab (ListEntry, ids 0 to 3) per entry of TAB_NAMES, each
 * with its own Stage: 0 the bag (ItemGrid), 1 the bag's items by name (ItemList), 2 the worn
 * items (ItemGrid, place i is GameData.slotOffsets[i]; an empty place shows its slot's icon and
 * name) and 3 a table of the worn items (ColumnTable rows 0 to 12, row 0 the header). On a tab's
 * title left and right switch tabs and down enters the tab; up at the top of a tab goes back to
 * its title. The fire key on a bag item asks the server to equip it; the right soft key closes.
 */
public final class ItemPanel implements Screen {
    static final String[] TAB_NAMES = {"Tu\u0301i", "V\u00e2\u0323t ph\u00e2\u0309m", "Trang bi\u0323",
            "Thu\u00f4\u0323c ti\u0301nh"};
    Stage stage = new Stage();
    private GameScreen host;

    ItemPanel(GameScreen host) {
        this.host = host;
        this.stage.loadFromResource("/data/ui/items.bin");
        for (int i = 0; i < TAB_NAMES.length; i++) {
            this.tab(i).label = TAB_NAMES[i];
        }
        ItemGrid worn = this.tab(2).getActiveItem(0);
        worn.showLabels = true;
        worn.labels = GameData.slotNames;
        worn.values = new byte[GameData.slotOffsets.length];
        for (int i = 0; i < worn.values.length; i++) {
            worn.values[i] = (byte) GameData.slotOffsets[i][0];
        }
        this.tab(0).getActiveItem(0).setRenderer(host);
        worn.setRenderer(host);
    }

    /** Tab i (GameScreen.getPanelAt). */
    final ListEntry tab(int i) {
        return (ListEntry) this.stage.getElement((byte) i);
    }

    /** Shows the session's items (GameSession.buffer) in every tab. */
    final void refresh() {
        ItemStore store = this.host.gameState.buffer;
        this.tab(0).getActiveItem(0).cells = store.bag;
        this.tab(2).getActiveItem(0).cells = store.equipment;
        int count = 0;
        for (int i = 0; i < store.bag.length; i++) {
            if (store.bag[i] != null) {
                count++;
            }
        }
        String[] names = new String[count];
        count = 0;
        for (int i = 0; i < store.bag.length; i++) {
            if (store.bag[i] != null) {
                names[count++] = store.bag[i].getFullName();
            }
        }
        ((ItemList) this.tab(1).content.getElement((byte) 0)).setItems(names, null);
        Stage table = this.tab(3).content;
        String[] header = {"V\u1ecb tr\u00ed", "Trang bi\u0323", "C\u00e2\u0301p"};
        ((ColumnTable) table.getElement((byte) 0)).cells = header;
        for (int i = 0; i < store.equipment.length; i++) {
            ItemInfo item = store.equipment[i];
            String[] row = {GameData.slotNames[i], item == null ? "-" : item.getShortName(),
                    item == null ? "" : String.valueOf(item.requiredLevel)};
            ((ColumnTable) table.getElement((byte) (i + 1))).cells = row;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(StyleColors.colors[7]);
        g.fillRect(0, 40, 240, 280);
        this.stage.paint(g);
    }

    public final void handleKey(int key) {
        ListEntry tab = this.tab(this.host.activeTab);
        if (key == -7) {
            this.host.closeItemPanel();
            return;
        }
        if (key == -5 && this.host.activeTab == 0 && !tab.expanded) {
            ItemGrid bag = tab.getActiveItem(0);
            if (bag.currentCell() != null) {
                this.host.gameState.sendEquip(bag.cursorIndex());
            }
            return;
        }
        this.stage.dispatchKey(key);
        // the title of a tab hands on the keys it does not use
        if (GameScreen.keyPanel != -1) {
            int forwarded = GameScreen.panelKey;
            GameScreen.keyPanel = -1;
            if (forwarded == -3 || forwarded == -4) {
                int tabs = TAB_NAMES.length;
                this.host.activeTab = (this.host.activeTab + (forwarded == -3 ? tabs - 1 : 1)) % tabs;
                this.stage.setFocus((byte) this.host.activeTab);
            }
        }
    }
}
