/*
 * Drives NPC dialogs in one game session that the whole class shares, pressing keys as a player
 * would and reading private fields through Phone.field to check each step. The tests run in name
 * order and each leaves the world screen free for the next. talk walks the player to an NPC and
 * returns the controller behind its dialog, waitMessage and waitShown poll until a message or
 * display appears, and assertFrameLoopRuns checks that frames still advance after a screen closes.
 * The tests cover a page dialog with a purchase, three walkthrough scripts, a server form and gift
 * codes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * NPC dialogs against the stand-in: pages and a purchase choice, a walkthrough script, a server
 * form with a required field, and gift codes from the NPC's function list.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogFormTest {
    /**
     * Shared by every test and set once in enterGame, so state left by one test is what the next
     * one starts from.
     */
    static StandInServer server;
    static GameSession session;

    @BeforeClass
    public static void enterGame() throws Exception {
        server = new StandInServer(0, 0);
        // The session all tests share comes from ChatSocialTest.enterGame with the role name
        // Hiep1.
        session = ChatSocialTest.enterGame(server, "Hiep1");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Walks the player with the arrow keys onto NPC npc's unit (unit npc - 1 of the world), talks
     * to it with the fire key and returns its dialog once it shows.
     */
    static DialogController talk(int npc) throws Exception {
        // NPC numbers start at 1, so NPC n is the world's unit at index n - 1; talk(5), for
        // example, reads elementAt(4).
        Unit unit = (Unit) session.client.world.units.elementAt(npc - 1);
        final PlayerData player = session.player;
        // Walks while either axis is a full step or more away, for at most 200 presses, so a
        // blocked path ends the loop and the dialog wait below fails instead of hanging.
        for (int steps = 0; steps < 200 && (Math.abs(unit.posX - player.posX) >= GameScreen.STEP || Math.abs(unit.posY - player.posY) >= GameScreen.STEP); steps++) {
            int dx = unit.posX - player.posX;
            // Closes the horizontal gap first: -3 when the unit lies to the left (dx negative), -4
            // when it lies to the right; only within a step on x does it pick -1 (up) or -2
            // (down). With the player at x 240 and the unit at 200, dx is -40 and the key is -3.
            int key = Math.abs(dx) >= GameScreen.STEP ? (dx < 0 ? -3 : -4) : (unit.posY < player.posY ? -1 : -2);
            // The position before the key lets the wait below see whether the player moved.
            final int x = player.posX;
            final int y = player.posY;
            Phone.display().keyPressed(key);
            Phone.display().keyReleased(key);
            // a key that a frame did not take (or that put a message away) is pressed again
            Phone.waitFor(new Phone.Check() {
                public boolean ok() {
                    return player.posX != x || player.posY != y;
                }
            }, 500);
        }
        // Fire talks to the unit now within a step on both axes.
        Phone.press(-5);
        CharacterCreateTest.waitFor("dialog " + npc, new Phone.Check() {
            public boolean ok() {
                return session.client.dialog != null;
            }
        });
        // Checks that the dialog belongs to the NPC walked to and not to another unit nearby.
        assertEquals(npc, session.npcId);
        // The DialogController is read out of the shown dialog by its field val$controller, so
        // tests can inspect its index, lines and mode.
        return (DialogController) Phone.field(session.client.dialog, "val$controller");
    }

    static void waitMessage(final String part) throws Exception {
        CharacterCreateTest.waitFor(part, new Phone.Check() {
            public boolean ok() {
                // Matches on a part of the text, so the caller can pass a fragment of a longer
                // server message.
                return session.hasMessage && session.messageText.indexOf(part) >= 0;
            }
        });
        // Fire puts the message away, so the next step starts with no message showing.
        Phone.press(-5);
    }

    static void waitShown(final Class type) throws Exception {
        CharacterCreateTest.waitFor(type.getName(), new Phone.Check() {
            public boolean ok() {
                // Polls the display until it shows an instance of type; the class name becomes the
                // failure label.
                return type.isInstance(Phone.current());
            }
        });
    }

    @Test
    public void a_pagesThenAChoiceThatBuysUnpaid() throws Exception {
        DialogController dialog = talk(1);
        assertNotNull("portrait /tt.png", Phone.field(dialog, "image"));
        Phone.press(-5);
        // One fire turns the portrait page, leaving the page index at 1.
        assertEquals(1, ((Byte) Phone.field(dialog, "index")).byteValue());
        // Left soft key, then fire, closes the dialog.
        Phone.press(-6);
        Phone.press(-5);
        assertNull(session.client.dialog);
        // NPC 2's first fire makes the purchase, and the server answers with a message.
        talk(2);
        Phone.press(-5);
        waitMessage("ch\u01b0a \u0111\u01b0\u01a1\u0323c thanh to\u00e1n");
        // the purchase opened the bag, which the server's items fill; keys there leave the game running
        CharacterCreateTest.waitFor("the bag's items", new Phone.Check() {
            public boolean ok() {
                // The bag counts as filled once its first grid has 32 cells.
                return ScreenManager.current == session.client.itemPanel && session.client.itemPanel.tab(0).getGrid(0).cells.length == 32;
            }
        });
        Phone.press(-2);
        Phone.press(-5);
        Phone.press(-7);
        // Down, fire and the right soft key inside the bag must not stop the frame loop.
        assertFrameLoopRuns();
    }

    static void assertFrameLoopRuns() throws Exception {
        final int frame = GameScreen.frameCount;
        CharacterCreateTest.waitFor("the next frames", new Phone.Check() {
            public boolean ok() {
                // More than two frames past the sample, so at least three new frames have run.
                return GameScreen.frameCount > frame + 2;
            }
        });
    }

    @Test
    public void b_walkthroughScriptRunsToItsEnd() throws Exception {
        DialogController dialog = talk(5);
        // NPC 5 runs a mode 2 script with three lines.
        assertEquals(2, dialog.getMode());
        assertEquals(3, ((String[]) Phone.field(dialog, "lines")).length);
        Phone.press(-5);
        Phone.press(-5);
        // line 2 opened the server's page, as the menu's action 8 does
        assertEquals(23, session.client.screenCode);
        // The third fire passes the last line, so the script is done and the session's dialog is
        // cleared.
        Phone.press(-5);
        assertTrue(dialog.isDone());
        assertNull(session.client.dialog);
        session.client.showScreen((byte) 23, false);
    }

    @Test
    public void e_walkthroughWaitsForTheItemPanelsAndKeyOne() throws Exception {
        // Final because the Check below reads it.
        final DialogController dialog = talk(7);
        assertEquals(6, dialog.getScriptId());
        Phone.press(-5);
        Phone.press(-5);
        Phone.press(-5);
        // line 3 opened the item panels on page 15; update pressed right twice there, then let keys in
        assertEquals(30, session.client.screenCode);
        assertEquals(15, session.client.panelPage);
        CharacterCreateTest.waitFor("the script's two right presses", new Phone.Check() {
            public boolean ok() throws Exception {
                // While waiting is true the script is still pressing keys itself; once it turns
                // false, keys reach the dialog again.
                return !((Boolean) Phone.field(dialog, "waiting")).booleanValue();
            }
        });
        // The script's two right presses leave tab 2 active.
        assertEquals(2, session.client.getActiveTab());
        Phone.press(-5);
        assertEquals(3, ((Byte) Phone.field(dialog, "index")).byteValue());
        // Key code 49 is the 1 key, which the line at index 3 waits for before fire can end the
        // script.
        Phone.press(49);
        Phone.press(-5);
        assertTrue(dialog.isDone());
        session.client.resetScreen();
    }

    @Test
    public void f_walkthroughElevenOpensTheBagWithTheServersItemsAndRunsToItsEnd() throws Exception {
        DialogController dialog = talk(9);
        assertEquals(11, dialog.getScriptId());
        // line 7 waits for key 1, as its text asks
        for (int i = 0; i < 12 && !dialog.isDone(); i++) {
            Phone.press(((Byte) Phone.field(dialog, "index")).byteValue() == 7 ? 49 : -5);
        }
        assertTrue(dialog.isDone());
        // Script 11 opened the bag, and the server's items fill all 32 places.
        assertEquals(32, session.items.bag.length);
        assertFrameLoopRuns();
        session.client.resetScreen();
    }

    @Test
    public void c_formRefusesAnEmptyRequiredFieldThenSends() throws Exception {
        // cancel sends the form without its empty field, and counts only what it sends
        DataForm form = openForm();
        // The command goes straight to commandAction, as a soft key would send it.
        form.commandAction((Command) Phone.field(form, "cancelCommand"), form);
        CharacterCreateTest.waitFor("the cancel reply", new Phone.Check() {
            public boolean ok() {
                return server.game.formReplies.size() == 1;
            }
        });
        // The server records each reply as one string, which the test matches exactly.
        assertEquals("4 cancel 2=0 / 7 9", server.game.formReplies.elementAt(0));
        form = openForm();
        Command ok = (Command) Phone.field(form, "okCommand");
        form.commandAction(ok, form);
        // OK with the required field still empty shows an Alert instead of sending.
        assertEquals("B\u0103\u0301t bu\u00f4\u0323c pha\u0309i \u0111i\u00ea\u0300n!", ((Alert) Phone.current()).getString());
        // The refused OK sent nothing, so the cancel reply is still the only one.
        assertEquals(1, server.game.formReplies.size());
        // The alert gives way to the form again before the field is filled.
        waitShown(DataForm.class);
        ((TextField) ((Hashtable) Phone.field(form, "textFields")).get("1")).setString("Rong");
        form.commandAction(ok, form);
        waitMessage("ok 2=0 1=Rong / 7 9");
        assertEquals("4 ok 2=0 1=Rong / 7 9", server.game.formReplies.elementAt(1));
    }

    /**
     * Each call opens a new DataForm from NPC 4, because the one before was closed by its command.
     */
    private static DataForm openForm() throws Exception {
        talk(4);
        Phone.press(-5);
        waitShown(DataForm.class);
        return (DataForm) Phone.current();
    }

    @Test
    public void d_giftCodeFromTheNpcFunctions() throws Exception {
        // The first code is refused and the second accepted; answers holds a fragment of each
        // server reply, in the same order.
        String[] codes = {"SAIMA", "tanthu2024"};
        String[] answers = {"kh\u00f4ng \u0111u\u0301ng", "h\u01a1\u0323p l\u00ea\u0323"};
        for (int i = 0; i < 2; i++) {
            talk(3);
            Phone.press(-5);
            // The first fire on NPC 3 opens its function list, screen 17; the second fire picks
            // its first entry, the gift code form.
            CharacterCreateTest.waitFor("screen 17", new Phone.Check() {
                public boolean ok() {
                    return session.client.screenCode == 17;
                }
            });
            Phone.press(-5);
            waitShown(GiftcodeForm.class);
            GiftcodeForm form = (GiftcodeForm) Phone.current();
            assertTrue(((StringItem) Phone.field(form, "descriptionItem")).getText().startsWith("Nh\u00e2\u0323p ma\u0303"));
            Command ok = (Command) Phone.field(form, "okCommand");
            // Only on the first pass, OK with an empty code shows an Alert first, and the form
            // comes back afterward.
            if (i == 0) {
                form.commandAction(ok, form);
                assertTrue(Phone.current() instanceof Alert);
                waitShown(GiftcodeForm.class);
            }
            ((TextField) Phone.field(form, "codeField")).setString(codes[i]);
            form.commandAction(ok, form);
            waitMessage(answers[i]);
        }
    }
}
