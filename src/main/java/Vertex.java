/**
 * Carries one mesh point through clipping and projection: its position, fixed-point texture,
 * environment and light values, its normal, and its signed distance to each clip plane.
 */
public class Vertex {

	public double worldX, worldY, worldZ;
	public double viewX, viewY, depth;
	public int texU, texV;
	public int envV,envU,lightRed,lightGreen;
	public int lightBlue;
	public Vector3 normal;
	/**
	 * Signed distance to each camera plane, where zero or above means inside;
	 * computePlaneDistances fills indices 0 to 4.
	 */
	public double[] planeDistances;

	// Perspective projection; the stored coordinates are scaled to 16.16 fixed point.
	public final void project(double scaleX, double scaleY, double offsetX,
			double offsetY) {
		double ox = worldX;
		double oy = worldY;
		double oz = worldZ;

		// With x 1, z 2, scaleX 320 and offsetX 320, px is 480.
		double px = (worldX * scaleX) / worldZ + offsetX;
		double py = (worldY * scaleY) / worldZ + offsetY;

		// The screen result replaces the world position, so a vertex must be projected only once.
		worldX = px * 65536;
		worldY = py * 65536;
		worldZ = oz * 65536;

		viewX = px;
		viewY = py;
		depth = oz;
	}

	public final void computePlaneDistances(SceneCamera cam) {
		for (int i = 0; i < 5; i++) {
			// Distance is the dot product of position and normal plus planeOffset; normal (0,0,1),
			// offset -1 and z 3 give 2.
			planeDistances[i] = worldX * cam.clipPlanes.planes[i].normal.x
					+ worldY * cam.clipPlanes.planes[i].normal.y + worldZ
					* cam.clipPlanes.planes[i].normal.z
					+ cam.clipPlanes.planes[i].planeOffset;

		}
	}

	public Vertex() {
		planeDistances = new double[6];
		normal = new Vector3();
	}
}
