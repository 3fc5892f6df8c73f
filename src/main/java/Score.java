/*
 * Keeps the score, its target and elapsed time in static fields, and draws the top HUD: a tiled
 * bar, a progress fill in proportion to score / target, the corner sprites, the centred score, and
 * during state 8 a pending value with a plus sign. addScore can set a one-time message when two or
 * more cursors are visible and the score reaches 500. Reaching the target while GameFlow is in
 * state 5 moves it to state 7 and starts a two-second blink that tick advances.
 */
import javax.microedition.lcdui.Graphics;

////////////////////////////////////////////////////////////////////////////////
// Score -- Score state and HUD rendering.
// Renders the top progress bar, corner sprites, score digits and the pending
// value display. Also tracks elapsed game time.
////////////////////////////////////////////////////////////////////////////////
public final class Score
{
    private static int savedScore;
    private static int score;
    private static int target;
    private static int elapsed;
    private static int blinkTimer;

    private static char[] digitBuffer;
    private static char[] prefixBuffer;
    public static int pendingValue;
    private static char[] scoreChars;

    public static void resetElapsed()
    {
        elapsed = 0;
    }
    static
    {
        digitBuffer = new char[3];
        // The '+' stays at index 0, and the digits are copied in after it for drawing.
        prefixBuffer = new char[] { '+', '0', '0', '0' };
        scoreChars = new char[6];
    }

    public static void resetProgress()
    {
        savedScore = 0;
        score = 0;
        target = 1000;
        elapsed = 0;
        // A value above 2000 keeps the bar steady until reaching the target sets the timer to 0.
        blinkTimer = 2001;
    }

	public static void render(Graphics g)
	{
		for (int i = Resources.scoreWidth - Resources.topBarWidth; i < GameConfig2.screenWidth - Resources.timerWidth + Resources.topBarWidth; i += Resources.topBarWidth)
			Resources.topBarSprite.drawFrame(g, i, 0, Graphics.TOP | Graphics.LEFT);

		int textY = (Resources.scoreSprite.getHeight() - BitmapFont.getLineHeight()) / 2 - 2;

		BitmapFont.setSheet(Resources.fontSheets[6], 0xf2b700);

		int barX      = Resources.scoreWidth;
		int barWidth  = GameConfig2.screenWidth - Resources.timerWidth - barX;
		// Integer percent truncates. Bar width 100, score 250 and target 1000 give 25 percent, so
		// the fill ends 25 pixels past barX.
		int fillWidth = barX + (barWidth * (score * 100 / target)) / 100;
		int centerX   = GameConfig2.screenWidth / 2;

		// Any progress starts the tiles one tile earlier, and full progress extends them one tile
		// further, so the ends are covered.
		if (score * 100 / target > 0)
			barX -= Resources.progressWidth;

		if (score * 100 / target >= 100)
			fillWidth += Resources.progressWidth;

		// blink for two seconds once the target is reached
		if ((blinkTimer < 2000 && blinkTimer / 250 % 2 == 0) || blinkTimer >= 2000)
			for (int i = barX; i < fillWidth; i += Resources.progressWidth)
				Resources.progressSprite.drawFrame(g, i, Resources.scoreSprite.getHeight() / 2 - 1, Graphics.VCENTER | Graphics.LEFT);

		Resources.scoreSprite.drawFrame(g, 0, 0, Graphics.TOP | Graphics.LEFT);
		Resources.timerSprite.drawFrame(g, GameConfig2.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);

		if (score > 0)
		{
			int len = TimeFormat.writeDigits(scoreChars, score);
			BitmapFont.drawCharsClipped(g, scoreChars, 0, len, centerX, textY,
				g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.TOP | Graphics.HCENTER);
		}

		if (GameFlow.state == 8 && pendingValue > 0)
		{
			int len = TimeFormat.writeDigits(digitBuffer, pendingValue);
			System.arraycopy(digitBuffer, 0, prefixBuffer, 1, len);
			BitmapFont.drawStringCentered(g, Labels.pendingTitle, GameConfig2.screenWidth / 2,
				GameConfig2.screenHeight / 2 - BitmapFont.getLineHeight());
			// len + 1 draws the plus sign along with the digits.
			BitmapFont.drawCharsClipped(g, prefixBuffer, 0, len + 1, GameConfig2.screenWidth / 2,
				GameConfig2.screenHeight / 2, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.TOP | Graphics.HCENTER);
		}
	}

    public static int getScore()
    {
        return score;
    }

    public static void resetScore()
    {
        score = 0;
    }

	public static void addScore(int points)
	{
		score += points;
		if (!Progress.achievementShown)
		{
			// iterate cursors
			Cursor[] cursors = Arena.cursors;
			int active = 0;
			boolean found = false;
			for (int i = 0; i < cursors.length; i++)
			{
				// Counts only visible cursors and stops at the second one.
				if (cursors[i].isVisible() && ++active >= 2)
				{
					found = true;
					break;
				}
			}
			if (found && score >= 500)
			{
				Progress.achievementShown = true;
				GameConfig.messageLabel = Labels.achievementMessage;
				GameConfig.hintLabel = Labels.achievementHint;
				GameConfig.bannerSprite = Resources.shotSprite;
			}
		}

		// Limited to state 5, so scoring after the switch does not restart the blink.
		if (score >= target && GameFlow.getState() == 5)
		{
			blinkTimer = 0;
			GameFlow.setState(7);
		}
	}

    public static void tick(Frame frame)
    {
        if (blinkTimer < 2000)
        {
            blinkTimer += frame.delta;
        }

        // Elapsed time is not counted in states 12 and 8. It uses frame.dt, while the blink uses
        // frame.delta.
        if (12 != GameFlow.getState() && 8 != GameFlow.getState())
        {
            elapsed += frame.dt;
        }
    }

    public static void saveScore()
    {
        // restoreScore puts this value back into score, and resetProgress clears it.
        savedScore = score;
    }

    public static void restoreScore()
    {
        score = savedScore;
    }

    public static void setTarget(int points)
    {
        target = points;
    }
}
