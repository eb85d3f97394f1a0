import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Installs the emulator's Java SE device and a current MIDlet once, so that Image, Font and Graphics
 * work in tests, and creates the game's canvas.
 */
public final class Emulator
{
    public static synchronized GameCanvas install() throws Exception
    {
        if (DeviceFactory.getDevice() != null)
        {
            return GameCanvas.getInstance(176, 208, 0, 0);
        }
        Field emulator = Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        ArrayList<String> params = new ArrayList<String>();
        params.add("--rms");
        params.add("memory");
        ((Common) emulator.get(new Headless())).initParams(params,
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        // Images load through the running MIDlet's class, as they do in the emulator.
        MIDletBridge.setCurrentMIDlet(new GameMIDlet());
        return GameCanvas.getInstance(176, 208, 0, 0);
    }

    /** The colour of one pixel, without alpha. */
    public static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
