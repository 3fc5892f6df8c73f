/**
 * Relinks an actor next to a target in a chain, and runs an actor's armed events. steerTowards
 * projects both actors forward by tick in units of the frame delta and takes the midpoint of the
 * two projections. It then compares the direction from that midpoint to the target's projection
 * with a side normal of the target's segment angle and with the velB vector from
 * Collision.segmentAt. That decides whether the actor goes before or after the target and how
 * OrbiterRules curves it. All vectors are shared static scratch.
 */
public final class Steering {
    private static Vec2 posA = new Vec2();
    private static Vec2 velA = new Vec2();
    private static Vec2 posB = new Vec2();
    private static Vec2 velB = new Vec2();
    private static Vec2 otherPos = new Vec2();
    private static Vec2 otherNext = new Vec2();
    private static Vec2 otherStep = new Vec2();
    private static Vec2 steerA = new Vec2();
    private static Vec2 dirVec = new Vec2();
    private static Vec2 scaledDir = new Vec2();
    private static Vec2 selfPos = new Vec2();
    private static Vec2 selfNext = new Vec2();
    private static Vec2 selfStep = new Vec2();
    private static Vec2 steerB = new Vec2();
    private static Vec2 dirVec2 = new Vec2();
    private static Vec2 scaledDir2 = new Vec2();
    private static Vec2 diffSteer = new Vec2();
    private static Vec2 halfVec = new Vec2();
    private static Vec2 midpoint = new Vec2();
    private static Vec2 headingVec = new Vec2();
    private static Vec2 aheadB = new Vec2();

    /**
     * An armed value of 7 makes handleEvent act, and each handler resets the actor to armed 0 and
     * event -1.
     */
    public static void setEvent(Actor a, int armed, int event) {
        a.armed = armed;
        a.event = event;
    }

    /**
     * Prints a warning line and otherwise behaves exactly like steerTowards.
     */
    public static void steer(Actor a, Actor target, GameState2 state, Frame f, int tick) {
        System.out.println("ERROR probably shouldn't get here");

        steerTowards(a, target, state, f, tick);
    }

    public static void handleEvent(Actor a) {
        // Runs only when armed is 7 and the flow state is not 12; events other than 3 to 6 leave
        // the actor unchanged.
        if (a.armed != 7 || GameFlow.getState() == 12) {
            return;
        }

        switch (a.event) {
            // Each case applies its effect and clears the event. It shows its tip only once,
            // recording that in Progress so later events of the same kind skip it.
            case 3:
                StageConfig.setStage(1);
                setEvent(a, 0, -1);

                if (!Progress.stageTipShown && GameFlow.getState() != 12) {
                    Progress.stageTipShown = true;
                    GameConfig.tipTitle = Labels.stageTipTitle;
                    GameConfig.tipText = Labels.stageTipText;
                    GameConfig.tipArgs = null;
                }
                break;
            case 4:
                GameScene.applyToActive(1);
                GameFlow.stopSound();
                setEvent(a, 0, -1);

                if (!Progress.powerTipShown && GameFlow.getState() != 12) {
                    Progress.powerTipShown = true;
                    GameConfig.tipTitle = Labels.powerTipTitle;
                    GameConfig.tipText = Labels.powerTipText;
                    GameConfig.tipArgs = null;
                }
                break;
            case 5:
                GameScene.startCombo();
                setEvent(a, 0, -1);

                if (!Progress.comboTipShown && GameFlow.getState() != 12) {
                    Progress.comboTipShown = true;
                    GameConfig.tipTitle = Labels.comboTipTitle;
                    GameConfig.tipText = Labels.comboTipText;
                    GameConfig.tipArgs = null;
                }
                break;
            case 6:
                GameScene.applyToActive(2);
                GameScene.startBonus();
                GameFlow.stopSound();
                setEvent(a, 0, -1);

                if (!Progress.bonusTipShown && GameFlow.getState() != 12) {
                    Progress.bonusTipShown = true;
                    GameConfig.tipTitle = Labels.bonusTipTitle;
                    GameConfig.tipText = Labels.bonusTipText;
                    GameConfig.tipArgs = null;
                }
                break;
        }
    }

