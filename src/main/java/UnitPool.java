/**
 * Keeps pending units in a ring under a static head node. clearList creates the head on first use,
 * then walks the ring backwards, stopping each node's animation and handing the node to
 * GameScene.linkCell. spawnRandom takes a free cell, gives it a colour from randomRange(0, 6), and
 * inserts it before the head, so it joins the tail.
 */
public final class UnitPool
{
    static ListNode head;
    static int count;
    static int refillTimer;

    public static void clearList()
    {
        if (head == null)
        {
            LinkUtil.initSelfLinked(head = new ListNode());
            count = 0;
            refillTimer = 0;
        }

        ListNode node = head.prev;

        while (node != null && node != head)
        {
            Animation effect = null;

            if ((effect = node.entity.sprite) != null)
            {
                effect.playing = false;
                node.entity.sprite = null;
            }

            ListNode prev = node.prev;
            LinkUtil.remove(node);
            GameScene.linkCell(node);
            node = prev;
        }

        LinkUtil.initSelfLinked(head);
    }

    public static void spawnRandom(int event)
    {
        int cellIdx;

        if ((cellIdx = GameScene.findFreeCell()) != -1)
        {
            int color = RandomUtil.randomRange(0, 6);
            Actor cell = GameScene.getCell(cellIdx);
            OrbiterRules.initLaunch(cell, color, event);
            LinkUtil.insertBefore(head, cell.node);
        }
    }
}
