/*
 * Checks that saved progress is written to a file-backed record store, survives a simulated
 * restart, and that a reset made from the options menu is saved the same way. Setup points
 * user.home at a fresh temporary directory before starting the MIDlet with file storage, so
 * storeFileIn can later show that a store file was really written there. The test sets level 3's
 * fields and a chapter flag by reflection, leaves the options screen to trigger a save, and
 * reloads with restart(). It then resets through the menu, reloads again, and checks that the
 * defaults came back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/** Saved progress, kept in a real RecordStore file under a fresh user.home. */
public class SavedProgressTest {
    private static File home;

    @BeforeClass
    public static void start() throws Exception {
        // A new directory on every run means any store file found later was written by this run,
        // not left over from an earlier one.
        home = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "home").toFile();
        // Set before MidletDriver.start so the file storage started there uses this home.
        System.setProperty("user.home", home.getPath());
        MidletDriver.start("--rms", "file");
        MidletDriver.toMainMenu();
    }

    /**
     * Searches the whole tree depth first and stops at the first matching name; a null from
     * listFiles is treated as an empty directory.
     */
    private static boolean storeFileIn(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory() ? storeFileIn(files[i]) : files[i].getName().indexOf("bonzblast_0") >= 0) {
                return true;
            }
        }
        return false;
    }

    /** A restart is a fresh load (Progress.resetProgress clears memory, loadProgress reads the store). */
    private static void restart() throws Exception {
        // The order matters: memory is cleared first, so whatever loadProgress yields can only
        // come from the store.
        MidletDriver.call("Progress", "resetProgress", new Class[0]);
        MidletDriver.call("Progress", "loadProgress", new Class[0]);
    }

    @Test
    public void progressSurvivesRestartAndResetIsKept() throws Exception {
        MidletDriver.setLevelField(3, "state", 2);
        MidletDriver.setLevelField(3, "bestScore", 700);
        MidletDriver.setLevelField(3, "bestTime", 5000);
        ((boolean[]) MidletDriver.get("Progress", "chapterTextShown"))[2] = true;
        MidletDriver.choose(MidletDriver.get("Labels", "optionsLabel"));
        MidletDriver.waitFor(27, 2000);
        MidletDriver.key(-7);                               // leaving the options saves
        MidletDriver.waitFor(22, 2000);
        // Proves the save reached disk before the restart reads it back.
        assertTrue(storeFileIn(home));
        restart();
        assertEquals(2, MidletDriver.levelField(3, "state"));
        assertEquals(700, MidletDriver.levelField(3, "bestScore"));
        assertEquals(5000, MidletDriver.levelField(3, "bestTime"));
        assertTrue(((boolean[]) MidletDriver.get("Progress", "chapterTextShown"))[2]);

        MidletDriver.choose(MidletDriver.get("Labels", "optionsLabel"));                             // reset, and it stays reset
        MidletDriver.waitFor(27, 2000);
        MidletDriver.choose(MidletDriver.get("Labels", "resetLabel"));
        MidletDriver.waitFor(33, 2000);
        // As on the exit question, -2 moves to the "yes" answer and -5 confirms it.
        MidletDriver.key(-2);
        MidletDriver.key(-5);
        MidletDriver.waitFor(22, 2000);
        restart();
        // Read after a restart, so these reset values come from the store: level 3 is back to 0,
        // level 0 is back to 1 and the chapter flag is cleared.
        assertEquals(0, MidletDriver.levelField(3, "state"));
        assertEquals(1, MidletDriver.levelField(0, "state"));
        assertEquals(false, ((boolean[]) MidletDriver.get("Progress", "chapterTextShown"))[2]);
    }
}
