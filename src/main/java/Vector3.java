/**
 * A mutable three-component double vector used for normals and scratch deltas.
 */
public class Vector3 {
	
	public double x, y, z;

}
