/*
 * Translates raw key codes and soft-key commands into bit masks that are OR-ed into pendingKeys
 * and heldKeys, and paints the two soft-key labels along the bottom of the screen. handleKey first
 * rewrites the code through keyRemap and runs the GameConfig2.cheatEnabled shortcuts. It then
 * either routes the increment and decrement keys through handleCommand or converts the code with
 * keyToMask. initialize must run first, because it sets the priorities that handleCommand compares
 * and loads labelImage, which setLabels and paint read. setLabels picks the texts and image halves
 * for the current screen and sets labelHeight; paint draws nothing while labelHeight is still 0.
 * All state is static and shared by every caller.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/*
 * Helper class that keeps track of the user's input in static fields.
 *
 * Key presses and soft-key commands are translated into key bit masks,
 * and the labels of the two soft keys are drawn at the bottom of the screen.
 */
public final class KeyState {
	/**
	 * Keys queued by key presses and soft-key commands.
	 */
    public static int pendingKeys;

    /**
     * The keys being currently held down.
     */
    public static int heldKeys;

    /**
     * The keys tested by isPressed().
     */
    public static int pressedKeys;    
    /**
     * Key codes that act as the plus and minus soft keys; handleKey also matches their negations,
     * so either sign of a code stored here is recognised.
     */
    public static int incrementKey;
    public static int decrementKey;
    /**
     * A press of this code queues the same bits as the minus command and adds nothing to heldKeys.
     */
    public static int cancelKey;
    /**
     * Set by initialize; it swaps the two command priorities, which soft key sends plus, and the
     * side of the screen each label is drawn on.
     */
    private static boolean leftHanded;
    private static Command plusCommand;
    private static Command minusCommand;
    /**
     * Chosen by setLabels and compared to emptyLabel by reference, so only that exact array means
     * no label; any other zero-length array still counts as a label.
     */
    private static char[] plusLabel;
    private static char[] minusLabel;
    public static char[] leftLabel;
    public static char[] downLabel;
    public static char[] rightLabel;
    public static char[] upLabel;
    public static char[] okLabel;
    public static char[] backLabel;
    public static char[] fireLabel;
    public static ImageSprite labelImage;
    /**
     * Which half of labelImage paint draws for this soft key: 0 is the left half, 1 the right half,
     * and -1 draws nothing.
     */
    private static int plusIndex;
    private static int minusIndex;
    private static int plusPriority;
    private static int minusPriority;
    private static final char[] emptyLabel = "".toCharArray();
    /**
     * Stays 0 until setLabels runs, and paint returns without drawing while it is 0.
     */
    public static int labelHeight = 0;
    public static int labelHalfWidth = 0;
    private static boolean remapEnabled = true;
    /**
     * Flat (from, to) pairs read by handleKey; the length must be even, because a match on the
     * last slot of an odd-length array reads one element past the end.
     */
    static int[] keyRemap = null;
    /**
     * Read and written by GameController only; nothing sets them above 0.
     */
    public static int inputIndex;
    public static int ammoCount;
    public static int bombCount;
    /**
     * GameCanvas hands a touch on the bottom strip of the game screen to bottomBar and keeps the
     * result in barResult, which nothing reads.
     */
    public static KeyState bottomBar = new KeyState();
    public static int barResult;

    /**
     * Right-handed gives plus priority 1 and minus priority 2, and left-handed swaps them; the
     * commands are built from the same fields that handleCommand compares, so the two stay matched
     * either way.
     */
    public static void initialize(boolean isLeftHanded) {
        leftHanded = isLeftHanded;
        if (isLeftHanded) {
            plusPriority = 2;
            minusPriority = 1;
        } else {
            plusPriority = 1;
            minusPriority = 2;
        }

        // labelImage holds both soft-key label images side by side, and paint draws its left or
        // right half.
        labelImage = new ImageSprite(ResourceLoader.readBytes(570556925));
        Resources.frameSprite = new ImageSprite(ResourceLoader.loadResource(570556941));
        okLabel = "OK".toCharArray();
        // The priority is the only value handleCommand looks at.
        plusCommand = new Command("+", Command.SCREEN, plusPriority);
        minusCommand = new Command("-", Command.SCREEN, minusPriority);
    }

    /**
     * TouchCanvas calls this instead of its button handling for a press within 600 ms of the last
     * handled press.
     */
    public static void onQuickTap() {
    }

    int handleTouch() {
        return 0;
    }

