/*
 * Draws one mesh triangle into an int pixel buffer. setupTriangle first fills environment
 * coordinates from the vertex normals, and for some modes copies them into the texture
 * coordinates. clipPolygon then clips a copy of the triangle against five camera planes, swapping
 * between two vertex rows on each pass. It projects the result to 16.16 fixed point and draws it
 * as a fan through SoftwareRasterizer. Last, it projects the unclipped corners into triA to triC
 * and draws the enabled outline edges. Every call overwrites polyVertices, scratch, triA to triC
 * and projScaleX/Y, so each call must finish before the next one starts.
 */
import java.applet.Applet;

public class PolygonRenderer extends Applet {

    /**
     * The lowest projected worldZ, in 16.16 units, that both ends of an outline edge need before
     * drawEdges draws that edge.
     */
    public double depthLimit;
    public SoftwareRasterizer rasterizer;
    /**
     * Two rows of working vertices; each clip pass reads one row and writes the other.
     */
    public Vertex[][] polyVertices;
    /**
     * Copies of the face's unclipped corners, projected in place for drawEdges so that the mesh's
     * own points keep their positions.
     */
    public Vertex triA;
    public Vertex triB;
    public Vertex triC;
    /**
     * Recomputed at the start of every clipPolygon call from the target size and the camera field
     * of view.
     */
    public double projScaleX;
    public double projScaleY;
    /**
     * A reused per-edge difference: x, y and z first hold position deltas, then x and y hold the
     * texV and texU deltas.
     */
    public Vector3 scratch;

    /**
     * Entry point for one face; viewA to viewC are the mesh's own points, so their env and tex
     * fields are changed in the shared mesh before clipping and drawing.
     */
    public final void setupTriangle(int[] buffer, int width, int height, RenderSettings settings, SceneCamera cam) {
        Vertex viewA = settings.mesh.points[settings.vertexA];
        Vertex viewB = settings.mesh.points[settings.vertexB];
        Vertex viewC = settings.mesh.points[settings.vertexC];
        // Maps the normal's x and y to fixed point centred on 32768, so 0.0 gives 32768 and 0.5
        // gives 49152.
        viewA.envV = (int) (viewA.normal.y * 128D * 256D) + 32768;
        // Components are used unclamped; a component of -1 gives 0 and a component of 1 gives
        // 65536.
        viewA.envU = (int) (viewA.normal.x * 128D * 256D) + 32768;
        viewB.envV = (int) (viewB.normal.y * 128D * 256D) + 32768;
        viewB.envU = (int) (viewB.normal.x * 128D * 256D) + 32768;
        viewC.envV = (int) (viewC.normal.y * 128D * 256D) + 32768;
        viewC.envU = (int) (viewC.normal.x * 128D * 256D) + 32768;
        // Only these modes seed texture coordinates from the computed environment values; for
        // others texU and texV keep what they already held.
        if (settings.mode == 3 || settings.mode == 12 || settings.mode == 7 || settings.mode == 10) {
            viewA.texV = viewA.envV;
            viewB.texV = viewB.envV;
            viewC.texV = viewC.envV;
            viewA.texU = viewA.envU;
            viewB.texU = viewB.envU;
            viewC.texU = viewC.envU;
        }
        // Width and height widen to double here; clipPolygon casts them back to int for the
        // rasterizer calls.
        clipPolygon(buffer, cam, settings, width, height);
    }

