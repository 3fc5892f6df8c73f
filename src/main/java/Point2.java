final class Point2 {
    int x;
    int y;
}
