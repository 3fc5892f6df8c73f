/**
 * Reads motion values from the static table, using a state's motionRow as the row. Only column 1
 * is scaled: by the current track's scale, or by 1024 when no track is loaded.
 */
final class StatTable
{
    static int[][] table;

    public StatTable()
    {
    }

    public static int getSpeed(GameState2 state)
    {
        return FixedMath.mulFixed(table[state.motionRow][1], LevelState.current != null ? LevelState.current.scale : 1024);
    }

    public static int getAccel(GameState2 state)
    {
        return table[state.motionRow][2];
    }

    public static int getMaxBackSpeed(GameState2 state)
    {
        return table[state.motionRow][3];
    }

    public static int getBackAccel(GameState2 state)
    {
        return table[state.motionRow][5];
    }
}
