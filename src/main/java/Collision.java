/**
 * A player's track and chain. The track is a polyline of GameState2.pointCount points kept in
 * GameState2.trackPoints (left/top, fixed >> 6); segment i runs from point i to point i + 1, and -1 is
 * the lead-in before point 0. A place on it is a segment and an offset along that segment in fixed
 * pixels; the path distance of a place is the length of the segments before it plus the offset.
 * The chain is GameState2.unitList: unitList.next is the front ball, unitList.prev the back ball.
 */
final class Collision {

    /** Place found by stepAlong. */
    static int foundIndex;
    static int foundOffset;

    /** Place found by stepBack. */
    static int nearIndex;
    static int nearOffset;

    /** Heading of the segment given to compute. */
    static int resultAngle;

    private static Vec2 from = new Vec2();
    private static Vec2 to = new Vec2();
    private static Vec2 dir = new Vec2();

    /** Balls at or past this segment have gone into the hole. */
    static int segmentCount(GameState2 p) {
        return p.pointCount - 1;
    }

    static void segmentEnds(Vec2 a, Vec2 b, int seg, GameState2 p) {
        a.set(p.trackPoints[seg].left << 6, p.trackPoints[seg].top << 6);
        b.set(p.trackPoints[seg + 1].left << 6, p.trackPoints[seg + 1].top << 6);
    }

    static int segmentLength(int seg, GameState2 p) {
        segmentEnds(from, to, seg, p);
        FixedMath.sub(dir, to, from);
        return Bits.sqrt(FixedMath.lengthSq(dir)) << 5;
    }

    // Leaves the unit direction of seg (held to the first and last segment) in dir.
    private static int direction(int seg, GameState2 p) {
        seg = seg < 0 ? 0 : seg >= segmentCount(p) ? segmentCount(p) - 1 : seg;
        int length = segmentLength(seg, p);
        dir.set(FixedMath.divFixed(dir.x, length), FixedMath.divFixed(dir.y, length));
        return seg;
    }

    static int angleAt(int seg, GameState2 p) {
        direction(seg, p);
        return FixedMath.angleOf(dir);
    }

    /** The point off along seg; before the start and past the end it goes on along the end segment. */
    static void trackPoint(Vec2 out, int off, int seg, GameState2 p) {
        direction(seg, p);
        seg = seg < 0 ? 0 : seg > segmentCount(p) ? segmentCount(p) : seg;
        out.set((p.trackPoints[seg].left << 6) + FixedMath.mulFixed(dir.x, off),
                (p.trackPoints[seg].top << 6) + FixedMath.mulFixed(dir.y, off));
    }

    static void segmentAt(Vec2 pA, Vec2 vA, Vec2 pB, Vec2 vB, int seg, GameState2 p) {
        segmentEnds(pA, pB, direction(seg, p), p);
        vA.copy(dir);
        vB.copy(dir);
        resultAngle = FixedMath.angleOf(dir);
    }

    /** Length of the segments before seg. */
    static int distanceOffset(int seg, GameState2 p) {
        int sum = 0;
        for (int i = 0; i < seg && i < segmentCount(p); i++) {
            sum += segmentLength(i, p);
        }
        return sum;
    }

    static int trackLength(GameState2 p) {
        return distanceOffset(segmentCount(p), p);
    }

    static int pathDistance(int offA, int segA, int offB, int segB, GameState2 p) {
        return distanceOffset(segA, p) + offA - distanceOffset(segB, p) - offB;
    }

    /** Path distance of a place as a fraction of the track, 1024 = the end. */
    static int trackFraction(int off, int seg, GameState2 p) {
        return FixedMath.ratio(0, trackLength(p), distanceOffset(seg, p) + off);
    }

    static int distanceAt(int fraction, GameState2 p) {
        return FixedMath.mulFixed(fraction, trackLength(p));
    }

