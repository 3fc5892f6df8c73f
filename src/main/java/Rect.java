/**
 * A keyframe: a point, the keyframe that reaching this one jumps to (-1 = none) and its duration;
 * nothing checks the values.
 */
final class Rect {

    int x;
    int y;
    int jumpTo;
    int duration;

    public Rect() {
        super();
    }
}
