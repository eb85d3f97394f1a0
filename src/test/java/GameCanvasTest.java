/*
 * Exercises GameCanvas's static key, random, music and paint handling in the emulator. keyPressed
 * and keyReleased set held masks at once, while updateKeys latches the edges that the pressed
 * checks read until the next update. The tests share these statics, so each one restores any flag
 * it changes.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameCanvasTest
{
    private static GameCanvas canvas;

    @BeforeClass
    public static void setUp() throws Exception
    {
        canvas = Emulator.install();
    }

    /**
     * updateKeys runs while the key is down, so the edge is latched before release and stays
     * readable until the next update.
     */
    private static void tap(int keyCode)
    {
        canvas.keyPressed(keyCode);
        GameCanvas.updateKeys();
        canvas.keyReleased(keyCode);
    }

    @Test
    public void phoneKeyCodesGiveTheirMasks()
    {
        // Both -20 and '5' map to 256, and isKeyDown needs no updateKeys call.
        int[] codes = { -1, -6, -2, -5, -20, -21, -22, '5', '0' };
        int[] masks = { 1, 16, 64, 4, 256, 4096, 8192, 256, 1024 };
        for (int i = 0; i < codes.length; i++)
        {
            canvas.keyPressed(codes[i]);
            assertTrue("code " + codes[i], GameCanvas.isKeyDown(masks[i]));
            canvas.keyReleased(codes[i]);
            assertFalse(GameCanvas.isKeyDown(masks[i]));
        }
    }

    @Test
    public void pressedIsOnlyTheEdge()
    {
        canvas.keyPressed(-1);
        GameCanvas.updateKeys();
        assertTrue(GameCanvas.isKeyPressed(1));
        GameCanvas.updateKeys();
        assertTrue(GameCanvas.isKeyDown(1));
        // A key still held at the next update is down but no longer pressed.
        assertFalse(GameCanvas.isKeyPressed(1));
        canvas.keyReleased(-1);
        GameCanvas.updateKeys();
        assertFalse(GameCanvas.isKeyPressed(1));
    }

    @Test
    public void softKeysSwapBetweenConfirmAndAction()
    {
        GameCanvas.swapSoftKeys = true;
        tap(-21);
        assertTrue(GameCanvas.isConfirmPressed());
        assertFalse(GameCanvas.isActionPressed());
        tap(-22);
        assertTrue(GameCanvas.isActionPressed());
        assertFalse(GameCanvas.isConfirmPressed());

        GameCanvas.swapSoftKeys = false;
        tap(-21);
        assertTrue(GameCanvas.isActionPressed());
        tap(-22);
        assertTrue(GameCanvas.isConfirmPressed());
        // With the swap off, -20 counts as action as well.
        tap(-20);
        assertTrue(GameCanvas.isActionPressed());
        assertFalse(GameCanvas.isConfirmPressed());
        // This restores the swap and clears the latched edge so later tests start with no press.
        GameCanvas.swapSoftKeys = true;
        GameCanvas.updateKeys();
    }

    @Test
    public void randomIntIsInclusiveEitherWayRound()
    {
        boolean[] seen = new boolean[3];
        // 300 rounds make missing one of the three values very unlikely; reversed bounds must give
        // the same range.
        for (int i = 0; i < 300; i++)
        {
            int a = GameCanvas.randomInt(3, 5);
            int b = GameCanvas.randomInt(5, 3);
            assertTrue(a >= 3 && a <= 5 && b >= 3 && b <= 5);
            seen[a - 3] = true;
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
        assertEquals(7, GameCanvas.randomInt(7, 7));
    }

    @Test
    public void musicLoadsPlaysAndStops() throws Exception
    {
        GameCanvas.loadMusic();
        GameCanvas.playMusic();
        Field players = GameCanvas.class.getDeclaredField("players");
        players.setAccessible(true);
        // players is private, so reflection reads the first loaded Player.
        Player player = ((Player[]) players.get(null))[0];
        assertEquals(Player.STARTED, player.getState());
        GameCanvas.stopMusic();
        assertTrue(player.getState() < Player.STARTED);

        // Without a loaded track, playing asks nothing of the missing players.
        Object loaded = players.get(null);
        // Two calls to playMusic with players set to null must not throw; the loaded array is put
        // back afterwards.
        players.set(null, null);
        GameCanvas.playMusic();
        GameCanvas.playMusic();
        players.set(null, loaded);
    }

    @Test
    public void paintDrawsTheBufferWithShakeOff()
    {
        GameCanvas.shakeEnabled = false;
        GameCanvas.shakeX = 5;
        GameCanvas.bufferGraphics.setColor(0x123456);
        GameCanvas.bufferGraphics.fillRect(0, 0, 176, 208);
        Image screen = Image.createImage(176, 208);
        canvas.paint(screen.getGraphics());
        // The flag is restored before the assertion, so a failure does not leave shake off for
        // later tests.
        GameCanvas.shakeEnabled = true;
        assertEquals(0x123456, Emulator.pixel(screen, 2, 2));
    }
}
