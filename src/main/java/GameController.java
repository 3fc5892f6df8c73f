/*
 * Runs the menu and intro part of the game as a numbered screen state machine. Screens below 100
 * are handled here, and screens 100 and up are handed to GameConfig. Each tick, updateTick reads
 * the keys and the current screen to choose at most one target screen, then calls enterScreen.
 * enterScreen runs leave actions for the old screen, sets up the new screen's list, text or dialog
 * through Progress, and only then records currentScreen. render draws according to currentScreen.
 * A back stack of packed ints makes target 1 mean "go back". The yes/no dialog at screen 33 is
 * configured through the shared fields pendingMessage, screenIfYes and screenIfNo before it is
 * entered.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Main game controller managing menu navigation, screen transitions,
 * level loading, and overall game flow.
 */
public final class GameController 
{
    // --- Screen navigation ---
    private static ImageSprite mainSprite;       // Logo sprite shown during the intro
    /**
     * Holds the logo frames for screens 9 and 10. loadResources later replaces it with a
     * one-element array holding the banner, which screen 14 then steps through as splash images.
     * It is set to null when the splash run ends.
     */
    private static ImageSprite[] spriteFrames;   // Animation frame array
    /**
     * Index of the next splash frame screen 14 will show; reset to 0 once every frame has been
     * shown.
     */
    private static int spriteIndex;     // Current frame index
    /**
     * Sprite drawn by render on screens 9 to 11, and shown as a panel when screen 14 is entered;
     * null hides it.
     */
    private static ImageSprite currentSprite;    // Currently displayed sprite
    /**
     * Position used by render for the logo; updateTick resets both to offsetX/offsetY at the start
     * of every tick, and screen 9 then overrides them.
     */
    private static int drawX, drawY;    // Drawing position
    /**
     * baseX is half of screen width plus logo width and drives the horizontal slide of screen 9;
     * startY is the vertically centred top and the bounce height.
     */
    private static int baseX, startY;   // Initial drawing position
    /**
     * Milliseconds on screens 9 and 13, but a frame index on screen 10.
     */
    private static int frameCounter;    // Frame/timing counter
    private static int offsetX, offsetY; // Centering offsets
    /**
     * Guards the one-time start of the menu tune on the first splash entry; resetMenuMusic clears
     * it so the next splash starts the tune again.
     */
    private static boolean menuMusicStarted = false;
    /**
     * Set while screen 9 runs so that, when the logo sound is delayed, updateTick plays the logo
     * tune once; both flags are cleared on entering screen 12.
     */
    private static boolean logoStarted = false;
    private static boolean logoTunePlayed = false;
    /**
     * Answer of the last yes/no dialog, read by screens 7 and 8 to set sound on or off.
     */
    private static boolean answeredYes;
    /**
     * Target for "yes" in dialog 33. Leaving 33 resets it to 0 and screenIfNo to 1, so an
     * unconfigured "no" pops the back stack.
     */
    private static int screenIfYes;     // Navigate if dialog accepted
    private static int screenIfNo = 1;  // Navigate if dialog rejected
    /**
     * Dialog text. A '|' splits it into header and body, e.g. "Reset?|All progress is lost" gives
     * header "Reset?" and body "All progress is lost".
     */
    private static String pendingMessage;   // Pending dialog message
    /**
     * Each entry packs a screen number in the low 16 bits and the list cursor in the high bits.
     * Pushes beyond 10 entries do not fit.
     */
    private static int[] backStack = new int[10];
    private static int backStackSize = 0;
    /**
     * Set when the splash run starts the menu tune, so entering screen 22 does not restart it;
     * screen 22 then clears the flag.
     */
    private static boolean musicFromSplash = false;

    // --- Menu items ---
    private static Vector itemList;     // Dynamic list builder
    private static String[] menuItems;  // Main menu items
    private static String[] answerItems; // Dialog answer labels
    private static String[] pauseItems;  // Pause menu items

    // --- Gameplay state ---
    private static String levelName;    // Currently selected level name
    private static int countdownMs;     // Time accumulated toward the next 500 ms countdown step
    public static int currentScreen = 2; // Current game screen
    private static boolean awaitingReturn = false; // Resets the cursor when screen 61 is entered next
    /**
     * Cursor carried across the transition screens 60 to 62 and applied when the next list screen
     * is entered; -1 means none.
     */
    private static int pendingSelection = 0; // Saved cursor selection to restore on list change

    // --- Loading progress ---
    private static int progressDone;    // Loading progress: items done
    /**
     * Used with progressDone and ResourceLoader.loadIndex to compute the loading percentage on
     * screen 12.
     */
    private static int progressTotal;   // Loading progress: total items
    private static int helpTitleId;       // Title text id of the selected help topic
    private static int helpTextId;    // Body text id of the selected help topic
    private static int pendingTitleId; // Title text id for screen 59
    private static int pendingTextId;   // Body text id for screen 59

    /**
     * Lets a later pass through screen 14 start the menu tune again.
     */
    public static void resetMenuMusic()
    {
        menuMusicStarted = false;
    }

