/**
 * Mutable record with no behaviour of its own: three vertex indices, a center, a depth sum, three
 * edge flags, a neighbor array with its count, colour and light channels, mode and frame values,
 * two normals and the owning MeshViewer. Depth starts at 128.
 */
public class RenderSettings {

    public int vertexA;
    public int vertexB;
    public int vertexC;
    public Vector3 center;
    public double depthSum;
    public boolean edgeAB;
    public boolean edgeBC;
    public boolean edgeCA;
    public int[] neighbors;
    public int neighborCount;
    public boolean averaged;
    public boolean visible;
    public int highlight;
    public int[] texture;
    public int baseColor;
    public int color;
    public int lightRed;
    public int lightGreen;
    public int lightBlue;
    public int mode;
    public int frame;
    public int maxDepth;
    public int depth = 128;
    public Vector3 normal = new Vector3();
    public Vector3 viewNormal = new Vector3();
    public MeshViewer mesh;

    /**
     * Both colours start white.
     */
    public RenderSettings() {
        center = new Vector3();
        color = 0xFFFFFF;
        baseColor = 0xFFFFFF;
    }
}
