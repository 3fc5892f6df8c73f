/**
 * Owns one Node that starts as a ring linked only to itself.
 */
final class ListHolder {
    Node nodeList;
    
    public ListHolder() {
        this.nodeList = new Node();
        LinkUtil.initNodeRing(this.nodeList);
    }
}
