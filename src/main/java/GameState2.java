////////////////////////////////////////////////////////////////////////////////
// GameState2 -- Per-player game runtime state.
// Holds track points, score, progress, level, map data, unit list and input queue.
////////////////////////////////////////////////////////////////////////////////
public final class GameState2
{
    public ShortRect[] trackPoints;
    public int pointCount;
    public InputQueue inputQueue;
    public FrameCursor mapData;
    public int score;
    public boolean active;
    public int progress;
    public boolean dirty;
    public int level;
    public int motionTimer;
    public int bonus;
    public int motionRow;
    public ListNode unitList;
    public Triple portal;
    public Actor unit;
    public boolean inPlay;

    public GameState2()
    {
        this.pointCount = 0;
        // Fixed at 29 slots, each filled below, so no entry is ever null. pointCount starts at
        // zero.
        this.trackPoints = new ShortRect[29];

        for (int i = 0; i < this.trackPoints.length; i++)
            this.trackPoints[i] = new ShortRect();

        this.mapData = new FrameCursor();
        this.inputQueue = new InputQueue();

        this.unitList = new ListNode();
        // The list head is linked to itself, so an empty unit list is the head node alone.
        LinkUtil.initSelfLinked(this.unitList);

        this.inPlay = false;
        this.active = true;
        this.dirty = false;
        // progress starts at FixedMath.toFixed(100) and score at Java's default of 0. unit and
        // portal stay null until something assigns them, so readers must check for null.
        this.progress = FixedMath.toFixed(100);
        this.level = 0;

        this.unit = null;
        this.portal = null;
        this.motionTimer = 0;
    }
}
