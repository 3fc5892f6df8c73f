/*
 * Draws a straight wall between two fixed-point endpoints with tiled sprites from Resources. The
 * run is horizontal when the endpoints' rows differ by at most one pixel, otherwise vertical.
 * setEndpoints stores the ends and sets initialized, which paint itself does not read.
 */
import javax.microedition.lcdui.Graphics;

final class TrackPainter {
    public boolean initialized;
    public Vec2 start;
    public Vec2 end;
    
    public TrackPainter() {
        this.initialized = false;
        this.start = new Vec2();
        this.end = new Vec2();
    }
    
    final void setEndpoints(final int startX, final int startY, final int endX, final int endY) {
        this.start.x = startX;
        this.start.y = startY;
        this.end.x = endX;
        this.end.y = endY;
        this.initialized = true;
    }
    
    public final void paint(final Graphics graphics) {
        int left = FixedMath.toInt(this.start.x);
        int top = FixedMath.toInt(this.start.y);
        int right = FixedMath.toInt(this.end.x);
        int bottom = FixedMath.toInt(this.end.y);
        // Each axis is sorted on its own, so drawing always runs left to right or top to bottom.
        if (left > right) {
            final int swap = left;
            left = right;
            right = swap;
        }
        if (top > bottom) {
            final int swap = top;
            top = bottom;
            bottom = swap;
        }
        if (Math.abs(top - bottom) <= 1) {
            Resources.wallLeftSprite.drawFrame(graphics, left, top, Graphics.LEFT | Graphics.VCENTER);
            Resources.wallRowSprite.drawFrame(graphics, left, top, Graphics.LEFT | Graphics.VCENTER);
            
            // The last tile is pulled back to end flush with the far cap. With left 0, right 50
            // and step 16, tiles land at 0, 16, 32 and 34, then the right cap is drawn at 50.
            while (left < right - Resources.wallRowStep) {
                left = Math.min(left + Resources.wallRowStep, right - Resources.wallRowStep);
                Resources.wallRowSprite.drawFrame(graphics, left, top, Graphics.LEFT | Graphics.VCENTER);
            }
            Resources.wallRightSprite.drawFrame(graphics, right, bottom, Graphics.RIGHT | Graphics.VCENTER);
        }
        else {
            // The top cap sits at x = left and the bottom cap at x = right, with tiles stepping by
            // wallColumnStep in the same flush way.
            Resources.wallTopSprite.drawFrame(graphics, left, top, Graphics.HCENTER | Graphics.TOP);
            Resources.wallColumnSprite.drawFrame(graphics, left, top, Graphics.HCENTER | Graphics.TOP);
            while (top < bottom - Resources.wallColumnStep) {
                top = Math.min(top + Resources.wallColumnStep, bottom - Resources.wallColumnStep);
                Resources.wallColumnSprite.drawFrame(graphics, left, top, Graphics.HCENTER | Graphics.TOP);
            }
            Resources.wallBottomSprite.drawFrame(graphics, right, bottom, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
}
