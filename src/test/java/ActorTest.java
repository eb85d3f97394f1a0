/*
 * Checks Actor playback of the tangshop animations: per-tick frames with and without looping,
 * release, and that a negative animation index draws mirrored. It runs inside the emulator so
 * images load.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ActorTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        Emulator.install();
    }

    /**
     * The actor advances before each recording, so element 0 is the frame after the first tick,
     * not the start frame.
     */
    private static int[] playFrames(Actor actor, int ticks)
    {
        int[] frames = new int[ticks];
        for (int i = 0; i < ticks; i++)
        {
            actor.advanceFrame();
            frames[i] = actor.frame;
        }
        return frames;
    }

    @Test
    public void loopingWrapsAndHoldingKeepsTheLastFrame()
    {
        Actor actor = new Actor("tangshop");
        actor.setAnimation(1, true);
        assertEquals(2, actor.frame);
        // Looping wraps back to frame 2 after five ticks and then counts as finished; with looping
        // off, the same animation holds frame 3 instead.
        assertArrayEquals(new int[] { 2, 2, 3, 3, 3, 2 }, playFrames(actor, 6));
        assertTrue(actor.isFinished());

        actor.looping = false;
        actor.setAnimation(1, true);
        assertFalse(actor.isFinished());
        assertArrayEquals(new int[] { 2, 2, 3, 3, 3, 3, 3, 3, 3 }, playFrames(actor, 9));
        assertTrue(actor.isFinished());
        actor.release();
        assertNull(actor.data);
    }

    @Test
    public void negativeIndexPlaysMirrored()
    {
        Actor actor = new Actor("tangshop", "tangshop");
        Image image = Image.createImage(100, 40);

        actor.setAnimation(2, true);
        // A new mutable image is all white, so white at x 40 and ink at x 60 place the unmirrored
        // frame right of the anchor x 50.
        actor.render(image.getGraphics(), 50, 30);
        assertEquals(0xFFFFFF, Emulator.pixel(image, 40, 10));
        assertTrue(Emulator.pixel(image, 60, 10) != 0xFFFFFF);

        actor.setAnimation(-2, true);
        assertEquals(4, actor.frame);
        image = Image.createImage(100, 40);
        actor.render(image.getGraphics(), 50, 30);
        assertTrue(Emulator.pixel(image, 40, 10) != 0xFFFFFF);
        assertEquals(0xFFFFFF, Emulator.pixel(image, 60, 10));
    }
}
