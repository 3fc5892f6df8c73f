/*
 * A touch canvas whose painting and press and release handlers all do nothing.
 */
import javax.microedition.lcdui.Graphics;

final class BlankCanvas extends TouchCanvas {

    BlankCanvas() {
        super();
    }

    public final void paint(Graphics g) {
    }

    final void onButtonPressed(Button button, int x, int y) {
    }

    final void onRelease() {
    }
}
