/*
 * Draws a world's track tiles and its linked units. renderScene lays wall tiles and then grid
 * tiles along every track segment, so the grid appears over the walls. renderLayer walks the
 * world's circular unit list around its head node, rendering units and reporting hits or misses to
 * GameScene. Session.world holds the world only while renderLayer is rendering and is reset
 * to null afterwards.
 */
import javax.microedition.lcdui.Graphics;

public final class Drawables {
    /**
     * Scratch vectors shared by every call, so renderTiles calls must not overlap.
     */
    private static Vec2 segmentStart = new Vec2();
    private static Vec2 segmentEnd = new Vec2();
    private static Vec2 tilePoint = new Vec2();

    public static void renderScene(GameState2 world, Graphics graphics) {
        renderTiles(world, Resources.wallSprite, graphics);
        renderTiles(world, Resources.gridSprite, graphics);
    }

    public static void renderLayer(Graphics graphics, GameState2 world) {
        ListNode currentNode;      
        // Score 31 hands the whole list to renderOrbiters and skips both the per-entity pass and the
        // scoreboard updates.
        if (world.score == 31) {

            // Render the whole entity list at once
            Session.world = world;
            OrbiterRules.renderOrbiters(world.unitList, graphics);
            Session.world = null;

        } else {
            Session.world = world;
            currentNode = world.unitList;
            currentNode = currentNode.next;
            // An entity whose segment is at or after Collision.segmentCount is past the end of the
            // track; reaching the head node unitList means the ring has been fully walked.
            if ((currentNode != null) && (currentNode != world.unitList) && (currentNode.entity.segment >= Collision.segmentCount(world))) {
                ListNode previousNode;

                // Skip over all of the entities which are past the end of the track
                while ((currentNode != null) && (currentNode != world.unitList) && (currentNode.entity.segment >= Collision.segmentCount(world))) {
                    currentNode = currentNode.next;
                }

                previousNode = currentNode.prev;

                // Render the entity linked before the first one still on the track
                if ((previousNode != null) && (previousNode != world.unitList)) {
                    OrbiterRules.renderOrbiter(previousNode.entity, graphics);
                }
            }

            // Render the entities up to the first one that is past the end of the track
            currentNode = world.unitList;

            // Walks backwards from the tail. The first entity met that is past the end is recorded as
            // a hit, is not rendered, and ends the walk.
            for (currentNode = currentNode.prev; (currentNode != null) && (currentNode != world.unitList); currentNode = currentNode.prev) {
                int entityKind = currentNode.entity.state;

                if (currentNode.entity.segment >= Collision.segmentCount(world)) {
                    GameScene.recordHit(currentNode.entity.color);
                    break;
                }

                if (entityKind == 0) {
                    GameScene.recordMiss(currentNode.entity.color);
                } else if (entityKind == 14) {
                    GameScene.recordMiss(currentNode.entity.color);
                } else if (entityKind == 11) {
                    // Kind 11 is not recorded
                } else {
                    GameScene.recordHit(currentNode.entity.color);
                }

                OrbiterRules.renderOrbiter(currentNode.entity, graphics);
            }

            Session.world = null;
        }

    }

    private static void renderTiles(GameState2 world, ImageSprite tiles, Graphics graphics) {
        int tileCenter = tiles.getWidth() / 2;

        // Draws pointCount - 1 segments, so a pointCount of 1 or less draws nothing.
        for (int segment = 0; segment < (world.pointCount - 1); segment++) {
            int progress = 0;
            int segmentLength = Collision.segmentLength(segment, world);
            
            Collision.segmentEnds(segmentStart, segmentEnd, segment, world);
            // Tiles are placed every half tile width in 10-bit fixed point, so neighbours overlap
            // by half: a 32-pixel tile gives 16384, one tile per 16 units. A tile narrower than 2
            // pixels makes this 0, and the loop below would then not advance.
            int increment = tileCenter << 10;

            for (progress = 0; progress < segmentLength; progress += increment) {
                // tilePoint receives the point progress units along the segment, and each tile is
                // centred on it.
                Collision.trackPoint(tilePoint, progress, segment, world);
                
                // For X, Y: convert from fixed point inline
                tiles.drawFrame(graphics, tilePoint.x >> 10, tilePoint.y >> 10, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
    }
}
