/**
 * Holds a track's origin, view size, offset, speed and frame counter.
 */
final class Track {
    int originX;
    int originY;
    int viewWidth;
    int viewHeight;
    int offsetX;
    int offsetY;
    int speedX;
    int speedY;
    int frameCount;
}
