/*
 * Draws into an int array of packed 0xRRGGBB pixels: antialiased lines clipped to a window, and
 * triangles filled flat, blended with a brightness-scaled colour, or texture-mapped with
 * perspective correction. drawLine passes its endpoints to clipLine, which stores the surviving
 * segment in lineX0..lineY1 for drawLine to read back; drawLine then splits each step's coverage
 * between two pixels via blendPixel. Each triangle method sorts its three vertices by row, splits
 * at the middle vertex and scans both halves between a short and a long edge, in 16.16 fixed point
 * from fixedDivide. Working state lives in static fields shared by every instance.
 */
import java.applet.Applet;

public class SoftwareRasterizer extends Applet {

    /**
     * Span chunk length for perspective correction in drawTexturedTriangle. chunkShift must stay
     * its base-2 log (16 and 4), because full chunks divide the texel step by shifting rather than
     * by chunkSize.
     */
    public int chunkSize = 16;
    public int chunkShift = 4;

    /**
     * Each triangle method overwrites this scan state from the start, so only one draw may run at
     * a time across all instances.
     */
    public static int scanY;
    public static int startY;
    public static int endY;
    public static int spanLen;
    public static int spanIndex;
    public static int rowOffset;
    /**
     * Scratch slot for the three compare-and-swap vertex sort in each triangle method.
     */
    public static Vertex swapVertex;
    /**
     * 16.16 x positions of the two edges on the current row. The Left values follow the short edge
     * or edges through the middle vertex, and the Right values follow the long top-to-bottom edge,
     * so either one may be the edge further left.
     */
    public static int edgeXLeft;
    public static int edgeXRight;
    public static int xStart;
    public static int xEnd;
    public static int pixelPos;
    /**
     * Per-row x increments of the short and long edges in 16.16, as returned by fixedDivide.
     */
    public static int slopeShort;
    public static int slopeLong;
    /**
     * 16.16 x of the top, middle and bottom vertices after sorting by row.
     */
    public static int wTop;
    public static int wMid;
    public static int wBot;
    /**
     * 16.16 y of the sorted vertices; yTop, yMid and yBot below are the same values shifted down
     * to whole rows.
     */
    public static int fixedTop;
    public static int fixedMid;
    public static int fixedBot;
    public static int yTop;
    public static int yMid;
    public static int yBot;
    /**
     * Scratch double: a reciprocal depth while loading vertices and spans, and the triangle's
     * width at the middle row while deriving the x gradients.
     */
    public static double invZ;
    /**
     * Colour channels pre-scaled by brightness in shadeTriangle and added to each blended pixel.
     */
    public static int shadeR;
    public static int shadeG;
    public static int shadeB;
    /**
     * Texture coordinates in 8.8 fixed point. texS and texT step across a chunk, while intS and
     * intT hold the exact perspective values at the chunk's ends.
     */
    public static int texS;
    public static int intS;
    public static int texT;
    public static int intT;
    public static int outR;
    public static int outG;
    public static int outB;
    /**
     * viewX and viewY of the sorted vertices; the texture gradients are taken from these doubles,
     * not from the 16.16 positions.
     */
    public static double qTop;
    public static double qMid;
    public static double pTop;
    public static double pMid;
    public static double pBot;
    /**
     * Depth per vertex; its reciprocal, not the depth itself, is what gets interpolated.
     */
    public static double nTop;
    public static double nMid;
    public static double nBot;
    /**
     * Gradients of s = u/depth, t = v/depth and z = 1/depth per unit of viewY along the short and
     * long edges, and per unit of viewX across a row. All three are linear on screen, which is why
     * they are interpolated instead of u and v.
     */
    public static double dsdyShort;
    public static double dsdyLong;
    public static double dsdx;
    public static double dtdyShort;
    public static double dtdyLong;
    public static double dtdx;
    public static double dzdyShort;
    public static double dzdyLong;
    public static double dzdx;
    public static double sTop;
    public static double sMid;
    public static double sBot;
    public static double tTop;
    public static double tMid;
    public static double tBot;
    public static double zTop;
    public static double zMid;
    public static double zBot;
    /**
     * s, t and z carried down the two edges, followed by the running values along the current
     * span.
     */
    public static double sLeft;
    public static double sRight;
    public static double tLeft;
    public static double tRight;
    public static double zLeft;
    public static double zRight;
    public static double curS;
    public static double curT;
    public static double curZ;
    /**
     * Per-pixel 8.8 texel increments inside one chunk.
     */
    public static int stepS;
    public static int stepT;

