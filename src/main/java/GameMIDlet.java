/*
 * Boots the game on one background thread and runs its frame loop. startApp shows the canvas and
 * starts run. run loads fonts and digit images into GameState, builds the hero actor, the stage
 * map, the dialog controller and the music, and places the NPCs. It then loops: latch keys, copy
 * held directions into the slot-0 NPC, shift the view when that NPC leaves its chunk, handle talk
 * or menu input, and draw. GameState and GameCanvas statics carry state between these steps, so
 * setup must finish before the loop starts.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the game canvas and runs the game in one thread: the hero walks stage 0, talks to the NPC
 * he faces, and the confirm soft key opens a menu with the map view and the music switch.
 */
public final class GameMIDlet extends MIDlet implements Runnable
{
    private GameCanvas canvas;
    private Thread thread = null;

    protected void startApp()
    {
        canvas = GameCanvas.getInstance(176, 208, 0, 0);
        Display.getDisplay(this).setCurrent(canvas);

        // startApp runs again when the MIDlet resumes after pauseApp, so the thread is created
        // only on the first call and the loop keeps its state.
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    protected void pauseApp()
    {
        // Nothing in startApp restarts the music; only the in-game toggle calls playMusic again.
        GameCanvas.stopMusic();
    }

    protected void destroyApp(boolean unconditional)
    {
        GameCanvas.stopMusic();
    }

    public void run()
    {
        try
        {
            GameState.font = Font.getDefaultFont();
            GameState.largeDigits = Image.createImage("/num0.png");
            GameState.smallDigits = Image.createImage("/num1.png");
            GameState.altDigits = Image.createImage("/num2.png");
        }
        catch (Exception e)
        {
            // A failed image load only prints a trace; setup goes on, and that GameState field
            // keeps its earlier value.
            e.printStackTrace();
        }

        GameState.hero = new Actor("tangshop");
        GameState.stageMap = new StageMap(1, 1);
        DialogController dialog = new DialogController(canvas);

        GameCanvas.loadMusic();
        GameCanvas.playMusic();

        StageMap map = GameState.stageMap;
        map.loadStage(0);
        // The hero must take slot 0: the map marker and talking read him there.
        Npc.createNpc(0, 0, 0, 3, 4, false);
        Npc.createNpc(1, 0, 0, 2, 6, true);
        Npc.createNpc(2, 0, 0, 5, 4, false);
        Npc.createNpc(131, 0, 0, 6, 6, false);
        map.markVisited();

        // A seventh argument of 0 gives a box that MenuBoxTest shows ignores entries, so the talk
        // box only frames messages; the menu has two rows.
        MenuBox talkBox = new MenuBox(12, 114, 152, 54, 0x000000, 0x000000, 0, 0);
        MenuBox menu = new MenuBox(60, 30, 90, 40, 0x000000, 0x604020, 1, 2);
        menu.setEntry(0, "地图", 0);
        menu.setEntry(1, "音乐", 1);
        GameState.optionLabels = new String[] { "查看走过的地方", "打开或关闭音乐" };
        GameState.showHints = true;
        // This is set last, after the stage and NPCs exist; GameMIDletTest waits on this flag
        // before reading the state.
        GameState.inGame = true;

        Npc hero = Npc.npcs[0];

        while (true)
        {
            // resetFrameTimer here and waitFrame at the end pace each pass; updateKeys latches
            // this frame's key edges, so every pressed check below sees one snapshot.
            GameCanvas.resetFrameTimer();
            GameCanvas.updateKeys();

            // These read held keys, not edges, so the hero keeps walking while a direction is
            // down; masks 1, 16, 64 and 4 come from codes -1, -6, -2 and -5 per GameCanvasTest.
            hero.wantsUp = GameCanvas.isKeyDown(1);
            hero.wantsDown = GameCanvas.isKeyDown(16);
            hero.wantsLeft = GameCanvas.isKeyDown(64);
            hero.wantsRight = GameCanvas.isKeyDown(4);

            // This runs before Npc.updateAll, so it settles the step made in the previous frame
            // before anything is drawn.
            followHero(map, hero);

            // The else means talking wins when both edges land in one frame; which soft key is
            // which depends on GameCanvas.swapSoftKeys.
            if (GameCanvas.isActionPressed())
            {
                Npc other = facedNpc(hero);

                if (other != null)
                {
                    dialog.showPortraitMessage(talkBox, "你好，旅行者！|路上小心。", other.npcType);
                }
            }
            else if (GameCanvas.isConfirmPressed())
            {
                // The values set above equal the row indices; a cancel returns -1 and matches
                // neither branch.
                int choice = dialog.selectValue(menu);

                if (choice == 0)
                {
                    showMap(map);
                }
                else if (choice == 1)
                {
                    GameCanvas.musicEnabled = !GameCanvas.musicEnabled;

                    if (GameCanvas.musicEnabled)
                    {
                        GameCanvas.playMusic();
                    }
                    else
                    {
                        GameCanvas.stopMusic();
                    }
                }
            }

            canvas.fillBackground(0);
            map.paint(GameCanvas.bufferGraphics);
            Npc.updateAll(GameCanvas.bufferGraphics);
            FloatingText.drawAll(GameCanvas.bufferGraphics);
            canvas.flushFrame();
            GameCanvas.waitFrame();
        }
    }

    /**
     * Once the hero has stepped past a chunk edge, the view moves to the next chunk and his tile
     * wraps to its other side.
     */
    private static void followHero(StageMap map, Npc hero)
    {
        // Tiles run 0 to 7 per chunk. For example, tileX 8 gives dx 1, so cursorX and mapX grow by
        // one and tileX becomes 0, while tileX -1 wraps to 7. Both axes can shift in one call.
        int dx = hero.tileX < 0 ? -1 : hero.tileX > 7 ? 1 : 0;
        int dy = hero.tileY < 0 ? -1 : hero.tileY > 7 ? 1 : 0;

        if (dx == 0 && dy == 0)
        {
            return;
        }

        map.cursorX += dx;
        map.cursorY += dy;
        hero.mapX += dx;
        hero.mapY += dy;
        hero.tileX -= dx * 8;
        hero.tileY -= dy * 8;
        map.markVisited();
    }

    /**
     * The interactive NPC on the cell the hero faces (0 up, 1 down, 2 left, 3 right), or null.
     */
    private static Npc facedNpc(Npc hero)
    {
        int facing = hero.getFacing();
        // For example, facing 3 at (4, 5) checks (5, 5). The scan starts at slot 1 to skip the
        // hero, needs the same chunk and returns the lowest matching slot.
        int x = hero.tileX + (facing == 2 ? -1 : facing == 3 ? 1 : 0);
        int y = hero.tileY + (facing == 0 ? -1 : facing == 1 ? 1 : 0);

        for (int i = 1; i < Npc.npcs.length; i++)
        {
            Npc npc = Npc.npcs[i];

            if (npc != null && npc.interactive && npc.mapX == hero.mapX && npc.mapY == hero.mapY
                    && npc.tileX == x && npc.tileY == y)
            {
                return npc;
            }
        }
        return null;
    }

    private void showMap(StageMap map)
    {
        // This consumes the press that opened the menu, so the loop does not exit on its first
        // pass.
        GameCanvas.updateKeys();

        // The loop exits on any key whose mask lies in bits 0 to 13, which covers the direction
        // keys, fire and both soft keys.
        while (!GameCanvas.isKeyPressed(4095 | 4096 | 8192))
        {
            GameCanvas.resetFrameTimer();
            GameCanvas.updateKeys();
            map.paintMap(GameCanvas.bufferGraphics);
            map.paintCursor(GameCanvas.bufferGraphics);
            canvas.flushFrame();
            GameCanvas.waitFrame();
        }
    }
}
