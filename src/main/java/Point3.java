/**
 * Plain holder of three int fields with no behaviour of its own.
 */
public final class Point3 {
    int minDelay;
    int maxDelay;
    int specialChance;
}
