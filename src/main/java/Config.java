public final class Config {
    public static final int trackCount;
    
    static {
        trackCount = FixedMath.toFixed(120);
    }
}
