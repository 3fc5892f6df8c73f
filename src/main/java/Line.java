/**
 * A level's range of portals: start..end (start -1 = none), length = end - start + 1.
 */
final class Line {
    int start;
    int end;
    int length;
}
