////////////////////////////////////////////////////////////////////////////////
// GameState2 -- Per-player game runtime state.
// Holds slots, score, lives, level, map data, unit list and input queue.
////////////////////////////////////////////////////////////////////////////////
public final class GameState2
{
    public ShortRect[] slots;
    public int stateTimer;
    public InputQueue inputQueue;
    public FrameCursor mapData;
    public int score;
    public boolean active;
    public int lives;
    public boolean dirty;
    public int level;
    public int phase;
    public int bonus;
    public int time;
    public ListNode unitList;
    public Triple cellData;
    public Actor unit;
    public boolean paused;

    public GameState2()
    {
        this.stateTimer = 0;
        this.slots = new ShortRect[29];

        for (int i = 0; i < this.slots.length; i++)
            this.slots[i] = new ShortRect();

        this.mapData = new FrameCursor();
        this.inputQueue = new InputQueue();

        this.unitList = new ListNode();
        LinkUtil.initSelfLinked(this.unitList);

        this.paused = false;
        this.active = true;
        this.dirty = false;
        this.lives = FixedMath.toFixed(100);
        this.level = 0;

        this.unit = null;
        this.cellData = null;
        this.phase = 0;
    }
}
