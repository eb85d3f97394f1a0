import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Animation table and frame rectangles of one sprite sheet. The data is read as shorts: the
 * animation count, then for each animation its entry count and entries (frame | duration << 10);
 * then the frame count, and for each frame its sheet rectangle x, y, width, height and its draw
 * offset x, y from the actor's position. The sheet is "/" + name + ".png".
 */
public final class TransformUtil
{
    public short[][] animations;

    private short[][] frames;

    private Image sheet;

    public static final int getTransform(boolean mirror, boolean flipVertical)
    {
        if (mirror && flipVertical)
        {
            return Sprite.TRANS_ROT180;
        }
        if (mirror)
        {
            return Sprite.TRANS_MIRROR;
        }
        if (flipVertical)
        {
            return Sprite.TRANS_MIRROR_ROT180;
        }
        return Sprite.TRANS_NONE;
    }

    public final void load(DataInputStream in, String name) throws Exception
    {
        animations = new short[in.readShort()][];

        for (int i = 0; i < animations.length; i++)
        {
            animations[i] = new short[in.readShort()];

            for (int j = 0; j < animations[i].length; j++)
            {
                animations[i][j] = in.readShort();
            }
        }

        frames = new short[in.readShort()][6];

        for (int i = 0; i < frames.length; i++)
        {
            for (int j = 0; j < 6; j++)
            {
                frames[i][j] = in.readShort();
            }
        }

        sheet = Image.createImage("/" + name + ".png");
    }

    public final void release()
    {
        animations = null;
        frames = null;
        sheet = null;
    }

    /**
     * The draw offset turns with the frame: mirrored, an offset dx draws at x - dx - width.
     */
    public final void drawFrame(Graphics g, int x, int y, boolean mirrored, boolean flippedVertical, int frame)
    {
        short[] f = frames[frame];
        int drawX = mirrored ? x - f[4] - f[2] : x + f[4];
        int drawY = flippedVertical ? y - f[5] - f[3] : y + f[5];

        g.drawRegion(sheet, f[0], f[1], f[2], f[3], getTransform(mirrored, flippedVertical), drawX, drawY, Graphics.TOP | Graphics.LEFT);
    }
}
