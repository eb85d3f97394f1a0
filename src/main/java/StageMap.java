/*
 * Holds the current stage as a mapWidth by mapHeight grid, where each cell has a tile index, a
 * flip flag, a visited mark and a MapChunk of 8 by 8 sub-cells. loadStage chooses the map resource
 * and images; loadMapFile decodes the grid and builds one chunk per cell. paint draws the chunk
 * under the cursor cell into mapBuffer at 22 px per sub-cell, and redraws it only when the cursor
 * differs from cachedCursorX/Y. paintMap draws the visited cells as an overview at 16 px per cell.
 * canMove checks a step of one sub-cell, which may cross into a neighbouring chunk. Code that
 * overwrites mapBuffer sets cachedCursorX to -1 to force a redraw.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageMap
{
  /**
   * Stage map data: tile indices, flip flags and visited marks.
   */
  public byte[] tileIndices;
  public boolean[] flipFlags;
  public boolean[] visited;

  /**
   * 8x8 tile chunks, one for each map cell.
   */
  public MapChunk[] chunks;

  public int mapWidth;
  public int mapHeight;

  /**
   * When non-null it is drawn behind each cell in drawChunk and before mapBuffer in paint;
   * loadStage clears it.
   */
  public Image overlay;

  private Image background;
  private Image tileSheet;
  private Image mapTile;
  private Image tileBuffer;

  private Graphics mapTileGraphics        = null;
  private Graphics tileGraphics           = null;
  public  Image    mapBuffer;
  public  Graphics mapBufferGraphics      = null;
  private int      backgroundWidth        = 0;

  /**
   * Identifier of the loaded map: stage index * 10 + variant.
   */
  public int mapCode = 0;

  /**
   * -1 matches no valid cell, so setting it forces the next paint to redraw the chunk.
   */
  public int cachedCursorX = -1;
  public int cachedCursorY = -1;
  public int cursorX       = 0;
  public int cursorY       = 0;

  /**
   * Animation state for the cursor highlight.
   */
  private static int animPhase  = 0;
  private static int pulseRadius = 0;

  static
  {
    String[] stageNames = {
      "", "", "", "", "火焰洞窟"
    };
  }

  /**
   * tileBuffer holds one 22 px cell, and mapBuffer holds a whole chunk of 8 cells of 22 px, so it
   * is 176 px square. mapTile is a 16 px scratch tile.
   */
  public StageMap(int width, int height)
  {
    // Initial size only; loadMapFile replaces both values with those read from the file.
    this.mapWidth = width;
    this.mapHeight = height;

    this.tileBuffer = Image.createImage(22, 22);
    this.mapTile = Image.createImage(16, 16);

    this.mapTileGraphics = mapTile.getGraphics();
    this.tileGraphics = tileBuffer.getGraphics();

    this.mapBuffer = Image.createImage(176, 176);
    this.mapBufferGraphics = mapBuffer.getGraphics();
  }

  public final void refresh()
  {
    GameState.reset();
  }

  public final void redrawCursorChunk()
  {
    drawChunk(cursorX, cursorY);
  }

  public final void loadStage(int stage)
  {
    // Clearing the cache makes the first paint after loading draw the new stage's chunk.
    this.cachedCursorX = -1;
    this.cachedCursorY = -1;
    this.background = null;
    this.tileSheet = null;
    this.overlay = null;

    try
    {
      if (stage == 0)
      {
        // loadMapFile runs before the images are assigned because it sets background to null.
        loadMapFile(0);
        this.background = Image.createImage("/bg0.png");
        this.tileSheet = Image.createImage("/map.png");
      }
      else if (stage == 1)
      {
        loadMapFile(1);
        this.background = Image.createImage("/bg1.png");
        this.tileSheet = Image.createImage("/bg1s.png");
      }
      else if (stage == 2)
      {
        loadMapFile(2);
        this.background = Image.createImage("/bg2.png");
        this.tileSheet = Image.createImage("/bg2s.png");
      }
      else if (stage == 3)
      {
        loadMapFile(3);
        this.background = Image.createImage("/bg3.png");
        this.tileSheet = Image.createImage("/bg3s.png");
      }
      else if (stage == 4)
      {
        loadMapFile(4);
        this.background = Image.createImage("/bg4.png");
        this.tileSheet = Image.createImage("/bg4s.png");
      }
      else
      {
        // Any stage other than 0 to 4 loads map 5.
        loadMapFile(5);
        this.background = Image.createImage("/bg5.png");
        this.tileSheet = Image.createImage("/bg5s.png");
      }

      // drawChunk needs the sheet width to locate mirrored source columns.
      backgroundWidth = background.getWidth();
    }
    catch (Exception err)
    {
      err.printStackTrace();
    }
  }

  public final void paint(Graphics g)
  {
    // The chunk is redrawn only when the cursor cell changed, since drawChunk paints all 64 cells.
    if (this.cachedCursorX != this.cursorX || this.cachedCursorY != this.cursorY)
    {
      drawChunk(this.cursorX, this.cursorY);
      this.cachedCursorX = this.cursorX;
      this.cachedCursorY = this.cursorY;
    }

    if (this.overlay != null)
      g.drawImage(overlay, 0, 0, 0);

    g.drawImage(mapBuffer, 0, 0, 0);
  }

  /**
   * Clears a 320 by 240 area, then builds each cell in the 16 px mapTile from the tile sheet; only
   * visited cells are copied to the screen.
   */
  public final void paintMap(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, 320, 240);

    for (int y = 0; y < mapHeight; y++) {
      for (int x = 0; x < mapWidth; x++) {
        int idx = y * mapWidth + x;
        int srcX = tileIndices[idx] * 16;

        if (!flipFlags[idx])
        {
          mapTileGraphics.drawImage(tileSheet, -srcX, 0, 0);
        }
        else
        {
          // Finds the tile's column in the mirrored sheet: with a sheet 160 px wide, index 2 gives
          // srcX 32 and altX 112.
          int altX = tileSheet.getWidth() - srcX - 16;
          mapTileGraphics.drawRegion(tileSheet, 0, 0, tileSheet.getWidth(), tileSheet.getHeight(), TransformUtil.getTransform(flipFlags[idx], false), -altX, 0, 0);
        }

        if (this.visited[idx]) {
          g.drawImage(mapTile, x * 16, y * 16, 0);
        }
        if (GameState.mode == 0) {
          g.drawImage(tileSheet, 0, 0, 0);
        }
      }
    }
  }

  public final void paintCursor(Graphics g)
  {
    // The red and blue parts step by 25 modulo 255: 0, 25, … 250, then 275 % 255 = 20.
    g.setColor(animPhase, 255, animPhase);
    animPhase += 25;
    animPhase %= 255;

    // Each sub-cell is 2 px on the 16 px overview, so the dot marks the sub-cell of Npc.npcs[0]
    // inside the cursor cell.
    g.fillRect(cursorX * 16 + Npc.npcs[0].tileX * 2, cursorY * 16 + Npc.npcs[0].tileY * 2, 2, 2);

    g.drawArc(cursorX * 16 + Npc.npcs[0].tileX * 2 - pulseRadius, cursorY * 16 + Npc.npcs[0].tileY * 2 - pulseRadius, pulseRadius * 2, pulseRadius * 2, 0, 360);

    // The ring grows by 1 px per call from 0 to 25 and then restarts.
    pulseRadius++;
    if (pulseRadius > 25)
      pulseRadius = 0;
  }

  public final void markVisited()
  {
    this.visited[this.cursorY * this.mapWidth + this.cursorX] = true;
  }

  private void drawChunk(int cx, int cy)
  {
    // Renders every sub-cell into the 22 px tileBuffer and copies it into mapBuffer at x * 22, y *
    // 22.
    MapChunk mc = this.chunks[cy * this.mapWidth + cx];

    for (int y = 0; y < 8; y++)
      for (int x = 0; x < 8; x++) {
        int idx = y * 8 + x;
        // Horizontal offset of the tile in the background strip; only its top 22 rows are used.
        int srcX = mc.cellValues[idx] * 22;

        if (overlay != null) {
          tileGraphics.drawImage(overlay, -x * 22, -y * 22, 0);
        }

        if (mc.mirrored[idx] || mc.flippedVertical[idx])
        {
          if (mc.mirrored[idx]) {
            // Reads a mirrored tile from the other end: with a width of 440, value 3 gives 66,
            // which becomes 352.
            srcX = backgroundWidth - srcX - 22;
          }
          tileGraphics.drawRegion(background, 0, 0, backgroundWidth, 22, TransformUtil.getTransform(mc.mirrored[idx], mc.flippedVertical[idx]), -srcX, 0, 0);
        }
        else
        {
          // Drawing at a negative offset into the 22 px tileBuffer keeps exactly one tile.
          tileGraphics.drawImage(background, -srcX, 0, 0);
        }
        mapBufferGraphics.drawImage(this.tileBuffer, x * 22, y * 22, 0);
      }
  }

  /**
   * Takes the target sub-cell relative to the cursor chunk; stepping off one edge moves into the
   * neighbouring chunk, so localX -1 becomes 7 in chunk cursorX - 1. Only the first out-of-range
   * axis is adjusted.
   */
  public final boolean canMove(int localX, int localY)
  {
    int mx = this.cursorX;
    int my = this.cursorY;

    if (localX < 0) {
      localX = 7;
      mx--;
    } else if (localX > 7) {
      localX = 0;
      mx++;
    } else if (localY < 0) {
      localY = 7;
      my--;
    } else if (localY > 7) {
      localY = 0;
      my++;
    }

    // A step off the map is refused.
    if (mx < 0 || my < 0 || mx >= mapWidth || my >= mapHeight)
    {
      return false;
    }

    int idx = my * mapWidth + mx;
    boolean walkable = this.chunks[idx].isPassable(localX, localY);

    // An interactive NPC standing on the target sub-cell blocks it.
    for (int i = 0; i < Npc.npcs.length; i++) {
      if (Npc.npcs[i] != null && Npc.npcs[i].interactive && Npc.npcs[i].mapX == mx && Npc.npcs[i].mapY == my && Npc.npcs[i].tileX == localX && Npc.npcs[i].tileY == localY) {
        walkable = false;
      }
    }
    return walkable;
  }

  /**
   * Tile value inside a chunk. Returns zero for local coordinates outside
   * the chunk.
   */
  public final int getCellValue(int mapX, int mapY, int localX, int localY)
  {
    int idx = mapY * this.mapWidth + mapX;
    return this.chunks[idx].getValue(localX, localY);
  }

  /**
   * No bounds check; mapX and mapY must lie inside the grid.
   */
  public final int getTileIndex(int mapX, int mapY)
  {
    int idx = mapY * this.mapWidth + mapX;
    return tileIndices[idx];
  }

  private void loadMapFile(int mapIndex)
  {
    String mapPath = "/o" + mapIndex + ".bin";
    this.background = null;
    this.chunks = null;

    // Chunk group numbers are offset by 1 on map 0 and by 10 otherwise; map 0 always uses variant
    // 0.
    int groupOffset = (mapIndex == 0) ? 1 : 10;
    int variant = (mapIndex == 0) ? 0 : GameCanvas.randomInt(0, 9);

    System.out.println("LoadMap b" + mapIndex + "g" + variant + ".xml");
    mapCode = mapIndex * 10 + variant;

    try
    {
      DataInputStream raw = new DataInputStream(getClass().getResourceAsStream(mapPath));

      // The same 14-byte header and size table that MapChunk reads.
      raw.readInt();
      raw.readInt();
      raw.readInt();
      raw.readShort();

      int groupCount = raw.readUnsignedShort();
      int[] groupSizes = new int[groupCount];

      for (int m = 0; m < groupCount; m++)
      {
        groupSizes[m] = raw.readInt();
      }

      // Skips as many bytes as entry variant - 1 gives. Variant 0 reads straight after the table.
      if (variant > 0) {
        raw.skip(groupSizes[variant - 1]);
      }

      raw.readUnsignedByte();
      // The second and third per-group bytes give the grid size; all four arrays are sized from
      // it.
      mapWidth = raw.readUnsignedByte();
      mapHeight = raw.readUnsignedByte();
      raw.readUnsignedByte();
      raw.readUnsignedByte();
      this.tileIndices = new byte[mapWidth * mapHeight];
      this.flipFlags = new boolean[mapWidth * mapHeight];
      this.visited = new boolean[mapWidth * mapHeight];
      this.chunks = new MapChunk[mapWidth * mapHeight];

      for (int i = 0; i < tileIndices.length; i++) {
        tileIndices[i] = raw.readByte();
        flipFlags[i] = false;
        visited[i] = false;

        // Bit 6 is the flip flag, and the mask leaves tile indexes 0 to 63.
        if ((tileIndices[i] & 64) != 0)
          flipFlags[i] = true;
        tileIndices[i] = (byte)(tileIndices[i] & 63);
        // Chunk group = tile index + offset, so tile 5 on map 3 uses group 15; each chunk opens
        // and reads the resource again.
        chunks[i] = new MapChunk(tileIndices[i] + groupOffset, flipFlags[i], mapPath);
      }
      raw.close();
    }
    catch (Exception err)
    {
      err.printStackTrace();
    }
  }
}
