/**
 * Doubly linked node carrying an Actor; LinkUtil relinks it.
 */
final class ListNode {
    public ListNode prev;
    public ListNode next;
    public Actor entity;
}
