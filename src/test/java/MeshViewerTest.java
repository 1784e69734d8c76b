/*
 * Tests MeshViewer on the corner model: mode and frame splitting, centring each axis, face and
 * vertex normals, crease flags, smoothing neighbour groups, and shading with attenuated and
 * excluded lights. Every test builds a new corner through addModel(name, 4, 2) and fills in the
 * vertex and face arrays that call allocates.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MeshViewerTest {

    static final double EPS = 1e-9;

    /** Two right triangles sharing the edge from (0,0,0) to (1,0,0): one in the z = 0 plane, one in y = 0. */
    static MeshViewer corner() {
        RenderApplet scene = new RenderApplet();
        scene.addModel("corner", 4, 2);
        MeshViewer model = scene.lastModel;
        // Vertex 0 is the origin, and vertices 1, 2 and 3 lie one unit along x, y and z.
        double[][] at = { { 0, 0, 0 }, { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
        for (int i = 0; i < 4; i++) {
            model.vertices[i].worldX = at[i][0];
            model.vertices[i].worldY = at[i][1];
            model.vertices[i].worldZ = at[i][2];
        }
        // Face 0 winds x before y, so its normal is +z; face 1 winds z before x, giving +y, as
        // normalsOfFacesAndVertices expects.
        int[][] faces = { { 0, 1, 2 }, { 0, 3, 1 } };
        for (int f = 0; f < 2; f++) {
            model.faces[f].vertexA = faces[f][0];
            model.faces[f].vertexB = faces[f][1];
            model.faces[f].vertexC = faces[f][2];
        }
        return model;
    }

    @Test
    void setModeSplitsModeAndFrame() {
        MeshViewer model = corner();
        // 3005 splits into mode 5 and frame 3000, and both reach every face.
        model.setMode(3005);
        assertEquals(5, model.mode);
        assertEquals(3000, model.frame);
        assertEquals(5, model.faces[1].mode);
        assertEquals(3000, model.faces[1].frame);

        // A value under 1000 keeps its mode but gets frame 1000, not 0.
        model.setMode(3);
        assertEquals(3, model.mode);
        assertEquals(1000, model.frame);
        assertEquals(1000, model.faces[0].frame);
    }

    @Test
    void centringMovesEachExtentAboutZero() {
        MeshViewer model = corner();
        // x spans 2 to 10, so its centre is 6 and the vertices move to -4 and 4; y and z span 0 to
        // 1 and centre at 0.5.
        model.vertices[1].worldX = 10;
        model.vertices[0].worldX = 2;
        model.vertices[2].worldX = 2;
        model.vertices[3].worldX = 2;

        // Each centre call returns the centre and shifts that axis of every vertex by it.
        assertEquals(6, model.centerX(), EPS);
        assertEquals(0.5, model.centerY(), EPS);
        assertEquals(0.5, model.centerZ(), EPS);

        assertEquals(-4, model.vertices[0].worldX, EPS);
        assertEquals(4, model.vertices[1].worldX, EPS);
        assertEquals(0.5, model.vertices[2].worldY, EPS);
        assertEquals(-0.5, model.vertices[2].worldZ, EPS);
        assertEquals(0.5, model.vertices[3].worldZ, EPS);
    }

    @Test
    void normalsOfFacesAndVertices() {
        MeshViewer model = corner();
        // buildVertexFaces runs first so that computeNormals can average each vertex over its
        // faces.
        model.buildVertexFaces();
        model.computeNormals();

        TransformTest.assertVector(0, 0, 1, model.faces[0].normal);
        TransformTest.assertVector(0, 1, 0, model.faces[1].normal);
        // Vertices 0 and 1 touch both faces, so their normal is (0, 1, 1) normalised; vertices 2
        // and 3 each touch one face and take its normal.
        double h = Math.sqrt(0.5);
        TransformTest.assertVector(0, h, h, model.vertices[0].normal);
        TransformTest.assertVector(0, h, h, model.vertices[1].normal);
        TransformTest.assertVector(0, 0, 1, model.vertices[2].normal);
        TransformTest.assertVector(0, 1, 0, model.vertices[3].normal);
    }

    @Test
    void markCreasesFlagsSharpCorners() {
        MeshViewer model = corner();
        // face 0 has its right angle at vertexA and 45 degrees at vertexB and vertexC
        model.markCreases(0.5);
        RenderSettings face = model.faces[0];
        assertArrayEquals(new boolean[] { true, false, true }, new boolean[] { face.edgeAB, face.edgeBC, face.edgeCA });

        // At -0.1 all three corners pass.
        model.markCreases(-0.1);
        assertArrayEquals(new boolean[] { true, true, true }, new boolean[] { face.edgeAB, face.edgeBC, face.edgeCA });

        // At 0.8 no corner passes and every flag is cleared again, so markCreases overwrites
        // earlier flags.
        model.markCreases(0.8);
        assertArrayEquals(new boolean[] { false, false, false }, new boolean[] { face.edgeAB, face.edgeBC, face.edgeCA });
    }

    @Test
    void setSmoothAngleListsNeighboursWithinTheAngle() {
        MeshViewer model = corner();
        // the two face normals are perpendicular, sqrt(2) apart
        model.setSmoothAngle(1.0);
        assertTrue(model.smoothed);
        assertArrayEquals(new int[] { 0 }, model.faces[0].neighbors);
        assertArrayEquals(new int[] { 1 }, model.faces[1].neighbors);

        model.setSmoothAngle(1.5);
        assertArrayEquals(new int[] { 0, 1 }, model.faces[0].neighbors);
        assertEquals(2, model.faces[1].neighborCount);
    }

    @Test
    void smoothingAveragesEachNeighbourGroup() {
        MeshViewer model = corner();
        model.setMode(4);
        model.setSmoothAngle(1.5);
        // View normals are set by hand, one facing +z and one +y, so the two faces get different
        // light from (0, 3, 6).
        model.faces[0].viewNormal.z = 1;
        model.faces[1].viewNormal.y = 1;
        model.faces[0].visible = model.faces[1].visible = true;
        Light light = new Light();
        light.translate(0, 3, 6);
        Offset3 ambient = new Offset3();
        // setSmoothAngle turned smoothing on, so it is switched off to get each face's own colour
        // first.
        model.smoothed = false;
        model.shade(light, ambient);
        int[] red = { model.faces[0].color >> 16, model.faces[1].color >> 16 };
        int[] lightRed = { model.faces[0].lightRed, model.faces[1].lightRed };
        assertNotEquals(red[0], red[1]);

        // With smoothing on, both faces get the integer mean of the two red values as a grey, and
        // the mean of the two lightRed values.
        model.smoothed = true;
        model.shade(light, ambient);

        for (RenderSettings face : model.faces) {
            assertEquals((red[0] + red[1]) / 2 * 0x010101, face.color);
            assertEquals((lightRed[0] + lightRed[1]) / 2, face.lightRed);
        }
    }

    @Test
    void shadeWithAnAttenuatedLightAndAnExcludedOne() {
        MeshViewer model = corner();
        model.setMode(4);
        RenderSettings face = model.faces[0];
        face.visible = true;
        face.viewNormal.z = 1;
        Light attenuated = new Light();
        // At distance 6 the face sits halfway through the 2 to 10 range, which gives 127 per
        // channel.
        attenuated.translate(0, 0, 6);
        attenuated.attenuated = true;
        attenuated.minRange = 2;
        attenuated.maxRange = 10;
        Light excluded = new Light();
        excluded.translate(0, 0, 3);
        // The excluded light's only node names this model, so it adds nothing here.
        excluded.head = new Node();
        excluded.head.scene = model;
        // Lights chain through next; shade is given the first light and takes the second as well.
        attenuated.next = excluded;
        Offset3 ambient = new Offset3();

        // distance 6 of 2 to 10 halves the light; the excluded light adds nothing
        model.shade(attenuated, ambient);
        assertEquals(0x7F7F7F, face.color);

        // closer than minRange the light is at full strength
        attenuated.translate(0, 0, 1);
        model.shade(attenuated, ambient);
        assertEquals(0xFFFFFF, face.color);

        // At 20, past maxRange, the attenuated light gives nothing and the face is black.
        attenuated.translate(0, 0, 20);
        model.shade(attenuated, ambient);
        assertEquals(0x000000, face.color);

        // With the exclusion list cleared, the second light, at distance 3 and not attenuated,
        // lifts the face to white by itself.
        excluded.head = null;
        model.shade(attenuated, ambient);
        assertEquals(0xFFFFFF, face.color);
    }
}