    /**
     * pressed is true for a press and false for a release. A release clears every held bit, not
     * only the released key's, so heldKeys cannot track two keys across one release.
     */
    public static void handleKey(int key, boolean pressed) {
        int keyMask = 0;
        boolean softKey = false;
        int mappedKey = key;

        // Apply the remapping table, stored as (from, to) pairs
        if (remapEnabled && keyRemap != null) {
            // Every pair is still checked after a match, so mappings chain: with pairs {1,2, 2,3},
            // code 1 becomes 2 at index 0 and then 3 at index 2.
            for (int index = 0; index < keyRemap.length; index += 2) {
                if (keyRemap[index] == mappedKey) {
                    mappedKey = keyRemap[index + 1];
                }
            }
        }
        
        // The shortcuts test the remapped code and do not return, so the same press also goes
        // through the normal handling below.
        if (GameConfig2.cheatEnabled && pressed) {
            if (mappedKey == Canvas.KEY_POUND) {
                for (int index = 0; index < Progress.levels.length; index++) {
                    Progress.levels[index].state = 1;
                }
            }

            if (mappedKey == Canvas.KEY_NUM9) {
                GameFlow.setState(8);
            }

            if (mappedKey == Canvas.KEY_STAR) {
                GameFlow.setState(12);
            }
        }

        // Computed for every key event, including releases and the increment and decrement keys,
        // which return before it is used.
        keyMask = keyToMask(mappedKey);
        
        if (pressed) {
            int direction = 1;
            int reverseDirection = -1;

            // Left-handed flips both directions, so the increment key sends the minus command and
            // the decrement key sends the plus command.
            if (leftHanded) {
                direction = -1;
                reverseDirection = 1;
            }

            // Change the +/- for various sides
            if (mappedKey == incrementKey || mappedKey == -incrementKey) {
                softKey = true;
            } else if (mappedKey == decrementKey || mappedKey == -decrementKey) {
                direction = reverseDirection;
                softKey = true;
            }
            
            if (softKey) {
                Command cmd = plusCommand;
                char[] label = plusLabel;
                if (direction == -1) {
                    cmd = minusCommand;
                    label = minusLabel;
                }
                // A soft key with no label from setLabels sends no command, yet the method still
                // returns below without queuing any mask.
                if (label != emptyLabel) {
                    handleCommand(cmd);
                }
            }

            if (softKey) {
                return;
            }

            // Checked after the soft-key branch, so a code equal to incrementKey or decrementKey
            // never reaches here.
            if (mappedKey == cancelKey) {
                addPending(10485760);
                return;
            }

            boolean skipHeld = true;

            // skipHeld stays true only when the mask is exactly 4194304 or 2097152; every other
            // mask, including 0, is OR-ed into heldKeys.
            if (keyMask != 4194304 && keyMask != 2097152) {
                skipHeld = false;
            }

            // Add the key state to the currently held keys.
            if (!skipHeld) {
                heldKeys = keyMask | heldKeys;
            }

            // Queued whether or not it went into heldKeys; a mask of 0 leaves pendingKeys
            // unchanged.
            addPending(keyMask);
        } else {
            // With clearOnRelease any release wipes all three stores, dropping queued bits that
            // have not been read yet.
            if (GameConfig2.clearOnRelease) {
                heldKeys = 0;
                pressedKeys = 0;
                pendingKeys = 0;
            }

            heldKeys = 0;
        }
    }

