/*
 * Keeps one 4x4 matrix applied to row vectors: a point is multiplied by the matrix, the upper 3x3
 * rotates and scales, and row 3 holds the offset. rotateX, rotateY and rotateZ post-multiply
 * through multiply, so each new rotation acts after those already composed. The transform methods
 * apply the matrix to single points, vertex arrays and normals. product and temp are scratch
 * arrays reused by every call, so calls on one instance must not overlap.
 */
import java.applet.Applet;

public class Transform extends Applet
{
    public double[][] matrix = new double[4][4];
    public double[][] product = new double[4][4];
    public double[][] temp = new double[4][4];
    public final void transformPoint(Vector3 ss,Vector3 dd)
    {
        double sx,sy,sz;
        sx = ss.x; sy = ss.y; sz = ss.z;
        // Components are read into locals first, so ss and dd may be the same object.
        dd.x = sx*matrix[0][0] + sy*matrix[1][0]  + sz*matrix[2][0] + matrix[3][0];
        dd.y = sx*matrix[0][1] + sy*matrix[1][1]  + sz*matrix[2][1] + matrix[3][1];
        dd.z = sx*matrix[0][2] + sy*matrix[1][2]  + sz*matrix[2][2] + matrix[3][2];
    }
    /* Rotates face normals only; the translation row is ignored. */
    public final void transformFaceNormals(RenderSettings[] a,int b)
    {
        double sx,sy,sz;
        Vector3 dd;
        for (int i= 0; i < b; i ++)
        {
            sx = a[i].normal.x;
            sy = a[i].normal.y;
            sz = a[i].normal.z;  
            dd = a[i].viewNormal;
            // The result goes into viewNormal, which shade reads; any scale in the upper 3x3
            // changes its length.
            dd.x = sx*matrix[0][0] + sy*matrix[1][0] + sz*matrix[2][0];
            dd.y = sx*matrix[0][1] + sy*matrix[1][1] + sz*matrix[2][1];
            dd.z = sx*matrix[0][2] + sy*matrix[1][2] + sz*matrix[2][2];
        }
    }
    public final void transformVertexNormals(Vertex[] a,Vertex[] b,int c)
    {
        int i;
        double x,y,z;
        Vector3 d;
        for (i= 0; i < c; i ++)
		{
		    x = a[i].normal.x;
		    y = a[i].normal.y;
		    z = a[i].normal.z;  
		    // a and b may be the same array, since each component is read before the write.
		    d = b[i].normal;
		    d.x = x*matrix[0][0] + y*matrix[1][0] + z*matrix[2][0];
		    d.y = x*matrix[0][1] + y*matrix[1][1] + z*matrix[2][1];
		    d.z = x*matrix[0][2] + y*matrix[1][2] + z*matrix[2][2];
		}	
    }
	public final void transformVertices(Vertex[] a, Vertex[] b, int c)
    {
        int i;
        double x,y,z; 
        Vertex d;
        for (i= 0; i < c; i ++)
		{
		    x = a[i].worldX;
		    y = a[i].worldY;
		    z = a[i].worldZ;
		    d = b[i];
		    // Unlike the normal methods, the row-3 offset is added here.
		    d.worldX = x*matrix[0][0] + y*matrix[1][0] + z*matrix[2][0] + matrix[3][0];
		    d.worldY = x*matrix[0][1] + y*matrix[1][1] + z*matrix[2][1] + matrix[3][1];
		    d.worldZ = x*matrix[0][2] + y*matrix[1][2] + z*matrix[2][2] + matrix[3][2];
		}
    }
    public final void scale(double x,double y ,double z)
    {
        // Multiplies columns 0 to 2 of the upper three rows, so each output x is scaled by x; row
        // 3 is untouched, so an existing offset is not scaled.
        matrix[0][0] *= x;
        matrix[1][0] *= x;
        matrix[2][0] *= x;
        matrix[0][1] *= y;
        matrix[1][1] *= y;
        matrix[2][1] *= y;
        matrix[0][2] *= z;
        matrix[1][2] *= z;
        matrix[2][2] *= z;
    }
    /**
     * Angle is in radians; temp is shared scratch, reset on each call.
     */
    public final void rotateZ(double angle)
    {
        double cosf = Math.cos(angle);
        double sinf = Math.sin(angle);
        identity(temp);
        // Example: at an angle of pi/2, (1,0,0) maps to (0,1,0).
        temp[0][0] = cosf;
        temp[0][1] = sinf;
        temp[1][0] = -sinf;
        temp[1][1] = cosf;
        multiply(temp);     
    }
	public final void rotateY(double angle)
    {
        double cosf = Math.cos(angle);
        double sinf = Math.sin(angle);
        identity(temp);
        // At pi/2, (1,0,0) maps to (0,0,-1).
        temp[0][0] = cosf;
        temp[0][2] = -sinf;   
        temp[2][0] = sinf;
        temp[2][2] = cosf;
        multiply(temp);
    }
    public final void rotateX(double angle)
    {
        double cosf = Math.cos(angle);
        double sinf = Math.sin(angle);
        identity(temp);
        // At pi/2, (0,1,0) maps to (0,0,1).
        temp[1][1] = cosf;      
        temp[1][2] = sinf;    
        temp[2][1] = -sinf;
        temp[2][2] = cosf;
        multiply(temp);
    }
    public final void translate(double x,double y,double z)
    {
        // Adds to the current offset, so repeated calls accumulate.
        matrix[3][0] += x;  
        matrix[3][1] += y;  
        matrix[3][2] += z;  
    }
    /* matrix = matrix * right */
    public final void multiply(double[][] right)
    {
        int row;
        int col;

        for (row = 0; row < 4; row++)
        {
            for (col = 0; col < 4; col++)
            {
                // Results go to product first because matrix rows are still being read; writing in
                // place would corrupt later entries.
                product[row][col] = matrix[row][0] * right[0][col] + 
                                    matrix[row][1] * right[1][col] + 
                                    matrix[row][2] * right[2][col] + 
                                    matrix[row][3] * right[3][col];
            }
        }

        for (row = 0; row < 4; row++)
            for (col = 0; col < 4; col++)
                matrix[row][col] = product[row][col];
    }
    public final void setMatrix(double[][] new_matrix)
    {
        // Copies the values, so later edits to new_matrix do not affect this transform.
        int i;
        int j;
        for(i = 0; i < 4; i ++)
            for(j = 0; j < 4; j ++)
                matrix[i][j] = new_matrix[i][j];
    }
    /**
     * Resets any 4x4 array; each rotation uses it on temp.
     */
    public final void identity(double[][] m)
    {
        int i;    
        int j;  
        for (i = 0; i < 4; i++)
        {
            for (j = 0; j < 4; j++)
                m[i][j] = 0.0;
            m[i][i] = 1.0;
        }
    }
    public final void identity()
    {
        int i;    
        int j;  
        for (i = 0; i < 4; i++)
        {
            for (j = 0; j < 4; j++)
                matrix[i][j] = 0.0;
            matrix[i][i] = 1.0;
        }
    }
    public Transform()
    {
        // Starts as identity so a fresh transform leaves points unchanged.
        identity();
    }
}
