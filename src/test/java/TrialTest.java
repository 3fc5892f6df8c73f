import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The start, trial part: the demo settings come from the JAD (src/test/resources/demo.jad:
 * Demo-Mode 2, Demo-Levels 1, Demo-Plays 1, Buy-URL) and the demo screens 34/35/36/63 and the buy
 * link 38/39 go where GameController sends them. The last test leaves the MIDlet through the link.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrialTest {
    /** What the emulator was asked to show, such as the URL of platformRequest. */
    private static final List<String> messages = new ArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                synchronized (messages) {
                    messages.add(text);
                }
            }
        });
        MidletDriver.start("--rms", "memory", "--propertiesjad", "src/test/resources/demo.jad");
        MidletDriver.toMainMenu();
    }

    private static boolean running() {
        return "Game_TST_2P".equals(MIDletBridge.getMIDletAccess().midlet.getClass().getName());
    }

    private static Object continueItem() throws Exception {
        return MidletDriver.get("GameConfig2", "continueLabel");
    }

    /** Play shows the demo info (34), which goes on to the game; with no plays left Play shows 36. */
    @Test
    public void a_playShowsDemoInfoThenDemoOver() throws Exception {
        MidletDriver.choose(MidletDriver.get("Labels", "playLabel"));
        MidletDriver.waitFor(34, 2000);
        MidletDriver.key(-5);
        MidletDriver.waitFor(42, 2000);             // through hub 62 to the chapter list
        MidletDriver.key(-7);
        MidletDriver.waitFor(22, 2000);
        MidletDriver.set("GameConfig2", "secretTotal", Integer.valueOf(0));    // the JAD's plays used up
        MidletDriver.choose(MidletDriver.get("Labels", "playLabel"));
        MidletDriver.waitFor(36, 2000);
        MidletDriver.key(-7);
        MidletDriver.waitFor(22, 2000);             // through hub 60
    }

    /** In a level the demo's play clock runs; past Demo-Time the demo-over screen 36 shows. */
    @Test
    public void aa_playClockEndsTheDemo() throws Exception {
        MidletDriver.set("GameConfig2", "secretTotal", Integer.valueOf(1));
        MidletDriver.set("GameConfig2", "bonusPending", Boolean.FALSE);
        MidletDriver.choose(MidletDriver.get("Labels", "playLabel"));
        MidletDriver.waitFor(34, 2000);
        while (MidletDriver.screen() < 100) {      // 42, the chapter intro, 48, then the level
            MidletDriver.key(-5);
        }
        for (int i = 0; i < 2; i++) {               // the first level's messages: intro, walls
            MidletDriver.waitFor(57, 3000);
            MidletDriver.key(-5);
        }
        MidletDriver.waitFor(101, 3000);
        int played = ((Integer) MidletDriver.get("GameConfig2", "elapsedMs")).intValue();
        MidletDriver.sleep(300);
        assertTrue(((Integer) MidletDriver.get("GameConfig2", "elapsedMs")).intValue() > played);
        MidletDriver.set("GameConfig2", "timeLimit", Integer.valueOf(played));
        MidletDriver.waitFor(36, 2000);
        MidletDriver.key(-7);
        MidletDriver.waitFor(22, 2000);
        MidletDriver.set("GameConfig2", "bonusPending", Boolean.FALSE);
        MidletDriver.set("GameConfig2", "timeLimit", Integer.valueOf(600000));
    }

    /** Demo-Mode 1: the continue item shows 63, which has no buy link; back returns to the menu. */
    @Test
    public void b_demoMode1ContinueShows63() throws Exception {
        MidletDriver.set("GameConfig2", "bonusEnabled", Integer.valueOf(1));
        try {
            MidletDriver.choose(continueItem());
            MidletDriver.waitFor(63, 2000);
            MidletDriver.key(-6);
            assertEquals(63, MidletDriver.screen());
            MidletDriver.key(-7);
            MidletDriver.waitFor(22, 2000);
        } finally {
            MidletDriver.set("GameConfig2", "bonusEnabled", Integer.valueOf(2));
        }
    }

    /** Demo-Mode 2: continue shows 35, whose select opens Buy-URL (38, 39) and leaves the MIDlet. */
    @Test
    public void c_demoMode2ContinueOpensBuyLinkAndExits() throws Exception {
        MidletDriver.choose(continueItem());
        MidletDriver.waitFor(35, 2000);
        MidletDriver.key(-6);
        MidletDriver.waitFor(39, 2000);
        assertEquals("http://localhost/buy", MidletDriver.get("GameConfig2", "selectedLevel"));
        long end = System.currentTimeMillis() + 3000;
        while (running() && System.currentTimeMillis() < end) {
            MidletDriver.sleep(20);
        }
        assertFalse(running());                     // destroyed: the emulator's launcher took over
        synchronized (messages) {
            assertTrue(messages.toString(), messages.toString().contains("http://localhost/buy"));
        }
    }
}
