import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;

public final class Progress {
    private static ImageSprite panel;
    private static String[] lines;
    private static int[] lineValues;
    private static int level;
    public static int mode;
    public static int percent;
    private static char[] titleChars;
    private static char[] subtitleChars;
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;
    private static int flags;
    public static boolean ready;
    private static int[] layoutResult = new int[2];
    public static int selected;
    private static char[][] wrappedText;
    private static int visibleLines;
    private static int scrollRange;
    private static int scrollOffset;
    public static boolean drawing = true;
    private static char[] clockChars = new char[6];
    private static char[] bestTimeChars = new char[6];
    private static boolean highlight;
    private static boolean showBackdrop;
    private static ImageSprite footer;
    private static char[] line1Buffer = new char[25];
    private static int line1Length;
    private static char[] line2Buffer = new char[25];
    private static int line2Length;
    private static char[] countBuffer = new char[2];
    private static char[] valueBuffer = new char[7];
    private static int pageSize;
    private static int columnCount;
    private static int page;
    public static int levelIndex;
    private static int blinkTimer = 0;

    public static void setMode(int newMode) {
	Progress.mode = newMode;
	ready = false;
	boxX = 0;
	boxY = 0;
	boxWidth = GameConfig2.screenWidth;
	boxHeight = GameConfig2.screenHeight;
	flags = 0;
	panel = null;
	lines = null;
	wrappedText = null;
	setTexts(null, null);
    }

    public static void showListDialog(String[] items, String title, String subtitle) {
	highlight = false;
	showBackdrop = false;
	setMode(1);
	Progress.lines = items;
	selected = 0;
	setTexts(title, subtitle);
	buildContent();
    }

    public static void showLevelInfo(String subtitle) {
	GameConfig.levelId = 587333912;
	setMode(2);
	setTexts(null, subtitle);
	buildContent();
    }

    private static void setTexts(String title, String subtitle) {
	titleChars = null;
	subtitleChars = null;
	if (title != null) {
	    titleChars = title.toCharArray();
	}
	if (subtitle != null) {
	    subtitleChars = subtitle.toCharArray();
	}
    }

    public static void showText(String text, String title, boolean highlightBox, boolean addBackdrop, ImageSprite footerSprite) {
	highlight = highlightBox;
	showBackdrop = addBackdrop;
	footer = footerSprite;
	setMode(3);
	lines = new String[1];
	lines[0] = text;
	setTexts(title, null);
	buildContent();
    }

    public static void showProgress(String title) {
	setMode(4);
	level = 0;
	setTexts(title, null);
	buildContent();
    }

    public static void showPanel(ImageSprite sprite) {
	setMode(5);
	panel = sprite;
	level = 3000;
	buildContent();
    }

    public static void showScores(String[] names, int[] scores) {
	setMode(6);
	Progress.lines = names;
	Progress.lineValues = scores;
	setTexts(null, null);
	buildContent();
    }

    public static String getInfoText() {
	int clockLen = TimeFormat.formatTime(clockChars, LevelState.levelTime);
	int bestTimeLen = TimeFormat.formatTime(bestTimeChars, Progress.levels[levelIndex].bestTime);
	String text = "";
	text = new StringBuffer().append(text).append(Labels.scoreLabel).append(" ").append(Score.getScore()).append("\n").toString();
	text = new StringBuffer().append(text).append(Labels.timeLabel).append(" ").append(String.valueOf(clockChars, 0, clockLen)).append("\n").toString();
	text = new StringBuffer().append(text).append(Labels.bestTimeLabel).append(" ").append(String.valueOf(bestTimeChars, 0, bestTimeLen)).append("\n\n").toString();
	text = new StringBuffer().append(text).append(Labels.comboLabel).append(" ").append(LevelState.comboCount).append("\n").toString();
	text = new StringBuffer().append(text).append(Labels.streakLabel).append(" ").append(LevelState.streakCount).append("\n").toString();
	text = new StringBuffer().append(text).append(Labels.bonusLabel).append(" ").append(LevelState.bonusCount).toString();
	return text;
    }

