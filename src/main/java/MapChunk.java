/*
 * Builds one chunk by decoding its 64 cell bytes from a map resource. The constructor skips the
 * file header, reads a table of group sizes, skips ahead, discards five header bytes and then
 * reads the cells. For a flipped chunk it inverts each cell's mirror flag and then reverses the
 * columns with mirror, so the whole block appears mirrored. getValue and isPassable answer queries
 * on the decoded values, and isPassable's cutoff depends on GameState.mode.
 */
import java.io.DataInputStream;

/**
 * One 8 by 8 block of cells, indexed y * 8 + x. Each source byte holds the value in bits 0..5, the
 * mirror flag in bit 6 and the vertical flip flag in bit 7.
 */
public final class MapChunk
{
  public boolean[] mirrored;
  public boolean[] flippedVertical;
  public byte[] cellValues;

  public MapChunk(int groupIndex, boolean flipped, String mapPath)
  {
    this.mirrored = new boolean[64];
    this.flippedVertical = new boolean[64];
    this.cellValues = new byte[64];

    try
    {
      DataInputStream raw = new DataInputStream(getClass().getResourceAsStream(mapPath));

      // Discards a 14-byte file header: three ints and a short.
      raw.readInt();
      raw.readInt();
      raw.readInt();
      raw.readShort();

      int groupCount = raw.readUnsignedShort();
      int[] groupSizes = new int[groupCount];

      for (int i = 0; i < groupCount; i++)
      {
        groupSizes[i] = raw.readInt();
      }

      // Skips the byte count stored for entry groupIndex - 1; group 0 is read directly after the
      // table.
      if (groupIndex > 0)
      {
        raw.skip(groupSizes[groupIndex - 1]);
      }

      // Five per-group header bytes that this class does not keep.
      raw.readUnsignedByte();
      raw.readUnsignedByte();
      raw.readUnsignedByte();
      raw.readUnsignedByte();
      raw.readUnsignedByte();

      for (int i = 0; i < this.cellValues.length; i++) {
        this.cellValues[i] = raw.readByte();
        this.mirrored[i] = false;
        this.flippedVertical[i] = false;

        if ((this.cellValues[i] & 64) != 0)
          this.mirrored[i] = true;
        if ((this.cellValues[i] & 128) != 0)
          this.flippedVertical[i] = true;
        if (flipped) {
          this.mirrored[i] = !this.mirrored[i];
        }
        // Strips the flag bits, leaving tile values 0 to 63.
        this.cellValues[i] = (byte)(this.cellValues[i] & 0x3f);
      }

      if (flipped)
        mirror();
      raw.close();
    }
    catch (Exception err)
    {
      err.printStackTrace();
    }
  }

  public final int getValue(int localX, int localY)
  {
    if (localY > 7 || localX > 7 || localY < 0 || localX < 0)
    {
      return 0;
    }
    return this.cellValues[localY * 8 + localX];
  }

  /**
   * There is no bounds check, so callers must pass local coordinates 0 to 7. Values below the
   * mode's threshold are passable; in mode 1, for example, only values 0 to 3 are. Modes other
   * than 1 to 5 use 15.
   */
  public final boolean isPassable(int localX, int localY)
  {
    int idx = localY * 8 + localX;
    int threshold = 15;

    if (GameState.mode == 0)
      threshold = 15;
    else if (GameState.mode == 1)
      threshold = 4;
    else if (GameState.mode == 2)
      threshold = 7;
    else if (GameState.mode == 3)
      threshold = 12;
    else if (GameState.mode == 4)
      threshold = 9;
    else if (GameState.mode == 5)
      threshold = 14;

    if (this.cellValues[idx] < threshold)
    {
      return true;
    }
    return false;
  }

  public final void mirror()
  {
    // Snapshots are taken first so the reversal never reads a cell it has already overwritten; x 0
    // goes to 7, x 1 to 6, and so on.
    boolean[] snapMir = new boolean[64];
    boolean[] snapFlip = new boolean[64];
    byte[] snapVal = new byte[64];

    for (int i = 0; i < 64; i++) {
      snapMir[i] = this.mirrored[i];
      snapFlip[i] = this.flippedVertical[i];
      snapVal[i] = this.cellValues[i];
    }

    for (int y = 0; y < 8; y++)
      for (int x = 0; x < 8; x++) {
        int src = y * 8 + x;
        int dst = y * 8 + (7 - x);
        this.cellValues[dst] = snapVal[src];
        this.mirrored[dst] = snapMir[src];
        this.flippedVertical[dst] = snapFlip[src];
      }
  }
}
