public class NodeList {

    public ListNode head;
    public int count;

    /**
     * Counts the list, runs the pairwise frame comparison, raises applet.depthScale to the largest
     * key frame and then computes tangents; depthScale is only ever raised here, never reset.
     */
    public final void summarize(RenderApplet applet) {
        SplineTangents tangents = new SplineTangents();

        // The local count shadows the field; it is copied back so that the field matches the list
        // length after the call.
        int count = 0;
        for (ListNode node = head; node != null; node = node.next) {
            count++;
        }
        this.count = count;

        sortByFrame(head, count);

        // Find max frame for scaling
        for (ListNode node = head; node != null; node = node.next) {
            if (node.frame > applet.depthScale) {
                applet.depthScale = node.frame;
            }
        }

        // Compute spline tangents
        tangents.computeTangents(head, count);
    }

    // Compares node pairs by frame; the swap only exchanges the local references,
    // so the list itself is left unchanged
    private final void sortByFrame(ListNode head, int n) {
        for (int i = 0; i < n; i++) {
            for (int j = i; j < n - 1; j++) {
                // Get node i
                ListNode nodeA = head;
                for (int k = 0; k < i; k++) {
                    nodeA = nodeA.next;
                }
                // Get node j
                ListNode nodeB = head;
                for (int k = 0; k < j; k++) {
                    nodeB = nodeB.next;
                }

                if (nodeA.frame > nodeB.frame) {
                    ListNode tmp = nodeA;
                    nodeA = nodeB;
                    nodeB = tmp;
                }
            }
        }
    }
}
