/**
 * One link in a list of MeshViewer scenes scanned by Light.isVisibleTo.
 */
public class Node
    {
    	public MeshViewer scene;
		public Node next;
    }
