/*
 * Drives the phone client through the character screen of an account with no characters, against
 * StandInServer, reading the client's fields by name through Phone.field. The @BeforeClass setup
 * logs in and stops on the character screen, then leaves the session and screen in static fields.
 * The tests run in name order, so test a ends on the empty list that test b starts from. The login
 * walk and the wait, slot and form helpers are static so the other character and chat test classes
 * can call them, and those classes read session and screen after calling logInAndChooseServer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The character screen of an account with no characters, against the stand-in servers: the empty
 * list opens creation, a character is created and the game is entered with it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterCreateTest {
    /**
     * Shared by the tests in name order and by the other test classes; session and screen are set
     * again on each call to logInAndChooseServer.
     */
    static StandInServer server;
    static int account;
    static GameSession session;
    static CharacterSelectScreen screen;

    @BeforeClass
    public static void logIn() throws Exception {
        server = new StandInServer(0, 0);
        server.addAccount("nguoichoi", "matkhau1");
        server.addAccount("khac123", "matkhau2");
        // Gives the other account a character named Taken, so that test b can expect the name
        // taken to be refused for the new account.
        server.game.addRole(((Integer) ((Hashtable) Phone.field(server, "accountIds")).get("khac123")).intValue(), "Taken", 0, 0, 0);
        account = logInAndChooseServer(server, "nguoichoi", "matkhau1");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Starts the phone, logs in through the title's form, enters the first server row and waits
     * for the character screen; returns the account id.
     */
    static int logInAndChooseServer(StandInServer server, String name, String password) throws Exception {
        server.start();
        // Set before Phone.start, which comes next, so the address of the login port is in place
        // when the client starts.
        System.setProperty("game.host", "127.0.0.1:" + server.loginPort());
        Phone.start();
        final MainCanvas canvas = (MainCanvas) Phone.current();
        waitFor("connection type", new Phone.Check() {
            public boolean ok() throws Exception {
                // The canvas's screen value -2 is the connection-type choice that this wait's
                // label names.
                return ((Byte) Phone.field(canvas, "screen")).byteValue() == -2;
            }
        });
        // keys that the screen lost are pressed again until it changes
        assertTrue("Mạng liên thông", Phone.pressUntil(-2, new Phone.Check() {
            public boolean ok() throws Exception {
                return ((Byte) Phone.field(canvas, "networkIndex")).byteValue() == 1;
            }
        }));
        // Fire on the chosen connection type must move the canvas to screen -8, the title.
        assertTrue("the title", Phone.pressUntil(-5, new Phone.Check() {
            public boolean ok() throws Exception {
                return ((Byte) Phone.field(canvas, "screen")).byteValue() == -8;
            }
        }));
        waitFor("the title", new Phone.Check() {
            public boolean ok() throws Exception {
                LoginView title = (LoginView) Phone.field(Phone.field(Phone.field(canvas, "renderer"), "login"), "screen");
                // Pressing fire to open the form waits until the title is in state 0 with its
                // button images loaded.
                return title.screenState == 0 && Phone.field(title, "buttonImages") != null;
            }
        });
        assertTrue("the form", Phone.pressUntil(-5, new Phone.Check() {
            public boolean ok() {
                return Phone.current() instanceof AccountForm;
            }
        }));
        // The form's text fields are filled directly and its confirm command is fired by hand, in
        // place of typing on the keypad.
        AccountForm form = (AccountForm) Phone.current();
        ((TextField) Phone.field(form, "accountField")).setString(name);
        ((TextField) Phone.field(form, "passwordField")).setString(password);
        form.commandAction((Command) Phone.field(form, "confirmCommand"), form);
        waitFor("server list", new Phone.Check() {
            public boolean ok() throws Exception {
                // Screen -5 is the server list; the next check passes as soon as fire on the first
                // row leaves it.
                return ((Byte) Phone.field(canvas, "screen")).byteValue() == -5;
            }
        });
        assertTrue("the server row", Phone.pressUntil(-5, new Phone.Check() {
            public boolean ok() throws Exception {
                return ((Byte) Phone.field(canvas, "screen")).byteValue() != -5;
            }
        }));
        waitFor("game canvas", new Phone.Check() {
            public boolean ok() {
                return Phone.current() instanceof GameScreen;
            }
        });
        // The game canvas holds the session, and the character screen hangs off it until the game
        // is entered, when the tests expect characterScreen to be null.
        session = (GameSession) Phone.field(Phone.current(), "gameState");
        screen = session.characterScreen;
        // Reads the third logged-in field value as the account id, which the tests later pass to
        // the server's own lookups such as server.game.names.
        return Integer.parseInt(GameData.fieldValues[2]);
    }

    /**
     * Polls check for up to 20000 ms and fails the test, with what as its message, if the check
     * never holds.
     */
    static void waitFor(String what, Phone.Check check) throws Exception {
        assertTrue(what, Phone.waitFor(check, 20000));
    }

    static byte mode() throws Exception {
        return ((Byte) Phone.field(screen, "mode")).byteValue();
    }

    static void waitMode(final int mode) throws Exception {
        waitFor("mode " + mode, new Phone.Check() {
            public boolean ok() throws Exception {
                return mode() == mode;
            }
        });
    }

    static int stage() throws Exception {
        return ((Integer) Phone.field(screen, "stage")).intValue();
    }

    static void waitStage(final int stage) throws Exception {
        waitFor("stage " + stage, new Phone.Check() {
            public boolean ok() throws Exception {
                return stage() == stage;
            }
        });
    }

    /**
     * Reads the screen's roleSlots in place; a null element is an empty slot, as test a checks for
     * all four.
     */
    static AvatarView slot(int slot) throws Exception {
        return (AvatarView) ((Vector) Phone.field(screen, "roleSlots")).elementAt(slot);
    }

    /** Types text into the open NameInputForm and presses its OK command. */
    static void typeInForm(String text) throws Exception {
        // The form is opened by a key press made before this call, so the helper waits for it to
        // be shown before touching its fields.
        waitFor("the name form", new Phone.Check() {
            public boolean ok() {
                return Phone.current() instanceof NameInputForm;
            }
        });
        NameInputForm form = (NameInputForm) Phone.current();
        ((TextField) Phone.field(form, "nameField")).setString(text);
        form.commandAction((Command) Phone.field(form, "okCommand"), form);
    }

    @Test
    public void a_emptyListOpensCreationAndBackShowsFourEmptySlots() throws Exception {
        // An empty character list opens straight into creation (mode 1) with eight templates; -7
        // then goes back to the list (mode 0).
        waitMode(1);
        assertEquals(8, ((AvatarView[]) Phone.field(screen, "templates")).length);
        Phone.press(-7);
        waitMode(0);
        for (int i = 0; i < 4; i++) {
            assertNull(slot(i));
        }
    }

    @Test
    public void b_createRefusesTakenAndBadNamesThenEntersTheGameWithTheNewCharacter() throws Exception {
        // Fire on the empty slot opens creation again, and the next five presses set job, gender
        // and country on the creation form.
        Phone.press(-5);
        waitMode(1);
        Phone.press(-4);
        Phone.press(-2);
        Phone.press(-4);
        Phone.press(-2);
        Phone.press(-4);
        String[] chosen = (String[]) Phone.field(screen, "formValues");
        // The assertion's message records that the country value started at 1, the server's
        // proposal.
        assertEquals("job, gender, country (the server proposed country 1)", "1 1 0", chosen[1] + " " + chosen[2] + " " + chosen[3]);
        // Fire opens the name form. The name taken is refused and reaches stage 2, and a-b is
        // refused and reaches stage 4. Each refusal needs another fire before the form opens
        // again.
        Phone.press(-5);
        typeInForm("taken");
        waitStage(2);
        Phone.press(-5);
        typeInForm("a-b");
        waitStage(4);
        Phone.press(-5);
        typeInForm("Hero1");
        // The character screen is cleared only once the game is entered, so this wait is the sign
        // that the create request went through.
        waitFor("playing", new Phone.Check() {
            public boolean ok() {
                return session.characterScreen == null;
            }
        });
        // The new character fills slot 0 with the values chosen above, and the server's list for
        // the account holds it too.
        AvatarView hero = slot(0);
        assertEquals("Hero1 1 1 0 \u0110\u00f4ng Th\u00e0nh", hero.name + " " + hero.job + " " + hero.gender + " " + hero.country + " " + hero.mapName);
        assertEquals("Hero1", server.game.names(account).elementAt(0));
        assertEquals(String.valueOf(hero.id), GameData.roleFields[0]);
        assertEquals(GameSession.MODE_ACTIVE, session.state);
        // The player starts at x 240, and the display shows the session's game client.
        assertEquals(240, session.player.posX);
        assertTrue(Phone.current() == session.client);
    }
}
