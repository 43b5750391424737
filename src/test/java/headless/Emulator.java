package headless;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoaderConfig;

/**
 * Runs one MIDlet of the suite in MicroEmulator's headless mode, as the launcher would start it,
 * and drives it the way a player does: keys through the display, commands of the shown screen.
 * The system class loader is used, so a test sees the same classes and statics as the MIDlet.
 * Record stores live in memory for the whole JVM; restart() keeps them.
 */
public final class Emulator {

    private Emulator() {
    }

    /** Starts the MIDlet class and waits until it shows something. */
    public static MIDlet start(String midletClass) {
        Headless.main(new String[] {"--usesystemclassloader", midletClass});
        waitFor("the MIDlet shows a screen", 10000, () -> current() != null);
        return MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Starts the same MIDlet again, as a new start from the launcher: its classes are loaded
     * afresh (so its statics start over, as on a device) and the record stores stay. Read the new
     * instance's state with get().
     */
    public static MIDlet restart() {
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        try {
            java.lang.reflect.Field config = Common.class.getDeclaredField("mIDletClassLoaderConfig");
            config.setAccessible(true);
            ((MIDletClassLoaderConfig) config.get(emulator)).setDelegationType("relaxed");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        emulator.initMIDlet(true);
        waitFor("the MIDlet starts again", 10000,
                () -> MIDletBridge.getCurrentMIDlet() != old && current() != null);
        return MIDletBridge.getCurrentMIDlet();
    }

    /** A static field of the running MIDlet's class of that name, as the MIDlet sees it. */
    public static Object get(String className, String field) {
        try {
            java.lang.reflect.Field f = Class.forName(className, true,
                    midlet().getClass().getClassLoader()).getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Whether the MIDlet has ended (notifyDestroyed): the emulator then shows its launcher. */
    public static boolean ended(MIDlet midlet) {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    private static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    /** The displayable now shown. */
    public static Displayable current() {
        DisplayAccess display = display();
        return display == null ? null : display.getCurrent();
    }

    /** A key press and release with the device key code (e.g. Canvas.KEY_NUM5, -1 for up, -6/-7 soft keys). */
    public static void press(int keyCode) {
        keyDown(keyCode);
        keyUp(keyCode);
    }

    public static void keyDown(int keyCode) {
        display().keyPressed(keyCode);
        sleep(60);
    }

    /** The release is lost when the press has already ended the MIDlet, as on a device. */
    public static void keyUp(int keyCode) {
        DisplayAccess display = display();
        if (display != null) {
            display.keyReleased(keyCode);
        }
        sleep(60);
    }

    /** Types each character's key ('0'-'9', '*', '#'). */
    public static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }

    /** Fires the shown screen's command whose label is given, as a press of its soft key. */
    public static void command(String label) {
        Displayable d = current();
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            for (Object c : (Vector<?>) commands.invoke(d)) {
                if (((Command) c).getLabel().equals(label)) {
                    display().commandAction((Command) c, d);
                    sleep(100);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits until the condition holds; fails with the description after the time-out. */
    public static void waitFor(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            sleep(20);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
