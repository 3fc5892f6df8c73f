/**
 * Moves an actor's fixed-point position in two stages. advance computes a tentative posX/posY from
 * the committed worldX/worldY, the heading angle and the speed scaled by delta. commitPosition
 * later copies it back. setWorldPos sets both pairs at once, and isOffscreen tests the tentative
 * position in pixels.
 */
final class Position {
    private static Vec2 velocity = new Vec2();

    public static void getWorldPos(Actor a, Vec2 out) {
        out.x = a.worldX;
        out.y = a.worldY;
    }

    public static void getScreenPos(Actor a, Vec2 out) {
        out.x = a.posX;
        out.y = a.posY;
    }

    public static void setWorldPos(Actor a, int x, int y) {
        a.posX = x;
        a.posY = y;
        a.worldX = x;
        a.worldY = y;
    }

    public static void setVelocity(Actor a, int angle, int speed) {
        a.speed = speed;
        a.angle = angle;
    }

    public static void advance(Actor a, int delta) {
        // velocity is shared static scratch, rebuilt from the angle on every call.
        velocity.setAngle(a.angle);
        velocity.x = FixedMath.mulFixed(velocity.x, a.speed);
        velocity.y = FixedMath.mulFixed(velocity.y, a.speed);

        a.posX = a.worldX + FixedMath.mulFixed(velocity.x, delta);
        a.posY = a.worldY + FixedMath.mulFixed(velocity.y, delta);
    }

    public static void commitPosition(Actor a) {
        a.worldX = a.posX;
        a.worldY = a.posY;
    }

    public static boolean isOffscreen(Actor a) {
        int x = a.posX >> 10;
        int y = a.posY >> 10;

        if (x < 0 || x > GameConfig2.screenWidth || y < 0 || y > GameConfig2.screenHeight) {
            return true;
        }
        return false;
    }
}
