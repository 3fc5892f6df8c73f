/**
 * One tick of play, made by GameConfig.nextScreen and handed to every update(Frame).
 */
final class Frame {

    /** Time since the last tick, in milliseconds. */
    int delta;

    /** The same time in fixed-point seconds: (delta << 10) / 1000. */
    int dt;

    /** The player state being updated. */
    GameState2 gameState;

    /** The 1-based slot of the queued ball being updated. */
    int index;
}
