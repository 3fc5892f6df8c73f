/**
 * Sweep of two moving circles: A from a0 to a1 and B from b0 to b1 over the same step.
 */
final class SweepTest {

    /** Time of the first contact found by sweep, 0..step. */
    static int time;

    private static int[] gap = new int[2];
    private static int[] motion = new int[2];
    private static int[] closest = new int[2];

    private static int dot(int[] a, int[] b) {
        return FixedMath.mulFixed(a[0], b[0]) + FixedMath.mulFixed(a[1], b[1]);
    }

    /**
     * True when the circles come within ra + rb during the step. The gap between them is
     * gap + s * motion for s from 0 to 1: the closest approach is at s = -(gap . motion) /
     * (motion . motion), and contact starts half a chord before it.
     */
    static boolean sweep(int[] a0, int[] a1, int[] b0, int[] b1, int ra, int rb, int step) {
        Bits.subtractVectors(gap, b0, a0);
        Bits.subtractVectors(motion, a1, a0);
        Bits.subtractVectors(closest, b1, b0);
        Bits.subtractVectors(motion, closest, motion);
        int motionSq = dot(motion, motion);
        int s = motionSq > 0 ? FixedMath.divFixed(-dot(gap, motion), motionSq) : 0;
        Bits.scaleVector(closest, motion, s);
        Bits.addVectors(closest, gap, closest);
        int inside = FixedMath.mulFixed(ra + rb, ra + rb) - dot(closest, closest);
        if (inside < 0) {
            return false;
        }
        int half = motionSq > 0 ? Bits.sqrt(FixedMath.divFixed(inside, motionSq)) << 5 : 0;
        if (s - half > 1024 || s + half < 0) {
            return false;
        }
        time = FixedMath.mulFixed(Math.max(s - half, 0), step);
        return true;
    }
}
