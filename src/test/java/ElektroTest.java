/*
 * Runs the elektro demo end to end through an AppletViewer whose base URL is the compiled classes
 * directory. Each run passes Width, Height and a loop parameter, and waits for the demo's loaded
 * flag before checking anything. One test inspects the loaded scenes and sprites. Others register
 * FrameWatcher as an image consumer; it sorts each delivered frame into a scene window by elapsed
 * time and keeps per-window colour maxima for the assertions. The key test compares a demo that
 * never loaded with a loaded one, and after each test stopDemo stops the render thread if it
 * exists and disposes both windows.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The demo's jobs, run as the browser would: elektro started through the stand-in host with the shipped data. */
class ElektroTest {

    /**
     * Passed as the Width and Height parameters; the white-background check uses their product,
     * 128,000 pixels, half of which is 64,000.
     */
    static final int WIDTH = 500, HEIGHT = 256;
    // scene windows of the sequence, in ms after its start: water, spheres, cubes, wires
    static final int[] SCENE_START = { 0, 13489, 27690, 41890 };
    /**
     * End of the wires window; also the base of the join and wait timeouts below, and, with MARGIN
     * added, the point after which FrameWatcher files frames under window 4.
     */
    static final int SEQUENCE_END = 55075;
    /**
     * Trimmed from both ends of every window so frames close to a scene change count for neither
     * scene; the water window, for example, counts only from 300 to 13,189 ms.
     */
    static final int MARGIN = 300;

    /**
     * Held in a field so stopDemo can shut down whatever the test started, even after a failed
     * assertion.
     */
    elektro applet;

    /** Starts the demo through the stand-in host and waits until it has loaded. */
    elektro startDemo(String loop) throws Exception {
        AppletViewer viewer = new AppletViewer(new File("target/classes").toURI().toURL());
        viewer.parameters.put("Width", "" + WIDTH);
        viewer.parameters.put("Height", "" + HEIGHT);
        viewer.parameters.put("loop", loop);
        applet = new elektro();
        viewer.start(applet);
        // waitFor asserts at the end, so a demo that has not set loaded within 20 s fails here
        // instead of letting later steps run on half-loaded data.
        waitFor(() -> applet.loaded, 20000);
        return applet;
    }

