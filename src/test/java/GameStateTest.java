/*
 * Dirties every field that GameState.reset touches, then checks that both slot arrays return to
 * five -1 entries, both selections to -1 and the mode to 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameStateTest
{
    @Test
    public void resetRestoresSelectionsAndMode()
    {
        GameState.slotsA[2] = 4;
        GameState.slotsB[0] = 1;
        GameState.selectedA = 3;
        GameState.selectedB = 2;
        GameState.mode = 5;
        GameState.reset();
        assertArrayEquals(new byte[] { -1, -1, -1, -1, -1 }, GameState.slotsA);
        assertArrayEquals(new byte[] { -1, -1, -1, -1, -1 }, GameState.slotsB);
        assertEquals(-1, GameState.selectedA);
        assertEquals(-1, GameState.selectedB);
        assertEquals(0, GameState.mode);
    }
}
