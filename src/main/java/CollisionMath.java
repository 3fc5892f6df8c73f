public final class CollisionMath {
    private static Vec2 segA = new Vec2();
    private static Vec2 segB = new Vec2();
    private static Vec2 tmpCross = new Vec2();
    private static Vec2[] boundsPair = new Vec2[2];
    private static Vec2 boxMin = new Vec2();
    private static Vec2 boxMax = new Vec2();
    private static Vec2 hitPoint = new Vec2();
    private static Vec2 lineStart = new Vec2();
    private static Vec2 lineEnd = new Vec2();
    private static Vec2[] lineBounds = new Vec2[2];
    private static Vec2 hitTmp = new Vec2();
    private static Vec2 tmpVec = new Vec2();
    private static Vec2 rayDir;
    private static Vec2 rayToPoint;

    static {
        CollisionMath.rayDir = new Vec2();
        CollisionMath.rayToPoint = new Vec2();
    }

    // Only the first point of the array widens the box; the box is never reset
    private static void accumulateBounds(final Vec2[] points, final int count, final Vec2 min, final Vec2 max) {
        for (int i = 0; i < 2; ++i) {
            if (i == 0) {
                if (points[0].x < min.x) {
                    min.x = points[0].x;
                }
                if (points[0].x > max.x) {
                    max.x = points[0].x;
                }
                if (points[0].y < min.y) {
                    min.y = points[0].y;
                }
                if (points[0].y > max.y) {
                    max.y = points[0].y;
                }
            }
        }
    }

    public static boolean intersectSegments(final Vec2 hit, final Vec2 normal, final Vec2[] segment, final int count, final Vec2 from, final Vec2 to) {
        final boolean found = false;
        CollisionMath.boundsPair[0] = from;
        CollisionMath.boundsPair[1] = to;
        accumulateBounds(CollisionMath.boundsPair, 2, CollisionMath.boxMin, CollisionMath.boxMax);
        for (int i = 0; i < 1; ++i) {
            CollisionMath.lineBounds[0] = segment[0];
            CollisionMath.lineBounds[1] = segment[1];
            accumulateBounds(CollisionMath.lineBounds, 2, CollisionMath.lineStart, CollisionMath.lineEnd);
            if (CollisionMath.lineStart.x <= CollisionMath.boxMax.x && CollisionMath.lineStart.y <= CollisionMath.boxMax.y && CollisionMath.boxMin.x <= CollisionMath.lineEnd.x && CollisionMath.boxMin.y <= CollisionMath.lineEnd.y) {
                boolean intersects = found;
                final Vec2 lineA = segment[0];
                final Vec2 lineB = segment[1];
                final Vec2 point = CollisionMath.hitPoint;
                boolean crossed = false;
                FixedMath.sub(CollisionMath.segA, lineB, lineA);
                FixedMath.sub(CollisionMath.segB, to, from);
                // 2D cross product of both directions; zero means parallel segments
                final int denom = FixedMath.mulFixed(CollisionMath.segA.x, CollisionMath.segB.y) - FixedMath.mulFixed(CollisionMath.segA.y, CollisionMath.segB.x);
                if (denom != 0) {
                    FixedMath.sub(CollisionMath.tmpCross, from, lineA);
                    final int crossB1 = FixedMath.mulFixed(CollisionMath.tmpCross.x, CollisionMath.segB.y);
                    final int crossB2 = FixedMath.mulFixed(CollisionMath.tmpCross.y, CollisionMath.segB.x);
                    final int crossA1 = FixedMath.mulFixed(CollisionMath.tmpCross.x, CollisionMath.segA.y);
                    final int crossA2 = FixedMath.mulFixed(CollisionMath.tmpCross.y, CollisionMath.segA.x);
                    final int t = FixedMath.divFixed(crossB1 - crossB2, denom);
                    final int u = FixedMath.divFixed(crossA1 - crossA2, denom);
                    if (t >= 0 && t <= 1024 && u >= 0 && u <= 1024) {
                        crossed = true;
                        if (point != null) {
                            point.x = lineA.x + FixedMath.mulFixed(t, lineB.x - lineA.x);
                            point.y = lineA.y + FixedMath.mulFixed(t, lineB.y - lineA.y);
                        }
                    }
                }
                intersects = crossed;
                if (intersects) {
                    FixedMath.sub(CollisionMath.hitTmp, CollisionMath.hitPoint, from);
                    hit.x = CollisionMath.hitPoint.x;
                    hit.y = CollisionMath.hitPoint.y;
                    FixedMath.sub(CollisionMath.tmpVec, segment[1], segment[0]);
                    final int scale = Bits.sqrt(FixedMath.lengthSq(CollisionMath.tmpVec)) << 5;
                    if (scale == 0) {
                        return found;
                    }
                    normal.x = FixedMath.divFixed(CollisionMath.tmpVec.y, scale);
                    normal.y = FixedMath.divFixed(-CollisionMath.tmpVec.x, scale);
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean circlesOverlap(final int x1, final int y1, final int r1, final int x2, final int y2, final int r2) {
        final int dx = x2 - x1;
        final int dy = y2 - y1;
        final int distSq = FixedMath.mulFixed(dx, dx) + FixedMath.mulFixed(dy, dy);
        final int radii = r1 + r2;
        return distSq <= FixedMath.mulFixed(radii, radii);
    }

    public static int solveRayParam(Vec2 out, final Vec2 start, final Vec2 end, final Vec2 point) {
        FixedMath.sub(CollisionMath.rayDir, end, start);
        FixedMath.sub(CollisionMath.rayToPoint, point, start);
        final int dot = FixedMath.dot(CollisionMath.rayToPoint, CollisionMath.rayDir);
        int param;
        if (dot <= 0) {
            param = 0;
            out.x = start.x;
            out.y = start.y;
        } else {
            final int lengthSq = FixedMath.dot(CollisionMath.rayDir, CollisionMath.rayDir);
            if (dot >= lengthSq) {
                param = 1024;
                out.x = end.x;
                out.y = end.y;
            }
            else {
                param = FixedMath.divFixed(dot, lengthSq);
                FixedMath.scale(out, CollisionMath.rayDir, param);
                FixedMath.add(out, start, out);
            }
        }
        return param;
    }
}
