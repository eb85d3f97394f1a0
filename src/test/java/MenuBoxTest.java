/*
 * Checks MenuBox's label and value arrays. setEntry sets both, setLabel sets only the label, and
 * out-of-range indexes are ignored. resize replaces the arrays, and a box whose seventh argument
 * is 0 ignores every setter.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuBoxTest
{
    @Test
    public void entriesAreSetAndResizeClearsThem()
    {
        MenuBox box = new MenuBox(10, 20, 80, 48, 0xFF0000, 0x000000, 1, 2);
        box.setEntry(0, "map", 7);
        box.setLabel(1, "music");
        assertArrayEquals(new String[] { "map", "music" }, box.labels);
        assertArrayEquals(new int[] { 7, 0 }, box.values);
        box.setEntry(2, "save", 1);
        box.setLabel(2, "save");
        // Index 2 in a box of capacity 2 changes nothing and throws nothing.
        assertArrayEquals(new String[] { "map", "music" }, box.labels);

        box.resize(3);
        assertEquals(3, box.capacity);
        assertArrayEquals(new String[3], box.labels);
        assertArrayEquals(new int[3], box.values);
    }

    @Test
    public void inactiveBoxIgnoresSetters()
    {
        MenuBox box = new MenuBox(10, 20, 80, 48, 0xFF0000, 0x000000, 0, 2);
        box.setEntry(0, "map", 7);
        box.setLabel(0, "map");
        box.resize(4);
        assertNull(box.labels);
        assertNull(box.values);
        assertEquals(0, box.capacity);
    }
}
