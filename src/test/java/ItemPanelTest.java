/*
 * Enters the game once and checks the item panels in tests run in name order that share the
 * session: a_ opens the bag from the world's menu and equips the sword, b_ moves through the tabs
 * and closes the panels with the right soft key, and c_ opens them again to try an item the player
 * cannot wear. openFromMenu finds the bag's menu row by its label and presses that row's number
 * key, waiting until the bag grid holds 32 cells; bag returns that grid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The item panels of a character that has just entered the game with the stand-in's five
 * starting items: the bag grid, the cursor and its popup, equipping, the list and the table.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemPanelTest {
    static StandInServer server;
    static GameSession session;

    @BeforeClass
    public static void enterGame() throws Exception {
        server = new StandInServer(0, 0);
        session = ChatSocialTest.enterGame(server, "Hiep1");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** The left soft key opens the world's menu; the number key of its "H\u00e0nh trang" row. */
    static void openFromMenu() throws Exception {
        Phone.press(-6);
        CharacterCreateTest.waitFor("the menu", new Phone.Check() {
            public boolean ok() {
                return session.client.menu != null;
            }
        });
        String[] rows = session.client.menuController.labels;
        int row = 0;
        while (!"H\u00e0nh trang".equals(rows[row])) {
            row++;
        }
        // Number keys start at code 49 for key 1, so row 0 gets 49 and row 2 gets 51.
        Phone.press(49 + row);
        CharacterCreateTest.waitFor("the items", new Phone.Check() {
            public boolean ok() {
                return session.client.itemPanel != null && bag().cells != null && bag().cells.length == 32;
            }
        });
    }

    static ItemGrid bag() {
        // The bag is the first grid of the first panel.
        return session.client.getPanelAt(0).getGrid(0);
    }

    @Test
    public void a_bagShowsTheItemsCursorPopupAndEquip() throws Exception {
        openFromMenu();
        // Opened from the menu, the panels show screen 30 on page 3.
        assertEquals(30, session.client.screenCode);
        assertEquals(3, session.client.panelPage);
        assertEquals("Ki\u1ebfm g\u1ed7", bag().cells[0].baseName);
        assertEquals("Nh\u1eabn \u0111\u1ed3ng(1c\u00e2\u0301p)+2", bag().cells[3].getFullName());
        // down enters the bag; right moves the cursor, whose item the popup names for a while
        Phone.press(-2);
        Phone.press(-4);
        assertEquals(1, bag().cursorIndex());
        assertEquals("M\u0169 v\u1ea3i", bag().currentCell().baseName);
        assertTrue(bag().active);
        byte ticks = ((Byte) Phone.field(bag(), "idleTicks")).byteValue();
        // The popup's idle counter must lie between 1 and 40 while it still names the item.
        assertTrue(ticks >= 1 && ticks <= 40);
        // fire on the sword: it goes to the first weapon place
        Phone.press(-3);
        // Fire on cell 0 equips the sword; the server's reply moves it into equipment[0].
        Phone.press(-5);
        CharacterCreateTest.waitFor("the sword worn", new Phone.Check() {
            public boolean ok() {
                return session.items.equipment[0] != null;
            }
        });
        assertEquals("Ki\u1ebfm g\u1ed7", session.items.equipment[0].baseName);
        assertTrue(session.items.equipment[0].equipped);
        // The sword leaves its bag cell, which becomes null.
        assertNull(bag().cells[0]);
    }

    @Test
    public void b_tabsShowTheWornItemListAndTable() throws Exception {
        // Up leaves the grid, and right moves to tab 1.
        Phone.press(-1);
        Phone.press(-4);
        assertEquals(1, session.client.activeTab);
        ItemList list = (ItemList) session.client.getPanelAt(1).content.getElement((byte) 0);
        assertEquals(4, list.items.length);
        assertEquals("M\u0169 v\u1ea3i(1c\u00e2\u0301p)", list.items[0]);
        Phone.press(-4);
        // Tab 2 shows the equipment array itself, not a copy.
        assertSame(session.items.equipment, session.client.getPanelAt(2).getGrid(0).cells);
        Phone.press(-4);
        ColumnTable firstRow = (ColumnTable) session.client.getPanelAt(3).content.getElement((byte) 1);
        assertEquals("Vu\u0303 khi\u0301 Ki\u1ebfm g\u1ed7 1", firstRow.cells[0] + " " + firstRow.cells[1] + " " + firstRow.cells[2]);
        // The right soft key closes the panels, so no screen is current and the code returns to 0.
        Phone.press(-7);
        assertNull(ScreenManager.current);
        assertEquals(0, session.client.screenCode);
    }

    @Test
    public void c_anItemAboveThePlayersLevelIsRefused() throws Exception {
        openFromMenu();
        Phone.press(-2);
        Phone.press(-4);
        // Two rights from the first cell put the cursor on cell 2.
        Phone.press(-4);
        assertEquals("Gi\u00e1p da", bag().currentCell().baseName);
        Phone.press(-5);
        CharacterCreateTest.waitFor("refused", new Phone.Check() {
            public boolean ok() {
                return session.hasMessage;
            }
        });
        // After the refusal the item is still in cell 2, not equipped, and its wear place stays
        // empty.
        assertEquals("Gi\u00e1p da", bag().cells[2].baseName);
        assertFalse(bag().cells[2].equipped);
        assertNull(session.items.equipment[4]);
    }
}
