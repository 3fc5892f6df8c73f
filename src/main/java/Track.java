/**
 * Holds a track's origin, view size, offset, speed and frame counter, and the level record of the
 * level file: the section, line, markers, bodies, path and curve indices (-1 = defaults), the par
 * time in fixed seconds (parTime), the score target (targetScore) and the speed scale, 1024 = x1.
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
    int sectionId;
    int lineIndex;
    int markerIndex;
    int bodyIndex;
    int pathIndex;
    int curveIndex;
    int parTime;
    int targetScore;
    int scale;
}
