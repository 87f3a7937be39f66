import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.CommandUI;

/**
 * Boots MicroEmulator in this JVM with no window, as the tests' host, and starts BricksMix through
 * it. The record stores live in memory for the whole test run, so a second start sees what the
 * first one saved.
 */
public class Emulator {
    private static Common common;
    private static BricksMix midlet;

    /**
     * Returns the running BricksMix, started once for all tests, on its main menu with the idle
     * commands: a game left running is given up first.
     */
    public static BricksMix start() throws Exception {
        if (midlet == null) {
            return restart();
        }
        if (labels(midlet).contains("Give up") || current(midlet) != midlet.mainMenu) {
            midlet.display.setCurrent(midlet.mainMenu);
            waitFor(midlet, midlet.mainMenu);
            if (labels(midlet).contains("Give up")) {
                command(midlet, "Give up");
            }
        }
        return midlet;
    }

    /** Starts a new BricksMix in the emulator, as a new run of the program, and waits for its main menu. */
    public static BricksMix restart() throws Exception {
        if (common == null) {
            final DisplayComponent displayComponent = new NoUiDisplayComponent();
            final InputMethod inputMethod = new J2SEInputMethod();
            final FontManager fontManager = new J2SEFontManager();
            EmulatorContext context = new EmulatorContext() {
                DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

                public DisplayComponent getDisplayComponent() {
                    return displayComponent;
                }

                public InputMethod getDeviceInputMethod() {
                    return inputMethod;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fontManager;
                }

                public java.io.InputStream getResourceAsStream(String name) {
                    return BricksMix.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            common = new Common(context);
            common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system", "BricksMix")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
        }
        common.initMIDlet(true);
        midlet = (BricksMix) MIDletBridge.getCurrentMIDlet();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return midlet.display != null && current(midlet) == midlet.mainMenu;
            }
        });
        return midlet;
    }

    public static Displayable current(BricksMix midlet) {
        return midlet.display.getCurrent();
    }

    /** Waits until the screen is the current one; setCurrent takes effect on the event thread. */
    public static void waitFor(final BricksMix midlet, final Displayable screen) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return current(midlet) == screen;
            }
        });
    }

    /** The labels of the current screen's Commands, sorted. */
    public static java.util.List<String> labels(BricksMix midlet) {
        java.util.List<String> labels = new ArrayList<String>();
        for (Object command : display(midlet).getCurrentUI().getCommandsUI()) {
            labels.add(((CommandUI) command).getCommand().getLabel());
        }
        java.util.Collections.sort(labels);
        return labels;
    }

    /** Fires the current screen's Command that has this label, as its soft key would. */
    public static void command(BricksMix midlet, String label) throws Exception {
        for (Object command : display(midlet).getCurrentUI().getCommandsUI()) {
            final Command c = ((CommandUI) command).getCommand();
            if (c.getLabel().equals(label)) {
                final DisplayAccess display = display(midlet);
                final Displayable screen = current(midlet);
                onEventThread(midlet, new Runnable() {
                    public void run() {
                        display.commandAction(c, screen);
                    }
                });
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + labels(midlet));
    }

    /** Runs the task on the emulator's event thread, where keys and Commands arrive, and waits for it. */
    private static void onEventThread(BricksMix midlet, final Runnable task) throws Exception {
        final boolean[] done = new boolean[1];
        midlet.display.callSerially(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    done[0] = true;
                }
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    private static DisplayAccess display(BricksMix midlet) {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key on the current screen, by its raw key code. */
    public static void key(BricksMix midlet, int keyCode) throws Exception {
        press(midlet, keyCode, true);
        press(midlet, keyCode, false);
    }

    /** Holds a key down until the condition holds, then lets it go. */
    public static void hold(BricksMix midlet, int keyCode, Callable<Boolean> until) throws Exception {
        press(midlet, keyCode, true);
        try {
            waitUntil(until);
        } finally {
            press(midlet, keyCode, false);
        }
    }

    private static void press(BricksMix midlet, final int keyCode, final boolean down) throws Exception {
        final DisplayAccess display = display(midlet);
        onEventThread(midlet, new Runnable() {
            public void run() {
                if (down) {
                    display.keyPressed(keyCode);
                } else {
                    display.keyReleased(keyCode);
                }
            }
        });
    }

    /** Waits up to ten seconds for the condition, and fails if it never holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
