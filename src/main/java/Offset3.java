/**
 * Holds a mutable offset along each of three axes.
 */
public class Offset3 {

	public double offsetX, offsetY, offsetZ;
}
