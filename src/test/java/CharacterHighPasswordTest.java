import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The character screen of an account that has a high password, against the stand-in: deleting a
 * character asks for the high password; "delete" is refused, the high password deletes.
 */
public class CharacterHighPasswordTest {
    static StandInServer server;
    static int account;

    @BeforeClass
    public static void logIn() throws Exception {
        server = new StandInServer(0, 0);
        server.addAccount("nguoichoi", "matkhau1");
        account = ((Integer) ((Hashtable) Phone.field(server, "accountIds")).get("nguoichoi")).intValue();
        server.game.addRole(account, "Mot1", 0, 0, 0);
        server.game.addRole(account, "Hai2", 1, 0, 0);
        server.game.setHighPassword(account, "caocap99");
        CharacterCreateTest.logInAndChooseServer(server, "nguoichoi", "matkhau1");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** Deletes the second character with word, typed in the form that fire on the empty box opens. */
    static void deleteSecond(String word) throws Exception {
        CharacterCreateTest.waitMode(0);
        if (((Byte) Phone.field(CharacterCreateTest.screen, "selectedSlot")).byteValue() == 0) {
            Phone.press(-2);
        }
        Phone.press(-5);
        Phone.press(50);
        CharacterCreateTest.waitMode(2);
        Phone.press(-5);
        CharacterCreateTest.typeInForm(word);
        Phone.press(-5);
        CharacterCreateTest.waitFor("the server's answer", new Phone.Check() {
            public boolean ok() {
                return CharacterCreateTest.session.hasMessage;
            }
        });
    }

    @Test
    public void deleteIsRefusedAndTheHighPasswordDeletes() throws Exception {
        assertEquals(1, CharacterCreateTest.session.client.securityMode);
        deleteSecond("delete");
        assertEquals("M\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p l\u00f4\u0303i!", CharacterCreateTest.session.messageText);
        assertEquals(2, server.game.names(account).size());
        Phone.press(-5);
        deleteSecond("caocap99");
        assertEquals("Xo\u0301a tha\u0300nh c\u00f4ng", CharacterCreateTest.session.messageText);
        assertEquals("[Mot1]", server.game.names(account).toString());
        assertTrue(CharacterCreateTest.slot(1) == null);
    }
}
