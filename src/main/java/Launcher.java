/*
 * Static aim-and-fire controller. update reads keys to move the aim to the next visible cursor,
 * turn or flip the heading, swap the first two queued units, and fire once the reload time has
 * passed. It then steps each queued unit through OrbiterRules and refills the queue when fewer
 * than three remain. render draws aiming dots, the front unit, the launcher image snapped to one
 * of 16 directions, and markers for up to two units behind the front one. The aim point, heading
 * and Vec2 scratch fields are shared by all these calls.
 */
import javax.microedition.lcdui.Graphics;

////////////////////////////////////////////////////////////////////////////////
// Launcher -- Player aiming and firing.
// Tracks the aim position and heading, and the queue of pending units.
////////////////////////////////////////////////////////////////////////////////
public final class Launcher
{
    // Maps each of the 16 aim directions to the transform its launcher image is drawn with
    private static final int[] directionTransforms = new int[] { 0, 0, 0, 4, 5, 5, 5, 2, 3, 3, 3, 7, 6, 6, 6, 1 };
    /**
     * angle and heading are assigned together everywhere here. update compares its new heading
     * against angle to detect a turn.
     */
    private static int angle;
    /**
     * Adds up frame.delta and is compared with StageConfig.getReloadTime before a shot is allowed.
     */
    public static int sinceShot;
    /**
     * Index into Arena.cursors of the current aim cursor. -1 makes the next search start at slot
     * 0.
     */
    private static int cursorIndex;

    static int aimX;
    static int aimY;
    /**
     * Distance ahead of the aim point, along the heading, where spawnUnit places a new unit.
     */
    private static int muzzleDistance;
    private static int heading;
    private static int sector;
    private static int halfSector;

	/**
	 * sector is the width of one of 16 directions, in toFixed units, and halfSector is half of it.
	 * Adding halfSector before dividing rounds a heading to the nearest direction, not down.
	 */
	static
	{
		sector = FixedMath.divFixed(FixedMath.toFixed(360), FixedMath.toFixed(16));
		halfSector = FixedMath.divFixed(sector, FixedMath.toFixed(2));
	}

	private static Vec2 tmpVector = new Vec2();
	private static Vec2 aimVector = new Vec2(0, 0);
	private static Vec2 aimPoint = new Vec2();
	private static Vec2 stepVector = new Vec2();
	private static Vec2 orbitVector = new Vec2();
	private static Vec2 basePoint = new Vec2();
	private static Vec2 drawPoint = new Vec2();

    public static int snappedHeading()
    {
        // The % 16 folds the top round-up back to 0. A heading of 355 gives (355 + 11.25) / 22.5 =
        // 16.28, which truncates to 16 and wraps to direction 0.
        return FixedMath.toInt(FixedMath.divFixed(heading + halfSector, sector)) % 16 * sector;
    }

    public static void getAim(Vec2 out)
    {
        out.x = aimX;
        out.y = aimY;
    }

    public static void setHeading(int h)
    {
        angle = heading = h;
    }

    public static void reset()
    {
        muzzleDistance = 5120;

        // Starts the aim at the screen centre, with the pixel values shifted left 10 bits.
        aimX = (GameConfig2.screenWidth / 2) << 10;
        aimY = (GameConfig2.screenHeight / 2) << 10;

        cursorIndex = -1;
        sinceShot = 0;
        angle = heading = FixedMath.toFixed(270);

        StageConfig.setStage(0);
    }

    static void spawnUnit(Actor unit, int speed)
    {
        tmpVector.setAngle(heading);

        tmpVector.x = FixedMath.mulFixed(tmpVector.x, muzzleDistance);
        tmpVector.y = FixedMath.mulFixed(tmpVector.y, muzzleDistance);

        OrbiterRules.initEntering(unit, aimX + tmpVector.x, aimY + tmpVector.y, heading,
            speed, unit.color, unit.event);

        GameScene.linkBodyToPending(unit);
    }

    public static void resetAim()
    {
        cursorIndex = -1;
        // Clearing the index first makes the search pick the lowest-numbered visible cursor.
        advanceAim();
    }

