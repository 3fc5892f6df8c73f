/*
 * Checks the track geometry in Collision by reflection against the player of a started level,
 * along with SweepTest's moving-circle contact and CollisionMath's segment crossing. PX is the
 * fixed-point scale, so every pixel value passed in is multiplied by 1024. Tests that read
 * positions pause the game so the loop cannot move anything between calls, and they unpause in
 * finally. The test order is not fixed, so each test that needs live play first calls playing() to
 * get back to state 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The track. The layout's track (tools/leveldata.py: (0,48) (224,48) (224,176) (40,176),
 * segments of 224, 128 and 184 px) as players[0] holds it in a started level: places on it, steps
 * along it across corners, the chain moving along it, the end check and the shot sweep.
 */
public class TrackTest {
    private static final int PX = 1024;

    @BeforeClass
    public static void start() throws Exception {
        MidletDriver.start("--rms", "memory");
        MidletDriver.toMainMenu();
        MidletDriver.toLevel();
    }

    @Test
    public void trackPointAndStepsAcrossCorners() throws Exception {
        Object p = MidletDriver.player();
        MidletDriver.paused(true);
        try {
            Object v = vec();
            // Segment 1 runs from (224,48) to (224,176) and is 128 px long, so an offset of 64 px
            // lands at its midpoint, (224,112).
            call("trackPoint", new Class<?>[] { v.getClass(), int.class, int.class, p.getClass() }, v, 64 * PX, 1, p);
            assertEquals(224 * PX, MidletDriver.intField(v, "x"));     // half way down the right side
            assertEquals(112 * PX, MidletDriver.intField(v, "y"));
            // Segment -1 is the lead-in that extends to the left of (0,48), so an offset of -5 px
            // gives x = -5.
            call("trackPoint", new Class<?>[] { v.getClass(), int.class, int.class, p.getClass() }, v, -5 * PX, -1, p);
            assertEquals(-5 * PX, MidletDriver.intField(v, "x"));      // the lead-in before the first point
            assertEquals(48 * PX, MidletDriver.intField(v, "y"));

            // 200 + 50 = 250 passes the 224 px end of segment 0 by 26, giving segment 1 at offset
            // 26.
            step("stepAlong", 0, 200, 50, p);       // over the first corner
            assertEquals(1, MidletDriver.get("Collision", "foundIndex"));
            assertEquals(26 * PX, MidletDriver.get("Collision", "foundOffset"));
            // 10 - 30 = -20 crosses back into segment 0, giving 224 - 20 = 204.
            step("stepBack", 1, 10, 30, p);         // back over it
            assertEquals(0, MidletDriver.get("Collision", "nearIndex"));
            assertEquals(204 * PX, MidletDriver.get("Collision", "nearOffset"));
            // Segment 2 is 184 px long; 180 + 10 = 190 overshoots by 6, giving index 3, which
            // equals the segment count.
            step("stepAlong", 2, 180, 10, p);       // past the end: the hole, segment count 3
            assertEquals(3, MidletDriver.get("Collision", "foundIndex"));
            assertEquals(6 * PX, MidletDriver.get("Collision", "foundOffset"));
            // 5 - 10 = -5 goes before the first point, giving the lead-in index -1 with offset -5.
            step("stepBack", 0, 5, 10, p);          // before the start: the lead-in
            assertEquals(-1, MidletDriver.get("Collision", "nearIndex"));
            assertEquals(-5 * PX, MidletDriver.get("Collision", "nearOffset"));
        } finally {
            MidletDriver.paused(false);
        }
    }

    @Test
    public void chainAdvancesInStartedLevel() throws Exception {
        playing();
        int progress = MidletDriver.intField(MidletDriver.player(), "progress");
        int front = frontDistance();
        // One second of running play must move both the player's progress and the front ball
        // forward.
        MidletDriver.sleep(1000);
        assertTrue(MidletDriver.intField(MidletDriver.player(), "progress") > progress);
        assertTrue(frontDistance() > front);
    }

    @Test
    public void sweepFindsContactWithinStep() throws Exception {
        int[] b = { 30 * PX, 0 };
        MidletDriver.paused(true);
        try {
            // A runs from 0 to 40 px past B at 30 px: radii 8 + 8 touch at 14 px, 35% into the step
            assertTrue(sweep(new int[] { 0, 0 }, new int[] { 40 * PX, 0 }, b, 100));
            int time = ((Integer) MidletDriver.get("SweepTest", "time")).intValue();
            assertTrue("time " + time, time >= 30 && time <= 40);
            // the same run 20 px to the side passes apart
            assertFalse(sweep(new int[] { 0, 20 * PX }, new int[] { 40 * PX, 20 * PX }, b, 100));
            // a run to 10 px would only touch after the step
            assertFalse(sweep(new int[] { 0, 0 }, new int[] { 10 * PX, 0 }, b, 100));
        } finally {
            MidletDriver.paused(false);
        }
    }