    /**
     * shadeTable[a][b] is a*b/256, a product of two 0..255 values rescaled to 0..255; for example,
     * [128][200] is 100. shadeTriangle uses one row of it to scale the pixel already in the
     * buffer.
     */
    public short[][] shadeTable = new short[256][256];
    /**
     * Output of clipLine: the clipped endpoints in 16.16, valid only after it returns 1.
     */
    public int lineX0;
    public int lineY0;
    public int lineX1;
    public int lineY1;

    public SoftwareRasterizer() {
        for (int a = 0; a < 256; a++) {
            for (int b = 0; b < 256; b++) {
                shadeTable[a][b] = (short) (a * b / 256);
            }
        }
    }

    /**
     * Draws an antialiased line in color, packed as 0xRRGGBB. Endpoints are whole
     * pixels and the window is converted to 16.16 before clipping. Plotting is also bounded to 500
     * columns and 256 rows whatever the stride is.
     */
    public final void drawLine(int[] pixels, int stride, int x1, int y1, int x2, int y2, int color, int winX, int winY, int winW, int winH) {
        // The channels are split apart so blendPixel can mix each one with the pixel already in
        // the buffer.
        int finalR = color >> 16 & 255;
        int finalG = color >> 8 & 255;
        int finalB = color & 255;
        int deltaX;

        // clipLine returns 0 when no part of the line lies inside the window; otherwise it leaves
        // the clipped ends in lineX0..lineY1, which are read straight back below.
        if (clipLine(x1, y1, x2, y2, winX << 16, winY << 16, winW << 16, winH << 16) == 0)
            return;

        x1 = lineX0;
        y1 = lineY0;
        x2 = lineX1;
        y2 = lineY1;

        // A clipped line that begins and ends in the same pixel writes color directly, with no
        // blending.
        if (x1 >> 16 == x2 >> 16 && y1 >> 16 == y2 >> 16) {
            pixels[(y1 >> 16) * stride + (x1 >> 16)] = color;
        } else {
            // Ordering the ends by y makes dy non-negative, so only dx can carry a sign and y
            // always steps forward in the loops.
            if (y1 > y2) {
                int tmp = y1;
                y1 = y2;
                y2 = tmp;
                tmp = x1;
                x1 = x2;
                x2 = tmp;
            }

            int dx = x2 - x1;
            int dy = y2 - y1;
            int counter;
            int i3;
            int j3;

            // Picks the major axis. Here |dx| > dy, so each step moves one whole pixel in x while
            // y advances by dy/|dx| in 16.16; dx of 4 pixels and dy of 1 pixel give j3 = 16384, a
            // quarter pixel per column. The else branch swaps the roles and is reached only with
            // dy > 0, since dx = dy = 0 was caught by the single-pixel case, so neither division
            // is by zero.
            if (Math.abs(dx) > dy) {
                deltaX = 1;
                // counter is the number of whole columns between the ends, so the column holding
                // the far end is not drawn; going from column 10 to 14 plots 10 through 13.
                counter = Math.abs((x2 >> 16) - (x1 >> 16));
                i3 = dx >= 0 ? 65536 : -65536;
                j3 = (int) (dy * 65536D / Math.abs(dx));
            } else {
                deltaX = 0;
                counter = Math.abs((y2 >> 16) - (y1 >> 16));
                i3 = (int) (dx * 65536D / dy);
                j3 = 65536;
            }

            int k3 = x1;
            int l3 = y1;

            if (deltaX == 1) {
                for (; counter > 0; counter--) {
                    // The pixel on row l3>>16 and the one below share the coverage by the
                    // fractional part of y. With a fraction of 0x4000, the upper pixel gets weight
                    // 49152 (three quarters) and the lower one gets 16384.
                    int position = (l3 >> 16) * stride + (k3 >> 16);

                    if ((l3 >> 16) < 256 && (l3 >> 16) >= 0 && (k3 >> 16) < 500 && (k3 >> 16) >= 0)
                        blendPixel(pixels, position, finalR, finalG, finalB, 65536 - (l3 & 0xffff));
                    if ((l3 >> 16) + 1 < 256 && (l3 >> 16) + 1 >= 0 && (k3 >> 16) < 500 && (k3 >> 16) >= 0)
                        blendPixel(pixels, position + stride, finalR, finalG, finalB, l3 & 0xffff);

                    k3 += i3;
                    l3 += j3;
                }
            }

            if (deltaX == 0) {
                for (; counter > 0; counter--) {
                    int position = (l3 >> 16) * stride + (k3 >> 16);

                    // Same split, but between this column and the one to its right, weighted by
                    // the fractional part of x.
                    if ((l3 >> 16) < 256 && (l3 >> 16) >= 0 && (k3 >> 16) < 500 && (k3 >> 16) >= 0)
                        blendPixel(pixels, position, finalR, finalG, finalB, 65536 - (k3 & 0xffff));
                    if ((l3 >> 16) < 256 && (l3 >> 16) >= 0 && (k3 >> 16) + 1 < 500 && (k3 >> 16) + 1 >= 0)
                        blendPixel(pixels, position + 1, finalR, finalG, finalB, k3 & 0xffff);

                    k3 += i3;
                    l3 += j3;
                }
            }
        }
    }

