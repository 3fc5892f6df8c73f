/*
 * Draws units at their screen positions. Each method first has Positioner.toScreen fill the shared
 * static drawPos, whose fixed-point coordinates are converted to pixels for drawing, so it holds
 * valid data only until the next call. The image chosen depends on the unit's iconIndex, where -1
 * selects the per-type sprite or icon, and on whether the unit carries its own sprite.
 */
import javax.microedition.lcdui.Graphics;

public final class UnitRenderer {

    private static Vector2 drawPos;

    /**
     * Draws the sprite for the unit's type, plus the marker when iconIndex is not -1. drawUnit
     * reaches here only with -1, so the marker shows only through the four wrapper methods below.
     */
    private static void drawUnitBase(Graphics g, Unit unit) {
        Positioner.toScreen(unit, drawPos);
        int type = unit.type;
        int icon = unit.iconIndex;
        int px = FixedMath.fromFixed(drawPos.x);
        int py = FixedMath.fromFixed(drawPos.y);
        Assets.unitSprites[type].drawAnchored(g, px, py, 0x3);
        if (icon != -1) {
            Assets.markerSprite.drawAnchored(g, px, py, 0x3);
        }
    }

    /**
     * With any iconIndex other than -1, this draws only the unit's own sprite, and only when it
     * exists and is visible; otherwise nothing is drawn.
     */
    public static void drawUnit(Graphics g, Unit unit) {
        Sprite sprite;
        Positioner.toScreen(unit, UnitRenderer.drawPos);
        if (unit.iconIndex == -1) {
            UnitRenderer.drawUnitBase(g, unit);
            return;
        }

        sprite = unit.sprite;
        if (sprite != null) {
            if (sprite.visible) {
                sprite.draw(g, UnitRenderer.drawPos.x >> 10, UnitRenderer.drawPos.y >> 10);
            }
        }
    }

    public static void drawUnitHighlight(Graphics g, Unit unit) {
        UnitRenderer.drawUnitBase(g, unit);
    }

    public static void drawUnitOutline(Graphics g, Unit unit) {
        UnitRenderer.drawUnitBase(g, unit);
    }

    public static void drawUnitShadow(Graphics g, Unit unit) {
        UnitRenderer.drawUnitBase(g, unit);
    }

    /**
     * iconIndex -1 picks the icon for the unit's type; any other value indexes iconSprites
     * directly.
     */
    public static void drawUnitIcon(Graphics g, Unit unit) {
        Positioner.toScreen(unit, UnitRenderer.drawPos);
        int icon = unit.iconIndex;
        int x;
        int y;
        if (icon == -1) {
            x = FixedMath.fromFixed(UnitRenderer.drawPos.x);
            y = FixedMath.fromFixed(UnitRenderer.drawPos.y);
            int unitIndex = unit.type;
            Assets.unitIcons[unitIndex].drawAnchored(g, x, y, 0x3);
            return;
        }

        x = FixedMath.fromFixed(UnitRenderer.drawPos.x);
        y = FixedMath.fromFixed(UnitRenderer.drawPos.y);
        Assets.iconSprites[icon].drawAnchored(g, x, y, 0x3);
    }

    public static void drawUnitOverlay(Graphics g, Unit unit) {
        UnitRenderer.drawUnitBase(g, unit);
    }

    public static void drawUnitSprite(Graphics g, Unit unit) {
        Positioner.toScreen(unit, UnitRenderer.drawPos);
        Sprite sprite = unit.sprite;
        if (sprite != null) {
            sprite.draw(g, UnitRenderer.drawPos.x >> 10, UnitRenderer.drawPos.y >> 10);
        }
    }

    /**
     * Like drawUnitSprite, this ignores the visible flag; a unit without a sprite gets the first
     * default sprite instead.
     */
    public static void drawUnitOrDefault(Graphics g, Unit unit) {
        Positioner.toScreen(unit, UnitRenderer.drawPos);
        Sprite sprite = unit.sprite;
        if (sprite != null) {
            sprite.draw(g, UnitRenderer.drawPos.x >> 10, UnitRenderer.drawPos.y >> 10);
            return;
        }

        Assets.defaultSprites[0].drawAnchored(g, UnitRenderer.drawPos.x >> 10, UnitRenderer.drawPos.y >> 10, 0x3);
    }

    static  {
        UnitRenderer.drawPos = new Vector2();
    }
}
