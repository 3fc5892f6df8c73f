////////////////////////////////////////////////////////////////////////////////
// LevelState -- Level / track state.
// Loads per-level configuration (special odds, timings, bonus odds, curves) and
// tracks spawn/event counters for the current level.
////////////////////////////////////////////////////////////////////////////////
public final class LevelState
{
    /**
     * The defaults are built on the first loadLevel and shared by every track whose matching index
     * is -1.
     */
    private static Bounds defaultSpecialOdds;
    private static Point3 defaultTimings;
    private static Path defaultBonusOdds;
    private static Curve defaultLevels;

    static Track current;
    private static Line currentLayout;
    static Bounds specialOdds;
    static Point3 timings;
    static Path bonusOdds;
    static Curve levels;

    static int specialDelay;
    static int pendingSpecials;
    static int levelTime;
    static int highestCombo;
    static int longestStreak;
    static int comboCount;
    static int streakCount;
    static int bonusCount;

    public LevelState() {}

    public static void loadLevel(int index)
    {
        // A null track entry makes loadLevel use all the defaults and no layout.
        current = GameScene.tracks[index];

        if (defaultSpecialOdds == null)
        {
            defaultSpecialOdds = new Bounds();
            defaultSpecialOdds.powerThreshold = 880;
            defaultSpecialOdds.bonusThreshold = 737;
            defaultSpecialOdds.stageThreshold = 491;
            defaultSpecialOdds.comboThreshold = 368;

            defaultTimings = new Point3();
            defaultTimings.minDelay = 5000;
            defaultTimings.maxDelay = 15000;
            defaultTimings.specialChance = 512;

            defaultBonusOdds = new Path();
            defaultBonusOdds.combo0Chance = 10;
            defaultBonusOdds.combo1Chance = 40;
            defaultBonusOdds.combo2Chance = 163;
            defaultBonusOdds.combo3Chance = 327;
            defaultBonusOdds.combo4Chance = 655;
            defaultBonusOdds.comboMaxChance = 1024;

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
            // -1 selects the shared default. Any other index picks that entry from the matching
            // GameScene array.
            if (current.markerIndex == -1)
                specialOdds = defaultSpecialOdds;
            else
                specialOdds = GameScene.markers[current.markerIndex];

            if (current.bodyIndex == -1)
                timings = defaultTimings;
            else
                timings = GameScene.bodies[current.bodyIndex];

            if (current.pathIndex == -1)
                bonusOdds = defaultBonusOdds;
            else
                bonusOdds = GameScene.paths[current.pathIndex];

            if (current.curveIndex == -1)
                levels = defaultLevels;
            else
                levels = GameScene.curves[current.curveIndex];
        }
        else
        {
            currentLayout = null;
            specialOdds = defaultSpecialOdds;
            timings = defaultTimings;
            bonusOdds = defaultBonusOdds;
            levels = defaultLevels;
        }

        // Must run after timings is chosen, because randomDelay draws from it.
        specialDelay = randomDelay();
        resetCounters();
    }

    private static void resetCounters()
    {
        levelTime = 0;
        highestCombo = 0;
        longestStreak = 0;
        comboCount = 0;
        streakCount = 0;
        bonusCount = 0;
        pendingSpecials = 0;
    }

    /**
     * Pairs each portal in the current layout with the next player, in order, and starts a
     * collision chain for it. Players whose score is 31 are passed over. The method returns once
     * both player slots are used, so at most two chains start. The counters are reset even when
     * there is no layout or its start is negative.
     */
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
                    // If player 0 is passed over, the next candidate is player 1. If that one is
                    // also passed over, playerIndex reaches 2 and nothing more starts.
                    playerIndex++;

                    if (playerIndex >= 2)
                        return;
                }

                Collision.startChain(portal, target);

                playerIndex++;

                if (playerIndex >= 2)
                    return;
            }
    }

    public static int getParTime()
    {
        if (current != null)
        {
            return current.parTime;
        }

        // Used when no track is loaded.
        return Config.defaultParTime;
    }

    static int randomDelay()
    {
        int delay = 0;

        // Returns 0 only while timings is still null, before the first loadLevel. After that the
        // delay is drawn from minDelay up to maxDelay minus one.
        if (timings != null)
        {
            delay = RandomUtil.randomRange(timings.minDelay, timings.maxDelay);
        }

        return delay;
    }

    static void addPendingSpecial()
    {
        pendingSpecials++;
    }
}
