/*
 * Runs a numbered state machine for balls kept in a linked list whose head node, the unit list,
 * also marks the end of a walk. Three walks start at the list's prev link and follow prev links:
 * updateOrbiters moves balls through updateOrbiter, tickOrbiters runs timers, sprites and
 * specials, and renderOrbiters draws. Movement handlers return the node to visit next, because a
 * handler may unlink or re-state the current ball. setOrbiterState is the one place where states
 * change, and it acquires and releases the pooled sprite. A run of three or more same-coloured
 * balls scores points, explodes its members into state 11 and may chain into state 3. The static
 * scratch vectors and the forward/backward segment and offset fields are shared by every call, so
 * arc results must be read right after the call that filled them.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Only static members. Callers must first unlink or re-state a ball through the methods here so
 * that sprite ownership, list membership and the negative segment markers stay consistent.
 */
public final class OrbiterRules {
    // Scratch vectors to avoid allocations
    private static Vec2 spawnPoint = new Vec2();
    /**
     * Every vector below is reused across calls and across balls. No value survives a later call
     * to the method that writes it.
     */
    private static Vec2 trackPos;
    private static Vec2 centerPoint;
    private static Vec2 behindPoint;
    private static Vec2 forwardStart;
    private static Vec2 forwardEnd;
    private static Vec2 forwardHit;
    private static Vec2 backwardStart;
    private static Vec2 backwardEnd;
    private static Vec2 backwardHit;
    /**
     * Output of computeForwardArc: the track segment and offset of the arc's end point. These keep
     * their last value when the range step is skipped, and followCurve and updateOrbiter case 6
     * copy them into the ball straight after the arc call.
     */
    private static int forwardSegment;
    private static int forwardOffset;
    private static Vec2 headingVector;
    private static Vec2 arcCenter;
    /**
     * Output of computeBackwardArc, mirroring forwardSegment/forwardOffset. Read by
     * followCurveBack and updateOrbiter case 5.
     */
    private static int backwardSegment;
    private static int backwardOffset;
    private static Vec2 rotationVector;
    private static Vec2 rotationCenter;
    private static Vec2 nextOrbitTarget;
    private static Vec2 nextOrbitAnchor;
    private static Vec2 nextOrbitDelta;
    private static Vec2 nextOrbitDir;
    private static Vec2 renderNextPos;
    private static Vec2 renderNextTarget;
    private static Vec2 renderNextAnchor;
    private static Vec2 prevOrbitTarget;
    private static Vec2 prevOrbitAnchor;
    private static Vec2 prevOrbitDelta;
    private static Vec2 prevOrbitDir;
    private static Vec2 renderPrevPos;
    private static Vec2 renderPrevTarget;
    private static Vec2 renderPrevAnchor;
    /**
     * Six slots, one for each colour index 5 down to 0 that updateOrbiter case 7 may collect
     * before it picks a replacement colour.
     */
    private static int[] candidateColors;
    private static Vec2 launchOrigin;
    private static Vec2 launchDir;

    static {
        trackPos = new Vec2();
        centerPoint = new Vec2();
        behindPoint = new Vec2();
        forwardStart = new Vec2();
        forwardEnd = new Vec2();
        forwardHit = new Vec2();
        backwardStart = new Vec2();
        backwardEnd = new Vec2();
        backwardHit = new Vec2();
        headingVector = new Vec2();
        arcCenter = new Vec2();
        rotationVector = new Vec2();
        rotationCenter = new Vec2();
        nextOrbitTarget = new Vec2();
        nextOrbitAnchor = new Vec2();
        nextOrbitDelta = new Vec2();
        nextOrbitDir = new Vec2();
        renderNextPos = new Vec2();
        renderNextTarget = new Vec2();
        renderNextAnchor = new Vec2();
        prevOrbitTarget = new Vec2();
        prevOrbitAnchor = new Vec2();
        prevOrbitDelta = new Vec2();
        prevOrbitDir = new Vec2();
        renderPrevPos = new Vec2();
        renderPrevTarget = new Vec2();
        renderPrevAnchor = new Vec2();
        candidateColors = new int[6];
        launchOrigin = new Vec2();
        launchDir = new Vec2();
    }