    public static void showMessage(String title, String text) {
	ready = true;
	showText(text, title, true, false, null);
	setBounds(GameConfig2.screenWidth >> 1, GameConfig2.screenHeight >> 1, 0, (GameConfig2.screenHeight - BitmapFont.getLineHeight() - KeyState.labelImage.getHeight()) * 9 / 10, 304);
	KeyState.setLabels(0);
	GameConfig2.messageShown = true;
    }

    private static void buildContent() {
	String content = null;
	switch (mode) {
	case 5:
	    resize(panel.getWidth(), panel.getHeight());
	    break;
	case 3:
	    content = lines[0];
	    break;
	case 4:
	    resize(boxWidth, Progress.boxHeight);
	    break;
	case 1: {
	    // '\u000b' marks a centred line
	    StringBuffer buf = new StringBuffer(500);
	    for (int i = 0; i < lines.length; i++) {
		buf.append('\u000b').append(lines[i]).append('\n');
	    }
	    content = buf.toString();
	    break;
	}
	case 2: {
	    StringBuffer buf = new StringBuffer(500);
	    buf.append('\u000b').append("level ").append(level).append('\n');
	    buf.append('\u000b').append("score ").append(0);
	    content = buf.toString();
	    break;
	}
	case 6:
	    content = buildScoreList();
	    break;
	}
	if (content != null) {
	    wrapText(content);
	}
	ready = true;
    }

    private static String buildScoreList() {
	int spaceWidth = BitmapFont.charWidth(' ');
	StringBuffer buf = new StringBuffer(500);
	String[] numStrs = new String[lineValues.length];
	int maxNumWidth = 0;
	for (int i = 0; i < lineValues.length; i++) {
	    numStrs[i] = String.valueOf(i + 1);
	    maxNumWidth = Math.max(maxNumWidth, BitmapFont.stringWidth(numStrs[i]));
	}
	int separatorWidth = BitmapFont.stringWidth(". ");
	int nameStart = maxNumWidth + separatorWidth;
	for (int i = 0; i < lineValues.length; i++) {
	    String scoreStr = String.valueOf(lineValues[i]);
	    int roomAfterName = boxWidth - 4 - 4 - 1 - nameStart - BitmapFont.stringWidth(lines[i]);
	    int remaining = roomAfterName - BitmapFont.stringWidth(scoreStr);
	    int numPadding = maxNumWidth - BitmapFont.stringWidth(numStrs[i]);
	    // '\u0002' pads by single pixels where a whole space would be too wide
	    while (--numPadding >= 0) {
		buf.append('\u0002');
	    }
	    buf.append(numStrs[i]).append(". ").append(lines[i]);
	    int spaces = remaining / spaceWidth;
	    int fillChars = remaining - spaces * spaceWidth;
	    while (--spaces >= 0) {
		buf.append(' ');
	    }
	    while (--fillChars >= 0) {
		buf.append('\u0002');
	    }
	    buf.append(scoreStr).append('\n');
	}
	return buf.toString();
    }

    private static void wrapText(String text) {
	if (text != null) {
	    wrappedText = BitmapFont.wrapText(text, boxWidth - 4 - 4);
	    int totalLines = wrappedText[1].length;
	    visibleLines = Math.min(totalLines, getTextAreaHeight() / BitmapFont.getLineHeight());
	    scrollRange = totalLines - visibleLines + 1;
	    scrollOffset = 0;
	    int maxWidth = 0;
	    if ((flags & 64) != 0) {
		for (int i = 0; i < wrappedText[3].length; i++) {
		    maxWidth = Math.max(wrappedText[3][i], maxWidth);
		}
	    } else {
		maxWidth = boxWidth;
	    }
	    int totalHeight = visibleLines * BitmapFont.getLineHeight();
	    if (footer != null) {
		totalHeight += footer.getHeight();
	    }
	    resize(maxWidth + 4 + 4, totalHeight + 4);
	}
    }

