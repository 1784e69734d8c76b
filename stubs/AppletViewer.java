/*
 * Stand-in for the browser that hosts an applet: no applet host runs on JDK 17. It does the
 * host's part only: it makes the applet, gives it its stub, document base and parameters, shows it
 * in a Frame and calls init() and start(); closing the Frame calls stop() and destroy().
 *
 * Usage: java -cp target/classes stubs/AppletViewer.java CLASS DOCUMENT-BASE-FOLDER [name=value ...]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext {

	public final URL base;
	public final Map<String, String> parameters = new HashMap<>();

	public AppletViewer(URL base) {
		this.base = base;
	}

	public static void main(String[] args) throws Exception {
		AppletViewer viewer = new AppletViewer(new File(args[1]).getAbsoluteFile().toURI().toURL());
		for (int i = 2; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			viewer.parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		viewer.start((Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance());
	}

	public void start(Applet applet) {
		Frame frame = new Frame(applet.getClass().getName());
		frame.add(applet);
		frame.setSize(Integer.parseInt(parameters.getOrDefault("Width", "500")),
				Integer.parseInt(parameters.getOrDefault("Height", "256")));
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		applet.setStub(this);
		frame.setVisible(true);
		applet.init();
		applet.start();
	}

	/**
	 * Always true here, even before start() and after stop(); a real host reports active only
	 * between them.
	 */
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	/**
	 * Ignored here; a real host resizes the applet.
	 */
	public void appletResize(int width, int height) {
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return null;
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return null;
	}
}
