/*
 * Runs the account flows as tests in name order (a_ to f_) inside one started phone, so they share
 * the MIDlet, the login server and the static account. Later tests depend on earlier ones: a_
 * registers the account that b_, c_ and f_ use, c_ changes its password to the one f_ logs in
 * with, and f_ stops the server last. The static choose, waitMode, message and backFromServerList
 * helpers wait on the title and the login screen before pressing keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Register, change password, restore, connection type and the network error screen, run in one
 * MIDlet against the stand-in login server (LoginTest's helpers drive the form and the canvas).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
    /**
     * f_ stops this server, so any test sorted after f_ would run with no server answering.
     */
    static StandInServer server;
    /**
     * Set by a_ from the name the registration form suggests; the later tests need a_ to have run
     * first.
     */
    static String account;

    @BeforeClass
    public static void startPhone() throws Exception {
        server = new StandInServer(0, 0);
        server.start();
        // Set before Phone.start, with the port the server actually bound.
        System.setProperty("game.host", "127.0.0.1:" + server.loginPort());
        Phone.start();
        LoginTest.canvas = (MainCanvas) Phone.current();
        // The first start asks the connection type: "Mạng liên thông".
        LoginTest.waitScreen(-2);
        // Down once, then fire (-5), picks the second connection type; the title (-8) follows.
        Phone.press(-2);
        Phone.press(-5);
        LoginTest.waitScreen(-8);
    }

    /**
     * Waits for title state 0 with no paint pending so the presses reach the menu, then moves down
     * entry times and fires. In these tests entry 0 logs in, 1 registers, 2 restores and 3 changes
     * the password.
     */
    static void choose(int entry) throws Exception {
        LoginTest.waitFor("title", new Phone.Check() {
            public boolean ok() throws Exception {
                return LoginTest.title().screenState == 0 && !GameData.paintPending;
            }
        });
        for (int i = 0; i < entry; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
    }

    /**
     * mode is a private Byte on the login screen, read through Phone.field and polled until it
     * matches.
     */
    static void waitMode(final int mode) throws Exception {
        LoginTest.waitFor("dialog " + mode, new Phone.Check() {
            public boolean ok() throws Exception {
                return ((Byte) Phone.field(LoginTest.login(), "mode")).byteValue() == mode;
            }
        });
    }

    static String message() throws Exception {
        return (String) Phone.field(LoginTest.login(), "message");
    }

    /**
     * The right soft key (-7) leaves the server list and returns to the title.
     */
    static void backFromServerList() throws Exception {
        LoginTest.waitScreen(-5);
        Phone.press(-7);
        LoginTest.waitScreen(-8);
    }

    @Test
    public void a_registerTakesTheSuggestionAndOpensTheServerList() throws Exception {
        choose(1);
        LoginTest.waitCurrent(AccountForm.class);
        AccountForm form = (AccountForm) Phone.current();
        account = ((TextField) Phone.field(form, "accountField")).getString();
        // The form comes prefilled with a password, which the second confirmation repeats so that
        // both entries match.
        String password = ((TextField) Phone.field(form, "passwordField")).getString();
        assertEquals("nguoichoi1", account);
        // A different second password makes the form show an Alert rather than register.
        LoginTest.confirmForm(new String[] {"newPasswordField"}, new String[] {"khac123"});
        LoginTest.waitCurrent(Alert.class);
        assertEquals("Hai l\u00e2\u0300n nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng gi\u00f4\u0301ng nhau", ((Alert) Phone.current()).getString());
        LoginTest.confirmForm(new String[] {"newPasswordField"}, new String[] {password});
        waitMode(0);
        assertTrue(message(), message().startsWith("Ch\u00fac m\u1eebng b\u1ea1n \u0111\u0103ng k\u00fd th\u00e0nh c\u00f4ng!\nTa\u0300i khoa\u0309n:nguoichoi1\n"));
        // registerCount counts successful registrations; d_ clears it and expects the restore to
        // bring back 1.
        assertEquals(1, GameData.registerCount);
        Phone.press(-5);
        backFromServerList();
    }

    @Test
    public void b_registerRefusesATakenNameWithTheSuggestion() throws Exception {
        choose(1);
        // Registering a taken name fails and offers account with "1" appended, here "nguoichoi11".
        LoginTest.confirmForm(new String[] {"accountField", "passwordField", "newPasswordField"},
                new String[] {account, "matkhau2", "matkhau2"});
        waitMode(0);
        assertEquals("Ta\u0300i khoa\u0309n \u0111a\u0303 t\u00f4\u0300n ta\u0323i, xin cho\u0323n t\u00ean kha\u0301c", message());
        Phone.press(-5);
        LoginTest.waitCurrent(AccountForm.class);
        assertEquals("nguoichoi11", ((TextField) Phone.field(Phone.current(), "accountField")).getString());
        AccountForm form = (AccountForm) Phone.current();
        // Calls the form's back command directly; the canvas comes back without a second
        // registration.
        form.commandAction((javax.microedition.lcdui.Command) Phone.field(form, "backCommand"), form);
        LoginTest.waitCurrent(MainCanvas.class);
    }

    @Test
    public void c_changePasswordTakesEffect() throws Exception {
        choose(3);
        LoginTest.confirmForm(new String[] {"accountField", "passwordField", "newPasswordField", "confirmPasswordField"},
                new String[] {account, "saicu123", "moi12345", "moi12345"});
        // The old password given is wrong, so mode 1 shows the refusal.
        waitMode(1);
        assertEquals("Ta\u0300i khoa\u0309n ho\u0103\u0323c m\u00e2\u0323t kh\u00e2\u0309u cu\u0303 kh\u00f4ng \u0111u\u0301ng", message());
        Phone.press(-7);
        choose(3);
        // fieldValues[1] holds the password the app remembers for the account, so this change
        // succeeds.
        LoginTest.confirmForm(new String[] {"passwordField", "newPasswordField", "confirmPasswordField"},
                new String[] {GameData.fieldValues[1], "moi12345", "moi12345"});
        waitMode(1);
        assertEquals("\u0110\u00f4\u0309i m\u00e2\u0323t kh\u00e2\u0309u tha\u0300nh c\u00f4ng", message());
        Phone.press(-7);
        choose(0);
        // Logging in with the new password reaches the server list, proving the change took
        // effect.
        LoginTest.confirmForm(new String[] {"passwordField"}, new String[] {"moi12345"});
        backFromServerList();
    }

    @Test
    public void d_restoreBringsBackWhatWasSaved() throws Exception {
        // What registering saved: the count, the account registered and the connection type.
        GameData.registerCount = 0;
        // These values are cleared first, so the asserts show that the restore itself brought them
        // back.
        GameData.lastRegisteredAccount = "";
        GameData.connectType = 1;
        choose(2);
        LoginTest.waitFor("footer", new Phone.Check() {
            public boolean ok() throws Exception {
                return "Kh\u00f4i phu\u0323c tro\u0300 ch\u01a1i tha\u0300nh c\u00f4ng".equals(Phone.field(LoginTest.login(), "footer"));
            }
        });
        assertEquals(1, GameData.registerCount);
        assertEquals(account, GameData.lastRegisteredAccount);
        assertEquals(2, GameData.connectType);
    }

    @Test
    public void e_connectionTypeListSetsAndSavesTheType() throws Exception {
        // Nothing in the code opens state 10; it is set as an opener from the title would.
        LoginView screen = LoginTest.title();
        // With returnToTitle set, -7 from the connection list goes back to title state 0, as
        // asserted below.
        screen.returnToTitle = true;
        screen.setState((byte) 10, (byte) 0);
        Phone.press(-2);
        Phone.press(-5);
        waitMode(3);
        assertEquals(0, GameData.connectType);
        Phone.press(-5);
        Phone.press(-7);
        assertEquals(0, screen.screenState);
        // Set to 2 and then restored: reading back 0 shows that the choice was saved.
        GameData.connectType = 2;
        assertTrue(CacheRegistry.restoreSettings());
        assertEquals(0, GameData.connectType);
    }

    @Test
    public void f_unansweredLoginShowsTheErrorScreenWhoseConfirmExits() throws Exception {
        // With the server gone the login is never answered, so the canvas shows its error screen
        // (-4); fire there ends the MIDlet, which clears running.
        server.stop();
        choose(0);
        LoginTest.confirmForm(new String[] {"accountField", "passwordField"}, new String[] {account, "moi12345"});
        LoginTest.waitScreen(-4);
        assertEquals("Ma\u0323ng l\u00f4\u0303i, trong ca\u0301ch th\u01b0\u0301c li\u00ean k\u00ea\u0301t ba\u0323n ha\u0303y thay \u0111\u00f4\u0309i thi\u00ea\u0301t l\u00e2\u0323p li\u00ean k\u00ea\u0301t ma\u0323ng.",
                Phone.field(LoginTest.canvas, "errorText"));
        Phone.press(-5);
        assertFalse(((Boolean) Phone.field(LoginTest.canvas, "running")).booleanValue());
        // Exiting saved the account, which the next start reads back.
        GameData.fieldValues[0] = "";
        CacheRegistry.restoreSaveData();
        assertEquals(account, GameData.fieldValues[0]);
    }
}
