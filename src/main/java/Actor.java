public final class Actor
{
    public int hp;
    public int maxHp;

    public int state;
    public int team;

    public int cooldown;
    public int gapFlag;
    public int shift;
    public byte combo;
    public byte bounces;
    public short[] slotIds;
    public boolean reverse;
    boolean flagged;
    public int layer;

    public int timer;

    public int mode;
    public int gauge;
    public int armed;
    public int event;
    public ListNode path;
    public int index;
    public int extra;

    public int posX;
    public int posY;

    public int worldX;
    public int worldY;

    public int speed;
    public int angle;

    public int radius; 

    public boolean needsUpdate; 

    public Animation sprite;

    public Actor()
    {
        timer = 0;
        slotIds = new short[4];

        hp = -1;
        cooldown = -5;
        team = 0;
        state = 0;
        gapFlag = 0;
        combo = 0;
        bounces = 0;
        reverse = false;
        flagged = false;
        radius = Resources.tileSize;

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
