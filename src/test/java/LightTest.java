/*
 * Checks Light on its own: loadPalette reading a 768-byte file of 256 six-bit RGB triples into
 * packed colours, and isVisibleTo honouring the models named in its Node list.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LightTest {

    @Test
    void loadPaletteScalesSixBitComponents(@TempDir Path dir) throws Exception {
        byte[] pal = new byte[768];
        // Entry 0 is (63, 32, 1); each value times 4 gives (252, 128, 4).
        pal[0] = 63; pal[1] = 32; pal[2] = 1;
        // The last entry is blue only, so it packs to plain 252.
        pal[765] = 0; pal[766] = 0; pal[767] = 63;
        Files.write(dir.resolve("test.pal"), pal);
        Light light = new Light();

        light.loadPalette(dir.toUri().toURL(), "test.pal");

        assertEquals(256, light.colorTable.length);
        assertEquals((252 << 16) + (128 << 8) + 4, light.colorTable[0]);
        assertEquals(0, light.colorTable[1]);
        assertEquals(252, light.colorTable[255]);
    }

    @Test
    void isVisibleToHonoursItsExclusionList() throws Exception {
        RenderApplet scene = new RenderApplet();
        scene.addModel("a");
        MeshViewer a = scene.lastModel;
        scene.addModel("b");
        MeshViewer b = scene.lastModel;
        scene.addModel("c");
        MeshViewer c = scene.lastModel;
        Light light = new Light();
        // With no head node the light reaches every model.
        assertTrue(light.isVisibleTo(a));

        // Nodes chain through next, each naming one model through scene; a and b are excluded, and
        // c is not.
        light.head = new Node();
        light.head.scene = a;
        light.head.next = new Node();
        light.head.next.scene = b;

        assertFalse(light.isVisibleTo(a));
        assertFalse(light.isVisibleTo(b));
        assertTrue(light.isVisibleTo(c));
    }
}
