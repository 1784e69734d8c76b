/**
 * Holds one chunk's id and its length, which counts the six header bytes too.
 */
public class ChunkHeader {
  public int id;
  public int length;
  public ChunkHeader() {
    /* default constructor */
  }
}
