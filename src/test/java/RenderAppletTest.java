/*
 * Tests RenderApplet at scene level: copyModel duplicating a model after its original,
 * prepareScene adding a camera only when none exists, render culling back faces and sorting
 * visible faces deepest first, and setMaxDepth reaching every face. addTriangles gives each face
 * three vertices of its own, at (0, 0, d), (1, 0, d) and (0, 1, d).
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RenderAppletTest {

    /** Adds a model whose faces are unit right triangles facing the default camera at the given depths. */
    static MeshViewer addTriangles(RenderApplet scene, String name, double... depths) {
        scene.addModel(name, 3 * depths.length, depths.length);
        MeshViewer model = scene.lastModel;
        for (int f = 0; f < depths.length; f++) {
            for (int k = 0; k < 3; k++) {
                model.vertices[3 * f + k].worldX = k == 1 ? 1 : 0;
                model.vertices[3 * f + k].worldY = k == 2 ? 1 : 0;
                model.vertices[3 * f + k].worldZ = depths[f];
            }
            // Face f uses vertices 3f to 3f + 2, so face 1 holds 3, 4 and 5.
            model.faces[f].vertexA = 3 * f;
            model.faces[f].vertexB = 3 * f + 1;
            model.faces[f].vertexC = 3 * f + 2;
        }
        return model;
    }

    @Test
    void copyModelCopiesPointsFacesAndFlags() {
        RenderApplet scene = new RenderApplet();
        MeshViewer original = addTriangles(scene, "box", 100, 200);
        // points are a separate array from vertices, and the copy must carry this change too.
        original.points[4].worldY = 7;
        original.faces[1].edgeAB = true;
        original.faces[1].edgeCA = true;
        // 3004 gives mode 4 and frame 3000, which are checked on the copy's face.
        original.setMode(3004);
        original.translate(1, 2, 3);

        scene.copyModel("box", "copy");

        MeshViewer copy = scene.lastModel;
        assertNotSame(original, copy);
        assertSame(copy, original.next);
        assertEquals("copy", copy.name);
        assertEquals(6, copy.vertexCount);
        assertEquals(2, copy.faceCount);
        // Vertex 4 is face 1's second vertex, at (1, 0, 200).
        assertEquals(1, copy.vertices[4].worldX);
        assertEquals(200, copy.vertices[4].worldZ);
        assertEquals(7, copy.points[4].worldY);
        // The copy owns new vertex objects rather than sharing them.
        assertNotSame(original.vertices[4], copy.vertices[4]);
        RenderSettings face = copy.faces[1];
        assertArrayEquals(new int[] { 3, 4, 5 }, new int[] { face.vertexA, face.vertexB, face.vertexC });
        assertArrayEquals(new boolean[] { true, false, true }, new boolean[] { face.edgeAB, face.edgeBC, face.edgeCA });
        assertEquals(4, face.mode);
        assertEquals(3000, face.frame);
        assertEquals(3, copy.translation.z);
    }

    @Test
    void prepareSceneAddsADefaultCameraOnlyWhereThereIsNone() {
        RenderApplet bare = new RenderApplet();
        addTriangles(bare, "m", 100);
        bare.prepareScene();
        // Without a camera, a single default one is added and the scene is marked initialized.
        assertNotNull(bare.firstCamera);
        assertSame(bare.firstCamera, bare.lastCamera);
        assertTrue(bare.initialized);

        RenderApplet withCamera = new RenderApplet();
        addTriangles(withCamera, "m", 100);
        withCamera.addCamera("own");
        SceneCamera own = withCamera.firstCamera;
        withCamera.prepareScene();
        assertSame(own, withCamera.firstCamera);
        assertNull(own.next);
    }

    @Test
    void drawCullsBackFacesAndSortsDeepestFirst() {
        RenderApplet scene = new RenderApplet();
        MeshViewer model = addTriangles(scene, "m", 100, 300, 200, 150);
        // the last face is wound the other way round, so it faces away from the camera
        model.faces[3].vertexB = 11;
        model.faces[3].vertexC = 10;
        scene.prepareScene();
        // Looking along +z, larger z is deeper: the faces at 300, 200 and 100 come out in that
        // order, and the reversed face is dropped.
        scene.lastCamera.setTarget(0, 0, 1);
        int[] pixels = new int[100 * 100];

        scene.render(pixels, 100, 100, 50, 50, 0);

        assertEquals(3, scene.visibleFaceCount);
        assertSame(model.faces[1], scene.sortedFaces[0]);
        assertSame(model.faces[2], scene.sortedFaces[1]);
        assertSame(model.faces[0], scene.sortedFaces[2]);
        assertFalse(model.faces[3].visible);

        // With lighting off, the reversed face is drawn as well; at depth 150 it sorts between 200
        // and 100.
        model.disableLighting();
        scene.render(pixels, 100, 100, 50, 50, 0);
        assertEquals(4, scene.visibleFaceCount);
        assertSame(model.faces[1], scene.sortedFaces[0]);
        assertSame(model.faces[3], scene.sortedFaces[2]);

        model.enableLighting();
        // Lighting is back on, but a hidden model contributes no faces at all.
        model.hide();
        scene.render(pixels, 100, 100, 50, 50, 0);
        assertEquals(0, scene.visibleFaceCount);
    }

    @Test
    void setMaxDepthStampsEveryFace() {
        RenderApplet scene = new RenderApplet();
        MeshViewer first = addTriangles(scene, "a", 100, 200);
        MeshViewer second = addTriangles(scene, "b", 100);

        // Stores the depth on the scene and copies it to each face of each model.
        scene.setMaxDepth(1234);

        assertEquals(1234, scene.maxDepth);
        assertEquals(1234, first.faces[0].maxDepth);
        assertEquals(1234, first.faces[1].maxDepth);
        assertEquals(1234, second.faces[0].maxDepth);
    }
}