    /**
     * Changes a ball's state in two passes. First it releases the sprite if the old state owned it
     * and the new state does not keep it; then it stores the new state and acquires or restarts a
     * sprite. For example, 0 to 2 keeps the running idle animation untouched, 0 to 3 stops and
     * drops it, and 3 back to 0 grabs a new one.
     */
    public static void setOrbiterState(Actor ball, int newState) {
        int oldState = ball.state;
        // Release the sprite when leaving a state that owned it
        switch (ball.state) {
            case 0:
                // States 0, 1 and 2 share the idle animation, so a move among them keeps the
                // sprite. Any other target stops the sprite and returns it to the pool.
                if (1 != newState && 0 != newState && 2 != newState && ball.sprite != null) {
                    ball.sprite.playing = false;
                    ball.sprite = null;
                }
                break;
            case 1:
            case 2:
                if (1 != newState && 0 != newState && ball.sprite != null) {
                    ball.sprite.playing = false;
                    ball.sprite = null;
                }
                break;
            case 7:
            case 8:
                // A ball in 7 or 8 keeps its sprite across 7, 8 and 9. It also keeps it whenever
                // its event is -1, so such a ball can carry the sprite into any state.
                if (-1 != ball.event && 8 != newState && 9 != newState && 7 != newState && ball.sprite != null) {
                    ball.sprite.playing = false;
                    ball.sprite = null;
                }
                break;
            case 11:
                releaseSprite(ball);
                break;
            case 12:
                releaseSprite(ball);
                break;
            default:
                break;
        }
        ball.state = newState;
        // Runs on every transition, re-applying the ball's current event under code 7 after the
        // new state is stored.
        Steering.setEvent(ball, 7, ball.event);
        // Acquire and start the sprite for the new state
        switch (ball.state) {
            case 0: {
                // No sprite held: take one from the pool. If the pool is exhausted (-1), the ball
                // stays without a sprite, and every update and draw path checks for null.
                if (ball.sprite == null) {
                    int spriteIndex;
                    if ((spriteIndex = GameScene.findFreeSprite()) != -1) {
                        ball.sprite = GameScene.getSprite(spriteIndex);
                        ball.sprite.start(Resources.idleSprites, 200, true);
                    }
                    return;
                }
                // A sprite carried in from a state outside 0–2 (for example a state 7 ball with
                // event -1) is restarted on the looping idle frames. A sprite already idling is
                // left alone.
                if (1 != oldState && 0 != oldState && 2 != oldState) {
                    ball.sprite.start(Resources.idleSprites, 200, true);
                }
                return;
            }
            case 1:
            case 2: {
                if (ball.sprite == null) {
                    int spriteIndex;
                    if ((spriteIndex = GameScene.findFreeSprite()) != -1) {
                        ball.sprite = GameScene.getSprite(spriteIndex);
                        ball.sprite.start(Resources.idleSprites, 200, true);
                    }
                    return;
                }
                // Same as state 0, except that entering 1 or 2 from state 2 or 1 also counts as
                // already idling.
                if (1 != oldState && 0 != oldState) {
                    ball.sprite.start(Resources.idleSprites, 200, true);
                }
                return;
            }
            case 11: {
                int spriteIndex;
                // The explosion reuses a sprite the ball already holds, or takes a free one.
                if (ball.sprite == null && (spriteIndex = GameScene.findFreeSprite()) != -1) {
                    ball.sprite = GameScene.getSprite(spriteIndex);
                }
                if (ball.sprite != null) {
                    ball.sprite.start(Resources.explodeSprites[ball.color], 250, false);
                }
                // Sets the explosion's lifetime from the colour's frame count at 250 per frame
                // less half a frame. Four frames give 250*4-125 = 875. It is set even when no
                // sprite was available, so the ball still leaves the list on time through
                // updateExploding.
                ball.timer = 250 * Resources.explodeSprites[ball.color].length - 125;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Balls on the path have segment -1 or more. The markers -5 (removed), -6 (set by
     * initEntering) and -7 (set by initLaunch) fall outside.
     */
    private static boolean isOnTrack(Actor ball) {
        if (ball.segment >= -1) {
            return true;
        }
        return false;
    }

    /**
     * States 11 and 12 are the two states handled by updateExploding.
     */
    private static boolean isExploding(Actor ball) {
        if (11 != ball.state && 12 != ball.state) {
            return false;
        }
        return true;
    }

    /**
     * The loop body is empty. The step expression runs updateOrbiter and continues from the node
     * it returns, so a handler that unlinks or jumps over balls steers the walk.
     */
    public static void updateOrbiters(ListNode orbiterList, Frame frame) {
        for (ListNode node = orbiterList.prev; node != null && node != orbiterList; node = updateOrbiter(node.entity, frame)) {
        }
    }

    /**
     * Runs the per-frame update logic for all orbiters currently in play.
     */
    public static void tickOrbiters(ListNode orbiterList, Frame frame) {
        // Two switches run for each ball. The first, on state, ticks sprites and timers and
        // chooses the next node. The second, on mode, runs the special-award roll (mode 0) or
        // counts the gauge down (mode 1).
        ListNode next;
        for (ListNode node = orbiterList.prev; node != null && node != orbiterList; node = next) {
            Actor ball = node.entity;

            switch (ball.state) {

            case 0: {
                GameState2 state = frame.gameState;
                state.unit = ball;
                if (ball.sprite != null) {
                    ball.sprite.update(frame.delta);
                }

                // Compares the shared progress value, scaled by 100, against 10. Below that the
                // ball moves to state 2, and the game state is marked dirty so other code can
                // react.
                if (FixedMath.mulFixed(state.progress, FixedMath.toFixed(100)) < FixedMath.toFixed(10)) {
                    setOrbiterState(ball, 2);
                    state.dirty = true;
                }

                next = tickChainBall(ball, frame);
                break;
            }

            case 1: {
                GameState2 state = frame.gameState;
                state.unit = ball;
                if (ball.sprite != null) {
                    ball.sprite.update(frame.delta);
                }

                int queueSize = state.inputQueue.size();
                // State 1 gives way to state 0 once the ball's track fraction reaches the size of
                // the input queue.
                int frontDistance = Collision.trackFraction(ball.offset, ball.segment, state);
                if (frontDistance >= queueSize) {
                    setOrbiterState(ball, 0);
                }

                next = tickChainBall(ball, frame);
                break;
            }

            case 2: {
                GameState2 state = frame.gameState;
                state.unit = ball;
                if (ball.sprite != null) {
                    ball.sprite.update(frame.delta);
                }

                // Same rule as updateOrbiter case 2: once progress passes the queue size scaled by
                // the fixed factor 614, the ball returns to state 0.
                int limit = FixedMath.mulFixed(state.inputQueue.size(), 614);
                if (state.progress > limit) {
                    setOrbiterState(ball, 0);
                }

                next = tickChainBall(ball, frame);
                break;
            }

            case 3: // intentional fall-through
            case 4: {
                GameState2 state = frame.gameState;
                ListNode unitList = state.unitList;
                ListNode nextNode = ball.node.next;
                ListNode prevNode = ball.node.prev;

                // The timer of a state 3/4 ball stands still while the ball behind is exploding.
                // It also stands still while a same-colour ball behind has its gap flag set, or
                // while this ball's gap flag is set and a same-colour ball ahead is not in state
                // 0.
                if (nextNode == unitList || !isExploding(nextNode.entity)) {
                    boolean sameColorBehind = nextNode != unitList && nextNode.entity.color == ball.color;
                    boolean matchingBehind = sameColorBehind && (1 == nextNode.entity.gapFlag);
                    boolean sameColorAhead = (prevNode != unitList) && prevNode.entity.color == ball.color;
                    boolean holdLine = (1 == ball.gapFlag) && sameColorAhead && prevNode.entity.state != 0;

                    if (!matchingBehind && !holdLine && ball.timer > 0) {
                        ball.timer -= frame.delta;
                    }
                }

                next = tickChainBall(ball, frame);
                break;
            }

            case 5: {
                next = tickChainBall(ball, frame);
                break;
            }

            case 6: {
                next = tickChainBall(ball, frame);
                break;
            }

            case 7: // intentional fall-through
            case 8: {
                // Captured before removeOrbiter unlinks the node, so the walk can still continue
                // to the ball ahead.
                ListNode following = ball.node.prev;
                // A ball in flight that leaves the screen ends the match streak and is removed.
                // Otherwise its computed position is committed.
                if (Position.isOffscreen(ball)) {
                    GameScene.resetMatchStreak();
                    removeOrbiter(ball);
                } else {
                    Position.commitPosition(ball);
                }

                // After removal the sprite is already null, so this update only runs for a ball
                // that stayed.
                if (ball.sprite != null) {
                    ball.sprite.update(frame.delta);
                }
                next = following;
                break;
            }

            case 11: {
                next = updateExploding(ball, frame);
                break;
            }

            case 12: {
                next = updateExploding(ball, frame);
                break;
            }

            default: {
                next = tickChainBall(ball, frame);
                break;
            }
            }

            // Runs even for a ball removed earlier in this iteration. At that point its fields
            // still hold their last values.
            switch (ball.mode) {

            case 0: {
                // Only state 16 balls, and only while specials are pending. With hits = 0 the roll
                // is 0 and the target hits-1 is -1, so nothing fires.
                if (ball.state == 16 && 0 < LevelState.pendingSpecials) {
                    int hits = GameScene.getTotalHits();
                    int triggerRoll = hits > 0 ? RandomUtil.randomRange(0, hits) : 0;
                    if (triggerRoll == hits - 1) {
                        int event = -1;
                        if (LevelState.specialOdds != null) {
                            // The thresholds are tested from power down to combo, so the first one
                            // the roll exceeds picks the event. A roll at or below comboThreshold,
                            // or a null specialOdds table, leaves the event at -1. Mode 1 is still
                            // entered in either case.
                            int roll = RandomUtil.randomRange(0, 1024);
                            if (roll > LevelState.specialOdds.powerThreshold) {
                                event = 4;
                            } else if (roll > LevelState.specialOdds.bonusThreshold) {
                                event = 6;
                            } else if (roll > LevelState.specialOdds.stageThreshold) {
                                event = 3;
                            } else if (roll > LevelState.specialOdds.comboThreshold) {
                                event = 5;
                            }
                        }

                        Steering.setEvent(ball, 7, event);
                        Gauge.setMode(ball, 1);

                        // Uses up one pending special and clamps the counter at zero.
                        if (LevelState.pendingSpecials > 0) {
                            LevelState.pendingSpecials -= 1;
                        }
                        if (LevelState.pendingSpecials < 0) {
                            LevelState.pendingSpecials = 0;
                        }
                    }
                }
                break;
            }

            case 1: {
                // Mode 1 counts the gauge down by the frame delta. Once it is at or below zero,
                // the event is cleared to -1 and the ball falls back to mode 0 on the next frame.
                if (ball.gauge <= 0) {
                    Steering.setEvent(ball, 0, -1);
                    Gauge.setMode(ball, 0);
                } else {
                    ball.gauge -= frame.delta;
                }
                break;
            }

            default:
                break;
            }
        }
    }

    /**
     * Draws in the same prev-link order as the update walks. Drawing never unlinks, so the next
     * node is read directly.
     */
    public static void renderOrbiters(ListNode orbiterList, Graphics renderTarget) {
        for (ListNode node = orbiterList.prev; node != null && node != orbiterList; node = node.prev) {
            renderOrbiter(node.entity, renderTarget);
        }
    }

    /**
     * Moves one ball for this frame and returns the node the caller should visit next. Most cases
     * capture ball.node.prev before they change anything, so unlinking or re-stating the ball
     * cannot break the walk.
     */
    public static ListNode updateOrbiter(Actor ball, Frame frame) {
        ListNode next;
        switch (ball.state) {
            case 0: {
                next = ball.node.prev;
                // The controller's shared mode is set to the state number just before advance
                // reads it. Any code that calls advance must set it the same way.
                SpeedController.mode = 0;
                RideController.advance(ball, frame);
                if (ball.inUse && isOnTrack(ball) && ball.gapFlag == 1) {
                    incrementCounter(ball, frame);
                }
                break;
            }

            case 1: {
                next = ball.node.prev;
                SpeedController.mode = 1;
                RideController.advance(ball, frame);
                if (ball.inUse && isOnTrack(ball) && ball.gapFlag == 1) {
                    incrementCounter(ball, frame);
                }
                break;
            }

            case 2: {
                next = ball.node.prev;
                SpeedController.mode = 2;
                RideController.advance(ball, frame);
                GameState2 state = frame.gameState;
                // While progress stays above the limit, a state 2 ball drops back to state 0 in
                // the same frame it moved.
                if (state.progress > FixedMath.mulFixed(state.inputQueue.size(), 614)) {
                    setOrbiterState(ball, 0);
                }
                if (ball.inUse && isOnTrack(ball) && ball.gapFlag == 1) {
                    incrementCounter(ball, frame);
                }
                break;
            }

            case 3:
            case 4: {
                // States 3 and 4 settle a ball that has just joined the chain, then run the match
                // check.
                next = ball.node.prev;
                GameState2 state = frame.gameState;
                ListNode unitList = state.unitList;
                ListNode self = ball.node;
                ListNode nextNode = self.next;
                boolean nextIsGap = false;
                if (nextNode != unitList) {
                    nextIsGap = nextNode.entity.gapFlag == 1;
                }
                // While the settle timer runs, the ball moves like a normal chain ball and no
                // match is checked.
                if (ball.timer > 0) {
                    next = updateMoving(ball, frame);
                    break;
                }
                // A combo ball in state 3 with a gap behind it keeps moving. It leaves the combo
                // for state 16 once the ball behind is not exploding and neither neighbour shares
                // its colour.
                if (ball.combo > 0 && nextIsGap && 4 != ball.state) {
                    next = updateMoving(ball, frame);
                    ListNode prevNode;
                    if (!isExploding(nextNode.entity) && nextNode.entity.color != ball.color
                            && ((prevNode = self.prev) == unitList || prevNode.entity.color != ball.color)) {
                        setOrbiterState(ball, 16);
                        ball.shift = 0;
                    }
                    break;
                }
                // In GameFlow state 12 matching is skipped entirely, and the ball stays in state
                // 3/4 with its timer spent.
                if (GameFlow.getState() != 12) {
                    ListNode prevNode = ball.node.prev;
                    // A state 4 ball with a ball ahead hands state 16 to that ball and takes state
                    // 0 itself. In every other case this ball becomes 16.
                    if (4 == ball.state && prevNode != unitList) {
                        setOrbiterState(prevNode.entity, 16);
                        prevNode.entity.shift = 0;
                        setOrbiterState(ball, 0);
                        ball.shift = 0;
                    } else {
                        setOrbiterState(ball, 16);
                        ball.shift = 0;
                    }

                    // Count the run of same-coloured balls around this one
                    int color = ball.color;
                    // The walk ahead stops at a colour change, or at a node whose follower has its
                    // gap flag set. On the first step that follower is this ball, so a gap-flagged
                    // ball counts nothing ahead of itself. front ends on the first node that is
                    // not part of the run.
                    int matchCount = 1;
                    ListNode front = ball.node.prev;
                    ListNode back = ball.node.next;
                    ListNode cursor = front;
                    while (cursor != unitList) {
                        boolean gapBehind = false;
                        if (cursor.next != unitList) {
                            gapBehind = cursor.next.entity.gapFlag == 1;
                        }
                        if (gapBehind || cursor.entity.color != color) {
                            break;
                        }
                        matchCount++;
                        front = cursor = cursor.prev;
                    }
                    ListNode backCursor = back;
                    // The walk behind also stops at a gap flag and at any ball in states 0–2. back
                    // ends on the first node that is not part of the run.
                    while (backCursor != unitList) {
                        boolean isGap = backCursor.entity.gapFlag == 1;
                        int backState = backCursor.entity.state;
                        boolean isPusher = backState == 0 || backState == 1 || backState == 2;
                        boolean sameColor = backCursor.entity.color == color;
                        if (isGap || isPusher || !sameColor) {
                            break;
                        }
                        matchCount++;
                        back = backCursor = backCursor.next;
                    }

                    // At least three in a row is a match. prevNode becomes front, so the walk
                    // resumes just ahead of the run.
                    if (matchCount >= 3) {
                        prevNode = front;
                        GameScene.incrementMatchStreak();
                        int extra = matchCount - 3;
                        byte combo = ball.combo;
                        int streak = GameScene.getMatchStreak();
                        byte bounces = ball.bounces;
                        // Base score is 50 plus 10 for each ball past three. A run of 5 gives 50 +
                        // 2*10 = 70.
                        int points = 50 + extra * 10;
                        int divisor = FixedMath.toFixed(100);
                        // Combo levels 1–4 multiply by 150, 200, 250 and 300, and level 5 or more
                        // by 350. The result is then divided by 100. Example: 70 points at combo 2
                        // become 70*200/100 = 140. Every match, with or without a combo, calls
                        // onMatchScored once.
                        if (combo > 0) {
                            int basePoints = FixedMath.toFixed(points);
                            int scaled = basePoints;
                            if (combo <= 4) {
                                switch (combo) {
                                    case 1:
                                        GameFlow.onMatchScored();
                                        scaled = FixedMath.mulFixed(basePoints, FixedMath.toFixed(150));
                                        break;
                                    case 2:
                                        GameFlow.onMatchScored();
                                        scaled = FixedMath.mulFixed(basePoints, FixedMath.toFixed(200));
                                        break;
                                    case 3:
                                        GameFlow.onMatchScored();
                                        scaled = FixedMath.mulFixed(basePoints, FixedMath.toFixed(250));
                                        break;
                                    case 4:
                                        GameFlow.onMatchScored();
                                        scaled = FixedMath.mulFixed(basePoints, FixedMath.toFixed(300));
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                GameFlow.onMatchScored();
                                scaled = FixedMath.mulFixed(basePoints, FixedMath.toFixed(350));
                            }
                            points = FixedMath.toInt(FixedMath.divFixed(scaled, divisor));
                            LevelState.comboCount++;
                            if (combo > LevelState.highestCombo) {
                                LevelState.highestCombo = combo;
                            }
                        } else {
                            GameFlow.onMatchScored();
                        }
                        // The streak was already incremented above. A sixth consecutive match or
                        // later adds a flat 100 and counts toward streakCount.
                        if (streak > 5) {
                            LevelState.streakCount++;
                            points += 100;
                        }
                        if (streak > LevelState.longestStreak) {
                            LevelState.longestStreak = streak;
                        }
                        // Each wall bounce of the shot adds 100 points. Bounces are cleared so
                        // they are paid only once.
                        if (bounces > 0) {
                            points += bounces * 100;
                            LevelState.bonusCount += bounces;
                            ball.bounces = 0;
                        }
                        Score.addScore(points);

                        boolean awardBonus = false;
                        // Rolls on the same 0–1024 scale against a per-combo chance. Combo 5 or
                        // more uses comboMaxChance. A null table never awards a bonus.
                        if (LevelState.bonusOdds != null) {
                            int roll = RandomUtil.randomRange(0, 1024);
                            if (combo < 5) {
                                switch (combo) {
                                    case 0:
                                        awardBonus = roll < LevelState.bonusOdds.combo0Chance;
                                        break;
                                    case 1:
                                        awardBonus = roll < LevelState.bonusOdds.combo1Chance;
                                        break;
                                    case 2:
                                        awardBonus = roll < LevelState.bonusOdds.combo2Chance;
                                        break;
                                    case 3:
                                        awardBonus = roll < LevelState.bonusOdds.combo3Chance;
                                        break;
                                    case 4:
                                        awardBonus = roll < LevelState.bonusOdds.combo4Chance;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                awardBonus = roll < LevelState.bonusOdds.comboMaxChance;
                            }
                        }
                        if (awardBonus) {
                            LevelState.addPendingSpecial();
                        }

                        // The two sides close up on the same colour: continue the combo
                        if (front != unitList && back != unitList && front.entity.state != 0 && back.entity.state != 0
                                && front.entity.color == back.entity.color) {
                            // When both neighbours of the run share a colour, the ball in front of
                            // the run starts a chained settle: state 3, combo one higher than this
                            // match, timer 300. Its bounces are cleared.
                            setOrbiterState(front.entity, 3);
                            front.entity.shift = 0;
                            front.entity.combo = (byte) (combo + 1);
                            front.entity.bounces = 0;
                            front.entity.timer = 300;
                        }
                        ListNode following;
                        // Explodes every node from back.prev up to, but not including, front,
                        // walking prev links. The front-side walk ignored state, so balls in
                        // states 0–2 inside that range are skipped here.
                        for (ListNode matched = back.prev; matched != front; matched = following) {
                            following = matched.prev;
                            int matchedState = matched.entity.state;
                            if (matchedState != 0 && matchedState != 1 && matchedState != 2) {
                                startExplosion(matched.entity);
                            }
                        }
                    } else {
                        // A failed match ends the match streak.
                        GameScene.resetMatchStreak();
                    }
                    // On a match this is front. Otherwise it is the node ahead captured before the
                    // state change.
                    next = prevNode;
                }
                break;
            }

            case 5: {
                // State 5 moves the ball along a straight line toward the ball ahead, using
                // computeBackwardArc on that ball.
                next = ball.node.prev;
                GameState2 state = frame.gameState;
                ListNode unitList = state.unitList;
                ListNode prevNode = ball.node.prev;
                if (ball.timer > 0 && prevNode != unitList) {
                    ball.timer -= frame.delta;
                    // Target is the offset point beside the ball ahead, and anchor is its track
                    // point a little further back. The ball is placed between them.
                    computeBackwardArc(prevNode.entity, nextOrbitTarget, nextOrbitAnchor, state, ball.reverse);
                    int segment = backwardSegment;
                    int offset = backwardOffset;
                    FixedMath.sub(nextOrbitDelta, nextOrbitTarget, nextOrbitAnchor);
                    int length;
                    // A zero-length line places the ball on the anchor and avoids a division by
                    // zero.
                    if ((length = Bits.sqrt(FixedMath.lengthSq(nextOrbitDelta)) << 5) > 0) {
                        nextOrbitDir.x = FixedMath.divFixed(nextOrbitDelta.x, length);
                        nextOrbitDir.y = FixedMath.divFixed(nextOrbitDelta.y, length);
                        int progress;
                        // Timer 300 gives progress 1024, the ball sits at the target end, and the
                        // ball reaches the anchor as the timer runs out. With timer 150, progress
                        // is 512 and the ball sits halfway.
                        if ((progress = FixedMath.ratio(0, FixedMath.toFixed(300), FixedMath.toFixed(ball.timer))) > 1024) {
                            progress = 1024;
                        }
                        if (progress < 0) {
                            progress = 0;
                        }
                        int travel;
                        // Travel is clamped to the line, so a timer outside 0–300 cannot push the
                        // ball past either end.
                        if ((travel = FixedMath.lerp(0, length, progress)) < 0) {
                            travel = 0;
                        }
                        if (travel > length) {
                            travel = length;
                        }
                        Position.setWorldPos(ball, nextOrbitAnchor.x + FixedMath.mulFixed(nextOrbitDir.x, travel),
                                nextOrbitAnchor.y + FixedMath.mulFixed(nextOrbitDir.y, travel));
                    } else {
                        Position.setWorldPos(ball, nextOrbitAnchor.x, nextOrbitAnchor.y);
                    }
                    // The track slot always becomes the arc's end point, whatever position is
                    // drawn, so the ball joins the chain there when the timer ends.
                    ball.segment = segment;
                    ball.offset = offset;
                } else if (prevNode != unitList && 0 == prevNode.entity.state) {
                    // The timer is spent and the ball ahead is in state 0. The ball settles in
                    // state 4, or in 16 during GameFlow state 12, and its combo restarts at zero.
                    next = ball.node.prev;
                    if (GameFlow.getState() != 12) {
                        setOrbiterState(ball, 4);
                        ball.timer = 300;
                    } else {
                        setOrbiterState(ball, 16);
                    }
                    ball.shift = 0;
                    ball.combo = 0;
                } else {
                    // Any other outcome, including having no ball ahead, settles the ball into
                    // state 3 through updateWaiting.
                    next = updateWaiting(ball);
                }
                // Every branch ends with the gap-flag counter check that the states 0–2 cases also
                // run.
                if (ball.inUse && isOnTrack(ball) && ball.gapFlag == 1) {
                    incrementCounter(ball, frame);
                }
                break;
            }

            case 6: {
                next = ball.node.prev;
                GameState2 state = frame.gameState;
                ListNode unitList = state.unitList;
                ListNode nextNode = ball.node.next;
                // State 6 mirrors state 5 toward the ball behind, using computeForwardArc.
                // prevOrbitTarget is the point beside that ball, and prevOrbitAnchor is the track
                // point ahead of it.
                if (ball.timer > 0 && nextNode != unitList) {
                    ball.timer -= frame.delta;
                    computeForwardArc(nextNode.entity, prevOrbitTarget, prevOrbitAnchor, state, ball.reverse);
                    int segment = forwardSegment;
                    int offset = forwardOffset;
                    FixedMath.sub(prevOrbitDelta, prevOrbitTarget, prevOrbitAnchor);
                    int length;
                    // Same interpolation as state 5: timer 300 puts the ball at the target, timer
                    // 0 at the anchor, and a zero length pins it to the anchor.
                    if ((length = Bits.sqrt(FixedMath.lengthSq(prevOrbitDelta)) << 5) > 0) {
                        prevOrbitDir.x = FixedMath.divFixed(prevOrbitDelta.x, length);
                        prevOrbitDir.y = FixedMath.divFixed(prevOrbitDelta.y, length);
                        int progress;
                        if ((progress = FixedMath.ratio(0, FixedMath.toFixed(300), FixedMath.toFixed(ball.timer))) > 1024) {
                            progress = 1024;
                        }
                        if (progress < 0) {
                            progress = 0;
                        }
                        int travel;
                        if ((travel = FixedMath.lerp(0, length, progress)) < 0) {
                            travel = 0;
                        }
                        if (travel > length) {
                            travel = length;
                        }
                        Position.setWorldPos(ball, prevOrbitAnchor.x + FixedMath.mulFixed(prevOrbitDir.x, travel),
                                prevOrbitAnchor.y + FixedMath.mulFixed(prevOrbitDir.y, travel));
                    } else {
                        Position.setWorldPos(ball, prevOrbitAnchor.x, prevOrbitAnchor.y);
                    }
                    // The slot ahead of the ball behind becomes this ball's track position.
                    ball.segment = segment;
                    ball.offset = offset;
                } else {
                    // With the timer spent or no ball behind, the ball settles into state 3
                    // through updateWaiting.
                    next = updateWaiting(ball);
                }
                if (ball.inUse && isOnTrack(ball) && ball.gapFlag == 1) {
                    incrementCounter(ball, frame);
                }
                break;
            }

            case 7: {
                // Swap to a colour that is still present on the track
                int color = ball.color;
                // A state 7 ball may change colour before it is placed along the aim line.
                int originalColor = color;
                int candidateCount = 0;
                // While balls are counted by hit, a colour with no balls left is replaced. Colours
                // 5 down to 0 that still have balls are collected, and one is picked, at random if
                // there are several.
                if (GameScene.getTotalHits() != 0) {
                    if (0 == GameScene.countColor(color)) {
                        for (int candidate = 5; candidate >= 0; candidate--) {
                            color = candidate;
                            if (GameScene.countColor(candidate) > 0) {
                                candidateColors[candidateCount] = color;
                                candidateCount++;
                            }
                        }
                        if (candidateCount == 1) {
                            color = candidateColors[0];
                        } else if (candidateCount > 1) {
                            int pick = RandomUtil.randomRange(0, candidateCount);
                            color = candidateColors[pick];
                        }
                    }
                } else if (GameScene.getTotalMisses() != 0 && 0 == GameScene.getMissCount(color)) {
                    // With no hits, the miss counts are used the same way to choose the
                    // replacement.
                    for (int candidate = 5; candidate >= 0; candidate--) {
                        color = candidate;
                        if (GameScene.getMissCount(candidate) > 0) {
                            candidateColors[candidateCount] = color;
                            candidateCount++;
                        }
                    }
                    if (candidateCount == 1) {
                        color = candidateColors[0];
                    } else if (candidateCount > 1) {
                        int pick = RandomUtil.randomRange(0, candidateCount);
                        color = candidateColors[pick];
                    }
                }
                if (color != originalColor) {
                    ball.color = color;
                }
                // The timer was seeded with the reload time in initLaunch and counts down here. It
                // drives the settle blend below.
                if (ball.timer > 0) {
                    ball.timer -= frame.delta;
                }
                // Each frame the launch origin and the snapped heading are re-read, so this ball
                // follows the aim.
                Launcher.getAim(launchOrigin);
                ball.angle = Launcher.snappedHeading();
                launchDir.setAngle(ball.angle);
                int duration = StageConfig.getReloadTime();
                int elapsed = Launcher.sinceShot;
                // By default the ball sits behind the origin along the aim line, at a distance set
                // by ballStep and frame.index.
                int distance = -(Resources.ballStep * frame.index - 8);
                // For frame.index 1 the distance blends a charge term and a settle term. Example
                // with ballSize 30: charge term up to 60/3 = 20, settle term up to 10, minus 30-13
                // = 17. The result runs from -17 with both terms at zero to 13 with both full.
                if (frame.index == 1) {
                    int settle = 1024;
                    if (ball.timer > 0) {
                        settle = 1024 - FixedMath.ratio(0, FixedMath.toFixed(duration), FixedMath.toFixed(ball.timer));
                    }
                    int charge = 1024;
                    if (elapsed < duration) {
                        charge = FixedMath.ratio(0, FixedMath.toFixed(duration), FixedMath.toFixed(elapsed));
                    }
                    // charge and settle are 0–1024 fractions: elapsed time since the last shot
                    // over the reload time, and one minus remaining timer over the reload time.
                    // Both read 1024 once their time has run out.
                    distance = FixedMath.toInt(FixedMath.mulFixed(charge, FixedMath.toFixed((Resources.ballSize << 1) / 3)))
                            + FixedMath.toInt(FixedMath.mulFixed(settle, FixedMath.toFixed(Resources.ballSize / 3)))
                            - (Resources.ballSize * frame.index - 13);
                }
                Position.setWorldPos(ball, launchOrigin.x + FixedMath.mulFixed(launchDir.x, FixedMath.toFixed(distance)),
                        launchOrigin.y + FixedMath.mulFixed(launchDir.y, FixedMath.toFixed(distance)));
                // This case hands back the next link instead of the prev link.
                next = ball.node.next;
                break;
            }

            case 8: {
                next = ball.node.prev;
                // State 8 is free flight: position advances by velocity over dt.
                Position.advance(ball, frame.dt);
                break;
            }

            case 11: {
                // Exploding balls do nothing here. updateExploding in tickOrbiters counts them
                // down and removes them.
                next = ball.node.prev;
                break;
            }

            default: {
                // States without their own case, 16 among them, run the normal chain movement.
                next = updateMoving(ball, frame);
                break;
            }
        }

        return next;
    }

    /**
     * Chooses one draw routine per state. States 0–2 share one routine, as do 3–4, and unlisted
     * states are drawn as rolling balls.
     */
    public static void renderOrbiter(Actor actor, Graphics renderTarget) {
        switch (actor.state) {

        case 0: // intentional fall-through
        case 1: // intentional fall-through
        case 2:
            MapRenderer.drawPusher(renderTarget, actor);
            return;

        case 3: // intentional fall-through
        case 4:
            MapRenderer.drawLanded(renderTarget, actor);
            return;

        case 5: {
            // The arc computed after drawing fills only the render scratch vectors, which are kept
            // apart from the update-side vectors.
            Position.getWorldPos(actor, renderNextPos);
            GameState2 state = Session.world;
            MapRenderer.drawOrbitsNext(renderTarget, actor);
            ListNode prevNode;
            // When the neighbour node has no entity there is nothing to build an arc against, so
            // the method logs and stops.
            if ((prevNode = actor.node.prev).entity == null) {
                System.out.println("_Render_OrbiterOrbitsNext bailing");
                return;
            }
            computeBackwardArc(prevNode.entity, renderNextTarget, renderNextAnchor, state, actor.reverse);
            return;
        }

        case 6: {
            Position.getWorldPos(actor, renderPrevPos);
            GameState2 state = Session.world;
            MapRenderer.drawOrbitsPrev(renderTarget, actor);
            ListNode nextNode;
            // Same guard for the state 6 neighbour behind.
            if ((nextNode = actor.node.next).entity == null) {
                System.out.println("_Render_OrbiterOrbitsPrev bailing");
                return;
            }
            computeForwardArc(nextNode.entity, renderPrevTarget, renderPrevAnchor, state, actor.reverse);
            return;
        }

        case 7:
            MapRenderer.drawMarker(renderTarget, actor);
            return;

        case 8:
            MapRenderer.drawEntity(renderTarget, actor);
            return;

        case 11:
            MapRenderer.drawExploding(renderTarget, actor);
            return;

        default:
            MapRenderer.drawRolling(renderTarget, actor);
            return;
        }
    }

    /**
     * Safe to call with no sprite held. The stopped sprite goes back to the pool.
     */
    private static void releaseSprite(Actor ball) {
        if (ball.sprite != null) {
            ball.sprite.playing = false;
            ball.sprite = null;
        }
    }

    /**
     * Reflects a shot off a wall. A shot that carries an event is removed instead of bouncing.
     */
    public static void bounceOffWall(Actor ball, Vec2 hitPoint, Vec2 wallNormal, Frame frame) {
        if (ball.event != -1) {
            removeOrbiter(ball);
            return;
        }

        // The new heading is the old one reflected about the wall normal's angle. Both the
        // committed and the working position snap to the contact point.
        int heading = FixedMath.angleOf(wallNormal);
        ball.angle = FixedMath.reflectAngle(ball.angle, heading);
        ball.worldX = hitPoint.x;
        ball.worldY = hitPoint.y;
        ball.posX = hitPoint.x;
        ball.posY = hitPoint.y;

        // One step of movement right away moves the shot away from the contact point in the new
        // direction.
        Position.advance(ball, frame.dt);
        // Each bounce adds 100 points if the shot later makes a match.
        ball.bounces++;
    }

    /**
     * Reacts when a shot touches a target ball. Targets in states 0, 1, 2, 7 and 11 ignore the
     * contact.
     */
    public static void notifyNeighbor(Actor target, Actor shot, GameState2 gameState, Frame frame, int contactTime) {
        switch (target.state) {

        case 0: // intentional fall-through
        case 1: // intentional fall-through
        case 2: // intentional fall-through
        case 7: // intentional fall-through
        case 11:
            return;

        default:
            // An event-free shot calls steerTowards with the target, and a shot with an event
            // calls steer. Both receive the contact time.
            if (shot.event == -1) {
                Steering.steerTowards(shot, target, gameState, frame, contactTime);
                return;
            }
            Steering.steer(shot, target, gameState, frame, contactTime);
            return;
        }
    }

    /**
     * Prepares a ball that enters the chain at the track's spawn point.
     */
    public static void initOrbiter(Actor orbiter, GameState2 state, int color, int initialState) {
        // The transition runs before the colour is stored, so an initial state 11 would pick
        // explosion frames using the actor's previous colour.
        setOrbiterState(orbiter, initialState);
        Gauge.setMode(orbiter, 0);
        orbiter.inUse = true;
        Steering.setEvent(orbiter, 7, -1);
        orbiter.color = color;
        orbiter.radius = Resources.unitRadius;
        orbiter.gapFlag = 0;
        orbiter.combo = 0;
        orbiter.bounces = 0;
        orbiter.timer = 0;
        orbiter.angle = 0;
        orbiter.shift = 0;
        orbiter.flagged = false;
        orbiter.segment = 0;
        orbiter.offset = 0;
        // The spawn point comes from the track. Segment and offset start at 0.
        Collision.spawnPosition(spawnPoint, state);
        Position.setWorldPos(orbiter, spawnPoint.x, spawnPoint.y);
    }

    /**
     * Prepares the shot held at the launcher in state 7, with mode 2.
     */
    public static void initLaunch(Actor orbiter, int color, int event) {
        Steering.setEvent(orbiter, 7, event);
        setOrbiterState(orbiter, 7);
        Gauge.setMode(orbiter, 2);
        orbiter.inUse = true;
        orbiter.color = color;
        orbiter.radius = Resources.unitIconWidth;
        orbiter.gapFlag = 0;
        // Segment -7 keeps the ball off the track, so isOnTrack and updateTrack ignore it.
        orbiter.segment = -7;
        orbiter.combo = 0;
        orbiter.bounces = 0;
        // The timer starts at the full reload time, and state 7 derives its settle fraction from
        // it.
        orbiter.timer = StageConfig.getReloadTime();
        orbiter.angle = 0;
        orbiter.shift = 0;
        orbiter.flagged = false;
        Position.setWorldPos(orbiter, 0, 0);
        // Clears all four slot ids to -1.
        for (int i = 0; i < 4; ++i) {
            orbiter.slotIds[i] = -1;
        }
    }

    /**
     * Prepares a free-flying ball in state 8 at the given position, moving along the given heading
     * at the given speed.
     */
    public static void initEntering(Actor orbiter, int worldX, int worldY, int heading, int speed, int color, int event) {
        Steering.setEvent(orbiter, 7, event);
        setOrbiterState(orbiter, 8);
        Gauge.setMode(orbiter, 2);
        orbiter.inUse = true;
        orbiter.color = color;
        orbiter.radius = Resources.unitWidth;
        orbiter.gapFlag = 0;
        // Segment -6 marks a ball that is off the track.
        orbiter.segment = -6;
        orbiter.angle = heading;
        orbiter.combo = 0;
        orbiter.bounces = 0;
        orbiter.timer = 0;
        orbiter.flagged = false;
        Position.setWorldPos(orbiter, worldX, worldY);
        Position.setVelocity(orbiter, heading, speed);
        for (int i = 0; i < 4; ++i) {
            orbiter.slotIds[i] = -1;
        }
    }

    private static void startExplosion(Actor ball) {
        ball.timer = 425;
        setOrbiterState(ball, 11);
    }

    /**
     * Unlinks the ball, stops its sprite, parks it at segment -5 and calls GameScene.linkBodyCell
     * on it. The -1 transition acquires nothing, because only states 0, 1, 2 and 11 take sprites.
     */
    public static void destroyOrbiter(Actor orbiter) {
        LinkUtil.remove(orbiter.node);
        if (orbiter.sprite != null) {
            orbiter.sprite.playing = false;
            orbiter.sprite = null;
        }

        orbiter.inUse = false;
        setOrbiterState(orbiter, -1);
        orbiter.segment = -5;
        GameScene.linkBodyCell(orbiter);
    }

    /**
     * Same sequence as destroyOrbiter. Used when a shot leaves the screen or bounces while
     * carrying an event.
     */
    public static void removeOrbiter(Actor orbiter) {
        LinkUtil.remove(orbiter.node);
        if (orbiter.sprite != null) {
            orbiter.sprite.playing = false;
            orbiter.sprite = null;
        }

        orbiter.inUse = false;
        setOrbiterState(orbiter, -1);
        orbiter.segment = -5;
        GameScene.linkBodyCell(orbiter);
    }

    /**
     * Same as removeOrbiter, then checks the sprite once more after linkBodyCell.
     */
    public static void recycleOrbiter(Actor orbiter) {
        LinkUtil.remove(orbiter.node);
        if (orbiter.sprite != null) {
            orbiter.sprite.playing = false;
            orbiter.sprite = null;
        }

        orbiter.inUse = false;
        setOrbiterState(orbiter, -1);
        orbiter.segment = -5;
        GameScene.linkBodyCell(orbiter);
        if (orbiter.sprite != null) {
            orbiter.sprite.playing = false;
            orbiter.sprite = null;
        }
    }

    /**
     * Counts one more of GameState.entities in use, capped at the array length. Only applies when
     * the ball ahead exists and is neither in state 0 nor in state 4.
     */
    private static void incrementCounter(Actor ball, Frame frame) {
        GameState2 state = frame.gameState;
        ListNode unitList = state.unitList;
        ListNode prevNode = ball.node.prev;

        // A detached node or an entity-less neighbour ends the call.
        if (prevNode == null || prevNode.entity == null) {
            return;
        }

        if (prevNode == unitList) {
            return;
        }

        int neighborState = prevNode.entity.state;
        if (0 != neighborState && 4 != neighborState) {
            if (GameState.partsUsed < GameState.entities.length) {
                GameState.partsUsed += 1;
            }
        }
    }

    /**
     * Snaps the ball to its track point and takes the segment's angle. Segments below -1 or past
     * the last one are left unchanged.
     */
    public static void updateTrack(Actor ball, GameState2 gameState) {
        if (ball.segment < -1 || ball.segment >= Collision.segmentCount(gameState)) {
            return;
        }

        ball.angle = Collision.angleAt(ball.segment, gameState);
        Collision.trackPoint(trackPos, ball.offset, ball.segment, gameState);
        Position.setWorldPos(ball, trackPos.x, trackPos.y);
    }

    /**
     * Only converts the ball's segment and offset into a point. The ball itself is not moved.
     */
    public static void computeTrackPoint(Actor ball, Vec2 result, GameState2 gameState) {
        Collision.trackPoint(result, ball.offset, ball.segment, gameState);
    }

    /**
     * Moves target distance units forward along the track from the given slot. A distance of zero
     * or less changes nothing.
     */
    public static void assignSlot(Actor target, GameState2 gameState, int fromSegment, int fromOffset, int distance) {
        if (distance <= 0) {
            return;
        }

        // stepAlong leaves its result in Collision.foundIndex and foundOffset, which must be read
        // before any other Collision step.
        Collision.stepAlong(fromSegment, fromOffset, distance, gameState);
        int segment = Collision.foundIndex;
        int offset = Collision.foundOffset;
        int beforeEnd = 1;

        // A result at or past the last segment is stored as-is, and the next block stores the same
        // pair otherwise. Range checks are left to updateTrack.
        if (segment >= Collision.segmentCount(gameState)) {
            target.offset = offset;
            target.segment = segment;
            beforeEnd = 0;
        }

        if (beforeEnd != 0) {
            target.offset = offset;
            target.segment = segment;
        }
    }

    /**
     * Backward version of assignSlot. It also does nothing until progress is above zero.
     */
    public static void assignSlotBack(Actor ball, GameState2 gameState, int fromSegment, int fromOffset, int distance) {
        if (gameState.progress <= 0) {
            return;
        }

        if (distance <= 0) {
            return;
        }

        // stepBack reports through Collision.nearIndex and nearOffset.
        Collision.stepBack(fromSegment, fromOffset, distance, gameState);
        int segment = Collision.nearIndex;
        ball.offset = Collision.nearOffset;
        ball.segment = segment;
    }

    /**
     * Moves one chain ball with the shared RideController and handles the gap between it and the
     * ball behind. It always returns the node ahead, captured first.
     */
    private static ListNode updateMoving(Actor current, Frame frame) {
        ListNode previous = current.node.prev;
        GameState2 state = frame.gameState;
        ListNode unitList = state.unitList;
        ListNode self = current.node;
        ListNode behind = self.next;
        // The last ball in the chain has nothing behind it, so a state 16 ball there turns back
        // into state 0.
        if (behind == unitList) {
            if (16 == current.state) {
                setOrbiterState(current, 0);
            }
        } else {
            Position.getWorldPos(current, centerPoint);
            computeTrackPoint(behind.entity, behindPoint, state);
            int color = self.entity.color;
            int colorBehind = behind.entity.color;
            int radius = current.radius;
            int stateBehind = behind.entity.state;
            boolean pusherBehind = stateBehind == 0;
            boolean orbitingBehind = stateBehind == 5;
            boolean gapBehind = behind.entity.gapFlag == 1;
            boolean sameColorBehind = color == colorBehind;

            Actor ballBehind = behind.entity;

            boolean overtaken = false;
            // overtaken means the ball behind is further along the track: a higher segment, or the
            // same segment with a greater offset.
            if (ballBehind.segment > current.segment) {
                overtaken = true;
            } else if (ballBehind.segment == current.segment && ballBehind.offset > current.offset) {
                overtaken = true;
            }

            // touching compares this ball's world position with the track point of the ball
            // behind, using this ball's radius for both circles.
            boolean touching = CollisionMath.circlesOverlap(centerPoint.x, centerPoint.y, radius, behindPoint.x, behindPoint.y, radius);

            boolean handledOrbiting = false;
            ListNode afterBehind;
            // If the ball behind is orbiting (state 5) and the ball after it starts a gap, the
            // controller runs in state 0 and the gap rules below are skipped.
            if (orbitingBehind && (afterBehind = behind.next) != unitList && afterBehind.entity.gapFlag == 1) {
                RideController.setState(0);
                RideController.updateState(current, frame);
                handledOrbiting = true;
            }

            if (!handledOrbiting) {
                // The ball behind starts a new stretch. While the two neither touch nor overlap,
                // the ride state depends on colour and state: a different colour that is not in
                // state 0 uses ride state 0, and anything else uses ride state 2. Either way ride
                // state 1 is restored afterwards for later balls.
                if (gapBehind) {
                    if (!overtaken && !touching) {
                        if (!sameColorBehind && !pusherBehind) {
                            RideController.setState(0);
                            RideController.updateState(current, frame);
                            RideController.setState(1);
                        } else {
                            RideController.setState(2);
                            RideController.updateState(current, frame);
                            RideController.setState(1);
                        }
                    } else {
                        // Caught up with the segment ahead: close the gap
                        current.flagged = false;
                        // Contact closes the gap. The ball behind loses its gap flag and this
                        // ball's flag is cleared.
                        behind.entity.gapFlag = 0;
                        // Any shift this ball carried goes to the last ball before the next gap
                        // behind. That ball is flagged so the push continues from there.
                        if (current.shift != 0) {
                            Actor pushTarget = behind.entity;
                            int shift = current.shift;
                            ListNode walkNode;
                            // The loop body is empty. It walks next links until a gap-flagged ball
                            // or the list head.
                            for (walkNode = pushTarget.node; walkNode != unitList && walkNode.entity.gapFlag != 1; walkNode = walkNode.next) {
                            }

                            ListNode targetNode;
                            if ((targetNode = walkNode.prev) != unitList) {
                                targetNode.entity.flagged = true;
                                targetNode.entity.shift += shift;
                            }
                        }
                        // The shift is handed on, so it is cleared here before the controller
                        // runs.
                        current.shift = 0;
                        RideController.updateState(current, frame);
                    }
                } else {
                    // Inside a stretch, touching or being overtaken switches the controller to
                    // ride state 1. Otherwise the ride state left by the previous ball is kept.
                    if (overtaken || touching) {
                        RideController.setState(1);
                    }
                    RideController.updateState(current, frame);
                }
            }
        }

        // A gap-flagged ball on the track also runs incrementCounter.
        if (current.inUse && isOnTrack(current) && current.gapFlag == 1) {
            incrementCounter(current, frame);
        }

        return previous;
    }

    /**
     * Per-frame housekeeping for a chain ball. It may randomly explode the ball while a combo is
     * active, or update the shared progress and unit. Either way it commits the ball's position.
     */
    private static ListNode tickChainBall(Actor ball, Frame frame) {
        ListNode next = ball.node.prev;
        GameState2 state = frame.gameState;
        ListNode unitList = state.unitList;
        // A 4-in-100 roll per eligible ball per frame, and only when the combo is active with its
        // cooldown spent. tickCombo must also return true. A passed roll with a false tickCombo
        // skips both this branch and the progress update.
        if (0 != ball.state && GameScene.isComboActive() && GameScene.getComboCooldown() <= 0 && RandomUtil.randomRange(0, 100) < 4) {
            if (GameScene.tickCombo()) {
                // The walk continues from the node ahead, captured before the explosion.
                ListNode following = ball.node.prev;
                if (GameFlow.getState() != 12) {
                    ListNode self = ball.node;
                    ListNode behind = self.next;
                    ListNode ahead = self.prev;

                    Score.addScore(10);
                    following = ball.node.prev;
                    // Removing the ball adds 10 points and ends the match streak.
                    startExplosion(ball);
                    GameScene.resetMatchStreak();

                    // Neighbours that are already exploding are skipped on both sides, so the
                    // comparison uses the balls that will remain.
                    while (behind != unitList && isExploding(behind.entity)) {
                        behind = behind.next;
                    }

                    while (ahead != unitList && isExploding(ahead.entity)) {
                        ahead = ahead.prev;
                    }

                    // When the remaining neighbours share a colour, the ball ahead settles in
                    // state 3 with timer 300 and combo 0, so they can match when they meet.
                    if (behind != unitList && ahead != unitList && behind.entity.color == ahead.entity.color) {
                        Actor ballAhead = ahead.entity;
                        setOrbiterState(ballAhead, 3);
                        ballAhead.combo = 0;
                        ballAhead.shift = 0;
                        ballAhead.timer = 300;
                    }
                }
                next = following;
            }
        } else {
            // Only the lead ball, with nothing ahead, updates progress. It stores how far the ball
            // is along the track as a ratio of the track length, or 0 before the first segment.
            ListNode ahead = ball.node.prev;
            if (ahead == unitList) {
                if (ball.segment >= 0) {
                    int currentOffset = Collision.distanceOffset(ball.segment, state);
                    currentOffset += ball.offset;
                    state.progress = FixedMath.ratio(0, Collision.trackLength(state), currentOffset);
                } else {
                    state.progress = 0;
                }
            }

            ListNode behind = ball.node.next;
            // A ball with a gap-flagged ball behind it becomes the shared unit.
            if (behind != unitList && behind.entity.gapFlag == 1) {
                state.unit = ball;
            }
        }

        // Commits the position on every path, including after an explosion.
        Position.commitPosition(ball);
        return next;
    }

    /**
     * Ends an orbit: the ball settles in state 3 with timer 300, or in state 16 during GameFlow
     * state 12. Shift and combo restart from zero.
     */
    private static ListNode updateWaiting(Actor ball) {
        ListNode next;
        next = ball.node.prev;
        if (GameFlow.getState() != 12) {
            setOrbiterState(ball, 3);
            ball.timer = 300;
        } else {
            setOrbiterState(ball, 16);
        }

        ball.shift = 0;
        ball.combo = 0;
        return next;
    }

    /**
     * Places a ball that joins behind neighbour on the forward arc and sets the timer from how far
     * along the arc the aim point lies.
     */
    public static void followCurve(Actor ball, boolean reverse, Vec2 aimPoint, Actor neighbor, GameState2 gameState) {
        ball.timer = 300;
        ball.reverse = reverse;
        computeForwardArc(neighbor, forwardStart, forwardEnd, gameState, ball.reverse);
        int segment = forwardSegment;
        int offset = forwardOffset;
        // percent is where aimPoint falls between the arc start (0) and end (1024), and forwardHit
        // receives that point.
        int percent = CollisionMath.solveRayParam(forwardHit, forwardStart, forwardEnd, aimPoint);
        // The timer is the remaining share of 300. With percent 256 it is 300*(1024-256)/1024 =
        // 225, so updateOrbiter case 6 resumes at the same spot and runs to the end.
        ball.timer = FixedMath.toInt(FixedMath.lerp(0, FixedMath.toFixed(300), 1024 - percent));
        // The segment and offset are the arc's end slot. forwardSegment/forwardOffset must be read
        // before another arc call overwrites them.
        ball.segment = segment;
        ball.offset = offset;
        Position.setWorldPos(ball, forwardHit.x, forwardHit.y);
    }

    /**
     * Backward version of followCurve, used with the ball ahead. State 5 later interpolates from
     * it.
     */
    public static void followCurveBack(Actor ball, boolean reverse, Vec2 aimPoint, Actor neighbor, GameState2 gameState) {
        ball.timer = 300;
        ball.reverse = reverse;
        computeBackwardArc(neighbor, backwardStart, backwardEnd, gameState, ball.reverse);
        int segment = backwardSegment;
        int offset = backwardOffset;
        // The percent is measured from the arc start as in followCurve, and the hit point is
        // written into backwardHit.
        int percent = CollisionMath.solveRayParam(backwardHit, backwardStart, backwardEnd, aimPoint);
        ball.timer = FixedMath.toInt(FixedMath.lerp(0, FixedMath.toFixed(300), 1024 - percent));
        ball.segment = segment;
        ball.offset = offset;
        Position.setWorldPos(ball, backwardHit.x, backwardHit.y);
    }

    /**
     * Builds a straight path next to ball. outStart lies beside the ball at twice its radius, and
     * outEnd is a track point a little ahead of it. The end slot is also stored in
     * forwardSegment/forwardOffset.
     */
    private static void computeForwardArc(Actor ball, Vec2 outStart, Vec2 outEnd, GameState2 gameState, boolean reverse) {
        int orbitRadius = ball.radius << 1;
        int estimatedRange = orbitRadius;
        // The node two links ahead of ball. From updateOrbiter case 6, ball is the one right
        // behind the orbiter, so this is the ball ahead of the orbiter.
        ListNode afterPrev = ball.node.prev.prev;
        if (afterPrev != gameState.unitList) {
            int trackDistance = Math.abs(Collision.pathDistance(ball.offset, ball.segment, afterPrev.entity.offset, afterPrev.entity.segment, gameState));
            // When that ball is close, at no more than twice the orbit radius along the path, the
            // end point moves only half the distance. Example: radius 10 gives orbit 20, and a
            // distance of 30 (not above 40) gives a range of 15. Farther balls use the full 20.
            if (trackDistance > orbitRadius << 1) {
                estimatedRange = orbitRadius;
            } else {
                estimatedRange = trackDistance / 2;
            }
        }

        if (estimatedRange >= 0) {
            Collision.stepAlong(ball.segment, ball.offset, estimatedRange, gameState);
            forwardSegment = Collision.foundIndex;
            forwardOffset = Collision.foundOffset;
        }

        // outEnd is the track point at the stepped slot.
        Collision.trackPoint(outEnd, forwardOffset, forwardSegment, gameState);
        int currentHeading = Collision.angleAt(ball.segment, gameState);
        int rotated;
        // The start offset points along the segment's heading turned by 92160 angle units, to one
        // side or the other depending on reverse.
        if (reverse) {
            rotated = FixedMath.wrapAngle(currentHeading - 92160);
        } else {
            rotated = FixedMath.wrapAngle(currentHeading + 92160);
        }
        headingVector.setAngle(rotated);

        // outStart is the ball's world position pushed out by the orbit radius in that direction.
        Position.getWorldPos(ball, arcCenter);
        outStart.x = arcCenter.x + FixedMath.mulFixed(headingVector.x, orbitRadius);
        outStart.y = arcCenter.y + FixedMath.mulFixed(headingVector.y, orbitRadius);
    }

    /**
     * Mirror of computeForwardArc for the ball behind. It steps backward along the track and fills
     * backwardSegment/backwardOffset.
     */
    private static void computeBackwardArc(Actor ball, Vec2 outStart, Vec2 outEnd, GameState2 gameState, boolean reverse) {
        int orbitRadius = ball.radius << 1;
        int estimatedRange = orbitRadius;
        // Two links behind ball. From case 5, ball is the one right ahead of the orbiter, so this
        // is the ball behind the orbiter.
        ListNode after = ball.node.next.next;
        if (after != gameState.unitList) {
            int trackDistance = Math.abs(Collision.pathDistance(after.entity.offset, after.entity.segment, ball.offset, ball.segment, gameState));
            if (trackDistance > orbitRadius << 1) {
                estimatedRange = orbitRadius;
            } else {
                estimatedRange = trackDistance / 2;
            }
        }

        if (estimatedRange >= 0) {
            // The backward step writes Collision.nearIndex and nearOffset, which are copied at
            // once.
            Collision.stepBack(ball.segment, ball.offset, estimatedRange, gameState);
            backwardSegment = Collision.nearIndex;
            backwardOffset = Collision.nearOffset;
        }

        Collision.trackPoint(outEnd, backwardOffset, backwardSegment, gameState);
        int currentHeading = Collision.angleAt(ball.segment, gameState);
        int rotated;
        if (reverse) {
            rotated = FixedMath.wrapAngle(currentHeading - 92160);
        } else {
            rotated = FixedMath.wrapAngle(currentHeading + 92160);
        }
        rotationVector.setAngle(rotated);

        Position.getWorldPos(ball, rotationCenter);
        outStart.x = rotationCenter.x + FixedMath.mulFixed(rotationVector.x, orbitRadius);
        outStart.y = rotationCenter.y + FixedMath.mulFixed(rotationVector.y, orbitRadius);
    }

    /**
     * Advances an exploding ball. When its timer runs out, the ball is taken out of the chain and
     * the ball behind it is marked as the start of a new gap.
     */
    private static ListNode updateExploding(Actor ball, Frame frame) {
        ListNode next;
        // Captured before any unlink, so the walk goes on from the ball ahead.
        next = ball.node.prev;

        // Runs every frame of the explosion, before the removal check.
        Steering.handleEvent(ball);
        if (ball.timer <= 0) {
            GameState2 state = frame.gameState;
            ListNode behind = ball.node.next;
            if (behind != state.unitList) {
                // Opening a gap here is what lets updateMoving later close it and run the match
                // check when the two sides meet.
                behind.entity.gapFlag = 1;
            }

            // Unlinks first, then passes through state 14 on the way to -1. The second transition
            // finds no sprite rule to apply.
            LinkUtil.remove(ball.node);
            setOrbiterState(ball, 14);
            setOrbiterState(ball, -1);
            ball.inUse = false;
            ball.segment = -5;
            GameScene.linkBodyCell(ball);
        }

        // The timer and sprite still advance in the frame of removal. The sprite may already be
        // null by then, and null is checked.
        ball.timer -= frame.delta;
        if (ball.sprite != null) {
            ball.sprite.update(frame.delta);
        }

        return next;
    }

}
