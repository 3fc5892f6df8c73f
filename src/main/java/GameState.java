/**
 * Static holder for the Part array and its partsUsed count.
 */
public final class GameState {
    public static int partsUsed;
    public static Part[] entities;
}
