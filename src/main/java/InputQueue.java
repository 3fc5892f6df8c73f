/**
 * A player's queue; nothing is ever queued, so it stays empty.
 */
final class InputQueue {

    final int size() {
        return 0;
    }
}
