/*
 * Runs a timed audiovisual sequence as an applet. init reads the Width, Height and loop parameters
 * and sizes two pixel buffers, and start launches a thread. Its run opens a fullscreen frame,
 * loads four scenes with their sprites and music, and then loops until the sequence time passes
 * 55075 ms or stopped is set. Each pass clears pixelsA to white, runs the one drawer whose time
 * slice holds the elapsed time, and sends pixelsA through drawFrame to the consumers of
 * frameImage, which this class produces itself. Beats come from the beatDelays table and are
 * passed to the drawers through beatTime.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Acts both as the applet and as the ImageProducer behind frameImage; run is the body of the
 * thread that start creates.
 */
public class elektro extends Applet implements Runnable, ImageProducer {

	/**
	 * -1 means no beat is pending; otherwise this holds the wall-clock millis when the latest beat
	 * fired. drawWires and drawCubes reset it to -1 once they use it, while drawWater and
	 * drawSpheres only measure the time since it.
	 */
	public long beatTime = -1;
	/**
	 * Wall-clock millis of the sequence start; it is reset on each loop so sysTime restarts at
	 * zero.
	 */
	public long startTime;
	/**
	 * Value of time at which the current cube slice turn began; the turn angle is (time -
	 * startAngle)/40.
	 */
	public double startAngle;

	/**
	 * These select the turning slice of the 3x3x3 box grid, with -1 meaning that axis is idle.
	 * cubeIndexY starts at 0 and the others at -1, so the first beat turns the k == 0 slice, and
	 * exactly one index is active at any time.
	 */
	public int cubeIndexZ = -1;
	public int cubeIndexY;
	public int cubeIndexX = -1;
	
	/**
	 * Reused by drawSpheres each frame, so no vector is allocated per frame.
	 */
	public Vector3 cameraPos;

	public Transform transform;

	
	/**
	 * When true, drawSpheres renders a second copy of its scene into pixelsB; it starts true so
	 * the first sphere frame fills that buffer.
	 */
	public boolean resetPending = true;
	
	/**
	 * Flips between 0 and 1 on each beat in drawWires and chooses whether angleA or angleB
	 * advances; flipX and flipY reverse the direction of their angle.
	 */
	public int phaseToggle;
	public int flipX;
	public int flipY = 1;

	
	// A set of sprites

	public SpriteBlitter blob1Sprite;
	public SpriteBlitter blob2Sprite;
	public SpriteBlitter blob3Sprite;
	public SpriteBlitter blob4Sprite;
	
	public SpriteBlitter wire1Sprite;
	public SpriteBlitter wire2Sprite;
	public SpriteBlitter wire3Sprite;
	public SpriteBlitter wire3Overlay;
	
	public SpriteBlitter cube1Sprite;
	public SpriteBlitter cube2Sprite;
	public SpriteBlitter cube3Sprite;
	public SpriteBlitter cube4Sprite;
	
	public SpriteBlitter spheres1Sprite;
	public SpriteBlitter spheres1Overlay;
	public SpriteBlitter spheres2Sprite;
	public SpriteBlitter spheres2Overlay;
	public SpriteBlitter spheres3Sprite;

	// Whether the applet should be looped
	
	public boolean looping = false;
	
	// Flag that indicates if dataload has been done
	
	public boolean loaded = false;

	// Flag that indicates whether to interrupt playback

	public boolean stopped = false;
	
	// These variables keep track of the beats (ms)
	
	public int beatDelays[] = {	1051, 2814, 4536, 6379,
								8172, 9974, 11667, 13489,
								15262, 17034, 18777, 20579,
								22342, 24085, 25867, 27690,
								29432, 31215, 33027, 34800,
								36512, 38305, 40128, 41890,
								43653, 45415, 47268, 49000,
								50813, 52576, 54378
	};

	/**
	 * One flag per entry of beatDelays, so each beat fires once per pass of the sequence; the
	 * flags are cleared again when looping restarts it.
	 */
	public boolean beatFired[] = new boolean[beatDelays.length];

	// Various declarations
	
	public Thread thread;
	/**
	 * Frame buffer that every drawer writes into and drawFrame sends out: one 0xRRGGBB int per
	 * pixel, row-major, screenWidth per row.
	 */
	public int[] pixelsA;
	/**
	 * Second rendering of the sphere scene, blended into the frame after a beat.
	 */
	public int[] pixelsB;
	/**
	 * Has no alpha mask, so the top byte of each pixel is ignored on output.
	 */
	public DirectColorModel colorModel;
	/**
	 * Consumers registered through addConsumer; drawFrame sends each of them every frame.
	 */
	public Vector imageConsumers;
	/**
	 * Image built on this producer in run; drawFrame draws it after feeding pixelsA to the
	 * consumers.
	 */
	public Image frameImage;
	/**
	 * Fullscreen window whose windowGraphics receives each frame, drawn centred.
	 */
	public FullscreenFrame screen;
	/**
	 * Used by loadSprite to block until each image has arrived.
	 */
	public MediaTracker mediaTracker;
	/**
	 * lastPhase and phaseB hold the time from the previous drawWires call, so each frame adds only
	 * the time step to the active angle. Outside the wires slice run sets all four values to t, so
	 * the first wires frame starts with a zero step.
	 */
	public double lastPhase;
	public double phaseB;
	public double angleA;
	public double angleB;
	
	// Scene declarations

	public RenderApplet waterScene;
	public RenderApplet cubeScene;
	public RenderApplet sphereScene;
	public RenderApplet kugleScene;
	
	// Music declarations
	
	public AudioClip music;

	// Generic variable declaration

	public Loader3ds loader;

	// Variables to hold the dimensions specified in the HTML
	
	public int paramWidth;
	/**
	 * Read from the Width and Height applet parameters in init. drawSpheres passes this pair, not
	 * the screen sizes, to the sphere scene; init makes the two pairs equal.
	 */
	public int paramHeight;

	// Variables that hold the dimensions actually used
	
	public int screenWidth;
	/**
	 * All sprite surfaces and both pixel buffers are sized from screenWidth and screenHeight.
	 */
	public int screenHeight;
	
	// Variable that stores the number of pixels

	public int pixelCount;

