/*
 * Full-screen canvas kept as a single instance that owns an off-screen buffer, a fixed-step frame
 * timer, keyboard state and MIDI music. Game code draws into bufferGraphics, then flushFrame
 * repaints, and paint copies the buffer to the screen at drawX/drawY plus any one-frame shake
 * offset. Key events set bits in keysDown, and updateKeys, called once per frame, turns that into
 * edge-triggered keysPressed for the isXxxPressed queries. hideNotify and showNotify pause the
 * loop, clear held keys, and stop or restart the music.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas
{
    public static int screenWidth;
    public static int screenHeight;
    public static int drawX;
    public static int drawY;
    /**
     * Set by the show and hide callbacks and read in flushFrame's spin loop; volatile makes each
     * change visible across threads.
     */
    public static volatile boolean paused = false;

    private static GameCanvas instance = null;

    public static Image buffer = null;
    public static Graphics bufferGraphics;

    public static Graphics screenGraphics;

    public static Random random = new Random();
    /**
     * Holds the target time of the next frame in milliseconds. It is advanced by fixed steps
     * rather than reset to the current time, so a late frame makes the following waits shorter
     * until the schedule catches up.
     */
    private static long frameTime = 0L;

    /**
     * Gives an extra pixel offset for the next paint only, because paint zeroes both values
     * afterwards.
     */
    public static int shakeX = 0;
    public static int shakeY = 0;

    public static boolean shakeEnabled = true;

    /**
     * These hold bit masks from keyToMask: keysDown is what is held now, keysPrevious is what was
     * held at the last updateKeys, and keysPressed holds the bits that went down between those two
     * calls.
     */
    private static int keysDown = 0;
    private static int keysPressed = 0;
    private static int keysPrevious = 0;

    public static boolean swapSoftKeys = true;

    public static boolean musicEnabled = true;
    /**
     * Stays -1 until playMusic first runs, and stopMusic does nothing while it is -1.
     */
    private static int currentTrack = -1;
    private static Player[] players;

    public static final void resetFrameTimer()
    {
        frameTime = System.currentTimeMillis();
    }

    /**
     * Each call targets 100 ms after the previous target. Call resetFrameTimer first: while
     * frameTime is still 0, 0 + 100 lies far behind the clock and no wait happens.
     */
    public static final void waitFrame()
    {
        frameTime += 100L;

        while (frameTime > System.currentTimeMillis())
        {
            Thread.yield();
        }
    }

    public static final void waitMillis(int ms)
    {
        frameTime += ms;

        while (frameTime > System.currentTimeMillis())
        {
            Thread.yield();
        }
    }

    /**
     * If the buffer cannot be created, the failure is printed and buffer stays null.
     */
    private GameCanvas(int width, int height, int x, int y)
    {
        super.setFullScreenMode(true);

        try
        {
            buffer = Image.createImage(width, height);
            bufferGraphics = buffer.getGraphics();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        screenWidth = width;
        screenHeight = height;
        drawX = x;
        drawY = y;
    }

    public static final int abs(int v)
    {
        if (v < 0)
        {
            return -v;
        }
        else
        {
            return v;
        }
    }

    /**
     * Fills a fixed 176 by 208 area, whatever width and height were passed at creation.
     */
    public final void fillBackground(int color)
    {
        bufferGraphics.setColor(color);
        bufferGraphics.fillRect(0, 0, 176, 208);
    }

    /**
     * The arguments are used only on the first call; later calls return the existing instance
     * unchanged.
     */
    public static final GameCanvas getInstance(int width, int height, int x, int y)
    {
        if (instance != null)
        {
            return instance;
        }
        else
        {
            instance = new GameCanvas(width, height, x, y);
            return instance;
        }
    }

    /**
     * Blocks while the canvas is hidden. repaint plus serviceRepaints then makes paint run before
     * returning, so the next frame is drawn into the buffer only after this one has been copied.
     */
    public final void flushFrame()
    {
        while (paused)
        {
            Thread.yield();
        }

        repaint();
        serviceRepaints();
    }

    protected final void paint(Graphics g)
    {
        screenGraphics = g;

        // Both clip calls use the same fixed 176 by 208 area.
        g.setClip(0, 0, 176, 208);
        g.clipRect(0, 0, 176, 208);

        // With shake disabled, the buffer is drawn without the shake offsets.
        if (!shakeEnabled)
        {
            shakeX = 0;
            shakeY = 0;
        }

        if (shakeX == 0 && shakeY == 0)
        {
            g.drawImage(buffer, drawX, drawY, 0);
        }
        else
        {
            g.drawImage(buffer, drawX + shakeX, drawY + shakeY, 0);
        }

        // A shake lasts for one paint, so callers must set it again each frame to keep shaking.
        shakeX = 0;
        shakeY = 0;
    }

    public static final void updateKeys()
    {
        // Example: keysPrevious 0b01 and keysDown 0b11 give keysPressed 0b10, so a key that is
        // held counts as pressed for only one frame.
        keysPressed = ~keysPrevious & keysDown;
        keysPrevious = keysDown;
    }

    protected final void keyPressed(int keyCode)
    {
        int mask = keyToMask(keyCode);
        keysDown |= mask;
    }

    protected final void keyReleased(int keyCode)
    {
        int mask = keyToMask(keyCode);
        keysDown &= ~mask;
    }

    public static final boolean isKeyDown(int mask)
    {
        return (keysDown & mask) != 0;
    }

    public static final boolean isKeyPressed(int mask)
    {
        return (keysPressed & mask) != 0;
    }

    public static final boolean anyKeyPressed()
    {
        // 4095 covers masks 1 through 2048 but not the two soft-key masks, 4096 and 8192.
        return isKeyPressed(4095);
    }

    /**
     * Negative codes are negated first, so -5 and 5 give the same mask. Several codes share a mask
     * (6 and '8' both give 16), and unlisted codes give 0, which sets or clears nothing.
     */
    private static int keyToMask(int keyCode)
    {
        if (keyCode < 0)
        {
            keyCode = -keyCode;
        }

        switch (keyCode)
        {
            case 22:
                return 8192;

            case 21:
                return 4096;

            case 1:
            case '2':
                return 1;

            case 2:
                return 64;

            case 5:
                return 4;

            case 6:
            case '8':
                return 16;

            case 20:
                return 256;

            case '#':
                return 512;

            case '*':
                return 2048;

            case '0':
                return 1024;

            case '1':
                return 128;

            case '3':
                return 2;

            case '4':
                return 64;

            case '5':
                return 256;

            case '6':
                return 4;

            case '7':
                return 32;

            case '9':
                return 8;

            default:
                return 0;
        }
    }

    /**
     * Confirm and action test opposite soft keys: with swapSoftKeys true, confirm tests 4096 and
     * action tests 8192 | 256 = 8448.
     */
    public static final boolean isConfirmPressed()
    {
        if(swapSoftKeys)
            return isKeyPressed(4096);
        else
        	return isKeyPressed(8192);
    }

    public static final boolean isActionPressed()
    {
        int softKey;
        if (swapSoftKeys)
        {
            softKey = 8192;
        }
        else
        {
            softKey = 4096;
        }
		return isKeyPressed(softKey | 256);
    }

    /**
     * Spins, yielding, until a key goes down. The first updateKeys drops keys already held, and
     * the last one clears the new press so the caller's next check does not see it again while the
     * key stays held.
     */
    public final void waitForKey()
    {
        updateKeys();

        while (!anyKeyPressed())
        {
            updateKeys();
            Thread.yield();
        }

        updateKeys();
    }

    public static final boolean isUpPressed()
    {
        return isKeyPressed(64);
    }

    public static final boolean isFirePressed()
    {
        return isKeyPressed(4);
    }

    public static final boolean isLeftPressed()
    {
        return isKeyPressed(1);
    }

    public static final boolean isRightPressed()
    {
        return isKeyPressed(16);
    }

    /**
     * Returns a value in the inclusive range, swapping the bounds if they are reversed.
     * randomInt(0, 100) takes |nextInt()| mod 101, which gives 0 to 100.
     */
    public static final int randomInt(int min, int max)
    {
        if (max == min)
        {
            return min;
        }
        else if (max < min)
        {
            int tmp = min;
            min = max;
            max = tmp;
        }

        int value = Math.abs(random.nextInt());
        value = value % (max - min + 1);
        value = value + min;

        return value;
    }

    /**
     * /s0.bin starts with a count followed by that many int offsets. Only the first track is
     * built: its length is offsets[1] - offsets[0], read from just after the table, so the file
     * needs at least two offsets. Any exception is swallowed, leaving players null or unfilled.
     */
    public static final void loadMusic()
    {
        try
        {
            DataInputStream in = new DataInputStream(GameCanvas.class.getResourceAsStream("/s0.bin"));
            int count = in.readInt();
            int[] offsets = new int[count];

            for (int i = 0; i < count; i++)
            {
                offsets[i] = in.readInt();
            }

            players = new Player[1];

            for (int i = 0; i < 1; i++)
            {
                int length = offsets[i + 1] - offsets[i];
                byte[] data = new byte[length];
                in.readFully(data);

                InputStream trackStream = new ByteArrayInputStream(data);

                players[i] = Manager.createPlayer(trackStream, "audio/midi");
                trackStream.close();
            }

            in.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns early if track 0 is already playing. Otherwise it stops any other track, realizes
     * track 0 and starts it looping without end (loop count -1). With music off, it only records
     * track 0 as current, so stopMusic has a track to address.
     */
    public static final void playMusic()
    {
        if (musicEnabled)
        {
            if (currentTrack == 0 && players != null && players[0] != null && players[0].getState() == Player.STARTED)
            {
                return;
            }

            try
            {
                if (currentTrack != 0)
                {
                    stopMusic();
                }

                currentTrack = 0;

                players[currentTrack].realize();
                players[currentTrack].setLoopCount(-1);
                players[currentTrack].start();
            }
            catch(Exception e)
            {
                 e.printStackTrace();
            }
        }
        else
        {
            currentTrack = 0;
        }
    }

    public static final void stopMusic()
    {
        if (currentTrack == -1)
        {
            return;
        }

        try
        {
            players[currentTrack].stop();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Clearing keysDown means no key stays marked as held once the canvas is hidden.
     */
    protected final void hideNotify()
    {
        paused = true;
        keysDown = 0;

        stopMusic();
    }

    /**
     * Music restarts only when GameState.inGame is set. paused is cleared last, which releases any
     * flushFrame spin.
     */
    protected final void showNotify()
    {
        if (GameState.inGame)
        {
            playMusic();
        }

        paused = false;
    }
}
