import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Aim, shoot, match and score, played in a started level. Chains for the match rules are
 * set up by colouring the chain balls (Actor.color) and landing one of them as a shot lands: state 3
 * with its settle timer run out, which OrbiterRules.updateOrbiter then matches.
 */
public class RulesTest {
    private static final int DEG = 1024;

    @BeforeClass
    public static void start() throws Exception {
        MidletDriver.start("--rms", "memory");
        MidletDriver.toMainMenu();
        MidletDriver.toLevel();
        MidletDriver.set("Score", "target", 1000000);   // no level end while scoring
    }

    @Test
    public void aimTurnsMovesAndFollowsTap() throws Exception {
        playing();
        int h = heading();
        MidletDriver.key(-3);
        int left = turn(h, heading());
        assertTrue("left " + left, left < 0 && left > -30 * DEG);
        h = heading();
        MidletDriver.key(-4);
        int right = turn(h, heading());
        assertTrue("right " + right, right > 0 && right < 30 * DEG);
        int start = heading();
        h = start;
        int turns = 0;
        MidletDriver.display().keyPressed(-2);      // Down, however long it is held: one half turn
        for (int i = 0; i < 15; i++) {
            MidletDriver.sleep(20);
            turns += heading() != h ? 1 : 0;
            h = heading();
        }
        MidletDriver.display().keyReleased(-2);
        assertEquals(1, turns);
        assertEquals(180 * DEG, Math.abs(turn(start, heading())));
        MidletDriver.key(48);                       // 0, 1, 3: next spot; the layout has one
        MidletDriver.key(49);
        MidletDriver.key(51);
        assertEquals(120 * 1024, MidletDriver.get("Launcher", "aimX"));
        assertEquals(280 * 1024, MidletDriver.get("Launcher", "aimY"));
        MidletDriver.sleep(650);                    // taps closer than 600 ms are not aimed
        MidletDriver.tap(440, 360);                 // view (220, 180): up and right of (120, 280)
        int off = turn(315 * DEG, heading());
        assertTrue("tap " + off, Math.abs(off) <= 2 * DEG);
    }

    @Test
    public void shotFliesAndJoinsChain() throws Exception {
        playing();
        List<Object> chain = chain();
        Object target = chain.get(chain.size() / 2);
        Object ball = MidletDriver.field(MidletDriver.field(MidletDriver.get("UnitPool", "head"), "next"), "entity");
        MidletDriver.sleep(650);
        MidletDriver.tap(2 * (MidletDriver.intField(target, "worldX") >> 10), 2 * (MidletDriver.intField(target, "worldY") >> 10));   // aims and presses 5
        await(ball, 8);
        assertSame(ball, MidletDriver.field(MidletDriver.field(MidletDriver.get("GameScene", "pendingList"), "next"), "entity"));
        long end = System.currentTimeMillis() + 5000;
        while (!chain().contains(ball) && System.currentTimeMillis() < end) {
            MidletDriver.sleep(20);
        }
        assertTrue("joined", chain().contains(ball));
        MidletDriver.key(-2);                       // Fire sends the next one, away from the chain
        MidletDriver.sleep(200);
        ball = MidletDriver.field(MidletDriver.field(MidletDriver.get("UnitPool", "head"), "next"), "entity");
        MidletDriver.key(-5);
        await(ball, 8);
    }

    /** A shot that runs past its target along the track, as GameScene hands it on, joins ahead of it. */
    @Test
    public void shotPassingItsTargetJoinsAheadOfIt() throws Exception {
        List<Object> c = chainOf(3);
        Object target = c.get(1);
        Object shot = MidletDriver.field(MidletDriver.field(MidletDriver.get("UnitPool", "head"), "next"), "entity");
        int[] d = new int[][] { { 1, 0 }, { 0, 1 }, { -1, 0 } }[MidletDriver.intField(target, "segment")];
        int x = MidletDriver.intField(target, "worldX"), y = MidletDriver.intField(target, "worldY");
        set(target, "posX", x);                     // the target holds still this step
        set(target, "posY", y);
        set(shot, "worldX", x - 5 * d[0] * 1024);   // the shot, 5 px short of it, moves 20 px a step
        set(shot, "worldY", y - 5 * d[1] * 1024);   // (world: where it was; pos: where it goes)
        set(shot, "posX", x + 15 * d[0] * 1024);
        set(shot, "posY", y + 15 * d[1] * 1024);
        java.lang.reflect.Constructor<?> k = MidletDriver.loader.loadClass("Frame").getDeclaredConstructor();
        k.setAccessible(true);
        Object frame = k.newInstance();
        set(frame, "delta", 20);
        Object p = MidletDriver.player();
        MidletDriver.call("Steering", "steerTowards", new Class<?>[] { shot.getClass(), shot.getClass(), p.getClass(), frame.getClass(), int.class },
            shot, target, p, frame, 20);
        List<Object> after = chain();
        assertEquals(after.indexOf(target) - 1, after.indexOf(shot));
        MidletDriver.paused(false);
    }

