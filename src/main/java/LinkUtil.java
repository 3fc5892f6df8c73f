/**
 * Pointer helpers for doubly linked ListNode chains that may end in null or close into a ring on
 * themselves; insert and remove check each neighbour for null before relinking it.
 */
public final class LinkUtil {
    public static void clearLinks(final ListNode listNode) {
        listNode.prev = null;
        listNode.next = null;
    }
    
    public static void initSelfLinked(final ListNode listNode) {
        listNode.prev = listNode;
        listNode.next = listNode;
    }
    
    public static boolean isSelfLinked(final ListNode listNode) {
        return listNode.prev == listNode && listNode.next == listNode;
    }
    
    /**
     * listNode takes next's old predecessor; if next has none, listNode is left with a null prev
     * and becomes the head.
     */
    public static void insertBefore(final ListNode next, final ListNode listNode) {
        listNode.next = next;
        listNode.prev = next.prev;
        if (listNode.next != null) {
            listNode.next.prev = listNode;
        }
        if (listNode.prev != null) {
            listNode.prev.next = listNode;
        }
    }
    
    public static void insertAfter(final ListNode prev, final ListNode listNode) {
        listNode.prev = prev;
        listNode.next = prev.next;
        if (listNode.prev != null) {
            listNode.prev.next = listNode;
        }
        if (listNode.next != null) {
            listNode.next.prev = listNode;
        }
    }
    
    /**
     * Joins the two neighbours to each other, then nulls both of the node's own links, so
     * isSelfLinked is false afterwards.
     */
    public static void remove(final ListNode listNode) {
        if (listNode.prev != null) {
            listNode.prev.next = listNode.next;
        }
        if (listNode.next != null) {
            listNode.next.prev = listNode.prev;
        }
        clearLinks(listNode);
    }
    
    /**
     * Returns the entity of the node before this one, not this node's own; null when there is no
     * predecessor.
     */
    public static Actor getEntity(final ListNode listNode) {
        if (listNode.prev != null) {
            return listNode.prev.entity;
        }
        return null;
    }
    
    public static void initNodeRing(final Node listNode) {
        listNode.prev = listNode;
        listNode.next = listNode;
    }
}
