/*
 * Checks the static FloatingText pool: it holds thirty entries and drops spawns beyond that,
 * entries expire after a set number of drawAll calls, and texts move between draws. Each test
 * leaves the pool empty.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class FloatingTextTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        Emulator.install();
        GameState.largeDigits = Image.createImage("/num0.png");
        GameState.smallDigits = Image.createImage("/num1.png");
        GameState.altDigits = Image.createImage("/num2.png");
    }

    private static boolean drawnAt(Image image, int x, int y)
    {
        return Emulator.pixel(image, x, y) != 0xFFFFFF;
    }

    @Test
    public void poolOfThirtyDropsTheRest()
    {
        // The 31 spawns fill slots 0 to 29 and the last finds no slot; with a final argument of 0,
        // one drawAll clears every entry.
        for (int i = 0; i < 31; i++)
        {
            FloatingText.spawn(i, 0, 0, 0, 0, 0);
        }
        assertNotNull(FloatingText.entries[29]);
        Image screen = Image.createImage(176, 208);
        FloatingText.drawAll(screen.getGraphics());
        assertTrue(FloatingText.isEmpty());
    }

    @Test
    public void textsFallAndExpire()
    {
        FloatingText.spawn(-700, 60, 100, 0, -6, 1);
        FloatingText.spawn(7, 140, 100, 0, 4, 1);
        Image screen = Image.createImage(176, 208);
        FloatingText.drawAll(screen.getGraphics());
        // Between the two draws the probes find the first text moving up from row 112 to 95 and
        // the second moving down to 113. A final argument of 1 keeps both texts for exactly two
        // draws.
        assertTrue(drawnAt(screen, 60 - 30 + 5, 112));
        assertTrue(drawnAt(screen, 140 - 13 + 5, 105));
        assertFalse(drawnAt(screen, 140 - 13 + 5, 113));
        assertFalse(FloatingText.isEmpty());

        screen = Image.createImage(176, 208);
        FloatingText.drawAll(screen.getGraphics());
        assertFalse(drawnAt(screen, 60 - 30 + 5, 112));
        assertTrue(drawnAt(screen, 60 - 30 + 5, 95));
        assertTrue(drawnAt(screen, 140 - 13 + 5, 113));
        assertTrue(FloatingText.isEmpty());
    }
}