    @Test
    public void levelShotLeavesTheBoard() throws Exception {
        playing();
        MidletDriver.sleep(650);
        MidletDriver.tap(40, 560);                  // view (20, 280): level with the launcher
        assertEquals(180 * DEG, heading());
        MidletDriver.sleep(100);
        playing();                                  // fails if the shot is still in flight after 5 s
        Object pending = MidletDriver.get("GameScene", "pendingList");
        assertSame(pending, MidletDriver.field(pending, "next"));
    }

    @Test
    public void upSwapsCurrentAndNextBall() throws Exception {
        playing();
        Object head = MidletDriver.get("UnitPool", "head");
        long end = System.currentTimeMillis() + 3000;
        while (((Integer) MidletDriver.get("UnitPool", "count")).intValue() < 3 && System.currentTimeMillis() < end) {
            MidletDriver.sleep(20);
        }
        Object first = MidletDriver.field(MidletDriver.field(head, "next"), "entity");
        Object second = MidletDriver.field(MidletDriver.field(MidletDriver.field(head, "next"), "next"), "entity");
        Object third = MidletDriver.field(MidletDriver.field(MidletDriver.field(MidletDriver.field(head, "next"), "next"), "next"), "entity");
        int swaps = 0;
        Object current = first;
        MidletDriver.display().keyPressed(-1);      // held a while, it swaps once
        for (int i = 0; i < 15; i++) {
            MidletDriver.sleep(20);
            swaps += MidletDriver.field(MidletDriver.field(head, "next"), "entity") != current ? 1 : 0;
            current = MidletDriver.field(MidletDriver.field(head, "next"), "entity");
        }
        MidletDriver.display().keyReleased(-1);
        assertEquals(1, swaps);
        assertSame(second, MidletDriver.field(MidletDriver.field(head, "next"), "entity"));
        assertSame(first, MidletDriver.field(MidletDriver.field(MidletDriver.field(head, "next"), "next"), "entity"));
        assertSame(third, MidletDriver.field(MidletDriver.field(MidletDriver.field(MidletDriver.field(head, "next"), "next"), "next"), "entity"));
    }

    @Test
    public void threeOfAColourPopAndTheGapCloses() throws Exception {
        List<Object> c = chainOf(6);
        colour(c, 1, 0, 0, 0, 1);                   // land the middle 0: 0 0 0 pop, the 1s meet
        land(c.get(2));
        MidletDriver.paused(false);
        await(c.get(2), 11);
        for (int i = 1; i <= 3; i++) {
            assertEquals(11, MidletDriver.intField(c.get(i), "state"));
        }
        long end = System.currentTimeMillis() + 4000;
        while ((chain().contains(c.get(1)) || MidletDriver.intField(c.get(4), "gapFlag") == 1) && System.currentTimeMillis() < end) {
            MidletDriver.sleep(20);
        }
        List<Object> after = chain();
        assertEquals(after.indexOf(c.get(0)) + 1, after.indexOf(c.get(4)));
        assertEquals(0, MidletDriver.intField(c.get(4), "gapFlag"));
        end = System.currentTimeMillis() + 2000;    // the two 1s that met are matched, and do not pop
        while (MidletDriver.intField(c.get(0), "state") == 3 && System.currentTimeMillis() < end) {
            MidletDriver.sleep(20);
        }
        assertEquals(16, MidletDriver.intField(c.get(0), "state"));
        assertEquals(16, MidletDriver.intField(c.get(4), "state"));
    }

    @Test
    public void twoOfAColourDoNotPop() throws Exception {
        List<Object> c = chainOf(4);
        colour(c, 2, 2, 3);
        MidletDriver.set("GameScene", "matchStreak", 3);
        int size = c.size();
        land(c.get(1));
        MidletDriver.paused(false);
        await(c.get(1), 16);
        assertEquals(16, MidletDriver.intField(c.get(0), "state"));
        assertEquals(0, MidletDriver.get("GameScene", "matchStreak"));   // the run of matches ends
        assertTrue(chain().size() >= size);
    }

    @Test
    public void shotLandingBehindTheBackBallSettles() throws Exception {
        List<Object> c = chainOf(3);
        Object back = c.get(c.size() - 1);          // the list head is behind it
        land(back);
        set(back, "timer", 300);                    // its settle time, as updateWaiting sets it
        MidletDriver.paused(false);
        await(back, 16);
    }

    @Test
    public void scoreAddsExtraBallsComboChainAndBounces() throws Exception {
        List<Object> c = chainOf(5);
        colour(c, 4, 4, 4, 4, 5);                   // a run of four
        MidletDriver.set("GameScene", "matchStreak", 5);     // sixth match in a row: chain > 5
        land(c.get(2));
        set(c.get(2), "combo", (byte) 1);           // first follow-up of a combo: x1.5
        set(c.get(2), "bounces", (byte) 2);         // two bank shots
        int score = (Integer) MidletDriver.get("Score", "score");
        MidletDriver.paused(false);
        await(c.get(2), 11);
        // (50 + 10) * 1.5 + 100 + 2 * 100
        assertEquals(score + 390, MidletDriver.get("Score", "score"));
    }

