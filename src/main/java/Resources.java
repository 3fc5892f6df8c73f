/*
 * Loads and holds the shared images and layout sizes as static fields. allocateArrays must run
 * before the loaders, since they fill its arrays. loadTitleSprites must run before
 * loadGameSprites, which reuses playerSprite and fontSheets[6]. Many sprites pass a base byte
 * resource and a per-colour resource through ResourceLoader.applyKey, so one base image yields six
 * colour variants. The Thread.yield calls between groups let other threads run during long loads.
 */
import javax.microedition.lcdui.Image;

////////////////////////////////////////////////////////////////////////////////
// Resources -- Central sprite/image asset holder.
// Holds shared sprite references loaded from resource indices via
// ResourceLoader.loadResource().
////////////////////////////////////////////////////////////////////////////////
final class Resources
{
    /**
     * Half the unit sprite width, in fixed point. It is set at the end of loadGameSprites.
     */
    public static int unitRadius;
    /**
     * Three fifths of unitRadius.
     */
    public static int tileHalf;
    public static int targetValue;
    public static int unitWidth;
    public static int unitIconWidth;
    public static int textTop;
    public static int screenMidY;
    public static int bannerHeight;
    public static int ballSize;
    public static int ballStep;


    public static Image backdropImage;
    public static ImageSprite markerSprite;
    public static ImageSprite playerSprite;
    public static ImageSprite[] fontSheets;
    public static ImageSprite[] buttonSprites;
    public static ImageSprite levelCursorSprite;
    public static ImageSprite leftArrowSprite;
    public static ImageSprite rightArrowSprite;
    public static ImageSprite frameSprite;
    public static ImageSprite hudSprite;
    public static ImageSprite scoreSprite;
    public static ImageSprite timerSprite;
    public static ImageSprite topBarSprite;
    public static ImageSprite progressSprite;
    /**
     * Widths cached once so per-frame HUD layout avoids repeated getWidth calls.
     */
    public static int scoreWidth;
    public static int timerWidth;
    public static int topBarWidth;
    public static int progressWidth;
    public static ImageSprite wallLeftSprite;
    public static ImageSprite wallRowSprite;
    public static ImageSprite wallRightSprite;
    public static ImageSprite wallTopSprite;
    public static ImageSprite wallColumnSprite;
    public static ImageSprite wallBottomSprite;
    public static int wallRowStep;
    public static int wallColumnStep;
    public static ImageSprite shotSprite;
    public static ImageSprite iconSprite;
    public static ImageSprite launcherSprite;
    public static ImageSprite launcherSkewSprite;
    public static ImageSprite launcherDiagonalSprite;
    public static ImageSprite[] ballSprites;
    public static ImageSprite wallSprite;
    public static ImageSprite gridSprite;
    public static ImageSprite edgeSprite;
    public static ImageSprite[] idleSprites;
    public static ImageSprite[] unitSprites;
    public static ImageSprite[] unitIcons;
    public static ImageSprite[][] explodeSprites;
    public static ImageSprite[] helpSprites;
    public static ImageSprite[] menuSprites;
    public static ImageSprite[] iconSprites;

    public Resources() { }

    /**
     * Six colours each for unit sprites, icons and explosions, which have 4 states per colour.
     * ballSprites has 7 slots: six colour variants and a plain one at index 6.
     */
    public static void allocateArrays()
    {
        fontSheets = new ImageSprite[8];
        buttonSprites = new ImageSprite[3];
        unitSprites = new ImageSprite[6];
        ballSprites = new ImageSprite[7];
        idleSprites = new ImageSprite[3];
        unitIcons = new ImageSprite[6];
        explodeSprites = new ImageSprite[6][4];
        helpSprites = new ImageSprite[1];
        menuSprites = new ImageSprite[3];
        iconSprites = new ImageSprite[3];
    }

    public static void loadTitleSprites()
	{
        fontSheets[6] = new ImageSprite(ResourceLoader.loadResource(570556970));
        // Built from the same two resources that unitSprites[2] would use, so loadGameSprites
        // reuses it there.
        playerSprite = new ImageSprite(ResourceLoader.applyKey(ResourceLoader.readBytes(570556967), ResourceLoader.readBytes(604111165)));
        markerSprite = new ImageSprite(ResourceLoader.loadResource(570556981));
        buttonSprites[0] = new ImageSprite(ResourceLoader.loadResource(570556943));
        buttonSprites[1] = new ImageSprite(ResourceLoader.loadResource(570556971));
        // Slots 1 and 2 come from the same resource but are separate objects.
        buttonSprites[2] = new ImageSprite(ResourceLoader.loadResource(570556971));
        levelCursorSprite = new ImageSprite(ResourceLoader.loadResource(570556933));
    }

    public static void loadHudSprites()
    {
        hudSprite = new ImageSprite(ResourceLoader.loadResource(570556929));
        bannerHeight = hudSprite.getHeight();
        Thread.yield();
        fontSheets[7] = new ImageSprite(ResourceLoader.applyKey(ResourceLoader.readBytes(570556970), ResourceLoader.readBytes(604111374)));
        Thread.yield();
        // Shift binds more loosely than minus, so this halves the space below the banner. Screen
        // height 320 with a banner of 40 gives 40 + 140 = 180.
        screenMidY = bannerHeight + (GameConfig2.screenHeight - bannerHeight >> 1);
    }