	/**
	 * Creates the helpers that every frame reuses; the Bootstrap object is constructed but not
	 * stored.
	 */
	public elektro() {
		new Bootstrap();
		loader = new Loader3ds();
		cameraPos = new Vector3();
		transform = new Transform();
	}

	/**
	 * Does nothing; drawFrame already sends each frame top-down with complete scanlines.
	 */
	public final void requestTopDownLeftRightResend(ImageConsumer ic) {
	}

	/**
	 * Starting production only registers the consumer; the next drawFrame call delivers pixels to
	 * it.
	 */
	public final void startProduction(ImageConsumer ic) {
		addConsumer(ic);
	}

	/**
	 * Stops delivery of later frames to ic.
	 */
	public final void removeConsumer(ImageConsumer ic) {
		imageConsumers.removeElement(ic);
	}

	public final boolean isConsumer(ImageConsumer ic) {
		return imageConsumers.contains(ic);
	}

	/**
	 * Ignores duplicates, so each consumer gets each frame once. A new consumer is told the size
	 * and colour model before any pixels arrive, and the setPixels call in drawFrame relies on
	 * that.
	 */
	public final void addConsumer(ImageConsumer ic) {
		if (imageConsumers.contains(ic))
			return;
		imageConsumers.addElement(ic);
		ic.setDimensions(screenWidth, screenHeight);
		ic.setColorModel(colorModel);
	}

	/**
	 * Sends the whole of pixelsA to each consumer as one finished frame, then draws frameImage
	 * centred on the physical screen and requests a repaint.
	 */
	private final void drawFrame() {
		
		Graphics g = screen.windowGraphics;
		
		Enumeration consumers = imageConsumers.elements();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension dim;
		
		while (consumers.hasMoreElements()) {
			ImageConsumer ic = (ImageConsumer) consumers.nextElement();
			// SINGLEFRAMEDONE keeps the consumers' image open for later frames.
			ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
					| ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
			// One setPixels call covers the whole frame; a scansize of screenWidth matches the
			// row-major layout of pixelsA.
			ic.setPixels(0, 0, screenWidth, screenHeight,
							colorModel, pixelsA, 0, screenWidth);
			ic.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
		}
		
		// Centring example: with a 1024x768 screen and a 400x300 frame, the image lands at (312,
		// 234).
		dim = toolkit.getScreenSize();
		g.drawImage(frameImage, (dim.width/2) - (screenWidth/2),
							   (dim.height/2) - (screenHeight/2), null);
		repaint();
	}

	/**
	 * Blocks until the image has loaded, then copies its pixels into a new SpriteBlitter's pixels
	 * array and clears the top byte. Each pixel becomes plain 0xRRGGBB, so the load methods can
	 * add an alpha byte afterwards. Load errors and interrupts are caught and ignored.
	 */
	private final SpriteBlitter loadSprite(String filename) {

		SpriteBlitter theSprite= null;
		int pixelCount = 0;
		int i;
		Image tempImage = getImage(getDocumentBase(), filename);

		// Every sprite uses tracker id 0, so the wait covers all images added so far.
		mediaTracker.addImage(tempImage, 0);
		
		try {
			mediaTracker.checkID(0, true);
			mediaTracker.waitForID(0);
		} catch (Exception e) { }
		
		// The sizes come from the loaded image, which is why the wait above must finish first.
		theSprite = new SpriteBlitter(tempImage.getWidth(this),
									  tempImage.getHeight(this));
		
		// Grabs straight into the sprite's own pixel array, with a scansize equal to the image
		// width.
		PixelGrabber pg = new PixelGrabber(tempImage, 0, 0,
				   						   tempImage.getWidth(this),
										   tempImage.getHeight(this),
						   				   theSprite.pixels, 0,
						   				   tempImage.getWidth(this));

		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
		}

		pixelCount=theSprite.imageWidth*theSprite.imageHeight;

		for (i=0; i<pixelCount; i++)
		{
			// Drops the alpha byte from the grabbed ARGB value: 0xFF123456 becomes 0x00123456.
			// This lets the 0x00ffffff colour key match white.
			theSprite.pixels[i] = (theSprite.pixels[i] & 0x00FFFFFF);

		}
		