    /**
     * Clips a 16.16 segment to the box winX..winW by winY..winH, where winW and winH act as the
     * right and bottom edges rather than sizes. Returns 0 to reject the segment; otherwise returns
     * 1 with the result in lineX0, lineY0, lineX1 and lineY1.
     */
    private final int clipLine(int x1, int y1, int x2, int y2, int winX, int winY, int winW, int winH) {
        int deltaX;

        // Vertical segment: no slope can be formed, so it is rejected when its x lies on or
        // outside either side, and otherwise both y values are clamped.
        if (x2 == x1) {
            if (x1 >= winW || x1 <= winX)
                return 0;

            if (y1 > winH)
                y1 = winH;
            if (y1 < winY)
                y1 = winY;
            if (y2 > winH)
                y2 = winH;
            if (y2 < winY)
                y2 = winY;

            lineX0 = x1;
            lineY0 = y1;
            lineX1 = x2;
            lineY1 = y2;
            return 1;
        }

        // deltaX is dy/dx in 16.16; dx cannot be zero here because the vertical case has already
        // returned.
        deltaX = fixedDivide(y2 - y1, x2 - x1);

        // Horizontal segment, handled like the vertical one but with x clamped; since this returns
        // before i1 is computed, i1's divisor is never zero.
        if (y2 == y1) {
            if (y1 >= winH || y1 <= winY)
                return 0;

            if (x1 > winW)
                x1 = winW;
            if (x1 < winX)
                x1 = winX;
            if (x2 > winW)
                x2 = winW;
            if (x2 < winX)
                x2 = winX;

            lineX0 = x1;
            lineY0 = y1;
            lineX1 = x2;
            lineY1 = y2;
            return 1;
        }

        // i1 is dx/dy in 16.16.
        int i1 = fixedDivide(x2 - x1, y2 - y1);
        // Both ends beyond the same side means nothing can be visible.
        if (x1 < winX && x2 < winX) return 0;
        if (x1 > winW && x2 > winW) return 0;
        if (y1 < winY && y2 < winY) return 0;
        if (y1 > winH && y2 > winH) return 0;

        // The first endpoint is pulled onto a vertical edge by sliding y along deltaX; with x1
        // three pixels left of winX and a slope of 0.5, y1 gains 1.5 pixels.
        if (x1 < winX) {
            y1 += yIntersect(x1, deltaX, winX);
            x1 = winX;
        }

        if (x1 > winW) {
            y1 += yIntersect(x1, deltaX, winW);
            x1 = winW;
        }

        // Moving to an x edge may have left the point above or below the box, so the y tests
        // repeat before clipping against a horizontal edge.
        if (y1 < winY && y2 < winY) return 0;
        if (y1 > winH && y2 > winH) return 0;

        if (y1 < winY) {
            x1 += xIntersect(y1, i1, winY);
            y1 = winY;
        }

        if (y1 > winH) {
            x1 += xIntersect(y1, i1, winH);
            y1 = winH;
        }

        // Re-tested because the y clip has just changed x1.
        if (x1 < winX && x2 < winX) return 0;
        if (x1 > winW && x2 > winW) return 0;

        // The second endpoint goes through the same x-then-y clipping.
        if (x2 < winX) {
            y2 += yIntersect(x2, deltaX, winX);
            x2 = winX;
        }

        if (x2 > winW) {
            y2 += yIntersect(x2, deltaX, winW);
            x2 = winW;
        }

        // These late tests use <= and >=, so a segment lying exactly on an edge after clipping is
        // rejected too.
        if (y1 <= winY && y2 <= winY) return 0;
        if (y1 >= winH && y2 >= winH) return 0;

        if (y2 < winY) {
            x2 += xIntersect(y2, i1, winY);
            y2 = winY;
        }

        if (y2 > winH) {
            x2 += xIntersect(y2, i1, winH);
            y2 = winH;
        }

        if (x1 <= winX && x2 <= winX) return 0;
        if (x1 >= winW && x2 >= winW) return 0;

        lineX0 = x1;
        lineY0 = y1;
        lineX1 = x2;
        lineY1 = y2;

        return 1;
    }

