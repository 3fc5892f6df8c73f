/**
 * Mutable pair of integer coordinates: a point, or a vector in fixed point.
 */
final class Vec2 {

    int x;
    int y;

    public Vec2() {
        super();
    }

    public Vec2(int x, int y) {
        set(x, y);
    }

    final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    final void copy(Vec2 v) {
        set(v.x, v.y);
    }

    /**
     * Sets the unit vector of a fixed-point angle: 0 points along +x, 90 degrees along +y.
     */
    final void setAngle(int angle) {
        set(Bits.cosFixed(angle), Bits.sinFixed(angle));
    }
}
