import javax.microedition.lcdui.Graphics;

public final class MapRenderer {
    private static Vec2 tmpPos = new Vec2();

    public static void drawEntity(Graphics g, Actor actor) {
        Position.getScreenPos(actor, tmpPos);
        int flag = actor.event;

        if (flag == -1) {
            drawCore(g, actor);
            return;
        }

        Animation anim = actor.sprite;
        if (anim != null) {
            Object ignored = null;
            if (anim.playing) {
                anim.paint(g, tmpPos.x >> 10, tmpPos.y >> 10);
            }
        }
    }

    public static void drawIdle(Graphics g, Actor actor) {
        drawCore(g, actor);
    }

    public static void drawWalk(Graphics g, Actor actor) {
        drawCore(g, actor);
    }

    public static void drawAttack(Graphics g, Actor actor) {
        drawCore(g, actor);
    }

    public static void drawHurt(Graphics g, Actor actor) {
        drawCore(g, actor);
    }

    public static void drawShadow(Graphics g, Actor actor) {
        Position.getScreenPos(actor, tmpPos);
        Animation anim = actor.sprite;
        if (anim != null) {
            anim.paint(g, tmpPos.x >> 10, tmpPos.y >> 10);
        } else {
            ImageSprite spr = Resources.digitSprites[0];
            spr.drawFrame(g, tmpPos.x >> 10, tmpPos.y >> 10, 3);
        }
    }

    public static void drawOutline(Graphics g, Actor actor) {
        Position.getScreenPos(actor, tmpPos);
        Animation anim = actor.sprite;
        if (anim != null) {
            anim.paint(g, tmpPos.x >> 10, tmpPos.y >> 10);
        }
    }

    public static void drawMarker(Graphics g, Actor actor) {
        Position.getScreenPos(actor, tmpPos);
        int flag = actor.event;

        if (flag == -1) {
            int x = FixedMath.toInt(tmpPos.x);
            int y = FixedMath.toInt(tmpPos.y);
            ImageSprite spr = Resources.unitIcons[actor.hp];
            spr.drawFrame(g, x, y, 3);
        }
    }

    private static void drawCore(Graphics g, Actor a) {
        Position.getScreenPos(a, tmpPos);

        int team = a.hp;
        int slot = a.event;

        int x = FixedMath.toInt(tmpPos.x);
        int y = FixedMath.toInt(tmpPos.y);

        ImageSprite s1 = Resources.unitSprites[team];
        s1.drawFrame(g, x, y, 3);

        if (slot != -1) {
            ImageSprite s2 = Resources.titleSprite;
            s2.drawFrame(g, x, y, 3);
        }
    }
}
