/*
 * The game screens (100 and up) that GameController hands over, and the level and message state
 * of play. Each tick nextScreen makes the Frame, runs GameFlow and GameScene, and returns the
 * screen to show next: 32 for the pause menu, 57 for a message, 101 once a started level runs,
 * 0 to stay.
 */
import javax.microedition.lcdui.Graphics;

public final class GameConfig {
    /** The chosen chapter, 0..2. */
    public static int mode;
    /** The level file that GameScene.init loads. */
    public static int levelId;

    // Message channels, written by GameFlow, Steering and Score.
    public static String titleText;
    public static String bodyText;
    public static String promptText;
    public static String tipTitle;
    public static String tipText;
    public static String[] tipArgs;
    public static String messageLabel;
    public static String hintLabel;
    public static ImageSprite bannerSprite;

    // The message screen 57 shows: its text, its title and its footer image.
    public static String dialogText;
    public static String dialogTitle;
    public static ImageSprite dialogFooter;

    public static boolean overlayActive;
    public static int elapsedMs;
    public static int defaultScreen;

    private static final Frame frame = new Frame();

    /** 100 starts the level chosen in the level select; 101 resumes it. */
    public static void setScreen(int screen) {
        Progress.ready = false;
        KeyState.setLabels(2);
        // the demo's play clock (GameController counts it while a game screen runs)
        GameConfig2.timerRunning = true;
        if (screen == 100) {
            if (Resources.wallLeftSprite == null) {
                Resources.loadGameSprites();
            }
            GameScene.init();
        }
    }

    public static int nextScreen(int delta) {
        if (KeyState.isPressed(2097152)) {
            return 32;
        }
        frame.delta = delta;
        GameFlow.update(frame);
        GameScene.update(frame);
        if (GameFlow.pendingSound != -1) {
            SoundPlayer.stop();
            SoundPlayer.play(GameFlow.pendingSound);
            GameFlow.pendingSound = -1;
        }
        if (titleText != null) {
            showMessage(bodyText, titleText, null);
            titleText = null;
        } else if (tipTitle != null) {
            showMessage(tipText, tipTitle, null);
            tipTitle = null;
        } else if (messageLabel != null) {
            showMessage(hintLabel, messageLabel, bannerSprite);
            messageLabel = null;
        }
        if (GameController.currentScreen != 100 && dialogText != null) {
            return 57;
        }
        return GameController.currentScreen == 100 ? 101 : 0;
    }

    private static void showMessage(String text, String title, ImageSprite footer) {
        dialogText = text;
        dialogTitle = title;
        dialogFooter = footer;
    }

    public static void paintScreen(Graphics g) {
        GameScene.render(g);
    }

    /** The hub screens 60, 61 and 62 go on to next; kind 11 needs the grey font, 12 the arrows. */
    public static void setScreens(int kind, int next) {
        if (kind == 11 && Resources.fontSheets[7] == null) {
            Resources.loadHudSprites();
        } else if (kind == 12 && Resources.leftArrowSprite == null) {
            Resources.loadMenuSprites();
        }
        defaultScreen = next;
    }

    public static void paintOverlay(Graphics g) {
        ScreenUtil.clearScreen(g);
    }
}
