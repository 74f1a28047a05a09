import javax.microedition.lcdui.Graphics;

/**
 * The item panels (GameScreen screenCode 30, panelPage 3), drawn over the game as ScreenManager.current.
 * Layout /data/ui/items.bin holds one tab (ListEntry, ids 0 to 3) per entry of TAB_NAMES, each
 * with its own Stage: 0 the bag (ItemGrid), 1 the bag's items by name (ItemList), 2 the worn
 * items (ItemGrid, place i is GameData.slotOffsets[i]; an empty place shows its slot's icon and
 * name) and 3 a table of the worn items (ColumnTable rows 0 to 12, row 0 the header). On a tab's
 * title left and right switch tabs and down enters the tab; up at the top of a tab goes back to
 * its title. The fire key on a bag item asks the server to equip it; the left soft key opens the
 * popup of its actions (ACTIONS: the auction form, ActionForm mode 15, and the split form, mode
 * 18, each given the count of the item's stack); the right soft key closes. Opened by the chat
 * form's item picker (pick), the fire key on a row of the list picks it for the chat form and the
 * right soft key goes back to the form without one.
 */
public final class ItemPanel implements Screen {
    static final String[] TAB_NAMES = {"Tu\u0301i", "V\u00e2\u0323t ph\u00e2\u0309m", "Trang bi\u0323",
            "Thu\u00f4\u0323c ti\u0301nh"};
    static final String[] ACTIONS = {"\u0110\u1ea5u gi\u00e1", "T\u00e1ch"};
    Stage stage = new Stage();
    private GameScreen host;
    /** The popup of the actions of the bag item under the cursor while it is open, else null. */
    Menu actions;
    /** The tab of the chat form's item picker, or -1 when the panels were not opened by it. */
    int pickerTab = -1;

    ItemPanel(GameScreen host) {
        this.host = host;
        this.stage.loadFromResource("/data/ui/items.bin");
        for (int i = 0; i < TAB_NAMES.length; i++) {
            this.tab(i).label = TAB_NAMES[i];
        }
        ItemGrid worn = this.tab(2).getGrid(0);
        worn.showLabels = true;
        worn.labels = GameData.slotNames;
        worn.slotIcons = new byte[GameData.slotOffsets.length];
        for (int i = 0; i < worn.slotIcons.length; i++) {
            worn.slotIcons[i] = (byte) GameData.slotOffsets[i][0];
        }
        this.tab(0).getGrid(0).setRenderer(host);
        worn.setRenderer(host);
    }

    /** Tab i (GameScreen.getPanelAt). */
    final ListEntry tab(int i) {
        return (ListEntry) this.stage.getElement((byte) i);
    }

    /** Shows the session's items (GameSession.items) in every tab. */
    final void refresh() {
        ItemStore store = this.host.gameState.items;
        this.tab(0).getGrid(0).cells = store.bag;
        this.tab(2).getGrid(0).cells = store.equipment;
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

    /**
     * The chat form's item picker: tab shows names (its list) and is entered, the cursor on the
     * first.
     */
    final void pick(int tab, String[] names) {
        this.pickerTab = tab;
        ((ItemList) this.tab(tab).content.getElement((byte) 0)).setItems(names, null);
        this.host.activeTab = tab;
        this.stage.setFocus((byte) tab);
        // down enters the tab
        this.tab(tab).handleKey(-2);
    }

    public final void paint(Graphics g) {
        g.setColor(StyleColors.colors[7]);
        g.fillRect(0, 40, 240, 280);
        this.stage.paint(g);
        if (this.actions != null) {
            this.actions.paint(g);
        }
    }

    public final void handleKey(int key) {
        ListEntry tab = this.tab(this.host.activeTab);
        if (this.actions != null) {
            this.actions.handleKey(key);
            int chosen = this.actions.takePendingAction();
            if (chosen != -1) {
                this.actions = null;
                this.host.gameState.popupLevels.stage = 0;
                ItemInfo item = tab.getGrid(0).currentCell();
                if (chosen == 0) {
                    // the auction panel takes the panels' place
                    this.host.closeItemPanel();
                    this.host.openForm(15, item.baseName, item.count);
                } else if (chosen == 1) {
                    this.host.openForm(18, item.baseName, item.count);
                }
            }
            return;
        }
        if (this.pickerTab != -1 && (key == -7 || key == -5 && this.host.activeTab == this.pickerTab && !tab.expanded)) {
            byte[] picked = null;
            if (key == -5) {
                this.stage.dispatchKey(key);
                picked = ((ItemList) tab.content.getElement((byte) 0)).getSelectedIndices();
            }
            this.host.returnToChat(picked == null ? -1 : picked[0]);
            return;
        }
        if (key == -7) {
            this.host.closeItemPanel();
            return;
        }
        if (key == -6 && this.host.activeTab == 0 && !tab.expanded && this.host.hasItemAtCursor()) {
            this.actions = new Menu(ACTIONS);
            // the split (GameSession.sendSplit) acts on this cell
            this.host.cursorIndex = tab.getGrid(0).cursorIndex();
            // the popup's open levels, as walkthrough script 9 reads them
            this.host.gameState.popupLevels.stage = 1;
            return;
        }
        if (key == -5 && this.host.activeTab == 0 && !tab.expanded) {
            // an empty bag (no cells before the items reply) or an empty place has nothing to equip
            if (this.host.hasItemAtCursor()) {
                this.host.gameState.sendEquip(tab.getGrid(0).cursorIndex());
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
        // GameScreen.cursorIndex follows the cursor of the grid tabs (the bag, the worn items)
        if (this.host.activeTab == 0 || this.host.activeTab == 2) {
            this.host.cursorIndex = this.tab(this.host.activeTab).getGrid(0).cursorIndex();
        }
    }
}