    @Test
    public void shotCrossingADiagonalWallGetsItsNormal() throws Exception {
        // The shot from (0,100) to (100,0) crosses the wall from (0,0) to (100,100) at (50,50).
        Object hit = vec(), normal = vec(), from = vec(0, 100), to = vec(100, 0), a = vec(0, 0), b = vec(100, 100);
        Object walls = java.lang.reflect.Array.newInstance(a.getClass(), 2);
        java.lang.reflect.Array.set(walls, 0, a);
        java.lang.reflect.Array.set(walls, 1, b);
        assertTrue((Boolean) MidletDriver.call("CollisionMath", "intersectSegments", new Class<?>[] { a.getClass(), a.getClass(),
            walls.getClass(), int.class, a.getClass(), a.getClass() }, hit, normal, walls, 1, from, to));
        assertEquals(50 * PX, MidletDriver.intField(hit, "x"));
        int nx = MidletDriver.intField(normal, "x"), ny = MidletDriver.intField(normal, "y");
        // The wall's direction is (1,1), so any perpendicular has the form (k,-k).
        assertTrue("normal " + nx + "," + ny, nx != 0 && nx == -ny);      // across the wall, not along it
    }

    @Test
    public void chainAtTheEndLosesTheLevel() throws Exception {
        playing();
        assertEquals(5, MidletDriver.get("GameFlow", "state"));
        MidletDriver.paused(true);
        // Motion 3 makes the chain rush, so it reaches the end within the 5 s wait.
        call("setMotion", new Class<?>[] { int.class, MidletDriver.player().getClass() }, 3, MidletDriver.player());   // rush
        MidletDriver.paused(false);
        long end = System.currentTimeMillis() + 5000;
        while (((Integer) MidletDriver.get("GameFlow", "state")).intValue() == 5 && System.currentTimeMillis() < end) {
            MidletDriver.sleep(20);
        }
        // State 12 is what the chain reaching the end leads to; the retry prompt checked next
        // confirms the level was lost.
        assertEquals(12, MidletDriver.get("GameFlow", "state"));
        MidletDriver.waitFor(33, 8000);             // level lost: the retry question
        assertEquals(MidletDriver.get("Labels", "restartPrompt"), MidletDriver.get("GameController", "pendingMessage"));
        // Leaves the game playing again for whichever test runs next.
        playing();
    }

    /** Back to play after a retry question or a message. */
    private static void playing() throws Exception {
        // Screens 33 and 57 are answered with -5; after that it waits for screen 101 and up to 3 s
        // for state 5, without failing on timeout.
        if (MidletDriver.screen() == 33 || MidletDriver.screen() == 57) {
            MidletDriver.key(-5);
        }
        MidletDriver.waitFor(101, 3000);
        long end = System.currentTimeMillis() + 3000;
        while (((Integer) MidletDriver.get("GameFlow", "state")).intValue() != 5 && System.currentTimeMillis() < end) {
            MidletDriver.sleep(20);
        }
    }

    private static int frontDistance() throws Exception {
        // The front ball is the entity held by the node after unitList.
        Object list = MidletDriver.field(MidletDriver.player(), "unitList");
        Object ball = MidletDriver.field(MidletDriver.field(list, "next"), "entity");
        // The ball's offset within its segment is added to distanceOffset's value for that
        // segment, so the sum grows as the ball moves forward across segments.
        return (Integer) call("distanceOffset", new Class<?>[] { int.class, MidletDriver.player().getClass() }, MidletDriver.intField(ball, "segment"), MidletDriver.player())
                + MidletDriver.intField(ball, "offset");
    }

    private static Object vec() throws Exception {
        // Loaded through the MIDlet's class loader so the vector matches the type the game's
        // methods take.
        Constructor<?> c = MidletDriver.loader.loadClass("Vec2").getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /** A Vec2 at (x, y) px. */
    private static Object vec(int x, int y) throws Exception {
        Constructor<?> c = MidletDriver.loader.loadClass("Vec2").getDeclaredConstructor(int.class, int.class);
        c.setAccessible(true);
        return c.newInstance(x * PX, y * PX);
    }

    private static void step(String name, int seg, int off, int dist, Object p) throws Exception {
        // Offset and distance are given in pixels and scaled to fixed point here.
        call(name, new Class<?>[] { int.class, int.class, int.class, p.getClass() }, seg, off * PX, dist * PX, p);
    }

    private static boolean sweep(int[] a0, int[] a1, int[] b, int step) throws Exception {
        // B is passed as both its start and its end, so it stands still; both radii are 8 px.
        return (Boolean) MidletDriver.call("SweepTest", "sweep", new Class<?>[] { int[].class, int[].class, int[].class,
            int[].class, int.class, int.class, int.class }, a0, a1, b, b, 8 * PX, 8 * PX, step);
    }

    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        return MidletDriver.call("Collision", name, types, args);
    }
}
