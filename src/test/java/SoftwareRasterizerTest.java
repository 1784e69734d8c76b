/*
 * Tests SoftwareRasterizer on a 10 × 10 white buffer with a row stride of 10. Vertex positions are
 * 16.16 fixed point, so at multiplies by 65,536. fillTriangle and shadeTriangle receive the same
 * triangle in different vertex orders, and both must give exactly the coverage assertTriangle
 * expects.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SoftwareRasterizerTest {

    static Vertex at(double x, double y) {
        Vertex v = new Vertex();
        v.worldX = x * 65536;
        v.worldY = y * 65536;
        return v;
    }

    static int[] white() {
        int[] pixels = new int[100];
        Arrays.fill(pixels, 0xFFFFFF);
        return pixels;
    }

    /** The triangle (2,2), (8,2), (2,8) covers the pixels with x + y <= 9 on rows 2 to 7, and no others. */
    static void assertTriangle(int[] pixels, int colour) {
        for (int y = 0; y < 10; y++)
            for (int x = 0; x < 10; x++) {
                boolean inside = y >= 2 && y <= 7 && x >= 2 && x + y <= 9;
                assertEquals(inside ? colour : 0xFFFFFF, pixels[y * 10 + x], x + "," + y);
            }
    }

    @Test
    void fillTriangleCoversItsPixelsAndNoOthers() {
        int[] pixels = white();

        // The vertices are given with the top-left corner last, so the fill must not depend on
        // their order.
        new SoftwareRasterizer().fillTriangle(pixels, 10, at(2, 8), at(8, 2), at(2, 2), 0x123456);

        assertTriangle(pixels, 0x123456);
    }

    @Test
    void shadeTriangleBlendsColourAndBackground() {
        int[] pixels = white();

        new SoftwareRasterizer().shadeTriangle(pixels, 10, at(2, 2), at(8, 2), at(2, 8), 0xFF0000, 128);

        // each channel is colour * 128 / 256 plus background * 127 / 256
        assertTriangle(pixels, 0xFD7E7E);
    }

    @Test
    void drawLineIsClippedToItsWindow() {
        int[] pixels = white();
        SoftwareRasterizer rasterizer = new SoftwareRasterizer();

        // Runs along row 4 from x = -5 to 20 and is clipped to the window 0..9; only x 0 to 8
        // darken, so x = 9 stays white.
        rasterizer.drawLine(pixels, 10, -5 << 16, 4 << 16, 20 << 16, 4 << 16, 0x000000, 0, 0, 9, 9);
        // Lies wholly above the buffer, on rows -8 to -1, and draws nothing.
        rasterizer.drawLine(pixels, 10, 2 << 16, -8 << 16, 7 << 16, -1 << 16, 0x000000, 0, 0, 9, 9);

        for (int y = 0; y < 10; y++)
            for (int x = 0; x < 10; x++)
                assertEquals(y == 4 && x < 9 ? 0x000000 : 0xFFFFFF, pixels[y * 10 + x] & 0xFFFFFF, x + "," + y);
    }
}
