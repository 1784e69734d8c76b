/*
 * Holds a triangle mesh as vertex and face arrays, where each face (a RenderSettings) names three
 * vertex indices, and lights it from a linked list of Light objects. buildAdjacency first fills
 * vertexFaces, then computeNormals derives unit face and vertex normals, then each face gets the
 * list of faces whose normals lie within creaseAngle. shade colours faces from their centre and
 * viewNormal, or vertices from the points array, according to mode, and can average colours over
 * each neighbour group. Most other methods copy one setting onto every face or reshape the vertex
 * data.
 */
import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.PixelGrabber;

public class MeshViewer extends Applet
{
    public MediaTracker tracker;
    public String name;
    public int vertexCount;
    public int faceCount;
    /**
     * Source positions and normals read by the normal, centring, crease and copy methods; the
     * centre methods shift them in place.
     */
    public Vertex[] vertices;
    /**
     * shade writes lightRed, lightGreen and lightBlue back into these entries in 16.16 fixed
     * point.
     */
    public Vertex[] points;
    public Vertex[] vertexCopies;
    public Vector3 translation;
    /**
     * Faces by index; every per-face loop covers the first faceCount entries.
     */
    public RenderSettings[] faces;
    /**
     * For each vertex, the indices of the faces that use it, built by buildVertexFaces; a face
     * naming the same vertex twice appears twice.
     */
    public int[][] vertexFaces;
    public int[] vertexFaceCounts;
    public Vector3 scale;
    public Transform rotation;
    public Transform transform;
    public boolean smoothed = false;
    /**
     * Upper bound on the distance between two unit face normals in isNeighbor; 0 groups only faces
     * with equal normals, 2 groups every pair.
     */
    public double creaseAngle;
    public NodeList bufferA;
    public NodeList bufferB;
    public NodeList bufferC;
    public boolean lightingEnabled = true;
    public int[] texels;
    /**
     * Set by setMode: 1 restores base colours, 4, 6, 7 and 8 light per face, 5, 9 and 10 light per
     * vertex; other values make shade do nothing.
     */
    public int mode;
    public int frame;
    public boolean active;
    public boolean hidden;
    /**
     * Link to another viewer, forming a list.
     */
    public MeshViewer next;
    /**
     * Reused result of traceLight, so a returned colour is overwritten by the next call.
     */
    public Offset3 scratchColor;
    
