/**
 * Sixteen level values read from the level file.
 */
final class Curve {
    int[] points = new int[16];
}