    /**
     * Digit, star and hash codes map straight to fixed masks and never reach getGameAction.
     * Several digit masks carry a directional bit too: 262400 is 262144|256, so key 2 sets the Up
     * bit; 65600 adds Left's 64 to key 4; 16416 adds Right's 32 to key 6; 4224 adds Down's 128 to
     * key 8; and 32784 shares bit 16 with Fire's 16777232.
     */
    private static int keyToMask(int key) {
        int keyMask = 0;
        int gameAction = 0;
        
        switch (key) {
            case Canvas.KEY_POUND:
                return 1024;
            case Canvas.KEY_STAR:
                return 512;
            case Canvas.KEY_NUM0:
                return 1048576;
            case Canvas.KEY_NUM1:
                return 524288;
            case Canvas.KEY_NUM2:
                return 262400;
            case Canvas.KEY_NUM3:
                return 131072;
            case Canvas.KEY_NUM4:
                return 65600;
            case Canvas.KEY_NUM5:
                return 32784;
            case Canvas.KEY_NUM6:
                return 16416;
            case Canvas.KEY_NUM7:
                return 8192;
            case Canvas.KEY_NUM8:
                return 4224;
            case Canvas.KEY_NUM9:
                return 2048;
        }

        // Any exception, such as getGameAction rejecting the code or canvas still being null,
        // leaves gameAction at 0, which falls to the default mask 0.
        try {
            gameAction = GameConfig2.canvas.getGameAction(key);
        } catch (Exception e) {
        }
        
        switch (gameAction) {
            case Canvas.UP:
                keyMask = 256;
                break;
            case Canvas.LEFT:
                keyMask = 64;
                break;
            case Canvas.RIGHT:
                keyMask = 32;
                break;
            case Canvas.DOWN:
                keyMask = 128;
                break;
            case Canvas.FIRE:
                keyMask = 16777232;
                break;
            case Canvas.GAME_A:
                keyMask = 8;
                break;
            case Canvas.GAME_B:
                keyMask = 4;
                break;
            case Canvas.GAME_C:
                keyMask = 2;
                break;
            case Canvas.GAME_D:
                keyMask = 1;
                break;
            default:
                keyMask = 0;
                break;
        }
        
        return keyMask;
    }

    /**
     * Returns whether all the given key bits are held.
     */
    public static boolean isDown(int key) {
        // Every bit of key must be set, so a key of 0 always counts as held.
        if ((heldKeys & key) == key) {
            return true;
        }

        return false;
    }

    /**
     * @param button The key bits that must all be set in pressedKeys.
     */
    public static boolean isPressed(int button) {
        // Same all-bits test as isDown, applied to pressedKeys.
        if ((pressedKeys & button) == button) {
            return true;
        }

        return false;
    }

    private static void addPending(int mask) {
        // Bits accumulate, so pressing the same key twice before pendingKeys is cleared leaves it
        // unchanged.
        pendingKeys = pendingKeys | mask;
    }

    /**
     * Clears the held keys.
     */
    public static void clearHeld() {
        heldKeys = 0;
    }

    /**
     * Maps a command to queued bits by priority alone, so any command carrying plusPriority counts
     * as plus; null is ignored. Before initialize both priorities are 0, and every priority-0
     * command lands in the plus branch.
     */
    public static void handleCommand(Command command) {
        if (command != null) {
            int priority;
            if ((priority = command.getPriority()) == plusPriority) {
                addPending(20971520);
            } else if (priority == minusPriority) {
                addPending(10485760);
            }
        }
    }

    public static void setLabels(int type) {
        // Masking with 0x4d keeps bits 0x01, 0x04, 0x08 and 0x40, and only one of them may be set:
        // 0x05 matches no case and empties the label. For example, type 0x03 gives 0x01 here and
        // 0x02 below, so OK goes on the plus side and downLabel on the minus side.
        switch (type & 0x4d) {
            case 0x01:
                plusLabel = okLabel;
                plusIndex = 0;
                break;
            case 0x04:
                plusLabel = leftLabel;
                plusIndex = 0;
                break;
            case 0x08:
                plusLabel = fireLabel;
                plusIndex = 0;
                break;
            case 0x40:
                plusLabel = backLabel;
                plusIndex = 0;
                break;
            default:
                plusLabel = emptyLabel;
                plusIndex = -1;
                break;
        }

        // The minus side uses the remaining bits 0x02, 0x10 and 0x20 under the same one-bit rule.
        switch (type & 0x32) {
            case 0x02:
                minusLabel = downLabel;
                minusIndex = 1;
                break;
            case 0x10:
                minusLabel = upLabel;
                minusIndex = 1;
                break;
            case 0x20:
                minusLabel = rightLabel;
                minusIndex = 1;
                break;
            default:
                minusLabel = emptyLabel;
                minusIndex = -1;
                break;
        }
        
        // labelImage must already be loaded by initialize; a non-zero height here is what lets
        // paint draw.
        labelHeight = labelImage.getHeight();
        labelHalfWidth = labelImage.getWidth() / 2;
    }

