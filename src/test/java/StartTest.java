/*
 * Walks the start of the game in one MIDlet launched by Phone.start: the connection-type prompt,
 * the title menu's keys and wrap-around, the exit prompt's no and yes, and the setters GameMIDlet
 * offers. Tests run in name order because each leaves the canvas in the state the next expects; e_
 * in particular ends the canvas. The helpers read private fields of MainCanvas and its title
 * LoginView by reflection, and the waits poll until a screen code or selection shows up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start and the title menu, run in one MIDlet in the order a player goes through them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    /**
     * Captured once, after the splash has handed over to MainCanvas.
     */
    private static MainCanvas canvas;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        canvas = (MainCanvas) Phone.current();
    }

    /**
     * The canvas's private screen code; the tests wait for -2 (connection prompt), -8 (title), -6
     * (exit prompt) and -7 (announcement).
     */
    static byte screen() throws Exception {
        return ((Byte) Phone.field(canvas, "screen")).byteValue();
    }

    /**
     * The title view sits at renderer.login.screen inside the canvas.
     */
    static LoginView title() throws Exception {
        Object login = Phone.field(Phone.field(canvas, "renderer"), "login");
        return (LoginView) Phone.field(login, "screen");
    }

    static byte selected() throws Exception {
        return ((Byte) Phone.field(title(), "selectedIndex")).byteValue();
    }

    /**
     * Polls for up to 5 seconds; the assertion message names the entry expected.
     */
    static void assertSelected(final int index) throws Exception {
        assertTrue("entry " + index, Phone.waitFor(new Phone.Check() {
            public boolean ok() throws Exception {
                return selected() == index;
            }
        }, 5000));
    }

    static void waitScreen(final int code) throws Exception {
        assertTrue("screen " + code, Phone.waitFor(new Phone.Check() {
            public boolean ok() throws Exception {
                return screen() == code;
            }
        }, 20000));
    }

    @Test
    public void a_firstStartAsksConnectionTypeThenShowsTitleMenu() throws Exception {
        assertNotNull("the splash started the engine", Phone.field(GameMIDlet.getInstance(), "engine"));
        // A new phone has no saved settings: the connection type is asked first.
        waitScreen(-2);
        Phone.press(-2);
        Phone.press(-5);
        waitScreen(-8);
        assertEquals(2, GameData.connectType);
        // The choice has been saved, so restoring settings now succeeds.
        assertTrue(CacheRegistry.restoreSettings());
        Phone.waitFor(new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.field(title(), "buttonImages") != null;
            }
        }, 20000);
        assertEquals(0, title().screenState);
        Image[] buttons = (Image[]) Phone.field(title(), "buttonImages");
        assertEquals(5, buttons.length);
        for (int i = 0; i < buttons.length; i++) {
            assertNotNull(buttons[i]);
        }
    }

    @Test
    public void b_menuKeysMoveAndWrap() throws Exception {
        assertSelected(0);
        // Up from entry 0 wraps to the last entry, 4, and down from 4 wraps back to 0.
        Phone.press(-1);
        assertSelected(4);
        Phone.press(-2);
        assertSelected(0);
        // Digit keys move the cursor too: 8 and 6 take it forward from 0 to 2, and 2 and 4 take it
        // back to 0.
        Phone.press(56);
        Phone.press(54);
        assertSelected(2);
        Phone.press(50);
        Phone.press(52);
        assertSelected(0);
    }

    @Test
    public void c_exitPromptNoReturnsToTitle() throws Exception {
        // Up wraps to the exit entry, and fire opens the prompt, whose right soft key answers no.
        Phone.press(-1);
        Phone.press(-5);
        waitScreen(-6);
        Phone.press(-7);
        waitScreen(-8);
    }

    @Test
    public void d_wrapperSetsConnectionTypeAndRepairRestoresIt() throws Exception {
        GameMIDlet midlet = GameMIDlet.getInstance();
        midlet.setConnectType((byte) 0);
        assertEquals(0, GameData.connectType);
        GameData.connectType = 1;
        // RepairGame returns 0 and puts connectType back to 0 after it was set to 1 by hand.
        assertEquals(0, midlet.RepairGame());
        assertEquals(0, GameData.connectType);
    }

    @Test
    public void e_exitPromptYesShowsAnnouncementWhoseBackExits() throws Exception {
        // c_ left the cursor on the exit entry, so fire reopens the prompt here.
        assertEquals("the exit entry stays chosen", 4, selected());
        Phone.press(-5);
        waitScreen(-6);
        Phone.press(-6);
        waitScreen(-7);
        assertNotNull(Phone.field(canvas, "dialog"));
        Phone.press(-7);
        // The announcement's back key stops the canvas loop.
        assertFalse(((Boolean) Phone.field(canvas, "running")).booleanValue());
    }
}
