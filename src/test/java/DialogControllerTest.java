/*
 * Drives DialogController against the real back buffer. Messages are rendered into a box and
 * checked pixel by pixel. Menu loops get key presses from a helper thread because selectValue and
 * selectOption block until a row is picked or cancelled. One canvas and one controller serve every
 * test.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class DialogControllerTest
{
    private static GameCanvas canvas;
    private static DialogController dialog;

    @BeforeClass
    public static void setUp() throws Exception
    {
        canvas = Emulator.install();
        GameState.font = Font.getDefaultFont();
        GameState.stageMap = new StageMap(1, 1);
        dialog = new DialogController(canvas);
    }

    /**
     * This copies the box's area of GameCanvas.buffer in row-major order, box.width pixels per
     * row.
     */
    private static int[] boxPixels(MenuBox box)
    {
        int[] pixels = new int[box.width * box.height];
        GameCanvas.buffer.getRGB(pixels, 0, box.width, box.left, box.top, box.width, box.height);
        return pixels;
    }

    /** The largest x and y, inside the box, of a red pixel, or -1 when there is none. */
    private static int[] lastRed(MenuBox box)
    {
        int[] pixels = boxPixels(box);
        int[] last = { -1, -1 };
        for (int i = 0; i < pixels.length; i++)
        {
            // A red pixel needs a high red channel and a low green one, so the box's background
            // colour does not count.
            if ((pixels[i] >> 16 & 0xFF) > 200 && (pixels[i] >> 8 & 0xFF) < 100)
            {
                last[0] = Math.max(last[0], i % box.width);
                last[1] = Math.max(last[1], i / box.width);
            }
        }
        return last;
    }

    @Test
    public void colourLettersSetTheColourAndAreNotDrawn()
    {
        MenuBox box = new MenuBox(8, 111, 160, 60, 0, 0, 1, 1);
        dialog.showMessage(box, "RGBYW");
        // After the colour letters, the last one is the box colour and nothing is drawn, so every
        // pixel is still the background.
        assertEquals(0xFFFFFF, box.color);
        for (int pixel : boxPixels(box))
        {
            assertEquals(0xD6C6A0, pixel & 0xFFFFFF);
        }

        dialog.showMessage(box, "Rx");
        assertEquals(0xFF0000, box.color);
        assertTrue(lastRed(box)[0] >= 0);
    }

    @Test
    public void alignCodesKeepToTheBoxAndLongMessagesAreTyped()
    {
        MenuBox box = new MenuBox(8, 111, 160, 60, 0, 0, 1, 1);
        dialog.showMessage(box, "R>M");
        // The > code puts the next glyph at the right edge and _ at the bottom, which shows as a
        // last red x above 150 and y above 40 in a 160 by 60 box.
        assertTrue(lastRed(box)[0] > 150);
        dialog.showMessage(box, "R_M");
        assertTrue(lastRed(box)[1] > 40);

        char[] text = new char[250];
        java.util.Arrays.fill(text, 'x');
        // A run of 250 characters before the red code still ends with the red glyph shown.
        dialog.showMessage(box, new String(text) + "RM");
        assertTrue(lastRed(box)[0] >= 0);
    }

    /** Feeds key presses from another thread while the menu loop runs. */
    private static int[] feed(final int[] keyCodes, final int[] hint)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    for (int i = 0; i < keyCodes.length; i++)
                    {
                        // The first wait gives the menu time to open; the pixel sampled before
                        // each press records the hint area as it stood after the previous key.
                        Thread.sleep(i == 0 ? 800 : 300);
                        GameCanvas.buffer.getRGB(hint, 0, 1, 150, 165, 1, 1);
                        canvas.keyPressed(keyCodes[i]);
                        Thread.sleep(300);
                        canvas.keyReleased(keyCodes[i]);
                    }
                }
                catch (InterruptedException e)
                {
                }
            }
        }.start();
        return hint;
    }

    @Test
    public void menusPickARowMapItsValueOrCancel()
    {
        GameState.showHints = true;
        GameState.optionLabels = new String[] { "zero", "one", "two", "three" };
        MenuBox box = new MenuBox(70, 30, 80, 48, 0, 0x808080, 1, 2);
        box.setEntry(0, "first", 3);
        box.setEntry(1, "second", 2);

        int[] hint = feed(new int[] { -6, -22 }, new int[1]);
        // -6 moves down to row 1 and -22 picks it, so selectValue returns that row's value 2 while
        // selectOption returns its index 1; -21 alone cancels with -1.
        assertEquals(2, dialog.selectValue(box));
        assertEquals(0xEDE1C5, hint[0] & 0xFFFFFF);

        feed(new int[] { -6, -22 }, hint);
        assertEquals(1, dialog.selectOption(box));

        feed(new int[] { -21 }, hint);
        assertEquals(-1, dialog.selectValue(box));
        GameState.showHints = false;
    }
}
