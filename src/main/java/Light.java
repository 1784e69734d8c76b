/*
 * Models one point light in a singly linked list through next, which MeshViewer.traceLight walks
 * to add each light's diffuse share to a surface point. Its colour comes from red, green and blue
 * scaled by intensity or, once loadPalette has filled colorTable, from a 256-entry table indexed
 * by the lighting factor. The Node list starting at head names viewers that isVisibleTo reports
 * the light as hidden from.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Light
{
    public Vector3 position;
    public Vector3 worldPosition;
    public boolean attenuated;
    /**
     * minRange and maxRange are read only when attenuated is true; traceLight fades the light
     * linearly between them.
     */
    public double minRange;
    public double maxRange;
    /* viewers this light does not shine on */
    public Node head;
    /**
     * Scratch iterator for isVisibleTo, overwritten on each call.
     */
    public Node cursor;
    public NodeList bufferA;
    public boolean enabled;
    public int[] colorTable;
    public double intensity;
    public double red;
    public double green;
    public double blue;
    public Light next;
    public boolean castsShadow;
    /* Reads 256 RGB triplets of 6-bit components and scales them to 8 bits. */
    public final void loadPalette(URL codebase, String fileName)
    {
        URL url = null;
        DataInputStream din = null;
        // The table is replaced before reading, so a failed read leaves the entries from the
        // failure point at zero, and traceLight still uses the table because it is non-null.
        colorTable = new int[256];
        try
        {
            url = new URL(codebase,fileName);
            din = new DataInputStream((InputStream)url.getContent());
            int i;
            for (i= 0; i< 256; i ++)
            {
                char r = (char)din.readUnsignedByte();
                char g = (char)din.readUnsignedByte();
                char b = (char)din.readUnsignedByte();
                // Packs the colour as 0xRRGGBB; a stored component of 63 becomes 252.
                colorTable[i] = (r*4<<16)+(g*4<<8)+b*4;
            }
            din.close();
        }
        catch(IOException e)
        {
        	System.out.println(fileName+" not found!");
        }
    }
    public final void setIntensity(double intensity)
    {
        this.intensity = intensity;
    }
    public final void translate(double x,double y ,double z)
    {
        position.x = x;
        position.y = y;
        position.z = z;
        // traceLight reads worldPosition, so both copies are set together.
        worldPosition.x = x;
        worldPosition.y = y;
        worldPosition.z = z;
    }
    public final boolean isVisibleTo(MeshViewer m)
    {
        // cursor is left on the matching node, or null; an empty list gives true.
        cursor = head;
        while(cursor != null)
        {
            if(cursor.scene == m)
                return false;
            cursor = cursor.next;
        }
        return true;
    }
    public Light()
    {
        new Transform();
        enabled = true;
        intensity = 1.0;
        red = 1.0;
        green = 1.0;
        blue = 1.0;
        colorTable = null;
        bufferA = new NodeList();
        position = new Vector3();
        worldPosition = new Vector3();
        attenuated = false;
        bufferA = new NodeList();
    }
}
