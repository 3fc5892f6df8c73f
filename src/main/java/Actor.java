/**
 * Holds the mutable state of one game unit: a colour index, chain and orbit data, event flags,
 * fixed-point positions and its animation. Other code reads and writes the public fields directly.
 * The constructor leaves the colour at -1, the segment at -5, the radius at the shared unit radius
 * and all four slot ids at -1.
 */
public final class Actor
{
    public int color;
    public int maxHp;

    public int state;
    public int offset;

    public int segment;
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
    public ListNode node;
    public int index;
    public int extra;

    /**
     * posX/posY hold the position shown for the current step, while worldX/worldY hold the last
     * committed one (see Position).
     */
    public int posX;
    public int posY;

    public int worldX;
    public int worldY;

    public int speed;
    public int angle;

    public int radius; 

    public boolean inUse; 

    public Animation sprite;

    public Actor()
    {
        timer = 0;
        slotIds = new short[4];

        color = -1;
        segment = -5;
        offset = 0;
        state = 0;
        gapFlag = 0;
        combo = 0;
        bounces = 0;
        reverse = false;
        flagged = false;
        radius = Resources.unitRadius;

        // The loop exits by returning once i reaches 4, so each of the four slotIds entries ends
        // at -1.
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
