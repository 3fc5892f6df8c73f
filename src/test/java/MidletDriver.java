/*
 * Test helper: starts the game's MIDlet in MicroEmulator's Headless host inside this JVM, sends
 * keys and taps as a user would, and reads the game's static state through the MIDlet's own class
 * loader (the classes the tests compile against are not the ones the emulator runs).
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

final class MidletDriver {
    static ClassLoader loader;

    /** Starts the MIDlet; extra emulator options (such as --rms file) come first. */
    static void start(String... options) throws Exception {
        String[] args = new String[options.length + 6];
        System.arraycopy(options, 0, args, 0, options.length);
        String[] rest = { "--resizableDevice", "480", "640", "--appclasspath", "target/classes", "Game_TST_2P" };
        System.arraycopy(rest, 0, args, options.length, rest.length);
        org.microemu.app.Headless.main(args);
        loader = MIDletBridge.getMIDletAccess().midlet.getClass().getClassLoader();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Field field(String cls, String name) throws Exception {
        Field f = loader.loadClass(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    static Object call(String cls, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = loader.loadClass(cls).getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    static int num(String cls, String name) throws Exception {
        return ((Integer) get(cls, name)).intValue();
    }

    /** A field of one of the game's objects. */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int intField(Object o, String name) throws Exception {
        return ((Number) field(o, name)).intValue();
    }

    /** Player 0's state: its track and chain. */
    static Object player() throws Exception {
        return java.lang.reflect.Array.get(get("Arena", "players"), 0);
    }

    /** Holds the game loop, so the test thread may change or read the game's scratch state. */
    static void paused(boolean on) throws Exception {
        set("GameConfig2", "paused", on);
        Thread.sleep(100);
    }

    static int screen() throws Exception {
        return num("GameController", "currentScreen");
    }

    /** The menu row under the cursor, as Progress.getSelectedItem gives it (read from its fields). */
    static String item() throws Exception {
        return ((String[]) get("Progress", "lines"))[num("Progress", "selected")];
    }

    /** Moves the menu cursor down onto the item and selects it; fails if the menu has no such row. */
    static void choose(Object item) throws Exception {
        for (int i = 0; i < 8 && !item.equals(item()); i++) {
            key(-2);
        }
        if (!item.equals(item())) {
            throw new AssertionError("no " + item + " in the menu");
        }
        key(-5);
    }

    /** Waits until the game shows the screen; fails after ms. */
    static void waitFor(int screen, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (screen() != screen) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screen() + " instead of " + screen);
            }
            Thread.sleep(20);
        }
    }

    /** Answers the sound question with Fire and skips logo, loading and splash to the main menu. */
    static void toMainMenu() throws Exception {
        waitFor(33, 10000);
        key(-5);
        waitFor(9, 3000);
        while (screen() != 22) {
            key(-5);
        }
    }

    /** From the main menu: Play, the first chapter (and its intro), Fire on the first level, then
     * Fire on its messages (the intro, the walls), into play. */
    static void toLevel() throws Exception {
        while (screen() != 48) {
            key(-5);
        }
        key(-5);
        for (int i = 0; i < 2; i++) {
            waitFor(57, 3000);
            key(-5);
        }
        waitFor(101, 3000);
    }

    /** A field of Progress.levels[i]. */
    static int levelField(int i, String name) throws Exception {
        Object level = ((Object[]) get("Progress", "levels"))[i];
        return level.getClass().getField(name).getInt(level);
    }

    static void setLevelField(int i, String name, int value) throws Exception {
        Object level = ((Object[]) get("Progress", "levels"))[i];
        level.getClass().getField(name).setInt(level, value);
    }

    /** Presses and releases a key, leaving the loop a few frames for each. */
    static void key(int code) throws Exception {
        DisplayAccess display = display();          // kept: the key may end the MIDlet
        display.keyPressed(code);
        Thread.sleep(120);
        display.keyReleased(code);
        Thread.sleep(120);
    }

    /** Taps the device screen (full device pixels). */
    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        Thread.sleep(120);
        display().pointerReleased(x, y);
        Thread.sleep(120);
    }

    static void sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
    }

    /** Paints the screen into a PNG, for looking at what a user sees. */
    static void shot(String path) throws Exception {
        Image img = Image.createImage(480, 640);
        display().paint(img.getGraphics());
        java.awt.Image awt = ((org.microemu.device.j2se.J2SEMutableImage) img).getImage();
        BufferedImage out = new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(awt, 0, 0, null);
        ImageIO.write(out, "png", new File(path));
    }
}
