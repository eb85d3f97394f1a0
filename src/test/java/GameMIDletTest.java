/*
 * Boots the real GameMIDlet in the headless emulator with the phone device file and checks that
 * the UP and SOFT2 buttons send -1 and -22. It then waits for the game loop to start and reads
 * stage 0 and the hero from the running game's statics.
 */
import static org.junit.Assert.*;

import java.util.Enumeration;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;

public class GameMIDletTest
{
    /**
     * getField reaches only public fields.
     */
    private static Object field(Class owner, Object target, String name) throws Exception
    {
        return owner.getField(name).get(target);
    }

    @Test
    public void gameStartsOnStageZeroWithTheHero() throws Exception
    {
        Headless.main(new String[] { "--classpath", "file:stubs/", "--device", "phone/device.xml", "GameMIDlet" });

        for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();)
        {
            J2SEButton button = (J2SEButton) e.nextElement();
            if (button.getName().equals("UP") || button.getName().equals("SOFT2"))
            {
                assertEquals(button.getName().equals("UP") ? -1 : -22, button.getKeyCode());
            }
        }

        // The emulator loads the game's classes itself, so its state is read through its loader.
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        Class state = loader.loadClass("GameState");
        Class canvas = loader.loadClass("GameCanvas");
        // The test waits up to 20 seconds for inGame; if the flag never turns true, the checks
        // still run and fail on their values. The extra half second lets the loop run some frames.
        long deadline = System.currentTimeMillis() + 20000;
        while (!((Boolean) field(state, null, "inGame")).booleanValue() && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(100);
        }
        Thread.sleep(500);

        Object map = field(state, null, "stageMap");
        // Stage 0 has map code 0 and width 3, and slot 0 holds an NPC of type 0.
        assertEquals(0, field(map.getClass(), map, "mapCode"));
        assertEquals(3, field(map.getClass(), map, "mapWidth"));
        Object hero = ((Object[]) field(loader.loadClass("Npc"), null, "npcs"))[0];
        assertEquals(0, field(hero.getClass(), hero, "npcType"));
        assertNotNull(field(canvas, null, "screenGraphics"));
    }
}
