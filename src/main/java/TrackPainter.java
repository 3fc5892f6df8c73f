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
            // backTile - align(LEFT[4] | VCENTER[2])
            Resources.buttonFrame.drawFrame(graphics, left, top, Graphics.LEFT | Graphics.VCENTER);
            Resources.backSprite.drawFrame(graphics, left, top, Graphics.LEFT | Graphics.VCENTER);
            
            while (left < right - Resources.backWidth) {
                left = Math.min(left + Resources.backWidth, right - Resources.backWidth);
                Resources.backSprite.drawFrame(graphics, left, top, Graphics.LEFT | Graphics.VCENTER);
            }
            // nextTile - align(RIGHT[8] | VCENTER[2])
            Resources.nextSprite.drawFrame(graphics, right, bottom, Graphics.RIGHT | Graphics.VCENTER);
        }
        else {
            // okTile - align(HCENTER[1] | TOP[16])
            Resources.okSprite.drawFrame(graphics, left, top, Graphics.HCENTER | Graphics.TOP);
            Resources.pointSprite.drawFrame(graphics, left, top, Graphics.HCENTER | Graphics.TOP);
            while (top < bottom - Resources.pointWidth) {
                top = Math.min(top + Resources.pointWidth, bottom - Resources.pointWidth);
                Resources.pointSprite.drawFrame(graphics, left, top, Graphics.HCENTER | Graphics.TOP);
            }
            Resources.quitSprite.drawFrame(graphics, right, bottom, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
}
