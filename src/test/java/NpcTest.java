/*
 * Tests the static Npc pool of 150 slots, with stage 0 loaded for its walls. tearDown clears every
 * slot and puts back a normal Random, because both are shared statics.
 */
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class NpcTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        Emulator.install();
        GameState.stageMap = new StageMap(1, 1);
        GameState.stageMap.loadStage(0);
    }

    @After
    public void tearDown()
    {
        GameCanvas.random = new Random();
        Npc.clearAll();
    }

    @Test
    public void createNpcTakesTheFirstFreeSlotAndSetsFacingByType()
    {
        // Type 0 faces down (1) and can be talked to, while type 131 has facing -1 and is not
        // interactive, though both were created with false.
        assertEquals(0, Npc.createNpc(0, 0, 0, 3, 4, false));
        assertEquals(1, Npc.createNpc(131, 0, 0, 5, 5, false));
        assertEquals(1, Npc.npcs[0].getFacing());
        assertTrue(Npc.npcs[0].interactive);
        assertEquals(-1, Npc.npcs[1].getFacing());
        assertFalse(Npc.npcs[1].interactive);
        assertNotNull(Npc.actors[0]);
        assertNotNull(Npc.actors[131]);

        for (int i = 2; i < 150; i++)
        {
            Npc.createNpc(131, 0, 0, 5, 5, false);
        }
        // Once all 150 slots are taken, createNpc returns -1.
        assertEquals(-1, Npc.createNpc(1, 0, 0, 3, 3, false));

        Npc.clearAll();
        for (int i = 0; i < 150; i++)
        {
            assertNull(Npc.npcs[i]);
            assertNull(Npc.actors[i]);
        }
    }

    @Test
    public void updateAllDrawsBackToFront()
    {
        // Slot 0 stands a row lower than slot 1, so it must be drawn last, over slot 1.
        Npc.createNpc(1, 0, 0, 3, 3, false);
        Npc.createNpc(2, 0, 0, 3, 2, false);
        Image screen = Image.createImage(176, 176);
        Npc.updateAll(screen.getGraphics());
        Image front = Image.createImage(176, 176);
        // Type 1's actor is drawn alone where slot 0 stands, so a matching pixel shows nothing was
        // painted over it.
        Npc.actors[1].render(front.getGraphics(), 66, 88);
        assertEquals(Emulator.pixel(front, 77, 64), Emulator.pixel(screen, 77, 64));
    }

    @Test
    public void wanderersStepThroughCanMove()
    {
        // nextInt always returns 3, so every wanderer picks facing 3, to the right.
        GameCanvas.random = new Random()
        {
            public int nextInt()
            {
                return 3;
            }
        };
        Npc.createNpc(1, 0, 0, 3, 3, true);
        // Cell (1, 1) is a wall.
        Npc.createNpc(2, 0, 0, 0, 1, true);
        Image screen = Image.createImage(176, 176);
        for (int i = 0; i < 3; i++)
        {
            Npc.updateAll(screen.getGraphics());
        }
        // Three updates move the first NPC one cell right, from 3 to 4, while the NPC facing the
        // wall stays at 0.
        assertEquals(4, Npc.npcs[0].tileX);
        assertEquals(3, Npc.npcs[0].getFacing());
        assertEquals(0, Npc.npcs[1].tileX);
    }
}
