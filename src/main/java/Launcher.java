import javax.microedition.lcdui.Graphics;

////////////////////////////////////////////////////////////////////////////////
// Launcher -- Player aiming and firing.
// Tracks the aim position and heading, and the queue of pending units.
////////////////////////////////////////////////////////////////////////////////
public final class Launcher
{
    // Maps logical frame slot (0..15) to sprite frame index -- 8 frames
    private static final int[] frameTable = new int[] { 0, 0, 0, 4, 5, 5, 5, 2, 3, 3, 3, 7, 6, 6, 6, 1 };
    private static int angle;
    public static int shots;
    private static int lastIndex;

    static int aimX;
    static int aimY;
    private static int timer;
    private static int heading;
    private static int scale;
    private static int offset;

	static
	{
		scale = FixedMath.divFixed(FixedMath.toFixed(360), FixedMath.toFixed(16));
		offset = FixedMath.divFixed(scale, FixedMath.toFixed(2));
	}

	private static Vec2 tmpVector = new Vec2();
	private static Vec2 aimVector = new Vec2(0, 0);
	private static Vec2 spinVector = new Vec2();
	private static Vec2 stepVector = new Vec2();
	private static Vec2 orbitVector = new Vec2();
	private static Vec2 basePoint = new Vec2();
	private static Vec2 drawPoint = new Vec2();

    public static int currentFrame()
    {
        return FixedMath.toInt(FixedMath.divFixed(heading + offset, scale)) % 16 * scale;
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
        timer = 5120;

        aimX = (GameConfig2.screenWidth / 2) << 10;
        aimY = (GameConfig2.screenHeight / 2) << 10;

        lastIndex = -1;
        shots = 0;
        angle = heading = FixedMath.toFixed(270);

        StageConfig.setStage(0);
    }

    static void spawnUnit(Actor unit, int life)
    {
        tmpVector.setPolar(heading);

        tmpVector.x = FixedMath.mulFixed(tmpVector.x, timer);
        tmpVector.y = FixedMath.mulFixed(tmpVector.y, timer);

        OrbiterRules.initEntering(unit, aimX + tmpVector.x, aimY + tmpVector.y, heading,
            life, unit.hp, unit.event);

        GameScene.linkBodyToPending(unit);
    }

    public static void resetAim()
    {
        lastIndex = -1;
        advanceAim();
    }

	private static void advanceAim()
	{
		Cursor candidate;
		int probe = lastIndex;

		while (true)
		{
			probe = (probe + 1) % Arena.cursors.length;
			candidate = Arena.cursors[probe];

			if (candidate.isVisible())
			{
				lastIndex = probe;
				break;
			}
		}

		Vec2 target = aimVector;
		candidate.readPosition(target);

		int x = target.x;
		int y = target.y;

		aimX = x;
		aimY = y;
	}

	static void update(Frame frame)
	{
		shots += frame.delta;

		int turnLeft = 0;
		int turnRight = 0;
		int oldHeading = angle;

		if (KeyState.isPressed(1048576) || KeyState.isPressed(524288) || KeyState.isPressed(131072))
			advanceAim();

		if (KeyState.isDown(64) || KeyState.isPressed(64))
			turnLeft = -FixedMath.mulFixed(FixedMath.toFixed(60), frame.dt);

		if (KeyState.isDown(32) || KeyState.isPressed(32))
			turnRight = FixedMath.mulFixed(FixedMath.toFixed(60), frame.dt);

		// half turn
		if (KeyState.isPressed(128))
		{
			turnLeft = 184320;
			turnRight = 0;
		}

		// move the first two queued units to the back of the queue
		if (KeyState.isPressed(256))
		{
            if (!LinkUtil.isSelfLinked(UnitPool.head))
            {
                ListNode first = UnitPool.head.next;
                ListNode second = first.next;

                if (second != first && second != UnitPool.head)
                {
                    LinkUtil.remove(first);
                    LinkUtil.remove(second);

                    LinkUtil.insertBefore(UnitPool.head, first);
                    LinkUtil.insertBefore(UnitPool.head, second);
                }
            }
        }

        oldHeading += turnLeft + turnRight;

        if (KeyState.isDown(16) && shots > StageConfig.getWidth())
        {
            shots = 0;
            StageConfig.trySpawn();
        }

		if (oldHeading != angle)
		{
			int target = oldHeading;
			if (target < 0)
				target += 368640;
			else if (target >= 368640)
				target -= 368640;

			angle = target;
			heading = target;
		}

		int slot = 0;
		Frame inner = frame;
		ListNode node = UnitPool.head.next;

		while (node != null && node != UnitPool.head)
		{
			inner.index = slot + 1;

			Actor slotObj = node.entity;
			node = OrbiterRules.updateOrbiter(slotObj, inner);
			slot++;
		}

		UnitPool.count = slot;
		inner.index = 0;

		if (UnitPool.count < 3)
		{
			if (UnitPool.cursor > 0)
			{
				UnitPool.cursor -= inner.delta;
			}
			else
			{
                StageConfig.spawnEnemy();
                UnitPool.cursor = StageConfig.getHeight();
            }
        }
    }