    public static void loadMenuSprites()
    {
        leftArrowSprite = new ImageSprite(ResourceLoader.loadResource(570556927));
        rightArrowSprite = new ImageSprite(ResourceLoader.loadResource(570556922));
        new ImageSprite(ResourceLoader.loadResource(570556743));
        new ImageSprite(ResourceLoader.loadResource(570556744));
        Thread.yield();
    }

	public static void loadGameSprites()
	{
		wallLeftSprite = new ImageSprite(ResourceLoader.loadResource(570556928));
		wallRowSprite = new ImageSprite(ResourceLoader.loadResource(570556973));
		wallRightSprite = new ImageSprite(ResourceLoader.loadResource(570556951));
		wallTopSprite = new ImageSprite(ResourceLoader.loadResource(570556926));
		wallColumnSprite = new ImageSprite(ResourceLoader.loadResource(570556998));
		wallBottomSprite = new ImageSprite(ResourceLoader.loadResource(570556959));
		// Tiling steps taken from the row image's width and the column image's height.
		wallRowStep = wallRowSprite.getWidth();
		wallColumnStep = wallColumnSprite.getHeight();
		Thread.yield();
		scoreSprite = new ImageSprite(ResourceLoader.loadResource(570556964));
		timerSprite = new ImageSprite(ResourceLoader.loadResource(570556936));
		topBarSprite = new ImageSprite(ResourceLoader.loadResource(570556960));
		progressSprite = new ImageSprite(ResourceLoader.loadResource(570556982));
		scoreWidth = scoreSprite.getWidth();
		timerWidth = timerSprite.getWidth();
		topBarWidth = topBarSprite.getWidth();
		progressWidth = progressSprite.getWidth();
		shotSprite = new ImageSprite(ResourceLoader.loadResource(570556945));
		iconSprite = new ImageSprite(ResourceLoader.loadResource(570557004));
		launcherSprite = new ImageSprite(ResourceLoader.readBytes(570556963), 0x69);
		launcherDiagonalSprite = new ImageSprite(ResourceLoader.readBytes(570556995), 0x69);
		launcherSkewSprite = new ImageSprite(ResourceLoader.readBytes(570556940), 0xff);
		Thread.yield();
		wallSprite = new ImageSprite(ResourceLoader.loadResource(570556972));
		gridSprite = new ImageSprite(ResourceLoader.loadResource(570556920));
		edgeSprite = new ImageSprite(ResourceLoader.loadResource(570556994));
		Thread.yield();
		ballSprites[6] = new ImageSprite(ResourceLoader.loadResource(570556985));

		// Each colour i pairs the same base bytes with the i-th per-colour resource.
		for (int i = 0; i < 6; i++)
			ballSprites[i] = new ImageSprite(ResourceLoader.applyKey(ResourceLoader.readBytes(570556985), ResourceLoader.readBytes(i + 604111163)));

		Thread.yield();

		// All six slots hold the same sprite object as slot 6, not copies.
		for (int i = 0; i < 6; i++)
			fontSheets[i] = fontSheets[6];

		Thread.yield();

		// Four state images times six colour resources gives 24 explosion sprites.
		for (int color = 0; color < 6; color++)
			for (int state = 0; state < 4; state++)
				explodeSprites[color][state] = new ImageSprite(
					ResourceLoader.applyKey(ResourceLoader.readBytes(state + 570556754), ResourceLoader.readBytes(color + 604111163)));

		Thread.yield();

		for (int color = 0; color < 6; color++)
		{
			unitIcons[color] = new ImageSprite(
				ResourceLoader.applyKey(ResourceLoader.readBytes(570556986), ResourceLoader.readBytes(color + 604111163)));

			// 604111165 is 2 + 604111163, so playerSprite already matches colour 2 and is reused
			// instead of built again.
			if (color == 2)
				unitSprites[color] = playerSprite;
			else
				unitSprites[color] = new ImageSprite(
					ResourceLoader.applyKey(ResourceLoader.readBytes(570556967), ResourceLoader.readBytes(color + 604111163)));
		}

		Thread.yield();

		for (int digit = 0; digit < 3; digit++)
			idleSprites[digit] = new ImageSprite(ResourceLoader.loadResource(digit + 570556748));

		Thread.yield();
		Thread.yield();

		for (int i = 0; i < 3; i++)
		{
			menuSprites[i] = new ImageSprite(ResourceLoader.loadResource(i + 570556784));
			iconSprites[i] = new ImageSprite(ResourceLoader.loadResource(i + 570556787));
		}

		Thread.yield();
		helpSprites[0] = new ImageSprite(ResourceLoader.loadResource(570556783));
		// Width 16 gives unitRadius toFixed(8). tileHalf is then that value times 3 divided by 5.
		// Multiplying first keeps more precision than dividing first.
		unitRadius = FixedMath.divFixed(FixedMath.toFixed(unitSprites[0].getWidth()), FixedMath.toFixed(2));
		tileHalf = FixedMath.divFixed(FixedMath.toFixed(unitSprites[0].getWidth()), FixedMath.toFixed(2));
		tileHalf = tileHalf * 3 / 5;
		targetValue = tileHalf;
		// unitWidth sets the aiming-dot spacing in Launcher.
		unitWidth = unitSprites[0].getWidth();
		unitIconWidth = unitIcons[0].getWidth();
		// ballSize and ballStep both come from the unit icon width, not the ball sprites.
		ballSize = unitIcons[0].getWidth();
		ballStep = ballSize;
	}
}
