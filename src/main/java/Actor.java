public final class Actor
{
    public int hp;
    public int maxHp;

    public int state;
    public int team;

    public int cooldown;
    public int flags;
    public byte facing;
    public byte phase;
    public short[] slotIds;
    public boolean hidden;
    boolean locked;
    public int layer;

    public int timer;

    public int mode;
    public int event;
    public ListNode path;
    public int extra;

    public int posX;
    public int posY;

    public int worldX;
    public int worldY;

    public int speed;
    public int heading;

    public int spawnTick; 

    public boolean active; 

    public Animation sprite;

    public Actor()
    {
        timer = 0;
        slotIds = new short[4];

        hp = -1;
        cooldown = -5;
        team = 0;
        state = 0;
        flags = 0;
        facing = 0;
        phase = 0;
        hidden = false;
        locked = false;
        spawnTick = Resources.tileSize;

        int i = 0;
        do
        {
            if (i >= 4)
                return;
            slotIds[i] = -1;
            i++;
        } while (true);
    }

}
