import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts GameMIDlet once in MicroEmulator's headless host, as a player's phone would, and presses
 * its keys.
 */
final class Phone {
    private static boolean started = false;

    static synchronized void start() throws Exception {
        start("memory");
    }

    /**
     * Starts the phone with MicroEmulator's record store rms: "memory", or "file", which keeps the
     * records in the folder .microemulator under user.home from one start to the next.
     */
    static synchronized void start(String rms) throws Exception {
        if (started) {
            return;
        }
        started = true;
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", rms, "--appclassloader", "system", "GameMIDlet"});
        waitFor(new Check() {
            public boolean ok() throws Exception {
                // the splash is over once its normalStart has made the engine
                return GameMIDlet.getInstance() != null && field(GameMIDlet.getInstance(), "engine") != null
                        && current() instanceof MainCanvas;
            }
        }, 20000);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /**
     * Presses a key and holds it until the canvas has taken it, then releases it. MainCanvas acts
     * on a key only while it is held, and its frame can be held up for a second (the title's first
     * play() with no sound device), so the key is held until the canvas's frame loop has cleared
     * its keyCode, within the 20 seconds that the tests wait for a screen.
     */
    static void press(int key) throws InterruptedException {
        display().keyPressed(key);
        delivered = false;
        // MicroEmulator's event thread runs this once it has handed the key to the canvas
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                delivered = true;
            }
        });
        Thread.sleep(250);
        long end = System.currentTimeMillis() + 20000;
        // the key goes to what is shown when the event thread hands it on
        while ((!delivered || keyCode(current()) != -1000) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        display().keyReleased(key);
        Thread.sleep(150);
    }

    private static volatile boolean delivered;

    /** The key that a canvas (MainCanvas, GameScreen) keeps until its frame loop takes it. */
    private static int keyCode(Displayable screen) {
        try {
            return ((Integer) field(screen, "keyCode")).intValue();
        } catch (Exception e) {
            // a form or an alert keeps no key
            return -1000;
        }
    }

    /**
     * Presses a key, and again while the screen has not changed as changed tells (a press that a
     * canvas lost), within 20 seconds.
     */
    static boolean pressUntil(int key, Check changed) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            press(key);
            if (waitFor(changed, 3000)) {
                return true;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static boolean waitFor(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                if (check.ok()) {
                    return true;
                }
            } catch (RuntimeException e) {
                // a screen not built yet; the last check below reports it if it never comes
            }
            Thread.sleep(50);
        }
        return check.ok();
    }

    /** Reads a private field of one of the program's objects. */
    static Object field(Object owner, String name) throws Exception {
        Class c = owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