    /**
     * Performs the switch to a screen in three steps: leave actions keyed on the old
     * currentScreen, redirections that may replace the requested screen (back-stack pop, dialogs),
     * and then setup of the resulting screen. currentScreen is written last, so every check in
     * between still sees the previous screen.
     */
    public static void enterScreen(int screen)
    {
        // Pre-navigation handling based on current screen
        switch (currentScreen) {
            // Leaving the options menu saves the settings that may have just been toggled.
            case 27:
                GameConfig2.saveProgress();
                break;
            case 33:
                // Resets the dialog configuration after use so the next dialog starts from yes→0
                // and no→back unless it is configured again.
                pendingMessage = null;
                screenIfYes = 0;
                screenIfNo = 1;
                break;
            default:
                break;
        }

        // Post-navigation handling based on target screen
        int selectIndex = -1;
        // Bit mask passed to KeyState.setLabels at the end; bit 2 is added when the back stack is
        // not empty, e.g. 1 becomes 3.
        int softKeys = 0;
        
        switch (screen) {
            case 1: { // Pop the back stack
                // Pops the top entry, which must exist; at size 0 this throws
                // ArrayIndexOutOfBoundsException. Example: packed 0x00030016 gives screen 22 and
                // cursor 3, which is then applied through selectIndex.
                int packed = backStack[--backStackSize];
                // Zeroing the freed slot keeps the unused part of the array all zero, as
                // clearStack also leaves it.
                backStack[backStackSize] = 0;
                screen = packed & 0xFFFF;
                selectIndex = packed >>> 16;
                break;
            }
            case 6:
                // Trial mode skips the sound question, forces sound off and goes straight to the
                // logo; otherwise a dialog asks, with yes leading to 7 and no to 8.
                if (GameConfig2.trialMode) {
                    SoundPlayer.soundEnabled = false;
                    screen = 9;
                } else {
                    screenIfYes = 7;
                    screenIfNo = 8;
                    pendingMessage = Labels.soundQuestion;
                    screen = 33;
                }
                break;
            case 14:
                // The first entry into the splash run starts the menu tune and marks it, so screen
                // 22 leaves the music running.
                if (!menuMusicStarted) {
                    menuMusicStarted = true;
                    SoundPlayer.stop();
                    SoundPlayer.play(721551672);
                    musicFromSplash = true;
                }
                // Each entry advances to the next splash frame. After the last one, the frames are
                // dropped and control moves to screen 21 to build the menus. On the final frame
                // with the bonus enabled, a hint text is shown as well.
                if (spriteIndex < spriteFrames.length) {
                    currentSprite = spriteFrames[spriteIndex];
                    if (GameConfig2.bonusEnabled != 0 && spriteIndex == spriteFrames.length - 1) {
                        GameConfig2.hintText = ResourceLoader.getString(570360372);
                    } else {
                        GameConfig2.hintText = null;
                    }
                    spriteIndex++;
                    break;
                }
                spriteFrames = null;
                spriteIndex = 0;
                GameConfig2.hintText = null;
                currentSprite = null;
                screen = 21;
                break;
            case 37:
                // Only when the last choice is "2" does the code screen turn into a confirmation
                // dialog whose yes leads to 38 with the stored level code; otherwise screen 37
                // shows its hint text.
                if ("2".equals(GameConfig2.lastChoice)) {
                    levelName = GameConfig2.levelCode;
                    pendingMessage = ResourceLoader.getString(570360367);
                    screenIfYes = 38;
                    screen = 33;
                }
                break;
            case 49: {
                // Pushing first makes "no", which is target 1, return to the screen that asked.
                // The '|' lets dialog 33 split the two strings into header and body.
                pushScreen();
                StringBuffer msg = new StringBuffer(50);
                msg.append(ResourceLoader.getString(570360204)).append("|").append(ResourceLoader.getString(570360205));
                screenIfYes = 50;
                screenIfNo = 1;
                pendingMessage = msg.toString();
                screen = 33;
                break;
            }
            case 51:
                // Screens 51, 54 and 55 each show a result message with Progress's info text and a
                // single soft-key set.
                Progress.showMessage(Labels.resultText1, Progress.getInfoText());
                softKeys = 1;
                break;
            case 54:
                Progress.showMessage(Labels.resultText2, Progress.getInfoText());
                softKeys = 1;
                break;
            case 55:
                Progress.showMessage(Labels.resultText3, Progress.getInfoText());
                softKeys = 1;
                break;
            case 56:
                // Restart prompt: yes restarts through 30, no goes to the main-menu transition 60.
                // The dialog setup later puts the cursor on yes.
                screenIfYes = 30;
                screenIfNo = 60;
                pendingMessage = Labels.restartPrompt;
                softKeys = 1;
                screen = 33;
                break;
        }
        
        // Game screens clear the back stack and hand control to GameConfig, with no list setup or
        // soft keys from here.
        if (screen >= 100) {
            clearStack();
            currentScreen = screen;
            GameConfig.setScreen(screen);
        } else {
            switch (screen) {
                case 4: // Bank selection
                    // Bank selection needs the title sprites and bitmap font loaded here, because
                    // screen 5 skips them while no bank is active.
                    Resources.allocateArrays();
                    Resources.loadTitleSprites();
                    BitmapFont.load(570556970, 587334165);
                    Progress.showListDialog(ResourceLoader.bankLabels, null, null);
                    Progress.setBounds(GameConfig2.screenWidth / 2, GameConfig2.screenHeight / 2, GameConfig2.screenWidth - 2, 0, 432);
                    softKeys = 1;
                    break;

                case 9: // Logo slides in
                    // Builds the three intro frames: two ImageSprites derived from the logo and
                    // the full logo. For a 240-wide screen and a 100-wide logo, baseX is 170 and
                    // offsetX is 70.
                    Progress.ready = false;
                    int spriteH = mainSprite.getHeight();
                    spriteFrames = new ImageSprite[3];
                    spriteFrames[0] = new ImageSprite(mainSprite, 0, 29, spriteH);
                    spriteFrames[1] = new ImageSprite(mainSprite, 0, 39, spriteH);
                    spriteFrames[2] = mainSprite;
                    frameCounter = 0;
                    baseX = (GameConfig2.screenWidth + mainSprite.getWidth()) >> 1;
                    startY = (GameConfig2.screenHeight - spriteH) / 2;
                    offsetX = (GameConfig2.screenWidth - mainSprite.getWidth()) / 2;
                    offsetY = startY;
                    // When the logo sound is delayed, updateTick plays it once screen 9 has
                    // started running instead.
                    if (!GameConfig2.delayLogoSound) {
                        SoundPlayer.play(721551671);
                    }
                    break;

                case 10: // Logo frames
                    // Restarts the frame index and pins the logo at its centred position; the
                    // repeating cooldown timer advances the frames in updateTick.
                    frameCounter = 0;
                    drawX = offsetX;
                    drawY = offsetY;
                    CooldownTimers.startRepeating();
                    break;

                case 11: // Hold logo
                    // Shows the full logo and arms timer 1 for 800 ms; a key press or that timer
                    // moves on to loading.
                    currentSprite = mainSprite;
                    CooldownTimers.start(1, 800);
                    break;

                case 12: // Loading
                    // Clears the logo tune flags so a later pass through screen 9 can play the
                    // tune again.
                    logoStarted = false;
                    logoTunePlayed = false;
                    if (GameConfig2.showLabel) {
                        Progress.showProgress(String.valueOf(Labels.loadingText));
                        Progress.setBounds(GameConfig2.screenWidth / 2,
                                offsetY + mainSprite.getHeight() + BitmapFont.getLineHeight() + 20,
                                mainSprite.getWidth(), 20, 16);
                    }
                    // updateTick then stays on screen 12 until GameConfig2.tasks[0] becomes null.
                    GameConfig2.setPhase(0);
                    break;

                case 13: // Logo wipe-out
                    // Restarts the wipe clock and arms timer 1 for 1000 ms, after which the splash
                    // images follow.
                    frameCounter = 0;
                    Progress.ready = false;
                    CooldownTimers.start(1, 1000);
                    break;

                case 14: // Splash images
                    // currentSprite is null once the splash run is over, and then no panel is
                    // shown.
                    if (currentSprite != null) {
                        Progress.showPanel(currentSprite);
                        Progress.setBounds(GameConfig2.screenWidth / 2, GameConfig2.screenHeight / 2, 0, 0, 240);
                    }
                    break;

                case 21: // Build the menu item lists
                    // Builds the main menu in order: an optional continue item when the bonus is
                    // enabled, play, code (only with a level code and help), options (not in trial
                    // mode), help, about and exit. For example, not in trial mode, with no bonus
                    // and no code, this gives five items.
                    Progress.loadProgress();
                    itemList = new Vector(20);
                    if (GameConfig2.bonusEnabled != 0) {
                        GameConfig2.continueLabel = ResourceLoader.getString(570360381);
                        itemList.addElement(GameConfig2.continueLabel);
                    }
                    itemList.addElement(Labels.playLabel);
                    if (GameConfig2.levelCode != null && GameConfig2.hasHelp) {
                        itemList.addElement(Labels.codeLabel);
                    }
                    if (!GameConfig2.trialMode) {
                        itemList.addElement(Labels.optionsLabel);
                    }
                    itemList.addElement(Labels.helpLabel);
                    itemList.addElement(Labels.aboutLabel);
                    itemList.addElement(Labels.exitLabel);
                    menuItems = StringUtil.toArray(itemList);
                    pauseItems = new String[] { "Scores" };
                    // The pause list is resume, help, options (hidden in trial mode) and main
                    // menu; unmatched selections in screen 32 resume the game.
                    itemList = new Vector(5);
                    itemList.addElement(Labels.resumeLabel);
                    itemList.addElement(Labels.helpLabel);
                    if (!GameConfig2.trialMode) {
                        itemList.addElement(Labels.optionsLabel);
                    }
                    itemList.addElement(Labels.mainMenuLabel);
                    pauseItems = StringUtil.toArray(itemList);
                    break;

                case 22: // Main menu display
                    // The main menu is the root, so the back stack is cleared. The menu tune
                    // starts only if nothing is playing and the splash did not already start it;
                    // otherwise the splash flag is consumed.
                    Progress.showListDialog(menuItems, null, null);
                    Progress.setBounds(GameConfig2.screenWidth >> 1, Resources.screenMidY, 0,
                            GameConfig2.screenHeight - Resources.bannerHeight, 432);
                    levelName = null;
                    softKeys = 3;
                    clearStack();
                    menuMusicStarted = true;
                    if (!SoundPlayer.isPlaying() && !musicFromSplash) {
                        SoundPlayer.play(721551672);
                    } else {
                        musicFromSplash = false;
                    }
                    break;

                case 24:
                    Progress.showScores(Hud.names, Hud.scores);
                    Progress.setBounds(GameConfig2.screenWidth / 2, GameConfig2.screenHeight / 2,
                            GameConfig2.screenWidth * 3 / 4, 0, 176);
                    // Arriving from score entry, screen 31, clears the stack so that back cannot
                    // return into the finished game.
                    if (currentScreen == 31) {
                        clearStack();
                        softKeys = 1;
                    }
                    break;

                case 27: // Options submenu
                    // Its items come from buildMenu, whose reset entry depends on the stacked
                    // screen below.
                    Progress.showListDialog(buildMenu(), Labels.optionsLabel, null);
                    Progress.setBounds(GameConfig2.screenWidth >> 1,
                            Math.max(Resources.screenMidY, GameConfig2.screenHeight >> 1), 0,
                            GameConfig2.screenHeight - Resources.bannerHeight, 432);
                    softKeys = 4;
                    break;

                case 28: // Help topics submenu
                    // itemList must already exist from screen 21; the same scratch vector is
                    // reused here and on screen 42.
                    itemList.removeAllElements();
                    itemList.addElement(Labels.helpTopic1);
                    itemList.addElement(Labels.helpTopic2);
                    itemList.addElement(Labels.helpTopic3);
                    Progress.showListDialog(StringUtil.toArray(itemList), Labels.helpLabel, null);
                    Progress.setBounds(GameConfig2.screenWidth >> 1, Resources.screenMidY, 0,
                            GameConfig2.screenHeight - Resources.bannerHeight, 432);
                    softKeys = 1;
                    break;

                case 29: { // About screen
                    String aboutText;
                    // The debug block is appended only when debugInfo is set; otherwise a single
                    // space ends the text.
                    if (GameConfig2.debugInfo) {
                        aboutText = new StringBuffer().append("\n")
                            .append(ResourceLoader.getString(570360350))
                            .append("\n\n$Name: BONZBLAST_20100830-1323_J $").toString();
                    } else {
                        aboutText = " ";
                    }
                    Progress.showText(
                        new StringBuffer().append(ResourceLoader.getString(570360353))
                            .append(GameConfig2.versionTag)
                            .append(ResourceLoader.getString(570360348))
                            .append(ResourceLoader.getString(570360340)).append("\n\n")
                            .append(ResourceLoader.getString(570360360)).append("\n\n")
                            .append(ResourceLoader.getString(570360366)).append("\n\n")
                            .append(aboutText).toString(),
                        Labels.aboutLabel, false, true, null);
                    Progress.setBounds(GameConfig2.screenWidth >> 1, Resources.screenMidY + BitmapFont.getLineHeight(), 0,
                            GameConfig2.screenHeight - Resources.bannerHeight - BitmapFont.getLineHeight(), 304);
                    break;
                }

                case 30: // Restart game
                    // Restart clears the stack and resets the input index; updateTick then moves
                    // straight to game screen 100.
                    clearStack();
                    KeyState.inputIndex = 0;
                    break;

                case 32: // Pause menu
                    Progress.showListDialog(pauseItems, Labels.pauseTitle, null);
                    Progress.setBounds(GameConfig2.screenWidth >> 1,
                            Math.max(Resources.screenMidY, GameConfig2.screenHeight >> 1), 0,
                            GameConfig2.screenHeight - Resources.bannerHeight, 432);
                    softKeys = 1;
                    break;

                case 33: { // Yes/no dialog
                    // Splits the message at its first '|'; without one, the whole message is the
                    // header and the body stays null.
                    String header = pendingMessage;
                    String body = null;
                    if (pendingMessage != null) {
                        int sep = pendingMessage.indexOf('|');
                        if (sep != -1) {
                            header = pendingMessage.substring(0, sep);
                            body = pendingMessage.substring(sep + 1);
                        }
                    }
                    Progress.showListDialog(answerItems, header, body);
                    Progress.setBounds(GameConfig2.screenWidth >> 1,
                            Math.max(Resources.screenMidY + BitmapFont.getLineHeight(), GameConfig2.screenHeight >> 1), 0,
                            GameConfig2.screenHeight - Resources.bannerHeight, 432);
                    // answerItems is {no, yes}, so index 1 puts the cursor on yes for the restart
                    // prompt only.
                    if (header.equals(Labels.restartPrompt)) {
                        selectIndex = 1;
                    }
                    softKeys = 1;
                    break;
                }

                case 34: {
                    // Each extra line is added only when its value is positive. Example: timeLimit
                    // 90000 and elapsedMs 30500 give (59500)/1000 = 59 seconds left.
                    String text = new StringBuffer().append(ResourceLoader.getString(570360372)).append("\n").toString();
                    if (GameConfig2.bonusCount > 0) {
                        String[] args = { String.valueOf(GameConfig2.bonusCount) };
                        text = new StringBuffer().append(text).append("\n")
                            .append(StringUtil.formatArgs(ResourceLoader.getString(570360323), args)).toString();
                    }
                    if (GameConfig2.timeLimit > 0) {
                        String[] args = { String.valueOf((GameConfig2.timeLimit - GameConfig2.elapsedMs) / 1000) };
                        text = new StringBuffer().append(text).append("\n")
                            .append(StringUtil.formatArgs(ResourceLoader.getString(570360371), args)).toString();
                    }
                    if (GameConfig2.bonusLevel > 0) {
                        String[] args = { String.valueOf(GameConfig2.secretTotal) };
                        text = new StringBuffer().append(text).append("\n")
                            .append(StringUtil.formatArgs(ResourceLoader.getString(570360339), args)).toString();
                    }
                    Progress.showText(text, null, true, false, null);
                    Progress.setBounds(GameConfig2.screenWidth / 2, GameConfig2.screenHeight / 2, 0, 0, 240);
                    clearStack();
                    softKeys = 10;
                    break;
                }

                case 35: {
                    String text = new StringBuffer().append(ResourceLoader.getString(570360372)).append("\n\n")
                        .append(ResourceLoader.getString(570360391)).append("\n\n").toString();
                    // The last paragraph and the soft keys depend on bonus mode: mode 2 uses 96
                    // and can continue to a level, while other modes use 32.
                    if (GameConfig2.bonusEnabled == 2) {
                        text = new StringBuffer().append(text).append(ResourceLoader.getString(570360357)).toString();
                    } else {
                        text = new StringBuffer().append(text).append(ResourceLoader.getString(570360310)).toString();
                    }
                    Progress.showText(text, null, true, false, null);
                    Progress.setBounds(GameConfig2.screenWidth / 2, GameConfig2.screenHeight / 2, 0, 0, 240);
                    clearStack();
                    if (GameConfig2.bonusEnabled == 2) {
                        softKeys = 96;
                    } else {
                        softKeys = 32;
                    }
                    break;
                }

                case 36: {
                    // Builds the same text and soft keys as screen 35; this is the screen chosen
                    // when the bonus is pending or the time limit ran out.
                    String text = new StringBuffer().append(ResourceLoader.getString(570360372)).append("\n\n")
                        .append(ResourceLoader.getString(570360391)).append("\n\n").toString();
                    if (GameConfig2.bonusEnabled == 2) {
                        text = new StringBuffer().append(text).append(ResourceLoader.getString(570360357)).toString();
                    } else {
                        text = new StringBuffer().append(text).append(ResourceLoader.getString(570360310)).toString();
                    }
                    Progress.showText(text, null, true, false, null);
                    Progress.setBounds(GameConfig2.screenWidth / 2, GameConfig2.screenHeight / 2, 0, 0, 240);
                    clearStack();
                    if (GameConfig2.bonusEnabled == 2) {
                        softKeys = 96;
                    } else {
                        softKeys = 32;
                    }
                    break;
                }

                case 37: {
                    // Turn | into line breaks and insert the level name
                    String hint = StringUtil.replaceAll(ResourceLoader.getString(570360394), "|", "\n");
                    // Replaces the "%0s" placeholder with levelName, which screen 37 receives from
                    // the level code.
                    String result = StringUtil.replaceAll(hint, "%0s", levelName);
                    Progress.showText(result, null, true, false, null);
                    Progress.setBounds(GameConfig2.screenWidth / 2, GameConfig2.screenHeight / 2, 0, 0, 240);
                    break;
                }

                case 38:
                case 39:
                    // Both screens stop the sound and clear the stack; updateTick moves 38 on to
                    // 39 after copying levelName into the selected level.
                    Progress.ready = false;
                    clearStack();
                    SoundPlayer.stop();
                    break;

                case 42: // Difficulty selection menu
                    // The three difficulty labels map to screens 43 to 45 in updateTick.
                    itemList.removeAllElements();
                    itemList.addElement(Labels.difficultyLabel0);
                    itemList.addElement(Labels.difficultyLabel1);
                    itemList.addElement(Labels.difficultyLabel2);
                    Progress.showListDialog(StringUtil.toArray(itemList), Labels.difficultyTitle, null);
                    Progress.setBounds(GameConfig2.screenWidth >> 1, Resources.screenMidY, 0,
                            GameConfig2.screenHeight - Resources.bannerHeight, 432);
                    softKeys = 1;
                    break;

                case 43: // Difficulty 0
                    // Screens 43 to 45 only set the mode here; updateTick then routes each one to
                    // its chapter text once, or to level select 61.
                    GameConfig.mode = 0;
                    softKeys = 1;
                    break;

                case 44: // Difficulty 1
                    GameConfig.mode = 1;
                    softKeys = 1;
                    break;

                case 45: // Difficulty 2
                    GameConfig.mode = 2;
                    softKeys = 1;
                    break;

                case 48: // Shows the selected difficulty
                    // The string id is offset by the mode, so mode 2 reads 570360229, the same id
                    // loadResources uses for difficultyLabel2. The cursor starts on the last
                    // playable level of that mode.
                    Progress.showLevelInfo(ResourceLoader.getString(570360227 + GameConfig.mode));
                    Progress.setBounds(0, GameConfig2.screenHeight / 4, 0, 0, 416);
                    softKeys = 1;
                    selectIndex = Progress.lastPlayableLevel(GameConfig.mode);
                    break;

                case 57: // Message handed over by the game screen
                    // Shows the message the game left in GameConfig and clears its text so it is
                    // shown only once; select returns to game screen 101.
                    Progress.showText(GameConfig.dialogText, GameConfig.dialogTitle, true, false, GameConfig.dialogFooter);
                    Progress.setBounds(GameConfig2.screenWidth / 2, GameConfig2.screenHeight + 4, 0, 0, 408);
                    softKeys = 1;
                    GameConfig.dialogText = null;
                    break;

                case 58: // Help topic text
                    // Pushes the topic list first so back returns to it; the ids were chosen by
                    // the help-topics selection in updateTick.
                    pushScreen();
                    Progress.showText(ResourceLoader.getString(helpTextId), ResourceLoader.getString(helpTitleId), false, true, null);
                    Progress.setBounds(GameConfig2.screenWidth >> 1, Resources.screenMidY + BitmapFont.getLineHeight(), 0,
                            GameConfig2.screenHeight - Resources.bannerHeight - BitmapFont.getLineHeight(), 304);
                    break;

                case 59: // Introduction text
                    Progress.showText(ResourceLoader.getString(pendingTextId), ResourceLoader.getString(pendingTitleId), false, true, null);
                    // The three chapter texts chosen on screen 51 are boxed with three line
                    // heights at top and bottom, e.g. a line height of 12 gives inset 36 and
                    // height screenHeight-72. All other texts start below the banner at textTop.
                    if (pendingTextId == 570360257 || pendingTextId == 570360261 || pendingTextId == 570360259) {
                        int inset = BitmapFont.getLineHeight() * 3;
                        Progress.setBounds(0, inset, 0, GameConfig2.screenHeight - (inset << 1), 260);
                    } else {
                        Progress.setBounds(0, Resources.textTop, 0, GameConfig2.screenHeight - Resources.textTop, 260);
                    }
                    softKeys = 1;
                    break;

                case 60:
                    // Screens 60, 61 and 62 are transitions to 22, 48 and 42 handled by
                    // GameConfig.setScreens. updateTick waits for the overlay to end, then enters
                    // GameConfig.defaultScreen. The popped cursor is saved in pendingSelection so
                    // it can be applied on arrival.
                    KeyState.setLabels(0);
                    pendingSelection = selectIndex;
                    GameConfig.setScreens(11, 22);
                    break;

                case 61:
                    // Set after a result screen, this discards any saved cursor so level select
                    // starts on the first item.
                    if (awaitingReturn) {
                        awaitingReturn = false;
                        selectIndex = pendingSelection = -1;
                        Progress.selected = 0;
                    } else {
                        pendingSelection = selectIndex;
                    }
                    // The cursor also resets unless the previous screen was 46.
                    if (currentScreen != 46) {
                        Progress.selected = 0;
                    }
                    {
                        // Temporarily treats the current screen as 60 while pushing, so back from
                        // level select returns through the main-menu transition with the current
                        // cursor.
                        int saved = currentScreen;
                        currentScreen = 60;
                        pushScreen();
                        currentScreen = saved;
                    }
                    KeyState.setLabels(0);
                    GameConfig.setScreens(12, 48);
                    break;

                case 62:
                    KeyState.setLabels(0);
                    pendingSelection = selectIndex;
                    GameConfig.setScreens(11, 42);
                    break;

                case 63: {
                    String text = new StringBuffer().append(ResourceLoader.getString(570360372)).append("\n\n")
                        .append(ResourceLoader.getString(570360310)).toString();
                    Progress.showText(text, null, true, false, null);
                    Progress.setBounds(GameConfig2.screenWidth / 2, GameConfig2.screenHeight / 2, 0, 0, 240);
                    clearStack();
                    softKeys = 32;
                    break;
                }
            }

            // Apply cursor selection
            if (selectIndex != -1) {
                // A cursor from a pop or from level select is applied immediately after the list
                // is set up.
                Progress.selectItem(selectIndex);
            }

            // Set input mode based on screen type
            if (screen == 60 || screen == 61 || screen == 62 || screen == 100) {
                if (screen == 60 || screen == 61 || screen == 62 || screen == 100) {
                    KeyState.setLabels(0);
                }
            } else {
                // Applies the cursor saved before a transition once the real list screen is
                // entered, then forgets it.
                if (pendingSelection != -1) {
                    Progress.selectItem(pendingSelection);
                    pendingSelection = -1;
                }
                if (backStackSize > 0) {
                    // Adds the back soft key whenever there is something to return to.
                    softKeys |= 2;
                }
                KeyState.setLabels(softKeys);
            }

            // Transition screens 60 to 62 also reach this point.
            Progress.drawing = true;
        }

        // Written last because the leave switch and checks such as currentScreen == 31 or != 46
        // must see the old screen.
        currentScreen = screen;
    }

