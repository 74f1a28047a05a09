/*
 * Walks the character screen of an account with two characters, the first flagged for renaming,
 * through the list, slot movement, renaming, deleting and entering the game, all against
 * StandInServer. It reuses CharacterCreateTest's login walk and helpers, so
 * CharacterCreateTest.session and screen refer to this login. The tests run in name order and
 * depend on each other. Test b renames slot 0 to Abc, test c deletes slot 1, and test d enters the
 * game with Abc.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The character screen of an account that has two characters, one of them with a name the
 * server marks for renaming: the list, renaming, deleting and entering the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterManageTest {
    static StandInServer server;
    static int account;
    static CharacterSelectScreen screen;

    @BeforeClass
    public static void logIn() throws Exception {
        server = new StandInServer(0, 0);
        server.addAccount("nguoichoi", "matkhau1");
        account = ((Integer) ((Hashtable) Phone.field(server, "accountIds")).get("nguoichoi")).intValue();
        server.game.addRole(account, "Ab cd", 0, 0, 0);
        // The numbers are job, gender and country, as test a reads them back as 2, 1 and 1 for
        // Keep1.
        server.game.addRole(account, "Keep1", 2, 1, 1);
        CharacterCreateTest.logInAndChooseServer(server, "nguoichoi", "matkhau1");
        screen = CharacterCreateTest.screen;
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    static byte selectedSlot() throws Exception {
        return ((Byte) Phone.field(screen, "selectedSlot")).byteValue();
    }

    /**
     * Presses each key in turn; test c uses it for the keypad runs that spell a word.
     */
    static void press(int[] keys) throws InterruptedException {
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
        }
    }

    @Test
    public void a_listShowsTheCharactersAndUpDownCycleFourSlots() throws Exception {
        CharacterCreateTest.waitMode(0);
        AvatarView first = CharacterCreateTest.slot(0);
        AvatarView second = CharacterCreateTest.slot(1);
        assertEquals("Ab cd", first.name);
        assertTrue(first.needsRename);
        assertEquals("Keep1 2 1 1 1", second.name + " " + second.job + " " + second.gender + " " + second.country + " " + second.level);
        assertFalse(second.needsRename);
        assertNull(CharacterCreateTest.slot(2));
        // From slot 0, up wraps to slot 3 and down wraps back to 0, so the cursor cycles over four
        // slots even though only two hold characters.
        Phone.press(-1);
        assertEquals(3, selectedSlot());
        Phone.press(-2);
        assertEquals(0, selectedSlot());
    }

    @Test
    public void b_renameRefusesATakenNameThenRenames() throws Exception {
        // Fire and key 49 on slot 0 open the rename form. Keep1 belongs to the account's other
        // character and is refused at stage 5, then Abc is accepted at stage 6.
        Phone.press(-5);
        Phone.press(49);
        CharacterCreateTest.typeInForm("Keep1");
        CharacterCreateTest.waitStage(5);
        Phone.press(-5);
        CharacterCreateTest.typeInForm("Abc");
        CharacterCreateTest.waitStage(6);
        // declining to enter the game reads the list again
        Phone.press(-7);
        CharacterCreateTest.waitMode(0);
        CharacterCreateTest.waitFor("the new name", new Phone.Check() {
            public boolean ok() throws Exception {
                return "Abc".equals(CharacterCreateTest.slot(0).name);
            }
        });
        assertFalse(CharacterCreateTest.slot(0).needsRename);
    }

    @Test
    public void c_deleteRefusesAWrongWordThenDeletesWithDelete() throws Exception {
        // Down moves to Keep1 in slot 1, and fire with key 50 opens the delete box (mode 2) with
        // the phone's text editor shown.
        Phone.press(-2);
        Phone.press(-5);
        Phone.press(50);
        CharacterCreateTest.waitMode(2);
        assertTrue(ScreenManager.textEditor.visible);
        // A lone 50 types a. Fire with that word is refused, leaves the text as a and sets
        // errorShown to 1.
        Phone.press(50);
        Phone.press(-5);
        assertEquals("a", Phone.field(screen, "inputText"));
        assertEquals(1, ((Integer) Phone.field(screen, "errorShown")).intValue());
        Phone.press(35);
        Phone.press(51);
        // The pause keeps the lone 51 apart from the 51 presses that follow. In the runs after it,
        // each run of one key gives one letter by its count, so 51 51 gives the e after d and 53
        // 53 53 gives the l, spelling delete.
        Thread.sleep(1100);
        press(new int[] {51, 51, 53, 53, 53, 51, 51, 56, 51, 51});
        assertEquals("delete", Phone.field(screen, "inputText"));
        Phone.press(-5);
        CharacterCreateTest.waitMode(0);
        CharacterCreateTest.waitFor("deleted", new Phone.Check() {
            public boolean ok() throws Exception {
                return CharacterCreateTest.slot(1) == null;
            }
        });
        assertEquals("Xo\u0301a tha\u0300nh c\u00f4ng", CharacterCreateTest.session.messageText);
        assertEquals(1, server.game.names(account).size());
        // Fire dismisses the success message, which the hasMessage check confirms.
        Phone.press(-5);
        assertFalse(CharacterCreateTest.session.hasMessage);
    }

    @Test
    public void d_enterTheGameFromTheMenu() throws Exception {
        final GameSession session = CharacterCreateTest.session;
        // Fire and key 49 enter the game with the character that test b renamed to Abc.
        Phone.press(-5);
        Phone.press(49);
        CharacterCreateTest.waitFor("playing", new Phone.Check() {
            public boolean ok() {
                return session.characterScreen == null && session.player != null;
            }
        });
        assertEquals("Abc", GameData.roleFields[GameData.roleNameIndex]);
        assertEquals(GameSession.MODE_ACTIVE, session.state);
        assertTrue(Phone.current() == session.client);
    }
}