    public static void steerTowards(Actor a, Actor target, GameState2 state, Frame f, int tick)
	{
        int trackAngle;
        int sideAngle;

        // Fills posA, velA, posB and velB for the target's segment, but only velB and the
        // resulting angle are used below.
        Collision.segmentAt(posA, velA, posB, velB, target.segment, state);
        trackAngle = Collision.resultAngle;

        int travel;
        int rate;
        int reach;

        Position.getWorldPos(target, otherPos);
        Position.getScreenPos(target, otherNext);
        FixedMath.sub(otherStep, otherNext, otherPos);

        // Length of the target's step from its committed to its displayed position. A zero step
        // means it has not moved, so its displayed position is used as is.
        travel = Bits.sqrt(FixedMath.lengthSq(otherStep)) << 5;
        if (travel != 0) {
            // The unit direction is scaled by (travel / delta) * tick, the step's speed per delta
            // unit times tick. For example, a step of 4 over a delta of 2 with tick 3 projects 6
            // along the motion from the committed position.
            dirVec.set(FixedMath.divFixed(otherStep.x, travel), FixedMath.divFixed(otherStep.y, travel));
            rate = FixedMath.divFixed(travel, FixedMath.toFixed(f.delta));
            reach = FixedMath.mulFixed(rate, FixedMath.toFixed(tick));
            scaledDir.copy(dirVec);
            FixedMath.scale(scaledDir, scaledDir, reach);
            FixedMath.add(steerA, otherPos, scaledDir);
        } else {
            steerA.copy(otherNext);
        }

        // Same projection for the moving actor, scaling each component directly instead of through
        // FixedMath.scale.
        Position.getWorldPos(a, selfPos);
        Position.getScreenPos(a, selfNext);
        FixedMath.sub(selfStep, selfNext, selfPos);

        travel = Bits.sqrt(FixedMath.lengthSq(selfStep)) << 5;
        if (travel != 0) {
            dirVec2.set(FixedMath.divFixed(selfStep.x, travel), FixedMath.divFixed(selfStep.y, travel));
            rate = FixedMath.divFixed(travel, FixedMath.toFixed(f.delta));
            reach = FixedMath.mulFixed(rate, FixedMath.toFixed(tick));
            scaledDir2.copy(dirVec2);
            scaledDir2.x = FixedMath.mulFixed(scaledDir2.x, reach);
            scaledDir2.y = FixedMath.mulFixed(scaledDir2.y, reach);
            FixedMath.add(steerB, selfPos, scaledDir2);
        } else {
            steerB.copy(selfNext);
        }

        FixedMath.sub(diffSteer, steerB, steerA);
        halfVec.copy(diffSteer);
        // With 10 fractional bits, as the >> 10 pixel shifts elsewhere use, 2048 is 2.0. So
        // halfVec is half the gap and midpoint lies halfway between steerA and steerB.
        halfVec.x = FixedMath.divFixed(halfVec.x, 2048);
        halfVec.y = FixedMath.divFixed(halfVec.y, 2048);

        FixedMath.add(midpoint, steerA, halfVec);

        // Adds 90 degrees in the same fixed format, giving a direction at right angles to the
        // segment angle.
        sideAngle = FixedMath.wrapAngle(trackAngle + (90 << 10));
        headingVec.setAngle(sideAngle);

        // Direction from the midpoint back toward the target's projected point, normalised when it
        // is not zero.
        FixedMath.sub(aheadB, steerA, midpoint);

        int norm = Bits.sqrt(FixedMath.lengthSq(aheadB)) << 5;
        if (norm != 0) {
            aheadB.x = FixedMath.divFixed(aheadB.x, norm);
            aheadB.y = FixedMath.divFixed(aheadB.y, norm);
        }

        FixedMath.clamp(aheadB);

        // matchesHeading tells which side of the normal that direction falls on, and behind is
        // true when it opposes velB.
        boolean matchesHeading = FixedMath.dot(headingVec, aheadB) >= 0;
        boolean behind = FixedMath.dot(velB, aheadB) < 0;

        // The actor is unlinked first so it can be reinserted next to the target, and its radius
        // is reset to the unit radius.
        LinkUtil.remove(a.node);
        a.radius = Resources.unitRadius;

        // When behind, the actor goes before the target with orbiter state 6 and takes over the
        // target's gap flag if set. Otherwise it goes after with state 5, and the flags stay.
        if (behind) {
            LinkUtil.insertBefore(target.node, a.node);
            OrbiterRules.setOrbiterState(a, 6);

            if (target.gapFlag == 1) {
                target.gapFlag = 0;
                a.gapFlag = 1;
            }

            OrbiterRules.followCurve(a, matchesHeading, midpoint, target, state);
            return;
        }

        LinkUtil.insertAfter(target.node, a.node);
        OrbiterRules.setOrbiterState(a, 5);
        OrbiterRules.followCurveBack(a, matchesHeading, midpoint, target, state);
    }
}