    /**
     * Per-frame update. Called every tick.
     */
    public static void updateTick(int delta)
    {
        // Count time while the overlay is active
        if (GameConfig.overlayActive) {
            // The overlay clock advances only while the overlay is active.
            GameConfig.elapsedMs += delta;
        }

        // Plays the delayed logo tune exactly once, after screen 9 has started.
        if (GameConfig2.delayLogoSound && logoStarted && !logoTunePlayed) {
            SoundPlayer.play(721551671);
            logoTunePlayed = true;
        }

        boolean hasKeys = KeyState.pressedKeys != 0;
        int menuMode = Progress.mode;
        // Cancel and select come from two key masks, and a third mask also counts as select;
        // pressing both at once does nothing.
        boolean cancel = KeyState.isPressed(8388608);
        boolean select = KeyState.isPressed(16777216);

        if (KeyState.isPressed(32768)) {
            select = true;
        }

        // 0 means stay on the current screen; any other value is passed to enterScreen at the end
        // of the tick.
        int targetScreen = 0;
        drawX = offsetX;
        drawY = offsetY;

        if (currentScreen >= 100) {
            // Count down every 500 ms
            if (KeyState.ammoCount > 0 && !GameConfig.overlayActive) {
                // Decrements once per 500 ms while ammo remains and no overlay is up. Example: 480
                // + 40 = 520 leaves 20 and takes one step. A long tick still takes only one step,
                // carrying the rest.
                countdownMs += delta;
                if (countdownMs > 500) {
                    countdownMs -= 500;
                    if (GameConfig2.useAltTimer) {
                        KeyState.bombCount--;
                    } else {
                        KeyState.ammoCount--;
                    }
                }
            }
            // In-game screens choose their next screen through GameConfig, but an expired time
            // limit overrides it with screen 36.
            targetScreen = GameConfig.nextScreen(delta);

            // Elapsed time timer and time limit check
            if (GameConfig2.bonusEnabled != 0 && GameConfig2.timerRunning) {
                // Elapsed time is counted only with the bonus enabled and the timer running;
                // exceeding a positive limit marks the bonus pending.
                GameConfig2.elapsedMs += delta;
                if (GameConfig2.timeLimit > 0 && GameConfig2.elapsedMs > GameConfig2.timeLimit) {
                    GameConfig2.bonusPending = true;
                    targetScreen = 36;
                }
            }
        } else {
            // --- Menu input handling ---

            // Cancel/back button
            if (cancel && !select) {
                // Back pops the stack when possible. Otherwise the main menu asks to exit, and the
                // screens without a stack have fixed exits.
                if (backStackSize > 0) {
                    targetScreen = 1; // Navigate back
                } else if (currentScreen == 22) {
                    // Main menu: ask for confirmation
                    pendingMessage = Labels.exitPrompt;
                    // Pushing the main menu makes "no" in the exit dialog pop back to it.
                    screenIfYes = 39;
                    targetScreen = 33;
                    pushScreen();
                } else if (currentScreen == 37) {
                    targetScreen = 22;
                } else if (currentScreen == 36) {
                    targetScreen = 60;
                } else if (currentScreen == 63) {
                    targetScreen = 60;
                } else if (currentScreen == 35) {
                    targetScreen = 22;
                } else if (currentScreen == 34) {
                    targetScreen = 22;
                }
            }

            // Select button
            if (select && !cancel) {
                // The item under the cursor is compared by string equality with the labels
                // loadResources set.
                String command = Progress.getSelectedItem();

                switch (currentScreen) {
                    case 22: // Main menu selections
                        // Play opens the bonus screens when the bonus is enabled: 36 if a bonus is
                        // pending, or if a bonus level exists with no secrets left; otherwise 34.
                        // Without the bonus it goes to difficulty selection through transition 62.
                        if (command.equals(Labels.playLabel)) {
                            if (GameConfig2.bonusEnabled != 0) {
                                if (GameConfig2.bonusLevel > 0 && GameConfig2.secretTotal <= 0) {
                                    GameConfig2.bonusPending = true;
                                }
                                if (GameConfig2.bonusPending) {
                                    targetScreen = 36;
                                } else {
                                    targetScreen = 34;
                                }
                            } else {
                                targetScreen = 62;
                            }
                        } else if (command.equals(ResourceLoader.getString(570360210))) {
                            targetScreen = 24;
                        } else if (command.equals(Labels.optionsLabel)) {
                            targetScreen = 27; // Options
                        } else if (command.equals(Labels.helpLabel)) {
                            targetScreen = 28; // Help topics
                        } else if (command.equals(Labels.aboutLabel)) {
                            targetScreen = 29; // About
                        } else if (command.equals(Labels.codeLabel)) {
                            targetScreen = 37;
                        } else if (GameConfig2.bonusEnabled == 2 && command.equals(GameConfig2.continueLabel)) {
                            targetScreen = 35;
                        } else if (GameConfig2.bonusEnabled == 1 && command.equals(GameConfig2.continueLabel)) {
                            targetScreen = 63;
                        } else {
                            // Anything else asks for confirmation
                            pendingMessage = Labels.exitPrompt;
                            screenIfYes = 39;
                            targetScreen = 33;
                        }
                        break;

                    case 32: // Pause menu
                        if (command.equals(Labels.helpLabel)) {
                            targetScreen = 28; // Help topics
                        } else if (command.equals(Labels.optionsLabel)) {
                            targetScreen = 27; // Options
                        } else if (command.equals(Labels.mainMenuLabel)) {
                            pendingMessage = Labels.mainMenuPrompt;
                            screenIfYes = 60;
                            targetScreen = 33;
                        } else {
                            // Any other item, meaning resume, returns to game screen 101. Clearing
                            // held keys keeps the select press from reaching the game.
                            targetScreen = 101;
                        }
                        KeyState.clearHeld();
                        break;

                    case 42: // Difficulty
                        if (command.equals(Labels.difficultyLabel0)) {
                            targetScreen = 43;
                        } else if (command.equals(Labels.difficultyLabel1)) {
                            targetScreen = 44;
                        } else if (command.equals(Labels.difficultyLabel2)) {
                            targetScreen = 45;
                        }
                        break;

                    case 48:
                        // Starts the level unless mode 3 is active and the chosen level's state is
                        // 0.
                        if (GameConfig.mode != 3 || Progress.levels[Progress.levelIndex].state != 0) {
                            targetScreen = 100;
                        }
                        break;
                }

                if (targetScreen != 0) {
                    // Pushes the current screen only when the first switch chose a target, so back
                    // returns here; targets set by the second switch push nothing at this point.
                    pushScreen();
                }

                switch (currentScreen) {
                    case 27: // Options menu
                        // startsWith is used because buildMenu appends the on/off word to these
                        // labels. The list is rebuilt after every select so the labels show the
                        // new state.
                        if (command.startsWith(Labels.soundLabel)) {
                            toggleOption(0); // Sound toggle
                        } else if (command.startsWith(Labels.musicLabel)) {
                            toggleOption(1); // Music toggle
                        } else if (command.equals(Labels.resetLabel)) {
                            targetScreen = 49; // Reset progress
                        }
                        Progress.setItems(buildMenu());
                        break;

                    case 28: // Help topics
                        // Each topic sets both the title id and the text id used when screen 58 is
                        // entered.
                        targetScreen = 58;
                        if (command.equals(Labels.helpTopic1)) {
                            helpTitleId = 570360250;
                            helpTextId = 570360253;
                        } else if (command.equals(Labels.helpTopic2)) {
                            helpTitleId = 570360251;
                            helpTextId = 570360254;
                        } else if (command.equals(Labels.helpTopic3)) {
                            helpTitleId = 570360252;
                            helpTextId = 570360255;
                        }
                        break;

                    case 33: // Yes/no dialog
                        // Compares the selected item with the yes label, so the answer does not
                        // depend on the list order.
                        boolean yes = Labels.yesLabel.equals(Progress.getSelectedItem());
                        answeredYes = yes;
                        targetScreen = yes ? screenIfYes : screenIfNo;
                        break;

                    case 35:
                    case 36:
                        // Only bonus mode 2 goes on from these screens, taking the selected name
                        // as the level to start.
                        if (GameConfig2.bonusEnabled == 2) {
                            levelName = GameConfig2.selectedName;
                            targetScreen = 38;
                        }
                        break;

                    case 34:
                        targetScreen = 62;
                        // 65596 is 0x1003C: screen 60 with cursor 1, so back from difficulty
                        // selection returns through the main-menu transition with item 1 selected.
                        backStack[backStackSize++] = 65596;
                        break;

                    case 51:
                        // Each chapter text after levels 9, 19 and 29 is shown once, tracked by
                        // flags 1, 3 and 5; flags 0, 2 and 4 belong to the difficulty screens.
                        // awaitingReturn makes level select reset its cursor.
                        Progress.ready = false;
                        awaitingReturn = true;
                        if (Progress.levelIndex == 9 && !Progress.chapterTextShown[1]) {
                            pendingTitleId = 570360227;
                            pendingTextId = 570360257;
                            Progress.chapterTextShown[1] = true;
                            targetScreen = 59;
                        } else if (Progress.levelIndex == 19 && !Progress.chapterTextShown[3]) {
                            pendingTitleId = 570360228;
                            pendingTextId = 570360259;
                            Progress.chapterTextShown[3] = true;
                            targetScreen = 59;
                        } else if (Progress.levelIndex == 29 && !Progress.chapterTextShown[5]) {
                            pendingTitleId = 570360229;
                            pendingTextId = 570360261;
                            Progress.chapterTextShown[5] = true;
                            targetScreen = 59;
                        } else {
                            targetScreen = 61;
                        }
                        break;

                    case 52:
                    case 53:
                    case 54:
                    case 55:
                        if (select) {
                            Progress.ready = false;
                            awaitingReturn = true;
                            targetScreen = 61;
                        }
                        break;

                    case 57:
                        targetScreen = 101;
                        KeyState.clearHeld();
                        break;

                    case 59:
                        targetScreen = 61;
                        break;

                    case 4: // Bank selection
                        // Picks the bank under the cursor, reloads the labels for it and continues
                        // loading at screen 5.
                        ResourceLoader.selectBank(ResourceLoader.bankNames[Progress.selected]);
                        Labels.resetLabels();
                        targetScreen = 5;
                        break;

                    case 24:
                        targetScreen = 60;
                        break;
                }
            }

            // Per-screen auto-transitions (no user input needed)
            switch (currentScreen) {
                case 2: // First screen
                    // Sets the screen directly without enterScreen, so no setup runs;
                    // initialisation happens on the next tick.
                    currentScreen = 3;
                    break;

                case 3: // Initialise resources
                    ResourceLoader.init();
                    GameConfig2.resetState();
                    GameConfig2.setSize(GameConfig2.screenWidth, GameConfig2.screenHeight);
                    GameConfig2.loadDefaults();
                    Progress.setMode(0);
                    BitmapFont.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), 15906560);
                    // An active bank of -1 means no bank has been chosen yet, so the bank list on
                    // screen 4 is shown first.
                    targetScreen = ResourceLoader.activeBank == -1 ? 4 : 5;
                    break;

                case 5: // Load texts, logo and fonts
                    ResourceLoader.loadAll(ResourceLoader.getIntArray(621347312));
                    // Answer order is {no, yes}, which makes index 1 "yes" in every dialog.
                    answerItems = new String[]{ Labels.noLabel, Labels.yesLabel };
                    mainSprite = new ImageSprite(ResourceLoader.loadResource(570556932));
                    KeyState.leftLabel = ResourceLoader.getString(570360358).toCharArray();
                    KeyState.downLabel = ResourceLoader.getString(570360344).toCharArray();
                    KeyState.rightLabel = ResourceLoader.getString(570360379).toCharArray();
                    KeyState.upLabel = ResourceLoader.getString(570360349).toCharArray();
                    KeyState.okLabel = ResourceLoader.getString(570360346).toCharArray();
                    KeyState.backLabel = ResourceLoader.getString(570360395).toCharArray();
                    KeyState.fireLabel = ResourceLoader.getString(570360376).toCharArray();
                    // Title sprites are loaded here only when a bank is active; otherwise screen 4
                    // already loaded them.
                    if (ResourceLoader.activeBank >= 0) {
                        Resources.allocateArrays();
                        Resources.loadTitleSprites();
                    }
                    BitmapFont.load(570556970, 587334165);
                    targetScreen = 6;
                    break;

                case 7: // Sound: on (enable sound)
                case 8: // Sound: off (disable sound)
                    // Yes turns sound on and music off; no turns sound off and leaves music
                    // unchanged.
                    SoundPlayer.soundEnabled = answeredYes;
                    if (answeredYes) {
                        SoundPlayer.musicEnabled = false;
                    }
                    targetScreen = 9;
                    break;

                case 9: // Logo slides in
                    logoStarted = true;
                    // With the label shown, the slide is skipped and the frame sequence starts at
                    // once.
                    if (GameConfig2.showLabel) {
                        targetScreen = 10;
                        break;
                    }
                    // Each tick adds at most 200 ms so a long pause cannot skip the slide; a key
                    // jumps straight to loading.
                    frameCounter += Math.min(delta, 200);
                    if (hasKeys) {
                        targetScreen = 12;
                        break;
                    }
                    if (frameCounter > 1500) {
                        targetScreen = 10;
                        break;
                    }
                    {
                        // y runs from -250 to 249 every 500 ms, so drawY = startY*y²/62500 bounces
                        // between startY (y = ±250) and 0 (y = 0). drawX moves from screenWidth at
                        // t = 0 to screenWidth - baseX, which is offsetX, at t = 1500.
                        int y = frameCounter % 500 - 250;
                        drawY = startY * (y * y) / 62500;
                        drawX = GameConfig2.screenWidth - baseX + baseX * (1500 - frameCounter) / 1500;
                        currentSprite = spriteFrames[0];
                    }
                    break;

                case 10: // Logo frames
                    if (hasKeys) {
                        targetScreen = 12;
                        break;
                    }
                    // The frame index moves on only when timer 1 fires; after the last frame the
                    // full logo is held on screen 11.
                    if (CooldownTimers.tick(1, delta)) {
                        frameCounter++;
                    }
                    if (frameCounter < spriteFrames.length) {
                        currentSprite = spriteFrames[frameCounter];
                        break;
                    }
                    targetScreen = 11;
                    break;

                case 11: // Hold logo
                    // Waits until a key is pressed or the 800 ms timer fires.
                    if (!(hasKeys || CooldownTimers.tick(1, delta))) {
                        break;
                    }
                    targetScreen = 12;
                    break;

                case 12: // Loading
                    // Loading ends when the first task slot is empty. Example: done 10, loadIndex
                    // 5, total 29 gives 15*100/30 = 50 percent.
                    if (GameConfig2.tasks[0] == null) {
                        targetScreen = 13;
                        break;
                    }
                    Progress.percent = (progressDone + ResourceLoader.loadIndex) * 100 / (progressTotal + 1);
                    break;

                case 13: // Logo wipe-out
                    // A key or the 1000 ms timer ends the wipe and drops the logo sprite; until
                    // then frameCounter counts milliseconds for render.
                    if (hasKeys || CooldownTimers.tick(1, delta)) {
                        mainSprite = null;
                        targetScreen = 14;
                        break;
                    }
                    frameCounter += delta;
                    break;

                case 14: // Splash images
                    // When Progress reports mode 8, the screen re-enters itself, which shows the
                    // next splash frame or ends the run.
                    if (menuMode == 8) {
                        targetScreen = 14;
                    }
                    break;

                case 21:
                    targetScreen = 60;
                    break;

                case 30:
                    targetScreen = 100;
                    break;

                case 31:
                    // Records the score, saves, then shows the score table, which clears the stack
                    // because it is entered from 31.
                    Hud.addScore(0, null);
                    GameConfig2.saveProgress();
                    targetScreen = 24;
                    break;

                case 38:
                    GameConfig2.selectedLevel = levelName;
                    targetScreen = 39;
                    break;

                case 43: // Difficulty 0 confirmed
                    // Shows chapter text 0 the first time this difficulty is chosen, then goes to
                    // level select; the ids are read when screen 59 is entered.
                    targetScreen = 61;
                    pendingTitleId = 570360227;
                    pendingTextId = 570360256;
                    if (!Progress.chapterTextShown[0]) {
                        targetScreen = 59;
                        Progress.chapterTextShown[0] = true;
                    }
                    break;

                case 44: // Difficulty 1 confirmed
                    targetScreen = 61;
                    pendingTitleId = 570360228;
                    pendingTextId = 570360258;
                    if (!Progress.chapterTextShown[2]) {
                        targetScreen = 59;
                        Progress.chapterTextShown[2] = true;
                    }
                    break;

                case 45: // Difficulty 2 confirmed
                    targetScreen = 61;
                    pendingTitleId = 570360229;
                    pendingTextId = 570360260;
                    if (!Progress.chapterTextShown[4]) {
                        targetScreen = 59;
                        Progress.chapterTextShown[4] = true;
                    }
                    break;

                case 50: // Reset progress (confirmed)
                    // Confirmed reset: progress is cleared and committed before returning to the
                    // main menu.
                    Progress.resetProgress();
                    Progress.commit();
                    targetScreen = 60;
                    break;

                case 60:
                case 61:
                case 62:
                    // Transition screens wait until the overlay finishes, then enter the screen
                    // GameConfig names as its default.
                    if (!GameConfig.overlayActive) {
                        targetScreen = GameConfig.defaultScreen;
                    }
                    break;
            }
        }

        if (targetScreen != 0) {
            // At most one screen change happens per tick.
            enterScreen(targetScreen);
        }

        // Progress is updated every tick, whatever the screen.
        Progress.update(delta);
    }

    /**
     * Render the current screen to the graphics context.
     */
    public static void render(Graphics g)
    {
        if (currentScreen >= 100) {
            // Game screens are painted by GameConfig, and Progress still draws on top at the end.
            GameConfig.paintScreen(g);
        } else {
            switch (currentScreen) {
                case 2: // First screen
                case 3: // Initialise resources
                case 5: // Load texts, logo and fonts
                    ScreenUtil.clipToScreen(g);
                    ScreenUtil.clearScreen(g);
                    // The bitmap loading text is centred once the font and text exist; before that
                    // a plain "..." is drawn instead.
                    if (Labels.loadingText != null && BitmapFont.loaded) {
                        BitmapFont.setSheet(Resources.fontSheets[6], 15906560);
                        BitmapFont.drawCharsClipped(g, Labels.loadingText, 0, Labels.loadingText.length,
                                (GameConfig2.screenWidth - BitmapFont.measure(Labels.loadingText)) / 2,
                                GameConfig2.screenHeight / 2,
                                g.getClipX(), g.getClipY(),
                                g.getClipWidth(), g.getClipHeight(), Graphics.BASELINE | Graphics.LEFT);
                    } else {
                        g.setColor(15906560);
                        g.drawString("...", GameConfig2.screenWidth / 2, GameConfig2.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                    }
                    break;

                case 9: // Logo slides in
                case 10: // Logo frames
                case 11: // Hold logo
                    // The intro screens request a redraw every frame because the sprite moves or
                    // changes.
                    GameConfig2.needsRedraw = true;
                    if (currentSprite != null) {
                        currentSprite.drawFrame(g, drawX, drawY);
                    }
                    break;

                case 12: // Loading
                    GameConfig2.needsRedraw = true;
                    mainSprite.drawFrame(g, offsetX, offsetY);
                    if (GameConfig2.showLabel) {
                        // The loading label gets a random colour on every frame.
                        g.setColor(RandomUtil.randomRange(0, 16777215));
                        g.drawString(String.valueOf(Labels.loadingText), GameConfig2.screenWidth / 2,
                                offsetY + mainSprite.getHeight() + 5, Graphics.HCENTER | Graphics.TOP);
                    }
                    break;

                case 13: { // Logo wipe-out
                    GameConfig2.needsRedraw = true;
                    g.setColor(0);
                    mainSprite.drawFrame(g, offsetX, offsetY);
                    // (height*t)<<2, divided by 30000, gives the lines per band, plus one.
                    // Example: height 60 and t 500 give 120000/1000/10/3 = 4, then 5 lines. The
                    // ten bands, spaced height/10 apart, thicken until they cover the logo.
                    int lines = (mainSprite.getHeight() * frameCounter << 2) / 1000 / 10 / 3;
                    lines++;
                    for (int row = 0; row < 10; row++) {
                        int w = mainSprite.getWidth();
                        int rowY = drawY + mainSprite.getHeight() * row / 10;
                        for (int line = 0; line < lines; line++) {
                            g.drawLine(drawX, rowY + line, drawX + w, rowY + line);
                        }
                    }
                    break;
                }

                // Transition screens paint only the overlay and return early, so Progress does not
                // draw.
                case 60:
                case 61:
                case 62:
                    if (GameConfig.overlayActive) {
                        GameConfig.paintOverlay(g);
                    }
                    return;
            }
        }

        // Screen 5 draws only the loading text.
        if (currentScreen != 5) {
            Progress.paint(g);
        }
    }

    /**
     * Pushes the current screen with the cursor in the high 16 bits. Example: screen 27 with item
     * 2 selected stores 27 | 2<<16 = 131099. Screens 22, 42 and 48 are stored as their transitions
     * 60, 62 and 61, so going back replays the transition.
     */
    public static void pushScreen()
    {
        int screen = currentScreen;
        if (screen == 22) {
            screen = 60;
        } else if (screen == 42) {
            screen = 62;
        } else if (screen == 48) {
            screen = 61;
        }
        backStack[backStackSize++] = screen | Progress.selected << 16;
    }

    /**
     * Toggle a sound setting. 0 = sound fx, 1 = music.
     */
    private static void toggleOption(int option)
    {
        // Toggling sound forces music off and plays a tune when sound turns on. Toggling music
        // forces sound off.
        if (option == 0) {
            SoundPlayer.soundEnabled = !SoundPlayer.soundEnabled;
            SoundPlayer.musicEnabled = false;
            if (SoundPlayer.soundEnabled) {
                SoundPlayer.play(721551671);
            } else {
                SoundPlayer.stop();
            }
        } else {
            SoundPlayer.soundEnabled = false;
            SoundPlayer.musicEnabled = !SoundPlayer.musicEnabled;
        }
    }

    /**
     * Build and return the options menu item array.
     */
    private static String[] buildMenu()
    {
        // Rebuilds the options into the shared itemList. The reset entry appears only when the
        // screen below on the stack is the main menu, stored as 22 or as its transition 60.
        itemList.removeAllElements();

        StringBuffer buf = new StringBuffer();
        buf.append(Labels.soundLabel).append(" ");
        buf.append(SoundPlayer.soundEnabled ? Labels.onLabel : Labels.offLabel);
        itemList.addElement(buf.toString());

        if (backStackSize > 0) {
            int prev = backStack[backStackSize - 1] & 0xFFFF;
            if (prev == 22 || prev == 60) {
                itemList.addElement(Labels.resetLabel);
            }
        }
        return StringUtil.toArray(itemList);
    }

    /**
     * Clear the entire back-stack.
     */
    private static void clearStack()
    {
        // Empties the stack and zeroes every slot, so the array holds no stale entries.
        backStackSize = 0;
        for (int i = 0; i < backStack.length; i++) {
            backStack[i] = 0;
        }
    }

    /**
     * Load the string bank, the banner image and all menu labels.
     */
    public static void loadResources()
    {
        // Preload the listed resources
        int[] preloadIds = ResourceLoader.getIntArray(621347313);
        // Sets the loading totals before loadAll so the percentage on screen 12 starts from 0 of
        // 29.
        ResourceLoader.getIntArray(621347316);

        progressTotal = 29;
        progressDone = 0;
        ResourceLoader.loadAll(preloadIds);

        // Load banner image and compute banner dimensions
        Resources.hudSprite = new ImageSprite(ResourceLoader.loadResource(570556929));
        // The banner height fixes the text layout. Example: screenHeight 320 and banner 60 give
        // screenMidY 60 + 130 = 190.
        Resources.bannerHeight = Resources.hudSprite.getHeight();
        // The banner becomes the only splash frame that screen 14 shows.
        spriteFrames = new ImageSprite[1];
        spriteFrames[0] = Resources.hudSprite;
        Resources.textTop = Resources.bannerHeight + BitmapFont.getLineHeight();
        Resources.screenMidY = Resources.bannerHeight + (GameConfig2.screenHeight - Resources.bannerHeight >> 1);

        // Counts the banner as one loaded item toward the progress total.
        progressDone += spriteFrames.length;

        // Set up title text and menu labels
        GameConfig2.titleText = ResourceLoader.getString(570360327);

        // The play label has a different text when the bonus is enabled.
        if (GameConfig2.bonusEnabled != 0) {
            Labels.playLabel = ResourceLoader.getString(570360329);
        } else {
            Labels.playLabel = ResourceLoader.getString(570360217);
        }

        Labels.optionsLabel = ResourceLoader.getString(570360369);
        Labels.helpLabel = ResourceLoader.getString(570360313);
        Labels.aboutLabel = ResourceLoader.getString(570360322);
        Labels.codeLabel = ResourceLoader.getString(570360326);
        Labels.exitLabel = ResourceLoader.getString(570360347);
        Labels.difficultyTitle = ResourceLoader.getString(570360203);
        Labels.difficultyLabel0 = ResourceLoader.getString(570360227);
        Labels.difficultyLabel1 = ResourceLoader.getString(570360228);
        Labels.difficultyLabel2 = ResourceLoader.getString(570360229);
        Labels.resumeLabel = ResourceLoader.getString(570360380);
        Labels.mainMenuLabel = ResourceLoader.getString(570360385);
        Labels.pauseTitle = ResourceLoader.getString(570360375);
        Labels.exitPrompt = ResourceLoader.getString(570360330);
        Labels.mainMenuPrompt = ResourceLoader.getString(570360316);
        Labels.soundLabel = ResourceLoader.getString(570360388);
        Labels.musicLabel = ResourceLoader.getString(570360392);
        Labels.resetLabel = ResourceLoader.getString(570360204);
        // The help topic labels use the same ids that screen 28 stores as titles, so each title
        // matches its menu item.
        Labels.helpTopic1 = ResourceLoader.getString(570360250);
        Labels.helpTopic2 = ResourceLoader.getString(570360251);
        Labels.helpTopic3 = ResourceLoader.getString(570360252);
        Labels.onLabel = ResourceLoader.getString(570360331);
        Labels.offLabel = ResourceLoader.getString(570360354);
        Labels.resultText1 = ResourceLoader.getString(570360212);
        ResourceLoader.getString(570360218);
        Labels.resultText2 = ResourceLoader.getString(570360215);
        Labels.resultText3 = ResourceLoader.getString(570360207);
        Labels.restartPrompt = ResourceLoader.getString(570360220);

        // These labels are kept as char arrays.
        Labels.levelChars = ResourceLoader.getString(570360211).toCharArray();
        Labels.bestScoreChars = ResourceLoader.getString(570360209).toCharArray();
        Labels.noScoreChars = ResourceLoader.getString(570360216).toCharArray();
        ResourceLoader.getString(570360225).toCharArray();
        ResourceLoader.getString(570360226).toCharArray();
        ResourceLoader.getString(570360224).toCharArray();
        ResourceLoader.getString(570360214);

        // Load the remaining text strings
        Labels.introTitle = ResourceLoader.getString(570360232);
        Labels.introBody = ResourceLoader.getString(570360233);
        Labels.bossTitle = ResourceLoader.getString(570360234);
        Labels.bossBody = ResourceLoader.getString(570360235);
        Labels.milestone3Title = ResourceLoader.getString(570360236);
        Labels.milestone3Body = ResourceLoader.getString(570360237);
        Labels.milestone7Title = ResourceLoader.getString(570360238);
        Labels.milestone7Body = ResourceLoader.getString(570360239);
        Labels.stageTipTitle = ResourceLoader.getString(570360240);
        Labels.stageTipText = ResourceLoader.getString(570360241);
        Labels.powerTipTitle = ResourceLoader.getString(570360242);
        Labels.powerTipText = ResourceLoader.getString(570360243);
        Labels.comboTipTitle = ResourceLoader.getString(570360244);
        Labels.comboTipText = ResourceLoader.getString(570360245);
        Labels.bonusTipTitle = ResourceLoader.getString(570360246);
        Labels.bonusTipText = ResourceLoader.getString(570360247);
        Labels.achievementMessage = ResourceLoader.getString(570360248);
        Labels.achievementHint = ResourceLoader.getString(570360249);
        Labels.scoreLabel = ResourceLoader.getString(570360231);
        Labels.timeLabel = ResourceLoader.getString(570360221);
        ResourceLoader.getString(570360222);
        Labels.bestTimeLabel = ResourceLoader.getString(570360223);
        Labels.comboLabel = ResourceLoader.getString(570360200);
        Labels.streakLabel = ResourceLoader.getString(570360206);
        Labels.bonusLabel = ResourceLoader.getString(570360201);
        Labels.pendingTitle = ResourceLoader.getString(570360213);

        ResourceLoader.getString(570360199);
    }
}
