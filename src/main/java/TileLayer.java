/*
 * Keeps one tile map in static state and paints it. loadFrames builds 20 tile images for a tile
 * set, either through ResourceLoader.loadResource or, for a nonzero variant, by combining raw data
 * with a variant key. loadTiles reads the column, row and layer counts and then one byte per cell.
 * paintTiles draws every layer from the top-left corner. Frames must be loaded before painting,
 * and reset drops both the map and the frames.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TileLayer {
    private static byte cols;
    private static byte rows;
    private static byte layers;
    private static byte[] tileData;
    private static ImageSprite[] frames;

    /**
     * Base resource ids, indexed by tile set; frame i of a set uses base + i.
     */
    private static final int[] frameIds = { 570556872, 570556892, 570556672 };
    private static final int[] frameKeyIds = { 604111126, 604111302, 604111124 };
    private static int frameWidth;
    private static int frameHeight;

    public static void reset() {
        cols = 0;
        rows = 0;
        layers = 0;
        tileData = null;
        frames = null;
    }

    public static void loadFrames(int tileSet, int variant) {
        frames = new ImageSprite[20];
        for (int i = 0; i < frames.length; i++) {
            // Before frames 0, 5, 10 and 15, it requests garbage collection and yields the thread.
            if (i % 5 == 0) {
                System.gc();
                Thread.yield();
            }

            if (variant == 0) {
                frames[i] = new ImageSprite(ResourceLoader.loadResource(frameIds[tileSet] + i));
            } else {
                // Variant v picks key frameKeyIds[tileSet] + v - 1, so variant 1 uses the first
                // key id.
                int keyId = frameKeyIds[tileSet] + variant - 1;
                byte[] data = ResourceLoader.readBytes(frameIds[tileSet] + i);
                byte[] key = ResourceLoader.readBytes(keyId);
                frames[i] = new ImageSprite(ResourceLoader.applyKey(data, key));
            }
        }
        // The grid step for painting comes from frame 0 alone.
        frameWidth = frames[0].getWidth();
        frameHeight = frames[0].getHeight();
    }

    public static void loadTiles(int assetId) {
        // Zero or negative ids leave the previous map in place.
        if (assetId <= 0) {
            return;
        }

        ByteArrayInputStream byteIn = null;
        DataInputStream dataIn = null;

        try {
            byte[] data = ResourceLoader.readBytes(assetId);
            byteIn = new ByteArrayInputStream(data);
            dataIn = new DataInputStream(byteIn);

            cols = dataIn.readByte();
            rows = dataIn.readByte();
            layers = dataIn.readByte();

            // Cells are stored layer by layer, then row by row. For example, 10 columns, 8 rows
            // and 2 layers need 160 bytes.
            tileData = new byte[cols * rows * layers];
            for (int i = 0; i < tileData.length; i++) {
                tileData[i] = dataIn.readByte();
            }
        } catch (IOException e) {
            System.out.println(e);
        } finally {
            TimeFormat.closeQuietly(dataIn);
            TimeFormat.closeQuietly(byteIn);
        }
    }

    public static void paintTiles(Graphics g) {
        int idx = 0;

        for (int layer = 0; layer < layers; layer++) {
            // Each layer restarts at the top-left, so later layers paint over earlier ones.
            int drawX = 0;
            int drawY = 0;

            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    // Stored values are 1-based: 0 leaves a cell empty, and a value of 3 draws
                    // frames[2].
                    int tile = tileData[idx++] - 1;
                    if (tile >= 0) {
                        frames[tile].drawFrame(g, drawX, drawY);
                    }
                    drawX += frameWidth;
                }
                drawY += frameHeight;
                drawX = 0;
            }
        }
    }
}
