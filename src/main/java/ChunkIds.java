/**
 * Gives each chunk kind its 16-bit id as a public instance field, and the loader compares every
 * chunk header it reads against these.
 */
public class ChunkIds {
  /**
   * The colour ids have no case in the loader, so their chunks are skipped by length like any
   * other unhandled id.
   */
  public int rgbFloatId = 0x0010;
  public int rgbByteId = 0x0011;
  public int projectId = 0xC23D;
  public int materialLibraryId = 0x3DAA;
  /**
   * The loader requires the stream's first header to carry this id, or else it closes the stream
   * and returns false; that header's length then bounds the whole read loop.
   */
  public int mainId = 0x4D4D;
  /**
   * Marked done without reading a body, so the next header read is this chunk's first child rather
   * than the chunk after it.
   */
  public int objectMeshId = 0x3D3D;
  public int backgroundColorId = 0x1200;
  public int ambientColorId = 0x2100;
  /**
   * Its body opens with a zero-terminated name, which the loader stores before going on into the
   * subchunks that follow.
   */
  public int objectBlockId = 0x4000;
  /**
   * Handled only when loadMaterials is set: it starts a new model under the last object block
   * name.
   */
  public int triMeshId = 0x4100;
  /**
   * Read into the newest model only when loadMaterials is set, as is the face list below.
   */
  public int vertexListId = 0x4110;
  /**
   * The loader does not handle this id, so it is skipped.
   */
  public int vertexFlagListId = 0x4111;
  public int faceListId = 0x4120;
  public int meshColorId = 0x4130;
  public int faceMaterialId = 0x4140;
  public int mappingsListId = 0x4150;
  public int textureInfoId = 0x4160;
  public int smoothingsId = 0x4165;
  public int matrixId = 0x4170;
  public int lightId = 0x4600;
  public int spotlightId = 0x4610;
  public int cameraId = 0x4700;
  public int cameraRangeId = 0x4720;
  public int hierarchyId = 0x4F00;
  public int viewportInfoId = 0x7001;
  /**
   * Hex digit case makes no difference: 0xafff and 0xAFFF are the same int.
   */
  public int materialId = 0xafff;
  public int materialNameId = 0xa000;
  public int materialAmbientId = 0xa010;
  public int diffuseColorId = 0xA020;
  public int specularColorId = 0xA030;
  public int textureMapId = 0xA200;
  public int bumpMapId = 0xA230;
  public int mapFilenameId = 0xA300;
  public int keyframerDataId = 0xb000;
  public int ambientKeyId = 0xb001;
  public int trackInfoId = 0xb002;
  /**
   * The loader marks this id done without consuming anything, so the header after it is read next.
   */
  public int trackObjNameId = 0xb010;
  public int pivotPointId = 0xb013;
  public int positionKeysId = 0xb020;
  public int rotationKeysId = 0xb021;
  public int scaleKeysId = 0xb022;
  public int morphKeysId = 0xb026;
  public int hideKeysId = 0xb029;
  public int objectNumberId = 0xb030;
  public int cameraTrackId = 0xb003;
  public int fovTrackId = 0xb023;
  public int rollTrackId = 0xb024;
  public int cameraTargetTrackId = 0xb004;
  public int pointlightTrackId = 0xb005;
  public int pointlightTargetTrackId = 0xb006;
  public int spotlightTrackId = 0xb007;
  public int framesId = 0xb008;
  /**
   * Every id here is below 0xFFFF, so the add-then-modulo step in the loader's header reader
   * returns it unchanged; e.g. 0xA100 + 0xFFFF = 0x1A0FF, and 0x1A0FF mod 0xFFFF = 0xA100.
   */
  public int materialShadingId = 0xA100;

  /**
   * Field values come from their initializers, which run before this body.
   */
  public ChunkIds() {
    // chunk names and their ids; built but not kept
    String chunks[] = { "RGB float", "RGB byte", "Project", "Material Library", "Main",
                        "Object Mesh", "Background color", "Ambient color", "Object Block",
                        "Tri-Mesh", "Vertex list", "Vertex flag list", "Face list",
                        "Mesh color", "Face material", "Mappings list", "Texture info",
                        "Smoothings", "Matrix", "Light", "Spotlight", "Camera", "Camera Range",
                        "Hierarchy", "Viewport info", "Material", "Material name",
                        "Ambient color", "Diffuse color", "Specular color", "Texture map",
                        "Bump map", "Map filename", "Keyframer data", "Ambient key", "Track info",
                        "Frames", "Track Obj. Name", "Pivot point", "Position keys",
                        "Rotation keys", "Scale keys", "Morph keys", "Hide keys",
                        "Object number", "Camera track", "Camera target track",
                        "Pointlight track", "Pointlight target track", "Spotlight track",
                        "FOV track", "Roll track", "Material shading" };
    int ids[] = { rgbFloatId, rgbByteId, projectId, materialLibraryId, mainId, objectMeshId,
                                           backgroundColorId, ambientColorId, objectBlockId, triMeshId, vertexListId, vertexFlagListId,
                                           faceListId, smoothingsId, meshColorId, faceMaterialId, matrixId, mappingsListId, textureInfoId,
                                           lightId, spotlightId, cameraId, cameraRangeId, hierarchyId, viewportInfoId, materialId, materialNameId,
                                           materialAmbientId, diffuseColorId, specularColorId, textureMapId, bumpMapId, mapFilenameId,
                                           keyframerDataId, ambientKeyId, trackInfoId, framesId, trackObjNameId, pivotPointId, positionKeysId,
                                           rotationKeysId, scaleKeysId, morphKeysId, hideKeysId, objectNumberId, cameraTrackId, cameraTargetTrackId,
                                           pointlightTrackId, pointlightTargetTrackId, spotlightTrackId, fovTrackId, rollTrackId,
                                           materialShadingId };
  }
}
