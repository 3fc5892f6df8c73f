/**
 * Moves an actor along the track relative to the entity linked after it in a list whose sentinel
 * is gameState.unitList. advance decides whether the actor may move this frame and updates its
 * speed through SpeedController. It then steps the actor forward or back with OrbiterRules and
 * records the direction in the static state. updateState dispatches on that state to place the
 * actor relative to its neighbour. The state is a single class-wide value, shared across every
 * actor passed in.
 */
final class RideController {
    /**
     * Movement mode read by updateState: 1 forward, 3 backing while flagged, 4 backing otherwise.
     * No branch here assigns 0 or 2, so those are reached only through setState.
     */
    private static int state;
    private static Vec2 tmpStart = new Vec2();
    private static Vec2 tmpEnd = new Vec2();
    
    public static void setState(final int state) {
        RideController.state = state;
    }
    
    public static void advance(final Actor actor, final Frame frame) {
        final GameState2 state = frame.gameState;
        final ListNode unitList = state.unitList;
        boolean active = true;
        final int radius = actor.radius;
        final ListNode self = actor.node;
        final ListNode next = self.next;
        final ListNode prev = self.prev;
        // The actor right after the sentinel stays inactive this frame.
        if (prev == unitList) {
            active = false;
        }
        else if (next != unitList && next.entity.state != 5) {
            // Reached only when the next node is not the sentinel and its entity is not in state
            // 5. The actor halts if that entity is further along (higher segment, or equal segment
            // and higher offset), or if circles of the actor's radius around both positions
            // overlap.
            Position.getScreenPos(actor, RideController.tmpStart);
            OrbiterRules.computeTrackPoint(next.entity, RideController.tmpEnd, state);
            if (next.entity.segment > actor.segment) {
                active = false;
            }
            else if (next.entity.segment == actor.segment && next.entity.offset > actor.offset) {
                active = false;
            }
            else if (CollisionMath.circlesOverlap(RideController.tmpStart.x, RideController.tmpStart.y, radius, RideController.tmpEnd.x, RideController.tmpEnd.y, radius)) {
                active = false;
            }
            // gapFlag is set on every entity checked above, whether or not the actor halted.
            next.entity.gapFlag = 1;
        }
        // The null check covers a next node without an entity; a flagged actor moves even when the
        // next entity is in state 5.
        if ((next.entity == null || next.entity.state != 5 || actor.flagged) && active) {
            // The flag is dropped once the actor is moving forward again.
            if (actor.flagged && actor.speed > 0) {
                actor.flagged = false;
            }
            SpeedController.applySpeedMode(actor, frame);
            // A negative speed gives a negative step, which is negated for assignSlotBack; a back
            // step of zero skips that call.
            final int step = FixedMath.mulFixed(actor.speed, frame.dt);
            if (actor.speed >= 0) {
                RideController.state = 1;
                OrbiterRules.assignSlot(actor, state, actor.segment, actor.offset, step);
            }
            else {
                if (actor.flagged) {
                    RideController.state = 3;
                }
                else {
                    RideController.state = 4;
                }
                final int backStep = -step;
                if (backStep > 0) {
                    OrbiterRules.assignSlotBack(actor, state, actor.segment, actor.offset, backStep);
                }
            }
            // Any negative segment is pinned to -1, the lowest value updateTrack is called with.
            if (actor.segment < 0) {
                actor.segment = -1;
            }
            if (actor.segment >= -1 && actor.segment < Collision.segmentCount(state)) {
                OrbiterRules.updateTrack(actor, state);
            }
        }
        // Precedence makes this (active && prev is not the sentinel) ? prev entity in state 0 or 1
        // : actor.state != 14. self.prev is read afresh here rather than the prev captured at the
        // start.
        if (active && self.prev != unitList ? self.prev.entity.state == 0 || self.prev.entity.state == 1 : actor.state != 14) {
            OrbiterRules.recycleOrbiter(actor);
        }
    }
    