    public static String getSelectedItem() {
	String selection = null;
	if (mode == 1) {
	    selection = lines[selected];
	}
	return selection;
    }

    public static void selectItem(int newSelected) {
	if (mode == 1) {
	    selected = (newSelected + lines.length) % lines.length;
	    if (selected < scrollOffset) {
		scrollOffset = selected;
	    } else if (selected >= scrollOffset + visibleLines) {
		scrollOffset = selected - visibleLines + 1;
	    }
	} else if (mode == 2) {
	    pageSize = GameConfig.mode == 3 ? 0 : 10;
	    columnCount = pageSize;
	    int clamped = Math.min(Math.max(newSelected, 0), pageSize - 1);
	    if (GameConfig.mode == 3 || Progress.levels[absoluteIndex(clamped)].state != 0) {
		selected = clamped;
		page = clamped / columnCount + 1;
		levelIndex = absoluteIndex(selected);
	    }
	    char[] label = Labels.levelChars;
	    System.arraycopy(label, 0, line1Buffer, 0, label.length);
	    line1Buffer[label.length] = ' ';
	    int numLen = TimeFormat.writeDigits(countBuffer, selected + 1);
	    System.arraycopy(countBuffer, 0, line1Buffer, label.length + 1, numLen);
	    line1Length = label.length + 1 + numLen;
	    label = Labels.bestScoreChars;
	    System.arraycopy(label, 0, line2Buffer, 0, label.length);
	    line2Buffer[label.length] = ' ';
	    int score = Progress.levels[levelIndex].bestScore;
	    if (score > 0) {
		numLen = TimeFormat.writeDigits(valueBuffer, score);
		System.arraycopy(valueBuffer, 0, line2Buffer, label.length + 1, numLen);
		line2Length = label.length + 1 + numLen;
	    } else {
		char[] noScore = Labels.noScoreChars;
		System.arraycopy(noScore, 0, line2Buffer, label.length + 1, noScore.length);
		line2Length = label.length + 1 + noScore.length;
	    }
	}
    }

    private static int absoluteIndex(int relativeIndex) {
	int offset = 0;
	for (int i = 0; i < GameConfig.mode; i++) {
	    offset += 10;
	}
	return offset + relativeIndex;
    }

    public static void setItems(String[] items) {
	Progress.lines = items;
	buildContent();
    }

    private static int findSelectable(int startIndex, int direction) {
	int current = startIndex;
	boolean disabled = true;
	while (disabled) {
	    current = (current + direction + lines.length) % lines.length;
	    boolean shouldSkip = false;
	    if (lines[current] == Labels.difficultyLabel2 && !Progress.isUnlocked(2)) {
		shouldSkip = true;
	    } else if (lines[current] == Labels.difficultyLabel1 && !Progress.isUnlocked(1)) {
		shouldSkip = true;
	    }
	    disabled = shouldSkip;
	    if (current == startIndex) {
		break;
	    }
	}
	return current;
    }

