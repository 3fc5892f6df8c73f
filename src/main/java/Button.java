/**
 * A touch area of TouchCanvas. bounds holds id, x, y, width and height for the hit test.
 */
final class Button {

    int id;

    int x;

    int y;

    int width;

    int height;

    int[] bounds;

    Button(int width, int height) {
        this.id = TouchCanvas.nextCounter();
        this.width = width;
        this.height = height;
    }
}
