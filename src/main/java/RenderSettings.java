public class RenderSettings {

    public int viewX;
    public int viewY;
    public int viewZ;
    public Vector3 camera;
    public double zoom;
    public boolean smooth;
    public boolean filled;
    public boolean visible;
    public int[] palette;
    public int paletteSize;
    public boolean lit;
    public boolean shadow;
    public int frame;
    public int[] buffer;
    public int backColor;
    public int foreColor;
    public int gridX;
    public int gridY;
    public int gridZ;
    public int startAngle;
    public int endAngle;
    public int angleStep;
    /**
     * Defaults to 128.
     */
    public int sampleRate = 128;
    public Vector3 bodyA = new Vector3();
    public Vector3 bodyB = new Vector3();
    public MeshViewer handler;

    /**
     * Both colours start white.
     */
    public RenderSettings() {
        camera = new Vector3();
        foreColor = 0xFFFFFF;
        backColor = 0xFFFFFF;
    }
}
