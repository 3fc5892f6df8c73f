import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The play field: the two players with their tracks, the walls shots bounce off and the launcher
 * spots. setLayout reads a layout resource, big-endian: u8 track count (track i goes to player i),
 * per track u8 n and n points {s16 x, s16 y}; u8 wall count, per wall {s16 x1, y1, x2, y2}
 * (horizontal or vertical); u8 spot count (at least 1), per spot {s16 x, s16 y}. All in pixels.
 */
final class Arena {

    static GameState2[] players = new GameState2[2];
    static TrackPainter[] walls = new TrackPainter[6];
    static Cursor[] cursors = new Cursor[4];

    private static Vec2 spot = new Vec2();

    static {
        reset();
    }

    static void reset() {
        for (int i = 0; i < walls.length; i++) {
            walls[i] = new TrackPainter();
            if (i < cursors.length) {
                cursors[i] = new Cursor();
            }
            if (i < players.length) {
                players[i] = new GameState2();
            }
        }
    }

    static void setLayout(int resId) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(ResourceLoader.readBytes(resId)));
        try {
            int count = in.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                GameState2 p = players[i];
                p.pointCount = in.readUnsignedByte();
                for (int j = 0; j < p.pointCount; j++) {
                    p.trackPoints[j].left = FixedMath.toShort(FixedMath.toFixed(in.readShort()));
                    p.trackPoints[j].top = FixedMath.toShort(FixedMath.toFixed(in.readShort()));
                }
            }
            count = in.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                walls[i].setEndpoints(FixedMath.toFixed(in.readShort()), FixedMath.toFixed(in.readShort()),
                        FixedMath.toFixed(in.readShort()), FixedMath.toFixed(in.readShort()));
            }
            count = in.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                spot.set(FixedMath.toFixed(in.readShort()), FixedMath.toFixed(in.readShort()));
                cursors[i].writePosition(spot);
            }
        } catch (IOException ex) {
            System.out.println(ex);
        }
    }
}
