/*
 * Static helpers over one Random seeded from the clock at class load: a bounded random integer, a
 * binary search over a sorted int array, and a sleep that ignores interruption.
 */
import java.util.Random;

////////////////////////////////////////////////////////////////////////////////
// RandomUtil -- Seeded RNG, binary search, and thread sleep helpers.
////////////////////////////////////////////////////////////////////////////////
public final class RandomUtil
{
    private static Random rng;

    static
    {
        rng = new Random(System.currentTimeMillis());
    }

    public RandomUtil() { }

    public static int randomRange(int lo, int hi)
    {
        // hi - lo is the divisor, so equal bounds throw ArithmeticException. For a non-negative
        // draw, randomRange(0, 6) gives 0 to 5.
        return lo + Math.abs(rng.nextInt()) % (hi - lo);
    }

    public static int search(int[] arr, int value, int start, int end)
    {
        // A negative end searches to the last element, and a negative start is treated as 0. The
        // result is the index, or -1 when the value is absent.
        if (end < 0) end = arr.length - 1;

        int lo = start < 0 ? 0 : start;

        while (lo <= end)
        {
            int mid = (lo + end) >> 1;
            int current;

            if ((current = arr[mid]) == value) return mid;
            else if (value < current) end = mid - 1;
            else if (value > current) lo = mid + 1;
        }

        return -1;
    }

    public static void sleep(long ms)
    {
        try { Thread.sleep(ms); }
        catch (InterruptedException ignored) {}
    }
}
