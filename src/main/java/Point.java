/**
 * Mutable pair of integer coordinates with no behaviour of its own.
 */
final class Point {

    int x;
    int y;

    public Point() {
        super();
    }
}
