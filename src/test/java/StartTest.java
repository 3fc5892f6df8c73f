import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start, from launch to the main menu and out again. */
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        MidletDriver.start("--rms", "memory");
    }

    @Test
    public void startReachesMainMenuAndExits() throws Exception {
        MidletDriver.waitFor(33, 10000);
        MidletDriver.tap(240, 320);                 // a tap answers the sound question like Fire
        MidletDriver.waitFor(9, 3000);
        while (MidletDriver.screen() != 22) {       // any key skips logo, loading and splash
            MidletDriver.key(-5);
        }
        int before = ((Integer) MidletDriver.get("Progress", "selected")).intValue();
        MidletDriver.key(-2);
        assertEquals(before + 1, ((Integer) MidletDriver.get("Progress", "selected")).intValue());
        org.microemu.MIDletAccess app = org.microemu.MIDletBridge.getMIDletAccess();
        app.pauseApp();                             // the host pauses the MIDlet: the game stops
        MidletDriver.key(-2);
        assertEquals(before + 1, ((Integer) MidletDriver.get("Progress", "selected")).intValue());
        app.startApp();                             // and resumes it, with the key pressed meanwhile
        MidletDriver.sleep(200);
        assertEquals(before + 2, ((Integer) MidletDriver.get("Progress", "selected")).intValue());
        MidletDriver.key(-7);                       // the soft key asks to exit
        MidletDriver.waitFor(33, 2000);
        MidletDriver.key(-2);                       // "yes"
        MidletDriver.key(-5);
        MidletDriver.waitFor(39, 2000);
    }
}
