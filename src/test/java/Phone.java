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
        }, 10000);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, giving the canvas's 100 ms frame loop time to read it. */
    static void press(int key) throws InterruptedException {
        display().keyPressed(key);
        Thread.sleep(250);
        display().keyReleased(key);
        Thread.sleep(150);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static boolean waitFor(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (check.ok()) {
                return true;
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
