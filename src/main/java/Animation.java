/*
 * Plays a list of sprite frames at a fixed duration per frame. start sets the frames and rewinds,
 * but drawing and advancing also need the playing flag set. A non-looping run ends when the index
 * wraps back to 0, and after that paint draws nothing.
 */
import javax.microedition.lcdui.Graphics;

final class Animation
{
    private ImageSprite[] frames;
    private int frameDuration;
    private int timeLeft;
    private int frameIndex;
    private boolean loop;
    boolean playing;
    private boolean finished;

    public final void start(ImageSprite[] frames, int frameDuration, boolean loop)
    {
        this.frames = frames;
        this.frameDuration = frameDuration;
        this.loop = loop;
        frameIndex = 0;
        timeLeft = frameDuration;
        finished = false;
    }

    public final void update(int delta)
    {
        if (playing)
        {
            timeLeft -= delta;

            if (timeLeft <= 0)
            {
                // Moves at most one frame per call, even when delta covers several durations. With
                // 3 frames a non-looping run goes 0, 1, 2 and then back to 0, which marks it
                // finished. frames must not be empty, or the modulo throws.
                frameIndex = (frameIndex + 1) % frames.length;
                timeLeft = frameDuration;

                if (!loop && frameIndex == 0)
                    finished = true;
            }
        }
    }

    public final void paint(Graphics g, int x, int y)
    {
        if (playing && !finished)
            frames[frameIndex].drawFrame(g, x, y, Graphics.VCENTER | Graphics.HCENTER);
    }
}
