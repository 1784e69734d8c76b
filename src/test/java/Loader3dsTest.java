/*
 * Builds small 3DS files byte by byte in a temporary directory and loads each into a fresh
 * RenderApplet through Loader3ds. chunk writes the little-endian header, a 2-byte id and a 4-byte
 * length that counts the header itself, followed by the nested parts. object wraps a
 * null-terminated name, a vertex list and a face list in the 0x4000, 0x4100, 0x4110 and 0x4120
 * chunks. The tests check the axis swap, face indices and edge flags, counts and indices read as
 * unsigned, and that a missing or non-3DS file leaves the scene empty.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Loader3dsTest {

    /**
     * JUnit injects a fresh directory for each test, and load writes every file there.
     */
    @TempDir
    Path dir;

    static byte[] chunk(int id, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts)
            body.writeBytes(part);
        // The length covers the 6-byte header, so a 4-byte body gives 10.
        ByteBuffer b = ByteBuffer.allocate(6 + body.size()).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) id).putInt(6 + body.size()).put(body.toByteArray());
        return b.array();
    }

    static byte[] object(String name, float[] xyz, int[] faces) {
        ByteBuffer v = ByteBuffer.allocate(2 + 4 * xyz.length).order(ByteOrder.LITTLE_ENDIAN);
        // Vertex count, then three floats per vertex.
        v.putShort((short) (xyz.length / 3));
        for (float f : xyz)
            v.putFloat(f);
        ByteBuffer f = ByteBuffer.allocate(2 + 2 * faces.length).order(ByteOrder.LITTLE_ENDIAN);
        // Face count, then four shorts per face: three vertex indices and a flags word.
        f.putShort((short) (faces.length / 4));
        for (int i : faces)
            f.putShort((short) i);
        return chunk(0x4000, (name + "\0").getBytes(), chunk(0x4100, chunk(0x4110, v.array()), chunk(0x4120, f.array())));
    }

    RenderApplet load(String file, byte[] content) throws Exception {
        Files.write(dir.resolve(file), content);
        RenderApplet scene = new RenderApplet();
        // The loader gets the directory URL and the file name separately.
        new Loader3ds().loadScene(scene, dir.toUri().toURL(), file);
        return scene;
    }

    @Test
    void readsObjectsAxesFacesAndEdgeFlags() throws Exception {
        // A version chunk placed before the mesh chunk, which the loader has to get past to reach
        // the objects.
        byte[] version = chunk(0x0002, new byte[] { 3, 0, 0, 0 });
        RenderApplet scene = load("two.3ds", chunk(0x4D4D, version, chunk(0x3D3D,
                object("first", new float[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 }, new int[] { 0, 1, 2, 5 }),
                object("second", new float[] { 0, 0, 0, 1, 0, 0, 0, 1, 0, -1, -2, -3 }, new int[] { 2, 3, 1, 2, 0, 1, 3, 7 }))));

        MeshViewer first = scene.firstModel;
        assertEquals("first", first.name);
        assertEquals(3, first.vertexCount);
        assertEquals(1, first.faceCount);
        // file (x, y, z) becomes (x, -z, y)
        assertEquals(1, first.vertices[0].worldX);
        assertEquals(-3, first.vertices[0].worldY);
        assertEquals(2, first.vertices[0].worldZ);
        assertEquals(7, first.vertices[2].worldX);
        assertEquals(-9, first.vertices[2].worldY);
        assertEquals(8, first.vertices[2].worldZ);
        RenderSettings face = first.faces[0];
        assertArrayEquals(new int[] { 0, 1, 2 }, new int[] { face.vertexA, face.vertexB, face.vertexC });
        // Flags 5 is binary 101: bit 0 sets edgeAB, bit 1 edgeBC and bit 2 edgeCA.
        assertArrayEquals(new boolean[] { true, false, true }, new boolean[] { face.edgeAB, face.edgeBC, face.edgeCA });

        // Objects are linked in file order, the second ending the list.
        MeshViewer second = first.next;
        assertSame(scene.lastModel, second);
        assertEquals("second", second.name);
        assertEquals(4, second.vertexCount);
        assertEquals(2, second.faceCount);
        face = second.faces[0];
        assertArrayEquals(new int[] { 2, 3, 1 }, new int[] { face.vertexA, face.vertexB, face.vertexC });
        // Flags 2 sets only edgeBC; flags 7 on the next face sets all three.
        assertArrayEquals(new boolean[] { false, true, false }, new boolean[] { face.edgeAB, face.edgeBC, face.edgeCA });
        face = second.faces[1];
        assertArrayEquals(new int[] { 0, 1, 3 }, new int[] { face.vertexA, face.vertexB, face.vertexC });
        assertArrayEquals(new boolean[] { true, true, true }, new boolean[] { face.edgeAB, face.edgeBC, face.edgeCA });
    }

    @Test
    void readsCountsAndIndicesAsUnsigned() throws Exception {
        // 40,000 vertices exceed 32,767, so the count and index 39,999 are shorts with the top bit
        // set, which read negative unless taken as unsigned.
        float[] xyz = new float[3 * 40000];
        // Only vertex 39,999 has a non-zero x, proving the index reaches the right vertex.
        xyz[3 * 39999] = 5;
        MeshViewer big = load("big.3ds", chunk(0x4D4D, chunk(0x3D3D,
                object("big", xyz, new int[] { 0, 1, 39999, 0x8001 })))).firstModel;

        assertEquals(40000, big.vertexCount);
        RenderSettings face = big.faces[0];
        assertEquals(39999, face.vertexC);
        assertEquals(5, big.vertices[face.vertexC].worldX);
        // Flags 0x8001 has the top bit and bit 0 set, and only edgeAB follows.
        assertArrayEquals(new boolean[] { true, false, false }, new boolean[] { face.edgeAB, face.edgeBC, face.edgeCA });
    }

    @Test
    void missingOrForeignFileAddsNoModel() throws Exception {
        RenderApplet scene = new RenderApplet();
        // No file exists under this name: loading returns normally and adds no model.
        new Loader3ds().loadScene(scene, dir.toUri().toURL(), "missing.3ds");
        assertNull(scene.firstModel);

        // A file that is not 3DS data also adds none.
        assertNull(load("notes.3ds", "plain words, not a mesh".getBytes()).firstModel);
    }
}
