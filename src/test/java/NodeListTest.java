import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NodeListTest {

    static ListNode key(double time, double x) {
        ListNode node = new ListNode();
        node.value = time;
        node.mapU = new Vector3();
        node.mapU.x = x;
        node.mapV = new Vector3();
        node.mapW = new Vector3();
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
        assertEquals(20, middle.mapV.x, 1e-9);
        assertEquals(20, middle.mapW.x, 1e-9);
        assertEquals(5, first.mapW.x, 1e-9);
        assertEquals(35, last.mapV.x, 1e-9);
        assertEquals(0, middle.mapV.y, 1e-9);
        assertSame(middle, list.head.next);

        applet.depthScale = 50;
        list.summarize(applet);
        assertEquals(50, applet.depthScale);
    }
}