    /**
     * Recomputes each face's neighbour list in neighbors; O(faceCount squared) because every pair of
     * faces is tested twice, once to size the array and once to fill it.
     */
    public final void buildAdjacency()
    {
    	int b = 0;
    	int count; 
        // vertexFaces must exist before computeNormals averages face normals into vertex normals,
        // so this order is required.
        buildVertexFaces();
        computeNormals();
        for (int a = 0; a < faceCount; a++)
        {
            count = 0;
            // A face always passes against itself when creaseAngle is not negative (distance 0),
            // so its own index is in its list.
            for (b = 0; b < faceCount; b++)
                if (isNeighbor(faces[a], faces[b], creaseAngle))
                    count++;
            faces[a].neighbors = new int[count];
            int index = 0;
            for (b = 0; b < faceCount; b++)
                if (isNeighbor(faces[a], faces[b], creaseAngle))
                {
                    faces[a].neighbors[index] = b;
                    index++;
                }
            // index equals count here because both passes apply the same test to unchanged
            // normals.
            faces[a].neighborCount = index;
        }
    }
    public final void setSmoothAngle(double angle)
    {
        smoothed = true;
        creaseAngle = angle;
        // Rebuilding at once keeps neighbors in step with the new angle; shade averages only while
        // smoothed is true.
        buildAdjacency();
    }
    /* Two faces are neighbours when their normals lie within the given distance. */
    private final boolean isNeighbor(RenderSettings ts1, RenderSettings ts2, double threshold)
    {
        double diffX = ts1.normal.x - ts2.normal.x;
        double diffY = ts1.normal.y - ts2.normal.y;
        double diffZ = ts1.normal.z - ts2.normal.z;
        double distance = Math.sqrt((diffX * diffX) + (diffY * diffY) + (diffZ * diffZ));
        // Example: normals (0,0,1) and (0,1,0) are sqrt(2), about 1.414, apart, so they group only
        // when threshold is at least that.
        if (distance <= threshold)
            return true;
        return false;
    }
    public final void setScale(double x, double y, double z)
    {
        // Stores the factors only; neither rotation nor transform is changed.
        scale.x = x;
        scale.y = y;
        scale.z = z;
    }
    public final void markCreases(double a)
    {
    	int b = 0;
    	double angle = 0.0;
        for (b = 0; b < faceCount; b++)
        {
            // All three flags are cleared first so each call reflects only the current threshold.
            faces[b].edgeAB = false;
            faces[b].edgeBC = false;
            faces[b].edgeCA = false;
            // Corner at vertexC; the result sets edgeAB.
            angle = computeAngle(vertices[faces[b].vertexA], vertices[faces[b].vertexB], vertices[faces[b].vertexC]);
            // angle holds a cosine, so a larger value means a sharper corner: with a = 0.5 the
            // flag is set for corners of 60 degrees or less.
            if (angle >= a)
                faces[b].edgeAB = true;
            // Corner at vertexA; the result sets edgeBC.
            angle = computeAngle(vertices[faces[b].vertexB], vertices[faces[b].vertexC], vertices[faces[b].vertexA]);
            if (angle >= a)
                faces[b].edgeBC = true;
            // Corner at vertexB; the result sets edgeCA.
            angle = computeAngle(vertices[faces[b].vertexC], vertices[faces[b].vertexA], vertices[faces[b].vertexB]);
            if (angle >= a)
                faces[b].edgeCA = true;
        }
    }
    /* Cosine of the angle at v3 between the edges towards v1 and v2. */
    private final double computeAngle(Vertex v1, Vertex v2, Vertex v3)
    {
        Vertex tempo = new Vertex();
        Vertex tempoo = new Vertex();
        double l;
        tempo.worldX = v1.worldX - v3.worldX;
        tempo.worldY = v1.worldY - v3.worldY;
        tempo.worldZ = v1.worldZ - v3.worldZ;
        // A zero-length edge (two coincident vertices) gives l = 0 and NaN components, which fail
        // every >= test in markCreases.
        l = Math.sqrt((tempo.worldX * tempo.worldX) + (tempo.worldY * tempo.worldY) + (tempo.worldZ * tempo.worldZ));
        tempo.worldX = tempo.worldX / l;
        tempo.worldY = tempo.worldY / l;
        tempo.worldZ = tempo.worldZ / l;
        tempoo.worldX = v2.worldX - v3.worldX;
        tempoo.worldY = v2.worldY - v3.worldY;
        tempoo.worldZ = v2.worldZ - v3.worldZ;
        l = Math.sqrt((tempoo.worldX * tempoo.worldX) + (tempoo.worldY * tempoo.worldY) + (tempoo.worldZ * tempoo.worldZ));
        tempoo.worldX = tempoo.worldX / l;
        tempoo.worldY = tempoo.worldY / l;
        tempoo.worldZ = tempoo.worldZ / l;
        // Example: edges along (1,0,0) and (0,1,0) give 0, a right angle; parallel edges give 1.
        return (tempo.worldX * tempoo.worldX) + (tempo.worldY * tempoo.worldY) + (tempo.worldZ * tempoo.worldZ);
    }
    
