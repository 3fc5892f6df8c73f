/**
 * Fixed-point 2D collision helpers: a segment crossing test that also yields a wall normal, a
 * circle overlap test, and projection of a point onto a segment. The segment and projection
 * routines keep their intermediate vectors and bounding boxes in static scratch fields. Each call
 * therefore overwrites what the previous call left there, and concurrent calls would share those
 * fields. Positions along a segment run from 0 at its start to 1024 at its end, the value
 * solveRayParam returns when it clamps to the end point.
 */
public final class CollisionMath {
    /**
     * Scratch vectors reused across calls instead of allocating per call; anything read from them
     * after a call is overwritten by the next.
     */
    private static Vec2 wallDir = new Vec2();
    private static Vec2 moveDir = new Vec2();
    private static Vec2 startOffset = new Vec2();
    private static Vec2[] movePoints = new Vec2[2];
    private static Vec2 moveMin = new Vec2();
    private static Vec2 moveMax = new Vec2();
    private static Vec2 hitPoint = new Vec2();
    private static Vec2 wallMin = new Vec2();
    private static Vec2 wallMax = new Vec2();
    private static Vec2[] wallPoints = new Vec2[2];
    private static Vec2 hitOffset = new Vec2();
    private static Vec2 wallVec = new Vec2();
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

    /**
     * Tests the movement from→to against the wall segment[0]→segment[1]. On a crossing it writes
     * the point to hit and the wall's perpendicular to normal, then returns true. Otherwise it
     * returns false and normal is left as it was. Only the first two entries of segment are read.
     */
    public static boolean intersectSegments(final Vec2 hit, final Vec2 normal, final Vec2[] segment, final int count, final Vec2 from, final Vec2 to) {
        CollisionMath.movePoints[0] = from;
        CollisionMath.movePoints[1] = to;
        accumulateBounds(CollisionMath.movePoints, 2, CollisionMath.moveMin, CollisionMath.moveMax);
        for (int i = 0; i < 1; ++i) {
            CollisionMath.wallPoints[0] = segment[0];
            CollisionMath.wallPoints[1] = segment[1];
            accumulateBounds(CollisionMath.wallPoints, 2, CollisionMath.wallMin, CollisionMath.wallMax);
            // Cheap rejection: the exact test runs only when the wall box and the movement box
            // overlap on both axes, touching edges included.
            if (CollisionMath.wallMin.x <= CollisionMath.moveMax.x && CollisionMath.wallMin.y <= CollisionMath.moveMax.y && CollisionMath.moveMin.x <= CollisionMath.wallMax.x && CollisionMath.moveMin.y <= CollisionMath.wallMax.y) {
                final Vec2 lineA = segment[0];
                final Vec2 lineB = segment[1];
                final Vec2 point = CollisionMath.hitPoint;
                boolean crossed = false;
                FixedMath.sub(CollisionMath.wallDir, lineB, lineA);
                FixedMath.sub(CollisionMath.moveDir, to, from);
                // 2D cross product of both directions; zero means parallel segments
                final int denom = FixedMath.mulFixed(CollisionMath.wallDir.x, CollisionMath.moveDir.y) - FixedMath.mulFixed(CollisionMath.wallDir.y, CollisionMath.moveDir.x);
                if (denom != 0) {
                    // Solving lineA + t·wall = from + u·move with 2D cross products gives t =
                    // (offset×move)/denom, the position along the wall, and u =
                    // (offset×wall)/denom, the position along the movement, where offset is from −
                    // lineA.
                    FixedMath.sub(CollisionMath.startOffset, from, lineA);
                    final int crossB1 = FixedMath.mulFixed(CollisionMath.startOffset.x, CollisionMath.moveDir.y);
                    final int crossB2 = FixedMath.mulFixed(CollisionMath.startOffset.y, CollisionMath.moveDir.x);
                    final int crossA1 = FixedMath.mulFixed(CollisionMath.startOffset.x, CollisionMath.wallDir.y);
                    final int crossA2 = FixedMath.mulFixed(CollisionMath.startOffset.y, CollisionMath.wallDir.x);
                    final int t = FixedMath.divFixed(crossB1 - crossB2, denom);
                    final int u = FixedMath.divFixed(crossA1 - crossA2, denom);
                    // Both values must lie within 0..1024, so the crossing sits on both segments,
                    // endpoints included; t = 512, for example, is the wall's midpoint.
                    if (t >= 0 && t <= 1024 && u >= 0 && u <= 1024) {
                        crossed = true;
                        if (point != null) {
                            point.x = lineA.x + FixedMath.mulFixed(t, lineB.x - lineA.x);
                            point.y = lineA.y + FixedMath.mulFixed(t, lineB.y - lineA.y);
                        }
                    }
                }
                if (crossed) {
                    // hit is written before the zero-length check below, so a false return from
                    // there still leaves hit changed.
                    FixedMath.sub(CollisionMath.hitOffset, CollisionMath.hitPoint, from);
                    hit.x = CollisionMath.hitPoint.x;
                    hit.y = CollisionMath.hitPoint.y;
                    FixedMath.sub(CollisionMath.wallVec, segment[1], segment[0]);
                    final int length = Bits.sqrt(FixedMath.lengthSq(CollisionMath.wallVec)) << 5;
                    if (length == 0) {
                        return false;
                    }
                    // The wall direction (dx, dy) is turned to (dy, −dx) and divided by the scaled
                    // length, so the normal is perpendicular to the wall and its side depends on
                    // which end is segment[0].
                    normal.x = FixedMath.divFixed(CollisionMath.wallVec.y, length);
                    normal.y = FixedMath.divFixed(-CollisionMath.wallVec.x, length);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares the squared centre distance with the squared sum of the radii, avoiding a square
     * root; touching counts, so two circles of radius r whose centres are exactly 2r apart return
     * true.
     */
    public static boolean circlesOverlap(final int x1, final int y1, final int r1, final int x2, final int y2, final int r2) {
        final int dx = x2 - x1;
        final int dy = y2 - y1;
        final int distSq = FixedMath.mulFixed(dx, dx) + FixedMath.mulFixed(dy, dy);
        final int radii = r1 + r2;
        return distSq <= FixedMath.mulFixed(radii, radii);
    }

    /**
     * Writes the point on start→end nearest to point into out and returns its position: 0 before
     * start, 1024 at or past end, otherwise dot/lengthSq. A point projecting a quarter of the way
     * along gives about 256.
     */
    public static int solveRayParam(Vec2 out, final Vec2 start, final Vec2 end, final Vec2 point) {
        FixedMath.sub(CollisionMath.rayDir, end, start);
        FixedMath.sub(CollisionMath.rayToPoint, point, start);
        final int dot = FixedMath.dot(CollisionMath.rayToPoint, CollisionMath.rayDir);
        int param;
        // A zero-length segment gives a dot of 0 and ends here.
        if (dot <= 0) {
            param = 0;
            out.x = start.x;
            out.y = start.y;
        } else {
            final int lengthSq = FixedMath.dot(CollisionMath.rayDir, CollisionMath.rayDir);
            // A lengthSq of zero also lands here because dot is positive, so divFixed below always
            // gets a positive divisor.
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
