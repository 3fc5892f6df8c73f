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
    private static Picture mainSprite;       // Logo sprite shown during the intro
    private static Picture[] spriteFrames;   // Animation frame array
    private static int spriteIndex;     // Current frame index
    private static Picture currentSprite;    // Currently displayed sprite
    private static int drawX, drawY;    // Drawing position
    private static int baseX, startY;   // Initial drawing position
    private static int frameCounter;    // Frame/timing counter
    private static int offsetX, offsetY; // Centering offsets
    private static boolean busy = false;
    private static boolean sceneReady = false;
    private static boolean frameShown = false;
    private static boolean musicEnabled;
    private static int screenIfYes;     // Navigate if dialog accepted
    private static int screenIfNo = 1;  // Navigate if dialog rejected
    private static String pendingMessage;   // Pending dialog message
    private static int[] backStack = new int[10];
    private static int backStackSize = 0;
    private static boolean startupShown = false;

    // --- Menu items ---
    private static Vector itemList;     // Dynamic list builder
    private static String[] menuItems;  // Main menu items
    private static String[] headerItems; // Dialog answer labels
    private static String[] scoreItems;  // Pause menu items

    // --- Gameplay state ---
    private static String levelName;    // Currently selected level name
    private static int redrawFlags;     // Time accumulated toward the next 500 ms countdown step
    public static int currentScreen = 2; // Current game screen
    private static boolean awaitingReturn = false; // Resets the cursor when screen 61 is entered next
    private static int pendingSelection = 0; // Saved cursor selection to restore on list change

    // --- Loading progress ---
    private static int progressDone;    // Loading progress: items done
    private static int progressTotal;   // Loading progress: total items
    private static int menuKeyId;       // Title text id of the selected help topic
    private static int menuKeyAltId;    // Body text id of the selected help topic
    private static int pendingPromptId; // Title text id for screen 59
    private static int pendingTextId;   // Body text id for screen 59

    public static void resetBusy()
    {
        busy = false;
    }

    public static void enterScreen(int screen)
    {
        // Pre-navigation handling based on current screen
        switch (currentScreen) {
            case 27:
                MainCanvas.resetLayout();
                break;
            case 33:
                pendingMessage = null;
                screenIfYes = 0;
                screenIfNo = 1;
                break;
            default:
                break;
        }

        // Post-navigation handling based on target screen
        int selectIndex = -1;
        int inputMode = 0;
        
        switch (screen) {
            case 1: { // Pop the back stack
                int packed = backStack[--backStackSize];
                backStack[backStackSize] = 0;
                screen = packed & 0xFFFF;
                selectIndex = packed >>> 16;
                break;
            }
            case 6:
                if (MainCanvas.trialMode) {
                    Sound.soundEnabled = false;
                    screen = 9;
                } else {
                    screenIfYes = 7;
                    screenIfNo = 8;
                    pendingMessage = Texts.soundQuestion;
                    screen = 33;
                }
                break;
            case 14:
                if (!busy) {
                    busy = true;
                    Sound.stop();
                    Sound.play(721551672);
                    startupShown = true;
                }
                if (spriteIndex < spriteFrames.length) {
                    currentSprite = spriteFrames[spriteIndex];
                    if (MainCanvas.gameMode != 0 && spriteIndex == spriteFrames.length - 1) {
                        MainCanvas.hintText = Resources.getString(570360372);
                    } else {
                        MainCanvas.hintText = null;
                    }
                    spriteIndex++;
                    break;
                }
                spriteFrames = null;
                spriteIndex = 0;
                MainCanvas.hintText = null;
                currentSprite = null;
                screen = 21;
                break;
            case 37:
                if ("2".equals(MainCanvas.lastChoice)) {
                    levelName = MainCanvas.levelCode;
                    pendingMessage = Resources.getString(570360367);
                    screenIfYes = 38;
                    screen = 33;
                }
                break;
            case 49: {
                pushScreen();
                StringBuffer msg = new StringBuffer(50);
                msg.append(Resources.getString(570360204)).append("|").append(Resources.getString(570360205));
                screenIfYes = 50;
                screenIfNo = 1;
                pendingMessage = msg.toString();
                screen = 33;
                break;
            }
            case 51:
                Menu.addOption(Texts.resultText1, Menu.currentValue());
                inputMode = 1;
                break;
            case 54:
                Menu.addOption(Texts.resultText2, Menu.currentValue());
                inputMode = 1;
                break;
            case 55:
                Menu.addOption(Texts.resultText3, Menu.currentValue());
                inputMode = 1;
                break;
            case 56:
                screenIfYes = 30;
                screenIfNo = 60;
                pendingMessage = Texts.restartPrompt;
                inputMode = 1;
                screen = 33;
                break;
        }
        
        if (screen >= 100) {
            clearStack();
            currentScreen = screen;
            GameScreen.setScreen(screen);
        } else {
            switch (screen) {
                case 4: // Bank selection
                    Assets.allocateArrays();
                    Assets.loadTitleSprites();
                    BitmapFont.load(570556970, 587334165);
                    Menu.showTitle(Resources.splashText, null, null);
                    Menu.drawRegion(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, MainCanvas.screenWidth - 2, 0, 432);
                    inputMode = 1;
                    break;

                case 9: // Logo slides in
                    Menu.animating = false;
                    int spriteH = mainSprite.getHeight();
                    spriteFrames = new Picture[3];
                    spriteFrames[0] = new Picture(mainSprite, 0, 29, spriteH);
                    spriteFrames[1] = new Picture(mainSprite, 0, 39, spriteH);
                    spriteFrames[2] = mainSprite;
                    frameCounter = 0;
                    baseX = (MainCanvas.screenWidth + mainSprite.getWidth()) >> 1;
                    startY = (MainCanvas.screenHeight - spriteH) / 2;
                    offsetX = (MainCanvas.screenWidth - mainSprite.getWidth()) / 2;
                    offsetY = startY;
                    if (!MainCanvas.soundOff) {
                        Sound.play(721551671);
                    }
                    break;

                case 10: // Logo frames
                    frameCounter = 0;
                    drawX = offsetX;
                    drawY = offsetY;
                    Timers.restartFirst();
                    break;

                case 11: // Hold logo
                    currentSprite = mainSprite;
                    Timers.start(1, 800);
                    break;

                case 12: // Loading
                    sceneReady = false;
                    frameShown = false;
                    if (MainCanvas.showLabel) {
                        Menu.showLabel(String.valueOf(Texts.loadingText));
                        Menu.drawRegion(MainCanvas.screenWidth / 2,
                                offsetY + mainSprite.getHeight() + BitmapFont.getLineHeight() + 20,
                                mainSprite.getWidth(), 20, 16);
                    }
                    MainCanvas.setPhase(0);
                    break;

                case 13: // Logo wipe-out
                    frameCounter = 0;
                    Menu.animating = false;
                    Timers.start(1, 1000);
                    break;

                case 14: // Splash images
                    if (currentSprite != null) {
                        Menu.drawSprite(currentSprite);
                        Menu.drawRegion(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 0, 0, 240);
                    }
                    break;

                case 21: // Build the menu item lists
                    Progress.loadProgress();
                    itemList = new Vector(20);
                    if (MainCanvas.gameMode != 0) {
                        MainCanvas.continueLabel = Resources.getString(570360381);
                        itemList.addElement(MainCanvas.continueLabel);
                    }
                    itemList.addElement(Texts.playLabel);
                    if (MainCanvas.levelCode != null && MainCanvas.hasHelp) {
                        itemList.addElement(Texts.codeLabel);
                    }
                    if (!MainCanvas.trialMode) {
                        itemList.addElement(Texts.optionsLabel);
                    }
                    itemList.addElement(Texts.helpLabel);
                    itemList.addElement(Texts.aboutLabel);
                    itemList.addElement(Texts.exitLabel);
                    menuItems = TextUtil.toArray(itemList);
                    String[] emptyLabels = { Resources.getString(0), Resources.getString(0) };
                    scoreItems = new String[] { "Scores" };
                    itemList = new Vector(5);
                    itemList.addElement(Texts.resumeLabel);
                    itemList.addElement(Texts.helpLabel);
                    if (!MainCanvas.trialMode) {
                        itemList.addElement(Texts.optionsLabel);
                    }
                    itemList.addElement(Texts.mainMenuLabel);
                    scoreItems = TextUtil.toArray(itemList);
                    break;

                case 22: // Main menu display
                    Menu.showList(menuItems, null, null);
                    Menu.drawRegion(MainCanvas.screenWidth >> 1, Assets.screenMidY, 0,
                            MainCanvas.screenHeight - Assets.bannerHeight, 432);
                    levelName = null;
                    inputMode = 3;
                    clearStack();
                    busy = false;
                    busy = true;
                    if (!Sound.isPlaying() && !startupShown) {
                        Sound.play(721551672);
                    } else {
                        startupShown = false;
                    }
                    break;

                case 24:
                    Menu.showPair(Theme.headerText, Theme.headerStyle);
                    Menu.drawRegion(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2,
                            MainCanvas.screenWidth * 3 / 4, 0, 176);
                    if (currentScreen == 31) {
                        clearStack();
                        inputMode = 1;
                    }
                    break;

                case 27: // Options submenu
                    Menu.showList(buildMenu(), Texts.optionsLabel, null);
                    Menu.drawRegion(MainCanvas.screenWidth >> 1,
                            Math.max(Assets.screenMidY, MainCanvas.screenHeight >> 1), 0,
                            MainCanvas.screenHeight - Assets.bannerHeight, 432);
                    inputMode = 4;
                    break;

                case 28: // Help topics submenu
                    itemList.removeAllElements();
                    itemList.addElement(Texts.helpTopic1);
                    itemList.addElement(Texts.helpTopic2);
                    itemList.addElement(Texts.helpTopic3);
                    Menu.showList(TextUtil.toArray(itemList), Texts.helpLabel, null);
                    Menu.drawRegion(MainCanvas.screenWidth >> 1, Assets.screenMidY, 0,
                            MainCanvas.screenHeight - Assets.bannerHeight, 432);
                    inputMode = 1;
                    break;

                case 29: { // About screen
                    String aboutText;
                    if (MainCanvas.debugInfo) {
                        aboutText = new StringBuffer().append("\n")
                            .append(Resources.getString(570360350))
                            .append("\n\n$Name: BONZBLAST_20100830-1323_J $").toString();
                    } else {
                        aboutText = " ";
                    }
                    Menu.showMessage(
                        new StringBuffer().append(Resources.getString(570360353))
                            .append(MainCanvas.versionTag)
                            .append(Resources.getString(570360348))
                            .append(Resources.getString(570360340)).append("\n\n")
                            .append(Resources.getString(570360360)).append("\n\n")
                            .append(Resources.getString(570360366)).append("\n\n")
                            .append(aboutText).toString(),
                        Texts.aboutLabel, false, true, null);
                    Menu.drawRegion(MainCanvas.screenWidth >> 1, Assets.screenMidY + BitmapFont.getLineHeight(), 0,
                            MainCanvas.screenHeight - Assets.bannerHeight - BitmapFont.getLineHeight(), 304);
                    break;
                }

                case 30: // Restart game
                    clearStack();
                    Input.inputIndex = 0;
                    break;

                case 32: // Pause menu
                    Menu.showList(scoreItems, Texts.pauseTitle, null);
                    Menu.drawRegion(MainCanvas.screenWidth >> 1,
                            Math.max(Assets.screenMidY, MainCanvas.screenHeight >> 1), 0,
                            MainCanvas.screenHeight - Assets.bannerHeight, 432);
                    inputMode = 1;
                    break;

                case 33: { // Yes/no dialog
                    String header = pendingMessage;
                    String body = null;
                    if (pendingMessage != null) {
                        int sep = pendingMessage.indexOf('|');
                        if (sep != -1) {
                            header = pendingMessage.substring(0, sep);
                            body = pendingMessage.substring(sep + 1);
                        }
                    }
                    Menu.showList(headerItems, header, body);
                    Menu.drawRegion(MainCanvas.screenWidth >> 1,
                            Math.max(Assets.screenMidY + BitmapFont.getLineHeight(), MainCanvas.screenHeight >> 1), 0,
                            MainCanvas.screenHeight - Assets.bannerHeight, 432);
                    if (header.equals(Texts.restartPrompt)) {
                        selectIndex = 1;
                    }
                    inputMode = 1;
                    break;
                }

                case 34: {
                    String text = new StringBuffer().append(Resources.getString(570360372)).append("\n").toString();
                    if (MainCanvas.bonusCount > 0) {
                        String[] args = { String.valueOf(MainCanvas.bonusCount) };
                        text = new StringBuffer().append(text).append("\n")
                            .append(TextUtil.formatArgs(Resources.getString(570360323), args)).toString();
                    }
                    if (MainCanvas.timeLimit > 0) {
                        String[] args = { String.valueOf((MainCanvas.timeLimit - MainCanvas.elapsedMs) / 1000) };
                        text = new StringBuffer().append(text).append("\n")
                            .append(TextUtil.formatArgs(Resources.getString(570360371), args)).toString();
                    }
                    if (MainCanvas.secretCount > 0) {
                        String[] args = { String.valueOf(MainCanvas.secretTotal) };
                        text = new StringBuffer().append(text).append("\n")
                            .append(TextUtil.formatArgs(Resources.getString(570360339), args)).toString();
                    }
                    Menu.showMessage(text, null, true, false, null);
                    Menu.drawRegion(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 0, 0, 240);
                    clearStack();
                    inputMode = 10;
                    break;
                }

                case 35: {
                    String text = new StringBuffer().append(Resources.getString(570360372)).append("\n\n")
                        .append(Resources.getString(570360391)).append("\n\n").toString();
                    if (MainCanvas.gameMode == 2) {
                        text = new StringBuffer().append(text).append(Resources.getString(570360357)).toString();
                    } else {
                        text = new StringBuffer().append(text).append(Resources.getString(570360310)).toString();
                    }
                    Menu.showMessage(text, null, true, false, null);
                    Menu.drawRegion(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 0, 0, 240);
                    clearStack();
                    if (MainCanvas.gameMode == 2) {
                        inputMode = 96;
                    } else {
                        inputMode = 32;
                    }
                    break;
                }

                case 36: {
                    String text = new StringBuffer().append(Resources.getString(570360372)).append("\n\n")
                        .append(Resources.getString(570360391)).append("\n\n").toString();
                    if (MainCanvas.gameMode == 2) {
                        text = new StringBuffer().append(text).append(Resources.getString(570360357)).toString();
                    } else {
                        text = new StringBuffer().append(text).append(Resources.getString(570360310)).toString();
                    }
                    Menu.showMessage(text, null, true, false, null);
                    Menu.drawRegion(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 0, 0, 240);
                    clearStack();
                    if (MainCanvas.gameMode == 2) {
                        inputMode = 96;
                    } else {
                        inputMode = 32;
                    }
                    break;
                }

                case 37: {
                    // Turn | into line breaks and insert the level name
                    String hint = TextUtil.replaceAll(Resources.getString(570360394), "|", "\n");
                    String result = TextUtil.replaceAll(hint, "%0s", levelName);
                    Menu.showMessage(result, null, true, false, null);
                    Menu.drawRegion(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 0, 0, 240);
                    break;
                }

                case 38:
                case 39:
                    Menu.animating = false;
                    clearStack();
                    Sound.stop();
                    break;

                case 42: // Difficulty selection menu
                    itemList.removeAllElements();
                    itemList.addElement(Texts.difficultyLabel0);
                    itemList.addElement(Texts.difficultyLabel1);
                    itemList.addElement(Texts.difficultyLabel2);
                    Menu.showList(TextUtil.toArray(itemList), Texts.difficultyTitle, null);
                    Menu.drawRegion(MainCanvas.screenWidth >> 1, Assets.screenMidY, 0,
                            MainCanvas.screenHeight - Assets.bannerHeight, 432);
                    inputMode = 1;
                    break;

                case 43: // Difficulty 0
                    GameScreen.difficulty = 0;
                    inputMode = 1;
                    break;

                case 44: // Difficulty 1
                    GameScreen.difficulty = 1;
                    inputMode = 1;
                    break;

                case 45: // Difficulty 2
                    GameScreen.difficulty = 2;
                    inputMode = 1;
                    break;

                case 48: // Shows the selected difficulty
                    Menu.showText(Resources.getString(570360227 + GameScreen.difficulty));
                    Menu.drawRegion(0, MainCanvas.screenHeight / 4, 0, 0, 416);
                    inputMode = 1;
                    selectIndex = Progress.bestFor(GameScreen.difficulty);
                    break;

                case 57: // Message handed over by the game screen
                    Menu.showMessage(GameScreen.dialogTitle, GameScreen.dialogBody, true, false, GameScreen.dialogOptions);
                    Menu.drawRegion(MainCanvas.screenWidth / 2, MainCanvas.screenHeight + 4, 0, 0, 408);
                    inputMode = 1;
                    GameScreen.dialogTitle = null;
                    break;

                case 58: // Help topic text
                    pushScreen();
                    Menu.showMessage(Resources.getString(menuKeyAltId), Resources.getString(menuKeyId), false, true, null);
                    Menu.drawRegion(MainCanvas.screenWidth >> 1, Assets.screenMidY + BitmapFont.getLineHeight(), 0,
                            MainCanvas.screenHeight - Assets.bannerHeight - BitmapFont.getLineHeight(), 304);
                    break;

                case 59: // Introduction text
                    Menu.showMessage(Resources.getString(pendingTextId), Resources.getString(pendingPromptId), false, true, null);
                    if (pendingTextId == 570360257 || pendingTextId == 570360261 || pendingTextId == 570360259) {
                        int inset = BitmapFont.getLineHeight() * 3;
                        Menu.drawRegion(0, inset, 0, MainCanvas.screenHeight - (inset << 1), 260);
                    } else {
                        Menu.drawRegion(0, Assets.spare, 0, MainCanvas.screenHeight - Assets.spare, 260);
                    }
                    inputMode = 1;
                    break;

                case 60:
                    Input.setState(0);
                    pendingSelection = selectIndex;
                    GameScreen.setScreens(11, 22);
                    break;

                case 61:
                    if (awaitingReturn) {
                        awaitingReturn = false;
                        selectIndex = pendingSelection = -1;
                        Menu.cursorIndex = 0;
                    } else {
                        pendingSelection = selectIndex;
                    }
                    if (currentScreen != 46) {
                        Menu.cursorIndex = 0;
                    }
                    {
                        int saved = currentScreen;
                        currentScreen = 60;
                        pushScreen();
                        currentScreen = saved;
                    }
                    Input.setState(0);
                    GameScreen.setScreens(12, 48);
                    break;

                case 62:
                    Input.setState(0);
                    pendingSelection = selectIndex;
                    GameScreen.setScreens(11, 42);
                    break;

                case 63: {
                    String text = new StringBuffer().append(Resources.getString(570360372)).append("\n\n")
                        .append(Resources.getString(570360310)).toString();
                    Menu.showMessage(text, null, true, false, null);
                    Menu.drawRegion(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 0, 0, 240);
                    clearStack();
                    inputMode = 32;
                    break;
                }
            }

            // Apply cursor selection
            if (selectIndex != -1) {
                Menu.setCursor(selectIndex);
            }

            // Set input mode based on screen type
            if (screen == 60 || screen == 61 || screen == 62 || screen == 100) {
                if (screen == 60 || screen == 61 || screen == 62 || screen == 100) {
                    Input.setState(0);
                }
            } else {
                if (pendingSelection != -1) {
                    Menu.setCursor(pendingSelection);
                    pendingSelection = -1;
                }
                if (backStackSize > 0) {
                    inputMode |= 2;
                }
                Input.setState(inputMode);
            }

            Menu.dirty = true;
        }

        currentScreen = screen;
    }

    /**
     * Per-frame update. Called every tick.
     */
    public static void updateTick(int delta)
    {
        // Count time while the overlay is active
        if (GameScreen.overlayActive) {
            GameScreen.elapsedMs += delta;
        }

        if (MainCanvas.soundOff && sceneReady && !frameShown) {
            Sound.play(721551671);
            frameShown = true;
        }

        boolean hasKeys = Input.keysDown != 0;
        int menuMode = Menu.mode;
        boolean cancel = Input.pressed(8388608);
        boolean select = Input.pressed(16777216);

        if (Input.pressed(32768)) {
            select = true;
        }

        int targetScreen = 0;
        drawX = offsetX;
        drawY = offsetY;

        if (currentScreen >= 100) {
            // Count down every 500 ms
            if (Input.ammoCount > 0 && !GameScreen.overlayActive) {
                redrawFlags += delta;
                if (redrawFlags > 500) {
                    redrawFlags -= 500;
                    if (MainCanvas.useAltTimer) {
                        Input.bombCount--;
                    } else {
                        Input.ammoCount--;
                    }
                }
            }
            targetScreen = GameScreen.nextScreen(delta);

            // Elapsed time timer and time limit check
            if (MainCanvas.gameMode != 0 && MainCanvas.timerRunning) {
                MainCanvas.elapsedMs += delta;
                if (MainCanvas.timeLimit > 0 && MainCanvas.elapsedMs > MainCanvas.timeLimit) {
                    MainCanvas.timeUp = true;
                    targetScreen = 36;
                }
            }
        } else {
            // --- Menu input handling ---

            // Cancel/back button
            if (cancel && !select) {
                if (backStackSize > 0) {
                    targetScreen = 1; // Navigate back
                } else if (currentScreen == 22) {
                    // Main menu: ask for confirmation
                    pendingMessage = Texts.errorMessage;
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
                String command = Menu.takeCommand();

                switch (currentScreen) {
                    case 22: // Main menu selections
                        if (command.equals(Texts.playLabel)) {
                            if (MainCanvas.gameMode != 0) {
                                if (MainCanvas.secretCount > 0 && MainCanvas.secretTotal <= 0) {
                                    MainCanvas.timeUp = true;
                                }
                                if (MainCanvas.timeUp) {
                                    targetScreen = 36;
                                } else {
                                    targetScreen = 34;
                                }
                            } else {
                                targetScreen = 62;
                            }
                        } else if (command.equals(Resources.getString(570360210))) {
                            targetScreen = 24;
                        } else if (command.equals(Texts.optionsLabel)) {
                            targetScreen = 27; // Options
                        } else if (command.equals(Texts.helpLabel)) {
                            targetScreen = 28; // Help topics
                        } else if (command.equals(Texts.aboutLabel)) {
                            targetScreen = 29; // About
                        } else if (command.equals(Texts.codeLabel)) {
                            targetScreen = 37;
                        } else if (MainCanvas.gameMode == 2 && command.equals(MainCanvas.continueLabel)) {
                            targetScreen = 35;
                        } else if (MainCanvas.gameMode == 1 && command.equals(MainCanvas.continueLabel)) {
                            targetScreen = 63;
                        } else {
                            // Anything else asks for confirmation
                            pendingMessage = Texts.errorMessage;
                            screenIfYes = 39;
                            targetScreen = 33;
                        }
                        break;

                    case 32: // Pause menu
                        if (command.equals(Texts.helpLabel)) {
                            targetScreen = 28; // Help topics
                        } else if (command.equals(Texts.optionsLabel)) {
                            targetScreen = 27; // Options
                        } else if (command.equals(Texts.mainMenuLabel)) {
                            pendingMessage = Texts.mainMenuPrompt;
                            screenIfYes = 60;
                            targetScreen = 33;
                        } else {
                            targetScreen = 101;
                        }
                        Input.clearKeys();
                        break;

                    case 42: // Difficulty
                        if (command.equals(Texts.difficultyLabel0)) {
                            targetScreen = 43;
                        } else if (command.equals(Texts.difficultyLabel1)) {
                            targetScreen = 44;
                        } else if (command.equals(Texts.difficultyLabel2)) {
                            targetScreen = 45;
                        }
                        break;

                    case 48:
                        if (GameScreen.difficulty != 3 || Progress.stageInfo[Menu.selectedIndex].value != 0) {
                            targetScreen = 100;
                        }
                        break;
                }

                if (targetScreen != 0) {
                    pushScreen();
                }

                switch (currentScreen) {
                    case 27: // Options menu
                        if (command.startsWith(Texts.soundLabel)) {
                            toggleOption(0); // Sound toggle
                        } else if (command.startsWith(Texts.musicLabel)) {
                            toggleOption(1); // Music toggle
                        } else if (command.equals(Texts.resetLabel)) {
                            targetScreen = 49; // Reset progress
                        }
                        Menu.showItems(buildMenu());
                        break;

                    case 28: // Help topics
                        targetScreen = 58;
                        if (command.equals(Texts.helpTopic1)) {
                            menuKeyId = 570360250;
                            menuKeyAltId = 570360253;
                        } else if (command.equals(Texts.helpTopic2)) {
                            menuKeyId = 570360251;
                            menuKeyAltId = 570360254;
                        } else if (command.equals(Texts.helpTopic3)) {
                            menuKeyId = 570360252;
                            menuKeyAltId = 570360255;
                        }
                        break;

                    case 33: // Yes/no dialog
                        boolean yes = Texts.yesLabel.equals(Menu.takeCommand());
                        musicEnabled = yes;
                        targetScreen = yes ? screenIfYes : screenIfNo;
                        break;

                    case 35:
                    case 36:
                        if (MainCanvas.gameMode == 2) {
                            levelName = MainCanvas.selectedName;
                            targetScreen = 38;
                        }
                        break;

                    case 34:
                        targetScreen = 62;
                        backStack[backStackSize++] = 65596;
                        break;

                    case 51:
                        Menu.animating = false;
                        awaitingReturn = true;
                        if (Menu.selectedIndex == 9 && !Progress.unlocked[1]) {
                            pendingPromptId = 570360227;
                            pendingTextId = 570360257;
                            Progress.unlocked[1] = true;
                            targetScreen = 59;
                        } else if (Menu.selectedIndex == 19 && !Progress.unlocked[3]) {
                            pendingPromptId = 570360228;
                            pendingTextId = 570360259;
                            Progress.unlocked[3] = true;
                            targetScreen = 59;
                        } else if (Menu.selectedIndex == 29 && !Progress.unlocked[5]) {
                            pendingPromptId = 570360229;
                            pendingTextId = 570360261;
                            Progress.unlocked[5] = true;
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
                            Menu.animating = false;
                            awaitingReturn = true;
                            targetScreen = 61;
                        }
                        break;

                    case 57:
                        targetScreen = 101;
                        Input.clearKeys();
                        break;

                    case 59:
                        targetScreen = 61;
                        break;

                    case 4: // Bank selection
                        Resources.selectBank(Resources.bankNames[Menu.cursorIndex]);
                        Texts.resetLabels();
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
                    currentScreen = 3;
                    break;

                case 3: // Initialise resources
                    Resources.init();
                    MainCanvas.resetState();
                    MainCanvas.setSize(MainCanvas.screenWidth, MainCanvas.screenHeight);
                    MainCanvas.loadDefaults();
                    Menu.setPage(0);
                    BitmapFont.setFont(Font.getFont(0, 1, 8), 15906560);
                    targetScreen = Resources.loadStatus == -1 ? 4 : 5;
                    break;

                case 5: // Load texts, logo and fonts
                    Resources.loadAll(Resources.getIntArray(621347312));
                    headerItems = new String[]{ Texts.noLabel, Texts.yesLabel };
                    mainSprite = new Picture(ResourceLoader.loadResource(570556932));
                    Input.titleChars = Resources.getString(570360358).toCharArray();
                    Input.scoreChars = Resources.getString(570360344).toCharArray();
                    Input.hudChars = Resources.getString(570360379).toCharArray();
                    Input.pauseChars = Resources.getString(570360349).toCharArray();
                    Input.menuChars = Resources.getString(570360346).toCharArray();
                    Input.optionChars = Resources.getString(570360395).toCharArray();
                    Input.footerChars = Resources.getString(570360376).toCharArray();
                    if (Resources.loadStatus >= 0) {
                        Assets.allocateArrays();
                        Assets.loadTitleSprites();
                    }
                    BitmapFont.load(570556970, 587334165);
                    targetScreen = 6;
                    break;

                case 7: // Sound: on (enable sound)
                case 8: // Sound: off (disable sound)
                    Sound.soundEnabled = musicEnabled;
                    if (musicEnabled) {
                        Sound.musicEnabled = false;
                    }
                    targetScreen = 9;
                    break;

                case 9: // Logo slides in
                    sceneReady = true;
                    if (MainCanvas.showLabel) {
                        targetScreen = 10;
                        break;
                    }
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
                        int y = frameCounter % 500 - 250;
                        drawY = startY * (y * y) / 62500;
                        drawX = MainCanvas.screenWidth - baseX + baseX * (1500 - frameCounter) / 1500;
                        currentSprite = spriteFrames[0];
                    }
                    break;

                case 10: // Logo frames
                    if (hasKeys) {
                        targetScreen = 12;
                        break;
                    }
                    if (Timers.tick(1, delta)) {
                        frameCounter++;
                    }
                    if (frameCounter < spriteFrames.length) {
                        currentSprite = spriteFrames[frameCounter];
                        break;
                    }
                    targetScreen = 11;
                    break;

                case 11: // Hold logo
                    if (!(hasKeys || Timers.tick(1, delta))) {
                        break;
                    }
                    targetScreen = 12;
                    break;

                case 12: // Loading
                    if (MainCanvas.panelArray[0] == null) {
                        targetScreen = 13;
                        break;
                    }
                    Menu.percent = (progressDone + Resources.loadedCount) * 100 / (progressTotal + 1);
                    break;

                case 13: // Logo wipe-out
                    if (hasKeys || Timers.tick(1, delta)) {
                        mainSprite = null;
                        targetScreen = 14;
                        break;
                    }
                    frameCounter += delta;
                    break;

                case 14: // Splash images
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
                    Theme.setTheme(0, null);
                    MainCanvas.resetLayout();
                    targetScreen = 24;
                    break;

                case 38:
                    MainCanvas.selectedLevel = levelName;
                    targetScreen = 39;
                    break;

                case 43: // Difficulty 0 confirmed
                    targetScreen = 61;
                    pendingPromptId = 570360227;
                    pendingTextId = 570360256;
                    if (!Progress.unlocked[0]) {
                        targetScreen = 59;
                        Progress.unlocked[0] = true;
                    }
                    break;

                case 44: // Difficulty 1 confirmed
                    targetScreen = 61;
                    pendingPromptId = 570360228;
                    pendingTextId = 570360258;
                    if (!Progress.unlocked[2]) {
                        targetScreen = 59;
                        Progress.unlocked[2] = true;
                    }
                    break;

                case 45: // Difficulty 2 confirmed
                    targetScreen = 61;
                    pendingPromptId = 570360229;
                    pendingTextId = 570360260;
                    if (!Progress.unlocked[4]) {
                        targetScreen = 59;
                        Progress.unlocked[4] = true;
                    }
                    break;

                case 50: // Reset progress (confirmed)
                    Progress.resetProgress();
                    Progress.saveProgress();
                    targetScreen = 60;
                    break;

                case 60:
                case 61:
                case 62:
                    if (!GameScreen.overlayActive) {
                        targetScreen = GameScreen.defaultScreen;
                    }
                    break;
            }
        }

        if (targetScreen != 0) {
            enterScreen(targetScreen);
        }

        Menu.tick(delta);
    }

    /**
     * Render the current screen to the graphics context.
     */
    public static void render(Graphics g)
    {
        if (currentScreen >= 100) {
            GameScreen.paintScreen(g);
        } else {
            switch (currentScreen) {
                case 2: // First screen
                case 3: // Initialise resources
                case 5: // Load texts, logo and fonts
                    Background.clipToScreen(g);
                    Background.clearScreen(g);
                    if (Texts.loadingText != null && BitmapFont.loaded) {
                        BitmapFont.setSheet(Assets.tileSprites[6], 15906560);
                        BitmapFont.drawCharsClipped(g, Texts.loadingText, 0, Texts.loadingText.length,
                                (MainCanvas.screenWidth - BitmapFont.stringWidth(Texts.loadingText)) / 2,
                                MainCanvas.screenHeight / 2,
                                g.getClipX(), g.getClipY(),
                                g.getClipWidth(), g.getClipHeight(), 68);
                    } else {
                        g.setColor(15906560);
                        g.drawString("...", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 17);
                    }
                    break;

                case 9: // Logo slides in
                case 10: // Logo frames
                case 11: // Hold logo
                    MainCanvas.needsRedraw = true;
                    if (currentSprite != null) {
                        currentSprite.draw(g, drawX, drawY);
                    }
                    break;

                case 12: // Loading
                    MainCanvas.needsRedraw = true;
                    mainSprite.draw(g, offsetX, offsetY);
                    if (MainCanvas.showLabel) {
                        g.setColor(RandomUtil.randomRange(0, 16777215));
                        int pad = 0;
                        int pad2 = 0;
                        g.drawString(String.valueOf(Texts.loadingText), MainCanvas.screenWidth / 2,
                                offsetY + mainSprite.getHeight() + 5, 17);
                    }
                    break;

                case 13: { // Logo wipe-out
                    MainCanvas.needsRedraw = true;
                    g.setColor(0);
                    mainSprite.draw(g, offsetX, offsetY);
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

                case 60:
                case 61:
                case 62:
                    if (GameScreen.overlayActive) {
                        GameScreen.paintOverlay(g);
                    }
                    return;
            }
        }

        if (currentScreen != 5) {
            Menu.render(g);
        }
    }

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
        backStack[backStackSize++] = screen | Menu.cursorIndex << 16;
    }

    /**
     * Toggle a sound setting. 0 = sound fx, 1 = music.
     */
    private static void toggleOption(int option)
    {
        if (option == 0) {
            Sound.soundEnabled = !Sound.soundEnabled;
            Sound.musicEnabled = false;
            if (Sound.soundEnabled) {
                Sound.play(721551671);
            } else {
                Sound.stop();
            }
        } else {
            Sound.soundEnabled = false;
            Sound.musicEnabled = !Sound.musicEnabled;
        }
    }

    /**
     * Build and return the options menu item array.
     */
    private static String[] buildMenu()
    {
        itemList.removeAllElements();

        StringBuffer buf = new StringBuffer();
        buf.append(Texts.soundLabel).append(" ");
        buf.append(Sound.soundEnabled ? Texts.onLabel : Texts.offLabel);
        itemList.addElement(buf.toString());

        if (backStackSize > 0) {
            int prev = backStack[backStackSize - 1] & 0xFFFF;
            if (prev == 22 || prev == 60) {
                itemList.addElement(Texts.resetLabel);
            }
        }
        return TextUtil.toArray(itemList);
    }

    /**
     * Clear the entire back-stack.
     */
    private static void clearStack()
    {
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
        // Load language banks
        int[] bankInfo = Resources.getIntArray(621347313);
        Resources.getIntArray(621347316);

        progressTotal = 29;
        progressDone = 0;
        Resources.loadAll(bankInfo);

        // Load banner image and compute banner dimensions
        Assets.bannerPicture = new Picture(ResourceLoader.loadResource(570556929));
        Assets.bannerHeight = Assets.bannerPicture.getHeight();
        spriteFrames = new Picture[1];
        spriteFrames[0] = Assets.bannerPicture;
        Assets.spare = Assets.bannerHeight + BitmapFont.getLineHeight();
        Assets.screenMidY = Assets.bannerHeight + (MainCanvas.screenHeight - Assets.bannerHeight >> 1);

        progressDone += spriteFrames.length;

        // Set up title text and menu labels
        MainCanvas.titleText = Resources.getString(570360327);

        if (MainCanvas.gameMode != 0) {
            Texts.playLabel = Resources.getString(570360329);
        } else {
            Texts.playLabel = Resources.getString(570360217);
        }

        Texts.optionsLabel = Resources.getString(570360369);
        Texts.helpLabel = Resources.getString(570360313);
        Texts.aboutLabel = Resources.getString(570360322);
        Texts.codeLabel = Resources.getString(570360326);
        Texts.exitLabel = Resources.getString(570360347);
        Texts.difficultyTitle = Resources.getString(570360203);
        Texts.difficultyLabel0 = Resources.getString(570360227);
        Texts.difficultyLabel1 = Resources.getString(570360228);
        Texts.difficultyLabel2 = Resources.getString(570360229);
        Texts.resumeLabel = Resources.getString(570360380);
        Texts.mainMenuLabel = Resources.getString(570360385);
        Texts.pauseTitle = Resources.getString(570360375);
        Texts.errorMessage = Resources.getString(570360330);
        Texts.mainMenuPrompt = Resources.getString(570360316);
        Texts.soundLabel = Resources.getString(570360388);
        Texts.musicLabel = Resources.getString(570360392);
        Texts.resetLabel = Resources.getString(570360204);
        Texts.helpTopic1 = Resources.getString(570360250);
        Texts.helpTopic2 = Resources.getString(570360251);
        Texts.helpTopic3 = Resources.getString(570360252);
        Texts.onLabel = Resources.getString(570360331);
        Texts.offLabel = Resources.getString(570360354);
        Texts.resultText1 = Resources.getString(570360212);
        Resources.getString(570360218);
        Texts.resultText2 = Resources.getString(570360215);
        Texts.resultText3 = Resources.getString(570360207);
        Texts.restartPrompt = Resources.getString(570360220);

        Texts.symbols1 = Resources.getString(570360211).toCharArray();
        Texts.symbols2 = Resources.getString(570360209).toCharArray();
        Texts.symbols3 = Resources.getString(570360216).toCharArray();
        Resources.getString(570360225).toCharArray();
        Resources.getString(570360226).toCharArray();
        Resources.getString(570360224).toCharArray();
        Resources.getString(570360214);

        // Load the remaining text strings
        Texts.textE = Resources.getString(570360232);
        Texts.textF = Resources.getString(570360233);
        Texts.textG = Resources.getString(570360234);
        Texts.textH = Resources.getString(570360235);
        Texts.textI = Resources.getString(570360236);
        Texts.textJ = Resources.getString(570360237);
        Texts.textK = Resources.getString(570360238);
        Texts.textL = Resources.getString(570360239);
        Texts.textM = Resources.getString(570360240);
        Texts.textN = Resources.getString(570360241);
        Texts.textO = Resources.getString(570360242);
        Resources.getString(0);
        Texts.textP = Resources.getString(570360243);
        Texts.textQ = Resources.getString(570360244);
        Texts.textR = Resources.getString(570360245);
        Texts.textS = Resources.getString(570360246);
        Texts.textT = Resources.getString(570360247);
        Texts.textU = Resources.getString(570360248);
        Texts.textV = Resources.getString(570360249);
        Texts.textW = Resources.getString(570360231);
        Texts.textX = Resources.getString(570360221);
        Resources.getString(570360222);
        Texts.textY = Resources.getString(570360223);
        Texts.textZ = Resources.getString(570360200);
        Texts.textAa = Resources.getString(570360206);
        Texts.textAb = Resources.getString(570360201);
        Texts.textAc = Resources.getString(570360213);

        Resources.getString(570360199);
    }
}