    @Test
    public void slowBonusStopsTheChain() throws Exception {
        List<Object> c = chainOf(5);
        colour(c, 0, 0, 0, 1);
        set(c.get(1), "armed", 7);                  // a bonus ball of kind 4
        set(c.get(1), "event", 4);
        land(c.get(1));
        MidletDriver.paused(false);
        long end = System.currentTimeMillis() + 1000;
        while (MidletDriver.screen() != 57 && System.currentTimeMillis() < end) {
            MidletDriver.sleep(20);
        }
        assertEquals(57, MidletDriver.screen());    // its tip, the first time
        assertEquals(1, MidletDriver.intField(MidletDriver.player(), "motionRow"));     // StatTable row 1
        playing();
        Object back = c.get(c.size() - 1);
        MidletDriver.sleep(200);
        int offset = MidletDriver.intField(back, "offset");
        MidletDriver.sleep(500);
        assertEquals(offset, MidletDriver.intField(back, "offset"));
        MidletDriver.paused(true);                               // end it, for the tests that follow
        MidletDriver.call("Collision", "setMotion", new Class<?>[] { int.class, MidletDriver.player().getClass() }, 0, MidletDriver.player());
        MidletDriver.paused(false);
    }

    /**
     * Pauses the game with a settled chain of at least n balls, none of them special, coloured
     * 5 4 5 4 ... behind the colours the test sets at the front.
     */
    private static List<Object> chainOf(int n) throws Exception {
        playing();
        Object level = MidletDriver.get("LevelState", "current");
        set(level, "scale", 16384);                  // feed faster for a moment
        long end = System.currentTimeMillis() + 10000;
        while (!settled(n) && System.currentTimeMillis() < end) {
            MidletDriver.sleep(20);
        }
        set(level, "scale", 1024);
        MidletDriver.paused(true);
        assertTrue("chain " + chain().size(), settled(n));
        List<Object> c = chain();
        for (int i = 0; i < c.size(); i++) {
            set(c.get(i), "event", -1);
            set(c.get(i), "color", 5 - i % 2);
        }
        return c;
    }

    /** n balls or more, all rolling (state 0..2 or 16), no gap left open. */
    private static boolean settled(int n) throws Exception {
        List<Object> c = chain();
        for (int i = 0; i < c.size(); i++) {
            int state = MidletDriver.intField(c.get(i), "state");
            if (state > 2 && state != 16 || i > 0 && MidletDriver.intField(c.get(i), "gapFlag") == 1) {
                return false;
            }
        }
        return c.size() >= n;
    }

    private static void colour(List<Object> c, int... colors) throws Exception {
        for (int i = 0; i < colors.length; i++) {
            set(c.get(i), "color", colors[i]);
        }
    }

    /** The ball lands as a shot does: state 3, its settle time over. */
    private static void land(Object ball) throws Exception {
        MidletDriver.call("OrbiterRules", "setOrbiterState", new Class<?>[] { ball.getClass(), int.class }, ball, 3);
        set(ball, "timer", 0);
    }

    /** Waits up to 2 s for the ball to reach the state; fails if it does not. */
    private static void await(Object ball, int state) throws Exception {
        long end = System.currentTimeMillis() + 2000;
        while (MidletDriver.intField(ball, "state") != state && System.currentTimeMillis() < end) {
            MidletDriver.sleep(10);
        }
        assertEquals(state, MidletDriver.intField(ball, "state"));
    }

    /** Back to play after a message, with no shot in flight. */
    private static void playing() throws Exception {
        if (MidletDriver.screen() == 57) {
            MidletDriver.key(-5);
        }
        MidletDriver.waitFor(101, 3000);
        Object pending = MidletDriver.get("GameScene", "pendingList");
        long end = System.currentTimeMillis() + 5000;
        while (MidletDriver.field(pending, "next") != pending && System.currentTimeMillis() < end) {
            MidletDriver.sleep(20);
        }
    }

    private static int heading() throws Exception {
        return ((Integer) MidletDriver.get("Launcher", "heading")).intValue();
    }

    /** The turn from a to b, -180..180 degrees. */
    private static int turn(int a, int b) {
        int d = ((b - a) % (360 * DEG) + 540 * DEG) % (360 * DEG) - 180 * DEG;
        return d == -180 * DEG ? 180 * DEG : d;
    }

    /** The chain, front ball first. */
    private static List<Object> chain() throws Exception {
        Object list = MidletDriver.field(MidletDriver.player(), "unitList");
        List<Object> out = new ArrayList<Object>();
        for (Object n = MidletDriver.field(list, "next"); n != list; n = MidletDriver.field(n, "next")) {
            out.add(MidletDriver.field(n, "entity"));
        }
        return out;
    }

    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