		return theSprite;
	}

	/**
	 * Clears the applet area to white. While data is still loading, it also writes a centred
	 * Loading... message on the fullscreen window.
	 */
	public final void paint(Graphics g) {
		if (g == null)
			return;

		String loading = "Loading...";
		Color loadingColor = new Color(0x000000);
		Font arial = new Font("SansSerif", Font.PLAIN, 8);
		FontMetrics fMetrics = getFontMetrics(arial);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension dim;

		g.setColor(Color.white);
		g.fillRect(0, 0, screenWidth, screenHeight);

		if (!loaded && (screen != null)) {
			g=screen.windowGraphics;
			if (g == null)
				return;
			dim = toolkit.getScreenSize();
			
			g.setColor(Color.white);
			g.fillRect((dim.width/2) - (screenWidth/2),
						(dim.height/2) - (screenHeight/2), screenWidth, screenHeight);
			g.setColor(loadingColor);
			g.setFont(arial);
			// The text x is the frame's left edge plus half the spare width, so a 40-pixel string
			// in a 400-pixel frame starts 180 pixels in.
			g.drawString(loading,((dim.width/2) - (screenWidth/2) +
									((screenWidth - fMetrics.stringWidth(loading)) / 2)),
									((dim.height/2) - (screenHeight/2) +
									((screenHeight - fMetrics.getHeight()) / 2)));

		}
		
	} // paint

	/**
	 * Skips the default background clear and paints directly.
	 */
	public final void update (Graphics g) {
		paint(g);
	}

	/**
	 * Drives the whole sequence on the applet thread. It loads everything while the Loading
	 * message shows, waits four seconds and starts the music, then renders a frame, sleeps 10 ms
	 * and repeats until the end time or until stopped is set.
	 */
	public final void run() {
		screen = new FullscreenFrame();
		screen.open(this);
		paint(screen.windowGraphics);
		repaint();
		
		// Must exist before the first drawFrame call, which draws it.
		frameImage = createImage(this);
		// Load all data
		while (!loaded) {
			music = getAudioClip(getCodeBase(), "data/music.au");
			loadWater();
			loadCubes();
			loadWires();
			loadSpheres();
			loaded = true;
			System.gc();
			music.play();
			music.stop();
			// Beat flags are cleared before timing starts.
			for (int i=0;i< beatDelays.length;i++) {
				beatFired[i] = false;
			}
		}
		// wait a few seconds before the sequence starts
		
		try {
			Thread.sleep(4000);
		} catch (InterruptedException e) {
		}
		double t = 0, lastT = 0;
		// Timing starts here, after the pause and just before the music starts.
		startTime = System.currentTimeMillis();
		if (looping)
			music.loop();
		else
			music.play();
		while (!stopped) {
			long sysTime = System.currentTimeMillis() - startTime;
			// 55075 ms is the sequence end, equal to 2000+53075, the end of the wires slice.
			if ((sysTime > 55075) && (!looping))
				break;
			// if looping, reset the beatfield
			if ((sysTime > 55075) && looping) {
				for (int i=0;i< beatDelays.length;i++) {
					beatFired[i] = false;
				}
				startAngle = 0;
				// Restarting startTime makes sysTime zero, so the water scene shows again;
				// startAngle is cleared for the cube turns.
				startTime = System.currentTimeMillis();
				sysTime = System.currentTimeMillis() - startTime;
			}
			// check the beat-delays and fire when one is reached
			for (int i=0;i<beatDelays.length;i++) {
				// The break lets at most one beat fire per frame. If several delays have passed,
				// the rest fire on the following frames, earliest first, and beatTime records when
				// a beat fired, not its scheduled time.
				if ((!beatFired[i]) && (System.currentTimeMillis() - startTime > beatDelays[i])) {
					beatFired[i] = true;
					beatTime = System.currentTimeMillis();
					break;
				}				
			}
			// t advances by 50 units per second; at sysTime 1000 it is 50.
			t = sysTime / 20.0;

			// Each frame starts from an all-white buffer before any drawer runs.
			for (int i=0; i<pixelCount; i++) {
				pixelsA[i] =     0x00ffffff;
			}

			// Time slices in ms: water 0..13489, spheres 13489..27690, cubes 27690..41890, wires
			// 41890..55075. Each lower bound equals the previous upper bound, so exactly one
			// drawer runs for any sysTime below 55075.
			if ((sysTime >= 0) && (sysTime <	2000+11489))
				drawWater(t,pixelsA);

			if ((sysTime >= 2000+11489) && (sysTime <	2000+25690))
				drawSpheres(t,pixelsA);

			if ((sysTime >= 2000+25690) && (sysTime <	2000+39890))
				drawCubes(t,pixelsA);
			
			if ((sysTime >= 2000+39890) && (sysTime <	2000+53075))
				drawWires(t,pixelsA);
			else {
				// Outside the wires slice, the angles and previous-phase values follow t.
				lastPhase = t;
				angleA = t;
				phaseB = t;
				angleB = t;
			}
			
			drawFrame();
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			
		}
		// Closes fullscreen and sends one final white frame.
		screen.closeFullscreen();
		for (int i=0; i<pixelCount; i++) {
			pixelsA[i] =     0x00ffffff;
		}
		drawFrame();
		
	}
	/**
	 * Renders the spinning mesh scene under scrolling wire strips. Each beat toggles phaseToggle,
	 * which picks the angle that advances, and flips the direction of the axis it switches to. The
	 * active angle then moves by the time step since the previous call.
	 */
	private final void drawWires(double phase, int[] origin) {
		
		kugleScene.lastCamera.setFieldOfView(140);
		kugleScene.lastCamera.translate(0,0,60);
		// The beat is consumed here by resetting beatTime to -1.
		if (beatTime != -1) {
			phaseToggle = phaseToggle ^ 1;
			if (phaseToggle == 0)
				flipX = flipX ^ 1;
			if (phaseToggle == 1)
				flipY = flipY ^ 1;
			beatTime = -1;
		}
		if (phaseToggle == 0) {
			if (flipX == 0) {
				// The step is phase minus the previous call's value, because lastPhase and phaseB
				// are both updated at the end of every call.
				angleA += (phase-lastPhase);
			} else {
				angleA -= (phase-lastPhase);
			}
		}
		else {
			if (flipY == 0) {
				angleB += (phase-phaseB);
			} else {
				angleB -= (phase-phaseB);
			}
		}

		// Angles are divided by 100, so the active angle rising by 100 (two seconds of t) turns
		// the model one radian.
		kugleScene.firstModel.rotate(angleA/100,angleB/100,0);
		kugleScene.render(origin,screenWidth,screenHeight,screenWidth/2,screenHeight/2, phase);
		for (int i=0;i<7;i++) {
			// A row of 7 sprites spaced width+4 apart scrolls right with phase. The modulo wraps
			// the offset into 0..width+3, and subtracting one width starts the row off the left
			// edge. With width 60 and phase 100, the first sprite sits at 100%64-60 = -24,
			// vertically centred.
			wire1Sprite.setPosition((int)(i*(wire1Sprite.imageWidth+4) + ((int)(phase)%(wire1Sprite.imageWidth+4))-wire1Sprite.imageWidth),(screenHeight-wire1Sprite.imageHeight)/2);
			wire1Sprite.blitShaded(origin, 0x99);
		}
		for (int i=0;i<19;i++) {
			// Same pattern for 19 copies, moving 1.5 times as fast and drawn without shading.
			wire2Sprite.setPosition((int)(i*(wire2Sprite.imageWidth+4) + ((int)(phase*1.5)%(wire2Sprite.imageWidth+4))-wire2Sprite.imageWidth),(screenHeight-wire2Sprite.imageHeight)/2);
			wire2Sprite.blitOpaque(origin);
		}
		// Stays centred as set in loadWires and draws with its alpha byte.
		wire3Sprite.blitAlpha(origin);
		// Stored so that the next call's step is the time since this frame.
		lastPhase = phase;
		phaseB = phase;
	}

	/**
	 * Loads three colour-keyed strips and merges an alpha mask into the third. It then loads the
	 * meshes, makes each model flat black with lighting disabled, and gives each light the blue
	 * palette.
	 */
	private final void loadWires() {
		int pixelCount, i;
		kugleScene = new RenderApplet();

		wire1Sprite = loadSprite("data/wire1.gif");
		wire1Sprite.setSurfaceSize(screenWidth, screenHeight);
		wire1Sprite.setColorKey(0x00ffffff);

		wire2Sprite = loadSprite("data/wire2.gif");
		wire2Sprite.setSurfaceSize(screenWidth, screenHeight);
		wire2Sprite.setColorKey(0x00ffffff);

		wire3Sprite = loadSprite("data/wire3.gif");
		wire3Sprite.setSurfaceSize(screenWidth, screenHeight);
		wire3Sprite.setColorKey(0x00ffffff);
		wire3Sprite.setPosition((screenWidth - wire3Sprite.imageWidth)/2,(screenHeight - wire3Sprite.imageHeight)/2);


		// Loaded only for its pixels; it gets no surface size or colour key.
		wire3Overlay = loadSprite("data/wire3b.gif");

		// the overlay's blue channel becomes the alpha of the wire sprite
		pixelCount=wire3Overlay.imageWidth*wire3Overlay.imageHeight;
		for (i=0; i<pixelCount; i++)
		{
			// A mask pixel of 0x000000ff puts 0xff in the top byte; the addition works because
			// loadSprite cleared that byte. The loop runs over the mask's size, so the mask must
			// be no larger than wire3.
			wire3Sprite.pixels[i] += ((wire3Overlay.pixels[i] & 0x000000ff) << 24);
		}
		
		// The loops below walk the linked model and light lists through lastModel and lastLight,
		// which are left null at the end; drawWires uses only firstModel and lastCamera.
		loader.loadMeshes(kugleScene, getDocumentBase(), "3ds/kugle1.3ds");
		for (kugleScene.lastModel=kugleScene.firstModel;
			kugleScene.lastModel != null;
			kugleScene.lastModel=kugleScene.lastModel.next) {
				kugleScene.lastModel.setAlpha(1000);
				kugleScene.lastModel.setHighlight(0);
				kugleScene.lastModel.setMode(0);
				kugleScene.lastModel.disableLighting();
				kugleScene.lastModel.fillColor(0x000000);
			}
		for (kugleScene.lastLight=kugleScene.firstLight;
			kugleScene.lastLight != null;
			kugleScene.lastLight=kugleScene.lastLight.next) {
			kugleScene.lastLight.setIntensity(1.0);
			kugleScene.lastLight.loadPalette(getDocumentBase(), "data/blue.pal");
		}

		// prepareScene runs after all models and lights are set up, as in every load method.
		kugleScene.prepareScene();
	}
	
	/**
	 * Sets an orbiting camera, spins three spheres, draws scrolling columns and renders the scene
	 * into origin. When due, it renders a second copy into pixelsB, then cross-fades origin from
	 * pixelsB after a beat. The circling sprites are drawn on top last.
	 */
	private final void drawSpheres(double time, int[] origin) {
		int i;
		int r, g, b, r2, g2, b2;
		double xOff;
		// The camera starts 150 units along z and is rotated about the y axis by time/100 radians.
		// It orbits the origin once per 2*pi*100 t units, about 12.6 seconds.
		cameraPos.x = 0;
		cameraPos.y = 0;
		cameraPos.z = 150;
		transform.identity();
		transform.translate(0,0,0);
		transform.rotateY(time/100);
		transform.transformPoint(cameraPos, cameraPos);
		sphereScene.lastCamera.setTarget(0,0,0);
		sphereScene.lastCamera.translate(cameraPos.x, cameraPos.y, cameraPos.z);

		// The roll swings between -0.2 and 0.2.
		sphereScene.lastCamera.setRoll(Math.cos(time/100)/5);
		sphereScene.findModel("GeoSphere0").rotate(0,-time/100,0);
		sphereScene.findModel("GeoSphere1").rotate(0,time/100,0);
		sphereScene.findModel("GeoSphere2").rotate(0,-time/100,0);
		// Two columns of 20 sprites at x 40 and 60 scroll in opposite directions. Java's remainder
		// of a negative value is negative, so the first column's offset lies between -(width+4)
		// and 0.
		for (i=0;i<20;i++) {
			spheres1Sprite.setPosition(40,
									(int)(-time)%(spheres1Sprite.imageWidth+5) + (i*(spheres1Sprite.imageWidth+5)));
			spheres1Sprite.blitOpaque(origin);
			spheres1Sprite.setPosition(60,
									(int)(time)%(spheres1Sprite.imageWidth+5) + (i*(spheres1Sprite.imageWidth+5))-spheres1Sprite.imageWidth);
			spheres1Sprite.blitOpaque(origin);
		}

		sphereScene.update(paramWidth/2, paramHeight/2, time);
        sphereScene.draw(origin,paramWidth, paramHeight);

		// pixelsB is refreshed every frame except within one second of a beat, so during that
		// second it holds the frame from just before the beat. While beatTime is -1 the difference
		// is far above 1000, so the refresh happens every frame.
		if (System.currentTimeMillis() - beatTime > 1000) {
			resetPending = true;
		}
		if (resetPending) {
			resetPending = false;
			for (i=0; i<pixelCount; i++) {
				pixelsB[i] =     0x00ffffff;
			}
			// Renders a mode-0 copy into pixelsB, then switches each model to mode 4 for later
			// frames drawn into origin.
			for (sphereScene.lastModel=sphereScene.firstModel; sphereScene.lastModel != null; sphereScene.lastModel=sphereScene.lastModel.next) {
			sphereScene.lastModel.setMode(0);
			sphereScene.lastModel.setHighlight(0);
			}

		sphereScene.update(paramWidth/2, paramHeight/2, time);
        sphereScene.draw(pixelsB,paramWidth, paramHeight);
        
			for (sphereScene.lastModel=sphereScene.firstModel; sphereScene.lastModel != null; sphereScene.lastModel=sphereScene.lastModel.next) {
				sphereScene.lastModel.setHighlight(0);
				sphereScene.lastModel.setMode(4);
			}
		}

		// blend the current frame with the buffered one after a beat
		int fadeValue = (int)((System.currentTimeMillis() - beatTime) / 5.0);
		// fadeValue grows by 1 every 5 ms after a beat: 250 ms gives 50. It is capped at 255 from
		// 1275 ms on, and the 0 clamp keeps it non-negative.
		if (fadeValue > 255)
			fadeValue = 255;
		if (fadeValue < 0)
			fadeValue = 0;
		// The two weights sum to 256, so the >>8 in the blend divides by 256. At fadeValue 50, a
		// channel of 200 in origin and 100 in pixelsB gives (200*50+100*206)>>8 = 119.
		int fadeValue2 = 256 - fadeValue;
		// Blending is skipped in the first 2000 ms of the sequence and once the fade reaches 255;
		// then origin stays as rendered.
		if (((System.currentTimeMillis() - startTime) >= 2000) && (fadeValue < 255))
		for (i=0; i<pixelCount; i++) {
			r = ((origin[i] >> 16) & 0xff) * fadeValue;
			g = ((origin[i] >> 8) & 0xff) * fadeValue;
			b = (origin[i] & 0xff) * fadeValue;
			r2 = ((pixelsB[i] >> 16) & 0xff) * fadeValue2;
			g2 = ((pixelsB[i] >> 8) & 0xff) * fadeValue2;
			b2 = (pixelsB[i] & 0xff) * fadeValue2;
			// Each channel stays within 0..255 because the weights add to 256, so the shifts never
			// spill into the next channel.
			origin[i] = ((((r+r2)>>8)<<16) + (((g+g2)>>8)<<8) + ((b+b2)>>8));
		}
	
	
    // Three spheres2 sprites, a third of a turn apart, circle (340,100) at radius 60.
    for (i=0;i<3;i++) {
        xOff = i*(Math.PI*2/3);
		spheres2Sprite.setPosition(340+(int)(Math.cos(xOff + time/100)*60),100+(int)(Math.sin(xOff + time/100)*60));
        spheres2Sprite.blitAlpha(origin);
    }


    // Sprites at twelfth-turn steps circle (360,120) at radius 110, turning opposite to the
    // spheres2 ring.
    for (i=0;i<13;i++) {
        xOff = i*(Math.PI*2/12);
		spheres1Sprite.setPosition(360+(int)(Math.cos(xOff - time/100)*110),120+(int)(Math.sin(xOff - time/100)*110));
        spheres1Sprite.blitAlpha(origin);
	}
	// Centred overlay drawn over everything else.
	spheres3Sprite.blitOpaque(origin);
	
	}
	
	/**
	 * Loads three sprites and adds alpha masks from the b images to the first two. It adds two
	 * blue-palette lights on either side of the scene along z, then loads the scene and sets each
	 * model's mode and depth.
	 */
	private final void loadSpheres(){
		
		sphereScene = new RenderApplet();
		
		spheres1Sprite = loadSprite("data/spheres1.gif");
		spheres1Sprite.setSurfaceSize(screenWidth, screenHeight);
		spheres1Sprite.setColorKey(0x00ffffff);
			
		
		spheres1Overlay = loadSprite("data/spheres1b.gif");

		// The loop bound comes from the mask, so spheres1b must be no larger than spheres1.
		int pixelCount=spheres1Overlay.imageWidth*spheres1Overlay.imageHeight;

		
		for (int i=0; i<pixelCount; i++) {
				spheres1Sprite.pixels[i] += ((spheres1Overlay.pixels[i] & 0x000000ff) << 24);
		}

		spheres2Sprite = loadSprite("data/spheres2.gif");
        spheres2Sprite.setSurfaceSize(screenWidth, screenHeight);
        spheres2Sprite.setColorKey(0x00ffffff);
            
        spheres2Overlay = loadSprite("data/spheres2b.gif");
		// Here the bound comes from the sprite instead, so spheres2b needs at least as many pixels
		// as spheres2.
		int pixelCount2=spheres2Sprite.imageWidth*spheres2Sprite.imageHeight;

        for (int i=0; i<pixelCount2; i++) {
                spheres2Sprite.pixels[i] += ((spheres2Overlay.pixels[i] & 0x000000ff) << 24);
        }

		spheres3Sprite = loadSprite("data/spheres3.gif");
		spheres3Sprite.setSurfaceSize(screenWidth, screenHeight);
        spheres3Sprite.setPosition((screenWidth - spheres3Sprite.imageWidth)/2,(screenHeight - spheres3Sprite.imageHeight)/2);
        	spheres3Sprite.setColorKey(0x00ffffff);

		sphereScene.addLight("light01");
		// Lights at z -5000 and +5000 light both sides of the spheres.
		sphereScene.lastLight.translate(0,0,-5000);
		sphereScene.lastLight.loadPalette(getDocumentBase(), "data/blue.pal");
		sphereScene.lastLight.setIntensity(1.1500000000000001);
		sphereScene.addLight("light02");
		sphereScene.lastLight.translate(0,0,5000);
		sphereScene.lastLight.loadPalette(getDocumentBase(), "data/blue.pal");
		sphereScene.lastLight.setIntensity(1.1500000000000001);
		loader.loadScene(sphereScene, getDocumentBase(), "3ds/spheres.3ds");
		// Each model is reset and set to mode 3004 and depth 210; drawSpheres replaces the mode on
		// its first frame because resetPending starts true.
		for (sphereScene.lastModel=sphereScene.firstModel; sphereScene.lastModel != null; sphereScene.lastModel=sphereScene.lastModel.next) {
			sphereScene.lastModel.setMode(3004);
			sphereScene.lastModel.reset();
			sphereScene.lastModel.setDepth(210);
		}

		sphereScene.prepareScene();
	}

	/**
	 * Places 27 models on a 3x3x3 grid seen from an orbiting camera. After each beat, one slice of
	 * the grid turns a quarter turn, and the strips and fixed sprites are drawn around the render.
	 */
	private final void drawCubes(double time, int[] origin) {
		int i, k, m;
		double yAngle = 0;
		Vector3 sourceVector = new Vector3();
		Transform targetTransform = new Transform();

		
		sourceVector.x = 0;
		// The camera sits 610 units out and bobs by 150 with cos of time in degrees, one bob per
		// 360 t units (about 7.2 seconds). Meanwhile it orbits the y axis at time/100 radians.
		sourceVector.y = (Math.cos(time*Math.PI/180)*150);
		sourceVector.z = 610;
		
		targetTransform.identity();
		targetTransform.rotateY(time/100);
		targetTransform.transformPoint(sourceVector, sourceVector);
		
        cubeScene.lastCamera.setFieldOfView(120);
		cubeScene.lastCamera.translate(sourceVector.x, sourceVector.y, sourceVector.z);
        cubeScene.lastCamera.setTarget(0,0,0);

        // Starts from the second model and advances one model per grid cell, 27 in all.
        cubeScene.lastModel = cubeScene.firstModel.next;
		// set up the translation within the cube
		
		double xTrans, yTrans, zTrans, xTrans2, yTrans2, zTrans2, xTrans3, yTrans3, zTrans3;
		 xTrans = yTrans = zTrans = xTrans2 = yTrans2 = zTrans2 = xTrans3 = yTrans3 = zTrans3 = 0;
		
        // While no beat is pending, startAngle tracks time, so a turn starts from angle zero when
        // the next beat arrives.
        if (beatTime == -1) {
            startAngle = time;
        }
		// after a beat one slice of the cube turns by a quarter, then another slice is picked
		if ((((System.currentTimeMillis() - beatTime) < 2000) && (beatTime != -1))) {
			// At 50 t units per second, a quarter turn (pi/2, about 62.8 units of time/40... i.e.
			// 62.8 t units) takes about 1.26 s, inside the 2000 ms window. Passing pi/2 ends the
			// turn, clears beatTime and picks a random slice on the next axis: a Y or Z turn hands
			// over to X, and an X turn hands over to Z.
			if (cubeIndexZ != -1) {
				xTrans2 = (time - startAngle)/40;
				if ((xTrans2 > (Math.PI/2))) {
                    beatTime = -1;
					cubeIndexZ = -1;
					cubeIndexX = (int)(Math.random()*3);
					xTrans2 = 0;
                    startAngle = time;
				}
			}
			if (cubeIndexY != -1) {
				yTrans2 = (time - startAngle)/40;
				if (yTrans2 > (Math.PI/2)) {
                    beatTime = -1;
					cubeIndexY = -1;
					cubeIndexX = (int)(Math.random()*3);
					yTrans2 = 0;
                    startAngle = time;
				}
			}
			if (cubeIndexX != -1) {
				zTrans2 = (time - startAngle)/40;
				if (zTrans2 > (Math.PI/2)) {
                    cubeIndexX = -1;
                    beatTime = -1;
					cubeIndexZ = (int)(Math.random()*3);
					zTrans2 = 0;
                    startAngle = time;
				}
			}
		}

		for (i=0;i < 3;i++) {
			for (k=0;k < 3;k++) {
				for (m=0; m < 3;m++) {
					
					// A cell turns if it lies in the active slice: m indexes the X slice, k the Y
					// slice and i the Z slice.
					if ((((cubeIndexX != -1) && (m == cubeIndexX)) ||
						 ((cubeIndexY != -1) && (k == cubeIndexY)) ||
						 ((cubeIndexZ != -1) && (i == cubeIndexZ))) ) {

						// Cell offsets are -200, 0 or 200 per axis. The three rotations below
						// apply the angles in turn, and only one angle is non-zero at a time.
						zTrans = ((m-1)*200);
						yTrans = ((k-1)*200);
						xTrans = ((i-1)*200);

						yTrans3 = (yTrans * Math.cos(zTrans2)) - (xTrans * Math.sin(zTrans2));
						xTrans3 = (xTrans * Math.cos(zTrans2)) + (yTrans * Math.sin(zTrans2));
						xTrans = xTrans3;
						yTrans = yTrans3;

						zTrans3 = (zTrans * Math.cos(yTrans2)) + (xTrans * Math.sin(yTrans2));
						xTrans3 = (xTrans * Math.cos(yTrans2)) - (zTrans * Math.sin(yTrans2));
						zTrans = zTrans3;
						xTrans = xTrans3;
						
						yTrans3 = (yTrans * Math.cos(xTrans2)) + (zTrans * Math.sin(xTrans2));
						zTrans3 = (zTrans * Math.cos(xTrans2)) - (yTrans * Math.sin(xTrans2));
						yTrans = yTrans3;
						zTrans = zTrans3;
						
						// The argument order (zTrans, yTrans, xTrans) matches the (m, k, i) order
						// used for idle cells.
						cubeScene.lastModel.translate(zTrans, yTrans, xTrans);
						if (zTrans2 != 0)
							yAngle = zTrans2;
						if (yTrans2 != 0)
							yAngle = yTrans2;
						if (xTrans2 != 0)
							yAngle = xTrans2;

						// calculate the depth value
						int p = (int)((1-Math.cos(yAngle*4)) * 128);
						// p = (1 - cos(4*angle))*128 peaks at an eighth turn and returns to 0 at a
						// quarter turn, and the clamp keeps depth within 128..255. At angle 0.2,
						// cos(0.8) = 0.697 gives p 38 and depth 166.
						if (p>127)
							p = 127;
						cubeScene.lastModel.setDepth(128+p);
						
						cubeScene.lastModel.rotate(yTrans2,zTrans2,xTrans2);
					} else {
					
						// Idle cells sit on the plain grid with no rotation and depth 128.
						cubeScene.lastModel.translate(((m-1)*200),((k-1)*200),((i-1)*200));
						cubeScene.lastModel.rotate(0,0,0);
						cubeScene.lastModel.setDepth(128);
					}
					cubeScene.lastModel = cubeScene.lastModel.next;
				}
			}
		}

		// Two rows of 40 strips at y 121 and 137 scroll in opposite directions, both spaced by
		// cube1's width plus 2.
		for (i=0;i < 40;i++) {
			cube1Sprite.setPosition(
									(int)(i*(cube1Sprite.imageWidth+2)-(int)(time)%(cube1Sprite.imageWidth+2)),
									121);
			cube1Sprite.blitShaded(origin, 0x80);
			cube4Sprite.setPosition(
									(int)(i*(cube1Sprite.imageWidth+2)+(int)(time)%(cube1Sprite.imageWidth+2)-cube1Sprite.imageWidth),
									137);
			cube4Sprite.blitShaded(origin, 0x80);
		}

        // The strips are drawn before the render; cube2, cube3 and blob4 are drawn after it.
        cubeScene.render(origin,screenWidth, screenHeight,screenWidth/2,screenHeight/2, time);
		cube2Sprite.setPosition(50+42,-10+94);
		cube2Sprite.blitOpaque(origin);


		for (i=0;i < 40;i++) {
			cube3Sprite.setPosition(
									40,
									(int)(-time)%(cube3Sprite.imageWidth+5) + (i*(cube3Sprite.imageWidth+5)));
			cube3Sprite.blitOpaque(origin);
		}

		// blob4 is loaded by loadWater and reused here at (102,211).
		blob4Sprite.setPosition(52+50,158+53);
		blob4Sprite.blitOpaque(origin);
	}

	/**
	 * Loads four strip sprites, one red-palette light without shadows and the box mesh. The mesh
	 * is hidden and centred, then copied 27 times, and each copy is scaled by 1.75 and creased.
	 */
	private final void loadCubes(){

		int i;

		cubeScene = new RenderApplet();

		cube1Sprite = loadSprite("data/cube1.gif");
		cube1Sprite.setSurfaceSize(screenWidth, screenHeight);
		cube1Sprite.setColorKey(0x00ffffff);
		
		cube2Sprite = loadSprite("data/cube2.gif");
		cube2Sprite.setSurfaceSize(screenWidth, screenHeight);
		cube2Sprite.setColorKey(0x00ffffff);
		
		cube3Sprite = loadSprite("data/cube3.gif");
		cube3Sprite.setSurfaceSize(screenWidth, screenHeight);
		cube3Sprite.setColorKey(0x00ffffff);
		
		cube4Sprite = loadSprite("data/cube4.gif");
		cube4Sprite.setSurfaceSize(screenWidth, screenHeight);
		cube4Sprite.setColorKey(0x00ffffff);

		cubeScene.addLight("light01");
		cubeScene.lastLight.translate(0,0,-5000);
		cubeScene.lastLight.loadPalette(getDocumentBase(), "data/red.pal");
		cubeScene.lastLight.setIntensity(1.0);
		cubeScene.lastLight.castsShadow = false;
		
		loader.loadScene(cubeScene, getDocumentBase(), "3ds/chamf.3ds");
		// Acts on whichever model lastModel refers to after loadScene; the copies are made from
		// the model named ChamferBox.
		cubeScene.lastModel.hide();
		cubeScene.lastModel.centerX();
		cubeScene.lastModel.centerY();
		cubeScene.lastModel.centerZ();

		i=0;
		// instance a new box here and give it a unique id
		for (int x=0;x < 3;x++) {
			for (int y=0;y < 3;y++) {
				for (int z=0;z<3;z++) {
					// Names come from the running counter i, so the copies are named 0 through 26.
					cubeScene.copyModel("ChamferBox", Integer.toString(i));
					cubeScene.lastModel.setSmoothAngle(0.1);
					cubeScene.lastModel.setScale(1.75,1.75,1.75);
					cubeScene.lastModel.reset();
					cubeScene.lastModel.setHighlight(0);
					cubeScene.lastModel.markCreases(0.30000000000000004);
					cubeScene.lastModel.setMode(3004);
					i++;
				}
			}
		}

		cubeScene.prepareScene();
	}

	/**
	 * Deforms the sphere mesh with applyWave, sets the camera and briefly shifts the sphere after
	 * each beat. It draws scrolling strips, renders the scene 120 pixels right of centre, then
	 * overlays two fixed sprites.
	 */
	private final void drawWater(double time, int[] origin) {
        int i;
		applyWave(waterScene.findModel("GeoSphere0"), time/10);
		waterScene.lastCamera.setFieldOfView(130);
		waterScene.lastCamera.setTarget(260,0,500);
		waterScene.lastCamera.translate(260,0,500);
		waterScene.lastCamera.setRoll(Math.cos(time/40)/2);

		// Translating to zero first clears any shift from an earlier frame.
		waterScene.findModel("GeoSphere0").translate(0,0,0);
		// For 500 ms after a beat, the sphere is shifted diagonally by an offset falling linearly
		// from 300 to 0; 250 ms after the beat it is 150. While beatTime is -1 the difference is
		// huge, so nothing shifts.
		if (System.currentTimeMillis() - beatTime < 500) {
			double tOff = ((double)System.currentTimeMillis() - beatTime)/500;
			tOff = 300 - (300 * tOff);
			waterScene.findModel("GeoSphere0").translate(tOff,tOff,0);
		}
		// Two rows of 15 blob2 sprites at y 69 and 104 move in opposite directions, spaced
		// width+10 apart.
		for (i=0;i<15;i++) {
			blob2Sprite.setPosition((int)(i*(blob2Sprite.imageWidth+10)-(int)(time)%(blob2Sprite.imageWidth+10)),64+5);
			blob2Sprite.blitShaded(origin, 0xc0);
			blob2Sprite.setPosition((int)(i*(blob2Sprite.imageWidth+10)+(int)(time)%(blob2Sprite.imageWidth+10)-blob2Sprite.imageWidth),99+5);
			blob2Sprite.blitShaded(origin, 0xc0);
		}
		// Each of the seven rows draws two blob3 copies one width apart, and the rows alternate
		// direction.
		for (i=0;i < 2;i++) {
			blob3Sprite.setPosition((int)(time)%blob3Sprite.imageWidth-(blob3Sprite.imageWidth*i),21+5);
			blob3Sprite.blitOpaque(origin);
			blob3Sprite.setPosition((int)(-time)%blob3Sprite.imageWidth+(blob3Sprite.imageWidth*i),75+5);
			blob3Sprite.blitOpaque(origin);
			blob3Sprite.setPosition((int)(time)%blob3Sprite.imageWidth-(blob3Sprite.imageWidth*i),81+5);
			blob3Sprite.blitOpaque(origin);
			blob3Sprite.setPosition((int)(-time)%blob3Sprite.imageWidth+(blob3Sprite.imageWidth*i),110+5);
			blob3Sprite.blitOpaque(origin);
			blob3Sprite.setPosition((int)(time)%blob3Sprite.imageWidth-(blob3Sprite.imageWidth*i),167+5);
			blob3Sprite.blitOpaque(origin);
			blob3Sprite.setPosition((int)(time)%blob3Sprite.imageWidth-(blob3Sprite.imageWidth*i),189+5);
			blob3Sprite.blitOpaque(origin);
			blob3Sprite.setPosition((int)(-time)%blob3Sprite.imageWidth+(blob3Sprite.imageWidth*i),219+5);
			blob3Sprite.blitOpaque(origin);
		}

		waterScene.render(origin,screenWidth, screenHeight,(screenWidth/2)+120,screenHeight/2, time);
		blob1Sprite.setPosition(50,(screenHeight-blob1Sprite.imageHeight)/2);
		blob1Sprite.blitOpaque(origin);

		// blob4 is drawn at (58,26).
		blob4Sprite.setPosition(52+6,21+5);
		blob4Sprite.blitOpaque(origin);
	}
	
	/**
	 * Loads the water scene and four sprites, then textures, lights and centres the first model.
	 * It also calls copyVertices; applyWave later reads the vertexCopies array as its source
	 * shape.
	 */
	private final void loadWater(){
		
		waterScene = new RenderApplet();
		
		loader.loadScene(waterScene, getDocumentBase(), "3ds/water6.3ds");

		// 2d frames here
		
		blob1Sprite = loadSprite("data/blob1.gif");
		blob1Sprite.setSurfaceSize(screenWidth, screenHeight);
		blob1Sprite.setColorKey(0x00ffffff);
		blob1Sprite.setPosition(50,(screenHeight-blob1Sprite.imageHeight)/2);
		
		blob2Sprite = loadSprite("data/blob2.gif");
		blob2Sprite.setSurfaceSize(screenWidth, screenHeight);
		blob2Sprite.setColorKey(0x00ffffff);
		blob2Sprite.setPosition(50,130);
		
		blob3Sprite = loadSprite("data/blob3.gif");
		blob3Sprite.setSurfaceSize(screenWidth, screenHeight);
		blob3Sprite.setColorKey(0x00ffffff);
		blob3Sprite.setPosition(50,130);

		blob4Sprite = loadSprite("data/blob4.gif");
		blob4Sprite.setSurfaceSize(screenWidth, screenHeight);
		// blob4 keys out black instead of white.
		blob4Sprite.setColorKey(0x00000000);

		// set up the first model of the scene
		waterScene.lastModel = waterScene.firstModel;

		waterScene.lastModel.loadTexture(getImage(getDocumentBase(), "data/texture.jpg"));

		waterScene.lastModel.reset();
		waterScene.lastModel.setHighlight(0);

		waterScene.lastModel.setMode(3);

		waterScene.lastModel.enableLighting();
		waterScene.lastModel.fillColor(0x000000);
		waterScene.lastModel.copyVertices();
		waterScene.lastModel.centerX();
		waterScene.lastModel.centerY();
		waterScene.lastModel.centerZ();
		waterScene.prepareScene();
	}