	/**
	 * Probes cursors round-robin from the one after cursorIndex. With 3 cursors, cursorIndex 2,
	 * cursor 0 hidden and cursor 1 visible, it checks 0 and then picks 1. At least one cursor must
	 * be visible, or the loop does not return.
	 */
	private static void advanceAim()
	{
		Cursor candidate;
		int probe = cursorIndex;

		while (true)
		{
			probe = (probe + 1) % Arena.cursors.length;
			candidate = Arena.cursors[probe];

			if (candidate.isVisible())
			{
				cursorIndex = probe;
				break;
			}
		}

		candidate.readPosition(aimVector);

		aimX = aimVector.x;
		aimY = aimVector.y;
	}

	static void update(Frame frame)
	{
		sinceShot += frame.delta;

		int turnLeft = 0;
		int turnRight = 0;
		int newHeading = angle;

		if (KeyState.isPressed(1048576) || KeyState.isPressed(524288) || KeyState.isPressed(131072))
			advanceAim();

		// Turn amount is 60 scaled by frame.dt. Holding both directions makes the two turns
		// cancel.
		if (KeyState.isDown(64) || KeyState.isPressed(64))
			turnLeft = -FixedMath.mulFixed(FixedMath.toFixed(60), frame.dt);

		if (KeyState.isDown(32) || KeyState.isPressed(32))
			turnRight = FixedMath.mulFixed(FixedMath.toFixed(60), frame.dt);

		// half turn
		if (KeyState.isPressed(128))
		{
			// 184320 is half of the 368640 wrap range used below. It also replaces any left or
			// right turn made this frame.
			turnLeft = 184320;
			turnRight = 0;
		}

		// swap the first two queued units
		if (KeyState.isPressed(256))
		{
            if (!LinkUtil.isSelfLinked(UnitPool.head))
            {
                ListNode first = UnitPool.head.next;
                ListNode second = first.next;

                // Needs two distinct units, because with only one queued, second is the head.
                // Inserting first and then second right after the head leaves the order head,
                // second, first, and so on.
                if (second != first && second != UnitPool.head)
                {
                    LinkUtil.remove(first);
                    LinkUtil.remove(second);

                    LinkUtil.insertAfter(UnitPool.head, first);
                    LinkUtil.insertAfter(UnitPool.head, second);
                }
            }
        }

        newHeading += turnLeft + turnRight;

        // Firing needs the key held and more than the reload time since the last shot. sinceShot
        // is zeroed here whether or not trySpawn actually spawns.
        if (KeyState.isDown(16) && sinceShot > StageConfig.getReloadTime())
        {
            sinceShot = 0;
            StageConfig.trySpawn();
        }

		if (newHeading != angle)
		{
			// A single addition or subtraction keeps the heading from 0 up to 368640 exclusive.
			// For example, 368000 plus a turn of 1000 gives 369000, which becomes 360.
			int wrapped = newHeading;
			if (wrapped < 0)
				wrapped += 368640;
			else if (wrapped >= 368640)
				wrapped -= 368640;

			angle = wrapped;
			heading = wrapped;
		}

		int slot = 0;
		ListNode node = UnitPool.head.next;

		// updateOrbiter returns the next node to visit, so a unit can leave the list during the
		// walk. frame.index gives each unit its 1-based queue slot, and it is reset to 0
		// afterwards.
		while (node != null && node != UnitPool.head)
		{
			frame.index = slot + 1;

			node = OrbiterRules.updateOrbiter(node.entity, frame);
			slot++;
		}

		UnitPool.count = slot;
		frame.index = 0;

		// Below three units, refillTimer counts down by frame.delta. Once it reaches zero or less,
		// the queue is refilled and the timer re-armed from StageConfig.
		if (UnitPool.count < 3)
		{
			if (UnitPool.refillTimer > 0)
			{
				UnitPool.refillTimer -= frame.delta;
			}
			else
			{
                StageConfig.refillQueue();
                UnitPool.refillTimer = StageConfig.getRefillDelay();
            }
        }
    }

