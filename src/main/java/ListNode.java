/**
 * One entry in a singly linked list ended by a null next; NodeList walks it by following next.
 */
public class ListNode {

    public double value;
    public Vector3 mapU;
    public Vector3 mapV;
    public Vector3 mapW;
    public double left;
    public double right;
    public double weight;
    public ListNode next;
}
