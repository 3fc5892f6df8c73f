/*
 * Holds one aim point and a visibility flag. writePosition stores the point and shows the cursor,
 * and hide clears the flag. While the cursor is hidden, readPosition leaves its output Vec2
 * untouched and paint draws nothing. paint converts the point with FixedMath.toInt before drawing
 * it centred.
 */
import javax.microedition.lcdui.Graphics;

////////////////////////////////////////////////////////////////////////////////
// Cursor -- Aim position marker that can be shown or hidden.
////////////////////////////////////////////////////////////////////////////////
public final class Cursor
{
    private Vec2 position;
    private boolean visible;

    public Cursor()
    {
        this.visible = false;
        this.position = new Vec2();
    }

    public final boolean isVisible()
    {
        return this.visible;
    }

    public final void readPosition(Vec2 out)
    {
        if (this.visible)
        {
            out.x = this.position.x;
            out.y = this.position.y;
        }
    }

    public final void writePosition(Vec2 in)
    {
        // Copies the components, so later changes to in do not move the cursor.
        this.position.x = in.x;
        this.position.y = in.y;
        this.visible = true;
    }

    public final void hide()
    {
        this.visible = false;
    }

    public final void paint(Graphics g)
    {
        if (!this.visible) return;

        int x = FixedMath.toInt(this.position.x);
        int y = FixedMath.toInt(this.position.y);
        
        // drawn with the shot sprite
        Resources.shotSprite.drawFrame(g, x, y, Graphics.VCENTER | Graphics.HCENTER);
    }
}
