/**
 * A player's track and chain. The track is a polyline of GameState2.stateTimer points kept in
 * GameState2.slots (left/top, fixed >> 6); segment i runs from point i to point i + 1, and -1 is
 * the lead-in before point 0. A place on it is a segment and an offset along that segment in fixed
 * pixels; the path distance of a place is the length of the segments before it plus the offset.
 * The chain is GameState2.unitList: unitList.next is the front ball, unitList.prev the back ball.
 */
final class Collision {

    /** Place found by stepAlong. */
    static int foundIndex;
    static int foundSide;

    /** Place found by stepBack. */
    static int nearIndex;
    static int nearSide;

    /** Heading of the segment given to compute. */
    static int resultAngle;

    private static Vec2 from = new Vec2();
    private static Vec2 to = new Vec2();
    private static Vec2 dir = new Vec2();

    static int slotCount(GameState2 p) {
        return p.stateTimer - 1;
    }

    /** Balls at or past this segment have gone into the hole. */
    static int elapsed(GameState2 p) {
        return slotCount(p);
    }

    static void computeSectionBounds(Vec2 a, Vec2 b, int seg, GameState2 p) {
        a.set(p.slots[seg].left << 6, p.slots[seg].top << 6);
        b.set(p.slots[seg + 1].left << 6, p.slots[seg + 1].top << 6);
    }

    static int segmentLength(int seg, GameState2 p) {
        computeSectionBounds(from, to, seg, p);
        FixedMath.sub(dir, to, from);
        return Bits.sqrt(FixedMath.lengthSq(dir)) << 5;
    }

    // Leaves the unit direction of seg (held to the first and last segment) in dir.
    private static int direction(int seg, GameState2 p) {
        seg = seg < 0 ? 0 : seg >= slotCount(p) ? slotCount(p) - 1 : seg;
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
        seg = seg < 0 ? 0 : seg > slotCount(p) ? slotCount(p) : seg;
        out.set((p.slots[seg].left << 6) + FixedMath.mulFixed(dir.x, off),
                (p.slots[seg].top << 6) + FixedMath.mulFixed(dir.y, off));
    }

    static void compute(Vec2 pA, Vec2 vA, Vec2 pB, Vec2 vB, int seg, GameState2 p) {
        computeSectionBounds(pA, pB, direction(seg, p), p);
        vA.copy(dir);
        vB.copy(dir);
        resultAngle = FixedMath.angleOf(dir);
    }

    /** Length of the segments before seg. */
    static int distanceOffset(int seg, GameState2 p) {
        int sum = 0;
        for (int i = 0; i < seg && i < slotCount(p); i++) {
            sum += segmentLength(i, p);
        }
        return sum;
    }

    static int loopLength(GameState2 p) {
        return distanceOffset(slotCount(p), p);
    }

    static int angleDistance(int offA, int segA, int offB, int segB, GameState2 p) {
        return distanceOffset(segA, p) + offA - distanceOffset(segB, p) - offB;
    }

    /** Path distance of a place as a fraction of the track, 1024 = the end. */
    static int distanceTo(int off, int seg, GameState2 p) {
        return FixedMath.ratio(0, loopLength(p), distanceOffset(seg, p) + off);
    }

    static int getOffset(int fraction, GameState2 p) {
        return FixedMath.mulFixed(fraction, loopLength(p));
    }

    static void stepAlong(int seg, int off, int dist, GameState2 p) {
        foundSide = distanceOffset(seg, p) + off + dist;
        foundIndex = foundSide < 0 ? -1 : 0;
        int last = slotCount(p);
        for (int length; foundIndex >= 0 && foundIndex < last && foundSide >= (length = segmentLength(foundIndex, p)); foundIndex++) {
            foundSide -= length;
        }
    }

    static void stepBack(int seg, int off, int dist, GameState2 p) {
        stepAlong(seg, off, -dist, p);
        nearIndex = foundIndex;
        nearSide = foundSide;
    }

    static void placeUnit(Vec2 out, int dist, GameState2 p) {
        stepAlong(0, 0, dist, p);
        trackPoint(out, foundSide, foundIndex, p);
    }

    static void spawnPosition(Vec2 out, GameState2 p) {
        trackPoint(out, 0, 0, p);
    }

    /** The end of the track, where the hole is. */
    static void getCellPos(Vec2 out, GameState2 p) {
        trackPoint(out, 0, slotCount(p), p);
    }

    /** Puts the player in play, fed by the portal. */
    static void collide(Triple portal, GameState2 p) {
        p.cellData = portal;
        p.paused = true;
        p.lives = 0;
        applyDamage(0, p);
    }

    /**
     * Counts down the motion row, feeds the chain at the start and moves it. The back ball pushes
     * (state 0) and needs a ball ahead of it, so an empty chain is fed two at once; after that a
     * new back ball comes in each time the back ball is a ball width along, and the old one joins
     * the chain (state 16). Feeding goes on until resetUnit.
     */
    static void collide(Frame f, GameState2 p) {
        f.gameState = p;
        if (p.phase > 0 && (p.phase -= f.delta) <= 0) {
            p.time = 0;
        }
        ListNode back = p.unitList.prev;
        if (p.cellData != null && back == p.unitList) {
            feed(p);
            feed(p);
        } else if (p.cellData != null
                && angleDistance(back.entity.team, back.entity.cooldown, 0, 0, p) >= Resources.tileSize << 1) {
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
            LinkUtil.insertAfter(p.unitList, ball.path);
        }
    }

    /** Settles the chain; a front ball past the end goes into the hole, and loses the level in play. */
    static void postCollide(Frame f, GameState2 p) {
        f.gameState = p;
        OrbiterRules.tickOrbiters(p.unitList, f);
        while (p.unitList.next != p.unitList && p.unitList.next.entity.cooldown >= slotCount(p)) {
            OrbiterRules.removeOrbiter(p.unitList.next.entity);
            if (GameFlow.getState() == 5 || GameFlow.getState() == 7) {
                GameFlow.setState(12);
            }
        }
    }

    /** Motion row of StatTable (0 normal, 1 stop, 2 reverse, 3 rush) for table[row][0] ms, -1 = no end. */
    static void applyDamage(int row, GameState2 p) {
        p.time = row;
        p.phase = StatTable.table[row][0];
    }

    static void resetState(GameState2 p) {
        while (p.unitList.next != p.unitList) {
            OrbiterRules.removeOrbiter(p.unitList.next.entity);
        }
    }

    /** Stops feeding. */
    static void resetUnit(GameState2 p) {
        p.cellData = null;
    }

    /** Stops feeding and rushes the chain into the hole. */
    static void activateUnit(GameState2 p) {
        resetUnit(p);
        applyDamage(3, p);
    }
}