    /**
     * Polls every 20 ms until the condition holds or the deadline passes, then checks it one last
     * time, so a condition that turns true during the final sleep still passes.
     */
    void waitFor(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    @AfterEach
    void stopDemo() {
        // A null thread means the demo never got that far, so stop is skipped; the windows are
        // disposed separately because they exist only once screen has been set.
        if (applet != null && applet.thread != null)
            applet.stop();
        if (applet != null && applet.screen != null) {
            applet.screen.fullscreenWindow.dispose();
            applet.screen.dispose();
        }
    }

    /** Counts what each frame shows, by the scene window it falls in. */
    static class FrameWatcher implements ImageConsumer {
        final elektro demo;
        /**
         * RGB of the water model's first texel with alpha masked off; pixels of exactly this
         * colour count as water grey.
         */
        final int textureGrey;
        /**
         * The demo's startTime as seen on the first frame; the window-4 test measures from it,
         * while the scene windows use the current startTime.
         */
        long firstStart;
        int frames;
        // per scene window (4 = after the first 55 s): the most pixels of each kind in one frame
        final int[] grey = new int[5], blue = new int[5], red = new int[5], black = new int[5];
        /**
         * Fewest pure-white pixels in any counted frame, whatever its window.
         */
        int leastWhite = Integer.MAX_VALUE;

        FrameWatcher(elektro demo) {
            this.demo = demo;
            textureGrey = demo.waterScene.firstModel.texels[0] & 0xFFFFFF;
        }

        /**
         * Each call counts as one frame: it picks a window, tallies five colour classes over w × h
         * pixels read as one run from off, and folds the tallies into the per-window maxima.
         */
        public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scan) {
            if (firstStart == 0)
                firstStart = demo.startTime;
            long now = System.currentTimeMillis();
            // -1 marks a frame not yet placed; once more than 55,375 ms have passed since the
            // first start every frame goes to window 4, otherwise the loop below looks for a
            // window containing t.
            int scene = now - firstStart > SEQUENCE_END + MARGIN ? 4 : -1;
            long t = now - demo.startTime;
            for (int s = 0; s < 4 && scene < 0; s++) {
                // Window 3 ends at SEQUENCE_END rather than at a next start; t = 13,400 ms, for
                // example, lies past 13,189 and before 13,789, so it matches no window.
                long end = s == 3 ? SEQUENCE_END : SCENE_START[s + 1];
                if (t > SCENE_START[s] + MARGIN && t < end - MARGIN)
                    scene = s;
            }
            // Frames inside a margin are dropped before frames is incremented.
            if (scene < 0)
                return;
            int g = 0, b = 0, r = 0, k = 0, white = 0;
            for (int i = 0; i < w * h; i++) {
                // Alpha is masked off so only the RGB value is compared.
                int p = pixels[off + i] & 0xFFFFFF;
                int pr = p >> 16, pg = p >> 8 & 0xFF, pb = p & 0xFF;
                if (p == 0xFFFFFF) white++;
                if (p == textureGrey) g++;
                // A channel counts as dominant only above 100 and more than 60 over each other
                // channel: 0x2040C0 (32, 64, 192) is blue, 0x9090C0 (144, 144, 192) is not.
                if (pb > 100 && pb > pr + 60 && pb > pg + 60) b++;
                if (pr > 100 && pr > pg + 60 && pr > pb + 60) r++;
                // Dark means every channel below 60, not only pure black.
                if (pr < 60 && pg < 60 && pb < 60) k++;
            }
            frames++;
            // Maxima mean one frame with many matches is enough for the > 200 checks, while the
            // assertEquals(0, ...) checks need every counted frame of that window to have none.
            grey[scene] = Math.max(grey[scene], g);
            blue[scene] = Math.max(blue[scene], b);
            red[scene] = Math.max(red[scene], r);
            black[scene] = Math.max(black[scene], k);
            leastWhite = Math.min(leastWhite, white);
        }

        /**
         * The remaining callbacks do nothing, and byte-pixel deliveries are ignored entirely.
         */
        public void setDimensions(int width, int height) { }
        public void setProperties(Hashtable<?, ?> props) { }
        public void setColorModel(ColorModel model) { }
        public void setHints(int hints) { }
        public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scan) { }
        public void imageComplete(int status) { }
    }

    @Test
    void startLoadsEveryScene() throws Exception {
        // the host may paint the applet before its thread has opened the window
        new elektro().paint(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
        startDemo("no");

        // Once loaded, the full-screen window is already showing.
        assertTrue(applet.screen.fullscreenWindow.isVisible());
        // The cube scene's list starts with a hidden model named ChamferBox, followed by exactly
        // 27 visible models named 0 to 26 with 12 faces each, and nothing after.
        MeshViewer model = applet.cubeScene.firstModel;
        assertEquals("ChamferBox", model.name);
        assertTrue(model.hidden);
        for (int i = 0; i < 27; i++) {
            model = model.next;
            assertEquals("" + i, model.name);
            assertFalse(model.hidden);
            assertEquals(12, model.faceCount);
        }
        assertNull(model.next);
        // GeoSphere0 to GeoSphere2 are looked up by name, and each has 80 faces.
        for (int i = 0; i < 3; i++)
            assertEquals(80, applet.sphereScene.findModel("GeoSphere" + i).faceCount);
        // Top palette entries: 0xFC, which is 63 × 4, sits in the blue byte for both sphere
        // lights, and the cube light has the same value in the red byte.
        assertEquals(0xFC, applet.sphereScene.firstLight.colorTable[255]);
        assertEquals(0xFC, applet.sphereScene.lastLight.colorTable[255]);
        assertEquals(0xFC0000, applet.cubeScene.firstLight.colorTable[255]);
        // The water texture holds 256 × 256 = 65,536 texels.
        assertEquals(256 * 256, applet.waterScene.firstModel.texels.length);
        // Finds every public SpriteBlitter field by reflection and checks it is 32 × 32, naming
        // the field on failure.
        for (Field f : elektro.class.getFields())
            if (f.getType() == SpriteBlitter.class) {
                SpriteBlitter sprite = (SpriteBlitter) f.get(applet);
                assertEquals(32, sprite.imageWidth, f.getName());
                assertEquals(32, sprite.imageHeight, f.getName());
            }

        // leaving the page closes the window
        applet.stop();
        assertFalse(applet.screen.fullscreenWindow.isVisible());
    }

    @Test
    void sequencePlaysFourScenesThenEnds() throws Exception {
        startDemo("no");
        FrameWatcher watcher = new FrameWatcher(applet);
        // Registered after loading; frames delivered before this call are not seen.
        applet.addConsumer(watcher);

        // Waits at most 70,075 ms, the 55 s sequence plus 15 s of slack; with loop off the thread
        // is expected to end on its own.
        applet.thread.join(SEQUENCE_END + 15000);

        assertFalse(applet.thread.isAlive(), "the render thread ends after 55 s");
        assertFalse(applet.screen.isVisible());
        assertFalse(applet.screen.fullscreenWindow.isVisible());
        assertTrue(watcher.frames > 100, "frames: " + watcher.frames);
        // Every counted frame must be over half white: more than 64,000 of its 128,000 pixels.
        assertTrue(watcher.leastWhite > WIDTH * HEIGHT / 2, "on white");
        // water: the texture's grey
        assertTrue(watcher.grey[0] > 200, "water grey " + watcher.grey[0]);
        // Zero across both sums means no water frame had a single blue- or red-dominant pixel.
        assertEquals(0, watcher.blue[0] + watcher.red[0]);
        // spheres: bluish
        assertTrue(watcher.blue[1] > 200, "spheres blue " + watcher.blue[1]);
        assertEquals(0, watcher.red[1]);
        // cubes: reddish
        assertTrue(watcher.red[2] > 200, "cubes red " + watcher.red[2]);
        assertEquals(0, watcher.blue[2]);
        // wires: black lines
        assertTrue(watcher.black[3] > 50, "wires black " + watcher.black[3]);
        assertEquals(0, watcher.blue[3] + watcher.red[3]);
    }

    @Test
    void loopShowsWaterAgain() throws Exception {
        startDemo("yes");
        FrameWatcher watcher = new FrameWatcher(applet);
        applet.addConsumer(watcher);

        // Window 4 only fills after more than 55,375 ms since the first start, so more than 200
        // grey pixels there means the water came back; the wait allows 75,075 ms.
        waitFor(() -> watcher.grey[4] > 200, SEQUENCE_END + 20000);

        // With loop on, the thread and window are still alive at that point.
        assertTrue(applet.thread.isAlive());
        assertTrue(applet.screen.fullscreenWindow.isVisible());
    }

    @Test
    void keyEndsTheDemoOnlyAfterLoading() throws Exception {
        startDemo("no");
        // A fresh demo that was never started, so it has not loaded, gets its own window to
        // receive the key.
        elektro loading = new elektro();
        FullscreenFrame before = new FullscreenFrame();
        before.open(loading);
        try {
            pressKey(before);
            assertFalse(loading.stopped);
            assertTrue(before.fullscreenWindow.isVisible());
        } finally {
            before.fullscreenWindow.dispose();
            before.dispose();
        }

        // The same key on the loaded demo stops it, hides its window and lets the render thread
        // finish within 10 s.
        pressKey(applet.screen);

        assertTrue(applet.stopped);
        assertFalse(applet.screen.fullscreenWindow.isVisible());
        applet.thread.join(10000);
        assertFalse(applet.thread.isAlive());
    }

    /**
     * invokeAndWait runs the dispatch on the event dispatch thread and returns only after it, so
     * the key listeners have run before the caller asserts.
     */
    static void pressKey(FullscreenFrame frame) throws Exception {
        EventQueue.invokeAndWait(() -> frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' ')));
    }
}
