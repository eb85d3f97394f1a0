/*
 * Loads a named binary animation resource into a TransformUtil and plays one of its animations.
 * setAnimation picks an animation and resets playback, advanceFrame steps through its entries one
 * tick at a time, and render draws the current frame. Each entry of data.animations packs a frame
 * number in its low 10 bits and a duration in ticks in bits 10 to 15. advanceFrame must therefore
 * be called once per game tick for those durations to hold.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Actor
{
    private DataInputStream stream = null;

    public TransformUtil data;

    protected int animIndex;

    protected boolean looping;

    protected boolean finished;

    protected int frameIndex;

    public int frame;

    protected int frameTick;

    protected boolean mirrored;

    protected boolean flippedVertical;

    /**
     * Load failures are caught and printed, and data then stays null.
     */
    public Actor(String name)
    {
        looping = true;

        try
        {
            loadData(name);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Error Cannot find Actor "+name );
        }

        animIndex = 0;
    }
    
    public Actor(String name,String packName)
    {
        looping = true;

        try
        {
            loadDataNamed(name,packName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        animIndex = 0;
    }

    public final void release()
    {
        if (data != null)
        {
           data.release();
        }

        data = null;
    }

    /**
     * The resource path is the name with a leading slash and a .bin suffix, so "npc1" reads
     * /npc1.bin, and the same name is passed to TransformUtil.load. Nothing is read once data is
     * already set.
     */
    private void loadData(String name) throws Exception
    {
        if (data == null)
        {
            String path = "/" + name + ".bin";
            stream = new DataInputStream(getClass().getResourceAsStream(path));
            if(stream==null)System.out.println("loading bin file error !! "  );
            data = new TransformUtil();
            data.load(stream,name);
            stream.close();
            stream = null;
        }
    }
    
    /**
     * Works like loadData, but packName is passed to TransformUtil.load in place of the file name.
     */
    private void loadDataNamed(String path,String packName) throws Exception
    {
        if (data == null)
        {
            path = "/" + path + ".bin";
            stream = new DataInputStream(getClass().getResourceAsStream(path));
            if(stream==null)System.out.println("loading bin file error !! "  );
            data = new TransformUtil();
            data.load(stream,packName);
            stream.close();
            stream = null;
        }
    }

    /**
     * A negative index selects animation -index drawn mirrored, so -3 plays animation 3 flipped.
     * Without forceRestart, asking for the animation already stored in animIndex leaves playback
     * running.
     */
    protected final void setAnimation(int index, boolean forceRestart)
    {
        if (!forceRestart && animIndex == index)
        {
            return;
        }

        if (index < 0)
        {
            index = -index;
            mirrored = true;
        }
        else
        {
            mirrored = false;
        }

        animIndex = index;
        frameIndex = 0;
        frame = data.animations[animIndex][0] & 1023;
        frameTick = 0;
        finished = false;
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public final void advanceFrame()
    {
        // Example: entry 3077 shows frame 5 for 3 ticks, since 3077 & 1023 = 5 and 3077 >> 10 = 3.
        // A duration of 0 or 1 advances on every call.
        frameTick++;

        // upper bits of each entry hold the frame's duration in ticks
        if (frameTick < (data.animations[animIndex][frameIndex] & 0xFFFF) >> 10)
        {
            return;
        }

        frameIndex++;

        // Past the last entry, finished is set. When looping, playback restarts at entry 0;
        // otherwise it holds on the last entry, and finished stays true until setAnimation clears
        // it.
        if (frameIndex >= data.animations[animIndex].length)
        {
            finished = true;

            if (looping)
            {
                frameIndex = 0;
            }
            else
            {
                frameIndex--;
            }
        }

        frame = data.animations[animIndex][frameIndex] & 1023;
        frameTick = 0;
    }

    public final void render(Graphics g, int x, int y)
    {
        data.drawFrame(g, x, y, mirrored, flippedVertical, frame);
    }
}
