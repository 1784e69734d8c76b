/*
 * Tests NodeList.summarize on three hand-built keys at frames 0, 10 and 20 with x values 0, 10 and
 * 40: it must count them, raise the applet's depthScale to the largest frame and fill in the
 * tangents.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NodeListTest {

    /**
     * Builds a key with only its frame and x set; its tangents start as zero vectors.
     */
    static ListNode key(double time, double x) {
        ListNode node = new ListNode();
        node.frame = time;
        node.point = new Vector3();
        node.point.x = x;
        node.tangentIn = new Vector3();
        node.tangentOut = new Vector3();
        return node;
    }

    @Test
    void summarizeCountsRaisesDepthScaleAndSetsTangents() {
        NodeList list = new NodeList();
        list.head = key(0, 0);
        list.head.next = key(10, 10);
        list.head.next.next = key(20, 40);
        RenderApplet applet = new RenderApplet();
        applet.depthScale = 5;

        list.summarize(applet);

        assertEquals(3, list.count);
        assertEquals(20, applet.depthScale);
        ListNode first = list.head, middle = first.next, last = middle.next;
        // the middle key's tangents span its neighbours; the end keys' follow from it
        assertEquals(20, middle.tangentIn.x, 1e-9);
        assertEquals(20, middle.tangentOut.x, 1e-9);
        assertEquals(5, first.tangentOut.x, 1e-9);
        assertEquals(35, last.tangentIn.x, 1e-9);
        assertEquals(0, middle.tangentIn.y, 1e-9);
        assertSame(middle, list.head.next);

        // A depthScale already above every key frame is left as it is.
        applet.depthScale = 50;
        list.summarize(applet);
        assertEquals(50, applet.depthScale);
    }
}
