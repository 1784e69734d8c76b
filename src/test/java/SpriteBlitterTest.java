/*
 * Tests SpriteBlitter clipping, colour keying and blending on a 10 × 10 surface filled with BACK.
 * The 4 × 4 sprite holds the distinct values 1 to 16, so assertBlit can predict each surface pixel
 * from its offset to the sprite position and catch any misplaced, missing or stray pixel.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SpriteBlitterTest {

    static final int BACK = 0x777777;

    /** A 4x4 sprite whose pixels are 1 to 16, on a 10x10 surface. */
    static SpriteBlitter sprite() {
        SpriteBlitter sprite = new SpriteBlitter(4, 4);
        for (int i = 0; i < 16; i++)
            sprite.pixels[i] = i + 1;
        // setSurfaceSize gives the clipping bounds, and setPosition then places the sprite within
        // them.
        sprite.setSurfaceSize(10, 10);
        return sprite;
    }

    static int[] surface() {
        int[] surface = new int[100];
        Arrays.fill(surface, BACK);
        return surface;
    }

    /** Blits at (x, y) and checks that exactly the sprite pixels inside the surface were copied. */
    static void assertBlit(SpriteBlitter sprite, int x, int y) {
        int[] surface = surface();
        sprite.setPosition(x, y);
        sprite.blitOpaque(surface);
        for (int sy = 0; sy < 10; sy++)
            for (int sx = 0; sx < 10; sx++) {
                int u = sx - x, v = sy - y;
                // Sprite pixel (u, v) holds v × 4 + u + 1; anything outside the sprite keeps BACK.
                int expected = u >= 0 && u < 4 && v >= 0 && v < 4 ? v * 4 + u + 1 : BACK;
                assertEquals(expected, surface[sy * 10 + sx], "at " + x + "," + y + " pixel " + sx + "," + sy);
            }
    }

    @Test
    void clipsOnEachSide() {
        SpriteBlitter sprite = sprite();
        // Fully inside, then crossing the left, top, right and bottom edges, then hanging over the
        // top-left and bottom-right corners.
        assertBlit(sprite, 3, 3);
        assertBlit(sprite, -2, 3);
        assertBlit(sprite, 3, -3);
        assertBlit(sprite, 8, 5);
        assertBlit(sprite, 5, 9);
        assertBlit(sprite, -3, -3);
        assertBlit(sprite, 9, 9);

        int[] surface = surface();
        // Positions wholly right of and wholly above the surface must leave it untouched.
        sprite.setPosition(10, 0);
        sprite.blitOpaque(surface);
        sprite.setPosition(0, -4);
        sprite.blitOpaque(surface);
        assertArrayEquals(surface(), surface);
    }

    @Test
    void colorKeySkipsMatchingPixelsWhateverTheirTopByte() {
        SpriteBlitter sprite = sprite();
        // Sprite pixel (1, 1), with a non-zero top byte over the key value 7.
        sprite.pixels[5] = 0xAB000007;
        sprite.setColorKey(7);
        int[] surface = surface();
        // Shifted one column left: surface x 0..2 show sprite columns 1..3, and sprite column 0 is
        // cut off.
        sprite.setPosition(-1, 0);

        sprite.blitOpaque(surface);

        assertEquals(2, surface[0]);
        assertEquals(4, surface[2]);
        // Row 1: sprite pixel (1, 1) is keyed despite its top byte, and (2, 1) is a plain 7, which
        // is also keyed.
        assertEquals(BACK, surface[10]);
        assertEquals(BACK, surface[11]);
        assertEquals(8, surface[12]);
        assertEquals(10, surface[20]);
        // The sprite ends at x = 2, so x = 3 is untouched.
        assertEquals(BACK, surface[3]);
    }

    @Test
    void blitShadedAndBlitAlphaBlend() {
        SpriteBlitter sprite = new SpriteBlitter(1, 1);
        sprite.setSurfaceSize(2, 1);
        int[] surface = { 0x0000FF, 0x0000FF };

        sprite.pixels[0] = 0xFF0000;
        sprite.blitShaded(surface, 128);
        // red 255 * 128 / 256 over blue 255 * 127 / 256
        assertEquals(0x7F007E, surface[0]);

        // The alpha 0x80 in the top byte sets the weight.
        sprite.pixels[0] = 0x80FFFFFF;
        sprite.setPosition(1, 0);
        sprite.blitAlpha(surface);
        // white weighted by its alpha 0x80 over blue weighted by 0x7F
        assertEquals(0x7F7FFE, surface[1]);
    }
}
