/**
 * Linked-list node holding a frame number, a point, two tangents, and tension, continuity and bias
 * values.
 */
public class ListNode {

    public double frame;
    public Vector3 point;
    public Vector3 tangentIn;
    public Vector3 tangentOut;
    public double tension;
    public double continuity;
    public double bias;
    public ListNode next;
}
