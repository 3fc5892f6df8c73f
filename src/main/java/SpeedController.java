/**
 * Updates actor.speed once per frame from StatTable limits and frame.dt, with the static mode
 * choosing one of three acceleration rules; any other mode leaves speed untouched. Each of the
 * three modes ends the same way: a negative result is replaced by 0 while state.progress is at or
 * below zero.
 */
public final class SpeedController {
    /**
     * 0 approaches the table speed, 1 accelerates to a fixed cap of toFixed(130), 2 accelerates to
     * four times the table speed.
     */
    static int mode;
    
    /**
     * Moves speed one frame toward the table speed without overshooting: down by toFixed(500)·dt
     * when above, up by getAccel·dt when below. With target 10, speed 12 and a drop of 5, the
     * result 7 is raised back to 10.
     */
    private static int approachSpeed(final Actor actor, final Frame frame) {
        final GameState2 state = frame.gameState;
        int speed;
        if (actor.speed > StatTable.getSpeed(state)) {
            speed = actor.speed - FixedMath.mulFixed(FixedMath.toFixed(500), frame.dt);
            if (speed < StatTable.getSpeed(state)) {
                speed = StatTable.getSpeed(state);
            }
        }
        else {
            speed = actor.speed;
            if (actor.speed < StatTable.getSpeed(state)) {
                speed = actor.speed + FixedMath.mulFixed(StatTable.getAccel(state), frame.dt);
                if (speed > StatTable.getSpeed(state)) {
                    speed = StatTable.getSpeed(state);
                }
            }
        }
        return speed;
    }
    
    public static void applySpeedMode(final Actor actor, final Frame frame) {
        switch (SpeedController.mode) {
            case 0: {
                final GameState2 state = frame.gameState;
                int speed;
                // Reversing: back acceleration is added, then the result is held between
                // -maxBackSpeed and the table speed.
                if (actor.speed < 0) {
                    speed = actor.speed + FixedMath.mulFixed(StatTable.getBackAccel(state), frame.dt);
                    if (speed > StatTable.getSpeed(state)) {
                        speed = StatTable.getSpeed(state);
                    }
                    if (speed < -StatTable.getMaxBackSpeed(state)) {
                        speed = -StatTable.getMaxBackSpeed(state);
                    }
                } else if (state.unit == actor) {
                    final int hundred = FixedMath.toFixed(100);
                    final int threshold = FixedMath.divFixed(FixedMath.toFixed(85), hundred);
                    if (state.progress >= threshold) {
                        final int ratio = 1024 - FixedMath.ratio(threshold, 1024, state.progress);
                        final int cruise = StatTable.getSpeed(state);
                        final int high = FixedMath.mulFixed(cruise, FixedMath.divFixed(FixedMath.toFixed(70), hundred));
                        speed = FixedMath.lerp(FixedMath.mulFixed(cruise, FixedMath.divFixed(FixedMath.toFixed(40), hundred)), high, ratio);
                        if (speed > StatTable.getSpeed(state)) {
                            speed = StatTable.getSpeed(state);
                        }
                        if (speed < -StatTable.getMaxBackSpeed(state)) {
                            speed = -StatTable.getMaxBackSpeed(state);
                        }
                    } else if (actor.speed != StatTable.getSpeed(state)) {
                        speed = approachSpeed(actor, frame);
                    } else {
                        speed = actor.speed;
                    }
                } else if (actor.speed != StatTable.getSpeed(state)) {
                    speed = approachSpeed(actor, frame);
                } else {
                    speed = actor.speed;
                }
                // No negative speed is stored while progress is at or below zero.
                if (state.progress <= 0 && speed < 0) {
                    actor.speed = 0;
                    return;
                }
                actor.speed = speed;
                return;
            }
            case 1: {
                final GameState2 state = frame.gameState;
                int speed;
                if (actor.speed < 0) {
                    speed = actor.speed + FixedMath.mulFixed(StatTable.getBackAccel(state), frame.dt);
                } else {
                    // Mode 1 ignores the table acceleration and uses toFixed(5500)·dt, with its
                    // upper cap fixed at toFixed(130).
                    speed = actor.speed + FixedMath.mulFixed(FixedMath.toFixed(5500), frame.dt);
                }
                if (speed > FixedMath.toFixed(130)) {
                    speed = FixedMath.toFixed(130);
                }
                if (speed < -StatTable.getMaxBackSpeed(state)) {
                    speed = -StatTable.getMaxBackSpeed(state);
                }
                if (state.progress <= 0 && speed < 0) {
                    actor.speed = 0;
                    return;
                }
                actor.speed = speed;
                return;
            }
            case 2: {
                final GameState2 state = frame.gameState;
                int speed;
                if (actor.speed < 0) {
                    speed = actor.speed + FixedMath.mulFixed(StatTable.getBackAccel(state), frame.dt);
                } else {
                    speed = actor.speed + FixedMath.mulFixed(StatTable.getAccel(state), frame.dt);
                }
                // Multiplying by toFixed(4) makes the cap four times the table speed.
                final int maxSpeed = FixedMath.mulFixed(StatTable.getSpeed(state), FixedMath.toFixed(4));
                if (speed > maxSpeed) {
                    speed = maxSpeed;
                }
                if (speed < -StatTable.getMaxBackSpeed(state)) {
                    speed = -StatTable.getMaxBackSpeed(state);
                }
                if (state.progress <= 0 && speed < 0) {
                    actor.speed = 0;
                    return;
                }
                actor.speed = speed;
                break;
            }
            default: {}
        }
    }
}
