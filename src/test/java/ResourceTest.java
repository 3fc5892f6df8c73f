import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/** The resource files, read through the game's loaders under the MIDlet's class loader. */
public class ResourceTest {
    /** Exceptions the emulator logs from the game's threads (a missing chunk throws in the loader). */
    private static final List<String> thrown = new ArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                if (event.getThrowable() != null) {
                    synchronized (thrown) {
                        thrown.add(event.getMessage() + " " + event.getThrowable());
                    }
                }
            }
        });
        MidletDriver.start("--rms", "memory");
        MidletDriver.toMainMenu();
    }

    private static final Class<?>[] INT = { int.class };

    private static byte[] bytes(int id) throws Exception {
        return (byte[]) MidletDriver.call("ResourceLoader", "readBytes", INT, Integer.valueOf(id));
    }

    /** new ImageSprite(data), as Resources does, and its image. */
    private static Image image(byte[] data) throws Exception {
        Class<?> cls = MidletDriver.loader.loadClass("ImageSprite");
        Constructor<?> make = cls.getDeclaredConstructor(byte[].class);
        make.setAccessible(true);
        Field image = cls.getDeclaredField("image");
        image.setAccessible(true);
        return (Image) image.get(make.newInstance((Object) data));
    }

    private static int pixel(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }

    @Test
    public void oneOfEachKindLoadsAsTheGameLoadsIt() throws Exception {
        MidletDriver.call("GameConfig2", "setPaused", new Class[] { boolean.class }, Boolean.TRUE);
        try {
            MidletDriver.sleep(100);                // the loop stops reading and painting

            // image: the intro logo, of which GameController copies 29- and 39-pixel-wide regions
            Image logo = image((byte[]) MidletDriver.call("ResourceLoader", "loadResource", INT, Integer.valueOf(570556932)));
            assertTrue(logo.getWidth() >= 39);

            // key-recoloured image: the ball with the first two colour keys, as Resources.loadGameSprites
            Image[] balls = new Image[2];
            for (int i = 0; i < 2; i++) {
                byte[] data = (byte[]) MidletDriver.call("ResourceLoader", "applyKey", new Class[] { byte[].class, byte[].class },
                        bytes(570556985), bytes(604111163 + i));
                balls[i] = image(data);
            }
            assertEquals(balls[0].getWidth(), balls[1].getWidth());
            assertFalse(pixel(balls[0]) == pixel(balls[1]));

            // string from the language bank: the decimal of its own id
            assertEquals("570360372", MidletDriver.call("ResourceLoader", "getString", INT, Integer.valueOf(570360372)));

            // int array: the list screen 5 preloads is read from bank 9, not the one-id fallback
            int[] list = (int[]) MidletDriver.call("ResourceLoader", "getIntArray", INT, Integer.valueOf(621347312));
            assertFalse(Arrays.equals(new int[] { 621347312 }, list));
            for (int i = 0; i < list.length; i++) {
                assertNotNull(bytes(list[i]));
            }

            // font: sheet and metrics parse, so bitmap text has a height and a width
            MidletDriver.set("BitmapFont", "loaded", Boolean.FALSE);
            MidletDriver.call("BitmapFont", "load", new Class[] { int.class, int.class },
                    Integer.valueOf(570556970), Integer.valueOf(587334165));
            assertEquals(Boolean.TRUE, MidletDriver.get("BitmapFont", "loaded"));
            assertTrue(((Integer) MidletDriver.call("BitmapFont", "getLineHeight", new Class[0])).intValue() > 0);
            assertTrue(((Integer) MidletDriver.call("BitmapFont", "stringWidth", new Class[] { String.class }, "570360372")).intValue() > 0);
        } finally {
            MidletDriver.call("GameConfig2", "setPaused", new Class[] { boolean.class }, Boolean.FALSE);
        }
    }

    /** Every id read on the way from the start through the menus into a level is in the banks. */
    @Test
    public void startMenusAndALevelLogNoException() throws Exception {
        MidletDriver.waitFor(22, 2000);
        for (int i = 0; i < 8 && MidletDriver.screen() != 101; i++) {
            MidletDriver.key(-5);                   // play, chapter 1, its text, level 1, its message
            MidletDriver.sleep(200);
        }
        assertEquals(101, MidletDriver.screen());
        MidletDriver.sleep(1000);
        synchronized (thrown) {
            assertEquals("[]", thrown.toString());
        }
    }
}