    public final double centerZ()
    {
        double center;
        int a = 0;
        // Bounds start at the opposite extremes so the first vertex sets both.
        double maxZ = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        for (a = 0; a < vertexCount; a++)
        {
            if (vertices[a].worldZ > maxZ)
                maxZ = vertices[a].worldZ;
            if (vertices[a].worldZ < minZ)
                minZ = vertices[a].worldZ;
        }
        // Shifts every vertex so the Z extent is symmetric about 0: bounds 2 and 10 give a
        // midpoint of 6 and new bounds -4 and 4.
        for (a = 0; a < vertexCount; a++)
            vertices[a].worldZ = vertices[a].worldZ - (minZ + ((maxZ - minZ) / 2.0));
        // Returns the midpoint that was removed; with no vertices the bounds never move and the
        // result is negative infinity.
        center = minZ + ((maxZ - minZ) / 2.0);
        return center;
    }
    public final double centerY()
    {
        double maxY = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        int a = 0;
        double center;
        for (a = 0; a < vertexCount; a++)
        {
            if (vertices[a].worldY > maxY)
                maxY = vertices[a].worldY;
            if (vertices[a].worldY < minY)
                minY = vertices[a].worldY;
        }
        // Same midpoint shift as centerZ, applied to Y.
        for (a = 0; a < vertexCount; a++)
            vertices[a].worldY = vertices[a].worldY - (minY + ((maxY - minY) / 2.0));
        center = minY + ((maxY - minY) / 2.0);
        return center;
    }
    public final double centerX()
    {
        double maxX = -Double.MAX_VALUE;
        double minX = Double.MAX_VALUE;
        int a = 0;
        double center;
        for (a = 0; a < vertexCount; a++)
        {
            if (vertices[a].worldX > maxX)
                maxX = vertices[a].worldX;
            if (vertices[a].worldX < minX)
                minX = vertices[a].worldX;
        }
        // Same shift on X; adding the returned value back restores the original positions.
        for (a = 0; a < vertexCount; a++)
        {
            vertices[a].worldX = vertices[a].worldX - (minX + ((maxX - minX) / 2.0));
        }
        center = minX + ((maxX - minX) / 2.0);
        return center;
    }
    public final void shade(Light lightsource, Offset3 ambient)
    {
        Offset3 col;
        int excr;
        int excg;
        int excb;
        int a, b;
        int aver_r = 0;
        int aver_g = 0;
        int aver_b = 0;
        int aver_x = 0;
        int aver_y = 0;
        int aver_z = 0;
        int r = 0;
        int g = 0;
        int blue = 0;
        // Mode 1 resets each face to its base colour without any lighting.
        if (mode == 1)
            for (a = 0; a < faceCount; a++)
                faces[a].color = faces[a].baseColor;
        /* per-face lighting */
        if ((mode == 4) || (mode == 6) || (mode == 7) || (mode == 8))
        {
            // Only visible faces are lit; the others keep their previous colour.
            for (a = 0; a < faceCount; a++)
                if (faces[a].visible)
                {
                    // The light is evaluated at the face centre with the view-space normal, so
                    // viewNormal must already be set, for example by
                    // Transform.transformFaceNormals.
                    col = traceLight(lightsource, faces[a].center.x, faces[a].center.y, faces[a].center.z, faces[a].viewNormal.x, faces[a].viewNormal.y, faces[a].viewNormal.z, ambient);
                    // Mode 8 tints the light by the base colour: base 0x80FF00 scales red by 0.5,
                    // green by about 0.996 and blue to 0.
                    if (mode == 8)
                    {
                        col.offsetX *= ((faces[a].baseColor >> 16) & 0xFF) / 256.0;
                        col.offsetY *= ((faces[a].baseColor >> 8) & 0xFF) / 256.0;
                        col.offsetZ *= ((faces[a].baseColor) & 0xFF) / 256.0;
                    }
                    // Light levels are kept in 16.16 fixed point: a component of 0.5 becomes
                    // 32768.
                    faces[a].lightRed = (int)(col.offsetX * 65536.0);
                    faces[a].lightGreen = (int)(col.offsetY * 65536.0);
                    faces[a].lightBlue = (int)(col.offsetZ * 65536.0);
                    // The display colour scales the same component to 0..255 and clamps only the
                    // top, since traceLight already clamped at 0: 0.5 gives 127 and 1.3 gives 255.
                    excr = (int)(col.offsetX * 255.0);
                    excg = (int)(col.offsetY * 255.0);
                    excb = (int)(col.offsetZ * 255.0);
                    if (excr > 255)
                        excr = 255;
                    if (excg > 255)
                        excg = 255;
                    if (excb > 255)
                        excb = 255;
                    faces[a].color = (excr << 16) + (excg << 8) + excb;
                    // Clearing averaged lets the smoothing pass below pick this face up again.
                    faces[a].averaged = false;
                }
            // Smoothing reads the neighbour lists from buildAdjacency.
            if (smoothed == true)
            {
                for (a = 0; a < faceCount; a++)
                {
                    // Each unvisited face averages its colour over its neighbour group, and every
                    // member is then marked averaged so it is not averaged again.
                    if ((faces[a].visible) && (!faces[a].averaged) && (faces[a].neighborCount != 0))
                    {
                        // Example: two neighbours coloured 0x000000 and 0xFF00FF average, with
                        // integer division, to 0x7F007F.
                        r = g = blue = aver_x = aver_y = aver_z = 0;
                        for (b = 0; b < faces[a].neighborCount; b++)
                        {
                            r += (faces[faces[a].neighbors[b]].color >> 16) & 0x000000FF;
                            g += (faces[faces[a].neighbors[b]].color >> 8) & 0x000000FF;
                            blue += faces[faces[a].neighbors[b]].color & 0x000000FF;
                            aver_x += faces[faces[a].neighbors[b]].lightRed;
                            aver_y += faces[faces[a].neighbors[b]].lightGreen;
                            aver_z += faces[faces[a].neighbors[b]].lightBlue;
                            faces[faces[a].neighbors[b]].averaged = true;
                        }
                        aver_x = aver_x / faces[a].neighborCount;
                        aver_y = aver_y / faces[a].neighborCount;
                        aver_z = aver_z / faces[a].neighborCount;
                        aver_r = r / faces[a].neighborCount;
                        aver_g = g / faces[a].neighborCount;
                        aver_b = blue / faces[a].neighborCount;
                        for (b = 0; b < faces[a].neighborCount; b++)
                        {
                            // Every member of the group, including faces that are not visible,
                            // receives the shared colour and light levels.
                            faces[faces[a].neighbors[b]].color = (aver_r << 16) + (aver_g << 8) + aver_b;
                            faces[faces[a].neighbors[b]].lightRed = aver_x;
                            faces[faces[a].neighbors[b]].lightGreen = aver_y;
                            faces[faces[a].neighbors[b]].lightBlue = aver_z;
                        }
                    }
                }
            }
        }
        /* per-vertex lighting */
        if ((mode == 9) || (mode == 10) || (mode == 5))
        {
            // Vertex lighting ignores visibility and lights all vertexCount points.
            for (a = 0; a < vertexCount; a++)
            {
                // Uses the points array, which must be sized to vertexCount and have its normal
                // vectors set.
                col = traceLight(lightsource, points[a].worldX, points[a].worldY, points[a].worldZ, points[a].normal.x, points[a].normal.y, points[a].normal.z, ambient);
                points[a].lightRed = (int)(col.offsetX * 65536.0);
                points[a].lightGreen = (int)(col.offsetY * 65536.0);
                points[a].lightBlue = (int)(col.offsetZ * 65536.0);
                // Each channel is raised to at least 7650 in 16.16 terms, about 0.117 of full
                // light, so no vertex is fully dark.
                if (points[a].lightRed < 7650)
                    points[a].lightRed = 7650;
                if (points[a].lightGreen < 7650)
                    points[a].lightGreen = 7650;
                if (points[a].lightBlue < 7650)
                    points[a].lightBlue = 7650;
            }
        }
    }
    /* Sums the contribution of every light in the list that is not excluded for this viewer. */
    private final Offset3 traceLight(Light start, double x, double y, double z, double xx, double yy, double zz, Offset3 backup)
    {
        double towhole;
        double towholex;
        double towholey;
        double towholez;
        Light light;
        double factor;
        double intensity = 0.0;
        // Starts from the ambient colour, so a point facing away from every light keeps the
        // ambient value.
        scratchColor.offsetX = backup.offsetX;
        scratchColor.offsetY = backup.offsetY;
        scratchColor.offsetZ = backup.offsetZ;
        light = start;
        while (light != null)
        {
        	
        	// Lights whose exclusion list names this viewer are skipped.
        	if (!(light.isVisibleTo(this)))
            {
                light = light.next;
                continue;
            }
            towholex = light.worldPosition.x - x;
            towholey = light.worldPosition.y - y;
            towholez = light.worldPosition.z - z;
            towhole = Math.sqrt((towholex * towholex) + (towholey * towholey) + (towholez * towholez));
            // A point at the light position would divide by zero; with distance 1 the direction
            // stays (0,0,0), so factor is 0 and this light adds nothing.
            if (towhole == 0.0)
                towhole = 1.0;
            towholex = towholex / towhole;
            towholey = towholey / towhole;
            towholez = towholez / towhole;
            if (light.attenuated)
            {
                // Linear falloff: with minRange 10 and maxRange 30, a distance of 20 gives 0.5,
                // under 10 gives 1 and beyond 30 gives 0.
                if ((towhole >= light.minRange) && (towhole <= light.maxRange))
                    intensity = 1.0 - ((towhole - light.minRange) / (light.maxRange - light.minRange));
                else if (towhole > light.maxRange)
                    intensity = 0.0;
                else
                    intensity = 1.0;
            }
            else
                intensity = 1.0;
            if (intensity > 0.0)
            {
                // Lambert term: the cosine between light direction and normal, scaled by
                // attenuation; surfaces facing away give a value of at most 0 and are skipped.
                factor = ((towholex * xx) + (towholey * yy) + (towholez * zz)) * intensity;
                if (factor > 0.0)
                {
                    if (light.colorTable != null)
                    {
                        // With a unit normal the factor is at most 1, so the index stays within
                        // 0..255; each table channel is scaled by light.intensity / 255.
                        scratchColor.offsetX = scratchColor.offsetX + (((light.colorTable[(int)(factor * 255.0)] >> 16) & 0xFF) * light.intensity / 255.0);
                        scratchColor.offsetY = scratchColor.offsetY + (((light.colorTable[(int)(factor * 255.0)] >> 8) & 0xFF) * light.intensity / 255.0);
                        scratchColor.offsetZ = scratchColor.offsetZ + (((light.colorTable[(int)(factor * 255.0)]) & 0xFF) * light.intensity / 255.0);
                    }
                    else
                    {
                        scratchColor.offsetX = scratchColor.offsetX + (factor * light.intensity * light.red);
                        scratchColor.offsetY = scratchColor.offsetY + (factor * light.intensity * light.green);
                        scratchColor.offsetZ = scratchColor.offsetZ + (factor * light.intensity * light.blue);
                    }
                }
            }
            light = light.next;
        }
        // Only the lower bound is clamped here; values above 1 pass through to shade, which clamps
        // the display colour.
        if (scratchColor.offsetX < 0.0)
            scratchColor.offsetX = 0.0;
        if (scratchColor.offsetY < 0.0)
            scratchColor.offsetY = 0.0;
        if (scratchColor.offsetZ < 0.0)
            scratchColor.offsetZ = 0.0;
        return scratchColor;
    }
    /**
     * Computes unit face normals into normal and unit vertex normals into each vertex's normal.
     */
    public final void computeNormals()
    {
        int index1;
        int index2;
        int index3;
        double p1x, p1y, p1z;
        double p2x, p2y, p2z;
        double p3x, p3y, p3z;
        double crossX;
        double crossY;
        double crossZ;
        double scale;
        int facet;
        int a;
        int b;
        double total;
        double outX;
        double outY;
        double outZ;
        
        /* face normals from the cross product of two edges */
        for (facet = 0; facet < faceCount; facet++)
        {
            index1 = faces[facet].vertexA;
            index2 = faces[facet].vertexB;
            index3 = faces[facet].vertexC;
            p1x = vertices[index1].worldX;
            p1y = vertices[index1].worldY;
            p1z = vertices[index1].worldZ;
            p2x = vertices[index2].worldX;
            p2y = vertices[index2].worldY;
            p2z = vertices[index2].worldZ;
            p3x = vertices[index3].worldX;
            p3y = vertices[index3].worldY;
            p3z = vertices[index3].worldZ;
            // Cross product of (p1 - p2) and (p1 - p3); the winding order of vertexA, vertexB,
            // vertexC decides which side the normal faces.
            crossX = ((p1y - p2y) * (p1z - p3z)) - ((p1z - p2z) * (p1y - p3y));
            crossY = ((p1z - p2z) * (p1x - p3x)) - ((p1x - p2x) * (p1z - p3z));
            crossZ = ((p1x - p2x) * (p1y - p3y)) - ((p1y - p2y) * (p1x - p3x));
            // A zero-area face gives a zero cross product and NaN normal components.
            scale = 1.0 / Math.sqrt((crossX * crossX) + (crossY * crossY) + (crossZ * crossZ));
            faces[facet].normal.x = crossX * scale;
            faces[facet].normal.y = crossY * scale;
            faces[facet].normal.z = crossZ * scale;
        }
        /* vertex normals as the normalized mean of the adjacent face normals */
        for (a = 0; a < vertexCount; a++)
        {
            // Dividing by total does not change the direction before normalising; a vertex used by
            // no face gets 0/0 and NaN components.
            total = vertexFaceCounts[a];
            outX = 0.0;
            outY = 0.0;
            outZ = 0.0;
            for (b = 0; b < vertexFaceCounts[a]; b++)
            {
                outX += faces[vertexFaces[a][b]].normal.x;
                outY += faces[vertexFaces[a][b]].normal.y;
                outZ += faces[vertexFaces[a][b]].normal.z;
            }
            outX = outX / total;
            outY = outY / total;
            outZ = outZ / total;
            crossX = outX;
            crossY = outY;
            crossZ = outZ;
            scale = 1.0 / Math.sqrt((crossX * crossX) + (crossY * crossY) + (crossZ * crossZ));
            vertices[a].normal.x = outX * scale;
            vertices[a].normal.y = outY * scale;
            vertices[a].normal.z = outZ * scale;
        }
    }
    public final void buildVertexFaces()
    {
        int facet;
        int a;
        int b;
        // Example: faces (0,1,2) and (2,1,3) give vertex 1 the list [0,1] and vertex 3 the list
        // [1].
        vertexFaces = new int[vertexCount][];
        vertexFaceCounts = new int[vertexCount];
        for (a = 0; a < vertexCount; a++)
        {
            facet = 0;
            // The first pass counts uses so each row is allocated at its exact size; the second
            // fills it in the same order.
            for (b = 0; b < faceCount; b++)
            {
                if (faces[b].vertexA == a)
                    facet++;
                if (faces[b].vertexB == a)
                    facet++;
                if (faces[b].vertexC == a)
                    facet++;
            }
            vertexFaces[a] = new int[facet];
            vertexFaceCounts[a] = facet;
            int index = 0;
            for (b = 0; b < faceCount; b++)
            {
                if (faces[b].vertexA == a)
                {
                    vertexFaces[a][index] = b;
                    index++;
                }
                if (faces[b].vertexB == a)
                {
                    vertexFaces[a][index] = b;
                    index++;
                }
                if (faces[b].vertexC == a)
                {
                    vertexFaces[a][index] = b;
                    index++;
                }
            }
        }
    }
    /* The lower three digits select the mode, the rest the frame. */
    public final void setMode(int newMode)
    {
        int a;
        // Example: 3004 gives mode 4 and frame 3000; 7 gives mode 7 and frame 1000, because a
        // frame of 0 is replaced by 1000.
        mode = newMode % 1000;
        frame = newMode - mode;
        if (frame == 0)
            frame = 1000;
        for (a = 0; a < faceCount; a++)
        {
            faces[a].mode = mode;
            faces[a].frame = frame;
        }
    }
    public final void rotate(double xrot, double yrot, double zrot)
    {
        // Rebuilt from identity each call, so angles are absolute rather than added; with the
        // row-vector convention of Transform a point turns by the Y rotation (from xrot) first,
        // then X (from yrot), then Z.
        rotation.identity();
        rotation.rotateY(xrot);
        rotation.rotateX(yrot);
        rotation.rotateZ(zrot);
    }
    /**
     * Stores the offset in translation and rebuilds transform as a pure translation.
     */
    public final void translate(double x, double y, double z)
    {
        translation.x = x;
        translation.y = y;
        translation.z = z;
        // Resetting first means a later call replaces the offset instead of adding to it.
        transform.identity();
        transform.translate(translation.x, translation.y, translation.z);
    }
    /**
     * Allocates fresh vertex objects and copies fields one by one; the normal vectors must already
     * exist on the new Vertex objects.
     */
    public final void copyVertices()
    {
    	int a;
        // vertexCopies gets its own Vertex objects, so later changes to vertices do not reach it.
        vertexCopies = new Vertex[vertexCount];
        for (a = 0; a < vertexCount; a++)
        {
            vertexCopies[a] = new Vertex();
        }
        for (a = 0; a < vertexCount; a++)
        {
            vertexCopies[a].worldX = vertices[a].worldX;
            vertexCopies[a].worldY = vertices[a].worldY;
            vertexCopies[a].worldZ = vertices[a].worldZ;
            vertexCopies[a].texU = vertices[a].texU;
            vertexCopies[a].texV = vertices[a].texV;
            vertexCopies[a].envV = vertices[a].envV;
            vertexCopies[a].envU = vertices[a].envU;
            vertexCopies[a].lightRed = vertices[a].lightRed;
            vertexCopies[a].lightGreen = vertices[a].lightGreen;
            vertexCopies[a].lightBlue = vertices[a].lightBlue;
            vertexCopies[a].normal.x = vertices[a].normal.x;
            vertexCopies[a].normal.y = vertices[a].normal.y;
            vertexCopies[a].normal.z = vertices[a].normal.z;
        }
    }
    public final void fillColor(int baseColor)
    {
        int a;
        for (a = 0; a < faceCount; a++)
        {
            // baseColor is what mode 1 restores and mode 8 tints by; color holds the value until
            // shade next overwrites it.
            faces[a].baseColor = baseColor;
            faces[a].color = baseColor;
        }
    }
    public final void applyShorts(short[] vs)
    {
        int a;
        for (a = 0; a < faceCount; a++)
        {
            RenderSettings face = faces[a];
        }
    }
    public final void loadTexture(Image image)
    {
        // Waits on tracker ID 0 until the image has loaded, so width and height are known before
        // the pixel array is sized.
        tracker.addImage(image, 0);
        try
        {
            tracker.checkID(0, true);
            tracker.waitForID(0);
        }
        catch(Exception ex)
        {
            
        }
        texels = new int[image.getWidth(this) * image.getHeight(this)];
        // Pixels are grabbed with a scan width equal to the image width, so texel (x, y) sits at y
        // * width + x as packed ARGB.
        PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, image.getWidth(this), image.getHeight(this), texels, 0, image.getWidth(this));
        try
        {
            pixelGrabber.grabPixels();
        }
        catch(InterruptedException e)
        {
            
        }
        // All faces share one texels array; another load replaces the reference on every face.
        for (int a = 0; a < faceCount; a++)
            faces[a].texture = texels;
    }
    public final void setHighlight(int value)
    {
        int a;
        for (a = 0; a < faceCount; a++)
        {
            faces[a].highlight = value;
        }
    }
    public final void setAlphaLevel(int value)
    {
    	int a;
    	for (a = 0; a < faceCount; a++)
        {
            RenderSettings face = faces[a];
        }
    }
    public final void disableLighting()
    {
    	
        lightingEnabled = false;
    }
    public final void enableLighting()
    {
        lightingEnabled = true;
    }
    
    public final void setDepth(int depth)
    {
    	int b;
        for(b = 0; b < faceCount; b++)
        {
            faces[b].depth = (depth);
        }
    }
    
    public final void setAlpha(int alpha)
    {
        setAlphaLevel(alpha);
    }
    public final void reset()
    {
    	new Bootstrap();
        setAlphaLevel(1000);
    }
    public final void show()
    {
        hidden = false;
    }
    public final void hide()
    {
        hidden = true;
    }
    /**
     * The scale defaults to (1, 1, 1); the three node lists start empty.
     */
    public MeshViewer()
    {
        new Bootstrap();
        // traceLight returns this object, so it must exist before shade runs.
        scratchColor = new Offset3();
        // The tracker is tied to this applet and used by loadTexture.
        tracker = new MediaTracker(this);
        
        hidden = false;
        rotation = new Transform();
        transform = new Transform();
        scale = new Vector3();
        scale.x = 1.0;
        scale.y = 1.0;
        scale.z = 1.0;
        translation = new Vector3();
        active = true;
        bufferA = new NodeList();
        bufferC = new NodeList();
        bufferB = new NodeList();
    }
}
