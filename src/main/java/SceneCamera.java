/**
 * Holds a camera's position, target, roll and field of view and turns them into a view transform
 * and five clipping planes. computeViewMatrix rebuilds transform from the current position, target
 * and roll, so changes made through translate, setTarget or setRoll take effect only once it runs
 * again. setClipPlanes fills planes 0 to 4 of clipPlanes from an angle: four side planes pass
 * through the origin and the fifth has offset 1.
 */
public class SceneCamera {
  public Vector3 cameraPosition;
  public Vector3 targetPosition;
  public SceneCamera next;
  public double roll;
  public NodeList firstTrack, secondTrack, thirdTrack, fourthTrack;
  public PolygonPool clipPlanes = new PolygonPool();
  public Transform transform;
  public double fieldOfView;

  public final void setFieldOfView(double angle) {
    this.fieldOfView = angle;
  }

  public final void setTarget(double x, double y, double z) {
    this.targetPosition.x = x;
    this.targetPosition.y = y;
    this.targetPosition.z = z;
  }

  /**
   * Sets the position outright rather than moving by an offset, so calling translate(1,2,3) twice
   * leaves the camera at (1,2,3).
   */
  public final void translate(double x, double y, double z) {
    this.cameraPosition.x = x;
    this.cameraPosition.y = y;
    this.cameraPosition.z = z;
  }

  /**
   * The d vector points from the camera to the target; yaw comes from atan2(dx,dz) and pitch is
   * the elevation above the XZ plane, so a camera at the origin aimed at (0,0,1) gets yaw 0 and
   * pitch 0; if camera and target coincide, atan2(0,0) gives 0 for both.
   */
  public final void computeViewMatrix() {
    double dx = -(cameraPosition.x - targetPosition.x);
    double dy = -(cameraPosition.y - targetPosition.y);
    double dz = -(cameraPosition.z - targetPosition.z);
    transform.identity();
    double yaw = -Math.atan2(dx,dz);
    double pitch = Math.atan2(dy,Math.sqrt((dx*dx)+(dz*dz)));
    // The transform is reset and then rotated by yaw, pitch and roll in that order; changing the
    // order changes the resulting orientation.
    transform.rotateY(yaw);
    transform.rotateX(pitch);
    transform.rotateZ(roll);
    // translation row: camera position expressed in the rotated frame, negated
    transform.matrix[3][0] = -((transform.matrix[0][0]*cameraPosition.x)+(transform.matrix[1][0]*cameraPosition.y)+(transform.matrix[2][0]*cameraPosition.z));
    transform.matrix[3][1] = -((transform.matrix[0][1]*cameraPosition.x)+(transform.matrix[1][1]*cameraPosition.y)+(transform.matrix[2][1]*cameraPosition.z));
    transform.matrix[3][2] = -((transform.matrix[0][2]*cameraPosition.x)+(transform.matrix[1][2]*cameraPosition.y)+(transform.matrix[2][2]*cameraPosition.z));
  }

  public final void setClipPlanes(double angle) {
    // PI*angle/360 is half the angle in radians when the angle is in degrees, so an angle of 90
    // gives t = cs ≈ 0.707.
    double t = Math.sin(Math.PI * angle / 360.0);
    double cs = Math.cos(Math.PI * angle / 360.0);
    this.clipPlanes.planes[0].planeOffset = 0;
    this.clipPlanes.planes[1].planeOffset = 0;
    this.clipPlanes.planes[2].planeOffset = 0;
    this.clipPlanes.planes[3].planeOffset = 0;
    this.clipPlanes.planes[4].planeOffset = 1;

    // With angle 90 the side normals are (±0.707, 0, 0.707), already unit length; the top and
    // bottom normals (0, ±1.414, 0.707) normalize to (0, ±0.894, 0.447).
    setVector(this.clipPlanes.planes[0].normal,cs,0,t);
    setVector(this.clipPlanes.planes[1].normal,-cs,0,t);
    setVector(this.clipPlanes.planes[2].normal,0,cs*2,t);
    setVector(this.clipPlanes.planes[3].normal,0,-cs*2,t);
    setVector(this.clipPlanes.planes[4].normal,0,0,1.0);

    for (int v=0;v<5;v++) {
      normalize(this.clipPlanes.planes[v].normal);
    }
  }

  private final void setVector(Vector3 v,
                               double x,
                               double y,
                               double z) {
    v.x=x;
    v.y=y;
    v.z=z;
  }

  public final void setRoll(double roll) {
    this.roll = roll;
  }

  /**
   * Divides each component by the length, so a zero vector gives NaN components.
   */
  private final void normalize(Vector3 v1) {
    double len = length(v1);
    v1.x = v1.x / len;
    v1.y = v1.y / len;
    v1.z = v1.z / len;
  }

  private final double length(Vector3 v1) {
    return Math.sqrt((v1.x*v1.x)+(v1.y*v1.y)+(v1.z*v1.z));
  }

  /**
   * Creates the position, target and transform objects that the other methods write into without
   * null checks; the field of view starts at 48.
   */
  public SceneCamera() {
    this.firstTrack = new NodeList();
    this.secondTrack = new NodeList();
    this.thirdTrack = new NodeList();
    this.fourthTrack = new NodeList();
    this.setFieldOfView(48);
    this.targetPosition = new Vector3();
    this.cameraPosition = new Vector3();
    this.transform = new Transform();
    this.firstTrack = new NodeList();
    this.secondTrack = new NodeList();
  }
}
