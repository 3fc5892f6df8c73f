final class StatTable
{
    static int[][] table;

    public StatTable()
    {
    }

    public static int getCooldown(GameState2 state)
    {
        return FixedMath.mulFixed(table[state.time][1], LevelState.current != null ? LevelState.current.scale : 1024);
    }

    public static int getCost(GameState2 state)
    {
        return table[state.time][2];
    }

    public static int getRange(GameState2 state)
    {
        return table[state.time][3];
    }

    public static int getDuration(GameState2 state)
    {
        return table[state.time][5];
    }
}