/**
 * Scales each vertex of vertexCopies by 2 plus waveOffset and writes the result to vertices, so
 * the deformation never builds up across frames. The three-sine sum lies in -3..3, giving a factor
 * between -1 and 5, before the 0.5 scale.
 */
private final void applyWave(MeshViewer tempScene, double time) {
	int k;
    double depth;

	// scale each vertex of the original copy by a sine wave
	for (k=0;k < tempScene.vertexCount;k++ )
	{

        depth = 2+waveOffset(tempScene.vertexCopies[k].worldX, tempScene.vertexCopies[k].worldY, tempScene.vertexCopies[k].worldZ,time);

        tempScene.vertices[k].worldX =  tempScene.vertexCopies[k].worldX * depth;
        tempScene.vertices[k].worldY =  tempScene.vertexCopies[k].worldY * depth;
        tempScene.vertices[k].worldZ =  tempScene.vertexCopies[k].worldZ * depth;
	}
   tempScene.active = true;
   tempScene.setScale(0.5,0.5,0.5);
}

/**
 * Sums one sine per coordinate, each with a frequency of 5/390 per unit and a phase of time/3; at
 * the origin at time 0 it returns 0.
 */
private final double waveOffset(double x, double y, double z, double time) {
    return
            Math.sin((x+x+x+x+x)/390+time/3) +
            Math.sin((y+y+y+y+y)/390+time/3) +
            Math.sin((z+z+z+z+z)/390+time/3);
}

