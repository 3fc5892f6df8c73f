/**
 * Plain holder pairing a layout id with a tile set number.
 */
final class Point2 {
    int layoutId;
    int tileSet;
}
