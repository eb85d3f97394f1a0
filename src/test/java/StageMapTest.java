/*
 * Exercises StageMap loading, painting, passability, mirroring and cursor movement under the
 * Emulator. One map is built in setUp and also stored in GameState.stageMap, and all tests share
 * it. Each test loads a stage before asserting, and tearDown removes NPCs and restores mode 0 so
 * later tests start clean.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class StageMapTest
{
    /**
     * Shared by every test, so changes to cursorX or visited carry over unless a test resets them.
     */
    private static StageMap map;

    @BeforeClass
    public static void setUp() throws Exception
    {
        Emulator.install();
        map = new StageMap(1, 1);
        GameState.stageMap = map;
    }

    @After
    public void tearDown()
    {
        Npc.clearAll();
        // The passability test switches mode to 1 and 9, so it must be reset here.
        GameState.mode = 0;
    }

    @Test
    public void stageZeroLoadsItsLayoutAndChunks()
    {
        map.loadStage(0);
        assertEquals(3, map.mapWidth);
        assertEquals(2, map.mapHeight);
        assertEquals(0, map.mapCode);
        assertEquals(2, map.getTileIndex(1, 1));
        assertTrue(map.flipFlags[4]);
        assertFalse(map.flipFlags[2]);
        // Cell (1, 1) of chunk (0, 0) is a wall; chunk (1, 1) is chunk (2, 0) flipped.
        assertEquals(15, map.getCellValue(0, 0, 1, 1));
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++)
            {
                // Chunks are stored row-major in a 3-wide map, so (1, 1) is chunks[4] and (2, 0)
                // is chunks[2]. A flipped chunk maps column x to 7 - x and inverts each mirrored
                // flag.
                assertEquals(map.getCellValue(2, 0, x, y), map.getCellValue(1, 1, 7 - x, y));
                assertEquals(!map.chunks[2].mirrored[y * 8 + x], map.chunks[4].mirrored[y * 8 + 7 - x]);
            }
        // Column 8 is outside an 8-wide chunk and reads as 0.
        assertEquals(0, map.getCellValue(0, 0, 8, 0));

        // Walls are drawn from the dark last cell of the strip.
        map.paint(GameCanvas.bufferGraphics);
        assertEquals(0x3C281E, Emulator.pixel(map.mapBuffer, 27, 27));
        map.cursorX = 2;
        map.redrawCursorChunk();
        assertEquals(0x3C281E, Emulator.pixel(map.mapBuffer, 5, 27));
        // Restored because the cursor is shared state.
        map.cursorX = 0;
    }

    @Test
    public void otherStagesPickOneOfTenVariants()
    {
        // Runs for stages 3 and 7 only. Their mapCode tens digits are 3 and 5.
        for (int stage = 3; stage <= 7; stage += 4)
        {
            map.loadStage(stage);
            int variant = map.mapCode % 10;
            assertEquals(stage == 3 ? 3 : 5, map.mapCode / 10);
            // For example, variant 7 gives width 3, height 3 and tile index 3.
            assertEquals(2 + variant % 2, map.mapWidth);
            assertEquals(2 + variant / 5, map.mapHeight);
            assertEquals(variant % 4, map.getTileIndex(0, 0));
            assertTrue(map.flipFlags[map.mapWidth * map.mapHeight - 1]);
            assertTrue(map.chunks[0].flippedVertical[6 * 8 + 1]);
            assertEquals(map.mapWidth * map.mapHeight, map.chunks.length);
        }
    }

    @Test
    public void passabilityFollowsTheMode()
    {
        map.loadStage(0);
        MapChunk chunk = map.chunks[0];
        assertFalse(chunk.isPassable(1, 1));
        assertEquals(5, chunk.getValue(4, 0));
        assertTrue(chunk.isPassable(4, 0));
        // Mode 1 blocks value 5 but opens cell (2, 0). Mode 9 behaves like mode 0 for these cells.
        GameState.mode = 1;
        assertFalse(chunk.isPassable(4, 0));
        assertTrue(chunk.isPassable(2, 0));
        GameState.mode = 9;
        assertTrue(chunk.isPassable(4, 0));
        assertFalse(chunk.isPassable(1, 1));

        // A chunk whose resource is absent reads every cell as 0, which counts as passable.
        MapChunk missing = new MapChunk(1, false, "/none.bin");
        assertEquals(0, missing.getValue(1, 1));
        assertTrue(missing.isPassable(1, 1));
    }

    @Test
    public void mapViewShowsVisitedCellsWithMirroredTiles()
    {
        map.loadStage(0);
        // Indices 3 and 4 are cells (0, 1) and (1, 1) in the 3-wide row-major layout.
        map.visited[3] = true;
        map.visited[4] = true;
        map.paintMap(GameCanvas.bufferGraphics);
        // Cell (0, 1) shows tile 3 and the flipped cell (1, 1) tile 2.
        assertEquals(0x64BA64, Emulator.pixel(GameCanvas.buffer, 8, 24));
        assertEquals(0x519051, Emulator.pixel(GameCanvas.buffer, 24, 24));
    }

    @Test
    public void mirrorTwiceRestoresTheChunk()
    {
        map.loadStage(0);
        MapChunk chunk = map.chunks[1];
        byte[] values = (byte[]) chunk.cellValues.clone();
        chunk.mirror();
        // Row 2, column 1 moves to column 6 (7 - 1).
        assertEquals(values[8 * 2 + 1], chunk.cellValues[8 * 2 + 6]);
        chunk.mirror();
        assertArrayEquals(values, chunk.cellValues);
    }

    @Test
    public void canMoveStopsAtTheEdgeCrossesChunksAndMeetsNpcs()
    {
        map.loadStage(0);
        map.cursorX = 0;
        map.cursorY = 0;
        assertFalse(map.canMove(-1, 3));
        assertFalse(map.canMove(3, -1));
        // An x of 8 crosses into the next chunk instead of being rejected.
        assertTrue(map.canMove(8, 0));
        assertTrue(map.canMove(3, 8));
        map.cursorX = 1;
        // Cells (0, 1) to (0, 4) of chunk (2, 0) are walls.
        assertFalse(map.canMove(8, 2));
        assertTrue(map.canMove(8, 6));
        map.cursorX = 2;
        // From the last chunk column, x = 8 leaves the map.
        assertFalse(map.canMove(8, 6));

        map.cursorX = 0;
        assertTrue(map.canMove(2, 3));
        Npc.createNpc(120, 0, 0, 2, 3, false);
        // An NPC created with a first argument of 120 does not block the cell, but one created
        // with 1 does.
        assertTrue(map.canMove(2, 3));
        Npc.createNpc(1, 0, 0, 2, 3, false);
        assertFalse(map.canMove(2, 3));
    }
}
