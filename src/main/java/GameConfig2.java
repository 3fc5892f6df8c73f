/*
 * The static hub of the game: the MIDlet, the canvas, the half-size view, the main loop, the
 * background tasks that Game_TST_2P runs, and the settings and demo values read from the
 * MIDlet's application properties.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameConfig2 {
    public static MIDlet midlet;
    public static Display display;
    public static GameCanvas canvas;
    public static int screenWidth;
    public static int screenHeight;

    /** Background tasks: tasks[taskId] holds the running thread until Game_TST_2P.run ends. */
    public static Thread[] tasks = new Thread[5];
    public static int taskId;
    public static int taskCount;

    private static Thread loop;
    private static boolean paused;

    public static boolean pauseDisabled;
    public static boolean cheatEnabled;
    public static boolean debugVisible;
    public static boolean clearOnRelease;
    public static boolean landscape;
    public static int leftMargin;
    public static String hintText;
    public static boolean messageShown;

    // Demo and purchase values, some of them read by loadDefaults from the application properties,
    // and start-up and display options.
    public static int bonusEnabled;
    public static int bonusLevel;
    public static boolean bonusPending;
    public static int bonusCount;
    public static int secretTotal;
    public static int timeLimit;
    public static int elapsedMs;
    public static boolean timerRunning;
    public static boolean trialMode;
    public static boolean hasHelp;
    public static boolean debugInfo;
    public static boolean useAltTimer;
    public static boolean delayLogoSound;
    public static boolean showLabel;
    public static boolean needsRedraw;
    public static String continueLabel;
    public static String lastChoice;
    public static String levelCode;
    public static String selectedName;
    public static String selectedLevel;
    public static String titleText;
    public static String versionTag;

    /** Makes the root canvas; Game_TST_2P's constructor shows it. */
    public static GameCanvas createCanvas() {
        display = Display.getDisplay(midlet);
        canvas = new GameCanvas();
        return canvas;
    }

    public static void setSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** Starts the main loop once; both startApp and showNotify call it. */
    public static synchronized void resume() {
        setPaused(false);
        if (loop == null) {
            loop = new Thread(canvas);
            loop.start();
        }
    }

    public static void setPaused(boolean pause) {
        paused = pause;
        ResourceLoader.paused = pause;
    }

    /** Runs background task id; Game_TST_2P.run clears tasks[id] when it ends. */
    public static void setPhase(int id) {
        taskId = id;
        tasks[id] = new Thread((Runnable) midlet);
        tasks[id].start();
    }

    public static void mainLoop() {
        long last = System.currentTimeMillis();
        while (loop != null) {
            long now = System.currentTimeMillis();
            int delta = (int) (now - last);
            last = now;
            if (!paused) {
                KeyState.pressedKeys = KeyState.pendingKeys;
                KeyState.pendingKeys = 0;
                GameController.updateTick(delta);
                if (GameController.currentScreen == 39) {
                    // The end screen: open the purchase link when one is set, then quit.
                    loop = null;
                    setPhase(selectedLevel != null ? 2 : 3);
                    return;
                }
                // the canvas reports its half-size view but paints the whole device
                canvas.repaint(0, 0, screenWidth << 1, screenHeight << 1);
                canvas.serviceRepaints();
            }
            RandomUtil.sleep(Math.max(10, 40 - (System.currentTimeMillis() - now)));
        }
    }

    public static void render(Graphics g) {
        GameController.render(g);
        KeyState.paint(g);
    }

    public static void resetState() {
        KeyState.initialize(false);
        KeyState.incrementKey = -6;
        KeyState.decrementKey = -7;
        Labels.resetLabels();
    }

    /** Reads the demo and purchase settings; an absent property keeps the value above. */
    public static void loadDefaults() {
        Game_TST_2P app = (Game_TST_2P) midlet;
        bonusEnabled = Integer.parseInt(app.getProperty("Demo-Mode", String.valueOf(bonusEnabled)));
        bonusLevel = Integer.parseInt(app.getProperty("Demo-Levels", String.valueOf(bonusLevel)));
        bonusCount = Integer.parseInt(app.getProperty("Demo-Bonus", String.valueOf(bonusCount)));
        secretTotal = Integer.parseInt(app.getProperty("Demo-Plays", String.valueOf(secretTotal)));
        timeLimit = Integer.parseInt(app.getProperty("Demo-Time", String.valueOf(timeLimit)));
        trialMode = StringUtil.parseBoolean(app.getProperty("Trial-Mode", String.valueOf(trialMode)));
        selectedName = app.getProperty("Buy-URL", selectedName);
        levelCode = app.getProperty("Code-URL", levelCode);
        hasHelp = StringUtil.parseBoolean(app.getProperty("Code-Menu", String.valueOf(hasHelp)));
        lastChoice = app.getProperty("Code-Ask", lastChoice);
        versionTag = app.getProperty("MIDlet-Version", versionTag);
        String language = app.getProperty("Language", null);
        if (language != null) {
            ResourceLoader.selectBank(language);
        }
    }

    /** Keeps what changed: called when leaving the options and after the score table changes. */
    public static void saveProgress() {
        Progress.commit();
    }
}
