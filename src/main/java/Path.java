/**
 * Bonus chances out of 1024 for a match at combo level 0, 1, 2, 3, 4 and 5 or more.
 */
final class Path {
    int min;
    int max;
    int lowScale;
    int midScale;
    int highScale;
    int fullScale;
}
