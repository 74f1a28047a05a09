/*
 * Enters the game once with a role made directly on the StandInServer, then checks the world
 * screen in tests run in name order that share the session, the player's place and whatever screen
 * the last test left open. The role id is kept so that the server can be asked where the player
 * stands after walking. choose walks the shown menu's cursor to a labelled row and picks it, and
 * the menu tests build on it. The tests check the units and camera, walking, the server's menus
 * and answers, talking to an NPC, the forms a menu entry opens and the frames of an animated
 * object.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The in-game screen of a character that has just entered the game: the world view with the
 * units the stand-in sent, walking on the arrow keys, and the server's menu on the left soft key.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameWorldTest {
    static StandInServer server;
    static GameSession session;
    /**
     * Role id returned by addRole, used by b_ to ask the server for the player's place.
     */
    static int role;

    @BeforeClass
    public static void enterGame() throws Exception {
        server = new StandInServer(0, 0);
        server.addAccount("nguoichoi", "matkhau1");
        // The account's id comes from the server's private accountIds map, so the role is attached
        // to the account that logs in below.
        role = server.game.addRole(((Integer) ((Hashtable) Phone.field(server, "accountIds")).get("nguoichoi")).intValue(), "Hiep1", 0, 0, 0);
        CharacterCreateTest.logInAndChooseServer(server, "nguoichoi", "matkhau1");
        session = CharacterCreateTest.session;
        CharacterCreateTest.waitMode(0);
        // Fire, then key 1, leads from the character screen into the world; the wait confirms this
        // by the character screen being gone and a world being set.
        Phone.press(-5);
        Phone.press(49);
        CharacterCreateTest.waitFor("the world", new Phone.Check() {
            public boolean ok() {
                return session.characterScreen == null && session.client.world != null;
            }
        });
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void a_worldShowsThePlayerAndTheUnitsNearIt() throws Exception {
        WorldView world = session.client.world;
        // The session and the screen hold one and the same WorldView.
        assertTrue(session.world == world);
        assertEquals("Hiep1 240 240", session.player.view.getName() + " " + session.player.posX + " " + session.player.posY);
        // a unit for each NPC that the stand-in answers
        assertEquals(10, world.units.size());
        Unit npc = (Unit) world.units.elementAt(0);
        assertEquals("Th\u00e1i V\u00e2n Ti\u00ean T\u1eed", npc.view.getName());
        assertEquals("Ho\u0309a h\u00f4\u0300 y\u00eau", ((Unit) world.units.elementAt(1)).questName);
        // the camera centres the player: 240 - 240 / 2, 240 - 293 / 2
        assertEquals("120 94", world.cameraX + " " + world.cameraY);
    }

    @Test
    public void b_arrowKeysWalkScrollAndTellTheServer() throws Exception {
        Phone.press(-4);
        Phone.press(-2);
        // Right, then down, each move one step: 240 + 8 = 248 on both axes, and direction 2
        // follows the last key, down.
        assertEquals("248 248 2", session.player.posX + " " + session.player.posY + " " + session.player.direction);
        // The camera follows by the same step: 120 + 8 = 128 and 94 + 8 = 102.
        assertEquals("128 102", session.client.world.cameraX + " " + session.client.world.cameraY);
        // The new place reaches the server after the move, so the test polls until placeOf reports
        // 248, 248.
        CharacterCreateTest.waitFor("the place told", new Phone.Check() {
            public boolean ok() {
                int[] place = server.game.placeOf(role);
                return place[0] == 248 && place[1] == 248;
            }
        });
    }

    @Test
    public void c_softKeyOpensTheServersMenuAndAChoiceIsAnswered() throws Exception {
        final GameScreen client = session.client;
        Phone.press(-6);
        CharacterCreateTest.waitFor("the menu", new Phone.Check() {
            public boolean ok() {
                // Screen code 11 with a menu set means the server's menu arrived.
                return client.screenCode == 11 && client.menu != null;
            }
        });
        assertEquals("1.Nhi\u1ec7m v\u1ee5", client.menu.labels[0]);
        // the map's submenu, then its second place
        Phone.press(50);
        assertEquals("2.T\u00e2y Th\u00e0nh", client.menu.labels[1]);
        Phone.press(50);
        CharacterCreateTest.waitFor("the answer", new Phone.Check() {
            public boolean ok() {
                return "Ch\u1ecdn 22".equals(client.answerText);
            }
        });
        // Picking a place sets the caption to it, closes the menu and returns to screen 0.
        assertEquals("T\u00e2y Th\u00e0nh", client.caption);
        assertNull(client.menu);
        assertEquals(0, client.screenCode);
        // a key puts the answer away; the player does not move on it
        Phone.press(-4);
        assertNull(client.answerText);
        assertEquals(248, session.player.posX);
    }

    @Test
    public void d_modeTwoSubmenuSendsItsDetailRow() throws Exception {
        final GameScreen client = session.client;
        Phone.press(-6);
        // Key 5 picks the fifth row, which opens a menu with mode 2.
        Phone.press(53);
        CharacterCreateTest.waitFor("the mode-2 menu", new Phone.Check() {
            public boolean ok() {
                return client.menuController != null && client.menuController.mode == 2;
            }
        });
        // "Phần thưởng" (action 4): its sub item's detail row holds request id 9, flag byte 2
        Phone.press(52);
        Phone.press(49);
        CharacterCreateTest.waitFor("the answer", new Phone.Check() {
            public boolean ok() {
                return "Y\u00eau c\u1ea7u 9".equals(client.answerText);
            }
        });
        // The detail row's flag byte ends up in the session.
        assertEquals(2, session.flagByte);
    }

    @Test
    public void e_fireNextToTheNpcTalksToIt() throws Exception {
        // An answer left by d_ is put away first; otherwise the fire below would only dismiss it.
        if (session.client.answerText != null) {
            Phone.press(-5);
        }
        // unit 0, the NPC, stands within the player's range: it is NPC 1
        Phone.press(-5);
        CharacterCreateTest.waitFor("the dialog", new Phone.Check() {
            public boolean ok() {
                return session.client.dialog != null;
            }
        });
        assertEquals(1, session.npcId);
        Phone.press(-7);
        assertNull(session.client.dialog);
    }

    @Test
    public void g_anAnimatedObjectIsDrawnByItsFrames() throws Exception {
        WorldView world = session.client.world;
        // the world's third object steps between the object sheet's two cells
        AnimatedTile tile = ((AnimatedTile[]) Phone.field(world, "slotTile"))[2];
        // The tile has two frames, yet its frames array holds an index for each step: step 0 shows
        // cell 0 and step 3 shows cell 1.
        assertEquals(2, tile.frameCount);
        assertEquals("0 1", tile.frames[0] + " " + tile.frames[3]);
        boolean placed = false;
        java.util.Enumeration e = ((java.util.Vector) Phone.field(world, "objects")).elements();
        while (e.hasMoreElements()) {
            // ORs over every object, so one object drawn by this tile is enough.
            placed |= Phone.field(e.nextElement(), "renderer") == tile;
        }
        assertTrue("on the map near the player", placed);
    }

    /** Moves the cursor of the menu shown down to the row whose label ends with label and chooses it. */
    static void choose(String label) throws Exception {
        final GameScreen client = session.client;
        CharacterCreateTest.waitFor("the menu", new Phone.Check() {
            public boolean ok() {
                return client.menu != null;
            }
        });
        int row = 0;
        // No bound on row: a label found on no row ends the test with an index error.
        while (!client.menu.labels[row].endsWith(label)) {
            row++;
        }
        // Down is pressed once per row counted from the first one, so the cursor must start on row
        // 0.
        for (int i = 0; i < row; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
    }

    @Test
    public void f_menuEntriesOpenAFormAndTheTopUpWhoseBackRowOpensTheBag() throws Exception {
        Phone.press(-6);
        choose("Bang h\u1ed9i");
        choose("T\u00ecm theo ph\u00e1i");
        ActionForm form = ChatSocialTest.form(34);
        // While the form shows, the game screen is inactive; the back command makes it active
        // again.
        assertTrue(!session.client.active);
        ChatSocialTest.fire(form, "backCommand");
        assertTrue(session.client.active);
        Phone.press(-6);
        choose("T\u00e0i kho\u1ea3n");
        choose("N\u1ea1p xu");
        CharacterCreateTest.waitFor("the top-up", new Phone.Check() {
            public boolean ok() throws Exception {
                // The top-up counts as shown only once the RechargeMenu is current and its menu
                // has been built.
                return ScreenManager.current instanceof RechargeMenu && Phone.field(session.rechargeMenu, "menu") != null;
            }
        });
        // its back row asks for screen 3: the item panels on the bag
        Phone.press(48);
        assertTrue(ScreenManager.current == session.client.itemPanel);
        assertEquals(3, session.client.panelPage);
        Phone.press(-7);
    }
}
