import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Menus, texts and saved progress, each job reached from the main menu with keys. */
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        MidletDriver.start("--rms", "memory");
        MidletDriver.toMainMenu();
    }

    /** Each job starts at the main menu with fresh progress. */
    @Before
    public void mainMenu() throws Exception {
        for (int i = 0; i < 8 && MidletDriver.screen() != 22; i++) {
            MidletDriver.key(MidletDriver.screen() == 33 ? -5 : -7);    // 33: cursor 0 = "no"
        }
        MidletDriver.waitFor(22, 2000);
        MidletDriver.call("Progress", "resetProgress", new Class[0]);
    }

    private static Object label(String name) throws Exception {
        return MidletDriver.get("Labels", name);
    }

    /** The title the menu box shows. */
    private static String title() throws Exception {
        return new String((char[]) MidletDriver.get("Progress", "titleChars"));
    }

    private static boolean sound() throws Exception {
        return ((Boolean) MidletDriver.get("SoundPlayer", "soundEnabled")).booleanValue();
    }

    /** Waits until the selected row ends with the on or off label (toggling starts a player, which takes a while here). */
    private static void waitForItemEnding(Object suffix) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (!MidletDriver.item().endsWith(" " + suffix) && System.currentTimeMillis() < end) {
            MidletDriver.sleep(20);
        }
        assertEquals(label("soundLabel") + " " + suffix, MidletDriver.item());
    }

    @Test
    public void optionsSoundToggleFlipsLabelAndSound() throws Exception {
        MidletDriver.choose(label("optionsLabel"));
        MidletDriver.waitFor(27, 2000);
        boolean before = sound();
        waitForItemEnding(label(before ? "onLabel" : "offLabel"));
        MidletDriver.key(-5);
        waitForItemEnding(label(before ? "offLabel" : "onLabel"));
        assertEquals(!before, sound());
        assertEquals(!before, MidletDriver.get("SoundPlayer", "player") != null);   // on plays, off stops
        MidletDriver.key(-5);
        waitForItemEnding(label(before ? "onLabel" : "offLabel"));
        assertEquals(before, sound());
        assertEquals(before, MidletDriver.get("SoundPlayer", "player") != null);
        assertEquals(27, MidletDriver.screen());
    }

    @Test
    public void optionsResetAsksAndClearsProgress() throws Exception {
        MidletDriver.setLevelField(0, "state", 2);
        MidletDriver.setLevelField(0, "bestScore", 500);
        MidletDriver.setLevelField(1, "state", 1);
        MidletDriver.choose(label("optionsLabel"));
        MidletDriver.waitFor(27, 2000);
        MidletDriver.choose(label("resetLabel"));
        MidletDriver.waitFor(33, 2000);
        assertEquals(label("noLabel"), MidletDriver.item());         // the question starts on "no"
        assertEquals(1, MidletDriver.levelField(1, "state"));
        MidletDriver.key(-2);
        MidletDriver.key(-5);                           // "yes" -> 50 clears -> 60 -> main menu
        MidletDriver.waitFor(22, 2000);
        assertEquals(1, MidletDriver.levelField(0, "state"));
        assertEquals(0, MidletDriver.levelField(0, "bestScore"));
        assertEquals(0, MidletDriver.levelField(1, "state"));
    }

    @Test
    public void helpTopicsOpenTheirTexts() throws Exception {
        MidletDriver.choose(label("helpLabel"));
        MidletDriver.waitFor(28, 2000);
        for (int k = 0; k < 3; k++) {
            MidletDriver.choose(label("helpTopic" + (k + 1)));
            MidletDriver.waitFor(58, 2000);
            assertEquals(3, MidletDriver.num("Progress", "mode"));
            assertEquals(label("helpTopic" + (k + 1)), title());
            assertEquals(MidletDriver.call("ResourceLoader", "getString", new Class[] { int.class }, 570360253 + k),
                    ((String[]) MidletDriver.get("Progress", "lines"))[0]);
            MidletDriver.key(-7);
            MidletDriver.waitFor(28, 2000);
        }
    }

    @Test
    public void aboutShowsItsText() throws Exception {
        MidletDriver.choose(label("aboutLabel"));
        MidletDriver.waitFor(29, 2000);
        assertEquals(3, MidletDriver.num("Progress", "mode"));
        assertEquals(label("aboutLabel"), title());
        MidletDriver.key(-7);
        MidletDriver.waitFor(22, 2000);
    }

    private static void setUnlocked(int i, boolean value) throws Exception {
        ((boolean[]) MidletDriver.get("Progress", "chapterTextShown"))[i] = value;
    }

    /** The best-score line the level select builds for the level under the cursor. */
    private static String scoreLine() throws Exception {
        return new String((char[]) MidletDriver.get("Progress", "line2Buffer"), 0, MidletDriver.num("Progress", "line2Length"));
    }

    @Test
    public void playChaptersIntroAndLevelSelect() throws Exception {
        setUnlocked(0, false);
        MidletDriver.setLevelField(1, "state", 1);                   // level 2 played, level 3 locked
        MidletDriver.setLevelField(0, "bestScore", 1234);
        MidletDriver.choose(label("playLabel"));
        MidletDriver.waitFor(42, 2000);
        assertEquals(label("difficultyLabel0"), MidletDriver.item());
        MidletDriver.key(-2);                           // chapters 2 and 3 locked: the cursor stays
        assertEquals(label("difficultyLabel0"), MidletDriver.item());
        MidletDriver.setLevelField(10, "state", 1);                  // chapter 2 open
        MidletDriver.key(-2);
        assertEquals(label("difficultyLabel1"), MidletDriver.item());
        MidletDriver.key(-1);
        MidletDriver.key(-5);
        MidletDriver.waitFor(59, 2000);                 // first time: the chapter's intro text
        MidletDriver.key(-5);
        MidletDriver.waitFor(48, 2000);
        assertEquals(2, MidletDriver.num("Progress", "mode"));
        assertEquals(1, MidletDriver.num("Progress", "selected"));   // starts on the last playable level
        MidletDriver.key(-3);
        assertEquals(0, MidletDriver.num("Progress", "levelIndex"));
        assertEquals(new String((char[]) label("bestScoreChars")) + " 1234", scoreLine());
        MidletDriver.key(-4);
        MidletDriver.key(-4);                           // level 3 is locked: the cursor stays on 2
        assertEquals(1, MidletDriver.num("Progress", "selected"));
        assertEquals(1, MidletDriver.num("Progress", "levelIndex"));
        assertEquals(new String((char[]) label("bestScoreChars")) + " " + new String((char[]) label("noScoreChars")), scoreLine());
        MidletDriver.key(-7);
        MidletDriver.waitFor(22, 2000);
        MidletDriver.choose(label("playLabel"));
        MidletDriver.waitFor(42, 2000);
        assertEquals(label("difficultyLabel0"), MidletDriver.item());
        MidletDriver.key(-5);                           // second time: straight to the level select
        MidletDriver.waitFor(48, 2000);
    }

    @Test
    public void optionsFromPauseMenuHaveNoReset() throws Exception {
        MidletDriver.choose(label("playLabel"));
        MidletDriver.waitFor(42, 2000);
        MidletDriver.key(-5);                           // chapter 1: intro text, level select, play
        for (int i = 0; i < 20 && MidletDriver.screen() != 32; i++) {
            MidletDriver.key(MidletDriver.screen() == 101 ? -7 : -5);
        }
        MidletDriver.waitFor(32, 2000);
        MidletDriver.choose(label("optionsLabel"));
        MidletDriver.waitFor(27, 2000);
        assertEquals(1, ((String[]) MidletDriver.get("Progress", "lines")).length);
        MidletDriver.key(-7);
        MidletDriver.waitFor(32, 2000);
        MidletDriver.choose(label("mainMenuLabel"));
        MidletDriver.waitFor(33, 2000);
        MidletDriver.key(-2);
        MidletDriver.key(-5);
        MidletDriver.waitFor(22, 2000);
    }

    private static Object progress(String name, int a, int b) throws Exception {
        return MidletDriver.call("Progress", name, new Class[] { int.class, int.class }, a, b);
    }

    private static Object progress(String name, int chapter) throws Exception {
        return MidletDriver.call("Progress", name, new Class[] { int.class }, chapter);
    }

    /** The save-side rules the level select and results rest on. */
    @Test
    public void progressRulesOpenLevelsKeepBestsAndFindLastPlayable() throws Exception {
        progress("storeRating", 0, 2);                 // done within par
        progress("storeRating", 0, 1);                 // a worse rating later keeps the best
        assertEquals(2, MidletDriver.levelField(0, "state"));
        assertEquals(1, MidletDriver.levelField(1, "state"));        // and the next level is open
        MidletDriver.setLevelField(6, "state", 2);
        progress("storeRating", 5, 1);                 // an open next level keeps its rating
        assertEquals(2, MidletDriver.levelField(6, "state"));
        assertEquals(6, progress("lastPlayableLevel", 0));     // the last open level, gaps and all
        assertEquals(0, progress("lastPlayableLevel", 1));     // none open: the first
        assertEquals(Boolean.FALSE, progress("isUnlocked", 1));
        progress("storeRating", 9, 1);                 // a chapter's last level opens the next chapter
        assertEquals(Boolean.TRUE, progress("isUnlocked", 1));
        progress("storeRating", 29, 1);                // the very last level has no next one
        assertEquals(1, MidletDriver.levelField(29, "state"));
        assertEquals(9, progress("lastPlayableLevel", 2));

        progress("storeBestTime", 0, 5000);              // no time yet (0): the first one counts
        assertEquals(5000, MidletDriver.levelField(0, "bestTime"));
        progress("storeBestTime", 0, 7000);
        assertEquals(5000, MidletDriver.levelField(0, "bestTime"));
        progress("storeBestTime", 0, 3000);
        assertEquals(3000, MidletDriver.levelField(0, "bestTime"));
    }
}