    public static void applyTick(Frame frame)
    {
        // Stage state is updated before the orbiters are ticked with the same frame.
        StageConfig.update(frame);
        OrbiterRules.tickOrbiters(UnitPool.head, frame);
    }

    public static void render(Graphics g)
    {
        getAim(aimPoint);

        int aimHeading = heading;
        int dotColor = 6;
        int dots = 1;

        // Stage 1 draws three dots, coloured like the front unit when its event is -1. Otherwise
        // one dot is drawn in colour 6.
        if (StageConfig.stage == 1)
        {
            dots = 3;
            if (UnitPool.head.next != UnitPool.head && UnitPool.head.next.entity.event == -1)
                dotColor = UnitPool.head.next.entity.color;
        }

        // dots along the aim direction
        stepVector.setAngle(aimHeading);
        // basePoint lies unitWidth + 7 pixels along the heading, and each dot is measured from it.
        // With unitWidth 10 the dots fall 34, 54 and 74 pixels from the aim: 17 + 17, then 20
        // further for each dot after.
        int distance = FixedMath.toFixed(Resources.unitWidth + 7);

        orbitVector.setAngle(aimHeading);
        orbitVector.x = FixedMath.mulFixed(orbitVector.x, distance);
        orbitVector.y = FixedMath.mulFixed(orbitVector.y, distance);

        basePoint.set(aimPoint.x + orbitVector.x, aimPoint.y + orbitVector.y);

        drawPoint.set(basePoint.x
                + FixedMath.mulFixed(stepVector.x, distance),
            basePoint.y
                + FixedMath.mulFixed(stepVector.y, distance));

        for (int r = 0; r < dots; r++)
        {
            Resources.ballSprites[dotColor].drawFrame(g, FixedMath.toInt(drawPoint.x),
                FixedMath.toInt(drawPoint.y), Graphics.VCENTER | Graphics.HCENTER);
            distance += FixedMath.toFixed(Resources.unitWidth << 1);

            drawPoint.set(basePoint.x
                    + FixedMath.mulFixed(stepVector.x, distance),
                basePoint.y
                    + FixedMath.mulFixed(stepVector.y, distance));
        }

        // Draws the first queued unit
        ListNode firstUnit;

        if ((firstUnit = UnitPool.head.next) != null && firstUnit != UnitPool.head)
            MapRenderer.drawEntity(g, firstUnit.entity);

        // Selects the launcher image and its transform for the current heading
        int direction = FixedMath.toInt(FixedMath.divFixed(heading + halfSector, sector)) % 16;

        ImageSprite launcherImage = Resources.launcherDiagonalSprite;
		if (direction % 2 == 1)
		{
			launcherImage = Resources.launcherSkewSprite;
		}
		else
		{
			if (direction % 4 == 0)
				launcherImage = Resources.launcherSprite;
		}

        int px = FixedMath.toInt(aimX);
        int py = FixedMath.toInt(aimY);

        Resources.iconSprite.drawFrame(g, px, py, Graphics.VCENTER | Graphics.HCENTER);
        launcherImage.drawFrame(g, px, py, Graphics.VCENTER | Graphics.HCENTER, directionTransforms[direction]);

        // Steps up to two nodes past the front unit, stepping back to the tail if the walk reaches
        // the head. With A, B, C, D it marks C and then B. With A and B it marks only B, and with
        // A alone it marks nothing.
        int steps = 0;
        ListNode node = UnitPool.head.next;

        while (steps < 2 && node != UnitPool.head)
        {
            node = node.next;
            steps++;
        }

        if (node == UnitPool.head)
            node = node.prev;

        // Draws markers for up to two units queued behind the first one
        if (node != null && node != UnitPool.head && node != UnitPool.head.next)
        {
            MapRenderer.drawMarker(g, node.entity);
            node = node.prev;
        }

        if (node != null && node != UnitPool.head && node != UnitPool.head.next)
            MapRenderer.drawMarker(g, node.entity);
    }
}
