/*
 * Base canvas that turns pointer events into button hits and key presses for a subclass. Buttons
 * live in a Hashtable keyed by their id as a string, and every add, update or remove rebuilds a
 * flat array of {id, x, y, width, height} rows that hit tests scan. A press halves its
 * coordinates, finds the buttons under the point, and calls onButtonPressed once per hit and then
 * once with null. A long enough drag becomes direction key presses, and a release calls onRelease.
 * Presses within 600 ms of the last handled press go to KeyState instead.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

public abstract class TouchCanvas extends Canvas {

    /**
     * Bit 1 enables button hits on press and bit 4 enables drag-to-key; both start set.
     */
    private int inputFlags;

    private long lastTapTime;

    private boolean doubleTap;

    private Hashtable buttons;

    private boolean horizontalRepeat;

    private boolean verticalRepeat;

    /**
     * The view is split into this many steps per axis; a drag longer than one step fires a key.
     */
    private int dragSteps;

    private boolean multiTouch;

    /**
     * Single-touch cache of the last button found; checked first on the next lookup.
     */
    private Button lastHit;

    private static int counter;

    /**
     * Rows of {id, x, y, width, height}; each row is the button's own bounds array, rebuilt
     * whenever the buttons change.
     */
    private int[][] hitAreas;

    private int pointerX;

    private int pointerY;

    private int dragStartX;

    private int dragStartY;

    /**
     * Static, so it is shared by every instance; -999 means no press has been handled yet.
     */
    private static long lastPressTime;

    /**
     * Holds up to 64 buttons found under one multi-touch point; only the first hitCount entries
     * belong to the latest lookup.
     */
    private Button[] hits;

    private int hitCount;

    /**
     * Returns null when the point is below 0, beyond the view width, or past y 432. In
     * single-touch mode it returns the first button whose area contains the point, trying the
     * cached one first. In multi-touch mode it fills hits and hitCount and returns hits[0].
     */
    private Button findButton(int x, int y)
     {
        this.hitCount = 0;
        if (x >= 0 && y >= 0 && (x <= this.getWidth()) && (y <= 432)) {
            if (this.hitAreas == null) {
                return null;
            }

            int count = this.hitAreas.length;
            int skipId = -1;
            int found = 0;
            // in single-touch mode the last hit button is checked first and then skipped
            if (!this.multiTouch && this.lastHit!=null) {
                Button last = this.lastHit;
                if (TouchCanvas.isInside(x, y, last.x, last.y, last.width, last.height)) {
                    return this.lastHit;
                }

                // The cached button already failed, so the scan skips its row.
                skipId = last.id;
            }
            int[][] areas = this.hitAreas;
            int index = 0;
            while (index < count) {
                if (areas[index][0]!=skipId&&TouchCanvas.isInside(x, y, areas[index][1], areas[index][2], areas[index][3], areas[index][4])) {
                    this.lastHit = (Button)this.buttons.get(String.valueOf(areas[index][0]));
                    if (!this.multiTouch) {
                        return this.lastHit;
                    } else {
                        this.hits[found] = this.lastHit;
                        ++found;
                    }
                }
                ++index;
            }
            this.hitCount = found;
            return this.hits[0];
        }
        return null;
    }

    /**
     * Row order follows Hashtable enumeration, so with overlapping buttons the one found first in
     * single-touch mode is not fixed by insertion order.
     */
    private void rebuildHitAreas() {
        this.hitAreas = new int[this.buttons.size()][];
        Enumeration keys = this.buttons.keys();
        int index = 0;
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            Button button = (Button)this.buttons.get(key);
            if (button.bounds == null) {
                button.bounds = new int[5];
            }
            button.bounds[0] = button.id;
            button.bounds[1] = button.x;
            button.bounds[2] = button.y;
            button.bounds[3] = button.width;
            button.bounds[4] = button.height;
            this.hitAreas[index] = button.bounds;
            ++index;
        }
    }

    public TouchCanvas() {
        super();
        this.inputFlags = 7;
        this.lastTapTime = -1L;
        this.doubleTap = false;
        this.buttons = new Hashtable();
        this.horizontalRepeat = false;
        this.verticalRepeat = false;
        this.dragSteps = 10;
        this.multiTouch = false;
        this.pointerX = -1;
        this.pointerY = -1;
        this.dragStartX = -1;
        this.dragStartY = -1;
        this.hits = new Button[64];
        this.hitCount = 0;
    }

    public final void setVerticalRepeat(boolean enabled) {
        this.verticalRepeat = enabled;
    }

    public final boolean isButtonHit(Button button, int x, int y) {
        // In single-touch mode findButton returns the button hit; in multi-touch mode it sets hits
        // and hitCount.
        Button hit = this.findButton(x, y);
        if (!this.multiTouch) {
            return hit != null && hit == button;
        }
        int index = 0;
        while (index < this.hitCount) {
            if (button == this.hits[index]) {
                return true;
            }
            ++index;
        }
        return false;
    }

    /**
     * lastHit is cleared so a removed button can no longer be returned from the cache.
     */
    public final void removeButton(Button button) {
        this.buttons.remove(String.valueOf(button.id));
        this.lastHit = null;
        this.rebuildHitAreas();
    }

    public final void setHorizontalRepeat(boolean enabled) {
        this.horizontalRepeat = enabled;
    }

    /**
     * Edges are exclusive: left 0 and width 10 accept x from 1 to 9 only.
     */
    public static boolean isInside(int px, int py, int left, int top, int width, int height) {
        return px > left && px < left + width && py > top && py < top + height;
    }

    public final Button addButton(int x, int y, int width, int height) {
        if (this.buttons == null) {
            this.buttons = new Hashtable();
        }

        Button button = new Button(width, height);
        this.buttons.put(String.valueOf(button.id), button);
        this.rebuildHitAreas();
        return button;
    }

    public final void enableMultiTouch() {
        this.multiTouch = true;
    }

    /**
     * Moves or resizes a button, re-registers it under its id and rebuilds the hit rows.
     */
    public final void updateButton(Button button, int x, int y, int width, int height) {
        if (this.buttons == null && button != null) {
            this.buttons = new Hashtable();
        }

        button.x = x;
        button.y = y;
        button.width = width;
        button.height = height;
        this.buttons.put(String.valueOf(button.id), button);
        this.rebuildHitAreas();
    }

    /**
     * Coordinates are halved like presses. With view width 120 and 10 steps, a drag of more than
     * 12 pixels left or right of the start fires one key and moves the start to the current point.
     * An upward key returns early, so it ends the event.
     */
    public final void pointerDragged(int x, int y) {
        x = x >> 1;
        y = y >> 1;
        this.pointerX = x;
        this.pointerY = y;
        if ((this.inputFlags & 4) == 4) {
            int stepX = this.getWidth() / this.dragSteps;
            int stepY = this.getHeight() / this.dragSteps;
            // dragging far enough is turned into direction key presses
            if (this.horizontalRepeat) {
                if (x - this.dragStartX < -stepX) {
                    this.keyPressed(this.getKeyCode(Canvas.LEFT));
                    this.dragStartX = x;
                }
                else if (x - this.dragStartX > stepX) {
                    this.keyPressed(this.getKeyCode(Canvas.RIGHT));
                    this.dragStartX = x;
                }
            }
            if (this.verticalRepeat) {
                if (y - this.dragStartY < -stepY) {
                    this.keyPressed(this.getKeyCode(Canvas.UP));
                    this.dragStartY = y;
                    return;
                }
                if (y - this.dragStartY > stepY) {
                    this.keyPressed(this.getKeyCode(Canvas.DOWN));
                    this.dragStartY = y;
                }
            }
        }
    }

    protected final void pointerPressed(int x, int y) {
        // a press following the previous one within 600 ms goes to the key handler instead
        if (lastPressTime != -999L && System.currentTimeMillis() - lastPressTime < 600) {
            KeyState.onQuickTap();
            return;
       }

        // Only presses that get past the quick-tap check update this time, so a run of quick taps
        // is measured from the last handled press.
        lastPressTime = System.currentTimeMillis();
        // touch coordinates are halved to match the scaled view
        x = x >> 1;
        y = y >> 1;
        // A press within 500 ms of the previous recorded tap is a double tap; doubleTap keeps
        // lastTapTime from being refreshed for it and is cleared at the end.
        long now = System.currentTimeMillis();
        if (now > 0 && now - this.lastTapTime < 500) {
            this.lastTapTime = -1L;
            this.doubleTap = true;
        }

        this.pointerX = x;
        this.dragStartX = x;
        this.pointerY = y;
        this.dragStartY = y;
        if ((this.inputFlags & 1) == 1) {
            if (!this.multiTouch) {
                Button hit = this.findButton(this.pointerX, this.pointerY);
                if (hit != null) {
                    this.onButtonPressed(hit, x, y);
                }
            }
            else {
                this.findButton(x, y);
                int index = 0;
                while (index < this.hitCount) {
                    this.onButtonPressed(this.hits[index], x, y);
                    ++index;
                }
            }
        }

        // Called for every press, whether or not a button was hit, after any per-button calls.
        this.onButtonPressed(null, x, y);
        if (!this.doubleTap) {
            this.lastTapTime = System.currentTimeMillis();
        }

        this.doubleTap = false;
    }

    /**
     * Only records the point and defers to onRelease; no button lookup happens on release.
     */
    public final void pointerReleased(int x, int y) {
        this.pointerX = x;
        this.pointerY = y;
        this.onRelease();
    }

    abstract void onButtonPressed(Button button, int x, int y);

    abstract void onRelease();

    static  {
        // Loading the class creates one BlankCanvas and discards it, then resets the quick-tap
        // clock.
        new BlankCanvas();
        TouchCanvas.lastPressTime = -999L;
    }

    static int getCounter() {
        return TouchCanvas.counter;
    }

    /**
     * Returns the current value and then increments it, so successive calls yield 0, 1, 2 and so
     * on.
     */
    static int nextCounter() {
        return TouchCanvas.counter++;
    }
}
