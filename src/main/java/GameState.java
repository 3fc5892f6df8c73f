public final class GameState {
    public static int currentLevel;
    public static Part[] entities;
}