    /**
     * Acts on the static state set by advance or setState; each case except the default calls
     * updateTrack when the segment lies within -1..segmentCount−1.
     */
    public static void updateState(final Actor actor, final Frame frame) {
        switch (RideController.state) {
            case 0: {
                final GameState2 state = frame.gameState;
                // motionRow 2 forces SpeedController into mode 0 and then runs the same
                // forward/back step as advance.
                if (frame.gameState.motionRow == 2) {
                    RideController.state = 4;
                    SpeedController.mode = 0;
                    SpeedController.applySpeedMode(actor, frame);
                    final int step = FixedMath.mulFixed(actor.speed, frame.dt);
                    if (actor.speed >= 0) {
                        RideController.state = 1;
                        OrbiterRules.assignSlot(actor, state, actor.segment, actor.offset, step);
                    }
                    else {
                        if (actor.flagged) {
                            RideController.state = 3;
                        }
                        else {
                            RideController.state = 4;
                        }
                        final int backStep = -step;
                        if (backStep > 0) {
                            OrbiterRules.assignSlotBack(actor, state, actor.segment, actor.offset, backStep);
                        }
                    }
                    if (actor.segment < 0) {
                        actor.segment = -1;
                    }
                }
                else if (actor.flagged) {
                    // A flagged actor that is stopped or moving forward is unflagged and halted,
                    // and the state stays 0. One moving backward gains the back acceleration, is
                    // held at or above -maxBackSpeed and steps back.
                    if (actor.speed >= 0) {
                        actor.flagged = false;
                        actor.speed = 0;
                    }
                    if (actor.speed < 0) {
                        actor.speed += FixedMath.mulFixed(StatTable.getBackAccel(state), frame.dt);
                        if (actor.speed < -StatTable.getMaxBackSpeed(state)) {
                            actor.speed = -StatTable.getMaxBackSpeed(state);
                        }
                        final int step = FixedMath.mulFixed(actor.speed, frame.dt);
                        RideController.state = 3;
                        final int backStep = -step;
                        if (backStep > 0) {
                            OrbiterRules.assignSlotBack(actor, state, actor.segment, actor.offset, backStep);
                        }
                    }
                }
                else {
                    // Unflagged: stop and switch to following the next entity.
                    actor.speed = 0;
                    RideController.state = 1;
                }
                if (actor.segment >= -1 && actor.segment < Collision.segmentCount(state)) {
                    OrbiterRules.updateTrack(actor, state);
                }
                return;
            }
            case 1: {
                final GameState2 state = frame.gameState;
                final ListNode next = actor.node.next;
                final int radius = actor.radius;
                final int doubled = radius << 1;
                int distance = doubled;
                final int nextState;
                // The gap is normally two radii behind the next entity. When that entity is in
                // state 5 or 6, the gap is interpolated between one and two radii from its timer
                // over a 0..300 range.
                if ((nextState = next.entity.state) == 5 || nextState == 6) {
                    distance = FixedMath.lerp(radius, doubled, 1024 - FixedMath.ratio(0, FixedMath.toFixed(300), FixedMath.toFixed(next.entity.timer)));
                }
                OrbiterRules.assignSlot(actor, state, next.entity.segment, next.entity.offset, distance);
                if (actor.segment >= -1 && actor.segment < Collision.segmentCount(state)) {
                    OrbiterRules.updateTrack(actor, state);
                }
                return;
            }
            case 2: {
                final GameState2 state = frame.gameState;
                actor.speed -= FixedMath.mulFixed(StatTable.table[state.motionRow][4], frame.dt);
                if (actor.speed < -StatTable.getMaxBackSpeed(state)) {
                    actor.speed = -StatTable.getMaxBackSpeed(state);
                }
                final int step;
                // abs keeps the step positive, so assignSlotBack always moves backward, even while
                // speed is still positive.
                if ((step = FixedMath.mulFixed(Math.abs(actor.speed), frame.dt)) > 0) {
                    OrbiterRules.assignSlotBack(actor, state, actor.segment, actor.offset, step);
                }
                if (actor.segment >= -1 && actor.segment < Collision.segmentCount(state)) {
                    OrbiterRules.updateTrack(actor, state);
                }
                return;
            }
            // States 3 and 4 both place the actor two radii behind the next entity.
            case 3: {
                final GameState2 state = frame.gameState;
                final ListNode next = actor.node.next;
                final int distance = actor.radius << 1;
                OrbiterRules.assignSlot(actor, state, next.entity.segment, next.entity.offset, distance);
                if (actor.segment >= -1 && actor.segment < Collision.segmentCount(state)) {
                    OrbiterRules.updateTrack(actor, state);
                }
                return;
            }
            case 4: {
                final GameState2 state = frame.gameState;
                final ListNode next = actor.node.next;
                final int distance = actor.radius << 1;
                OrbiterRules.assignSlot(actor, state, next.entity.segment, next.entity.offset, distance);
                if (actor.segment >= -1 && actor.segment < Collision.segmentCount(state)) {
                    OrbiterRules.updateTrack(actor, state);
                }
                break;
            }
            default:
                break;
        }
    }
}
