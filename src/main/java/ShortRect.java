/**
 * Plain holder for a rectangle's left, top, width and height as shorts.
 */
final class ShortRect {
    short left;
    short top;
    short width;
    short height;
}