    public static void update(int deltaTime) {
	if (!ready) {
	    return;
	}
	boolean anyKeyPressed = KeyState.pressedKeys != 0;
	boolean upPressed = KeyState.isPressed(256);
	boolean downPressed = KeyState.isPressed(128);
	boolean leftPressed = KeyState.isPressed(64);
	boolean rightPressed = KeyState.isPressed(32);
	switch (mode) {
	case 5:
	    if (!CooldownTimers.isMainActive()) {
		CooldownTimers.start(0, level);
	    } else if (CooldownTimers.tick(0, deltaTime) || anyKeyPressed) {
		mode = 8;
	    }
	    return;
	case 1:
	    blinkTimer++;
	    if (blinkTimer > 15) {
		blinkTimer = 0;
	    }
	    int newSelection = selected;
	    if (upPressed) {
		newSelection--;
		if (GameController.currentScreen == 42) {
		    newSelection = findSelectable(newSelection + 1, -1);
		}
		selectItem(newSelection);
	    } else if (downPressed) {
		newSelection++;
		if (GameController.currentScreen == 42) {
		    newSelection = findSelectable(newSelection - 1, 1);
		}
		selectItem(newSelection);
	    }
	    return;
	case 2:
	    if (leftPressed) {
		selectItem(selected - 1);
	    } else if (rightPressed) {
		selectItem(selected + 1);
	    }
	    break;
	case 3:
	case 6:
	case 7:
	    break;
	default:
	    return;
	}
	// modes 2, 3, 6 and 7 scroll the text with up/down
	int stepSize = mode == 7 ? 3 : 1;
	if (upPressed) {
	    scrollOffset = Math.max(0, scrollOffset - stepSize);
	} else if (downPressed) {
	    scrollOffset = Math.min(scrollOffset + stepSize, scrollRange - 1);
	}
    }

