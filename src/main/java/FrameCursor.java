/**
 * Steps through GameScene.keyframes. index starts at -1, so advance must run before the frame
 * getters. ticks counts time spent in the current frame and is reset on every move.
 */
final class FrameCursor {
    private int index;
    int ticks;
    
    public FrameCursor() {
        this.setIndex(-1);
    }
    
    public final void setIndex(final int index) {
        this.index = index;
        this.ticks = 0;
    }
    
    public final int getFrameDuration() {
        return GameScene.keyframes[this.index].duration;
    }
    
    public final int getFrameX() {
        return GameScene.keyframes[this.index].x;
    }
    
    public final int getFrameY() {
        return GameScene.keyframes[this.index].y;
    }
    
    public final void addTicks(final int amount) {
        this.ticks += amount;
    }
    
    public final int advance() {
        final Rect rect;
        // After stepping, a jumpTo other than -1 redirects once; the target's own jumpTo is not
        // followed.
        if ((rect = GameScene.keyframes[++this.index]).jumpTo != -1) {
            this.index = rect.jumpTo;
        }
        this.ticks = 0;
        return GameScene.keyframes[this.index].duration;
    }
}