    /**
     * Returns -(pos - wall) * slope >> 16, the change on the other axis when pos moves to wall at
     * a 16.16 slope. The arguments are longs because a 16.16 distance times a 16.16 slope exceeds
     * int range: 3 pixels times 0.5 is 196608 * 32768 = 6442450944 before the shift, giving 98304,
     * or 1.5 pixels.
     */
    private final int xIntersect(long xPos, long ySlope, long xWall) {
        return (int) (-(xPos - xWall) * ySlope >> 16);
    }

    /**
     * Same arithmetic as xIntersect; clipLine calls it with x positions and the dy/dx slope.
     */
    private final int yIntersect(long yPos, long xSlope, long yWall) {
        return (int) (-(yPos - yWall) * xSlope >> 16);
    }

    // Alpha-blend a pixel into the buffer
    private final void blendPixel(int[] buffer, int position, int r, int g, int b, int alpha) {
        // alpha is a 16.16 weight from 0 to 65536 for the new colour, and the old colour gets the
        // rest; alpha 49152 blends red 255 onto black as 191. Each channel sum is at most 255 *
        // 65536, so it fits in an int, and the old pixel's top byte is dropped.
        int invAlpha = 65536 - alpha;
        int mixedColor = buffer[position];
        buffer[position] = (r * alpha + (mixedColor >> 16 & 0xff) * invAlpha >> 16 << 16) + (g * alpha + (mixedColor >> 8 & 0xff) * invAlpha >> 16 << 8) + (b * alpha + (mixedColor & 0xff) * invAlpha >> 16);
    }

