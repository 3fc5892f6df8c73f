/**
 * Holds the default par time, 120 converted by FixedMath.toFixed.
 */
public final class Config {
    public static final int defaultParTime;
    
    static {
        defaultParTime = FixedMath.toFixed(120);
    }
}