    // Clips the triangle against the five camera planes, then projects it and draws it as a fan.
    public final void clipPolygon(int[] target, SceneCamera cam, RenderSettings face, double clipW, double clipH) {
        // Index of the row that holds the current polygon; XOR with 1 selects the output row.
        int currentList = 0;
        // Horizontal scale uses half the width but vertical scale uses the full height; with width
        // 640 and a 90 degree field of view, projScaleX is 320.
        projScaleX = clipW / 2.0D / Math.tan((Math.PI * cam.fieldOfView) / 360D);
        projScaleY = clipH / Math.tan((Math.PI * cam.fieldOfView) / 360D);
        // Works on copies so that clipping and projection never write the mesh points; only
        // position, texture and distances are copied.
        copyVertex(polyVertices[0][0], face.mesh.points[face.vertexA]);
        copyVertex(polyVertices[0][1], face.mesh.points[face.vertexB]);
        copyVertex(polyVertices[0][2], face.mesh.points[face.vertexC]);
        // Distances must exist before the first pass, because each pass reads entry number plane.
        polyVertices[0][0].computePlaneDistances(cam);
        polyVertices[0][1].computePlaneDistances(cam);
        polyVertices[0][2].computePlaneDistances(cam);
        int vertexCount = 3;
        int planeCount = 5;
        // For each plane, walks every edge a to b of the current polygon, keeps the inside
        // vertices and adds one crossing point where an edge changes side. A triangle gains at
        // most one vertex per plane, so at most 8 of the 15 slots are filled.
        for (int plane = 0; plane < planeCount; plane++) {
            int oldCount = vertexCount;
            vertexCount = 0;
            for (int a = 0; a < oldCount; a++) {
                // b wraps to 0 so the closing edge, from the last vertex back to the first, is
                // also tested.
                int b = a + 1;
                if (b == oldCount) {
                    b = 0;
                }
                // Zero counts as inside, so a vertex lying on the plane is kept.
                if (polyVertices[currentList][a].planeDistances[plane] >= 0.0D) {
                    copyVertex(polyVertices[currentList ^ 1][vertexCount], polyVertices[currentList][a]);
                    vertexCount++;
                }
                // Outside to inside: the new point starts at a and moves toward b by t, the
                // fraction where the distance reaches zero; distances of -1 at a and 3 at b give t
                // 0.25.
                if (polyVertices[currentList][b].planeDistances[plane] >= 0.0D && polyVertices[currentList][a].planeDistances[plane] < 0.0D) {
                    double t = Math.abs(polyVertices[currentList][a].planeDistances[plane] / (polyVertices[currentList][b].planeDistances[plane] - polyVertices[currentList][a].planeDistances[plane]));
                    copyVertex(polyVertices[currentList ^ 1][vertexCount], polyVertices[currentList][a]);
                    scratch.x = polyVertices[currentList][b].worldX - polyVertices[currentList][a].worldX;
                    scratch.y = polyVertices[currentList][b].worldY - polyVertices[currentList][a].worldY;
                    scratch.z = polyVertices[currentList][b].worldZ - polyVertices[currentList][a].worldZ;
                    Vertex v = polyVertices[currentList ^ 1][vertexCount];
                    v.worldX += scratch.x * t;
                    v.worldY += scratch.y * t;
                    v.worldZ += scratch.z * t;
                    // Texture coordinates use the same t and are truncated to int; environment and
                    // light values are not interpolated.
                    scratch.x = polyVertices[currentList][b].texV - polyVertices[currentList][a].texV;
                    scratch.y = polyVertices[currentList][b].texU - polyVertices[currentList][a].texU;
                    v = polyVertices[currentList ^ 1][vertexCount];
                    v.texV = (int) (v.texV + scratch.x * t);
                    v = polyVertices[currentList ^ 1][vertexCount];
                    v.texU = (int) (v.texU + scratch.y * t);
                    // Recomputed so that later planes test the new point's actual position.
                    polyVertices[currentList ^ 1][vertexCount].computePlaneDistances(cam);
                    vertexCount++;
                }
                // Inside to outside: a was already emitted above, so the crossing point follows
                // it, starting at b and moving back toward a; distances of 2 at a and -2 at b give
                // t 0.5.
                if (polyVertices[currentList][b].planeDistances[plane] < 0.0D && polyVertices[currentList][a].planeDistances[plane] >= 0.0D) {
                    double t = Math.abs(polyVertices[currentList][b].planeDistances[plane] / (polyVertices[currentList][a].planeDistances[plane] - polyVertices[currentList][b].planeDistances[plane]));
                    copyVertex(polyVertices[currentList ^ 1][vertexCount], polyVertices[currentList][b]);
                    scratch.x = polyVertices[currentList][a].worldX - polyVertices[currentList][b].worldX;
                    scratch.y = polyVertices[currentList][a].worldY - polyVertices[currentList][b].worldY;
                    scratch.z = polyVertices[currentList][a].worldZ - polyVertices[currentList][b].worldZ;
                    Vertex v = polyVertices[currentList ^ 1][vertexCount];
                    v.worldX += scratch.x * t;
                    v.worldY += scratch.y * t;
                    v.worldZ += scratch.z * t;
                    scratch.x = polyVertices[currentList][a].texV - polyVertices[currentList][b].texV;
                    scratch.y = polyVertices[currentList][a].texU - polyVertices[currentList][b].texU;
                    v = polyVertices[currentList ^ 1][vertexCount];
                    v.texV = (int) (v.texV + scratch.x * t);
                    v = polyVertices[currentList ^ 1][vertexCount];
                    v.texU = (int) (v.texU + scratch.y * t);
                    polyVertices[currentList ^ 1][vertexCount].computePlaneDistances(cam);
                    vertexCount++;
                }
            }

            // Swaps rows; after the five passes the result is in row 1.
            currentList ^= 1;
        }

        // project replaces each position with 16.16 screen x, y and depth, centred on half the
        // width and height.
        for (int i = 0; i <= vertexCount; i++) {
            polyVertices[currentList][i].project(projScaleX, projScaleY, clipW / 2D, clipH / 2D);
        }

        // Fans from vertex 0: five vertices draw (0,1,2), (0,2,3) and (0,3,4), and fewer than
        // three draw nothing.
        for (int i = 3; i <= vertexCount; i++) {
            drawFaceTexture(target, (int) clipW, face, polyVertices[currentList][0], polyVertices[currentList][i - 2], polyVertices[currentList][i - 1]);
        }

        // Outline edges use the unclipped corners, copied first because project overwrites
        // position in place.
        triA.worldX = face.mesh.points[face.vertexA].worldX;
        triA.worldY = face.mesh.points[face.vertexA].worldY;
        triA.worldZ = face.mesh.points[face.vertexA].worldZ;
        triB.worldX = face.mesh.points[face.vertexB].worldX;
        triB.worldY = face.mesh.points[face.vertexB].worldY;
        triB.worldZ = face.mesh.points[face.vertexB].worldZ;
        triC.worldX = face.mesh.points[face.vertexC].worldX;
        triC.worldY = face.mesh.points[face.vertexC].worldY;
        triC.worldZ = face.mesh.points[face.vertexC].worldZ;
        triA.project(projScaleX, projScaleY, clipW / 2D, clipH / 2D);
        triB.project(projScaleX, projScaleY, clipW / 2D, clipH / 2D);
        triC.project(projScaleX, projScaleY, clipW / 2D, clipH / 2D);
        // Edges are not clipped against the planes; drawEdges instead skips any edge whose two
        // ends are not both beyond depthLimit.
        drawEdges(target, (int) clipW, (int) clipH, face, triA, triB, triC);
    }

