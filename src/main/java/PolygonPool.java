/**
 * Allocates five Plane objects up front in a fixed-size public array.
 */
public class PolygonPool {

    public Plane[] planes = new Plane[5];

    public PolygonPool() {
        for (int i = 0; i < 5; i++) {
            planes[i] = new Plane();
        }
    }
}
