/*
 * Full-screen game canvas that runs the game at half the device resolution and draws every frame
 * at double size. Touch presses arrive from TouchCanvas already halved and become key events
 * through KeyState, chosen by the current screen, flow state and mode, with separate paths for
 * soft buttons, the bottom bar and aiming. Width and height are overridden to report the half-size
 * view, so TouchCanvas and other callers of getWidth and getHeight see those coordinates. Show and
 * hide events forward to GameConfig2 for pausing and resuming, and run calls its main loop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends TouchCanvas implements Runnable, CommandListener {

    public static GameCanvas instance;

    public static Button leftSoftButton;

    public static Button rightSoftButton;

    public static Button leftButton;

    public static Button rightButton;

    public static Button upButton;

    public static Button downButton;

    public static Button actionButton;

    public static Button secondaryActionButton;

    public static Button upAltButton;

    /**
     * Set when a press was routed to the bottom bar, so the matching release skips the key
     * releases.
     */
    private static boolean barTouched;

    private static int pressCount;

    /**
     * Side of each of the three square touch zones along the top edge used when cheatEnabled is
     * set; 20 by default.
     */
    public static int cornerSize;

    /**
     * The half-size frame the game renders into on each paint.
     */
    private static Image frameImage;

    private static Graphics frameGraphics;

    /**
     * Twice the frame's width and the frame's height; holds the frame after its columns are
     * doubled.
     */
    private static Image wideImage;

    private static Graphics wideGraphics;

    private static int viewWidth;

    private static int viewHeight;

    public GameCanvas() {
        super();
        this.setFullScreenMode(true);
        // super.getWidth bypasses this class's override, which returns viewWidth, so the device
        // size is halved here.
        GameCanvas.viewWidth = (super.getWidth() >> 1);
        GameCanvas.viewHeight = (super.getHeight() >> 1);
        GameConfig2.setSize(this.getWidth(), this.getHeight());
        // A button sized to the whole half-size screen.
        this.addButton(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
        GameCanvas.frameImage = Image.createImage(this.getWidth(), this.getHeight());
        GameCanvas.frameGraphics = GameCanvas.frameImage.getGraphics();
        GameCanvas.wideImage = Image.createImage(this.getWidth() << 1, this.getHeight());
        GameCanvas.wideGraphics = GameCanvas.wideImage.getGraphics();
        // In multi-touch mode each press reports every button under the point, not just the first.
        this.enableMultiTouch();
        this.setVerticalRepeat(true);
        this.setHorizontalRepeat(true);
        GameCanvas.instance = this;
    }

    public final void paint(Graphics g) {
        GameConfig2.render(GameCanvas.frameGraphics);
        // the frame is drawn at double size by repeating every column, then every row
        GameCanvas.wideGraphics.drawImage(GameCanvas.frameImage, this.getWidth() << 1, 0, Graphics.TOP | Graphics.RIGHT);
        GameCanvas.wideGraphics.drawImage(GameCanvas.frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // With offset k+1 at column pair 2k, source column k lands on wide columns 2k+1 and 2k+2;
        // source column 3, for example, fills columns 7 and 8. Column 0 gets nothing from the loop
        // and keeps what earlier draws left there.
        int pos = 0;
        int offset = 1;
        while (pos < this.getWidth() << 1) {
            GameCanvas.wideGraphics.setClip(pos, 0, 2, this.getHeight() << 1);
            GameCanvas.wideGraphics.drawImage(GameCanvas.frameImage, offset, 0, 0);
            pos += 2;
            ++offset;
        }

        // The BOTTOM|LEFT copy fills the lower half. The loop below repeats the column scheme for
        // rows.
        g.drawImage(GameCanvas.wideImage, 0, this.getHeight() << 1, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(GameCanvas.wideImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Same scheme for rows: source row k fills screen rows 2k+1 and 2k+2.
        pos = 0;
        offset = 1;
        while (pos < this.getHeight() << 1) {
            g.setClip(0, pos, this.getWidth() << 1, 2);
            g.drawImage(GameCanvas.wideImage, 0, offset, 0);
            pos += 2;
            ++offset;
        }
    }

    /**
     * Reports the half-size view, which TouchCanvas also uses for drag steps and hit bounds.
     */
    public final int getHeight() {
        return GameCanvas.viewHeight;
    }

    /**
     * The parameters are full device size, while the view, the images and GameConfig2.setSize all use
     * the halved size.
     */
    public final void sizeChanged(int width, int height) {
        GameCanvas.viewWidth = (width >> 1);
        GameCanvas.viewHeight = (height >> 1);
        // Both off-screen images are rebuilt at the new half size, because paint copies them using
        // getWidth and getHeight.
        GameCanvas.frameImage = Image.createImage(this.getWidth(), this.getHeight());
        GameCanvas.frameGraphics = GameCanvas.frameImage.getGraphics();
        GameCanvas.wideImage = Image.createImage(this.getWidth() << 1, this.getHeight());
        GameCanvas.wideGraphics = GameCanvas.wideImage.getGraphics();
        GameConfig2.setSize(GameCanvas.viewWidth, GameCanvas.viewHeight);
    }

    /**
     * Runs once per hit button and once more with a null button for every press, so pressCount
     * counts both kinds of call.
     */
    public final void onButtonPressed(Button button, int x, int y) {
        ++GameCanvas.pressCount;
        // With cornerSize 20, x from 0 to 19 sets every level's state to 1, x from 21 to 39 sets
        // flow state 8, and x from 40 to 59 sets 12; x 20 matches none of them.
        if (GameConfig2.cheatEnabled && GameController.currentScreen >= 22 && GameController.currentScreen != 33) {
            if (x >= 0 && x < GameCanvas.cornerSize && y >= 0 && y < GameCanvas.cornerSize) {
                int index = 0;
                while (index < Progress.levels.length) {
                    Progress.levels[index].state = 1;
                    ++index;
                }
            }

            if (x > GameCanvas.cornerSize && x < 2 * GameCanvas.cornerSize && y >= 0 && y < GameCanvas.cornerSize) {
                GameFlow.setState(8);
            }

            if (x >= 2 * GameCanvas.cornerSize && x < 3 * GameCanvas.cornerSize && y >= 0 && y < GameCanvas.cornerSize) {
                GameFlow.setState(12);
            }
        }

        // Soft buttons become the key codes -6 and -7 and end the handling.
        if (button == GameCanvas.leftSoftButton) {
            KeyState.handleKey(-6, true);
            return;
        }

        if (button == GameCanvas.rightSoftButton) {
            KeyState.handleKey(-7, true);
            return;
        }

        // In mode 1 the up and down buttons act as keys 2 and 8.
        if (Progress.mode == 1) {
            if (button == GameCanvas.upButton) {
                KeyState.handleKey(Canvas.KEY_NUM2, true);
                return;
            }

            if (button == GameCanvas.downButton) {
                KeyState.handleKey(Canvas.KEY_NUM8, true);
                return;
            }
        }

        // On screen 48 only the left and right buttons do anything, acting as keys 4 and 6.
        if (GameController.currentScreen == 48) {
            if (button == GameCanvas.leftButton) {
                KeyState.handleKey(Canvas.KEY_NUM4, true);
                return;
            }

            if (button == GameCanvas.rightButton) {
                KeyState.handleKey(Canvas.KEY_NUM6, true);
                return;
            }
        }
        else {
            if (GameController.currentScreen != 9 && GameController.currentScreen != 10 && GameController.currentScreen != 11 && GameController.currentScreen != 14) {
                // Touch play is handled only on screens 101 and above while the flow state is 5, 6
                // or 7; any other case returns without a key.
                if (GameController.currentScreen >= 101 && (GameFlow.state == 5 || GameFlow.state == 7 || GameFlow.state == 6)) {
                    // a touch on the bottom strip of the screen goes to the bottom bar
                    if (TouchCanvas.isInside(x, y, 0, GameConfig2.screenHeight - 0x12, GameConfig2.screenWidth, GameConfig2.screenHeight) && GameController.currentScreen >= 100) {
                        // The bar's result is stored for KeyState, and barTouched makes the
                        // matching release leave the keys alone.
                        KeyState.barResult = KeyState.bottomBar.handleTouch();
                        GameCanvas.barTouched = true;
                        return;
                    }

                    if (GameController.currentScreen != 32) {
                        if (button == GameCanvas.upAltButton) {
                            KeyState.handleKey(Canvas.KEY_NUM2, true);
                            return;
                        }

                        // Touching either action button presses key 0 only when the aim point lies
                        // outside that button; if it lies inside, the touch is ignored. The
                        // isButtonHit checks below rerun findButton on the same point, which
                        // rewrites TouchCanvas's hit list with the same result.
                        if (GameCanvas.actionButton != null && GameCanvas.secondaryActionButton != null && (button == GameCanvas.actionButton || button == GameCanvas.secondaryActionButton)) {
                            // aimX and aimY are fixed point, so they are converted to pixels
                            // before the test.
                            if (!TouchCanvas.isInside(FixedMath.toInt(Launcher.aimX), FixedMath.toInt(Launcher.aimY), button.x, button.y, button.width, button.height)) {
                                KeyState.handleKey(Canvas.KEY_NUM0, true);
                                return;
                            }
                        }
                        else if (!this.isButtonHit(GameCanvas.actionButton, x, y) && !this.isButtonHit(GameCanvas.secondaryActionButton, x, y)) {
                            // turn the player towards the touched point
                            int[] delta = new int[]{(x - FixedMath.toInt(Launcher.aimX)) << 10, (y - FixedMath.toInt(Launcher.aimY)) << 10};
                            Launcher.setHeading(Bits.direction(delta));
                            KeyState.handleKey(Canvas.KEY_NUM5, true);
                            return;
                        }
                    }
                }

                return;
            }
            // Reached only on screens 9, 10, 11 and 14.
            KeyState.handleKey(Canvas.KEY_NUM5, true);
        }
    }

    /**
     * A release after a bottom-bar press only clears the flag. Any other release sends a release
     * for every digit key, both soft keys, star and pound, whatever was pressed.
     */
    public final void onRelease() {
        if (GameCanvas.barTouched) {
            GameCanvas.barTouched = false;
            return;
        }
        KeyState.handleKey(Canvas.KEY_NUM0, false);
        KeyState.handleKey(Canvas.KEY_NUM1, false);
        KeyState.handleKey(Canvas.KEY_NUM2, false);
        KeyState.handleKey(Canvas.KEY_NUM3, false);
        KeyState.handleKey(Canvas.KEY_NUM4, false);
        KeyState.handleKey(Canvas.KEY_NUM5, false);
        KeyState.handleKey(Canvas.KEY_NUM6, false);
        KeyState.handleKey(Canvas.KEY_NUM7, false);
        KeyState.handleKey(Canvas.KEY_NUM8, false);
        KeyState.handleKey(Canvas.KEY_NUM9, false);
        KeyState.handleKey(-6, false);
        KeyState.handleKey(-7, false);
        KeyState.handleKey(Canvas.KEY_STAR, false);
        KeyState.handleKey(Canvas.KEY_POUND, false);
        KeyState.handleKey(Canvas.KEY_NUM0, false);
    }

    public final void keyPressed(int keyCode) {
        KeyState.handleKey(keyCode, true);
    }

    /**
     * Asks the platform to open the URL, then ends the MIDlet whether or not the request throws.
     */
    public static void openUrl(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
            midlet.notifyDestroyed();
            return;
        }
        catch (Exception e) {
            midlet.notifyDestroyed();
            return;
        }
    }

    public final void run() {
        GameConfig2.mainLoop();
    }

    public final int getWidth() {
        return GameCanvas.viewWidth;
    }

    public final void keyReleased(int keyCode) {
        KeyState.handleKey(keyCode, false);
    }

    public final void commandAction(Command command, Displayable displayable) {
        KeyState.handleCommand(command);
    }

    /**
     * Resumes only when pausing is allowed, matching hideNotify.
     */
    public final void showNotify() {
        if (!GameConfig2.pauseDisabled) {
            GameConfig2.resume();
        }
    }

    /**
     * Puts this canvas back as the current display and repaints it at once, then pauses unless
     * pausing is disabled.
     */
    public final void hideNotify() {
        Display.getDisplay(GameConfig2.midlet).setCurrent(this);
        this.repaint();
        this.serviceRepaints();
        if (!GameConfig2.pauseDisabled) {
            GameConfig2.setPaused(true);
        }
    }

    static  {
        GameCanvas.leftSoftButton = null;
        GameCanvas.rightSoftButton = null;
        GameCanvas.leftButton = null;
        GameCanvas.rightButton = null;
        GameCanvas.upButton = null;
        GameCanvas.downButton = null;
        GameCanvas.actionButton = null;
        GameCanvas.secondaryActionButton = null;
        GameCanvas.upAltButton = null;
        GameCanvas.pressCount = 0;
        GameCanvas.cornerSize = 20;
    }
}
