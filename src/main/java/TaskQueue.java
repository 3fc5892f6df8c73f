/**
 * Keeps queued nodes behind a sentinel node, plus a gate flag; clear unlinks each node's entry,
 * then resets the sentinel and turns the gate off.
 */
final class TaskQueue {
    int size;
    Node pending = new Node();
    int readIndex;
    int writeIndex;
    int capacity;
    public Flag gate;

    public TaskQueue() {
        ListUtils.reset(pending);
        readIndex = 0;
        writeIndex = 0;
        gate = new Flag();
    }

    public final void clear() {
        Node node = pending.next;
        // unlink every queued entry, then reset the sentinel
        while (node != null) {
            // Stops on returning to the sentinel, so a circular list ends here as well as at null.
            if (node == pending) {
                break;
            }
            // Read before unlinking, since unlink may alter the links.
            Node next = node.next;
            node.entry.unlink();
            node = next;
        }
        ListUtils.reset(pending);

        this.gate.active = false;
    }
}
