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

    private static int[] boxPixels(MenuBox box)
    {
        int[] pixels = new int[box.width * box.height];
        GameCanvas.buffer.getRGB(pixels, 0, box.width, box.left, box.top, box.width, box.height);
        return pixels;
    }

    @Test
    public void colourLettersSetTheColourAndAreNotDrawn()
    {
        MenuBox box = new MenuBox(8, 111, 160, 60, 0, 0, 1, 1);
        dialog.showMessage(box, "RGBYW");
        assertEquals(0xFFFFFF, box.color);
        for (int pixel : boxPixels(box))
        {
            assertEquals(0xD6C6A0, pixel & 0xFFFFFF);
        }

        dialog.showMessage(box, "Rx");
        assertEquals(0xFF0000, box.color);
        boolean red = false;
        for (int pixel : boxPixels(box))
        {
            red |= (pixel >> 16 & 0xFF) > 200 && (pixel >> 8 & 0xFF) < 100;
        }
        assertTrue(red);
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
        assertEquals(2, dialog.selectValue(box));
        assertEquals(0xEDE1C5, hint[0] & 0xFFFFFF);

        feed(new int[] { -6, -22 }, hint);
        assertEquals(1, dialog.selectOption(box));

        feed(new int[] { -21 }, hint);
        assertEquals(-1, dialog.selectValue(box));
        GameState.showHints = false;
    }
}