    public static void paint(Graphics g) {
	if (!ready) {
	    return;
	}
	if (!drawing) {
	    RandomUtil.sleep(85L);
	    return;
	}
	int left = boxX;
	int top = boxY;
	int boxW = boxWidth;
	int boxH = boxHeight;
	if (GameController.currentScreen == 57) {
	    GameScene.render(g);
	}
	int titleY = top;
	int subtitleY = top;
	int lineHeight = BitmapFont.getLineHeight() + 2;
	int minWidth = boxW;
	if (subtitleChars != null) {
	    subtitleY -= lineHeight;
	    minWidth = Math.max(minWidth, BitmapFont.measure(subtitleChars));
	    boxH -= lineHeight;
	}
	if (titleChars != null) {
	    titleY = subtitleY - lineHeight;
	    minWidth = Math.max(minWidth, BitmapFont.measure(titleChars));
	    boxH -= lineHeight;
	}
	int widthExpansion = minWidth - boxW;
	if (GameController.currentScreen != 57 && GameController.currentScreen != 12) {
	    g.setColor(0);
	    g.fillRect(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
	}
	g.setClip(left - widthExpansion / 2, titleY, boxW + widthExpansion, boxH + (top - titleY));
	if (mode != 4) {
	    ScreenUtil.clearScreen(g);
	}
	drawTitles(g, titleY, subtitleY);
	switch (mode) {
	case 5:
	    panel.drawFrame(g, left, top);
	    if (GameConfig2.hintText != null) {
		int textWidth = BitmapFont.stringWidth(GameConfig2.hintText);
		int textY = GameConfig2.screenHeight - (BitmapFont.getLineHeight() << 1);
		ScreenUtil.clipToScreen(g);
		BitmapFont.drawString(g, GameConfig2.hintText, GameConfig2.screenWidth - textWidth >> 1, textY);
	    }
	    break;
	case 1:
	    drawBackdrop(g);
	    int itemY = top + 2;
	    int selectedOffset = selected - scrollOffset;
	    int halfTextWidth = BitmapFont.stringWidth(lines[selected]) / 2 + Resources.markerSprite.getWidth();
	    int leftX = GameConfig2.screenWidth / 2 - halfTextWidth;
	    int arrowY = itemY + (BitmapFont.getLineHeight() >> 1) + selectedOffset * BitmapFont.getLineHeight();
	    Resources.playerSprite.drawFrame(g, leftX, arrowY, Graphics.VCENTER | Graphics.HCENTER);
	    Resources.markerSprite.drawFrame(g, leftX, arrowY, Graphics.VCENTER | Graphics.HCENTER);
	    int rightX = GameConfig2.screenWidth / 2 + halfTextWidth + 3;
	    Resources.playerSprite.drawFrame(g, rightX, arrowY, Graphics.VCENTER | Graphics.HCENTER);
	    Resources.markerSprite.drawFrame(g, rightX, arrowY, Graphics.VCENTER | Graphics.HCENTER);
	    // falls through to draw the list text
	case 3:
	case 6:
	case 7:
	    if (wrappedText != null) {
		if (showBackdrop) {
		    drawBackdrop(g);
		}
		if (highlight) {
		    g.setColor(15906560);
		    g.drawRect(g.getClipX(), g.getClipY(), g.getClipWidth() - 1, g.getClipHeight() - 1);
		    g.setColor(16777215);
		}
		if (GameController.currentScreen == 57 && footer != null) {
		    footer.drawFrame(g, GameConfig2.screenWidth >> 1, g.getClipY() + BitmapFont.getLineHeight() + 2, Graphics.TOP | Graphics.HCENTER);
		    top += footer.getHeight();
		}
		drawTitles(g, g.getClipY(), g.getClipY() + BitmapFont.getLineHeight() + 2);
		if (scrollRange > 1) {
		    int areaHeight = getTextAreaHeight();
		    int thumbHeight = Math.max(10, areaHeight / scrollRange);
		    int thumbX = boxX + boxWidth - 2 - 4 + 1;
		    int thumbY = top + 2 + (areaHeight - thumbHeight) * 100 * scrollOffset / (scrollRange - 1) / 100;
		    g.setColor(128, 128, 128);
		    g.fillRect(thumbX, g.getClipY() + BitmapFont.getLineHeight() + 4, 3, areaHeight);
		    g.setColor(15906560);
		    g.fillRect(thumbX, thumbY, 3, thumbHeight);
		} else {
		    left += 2;
		}
		int lineY = top + 2;
		for (int i = scrollOffset; i < scrollOffset + visibleLines; i++) {
		    int textX = left + 2;
		    int textOffset = 0;
		    int align = Graphics.TOP | Graphics.LEFT;
		    int firstChar = wrappedText[0][wrappedText[1][i]];
		    // a leading '\u000b' centres the line, '\f' aligns it right
		    switch (firstChar) {
		    case 11:
			align = Graphics.TOP | Graphics.HCENTER;
			textX = left + boxWidth / 2 - 2 * (boxWidth % 2);
			textOffset = 1;
			break;
		    case 12:
			align = Graphics.TOP | Graphics.RIGHT;
			textX += boxWidth - 4 - 4;
			textOffset = 1;
			break;
		    }
		    BitmapFont.setSheet(Resources.fontSheets[6], 15906560);
		    String lineText = String.valueOf(wrappedText[0], wrappedText[1][i] + textOffset, wrappedText[2][i] - textOffset);
		    if (Labels.difficultyLabel1 != null && Labels.difficultyLabel2 != null) {
			if (lineText.startsWith(Labels.difficultyLabel1) && !Progress.isUnlocked(1)) {
			    BitmapFont.setSheet(Resources.fontSheets[7], 8421504);
			} else if (lineText.startsWith(Labels.difficultyLabel2) && !Progress.isUnlocked(2)) {
			    BitmapFont.setSheet(Resources.fontSheets[7], 8421504);
			}
		    }
		    boolean skipLine = false;
		    if (Labels.blinkingText != null && lineText.startsWith(Labels.blinkingText) && blinkTimer < 2) {
			skipLine = true;
		    }
		    if (!skipLine) {
			BitmapFont.drawCharsClipped(g, wrappedText[0], wrappedText[1][i] + textOffset, wrappedText[2][i] - textOffset, textX, lineY, left, top, boxW, boxH, align);
		    }
		    lineY += BitmapFont.getLineHeight();
		}
	    }
	    break;
	case 4:
	    g.setColor(15906560);
	    g.drawRect(left, top, boxW - 1, boxH - 1);
	    g.fillRect(left + 2, top + 2, percent * (boxW - 4) / 100, boxH - 4);
	    drawing = true;
	    break;
	case 2:
	    g.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
	    if (Resources.leftArrowSprite != null) {
		int margin = GameConfig2.screenHeight / 50;
		drawTitles(g, margin, margin + BitmapFont.getLineHeight() + 2);
		int panelHeight = Resources.levelCursorSprite.getHeight() + 3 * BitmapFont.getLineHeight();
		int panelY = GameConfig2.screenHeight - Resources.frameSprite.getHeight() - panelHeight;
		g.setColor(47, 1, 1);
		g.fillRect(0, panelY, GameConfig2.screenWidth, panelHeight);
		g.setColor(234, 152, 12);
		g.drawRect(0, panelY, GameConfig2.screenWidth - 1, panelHeight);
		g.drawLine(0, panelY + panelHeight - 1, GameConfig2.screenWidth - 1, panelY + panelHeight - 1);
		int totalButtonWidth = columnCount * Resources.buttonSprites[2].getWidth();
		int availableWidth = GameConfig2.screenWidth - 1 - totalButtonWidth;
		int spacing = availableWidth / columnCount;
		int spacingHalf = Math.max(spacing / 2, 2);
		int currentX = Resources.levelCursorSprite.getWidth() / 2 + spacingHalf;
		int currentY = panelY + 2 + Resources.levelCursorSprite.getHeight() / 2;
		for (int i = 0; i < columnCount; i++) {
		    // chapter 3 adds no levels to the offset here
		    int offset = 0;
		    for (int chapterIndex = 0; chapterIndex < GameConfig.mode; chapterIndex++) {
			if (chapterIndex != 3) {
			    offset += 10;
			}
		    }
		    int levelState = Progress.levels[offset + (page - 1) * columnCount + i].state;
		    Resources.buttonSprites[levelState].drawFrame(g, currentX, currentY, Graphics.VCENTER | Graphics.HCENTER);
		    if (i == selected % columnCount) {
			Resources.levelCursorSprite.drawFrame(g, currentX, currentY, Graphics.VCENTER | Graphics.HCENTER);
		    }
		    currentX += Resources.buttonSprites[levelState].getWidth() + spacing;
		}
		int arrowPaddingY = GameConfig2.screenHeight - Resources.frameSprite.getHeight() - (Resources.leftArrowSprite.getHeight() >> 1);
		if (selected > 0) {
		    Resources.leftArrowSprite.drawFrame(g, Resources.leftArrowSprite.getWidth(), arrowPaddingY, Graphics.BOTTOM | Graphics.HCENTER);
		}
		if (GameConfig.mode == 3 && selected < columnCount - 1) {
		    Resources.rightArrowSprite.drawFrame(g, GameConfig2.screenWidth - Resources.rightArrowSprite.getWidth(), arrowPaddingY, Graphics.BOTTOM | Graphics.HCENTER);
		} else if (GameConfig.mode != 3 && selected < Progress.lastPlayableLevel(GameConfig.mode)) {
		    Resources.rightArrowSprite.drawFrame(g, GameConfig2.screenWidth - Resources.rightArrowSprite.getWidth(), arrowPaddingY, Graphics.BOTTOM | Graphics.HCENTER);
		}
		int line2Y = GameConfig2.screenHeight - Resources.frameSprite.getHeight() - BitmapFont.getLineHeight() - BitmapFont.getLineHeight();
		BitmapFont.drawCharsClipped(g, line2Buffer, 0, line2Length, GameConfig2.screenWidth / 2, line2Y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.BASELINE | Graphics.HCENTER);
		line2Y -= BitmapFont.getLineHeight();
		BitmapFont.drawCharsClipped(g, line1Buffer, 0, line1Length, GameConfig2.screenWidth / 2, line2Y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.BASELINE | Graphics.HCENTER);
	    }
	    break;
	}
    }

    private static void drawTitles(Graphics g, int titleY, int subtitleY) {
	BitmapFont.setSheet(Resources.fontSheets[6], 15906560);
	if (titleChars != null) {
	    BitmapFont.drawChars(g, titleChars, GameConfig2.screenWidth / 2, titleY, Graphics.TOP | Graphics.HCENTER);
	}
	if (subtitleChars != null) {
	    BitmapFont.drawChars(g, subtitleChars, GameConfig2.screenWidth / 2, subtitleY, Graphics.TOP | Graphics.HCENTER);
	}
    }

    private static void drawBackdrop(Graphics g) {
	int clipX = g.getClipX();
	int clipY = g.getClipY();
	int clipWidth = g.getClipWidth();
	int clipHeight = g.getClipHeight();
	g.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
	if (Resources.hudSprite != null) {
	    Resources.hudSprite.drawFrame(g, GameConfig2.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
	}
	g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static int getTextAreaHeight() {
	int availableHeight = boxHeight - 4;
	if (titleChars != null) {
	    availableHeight -= BitmapFont.getLineHeight() + 2;
	}
	if (subtitleChars != null) {
	    availableHeight -= BitmapFont.getLineHeight() + 2;
	}
	return availableHeight;
    }

    public static void setBounds(int x, int y, int width, int height, int layoutFlags) {
	Progress.boxX = x;
	Progress.boxY = y;
	Progress.boxWidth = width;
	Progress.boxHeight = height;
	Progress.flags = layoutFlags;
	layoutAxis(Progress.boxX, Progress.boxWidth, GameConfig2.screenWidth, (Progress.flags & 16) != 0, (Progress.flags & 2) != 0, (Progress.flags & 256) != 0, (Progress.flags & 64) != 0);
	Progress.boxX = layoutResult[0];
	Progress.boxWidth = layoutResult[1];
	layoutAxis(Progress.boxY, Progress.boxHeight, GameConfig2.screenHeight, (Progress.flags & 32) != 0, (Progress.flags & 8) != 0, (Progress.flags & 512) != 0, (Progress.flags & 128) != 0);
	Progress.boxY = layoutResult[0];
	Progress.boxHeight = layoutResult[1];
	buildContent();
    }

    private static void resize(int width, int height) {
	int paddedHeight = height;
	if (titleChars != null) {
	    paddedHeight += BitmapFont.getLineHeight() + 2;
	}
	if (subtitleChars != null) {
	    paddedHeight += BitmapFont.getLineHeight() + 2;
	}
	layoutAxisSimple(boxX, boxWidth, width, (flags & 16) != 0, (flags & 2) != 0, (flags & 64) != 0);
	boxX = layoutResult[0];
	boxWidth = layoutResult[1];
	layoutAxisSimple(boxY, Progress.boxHeight, paddedHeight, (flags & 32) != 0, (flags & 8) != 0, (flags & 128) != 0);
	boxY = layoutResult[0];
	Progress.boxHeight = layoutResult[1];
	flags = 0;
    }

    private static void layoutAxis(int start, int length, int limit, boolean centered, boolean fromEnd, boolean fillLimit, boolean fillRemaining) {
	int origin = start;
	int size = length;
	if (fillLimit || fillRemaining) {
	    if (centered) {
		size = limit;
	    } else if (fromEnd) {
		size = origin;
	    } else {
		size = limit - origin;
	    }
	}
	if (centered) {
	    origin -= size / 2;
	} else if (fromEnd) {
	    origin -= size;
	}
	layoutResult[0] = origin;
	layoutResult[1] = size;
    }

    private static void layoutAxisSimple(int start, int length, int target, boolean centered, boolean fromEnd, boolean fit) {
	int origin = start;
	int size = length;
	if (fit) {
	    if (centered) {
		origin += (size - target) / 2;
	    } else if (fromEnd) {
		origin = size - target;
	    }
	    size = target;
	}
	layoutResult[0] = origin;
	layoutResult[1] = size;
    }

    /*
     * The saved progress: the state, best score and best time of each of the 30 levels, the
     * chapter texts already shown, and the once-only messages. It is kept in one record of
     * RecordStorage.
     */
    /** One level: state 0 is locked, 1 playable or done, 2 done within the par time. */
    public static final class Level {
        public int state;
        public int bestScore;
        public int bestTime;
    }

    public static Level[] levels = new Level[30];
    /** 0, 2, 4: a chapter's intro shown; 1, 3, 5: its ending shown. */
    public static boolean[] chapterTextShown = new boolean[6];
    public static boolean started;
    public static boolean achievementShown;
    public static boolean bossShown;
    public static boolean milestone3Shown;
    public static boolean milestone7Shown;
    public static boolean stageTipShown;
    public static boolean powerTipShown;
    public static boolean comboTipShown;
    public static boolean bonusTipShown;

    private static final int STORE = 0;

    public static void resetProgress() {
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new Level();
        }
        levels[0].state = 1;
        chapterTextShown = new boolean[6];
        started = achievementShown = bossShown = milestone3Shown = milestone7Shown = false;
        stageTipShown = powerTipShown = comboTipShown = bonusTipShown = false;
    }

    public static void loadProgress() {
        resetProgress();
        byte[] data = RecordStorage.readRecord(STORE, 1);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int i = 0; i < levels.length; i++) {
                levels[i].state = in.readByte();
                levels[i].bestScore = in.readInt();
                levels[i].bestTime = in.readInt();
            }
            for (int i = 0; i < chapterTextShown.length; i++) {
                chapterTextShown[i] = in.readBoolean();
            }
            started = in.readBoolean();
            achievementShown = in.readBoolean();
            bossShown = in.readBoolean();
            milestone3Shown = in.readBoolean();
            milestone7Shown = in.readBoolean();
            stageTipShown = in.readBoolean();
            powerTipShown = in.readBoolean();
            comboTipShown = in.readBoolean();
            bonusTipShown = in.readBoolean();
        } catch (IOException e) {
            resetProgress();
        }
    }

