/**
 * Fixed-point helpers with 10 fraction bits, so 1024 stands for 1.0. They cover conversions,
 * multiply and divide through 64-bit intermediates, and 2D arithmetic on Vec2. Angle helpers use
 * degrees also scaled by 1024, with 0 along +x and 90 along +y.
 */
final class FixedMath {

    public static final int toFixed(int value) {
        return value << 0xA;
    }

    public static final int toInt(int value) {
        return value >> 0xA;
    }

    /**
     * Drops 6 of the 10 fraction bits, keeping 4, then truncates to 16 bits; 1.0 (1024) becomes
     * 16.
     */
    public static final short toShort(int value) {
        return (short)(value >> 6);
    }

    /**
     * t is a fraction in the same format: from 0, to 2048 and t 512 give 0 + 512*2048>>10 = 1024.
     */
    public static final int lerp(int from, int to, int t) {
        return from + FixedMath.mulFixed(t, to - from);
    }

    public static int lengthSq(Vec2 v) {
        return FixedMath.mulFixed(v.x, v.x) + FixedMath.mulFixed(v.y, v.y);
    }

    /**
     * The long product keeps large operands from overflowing before the shift; 1536 (1.5) times
     * 2048 (2.0) gives 3072 (3.0).
     */
    public static final int mulFixed(int left, int right) {
        return (int)((((long)left)*((long)right))>>0xA);
    }

    /**
     * A zero divisor throws ArithmeticException from the long division.
     */
    public static final int divFixed(int dividend, int divisor) {
        return (int)((((long)dividend)<<0xA)/((long)divisor));
    }

    /**
     * Where value lies between from and to, as a fraction; from 0, to 4096 and value 1024 give
     * 256, a quarter.
     */
    public static int ratio(int from, int to, int value) {
        return FixedMath.divFixed(value - from, to - from);
    }

    public static final void scale(Vec2 out, Vec2 v, int factor) {
        // The product is computed in int, so v times factor must fit in 32 bits, unlike mulFixed.
        out.x = ((v.x * factor) >> 0xA);
        out.y = ((v.y * factor) >> 0xA);
    }

    /**
     * out may be one of the inputs, since each axis reads only its own components.
     */
    public static final void sub(Vec2 out, Vec2 left, Vec2 right) {
        out.x = (left.x - right.x);
        out.y = (left.y - right.y);
    }

    public static final void add(Vec2 out, Vec2 left, Vec2 right) {
        out.x = (left.x + right.x);
        out.y = (left.y + right.y);
    }

    /**
     * The heading reflected off a wall with the given normal. A normal more than 90 degrees from
     * the reversed heading is turned around first, then the reversed heading is mirrored about it.
     * Heading 180 and normal 30 degrees give 60 degrees.
     */
    public static int reflectAngle(int heading, int normal) {
        int result;
        heading = FixedMath.wrapAngle(heading - 180*1024);
        int diff = normal > heading?normal - heading:heading - normal;
        if (diff > 0) {
            if (diff > 90*1024) {
                normal = FixedMath.wrapAngle(normal - 180*1024);
            }
        }
        else if (diff < 0 && (diff < -90*1024)) {
            normal = FixedMath.wrapAngle(normal + 180*1024);
        }

        if (normal > heading) {
            result = normal + (normal - heading);
        }
        else {
            result = normal - (heading - normal);
        }

        return FixedMath.wrapAngle(result);
    }

    /**
     * Adds or subtracts at most one full turn, so only inputs from -360 up to but not including
     * 720 degrees land in range; 400 degrees becomes 40 and -30 becomes 330.
     */
    public static int wrapAngle(int angle) {
        if (angle >= 360*1024) {
            angle -= 360*1024;
        }

        if (angle < 0) {
            angle += 360*1024;
        }

        return angle;
    }

    /**
     * Handles the two diagonals exactly. In each octant it passes the smaller-magnitude component
     * to Bits.asinDegrees, shifts that whole-degree result into fixed point, and adds it to or
     * subtracts it from a multiple of 90 degrees. The zero vector gives 0.
     */
    public static int angleOf(Vec2 v) {
        int angle = 0;
        if (v.x == v.y) {
            if (v.x < 0) {
                angle = 225*1024;
            }
            else {
                angle = 45*1024;
            }
        }
        else if (v.x == -v.y) {
            if (v.x < 0) {
                angle = 135*1024;
            }
            else {
                angle = 315*1024;
            }
        }
        else if (v.x > 0) {
            if (v.y > 0) {
                if (v.x < v.y) {
                    angle = 90*1024 - (Bits.asinDegrees(v.x) << 0xA);
                }
                else {
                    angle = Bits.asinDegrees(v.y) << 0xA;
                }
            }
            else if (v.y < 0) {
                if (v.x < -v.y) {
                    angle = 270*1024 + (Bits.asinDegrees(v.x) << 0xA);
                }
                else {
                    angle = 360*1024 - (Bits.asinDegrees(-v.y) << 0xA);
                }
            }
            else if (v.y == 0) {
                angle = 0;
            }
        }
        else if (v.x < 0) {
            if (v.y > 0) {
                if (-v.x < v.y) {
                    angle = 90*1024 + (Bits.asinDegrees(-v.x) << 0xA);
                }
                else {
                    angle = 180*1024 - (Bits.asinDegrees(v.y) << 0xA);
                }
            }
            else if (v.y < 0) {
                if (v.x > v.y) {
                    angle = 270*1024 - (Bits.asinDegrees(-v.x) << 0xA);
                }
                else {
                    angle = 180*1024 + (Bits.asinDegrees(-v.y) << 0xA);
                }
            }
            else if (v.y == 0) {
                angle = 180*1024;
            }
        }
        else if (v.x == 0) {
            if (v.y > 0) {
                angle = 90*1024;
            }
            else if (v.y < 0) {
                angle = 270*1024;
            }
        }

        return angle;
    }

    /**
     * A component past 1.0 by more than 10 snaps the vector to that axis and zeroes the other.
     * Checks run x then y, so (2000, 2000) becomes (1024, 0), because the zeroed y no longer
     * qualifies.
     */
    public static void clamp(Vec2 v) {
        if (v.x >= 1024 + 10) {
            v.x = 1024;
            v.y = 0;
        }

        if (v.x <= -1024 - 10) {
            v.x = -1024;
            v.y = 0;
        }

        if (v.y >= 1024 + 10) {
            v.y = 1024;
            v.x = 0;
        }

        if (v.y <= -1024 - 10) {
            v.y = -1024;
            v.x = 0;
        }
    }

    public static int dot(Vec2 left, Vec2 right) {
        return FixedMath.mulFixed(left.x, right.x) + FixedMath.mulFixed(left.y, right.y);
    }

    public FixedMath() {
        super();
    }
}
