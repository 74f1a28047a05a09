import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Operator lookup, log in, server list and hand-over, run against the stand-in login server in the
 * order a player goes through them: the lookup on a phone started again in JVMs of its own, the
 * others in one MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    static StandInServer server;
    static MainCanvas canvas;

    @BeforeClass
    public static void startPhone() throws Exception {
        server = new StandInServer(0, 0);
        server.addAccount("nguoichoi", "matkhau1");
        server.start();
        System.setProperty("game.host", "127.0.0.1:" + server.loginPort());
        Phone.start();
        canvas = (MainCanvas) Phone.current();
        // The first start asks the connection type: "Mạng di động".
        waitScreen(-2);
        Phone.press(-5);
        assertEquals("Mạng di động", 0, GameData.connectType);
        waitFor("the title", new Phone.Check() {
            public boolean ok() throws Exception {
                return title().screenState == 0 && Phone.field(title(), "buttonImages") != null;
            }
        });
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    static Object login() throws Exception {
        return Phone.field(Phone.field(canvas, "renderer"), "login");
    }

    static LoginView title() throws Exception {
        return (LoginView) Phone.field(login(), "screen");
    }

    static void waitFor(String what, Phone.Check check) throws Exception {
        assertTrue(what, Phone.waitFor(check, 20000));
    }

    static void waitScreen(final int code) throws Exception {
        waitFor("screen " + code, new Phone.Check() {
            public boolean ok() throws Exception {
                return ((Byte) Phone.field(canvas, "screen")).byteValue() == code;
            }
        });
    }

    static void waitCurrent(final Class type) throws Exception {
        waitFor(type.getName(), new Phone.Check() {
            public boolean ok() {
                return type.isInstance(Phone.current());
            }
        });
    }

    /** Fills the open AccountForm's fields (null leaves one as it is) and presses its confirm key. */
    static void confirmForm(String[] fields, String[] values) throws Exception {
        waitCurrent(AccountForm.class);
        AccountForm form = (AccountForm) Phone.current();
        for (int i = 0; i < fields.length; i++) {
            ((TextField) Phone.field(form, fields[i])).setString(values[i]);
        }
        form.commandAction((Command) Phone.field(form, "confirmCommand"), form);
    }

    static void logIn(String account, String password) throws Exception {
        Phone.press(-5);
        confirmForm(new String[] {"accountField", "passwordField"}, new String[] {account, password});
    }

    /**
     * One start of a phone whose records MicroEmulator keeps in files under user.home, in a JVM of
     * its own (a_ runs it): a new phone chooses "Mạng di động", then the title's register entry is
     * chosen and the account that its form offers is printed.
     */
    public static void main(String[] args) throws Exception {
        try {
            Phone.start("file");
            canvas = (MainCanvas) Phone.current();
            if (((Byte) Phone.field(canvas, "screen")).byteValue() == -2) {
                Phone.press(-5);
            }
            // where the operator lookup runs, the title comes once it is over
            waitFor("the title", new Phone.Check() {
                public boolean ok() throws Exception {
                    return title().screenState == 0 && Phone.field(title(), "buttonImages") != null;
                }
            });
            Phone.press(-2);
            Phone.press(-5);
            waitCurrent(AccountForm.class);
            System.out.println("offered: " + ((TextField) Phone.field(Phone.current(), "accountField")).getString());
        } finally {
            // the phone's threads would keep the JVM
            System.exit(0);
        }
    }

    @Test
    public void a_mobileNetworkLooksUpTheOperatorIdAtTheStartWhereTheKeptCountReachesZero() throws Exception {
        // The count of starts to the lookup begins at 2 and is kept with the settings: the phone
        // is started again, each time in a JVM of its own, on the records that the last start kept.
        File home = Files.createTempDirectory(new File("target").toPath(), "phone").toFile();
        String[] offered = {"nguoichoi1", "nguoichoi1", "84900000001"};
        for (int start = 1; start <= 3; start++) {
            File out = new File(home, "start" + start + ".txt");
            Process phone = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-Djava.awt.headless=true", "-Duser.home=" + home, "-Dgame.host=127.0.0.1:" + server.loginPort(),
                    "-cp", System.getProperty("java.class.path"), "LoginTest").redirectErrorStream(true).redirectOutput(out).start();
            phone.waitFor(120, TimeUnit.SECONDS);
            phone.destroy();
            assertTrue("start " + start + " offers " + offered[start - 1] + ", see " + out,
                    Files.readAllLines(out.toPath(), StandardCharsets.UTF_8).contains("offered: " + offered[start - 1]));
        }
    }

    @Test
    public void b_logInChecksTheFormThenShowsTheServersMessage() throws Exception {
        logIn("", "matkhau1");
        waitCurrent(Alert.class);
        assertEquals("Ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng th\u00ea\u0309 \u0111\u00ea\u0309 tr\u00f4\u0301ng",
                ((Alert) Phone.current()).getString());
        confirmForm(new String[] {"accountField", "passwordField"}, new String[] {"nguoichoi", "saimatkhau"});
        waitCurrent(MainCanvas.class);
        waitFor("the server's message", new Phone.Check() {
            public boolean ok() throws Exception {
                return ((Byte) Phone.field(login(), "mode")).byteValue() == 1;
            }
        });
        assertEquals("M\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng \u0111u\u0301ng", Phone.field(login(), "message"));
        Phone.press(-7);
        assertEquals(0, title().screenState);
    }

    @Test
    public void c_serverListShowsADescriptionAsNoticeAndGoesBack() throws Exception {
        logIn("nguoichoi", "matkhau1");
        waitScreen(-5);
        String[][] rows = (String[][]) Phone.field(canvas, "serverTable");
        assertEquals(2, rows.length);
        assertEquals("Ba\u0309o tri\u0300", rows[1][3]);
        Phone.press(-2);
        RowTable list = (RowTable) ((Stage) Phone.field(canvas, "listScreen")).getElement((byte) 0);
        assertEquals(1, list.index);
        Phone.press(-5);
        assertEquals(1, ((Byte) Phone.field(canvas, "networkIndex")).byteValue());
        assertTrue("the notice", GameData.paintPending);
        Phone.press(-7);
        waitScreen(-8);
        waitFor("the title again", new Phone.Check() {
            public boolean ok() throws Exception {
                return title().screenState == 0;
            }
        });
    }

    @Test
    public void d_enterOnTheGoodRowHandsOverToTheGame() throws Exception {
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                return !GameData.paintPending;
            }
        }, 20000);
        logIn("nguoichoi", "matkhau1");
        waitScreen(-5);
        String host = ((String[][]) Phone.field(canvas, "serverTable"))[0][2];
        Phone.press(-5);
        assertEquals("socket://" + host, GameConnection.url);
        assertEquals(1, GameData.serverId);
        waitFor("the login canvas ends", new Phone.Check() {
            public boolean ok() throws Exception {
                return !((Boolean) Phone.field(canvas, "running")).booleanValue();
            }
        });
    }
}
