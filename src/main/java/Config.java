public final class Config {
    public static final int trackCount;
    
    static {
        final String[] array = { "pusher", "popper", "pusherpopper", "orbitsNext", "orbitsPrev", "projectile", "chuteprojectile", "trackNormal", "trackSlow", "trackStop", "trackReverse", "trackBomb" };
        trackCount = FixedMath.toFixed(120);
    }
}
