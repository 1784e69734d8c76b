public class PolygonPool {

    /**
     * Always holds exactly five Plane instances, made once in the constructor.
     */
    public Plane[] faces = new Plane[5];

    public PolygonPool() {
        for (int i = 0; i < 5; i++) {
            faces[i] = new Plane();
        }
    }
}