    // Texture-map a triangle with perspective correction
    public final void drawTexturedTriangle(int[] pixels, int width, Vertex v1, Vertex v2, Vertex v3, int[] textureData) {
        // Nothing in this method clips or checks bounds, so every covered row and column must
        // already lie inside pixels, and textureData needs 65536 entries. These three
        // compare-and-swaps sort the vertices by whole row into top, middle and bottom.
        if ((int) v1.worldY >> 16 > (int) v3.worldY >> 16) {
            SoftwareRasterizer.swapVertex = v3;
            v3 = v1;
            v1 = SoftwareRasterizer.swapVertex;
        }

        if ((int) v2.worldY >> 16 > (int) v3.worldY >> 16) {
            SoftwareRasterizer.swapVertex = v2;
            v2 = v3;
            v3 = SoftwareRasterizer.swapVertex;
        }

        if ((int) v1.worldY >> 16 > (int) v2.worldY >> 16) {
            SoftwareRasterizer.swapVertex = v1;
            v1 = v2;
            v2 = SoftwareRasterizer.swapVertex;
        }

        wTop = (int) v1.worldX;
        wMid = (int) v2.worldX;
        wBot = (int) v3.worldX;

        fixedTop = (int) v1.worldY;
        fixedMid = (int) v2.worldY;
        fixedBot = (int) v3.worldY;

        qTop = v1.viewX;
        qMid = v2.viewX;

        double qBot = v3.viewX;
        pTop = v1.viewY;
        pMid = v2.viewY;
        pBot = v3.viewY;
        nTop = v1.depth;
        nMid = v2.depth;
        nBot = v3.depth;
        yTop = (int) v1.worldY >> 16;
        yMid = (int) v2.worldY >> 16;
        yBot = (int) v3.worldY >> 16;

        // u/depth, v/depth and 1/depth can be interpolated linearly on screen; dividing s and t by
        // the interpolated z later recovers perspective-correct u and v.
        invZ = 1D / nTop;
        sTop = v1.texU * invZ;
        tTop = v1.texV * invZ;
        zTop = invZ;

        invZ = 1D / nMid;
        sMid = v2.texU * invZ;
        tMid = v2.texV * invZ;
        zMid = invZ;

        invZ = 1D / nBot;
        sBot = v3.texU * invZ;
        tBot = v3.texV * invZ;
        zBot = invZ;

        // A triangle whose top and bottom fall on the same row draws nothing, which also keeps
        // fixedBot - fixedTop positive for the division below.
        if (yTop != yBot) {
            slopeLong = fixedDivide(wBot - wTop, fixedBot - fixedTop);
            // The long-edge gradients are per unit of viewY, whereas slopeLong is per row in
            // 16.16.
            dsdyLong = (sBot - sTop) / (pBot - pTop);
            dtdyLong = (tBot - tTop) / (pBot - pTop);
            dzdyLong = (zBot - zTop) / (pBot - pTop);

            // Horizontal distance from the long edge to the middle vertex, used for the per-pixel gradients
            invZ = (qMid - qTop) - (slopeLong / 65536D) * (pMid - pTop);

            // A zero width means the triangle is degenerate at the middle row; the x gradients are
            // then set to zero instead of dividing by zero.
            if (invZ != 0D) {
                dsdx = ((sMid - sTop) - dsdyLong * (pMid - pTop)) / invZ;
                dtdx = ((tMid - tTop) - dtdyLong * (pMid - pTop)) / invZ;
                dzdx = ((zMid - zTop) - dzdyLong * (pMid - pTop)) / invZ;
            } else {
                dsdx = dtdx = dzdx = 0D;
            }

            // Both edges start at the top vertex, with the short edge in the Left variables and
            // the long edge in the Right ones.
            edgeXLeft = edgeXRight = wTop;
            sLeft = sRight = sTop;
            tLeft = tRight = tTop;
            zLeft = zRight = zTop;

            // The upper half covers rows yTop up to but not including yMid. For example, yTop 10,
            // yMid 15 and yBot 20 fill rows 10 to 14 here and 15 to 19 below, so row yBot is never
            // drawn.
            if (yTop != yMid) {
                slopeShort = fixedDivide(wMid - wTop, fixedMid - fixedTop);
                dsdyShort = (sTop - sMid) / (pTop - pMid);
                dtdyShort = (tTop - tMid) / (pTop - pMid);
                dzdyShort = (zTop - zMid) / (pTop - pMid);
                rowOffset = yTop * width;

                for (scanY = yTop; scanY < yMid; scanY++) {
                    // The edge with the smaller x starts the span, and s, t and z are taken from
                    // that same edge.
                    if (edgeXLeft > edgeXRight) {
                        xStart = edgeXRight >> 16;
                        xEnd = edgeXLeft >> 16;
                        curS = sRight;
                        curT = tRight;
                        curZ = zRight;
                    } else {
                        xStart = edgeXLeft >> 16;
                        xEnd = edgeXRight >> 16;
                        curS = sLeft;
                        curT = tLeft;
                        curZ = zLeft;
                    }

                    // Spans cover xStart up to but not including xEnd.
                    if (xStart != xEnd) {
                        spanLen = xEnd - xStart;
                        pixelPos = xStart + rowOffset;
                        // Exact texel coordinates at the span start, in 8.8 fixed point.
                        invZ = 1D / curZ;
                        intS = (int) (curS * invZ);
                        intT = (int) (curT * invZ);

                        // The span is walked in chunks: the exact perspective value is recomputed
                        // at the end of each chunk and stepped linearly inside it, so one division
                        // serves chunkSize pixels.
                        while (spanLen > 0) {
                            texS = intS;
                            texT = intT;

                            if (spanLen >= chunkSize) {
                                curS += dsdx * chunkSize;
                                curT += dtdx * chunkSize;
                                curZ += dzdx * chunkSize;
                                invZ = 1D / curZ;
                                intS = (int) (curS * invZ);
                                intT = (int) (curT * invZ);

                                // Shifting by chunkShift divides by chunkSize. A difference of 40
                                // gives a step of 2, so the chunk ends 32 along, but texS restarts
                                // from the exact intS in the next chunk, so the rounding never
                                // builds up.
                                stepS = intS - texS >> chunkShift;
                                stepT = intT - texT >> chunkShift;

                                for (spanIndex = 0; spanIndex < chunkSize; spanIndex++) {
                                    // Bits 8 to 15 of texS pick the column, and bits 8 to 15 of
                                    // texT, kept in place, pick the row times 256, so both axes
                                    // wrap every 256 texels; texS 0x1234 and texT 0x5678 read
                                    // index 0x5612.
                                    pixels[pixelPos++] = textureData[(texS >> 8 & 0xff) + (texT & 0xff00)];
                                    texS += stepS;
                                    texT += stepT;
                                }
                            } else {
                                // The last, shorter piece divides by its own length instead of
                                // shifting.
                                curS += dsdx * spanLen;
                                curT += dtdx * spanLen;
                                curZ += dzdx * spanLen;

                                invZ = 1D / curZ;
                                intS = (int) (curS * invZ);
                                intT = (int) (curT * invZ);
                                stepS = (intS - texS) / spanLen;
                                stepT = (intT - texT) / spanLen;

                                for (spanIndex = 0; spanIndex < spanLen; spanIndex++) {
                                    pixels[pixelPos++] = textureData[(texS >> 8 & 0xff) + (texT & 0xff00)];
                                    texS += stepS;
                                    texT += stepT;
                                }
                            }

                            // After the shorter piece this takes spanLen to zero or below, which
                            // ends the loop.
                            spanLen -= chunkSize;
                        }
                    }

                    // Steps down one row, advancing both edges in x and in s, t and z.
                    rowOffset += width;
                    edgeXLeft += slopeShort;
                    edgeXRight += slopeLong;
                    sLeft += dsdyShort;
                    sRight += dsdyLong;
                    tLeft += dtdyShort;
                    tRight += dtdyLong;
                    zLeft += dzdyShort;
                    zRight += dzdyLong;
                }
            } else {
                // Flat top: the short edge begins at the middle vertex, while the long edge still
                // begins at the top.
                edgeXLeft = wMid;
                sLeft = sMid;
                tLeft = tMid;
                zLeft = zMid;
            }

            if (yMid != yBot) {
                slopeShort = fixedDivide(wBot - wMid, fixedBot - fixedMid);
                dsdyShort = (sBot - sMid) / (pBot - pMid);
                dtdyShort = (tBot - tMid) / (pBot - pMid);
                dzdyShort = (zBot - zMid) / (pBot - pMid);
                // The short edge restarts exactly at the middle vertex, which the flat-top case
                // needs and which also discards drift from the upper half; the long edge carries
                // on from where the upper loop left it.
                edgeXLeft = wMid;
                sLeft = sMid;
                tLeft = tMid;
                zLeft = zMid;
                rowOffset = yMid * width;

                // The span code below is identical to the upper half's, so a change to one must be
                // made in both.
                for (scanY = yMid; scanY < yBot; scanY++) {
                    if (edgeXLeft > edgeXRight) {
                        xStart = edgeXRight >> 16;
                        xEnd = edgeXLeft >> 16;
                        curS = sRight;
                        curT = tRight;
                        curZ = zRight;
                    } else {
                        xStart = edgeXLeft >> 16;
                        xEnd = edgeXRight >> 16;
                        curS = sLeft;
                        curT = tLeft;
                        curZ = zLeft;
                    }

                    if (xStart != xEnd) {
                        spanLen = xEnd - xStart;
                        pixelPos = xStart + rowOffset;
                        invZ = 1D / curZ;
                        intS = (int) (curS * invZ);
                        intT = (int) (curT * invZ);

                        while (spanLen > 0) {
                            texS = intS;
                            texT = intT;

                            if (spanLen >= chunkSize) {
                                curS += dsdx * chunkSize;
                                curT += dtdx * chunkSize;
                                curZ += dzdx * chunkSize;

                                invZ = 1D / curZ;
                                intS = (int) (curS * invZ);
                                intT = (int) (curT * invZ);
                                stepS = intS - texS >> chunkShift;
                                stepT = intT - texT >> chunkShift;

                                for (spanIndex = 0; spanIndex < chunkSize; spanIndex++) {
                                    pixels[pixelPos++] = textureData[(texS >> 8 & 0xff) + (texT & 0xff00)];
                                    texS += stepS;
                                    texT += stepT;
                                }
                            } else {
                                curS += dsdx * spanLen;
                                curT += dtdx * spanLen;
                                curZ += dzdx * spanLen;

                                invZ = 1D / curZ;
                                intS = (int) (curS * invZ);
                                intT = (int) (curT * invZ);
                                stepS = (intS - texS) / spanLen;
                                stepT = (intT - texT) / spanLen;

                                for (spanIndex = 0; spanIndex < spanLen; spanIndex++) {
                                    pixels[pixelPos++] = textureData[(texS >> 8 & 0xff) + (texT & 0xff00)];
                                    texS += stepS;
                                    texT += stepT;
                                }
                            }

                            spanLen -= chunkSize;
                        }
                    }

                    rowOffset += width;
                    edgeXLeft += slopeShort;
                    edgeXRight += slopeLong;
                    sLeft += dsdyShort;
                    sRight += dsdyLong;
                    tLeft += dtdyShort;
                    tRight += dtdyLong;
                    zLeft += dzdyShort;
                    zRight += dzdyLong;
                }
            }
        }
    }

