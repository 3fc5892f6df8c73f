/**
 * Plain holder for x, y, width and height; nothing checks the values.
 */
final class Rect {

    int x;
    int y;
    int width;
    int height;

    public Rect() {
        super();
    }
}
