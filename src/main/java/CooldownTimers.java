/**
 * Five countdown slots kept in static arrays. start arms a slot; tick subtracts elapsed time and
 * reports expiry, and re-arms the slot by its reload amount when one is set. isMainActive reads
 * slot 0, and startRepeating makes slot 1 repeat every 250.
 */
public final class CooldownTimers
{
    private static boolean[] active = new boolean[5];
    private static int[] remaining = new int[5];
    private static int[] reload = new int[5];

    public CooldownTimers() { }

    public static boolean isMainActive()
    {
        return active[0];
    }

    public static void start(int slot, int time)
    {
        reload[slot] = 0;
        remaining[slot] = time;
        active[slot] = true;
    }

    public static void startRepeating()
    {
        start(1, 250);
        reload[1] = 250;
    }

    public static boolean tick(int slot, int elapsed)
    {
        boolean expired = false;
        if (active[slot])
        {
            remaining[slot] -= elapsed;
            if (remaining[slot] <= 0)
            {
                if (reload[slot] > 0)
                    remaining[slot] += reload[slot];
                else
                    active[slot] = false;
                expired = true;
            }
        }
        return expired;
    }
}