/**
 * Reads the loop parameter, where YES in any letter case enables looping. It then reads Width and
 * Height and sizes both pixel buffers; a missing or non-numeric size makes Integer.valueOf throw.
 */
public final void init() {
	String loopParam = getParameter("loop");
	if ((loopParam != null) && loopParam.toUpperCase().equals("YES"))
		looping=true;
	else
		looping=false;
     mediaTracker = new MediaTracker(this);
     System.out.println(getAppletInfo());
     paramWidth = Integer.valueOf(getParameter("Width")).intValue();
     paramHeight = Integer.valueOf(getParameter("Height")).intValue();
     screenWidth = paramWidth;
     screenHeight = paramHeight;
     pixelCount = screenWidth * screenHeight;
     // 24-bit RGB packed in 32-bit ints.
     colorModel = new DirectColorModel(32, 0xFF0000, 0xFF00, 0xFF);
     imageConsumers = new Vector();
     pixelsA = new int[pixelCount];
     pixelsB = new int[pixelCount];
	}
	
	public final String getAppletInfo() {
		return "(c) 2000 somecrew. (musik)composer(design)designer(java)coder. You are not allowed to spread our work without our permission.";
	}

	/**
	 * Stops the render thread and the music, and closes fullscreen only if the music was loaded.
	 * It clears thread so a later start would create a new one, then calls destroy.
	 */
	public final void stop() {
		if ((thread != null) && (thread.isAlive()))
			thread.stop();
		if (music != null)
			music.stop();
		if ((screen != null) && (music != null))
			screen.closeFullscreen();
		thread = null;
		destroy();
	}

	/**
	 * Creates and starts the render thread at top priority; it does nothing while thread is set.
	 */
	public final void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}
}