    public static void applyTick(Frame frame)
    {
        StageConfig.update(frame);
        OrbiterRules.tickOrbiters(UnitPool.head, frame);
    }

    public static void render(Graphics g)
    {
        getAim(spinVector);

        Vec2 origin = spinVector;
        int heading1 = heading;
        int drawMode = 6;
        Vec2 base = origin;
        Graphics gfx = g;
        int radius = 1;

        if (StageConfig.stage == 1)
        {
            radius = 3;
            if (UnitPool.head.next != UnitPool.head && UnitPool.head.next.entity.event == -1)
                drawMode = UnitPool.head.next.entity.hp;
        }

        // dots along the aim direction
        stepVector.setPolar(heading1);
        int s = FixedMath.toFixed(Resources.limitValue + 7);

        orbitVector.setPolar(heading1);
        orbitVector.x = FixedMath.mulFixed(orbitVector.x, s);
        orbitVector.y = FixedMath.mulFixed(orbitVector.y, s);

        basePoint.set(base.x + orbitVector.x, base.y + orbitVector.y);

        drawPoint.set(basePoint.x
                + FixedMath.mulFixed(stepVector.x, s),
            basePoint.y
                + FixedMath.mulFixed(stepVector.y, s));

        for (int r = 0; r < radius; r++)
        {
            Resources.ballSprites[drawMode].drawFrame(gfx, FixedMath.toInt(drawPoint.x),
                FixedMath.toInt(drawPoint.y), 3);
            s += FixedMath.toFixed(Resources.limitValue << 1);

            drawPoint.set(basePoint.x
                    + FixedMath.mulFixed(stepVector.x, s),
                basePoint.y
                    + FixedMath.mulFixed(stepVector.y, s));
        }

        // Draws the first queued unit
        Graphics canvas2 = g;
        ListNode firstUnit;

        if ((firstUnit = UnitPool.head.next) != null && firstUnit != UnitPool.head)
            MapRenderer.drawEntity(canvas2, firstUnit.entity);

        // Selects the aim sprite and frame for the current heading
        int frameIdx = FixedMath.toInt(FixedMath.divFixed(heading + offset, scale)) % 16;

        ImageSprite hit = Resources.hitSprite3;
		if (frameIdx % 2 == 1)
		{
			hit = Resources.hitSprite2;
		}
		else
		{
			if (frameIdx % 4 == 0)
				hit = Resources.hitSprite;
		}

        int px = FixedMath.toInt(aimX);
        int py = FixedMath.toInt(aimY);

        Resources.iconSprite.drawFrame(g, px, py, 3);
        hit.drawFrame(g, px, py, 3, frameTable[frameIdx]);

        Graphics canvas3 = g;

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
            MapRenderer.drawMarker(canvas3, node.entity);
            node = node.prev;
        }

        if (node != null && node != UnitPool.head && node != UnitPool.head.next)
            MapRenderer.drawMarker(canvas3, node.entity);
    }
}
