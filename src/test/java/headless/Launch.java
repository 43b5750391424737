package headless;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Main;
import org.microemu.app.launcher.Launcher;

/**
 * The start command: MicroEmulator's window (org.microemu.app.Main) given the suite's JAD. Its
 * launcher in 2.0.4 reopens the JAD on Start, which builds a new list, and then starts whatever
 * that list has selected: always the first MIDlet. This start keeps the emulator as it is and
 * only carries the player's choice over: on Start it reopens the suite (so each game starts with
 * fresh classes, as on a device), selects the chosen row again and starts it.
 */
public final class Launch implements CommandListener {
    private final Launcher launcher;
    private final List list;
    private static Common common;
    private static String suite;

    private Launch(Launcher launcher, List list) {
        this.launcher = launcher;
        this.list = list;
    }

    public static void main(String[] args) throws Exception {
        Main.main(args);
        common = (Common) MIDletBridge.getMicroEmulator();
        suite = (String) field(Common.class, "midletClassOrUrl").get(common);
        while (true) {
            Launcher launcher = common.getLauncher();
            List list = launcher == null ? null : (List) field(Launcher.class, "menuList").get(launcher);
            if (list != null && !(listener(list) instanceof Launch)) {
                list.setCommandListener(new Launch(launcher, list));
            }
            Thread.sleep(200);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (suite == null) {
            launcher.commandAction(command, displayable);
            return;
        }
        try {
            int row = list.getSelectedIndex();
            Common.openMIDletUrlSafe(suite);
            Launcher fresh = common.getLauncher();
            ((List) field(Launcher.class, "menuList").get(fresh)).setSelectedIndex(row, true);
            // without a suite to reopen, the emulator starts the launcher's selected entry
            field(Common.class, "midletClassOrUrl").set(common, null);
            common.initMIDlet(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object listener(Displayable displayable) throws Exception {
        Method get = Displayable.class.getDeclaredMethod("getCommandListener");
        get.setAccessible(true);
        return get.invoke(displayable);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