    /**
     * Blends color over the pixels already under the triangle: each channel becomes
     * color*brightness/256 plus old*(255-brightness)/256, each part rounded down. brightness must
     * lie in 0..255, or the table row index leaves the array. With brightness 64, red 200 over an
     * old red of 100 gives 50 + 74 = 124. The sum never exceeds 254, so channels never carry into
     * each other.
     */
    public final void shadeTriangle(int[] pixels, int width, Vertex v1, Vertex v2, Vertex v3, int color, int brightness) {
        short[] shade = shadeTable[255 - brightness];
        shadeR = (color >> 16 & 0xff) * brightness >> 8;
        shadeG = (color >> 8 & 0xff) * brightness >> 8;
        shadeB = (color & 0xff) * brightness >> 8;

        // Same row sort as drawTexturedTriangle.
        if ((int) v1.worldY >> 16 > (int) v3.worldY >> 16) {
            SoftwareRasterizer.swapVertex = v3;
            v3 = v1;
            v1 = SoftwareRasterizer.swapVertex;
        }
        if ((int) v2.worldY >> 16 > (int) v3.worldY >> 16) {
            SoftwareRasterizer.swapVertex = v2;
            v2 = v3;
            v3 = SoftwareRasterizer.swapVertex;
        }
        if ((int) v1.worldY >> 16 > (int) v2.worldY >> 16) {
            SoftwareRasterizer.swapVertex = v1;
            v1 = v2;
            v2 = SoftwareRasterizer.swapVertex;
        }

        wTop = (int) v1.worldX;
        wMid = (int) v2.worldX;
        wBot = (int) v3.worldX;

        fixedTop = (int) v1.worldY;
        fixedMid = (int) v2.worldY;
        fixedBot = (int) v3.worldY;

        yTop = fixedTop >> 16;
        yMid = fixedMid >> 16;
        yBot = fixedBot >> 16;

        // Same two-half scan as drawTexturedTriangle, carrying only edges and spans: rows run from
        // yTop to yBot - 1, and each span stops before xEnd.
        if (yTop != yBot) {
            slopeLong = fixedDivide(wBot - wTop, fixedBot - fixedTop);
            edgeXLeft = edgeXRight = wTop;

            if (yTop != yMid) {
                slopeShort = fixedDivide(wMid - wTop, fixedMid - fixedTop);
                startY = yTop;
                endY = yMid;
                rowOffset = startY * width;

                for (scanY = startY; scanY < endY; scanY++) {
                    if (edgeXLeft > edgeXRight) {
                        xStart = edgeXRight >> 16;
                        xEnd = edgeXLeft >> 16;
                    } else {
                        xStart = edgeXLeft >> 16;
                        xEnd = edgeXRight >> 16;
                    }

                    if (xStart != xEnd) {
                        spanLen = xEnd - xStart;
                        pixelPos = xStart + rowOffset;

                        for (spanIndex = 0; spanIndex < spanLen; spanIndex++) {
                            // The pixel is read before it is overwritten, so the result depends on
                            // what was drawn there earlier.
                            int pixel = pixels[pixelPos];
                            outR = shadeR + shade[pixel >> 16 & 0xff];
                            outG = shadeG + shade[pixel >> 8 & 0xff];
                            outB = shadeB + shade[pixel & 0xff];
                            pixels[pixelPos++] = (outR << 16) + (outG << 8) + outB;
                        }
                    }

                    rowOffset += width;
                    edgeXLeft += slopeShort;
                    edgeXRight += slopeLong;
                }
            } else {
                edgeXLeft = wMid;
            }

            if (yMid != yBot) {
                // Middle minus bottom over middle minus bottom gives the same ratio as the
                // middle-to-bottom slope; the divisor is nonzero because yMid differs from yBot.
                slopeShort = fixedDivide(wMid - wBot, fixedMid - fixedBot);
                edgeXLeft = wMid;
                startY = yMid;
                endY = yBot;
                rowOffset = startY * width;

                for (scanY = startY; scanY < endY; scanY++) {
                    if (edgeXLeft > edgeXRight) {
                        xStart = edgeXRight >> 16;
                        xEnd = edgeXLeft >> 16;
                    } else {
                        xStart = edgeXLeft >> 16;
                        xEnd = edgeXRight >> 16;
                    }

                    if (xStart != xEnd) {
                        spanLen = xEnd - xStart;
                        pixelPos = xStart + rowOffset;

                        for (spanIndex = 0; spanIndex < spanLen; spanIndex++) {
                            int pixel = pixels[pixelPos];
                            outR = shadeR + shade[pixel >> 16 & 0xff];
                            outG = shadeG + shade[pixel >> 8 & 0xff];
                            outB = shadeB + shade[pixel & 0xff];
                            pixels[pixelPos++] = (outR << 16) + (outG << 8) + outB;
                        }
                    }

                    rowOffset += width;
                    edgeXLeft += slopeShort;
                    edgeXRight += slopeLong;
                }
            }
        }
    }