    public static void paint(Graphics g) {
        ImageSprite frame;
        if (labelHeight > 0) {
            ScreenUtil.clipToScreen(g);
            // These four screens get text labels on black boxes; every other screen uses the
            // labelImage image halves.
            if (GameController.currentScreen == 34 || GameController.currentScreen == 36 || GameController.currentScreen == 35 || GameController.currentScreen == 63) {
                char[] rightText;
                int anchor = Graphics.TOP | Graphics.LEFT;
                // Left-handed swaps the sides, putting minusLabel in the bottom-left corner and
                // plusLabel in the bottom-right.
                char[] leftText = leftHanded ? minusLabel : plusLabel;
                // The extra 2 pixels make the black box slightly wider than the measured text.
                int leftWidth = BitmapFont.measure(leftText) + 2;
                if (leftText != emptyLabel) {
                    g.setColor(0);
                    g.fillRect(0, GameConfig2.screenHeight - labelHeight,
                            leftWidth, labelHeight);
                    g.setColor(0xFFFFFF);
                    BitmapFont.drawChars(g, leftText, 0, GameConfig2.screenHeight -
                            labelHeight, anchor);

                }

                int rightWidth = BitmapFont.measure(rightText = leftHanded ? plusLabel : minusLabel)
                        + 2;
                if (rightText != emptyLabel) {
                    anchor = Graphics.TOP | Graphics.RIGHT;
                    g.setColor(0);
                    // The box starts rightWidth from the right edge, and its width of screenWidth
                    // extends past the right edge of the screen.
                    g.fillRect(GameConfig2.screenWidth - rightWidth, GameConfig2.screenHeight -
                            labelHeight, GameConfig2.screenWidth, labelHeight);
                    g.setColor(0xFFFFFF);
                    BitmapFont.drawChars(g, rightText, GameConfig2.screenWidth, GameConfig2.screenHeight -
                            labelHeight, anchor);
                }
            } else {
                if (Progress.mode == 2 || GameController.currentScreen == 57) {
                    frame = Resources.frameSprite;
                    // Screens 100, 101 and 60 to 62 suppress the frame even when the mode is 2.
                    if (GameController.currentScreen == 101
                    		|| GameController.currentScreen == 100 
                    		|| GameController.currentScreen == 60
                        || GameController.currentScreen == 61 
                        || GameController.currentScreen == 62) {
                        frame = null;
                    }

                    if (frame != null) {
                        // The frame is centred horizontally and rests on the bottom edge.
                        frame.drawFrame(g, GameConfig2.screenWidth >> 1, GameConfig2.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }

                // Each label image is half of labelImage, and index times this width gives its
                // source x. For example, a 40-pixel-wide image gives 20-pixel halves, and index 1
                // reads x 20 to 39.
                int halfWidth = labelImage.getWidth() / 2;
                int labelIndex = leftHanded ? minusIndex : plusIndex;
                if (labelIndex != -1) {
                    // The label goes bottom-left unless the device is landscape with a screen
                    // wider than tall; then it moves to the right edge, one label height above the
                    // bottom row.
                    if (!GameConfig2.landscape || GameConfig2.screenHeight >= GameConfig2.screenWidth) {
                        labelImage.drawRegionAt(g, halfWidth * labelIndex, halfWidth,
                                labelHeight, GameConfig2.leftMargin,
                                GameConfig2.screenHeight - labelHeight - 1);
                    } else {
                        labelImage.drawRegionAt(g, halfWidth * labelIndex, halfWidth,
                                labelHeight, GameConfig2.screenWidth - (labelImage.getWidth() / 2) - GameConfig2.leftMargin,
                                GameConfig2.screenHeight - (labelHeight << 1));
                    }
                } 
                
                labelIndex = leftHanded ? plusIndex : minusIndex;
                if (labelIndex != -1) {
                    // Landscape puts this label labelHeight below the top. Its x equals the
                    // portrait x, since labelHalfWidth is labelImage.getWidth()/2. Example: a
                    // 320x240 screen, labelHeight 20, image width 40 and margin 0 place the first
                    // label at (300, 200) and this one at (300, 20).
                    if (GameConfig2.landscape) {
                        labelImage.drawRegionAt(g, halfWidth * labelIndex, halfWidth,
                                labelHeight, GameConfig2.screenWidth - labelHalfWidth - GameConfig2.leftMargin, 
                                        labelHeight);
                    } else {
                        labelImage.drawRegionAt(g, halfWidth * labelIndex, halfWidth,
                                labelHeight, GameConfig2.screenWidth - (labelImage.getWidth() / 2) - GameConfig2.leftMargin,
                                GameConfig2.screenHeight - labelHeight - 1);
                    }

                } 
            }
        }
    }
}
