/*
 * Draws actors at their displayed position, which Position.getScreenPos copies from posX/posY into
 * one shared scratch vector. Shifting right by 10 bits turns those coordinates into pixels. Most
 * draw variants go through drawCore, which paints the unit sprite for the actor's colour and adds
 * the marker sprite while an event is set. Actors that have an event and a playing animation show
 * that animation instead.
 */
import javax.microedition.lcdui.Graphics;

public final class MapRenderer {
    private static Vec2 tmpPos = new Vec2();

    public static void drawEntity(Graphics g, Actor actor) {
        Position.getScreenPos(actor, tmpPos);
        int event = actor.event;

        // -1 is the event value Steering.setEvent stores once an event is handled, so the plain
        // unit is drawn. Otherwise only a playing animation is shown, and nothing is drawn when
        // the sprite is null or stopped.
        if (event == -1) {
            drawCore(g, actor);
            return;
        }

        Animation anim = actor.sprite;
        if (anim != null) {
            if (anim.playing) {
                anim.paint(g, tmpPos.x >> 10, tmpPos.y >> 10);
            }
        }
    }

    public static void drawOrbitsNext(Graphics g, Actor actor) {
        drawCore(g, actor);
    }

    public static void drawOrbitsPrev(Graphics g, Actor actor) {
        drawCore(g, actor);
    }

    public static void drawLanded(Graphics g, Actor actor) {
        drawCore(g, actor);
    }

    public static void drawRolling(Graphics g, Actor actor) {
        drawCore(g, actor);
    }

    public static void drawPusher(Graphics g, Actor actor) {
        Position.getScreenPos(actor, tmpPos);
        Animation anim = actor.sprite;
        if (anim != null) {
            anim.paint(g, tmpPos.x >> 10, tmpPos.y >> 10);
        } else {
            // Without an animation, the pusher falls back to the first idle sprite, centred on its
            // position.
            Resources.idleSprites[0].drawFrame(g, tmpPos.x >> 10, tmpPos.y >> 10, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    public static void drawExploding(Graphics g, Actor actor) {
        Position.getScreenPos(actor, tmpPos);
        Animation anim = actor.sprite;
        if (anim != null) {
            anim.paint(g, tmpPos.x >> 10, tmpPos.y >> 10);
        }
    }

    public static void drawMarker(Graphics g, Actor actor) {
        Position.getScreenPos(actor, tmpPos);
        int event = actor.event;

        // The colour icon is drawn only when no event is set, and color must be a valid index into
        // unitIcons.
        if (event == -1) {
            int x = FixedMath.toInt(tmpPos.x);
            int y = FixedMath.toInt(tmpPos.y);
            Resources.unitIcons[actor.color].drawFrame(g, x, y, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    private static void drawCore(Graphics g, Actor a) {
        Position.getScreenPos(a, tmpPos);

        int color = a.color;
        int event = a.event;

        int x = FixedMath.toInt(tmpPos.x);
        int y = FixedMath.toInt(tmpPos.y);

        Resources.unitSprites[color].drawFrame(g, x, y, Graphics.VCENTER | Graphics.HCENTER);

        // The marker is layered over the unit sprite at the same centred point whenever an event
        // is set.
        if (event != -1) {
            Resources.markerSprite.drawFrame(g, x, y, Graphics.VCENTER | Graphics.HCENTER);
        }
    }
}