    static void stepAlong(int seg, int off, int dist, GameState2 p) {
        foundOffset = distanceOffset(seg, p) + off + dist;
        foundIndex = foundOffset < 0 ? -1 : 0;
        int last = segmentCount(p);
        for (int length; foundIndex >= 0 && foundIndex < last && foundOffset >= (length = segmentLength(foundIndex, p)); foundIndex++) {
            foundOffset -= length;
        }
    }

    static void stepBack(int seg, int off, int dist, GameState2 p) {
        stepAlong(seg, off, -dist, p);
        nearIndex = foundIndex;
        nearOffset = foundOffset;
    }

    static void pointAt(Vec2 out, int dist, GameState2 p) {
        stepAlong(0, 0, dist, p);
        trackPoint(out, foundOffset, foundIndex, p);
    }

    static void spawnPosition(Vec2 out, GameState2 p) {
        trackPoint(out, 0, 0, p);
    }

    /** The end of the track, where the hole is. */
    static void getTrackEnd(Vec2 out, GameState2 p) {
        trackPoint(out, 0, segmentCount(p), p);
    }

    /** Puts the player in play, fed by the portal. */
    static void startChain(Triple portal, GameState2 p) {
        p.portal = portal;
        p.inPlay = true;
        p.progress = 0;
        setMotion(0, p);
    }

    /**
     * Counts down the motion row, feeds the chain at the start and moves it. The back ball pushes
     * (state 0) and needs a ball ahead of it, so an empty chain is fed two at once; after that a
     * new back ball comes in each time the back ball is a ball width along, and the old one joins
     * the chain (state 16). Feeding goes on until stopFeeding.
     */
    static void updateChain(Frame f, GameState2 p) {
        f.gameState = p;
        if (p.motionTimer > 0 && (p.motionTimer -= f.delta) <= 0) {
            p.motionRow = 0;
        }
        ListNode back = p.unitList.prev;
        if (p.portal != null && back == p.unitList) {
            feed(p);
            feed(p);
        } else if (p.portal != null
                && pathDistance(back.entity.offset, back.entity.segment, 0, 0, p) >= Resources.unitRadius << 1) {
            feed(p);
        }
        OrbiterRules.updateOrbiters(p.unitList, f);
    }

    private static void feed(GameState2 p) {
        int cell = GameScene.findFreeCell();
        if (cell != -1) {
            ListNode back = p.unitList.prev;
            if (back != p.unitList && back.entity.state <= 2) {
                OrbiterRules.setOrbiterState(back.entity, 16);
            }
            Actor ball = GameScene.getCell(cell);
            OrbiterRules.initOrbiter(ball, p, RandomUtil.randomRange(0, 6), 0);
            LinkUtil.insertBefore(p.unitList, ball.node);
        }
    }

    /** Settles the chain; a front ball past the end goes into the hole, and loses the level in play. */
    static void settleChain(Frame f, GameState2 p) {
        f.gameState = p;
        OrbiterRules.tickOrbiters(p.unitList, f);
        while (p.unitList.next != p.unitList && p.unitList.next.entity.segment >= segmentCount(p)) {
            OrbiterRules.removeOrbiter(p.unitList.next.entity);
            if (GameFlow.getState() == 5 || GameFlow.getState() == 7) {
                GameFlow.setState(12);
            }
        }
    }

    /** Motion row of StatTable (0 normal, 1 stop, 2 reverse, 3 rush) for table[row][0] ms, -1 = no end. */
    static void setMotion(int row, GameState2 p) {
        p.motionRow = row;
        p.motionTimer = StatTable.table[row][0];
    }

    static void clearChain(GameState2 p) {
        while (p.unitList.next != p.unitList) {
            OrbiterRules.removeOrbiter(p.unitList.next.entity);
        }
    }

    /** Stops feeding. */
    static void stopFeeding(GameState2 p) {
        p.portal = null;
    }

    /** Stops feeding and rushes the chain into the hole. */
    static void rushIntoHole(GameState2 p) {
        stopFeeding(p);
        setMotion(3, p);
    }
}
