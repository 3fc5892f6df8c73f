/**
 * Four 16-bit fields holding minimum and maximum x and y.
 */
final class ShortBounds {

    short minX;
    short minY;
    short maxX;
    short maxY;

    public ShortBounds() {
        super();
    }
}