    // Fill a triangle with a solid, flat color
    public final void fillTriangle(int[] pixels, int width, Vertex v1, Vertex v2, Vertex v3, int color) {
        // Writes color unchanged over every span; the row sort, edge stepping and span limits
        // match shadeTriangle.
        if ((int) v1.worldY >> 16 > (int) v3.worldY >> 16) {
            SoftwareRasterizer.swapVertex = v3;
            v3 = v1;
            v1 = SoftwareRasterizer.swapVertex;
        }

        if ((int) v2.worldY >> 16 > (int) v3.worldY >> 16) {
            SoftwareRasterizer.swapVertex = v2;
            v2 = v3;
            v3 = SoftwareRasterizer.swapVertex;
        }

        if ((int) v1.worldY >> 16 > (int) v2.worldY >> 16) {
            SoftwareRasterizer.swapVertex = v1;
            v1 = v2;
            v2 = SoftwareRasterizer.swapVertex;
        }

        wTop = (int) v1.worldX;
        wMid = (int) v2.worldX;
        wBot = (int) v3.worldX;
        fixedTop = (int) v1.worldY;
        fixedMid = (int) v2.worldY;
        fixedBot = (int) v3.worldY;
        yTop = fixedTop >> 16;
        yMid = fixedMid >> 16;
        yBot = fixedBot >> 16;

        // Nothing is drawn when the sorted top and bottom share a row.
        if (yTop != yBot) {
            slopeLong = fixedDivide(wBot - wTop, fixedBot - fixedTop);
            edgeXLeft = edgeXRight = wTop;

            if (yTop != yMid) {
                slopeShort = fixedDivide(wMid - wTop, fixedMid - fixedTop);
                startY = yTop;
                endY = yMid;
                rowOffset = startY * width;

                for (scanY = startY; scanY < endY; scanY++) {
                    if (edgeXLeft > edgeXRight) {
                        xStart = edgeXRight >> 16;
                        xEnd = edgeXLeft >> 16;
                    } else {
                        xStart = edgeXLeft >> 16;
                        xEnd = edgeXRight >> 16;
                    }

                    if (xStart != xEnd) {
                        spanLen = xEnd - xStart;
                        pixelPos = xStart + rowOffset;

                        for (spanIndex = 0; spanIndex < spanLen; spanIndex++)
                            pixels[pixelPos++] = color;
                    }

                    rowOffset += width;
                    edgeXLeft += slopeShort;
                    edgeXRight += slopeLong;
                }
            } else {
                edgeXLeft = wMid;
            }

            if (yMid != yBot) {
                slopeShort = fixedDivide(wMid - wBot, fixedMid - fixedBot);
                edgeXLeft = wMid;
                startY = yMid;
                endY = yBot;
                rowOffset = startY * width;

                for (scanY = startY; scanY < endY; scanY++) {
                    if (edgeXLeft > edgeXRight) {
                        xStart = edgeXRight >> 16;
                        xEnd = edgeXLeft >> 16;
                    } else {
                        xStart = edgeXLeft >> 16;
                        xEnd = edgeXRight >> 16;
                    }

                    if (xStart != xEnd) {
                        spanLen = xEnd - xStart;
                        pixelPos = xStart + rowOffset;

                        for (spanIndex = 0; spanIndex < spanLen; spanIndex++)
                            pixels[pixelPos++] = color;
                    }

                    rowOffset += width;
                    edgeXLeft += slopeShort;
                    edgeXRight += slopeLong;
                }
            }
        }
    }

    // Fixed-point division
    public static final int fixedDivide(int a, int b) {
        // Returns a/b in 16.16 using double arithmetic, so a * 65536 cannot overflow an int;
        // fixedDivide(3, 2) is 98304, and two 16.16 inputs give a 16.16 ratio. Every caller here
        // reaches it only after ruling out a zero divisor.
        return (int) (a * 65536.0 / b);
    }
}
