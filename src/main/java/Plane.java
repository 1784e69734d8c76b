/**
 * A clipping plane: a normal vector plus an offset, with the normal allocated on construction.
 */
public class Plane {

    public Vector3 normal;
    public double planeOffset;

    public Plane() {
        normal = new Vector3();
    }
}
