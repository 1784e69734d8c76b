/*
 * Reads a 3DS chunk stream from a URL and fills a RenderApplet with named models, their vertices
 * and their triangle faces. Both public entry points set loadMaterials and call loadFile, which
 * checks the main header and then walks headers in one flat loop: chunks that are read or entered
 * are marked done, and every other chunk is skipped by its length. All reads go through readShort,
 * readInt and readChar, which swap little-endian bytes and add to bytesRead, the running offset
 * that ends the loop. Vertex and face chunks write into currentObject.lastModel, so a tri-mesh
 * header must come before them.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Loader3ds {

  public DataInputStream stream;
  /**
   * Offset from the stream's start, advanced by every read helper and by skipBytes; it is compared
   * with the main chunk's length to end the loop.
   */
  public int bytesRead;
  public ChunkHeader mainHeader;
  public ChunkHeader chunkHeader;
  public ChunkIds chunkIds;
  /**
   * Set by a handler when the current chunk's body was consumed or should be entered; if it is
   * still false after the handlers, the loop skips the body.
   */
  public boolean chunkDone;
  /**
   * Last name read from an object block; readObjectName gives it to the next model.
   */
  public String objectName;
  public RenderApplet currentObject;
  public boolean verbose = false;
  public boolean loadMaterials;


  /**
   * Returns false when the URL cannot be opened or the first chunk is not the main chunk, and true
   * otherwise, even if reading stopped partway.
   */
  private final boolean loadFile(RenderApplet object,
                                 URL urlRef,
                                 String path) {
    URL url;
    this.currentObject = object;

    this.mainHeader = new ChunkHeader();
    this.chunkHeader = new ChunkHeader();
    this.chunkIds = new ChunkIds();

    this.bytesRead = 0;

    try {
      url = new URL(urlRef,path);
      this.stream = new DataInputStream((InputStream)url.getContent());
    } catch (IOException e) {
      System.out.println("file:"+path+" not found!");
      return false;
    }

    try {
      this.chunkDone = false;
      this.readChunkHeader(this.mainHeader);

      if (this.mainHeader.id != this.chunkIds.mainId) {
        System.out.println(path+"is not a .3ds file.");
        this.stream.close();
        return false;
      }

      // bytesRead already includes the main header's six bytes, which matches a main length that
      // counts its own header.
      while (this.bytesRead < this.mainHeader.length) {
        int chunkStart = this.bytesRead;
        this.chunkDone = false;
        this.readChunkHeader(this.chunkHeader);

        // No body is read here, so nested chunks are walked without recursion: the next header
        // read is the first child.
        if (this.chunkHeader.id == this.chunkIds.objectMeshId) {
          this.chunkDone = true;
        }

        if (this.chunkHeader.id == this.chunkIds.objectBlockId) {
          this.readName();
        }

        if (this.loadMaterials) {
          if (this.chunkHeader.id == this.chunkIds.triMeshId) {
            this.readObjectName();
          }

          if (this.chunkHeader.id == this.chunkIds.vertexListId) {
            this.readVertexList();
          }

          if (this.chunkHeader.id == this.chunkIds.faceListId) {
            this.readFaceList();
          }
        }

        if (this.chunkHeader.id == this.chunkIds.trackObjNameId) {
          this.chunkDone = true;
        }

        // The header is 6 bytes (2-byte id, 4-byte length), so length-6 is the body; a chunk of
        // length 20 skips 14 bytes, and a length of 6 or less skips nothing.
        if (!this.chunkDone) {
          this.skipBytes(this.chunkHeader.length-6);
        }

        // Ends the loop when a pass made no progress, as at end of stream, where each read helper
        // leaves bytesRead unchanged and skipBytes adds 0.
        if (this.bytesRead == chunkStart) {
          break;
        }
      }
      this.stream.close();
    } catch (IOException e) {
    }
    this.stream = null;

    return true;
  }

  /**
   * Does the same as loadScene; the boolean from loadFile is dropped.
   */
  public final void loadMeshes(RenderApplet object,
                  URL urlRef,
                  String path) {
    this.loadMaterials = true;
    this.loadFile(object,urlRef,path);
  }

  public final void loadScene(RenderApplet object,
                               URL urlRef,
                               String path) {
    this.loadMaterials = true;
    this.loadFile(object,urlRef,path);
  }

  /**
   * Reads a 2-byte count, then for each face three vertex indices and a flags word; bits 0, 1 and
   * 2 of flags set edgeAB, edgeBC and edgeCA, so flags 5 (binary 101) sets edgeAB and edgeCA.
   */
  private final void readFaceList() {
    int v0,v1,v2,flags;
    int numberOfFaces = this.readShort();
    this.currentObject.addFaces(numberOfFaces);
    this.currentObject.lastModel.faceCount = numberOfFaces;
    for (int i=0;i<numberOfFaces;i++) {
      v0 = this.readShort();
      v1 = this.readShort();
      v2 = this.readShort();
      flags = this.readShort();
      this.currentObject.lastModel.faces[i].vertexA = v0;
      this.currentObject.lastModel.faces[i].vertexB = v1;
      this.currentObject.lastModel.faces[i].vertexC = v2;
      this.currentObject.lastModel.faces[i].edgeAB = false;
      this.currentObject.lastModel.faces[i].edgeBC = false;
      this.currentObject.lastModel.faces[i].edgeCA = false;
      if ((flags & 1) == 1) this.currentObject.lastModel.faces[i].edgeAB = true;
      if ((flags >> 1 & 1) == 1) this.currentObject.lastModel.faces[i].edgeBC = true;
      if ((flags >> 2 & 1) == 1) this.currentObject.lastModel.faces[i].edgeCA = true;
    }
    // Marking the chunk done means any subchunks after the face data, such as face material or
    // smoothing chunks, are read as the next headers and skipped one by one.
    this.chunkDone = true;
  }

  /**
   * Reads a count, then three 4-byte floats per vertex, swapping Y and Z and negating the new Y: a
   * file point (1, 2, 3) becomes worldX 1, worldY -3, worldZ 2.
   */
  private final void readVertexList() {
    int xPos,yPos,zPos;
    int numberOfVertices = this.readShort();
    this.currentObject.addVertices(numberOfVertices);
    this.currentObject.lastModel.vertexCount = numberOfVertices;
    for (int i=0;i<numberOfVertices;i++) {
      xPos = this.readInt();
      yPos = this.readInt();
      zPos = this.readInt();
      // intBitsToFloat reinterprets the byte-swapped int as IEEE float bits rather than converting
      // its numeric value.
      this.currentObject.lastModel.vertices[i].worldX = Float.intBitsToFloat(xPos);
      this.currentObject.lastModel.vertices[i].worldZ = Float.intBitsToFloat(yPos);
      this.currentObject.lastModel.vertices[i].worldY = -Float.intBitsToFloat(zPos);
    }
    this.chunkDone = true;
  }

  /**
   * Starts a new model named after the last object block; no body is consumed, so the mesh's
   * vertex and face subchunks come next.
   */
  private final void readObjectName() {
    this.currentObject.addModel(this.objectName);
    this.chunkDone = true;
  }

  /**
   * Reads single bytes until a zero byte; at end of stream readChar returns 0, which also ends the
   * loop.
   */
  private final void readName() {
    char currentChar;

    this.objectName = "";
    while(true) {
      currentChar = this.readChar();
      if (currentChar == 0) break;
      else this.objectName += currentChar;
    }

    if (this.verbose) {
      System.out.println("found object:"+this.objectName);
    }
    this.chunkDone = true;
  }

  /**
   * The add-and-modulo step keeps ids below 0xFFFF unchanged and maps 0xFFFF to 0; e.g. 0x4D4D +
   * 0xFFFF = 0x14D4C, and 0x14D4C mod 0xFFFF = 0x4D4D.
   */
  private final void readChunkHeader(ChunkHeader chunk) {
    chunk.id = this.readShort();
    chunk.length = this.readInt();
    chunk.id = chunk.id + 0xFFFF;
    chunk.id = chunk.id % 0xFFFF;
  }

  /**
   * On a failed read it returns 0 and does not advance bytesRead.
   */
  private final int readInt() {
    int temp = 0;

    int u1, u2, u3, u4;

    try {
      temp = this.stream.readInt();
      this.bytesRead += 4;
    } catch(IOException e) {
    }

    // file data is little-endian: swap the byte order
    u1 = (temp >> 24) & 0x000000ff;
    u2 = ((temp >> 16)  & 0x000000ff) << 8;
    u3 = ((temp >> 8) & 0x000000ff) << 16;
    u4 = (temp  & 0x000000ff) << 24;

    // The four parts fill separate bytes, so adding them equals OR-ing them, even when u4 makes
    // the sum negative; bytes 01 02 03 04 give 0x04030201.
    temp = u1 + u2 + u3 + u4;

    return temp;
  }

  private final int readShort() {
    int temp = 0;

    int u1, u2;

    try {
      // The result stays in 0..65535 with no sign extension; stream bytes 00 40 come out as
      // 0x4000.
      temp = this.stream.readUnsignedShort();
      this.bytesRead += 2;
    } catch(IOException e) {
    }

    // file data is little-endian: swap the byte order
    u1 = (temp >> 8) & 0x000000ff;
    u2 = (temp & 0x000000ff) << 8;

    temp = u1 + u2;

    return temp;
  }

  /**
   * The byte is read signed and then cast, so bytes above 0x7F become chars from 0xFF80 up; only a
   * zero byte ends readName.
   */
  private final char readChar() {
    char temp = 0;
    try {
      temp = (char)this.stream.readByte();
      this.bytesRead++;
    } catch(IOException e) {
    }
    return temp;
  }

  private final void skipBytes(int nbr) {
    try {
      if (nbr > 0) {
        // Adds the count skipBytes reports, which can be less than asked for near the end of the
        // stream.
        this.bytesRead += this.stream.skipBytes(nbr);
      }
    } catch(IOException e) {
    }
  }

}
