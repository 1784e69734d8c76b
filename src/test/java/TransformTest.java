/*
 * Tests Transform rotations, call order and SceneCamera's view matrix through point, which
 * transforms a vector in place with the same object as source and destination.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TransformTest {

    static final double EPS = 1e-9;

    static Vector3 point(Transform t, double x, double y, double z) {
        Vector3 p = new Vector3();
        p.x = x;
        p.y = y;
        p.z = z;
        t.transformPoint(p, p);
        return p;
    }

    static void assertVector(double x, double y, double z, Vector3 v) {
        assertEquals(x, v.x, EPS);
        assertEquals(y, v.y, EPS);
        assertEquals(z, v.z, EPS);
    }

    @Test
    void rotationsTurnEachAxisIntoTheNext() {
        Transform t = new Transform();
        // Each quarter turn carries one axis onto the next: Z takes x to y, X takes y to z, and Y
        // takes z to x.
        t.rotateZ(Math.PI / 2);
        assertVector(0, 1, 0, point(t, 1, 0, 0));
        t.identity();
        t.rotateX(Math.PI / 2);
        assertVector(0, 0, 1, point(t, 0, 1, 0));
        t.identity();
        t.rotateY(Math.PI / 2);
        assertVector(1, 0, 0, point(t, 0, 0, 1));
    }

    @Test
    void multiplyAppliesTheLeftTransformFirst() {
        Transform t = new Transform();
        // Translate, then rotate: (0, 0, 5) goes to (1, 0, 5), then the quarter turn about z gives
        // (0, 1, 5).
        t.translate(1, 0, 0);
        t.rotateZ(Math.PI / 2);
        assertVector(0, 1, 5, point(t, 0, 0, 5));

        t.identity();
        // Rotate first: the turn leaves (0, 0, 5) where it is, then the two translations give (1,
        // 0, 7).
        t.rotateZ(Math.PI / 2);
        t.translate(1, 0, 0);
        t.translate(0, 0, 2);
        assertVector(1, 0, 7, point(t, 0, 0, 5));
    }

    @Test
    void viewMatrixPutsTheCameraAtTheOriginLookingAlongZ() {
        SceneCamera camera = new SceneCamera();
        // The camera at (10, -20, 30) aims at a target (100, 100, 100) away, so the target ends on
        // the view axis at distance sqrt(30,000), about 173.2; roll about that axis moves neither
        // point.
        camera.translate(10, -20, 30);
        camera.setTarget(110, 80, 130);
        camera.setRoll(0.3);

        camera.computeViewMatrix();

        assertVector(0, 0, 0, point(camera.transform, 10, -20, 30));
        assertVector(0, 0, Math.sqrt(30000), point(camera.transform, 110, 80, 130));
    }
}