    /**
     * Copies position, texture coordinates and the five plane distances only; environment, light and
     * normal fields are not copied.
     */
    private final void copyVertex(Vertex a, Vertex b) {
        a.worldX = b.worldX;
        a.worldY = b.worldY;
        a.worldZ = b.worldZ;
        a.texU = b.texU;
        a.texV = b.texV;
        for (int i = 0; i < 5; i++) {
            a.planeDistances[i] = b.planeDistances[i];
        }

    }

    /**
     * Picks the rasterizer call from maxDepth, frame and mode; combinations not listed draw
     * nothing, so modes 7, 10 and 12 never fill here.
     */
    private final void drawFaceTexture(int[] target, int stride, RenderSettings settings, Vertex v0, Vertex v1, Vertex v2) {
        // Only maxDepth 2000 draws anything; frame then picks shaded, textured or flat fill by mode.
        if (settings.maxDepth == 2000) {
            // The shaded fill also passes the face's depth value along with its colour.
            if (settings.frame == 3000 && (settings.mode == 4 || settings.mode == 1 || settings.mode == 8)) {
                rasterizer.shadeTriangle(target, stride, v0, v1, v2, settings.color, settings.depth);
            }
            if (settings.frame == 1000) {
                if (settings.mode == 3 || settings.mode == 2) {
                    rasterizer.drawTexturedTriangle(target, stride, v0, v1, v2, settings.texture);
                }
                if (settings.mode == 4 || settings.mode == 1 || settings.mode == 8) {
                    rasterizer.fillTriangle(target, stride, v0, v1, v2, settings.color);
                }
            }
        }
    }

    /**
     * The vertices here already hold projected 16.16 values, so worldX and worldY are cast
     * directly and worldZ is depth times 65536.
     */
    private final void drawEdges(int[] target, int w, int h, RenderSettings settings, Vertex v0, Vertex v1, Vertex v2) {
        // Each flag enables one edge, drawn whole only when both endpoints exceed depthLimit; the
        // last four arguments pass the pixel rectangle from (0,0) to (w-1,h-1).
        if (settings.edgeAB && v0.worldZ > depthLimit && v1.worldZ > depthLimit) {
            rasterizer.drawLine(target, w, (int) v0.worldX, (int) v0.worldY, (int) v1.worldX, (int) v1.worldY, settings.highlight, 0, 0, w - 1, h - 1);
        }
        if (settings.edgeBC && v1.worldZ > depthLimit && v2.worldZ > depthLimit) {
            rasterizer.drawLine(target, w, (int) v1.worldX, (int) v1.worldY, (int) v2.worldX, (int) v2.worldY, settings.highlight, 0, 0, w - 1, h - 1);
        }
        if (settings.edgeCA && v0.worldZ > depthLimit && v2.worldZ > depthLimit) {
            rasterizer.drawLine(target, w, (int) v0.worldX, (int) v0.worldY, (int) v2.worldX, (int) v2.worldY, settings.highlight, 0, 0, w - 1, h - 1);
        }
    }

    public PolygonRenderer() {
        // Compared against fixed-point depth: 20 units.
        depthLimit = 20.0 * 65536;
        rasterizer = new SoftwareRasterizer();
        new Bootstrap();
        // 15 slots per row leave room beyond the 8 vertices that clipping can produce.
        polyVertices = new Vertex[2][15];
        scratch = new Vector3();
        triA = new Vertex();
        triB = new Vertex();
        triC = new Vertex();
        for (int i = 0; i < 15; i++) {
            for (int i1 = 0; i1 < 2; i1++) {
                polyVertices[i1][i] = new Vertex();
            }
        }
    }
}
