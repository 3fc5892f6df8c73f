////////////////////////////////////////////////////////////////////////////////
// LevelState -- Level / track state.
// Loads per-level configuration (speeds, timings, ranges, curves) and
// tracks spawn/event counters for the current level.
////////////////////////////////////////////////////////////////////////////////
public final class LevelState
{
    private static Bounds defaultSpeeds;
    private static Point3 defaultTimings;
    private static Path defaultRanges;
    private static Curve defaultLevels;

    static Track current;
    private static Line currentLayout;
    static Bounds speeds;
    static Point3 timings;
    static Path ranges;
    static Curve levels;

    static int initialDelay;
    static int pulseCount;
    static int spawnCount;
    static int hitCount;
    static int missCount;
    static int comboCount;
    static int streakCount;
    static int bonusCount;

    public LevelState() {}

    public static void loadLevel(int index)
    {
        current = GameScene.tracks[index];

        if (defaultSpeeds == null)
        {
            defaultSpeeds = new Bounds();
            defaultSpeeds.left = 880;
            defaultSpeeds.top = 737;
            defaultSpeeds.right = 491;
            defaultSpeeds.bottom = 368;

            defaultTimings = new Point3();
            defaultTimings.x = 5000;
            defaultTimings.y = 15000;
            defaultTimings.z = 512;

            defaultRanges = new Path();
            defaultRanges.min = 10;
            defaultRanges.max = 40;
            defaultRanges.lowScale = 163;
            defaultRanges.midScale = 327;
            defaultRanges.highScale = 655;
            defaultRanges.fullScale = 1024;

            defaultLevels = new Curve();
            defaultLevels.points[0] = 512;
            defaultLevels.points[1] = 0;
            defaultLevels.points[2] = 716;
            defaultLevels.points[3] = 512;
            defaultLevels.points[4] = 819;
            defaultLevels.points[5] = 716;
            defaultLevels.points[6] = 921;
            defaultLevels.points[7] = 1024;

            defaultLevels.points[8] = 0;
            defaultLevels.points[9] = 0;
            defaultLevels.points[10] = 0;
            defaultLevels.points[11] = 0;
            defaultLevels.points[12] = 0;
            defaultLevels.points[13] = 0;
            defaultLevels.points[14] = 0;
            defaultLevels.points[15] = 0;
        }

        if (current != null)
        {
            currentLayout = GameScene.lines[current.lineIndex];
            if (current.markerIndex == -1)
                speeds = defaultSpeeds;
            else
                speeds = GameScene.markers[current.markerIndex];

            if (current.bodyIndex == -1)
                timings = defaultTimings;
            else
                timings = GameScene.bodies[current.bodyIndex];

            if (current.pathIndex == -1)
                ranges = defaultRanges;
            else
                ranges = GameScene.paths[current.pathIndex];

            if (current.curveIndex == -1)
                levels = defaultLevels;
            else
                levels = GameScene.curves[current.curveIndex];
        }
        else
        {
            currentLayout = null;
            speeds = defaultSpeeds;
            timings = defaultTimings;
            ranges = defaultRanges;
            levels = defaultLevels;
        }

        initialDelay = randomDelay();
        resetCounters();
    }

    private static void resetCounters()
    {
        spawnCount = 0;
        hitCount = 0;
        missCount = 0;
        comboCount = 0;
        streakCount = 0;
        bonusCount = 0;
        pulseCount = 0;
    }

    public static void spawnWave()
    {
        int playerIndex = 0;

        resetCounters();

        if (currentLayout != null && currentLayout.start >= 0)
            for (int k = 0; k < currentLayout.length; k++)
            {
                Triple portal = GameScene.portals[currentLayout.start + k];
                GameState2 target;

                // skip players whose score is 31
                for (target = Arena.players[playerIndex]; target.score == 31; target = Arena.players[1])
                {
                    playerIndex++;

                    if (playerIndex >= 2)
                        return;
                }

                Collision.collide(portal, target);

                playerIndex++;

                if (playerIndex >= 2)
                    return;
            }
    }

    public static int getHeight()
    {
        if (current != null)
        {
            return current.height;
        }

        return Config.trackCount;
    }

    static int randomDelay()
    {
        int delay = 0;

        if (timings != null)
        {
            delay = RandomUtil.randomRange(timings.x, timings.y);
        }

        return delay;
    }

    static void incrementPulse()
    {
        pulseCount++;
    }
}
