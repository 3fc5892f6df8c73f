/*
 * Starts the MIDlet once with in-memory record storage and a JAD whose Language property makes
 * ResourceLoader list its banks. It then drives the keys to check that the second bank gets chosen
 * and that the main menu shows that bank's play label.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** The language choice. The tests' JAD (src/test/resources/language.jad) sets Language to multi. */
public class LanguageTest {
    @BeforeClass
    public static void start() throws Exception {
        MidletDriver.start("--rms", "memory", "--propertiesjad", "src/test/resources/language.jad");
    }

    @Test
    public void multiListsTheBanksAndDownFireChoosesTheSecond() throws Exception {
        MidletDriver.waitFor(4, 10000);
        assertArrayEquals(new String[] { "0", "1" }, (String[]) MidletDriver.get("ResourceLoader", "bankLabels"));
        assertEquals(-1, MidletDriver.num("ResourceLoader", "activeBank"));
        // Down moves from the first bank row to the second, and fire chooses it.
        MidletDriver.key(-2);
        assertEquals("1", MidletDriver.item());
        MidletDriver.key(-5);
        assertEquals(1, MidletDriver.num("ResourceLoader", "activeBank"));
        MidletDriver.toMainMenu();                  // the sound question, logo, loading, the menu
        assertNotNull(MidletDriver.item());
        assertEquals(MidletDriver.get("Labels", "playLabel"), MidletDriver.item());
    }
}
