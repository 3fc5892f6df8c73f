/*
 * Wraps one MIDP Image, packing its width, height and a set of flag bits into a single int. It
 * draws the image whole, with a transform, or as a strip taken from the top rows. Images are
 * decoded from byte arrays or copied pixel by pixel from another sprite.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageSprite {
    private Image image;
    /**
     * Bits 0-11 hold the width, bits 12-23 the height, and bit 24+n flag n, so each dimension must
     * stay below 4096.
     */
    private int packedSize;
    
    public final int getWidth() {
        return packedSize & 0xfff;
    }
    
    public final int getHeight() {
        return (packedSize & 0xfff000) >>> 12;
    }
    
    private void setSize(int width, int height) {
        packedSize = width | height << 12;
    }
    
    private void setFlag(int flag) {
        packedSize |= 1 << (flag + 24);
    }
    
    protected ImageSprite() {
    }

    protected ImageSprite(byte[] data) {
        this.loadImage(data, 0);
    }

    /**
     * The buffer is decoded once, on the first set bit going from 3 down to 0; later set bits only
     * add flags. A mask with none of the low four bits set leaves image null.
     */
    protected  ImageSprite(byte[] buffer, int mask) {
        for(int index = 3; index >= 0; --index) {
            if ((mask & 1 << index) != 0) {
                this.loadImage(buffer, index);
            }
        }

    }

    protected ImageSprite(ImageSprite original, int ignored, int width, int height) {
        this.setSize(width, height);
        this.setFlag(0);
        int[] rgb = new int[width * height];
        // Copies the top-left width by height pixels of the original, keeping alpha.
        original.image.getRGB(rgb, 0, this.getWidth(), 0, 0, width, height);
        this.image = Image.createRGBImage(rgb, width, height, true);
    }

    private void loadImage(byte[] buffer, int index) {
        if (this.image == null) {
            this.image = Image.createImage(buffer, 0, buffer.length);
            this.setSize(this.image.getWidth(), this.image.getHeight());
        }

        this.setFlag(index);
    }

    public final void drawFrame(Graphics g, int x, int y) {
        this.drawFrame(g, x, y, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
    }

    public final void drawFrame(Graphics g, int x, int y, int anchor) {
        this.drawFrame(g, x, y, anchor, Sprite.TRANS_NONE);
    }

    public final void drawFrame(Graphics g, int x, int y, int anchor, int transform) {
        if (transform != 0) {
            g.drawRegion(this.image, 0, 0, this.getWidth(), this.getHeight(), transform, x, y, anchor);
        } else {
            g.drawImage(this.image, x, y, anchor);
        }

    }
    
    public final void drawRegionAt(Graphics g, int regX, int regW, int regH, int destX, int destY) {
        // The source y is always 0, so each region is a strip covering the top regH rows.
        g.drawRegion(this.image, regX, 0, regW, regH, Sprite.TRANS_NONE, destX, destY, Graphics.TOP | Graphics.LEFT);
    }
}
