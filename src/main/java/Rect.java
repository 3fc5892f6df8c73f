/**
 * Plain holder for left, top, width and height; nothing checks the values.
 */
final class Rect {

    int left;
    int top;
    int width;
    int height;

    public Rect() {
        super();
    }
}