    public static void commit() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < levels.length; i++) {
                out.writeByte(levels[i].state);
                out.writeInt(levels[i].bestScore);
                out.writeInt(levels[i].bestTime);
            }
            for (int i = 0; i < chapterTextShown.length; i++) {
                out.writeBoolean(chapterTextShown[i]);
            }
            out.writeBoolean(started);
            out.writeBoolean(achievementShown);
            out.writeBoolean(bossShown);
            out.writeBoolean(milestone3Shown);
            out.writeBoolean(milestone7Shown);
            out.writeBoolean(stageTipShown);
            out.writeBoolean(powerTipShown);
            out.writeBoolean(comboTipShown);
            out.writeBoolean(bonusTipShown);
        } catch (IOException e) {
        }
        RecordStorage.writeRecord(STORE, 1, bytes.toByteArray());
    }

    /** A completed level keeps its best rating and opens the next one. */
    public static void storeRating(int level, int rating) {
        levels[level].state = Math.max(levels[level].state, rating);
        if (level + 1 < levels.length && levels[level + 1].state == 0) {
            levels[level + 1].state = 1;
        }
    }

    public static void storeScore(int level, int score) {
        levels[level].bestScore = Math.max(levels[level].bestScore, score);
    }

    public static void storeBestTime(int level, int time) {
        if (levels[level].bestTime == 0 || time < levels[level].bestTime) {
            levels[level].bestTime = time;
        }
    }

    /** The last level of a chapter that can be chosen, counted from the chapter's first. */
    public static int lastPlayableLevel(int chapter) {
        int last = 0;
        for (int i = 0; i < 10; i++) {
            if (levels[chapter * 10 + i].state != 0) {
                last = i;
            }
        }
        return last;
    }

    public static boolean isUnlocked(int chapter) {
        return levels[chapter * 10].state != 0;
    }
}
