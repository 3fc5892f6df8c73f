/*
 * Plays the game from the level select through a level, on one emulated MIDlet whose record
 * storage is kept in memory: the intro messages, the pause menu and its branches, a won level and
 * a lost one. Each test presses Fire (-5), key -7 and the cursor keys. It then waits for screen
 * ids with waitFor and for GameFlow states with waitState. The tests run in name order on the same
 * MIDlet, and each a-numbered test starts on the screen the one before it left, so renaming or
 * reordering them breaks the run. Game state is read through MidletDriver's class loader, and a4
 * and a5 also change it by calling the game's own static methods.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * From the level select into a level, pause, in-game messages, level won and level lost,
 * and back. The tests run in order on one MIDlet: each goes on from where the one before ended.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    @BeforeClass
    public static void start() throws Exception {
        // Record storage lives in memory, so the progress that a4 saves lasts only for this run of
        // the class.
        MidletDriver.start("--rms", "memory");
        MidletDriver.toMainMenu();
        // This leaves the MIDlet on the level select (screen 48), which is where a1's Fire expects
        // to start.
        toLevelSelect();
    }

    @Test
    public void a1_fireInLevelSelectStartsLevel() throws Exception {
        MidletDriver.key(-5);
        MidletDriver.waitFor(101, 3000);
        waitState(4, 2000);
        // Three x, y pairs give three colours: the centre of the 480x640 device, a point near the
        // top-left corner and a point near the bottom centre.
        int[] px = pixels(new int[] { 240, 320, 10, 10, 240, 560 });
        // pixels masks out alpha, so 0 here means pure black.
        assertNotEquals("the board, not the menu's black", 0, px[0]);
        assertNotEquals("the HUD bar over the board", px[0], px[1]);
        assertNotEquals("the launcher over the board", px[0], px[2]);
    }

    @Test
    public void a2_introMessageShowsOverGameAndFireReturnsToPlay() throws Exception {
        // The level opens on message screen 57 while GameFlow stays at 4, and a non-black centre
        // pixel shows the board is drawn behind the message.
        MidletDriver.waitFor(57, 3000);
        assertEquals(MidletDriver.get("Labels", "introBody"), lines()[0]);
        assertEquals(MidletDriver.get("Labels", "introTitle"), new String((char[]) MidletDriver.get("Progress", "titleChars")));
        assertEquals(4, state());                   // the game waits behind the message
        assertNotEquals(0, pixels(new int[] { 240, 320 })[0]);
        MidletDriver.key(-5);
        MidletDriver.waitFor(57, 2000);             // then, once, the message of a level with walls
        assertEquals(MidletDriver.get("Labels", "bossBody"), lines()[0]);
        MidletDriver.key(-5);
        MidletDriver.waitFor(101, 2000);
        // GameFlow moves from 4 to 5 only after both messages are gone.
        waitState(5, 2000);
        assertTrue((Boolean) MidletDriver.get("Progress", "started"));
    }

    /** Comes after the message, whose screen leaves the soft keys without the pause command. */
    @Test
    public void a3_pauseMenuResumesHelpOptionsAndMainMenu() throws Exception {
        MidletDriver.key(-7);
        MidletDriver.waitFor(32, 2000);
        // front gives segment:offset of the leading ball. The string is the same after 400 ms
        // while paused, and it differs after resume once the chain has moved.
        String at = front();
        MidletDriver.sleep(400);
        assertEquals("the chain waits while paused", at, front());
        MidletDriver.choose(MidletDriver.get("Labels", "resumeLabel"));
        MidletDriver.waitFor(101, 2000);
        assertEquals(5, state());
        MidletDriver.sleep(300);
        assertNotEquals("and goes on after resume", at, front());

        // Key -7 from play opens the pause menu (32), and the same key brings help (28) and
        // options (27) back to it.
        MidletDriver.key(-7);
        MidletDriver.waitFor(32, 2000);
        MidletDriver.choose(MidletDriver.get("Labels", "helpLabel"));
        MidletDriver.waitFor(28, 2000);
        MidletDriver.key(-7);
        MidletDriver.waitFor(32, 2000);
        MidletDriver.choose(MidletDriver.get("Labels", "optionsLabel"));
        MidletDriver.waitFor(27, 2000);
        assertFalse("no progress reset in play", java.util.Arrays.asList(lines()).contains(MidletDriver.get("Labels", "resetLabel")));
        MidletDriver.key(-7);
        MidletDriver.waitFor(32, 2000);
        // The confirmation on screen 33 takes Fire on its first cursor back to pause; Down then
        // Fire leaves to the main menu (22).
        MidletDriver.choose(MidletDriver.get("Labels", "mainMenuLabel"));
        MidletDriver.waitFor(33, 2000);
        MidletDriver.key(-5);                       // the cursor starts on "no"
        MidletDriver.waitFor(32, 2000);
        MidletDriver.choose(MidletDriver.get("Labels", "mainMenuLabel"));
        MidletDriver.waitFor(33, 2000);
        MidletDriver.key(-2);
        MidletDriver.key(-5);
        MidletDriver.waitFor(22, 2000);
    }

    @Test
    public void a4_targetScoreWinsSavesAndOpensNextLevel() throws Exception {
        // a3 ended on the main menu, so the level select is reached again, with levelIndex on the
        // first level.
        toLevelSelect();
        assertEquals(0, MidletDriver.get("Progress", "levelIndex"));
        MidletDriver.key(-5);
        MidletDriver.waitFor(101, 3000);
        waitState(5, 2000);
        MidletDriver.key(-7);                       // the game holds still while the test acts for it
        MidletDriver.waitFor(32, 2000);
        int target = ((Integer) MidletDriver.get("Score", "target")).intValue();
        // Adding exactly the target score ends the level: GameFlow is at 7 before the game is
        // resumed.
        MidletDriver.call("Score", "addScore", new Class<?>[] { int.class }, target);
        assertEquals(7, state());
        // the player pops the balls left on the track; the tally waits for that
        MidletDriver.call("Collision", "clearChain", new Class<?>[] { game("GameState2") }, MidletDriver.player());
        MidletDriver.choose(MidletDriver.get("Labels", "resumeLabel"));
        // The result screen (51) is given up to 10 s to appear.
        MidletDriver.waitFor(51, 10000);
        int score = score();
        assertTrue("the tally adds to the score", score > target);
        // The result text holds the score label, a space and the final score, which the tally has
        // raised above the target.
        assertTrue(lines()[0].contains(MidletDriver.get("Labels", "scoreLabel") + " " + score));
        assertTrue(lines()[0].contains((String) MidletDriver.get("Labels", "timeLabel")));
        // Reloading from record storage shows the win was saved: level 0 has this score as its
        // best, and level 1's state is no longer 0.
        MidletDriver.call("Progress", "loadProgress", new Class<?>[0]);
        assertEquals(score, MidletDriver.levelField(0, "bestScore"));
        assertNotEquals(0, MidletDriver.levelField(1, "state"));
        MidletDriver.key(-5);
        MidletDriver.waitFor(48, 2000);
        assertEquals(1, MidletDriver.get("Progress", "levelIndex"));
    }

    @Test
    public void a5_chainAtEndLosesAndRetryRestartsOrLeaves() throws Exception {
        MidletDriver.key(-5);                       // level 2, chosen in the level select
        MidletDriver.waitFor(101, 3000);
        waitState(5, 2000);
        // rush drives the chain to the end of the track, and the loss shows the restart prompt on
        // screen 33 within 15 s.
        rush();
        MidletDriver.waitFor(33, 15000);
        assertEquals(MidletDriver.get("Labels", "restartPrompt"), new String((char[]) MidletDriver.get("Progress", "titleChars")));
        // A lost level saves nothing: level 1 keeps no best score and level 2 stays at state 0.
        assertEquals(0, MidletDriver.levelField(1, "bestScore"));
        assertEquals(0, MidletDriver.levelField(2, "state"));
        MidletDriver.key(-5);                       // the cursor starts on "yes"
        MidletDriver.waitFor(101, 3000);
        waitState(5, 2000);
        // The retry starts afresh, with score 0 and a new chain whose front ball is on segment 0.
        assertEquals(0, score());
        assertTrue("a new chain at the start", front().startsWith("0:"));
        rush();
        MidletDriver.waitFor(33, 15000);
        MidletDriver.key(-1);                       // "no"
        MidletDriver.key(-5);
        MidletDriver.waitFor(22, 2000);
    }

    /** From the main menu: Play, the first chapter, its intro text if any, to the level select. */
    private static void toLevelSelect() throws Exception {
        MidletDriver.choose(MidletDriver.get("Labels", "playLabel"));
        long end = System.currentTimeMillis() + 5000;
        while (MidletDriver.screen() != 48) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + MidletDriver.screen() + " instead of 48");
            }
            int s = MidletDriver.screen();
            // Screens 42 and 59 wait for Fire; any other screen before 48 is waited out in 20 ms
            // steps, for at most 5 s in all.
            if (s == 42 || s == 59) {
                MidletDriver.key(-5);
            } else {
                MidletDriver.sleep(20);
            }
        }
    }

    /** The chain rushes as the rush motion row of the game makes it. */
    private static void rush() throws Exception {
        // Motion row 3 is passed along with player 0's state.
        MidletDriver.call("Collision", "setMotion", new Class<?>[] { int.class, game("GameState2") }, 3, MidletDriver.player());
    }

    private static void waitState(int state, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (state() != state) {
            if (System.currentTimeMillis() > end) {
                // The state is read again for the message, so a failure shows where the game
                // stopped.
                throw new AssertionError("state " + state() + " instead of " + state);
            }
            MidletDriver.sleep(20);
        }
    }

    private static int state() throws Exception {
        return ((Integer) MidletDriver.get("GameFlow", "state")).intValue();
    }

    private static int score() throws Exception {
        return ((Integer) MidletDriver.get("Score", "score")).intValue();
    }

    private static String[] lines() throws Exception {
        return (String[]) MidletDriver.get("Progress", "lines");
    }

    private static Class<?> game(String name) throws Exception {
        // A Class from the test's own loader would not match the game's method signatures, so
        // getDeclaredMethod needs this one.
        return MidletDriver.loader.loadClass(name);
    }

    /** Segment and offset of the front ball of player 0's chain. */
    private static String front() throws Exception {
        Object list = MidletDriver.field(MidletDriver.player(), "unitList");
        Object node = MidletDriver.field(list, "next");
        // unitList is a circular list whose head is a sentinel, so a next that points back to it
        // means no ball is on the track.
        if (node == list) {
            return "empty";
        }
        Object ball = MidletDriver.field(node, "entity");
        // A front ball on segment 0 at offset 12 gives "0:12", which is the form a5 checks with
        // startsWith.
        return MidletDriver.field(ball, "segment") + ":" + MidletDriver.field(ball, "offset");
    }

    /** RGB of the screen at the given device points (x, y pairs). */
    private static int[] pixels(int[] points) throws Exception {
        // The screen passes through a temporary PNG because MidletDriver.shot writes to a path;
        // the file is deleted once it is read.
        File file = File.createTempFile("play", ".png");
        MidletDriver.shot(file.getPath());
        BufferedImage image = ImageIO.read(file);
        file.delete();
        // An odd count drops the last value; for example, {240, 320, 10, 10} gives two colours.
        int[] rgb = new int[points.length / 2];
        for (int i = 0; i < rgb.length; i++) {
            // The mask keeps 0xRRGGBB without alpha, so black compares as 0.
            rgb[i] = image.getRGB(points[2 * i], points[2 * i + 1]) & 0xFFFFFF;
        }
        return rgb;
    }
}
