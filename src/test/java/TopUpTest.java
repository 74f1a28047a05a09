/*
 * Exercises RechargeMenu, the top-up screen, through key presses alone after @BeforeClass has
 * logged a new account with one role into a StandInServer and entered the game. Tests run in name
 * order, each starting from the state the previous one left: the value list, the card form, the
 * server's answer, then the SMS row. Progress is read from RechargeMenu's private state, subState,
 * message and menu fields, and from the session's message box.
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
 * The top-up screen in the game, against the stand-in servers: the value list, a card refused by
 * the form and one answered unpaid, the SMS top-up sending its one message.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TopUpTest {
    static StandInServer server;
    /**
     * The server's id for the account, read from its private map; d_ expects it in the SMS body.
     */
    static int account;
    static GameSession session;
    static RechargeMenu topUp;

    @BeforeClass
    public static void enterGame() throws Exception {
        server = new StandInServer(0, 0);
        server.addAccount("napthe1", "matkhau1");
        account = ((Integer) ((Hashtable) Phone.field(server, "accountIds")).get("napthe1")).intValue();
        // The account gets one role so the role list is shown instead of character creation.
        server.game.addRole(account, "Napxu", 0, 0, 0);
        CharacterCreateTest.logInAndChooseServer(server, "napthe1", "matkhau1");
        session = CharacterCreateTest.session;
        CharacterCreateTest.waitMode(0);
        Phone.press(-5);
        // Fire on the role list, then key '1', enter the game; the wait ends when the character
        // screen is gone and a player exists.
        Phone.press(49);
        CharacterCreateTest.waitFor("playing", new Phone.Check() {
            public boolean ok() {
                return session.characterScreen == null && session.player != null;
            }
        });
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    static void type(int[] keys) throws InterruptedException {
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
        }
    }

    @Test
    public void a_theMenuListsTheServersValues() throws Exception {
        // The screen is shown at once, but the value list arrives later, so its menu field is
        // polled.
        session.openRecharge();
        topUp = session.rechargeMenu;
        assertTrue(ScreenManager.current == topUp);
        CharacterCreateTest.waitFor("the value list", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.field(topUp, "menu") != null;
            }
        });
        String[] labels = ((Menu) Phone.field(topUp, "menu")).labels;
        assertEquals("1.Mobifone 2.Vinaphone 3.Viettel 4.VTC 5.Gate 6.SMS 0.Quay la\u0323i",
                labels[0] + " " + labels[1] + " " + labels[2] + " " + labels[3] + " " + labels[4] + " " + labels[5] + " " + labels[6]);
    }

    @Test
    public void b_aCardWithNoSerialIsRefusedByTheForm() throws Exception {
        Phone.press(49);
        // Key '1' picks the first card type, and state 1 is its form.
        assertEquals(1, ((Byte) Phone.field(topUp, "state")).byteValue());
        Phone.press(-2);
        type(new int[] {49, 50, 51, 52});
        // Only a PIN 1234 was typed, so sending raises the missing-serial message without
        // contacting the server.
        Phone.press(-6);
        assertTrue(session.hasMessage);
        assertEquals("M\u01a1\u0300i nh\u00e2\u0323p s\u00f4\u0301 seri!", session.messageText);
        Phone.press(-5);
        assertFalse(session.hasMessage);
    }

    @Test
    public void c_aFilledCardIsSentWithTheTypedAccountAndAnsweredUnpaid() throws Exception {
        // the account field holds the login; one letter is changed
        Phone.press(-1);
        // '*' then '9' turn the login napthe1 into napthe9, as the answer shows; two downs reach
        // the serial field, 5678 is typed and the left soft key sends it.
        type(new int[] {42, 57, -2, -2, 53, 54, 55, 56, -6});
        CharacterCreateTest.waitFor("the answer", new Phone.Check() {
            public boolean ok() throws Exception {
                // subState 2 means the server's answer has arrived and is held in message.
                return ((Byte) Phone.field(topUp, "subState")).byteValue() == 2;
            }
        });
        assertEquals("Th\u1ebb mobi s\u1ed1 seri 5678 c\u1ee7a napthe9 ch\u01b0a \u0111\u01b0\u1ee3c n\u1ea1p: m\u00e1y ch\u1ee7 th\u1eed kh\u00f4ng nh\u1eadn thanh to\u00e1n",
                Phone.field(topUp, "message"));
        Phone.press(-7);
        // Back returns to the value list, state 0, for the next test.
        assertEquals(0, ((Byte) Phone.field(topUp, "state")).byteValue());
    }

    @Test
    public void d_theSmsTopUpSendsOneMessageToTheServersNumber() throws Exception {
        // The emulator's sent list is cleared first so the count below covers only this test.
        org.microemu.cldc.sms.Connection.sent.removeAllElements();
        Phone.press(54);
        assertEquals(2, ((Byte) Phone.field(topUp, "state")).byteValue());
        Phone.press(-6);
        CharacterCreateTest.waitFor("the SMS", new Phone.Check() {
            public boolean ok() {
                return session.hasMessage;
            }
        });
        assertEquals(1, org.microemu.cldc.sms.Connection.sent.size());
        String[] sms = (String[]) org.microemu.cldc.sms.Connection.sent.elementAt(0);
        // One message goes to number 8700 with the body NAP followed by the account id.
        assertEquals("sms://8700 NAP " + account, sms[0] + " " + sms[1]);
        assertTrue(session.messageText.startsWith("Tin nh\u0103\u0301n \u0111a\u0303 g\u01b0\u0309i"));
        // the message box, back to the menu, then its back row leaves the top-up
        type(new int[] {-5, -7, 48});
        // The top-up menu is dropped and the item panel shown again.
        assertTrue(ScreenManager.current == session.client.itemPanel);
        assertNull(session.rechargeMenu);
    }
}
