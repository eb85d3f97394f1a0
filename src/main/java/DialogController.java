/*
 * Draws dialog panels, typed messages and scrolling option menus into GameCanvas's off-screen
 * buffer, and blocks the caller until a key is pressed or a timer runs out. showMessage and
 * showPortraitMessage both go through typeMessage, which lays text out page by page and reads
 * inline control characters. selectOption and selectValue play the menu sprite's opening
 * animation, run runMenuLoop, then play the closing animation. The portrait and menu entry points
 * first copy the current screen into the stage map's mapBuffer and copy it back when they finish,
 * so the scene underneath comes back. Because that copy overwrites the chunk image StageMap keeps
 * there, they also set cachedCursorX to -1, which forces StageMap.paint to redraw the chunk.
 */
import javax.microedition.lcdui.Image;

public final class DialogController {
  /**
   * Holds 200 characters; typeMessage replaces it with a larger one for a longer message.
   */
  private char[] textBuffer = new char[200];

  /**
   * Used only to push each finished frame to the display through flushFrame.
   */
  private GameCanvas screen;
  /**
   * Static, so it is shared by every instance, and each constructor replaces it; if the Actor
   * constructor throws, the field keeps its previous value.
   */
  public static Actor menuSprite = null;

  public DialogController(GameCanvas gameCanvas)
  {
    this.screen = gameCanvas;
    try {
      // Load errors are printed and swallowed, so the constructor always returns.
      menuSprite = new Actor("menu");
    }
    catch (Exception err)
    {
      err.printStackTrace();
    }
  }

  /**
   * Paints the panel background over the box, which erases the previous frame's text before the
   * next redraw; it leaves the clip as it is.
   */
  private void fillPanel(int x, int y, int width, int height)
  {
    GameCanvas.bufferGraphics.setColor(214, 198, 160);
    GameCanvas.bufferGraphics.fillRect(x, y, width, height);
  }

  /**
   * Passes immediate = true, so each page is held for about 300 ms after a 100 ms pause unless a
   * key ends the wait; returns true only if the action key is down after the last page.
   */
  public final boolean showMessage(MenuBox box, String message)
  {
    return typeMessage(box, message, true);
  }

  public final boolean showPortraitMessage(MenuBox box, String message, int portraitIndex)
  {
    GameState.stageMap.cachedCursorX = -1;
    Image portrait = null;

    try
    {
      // Only indexes 0 to 4 load a portrait; any other index shows the message without one.
      if (portraitIndex == 0) {
        portrait = Image.createImage("/head0.png");
      }
      else if (portraitIndex == 1) {
        portrait = Image.createImage("/head1.png");
      }
      else if (portraitIndex == 2) {
        portrait = Image.createImage("/head2.png");
      }
      else if (portraitIndex == 3) {
        portrait = Image.createImage("/head3.png");
      }
      else if (portraitIndex == 4) {
        portrait = Image.createImage("/head4.png");
      }
    }
    catch (Exception err)
    {
      err.printStackTrace();
    }

    GameState.stageMap.mapBufferGraphics.drawImage(GameCanvas.buffer, 0, 0, 0);

    if (portrait != null) {
      GameCanvas.bufferGraphics.drawImage(portrait, 19, 62, 0);
    }

    GameCanvas.bufferGraphics.setColor(214, 198, 160);
    // This panel has a fixed position whatever the box is; typeMessage then fills the box's own
    // area on top of it.
    GameCanvas.bufferGraphics.fillRect(8, 111, 160, 60);

    GameState.hero.setAnimation(3, true);
    GameState.hero.render(GameCanvas.bufferGraphics, 88, 104);

    // immediate = false adds 20 seconds, so each page waits up to about 20.3 s for a key.
    boolean finished = typeMessage(box, message, false);
    GameCanvas.bufferGraphics.drawImage(GameState.stageMap.mapBuffer, 0, 0, 0);
    return finished;
  }

  public final int selectOption(MenuBox box)
  {
    // Forces a chunk redraw, because the next line overwrites mapBuffer with the current screen.
    GameState.stageMap.cachedCursorX = -1;

    GameState.stageMap.mapBufferGraphics.drawImage(GameCanvas.buffer, 0, 0, 0);
    menuSprite.setAnimation(1, true);

    // Five opening frames; each one repaints the saved background, draws the sprite at 70,20,
    // shows the frame and advances the animation.
    for (int frame = 0; frame < 5; frame++)
    {
      GameCanvas.resetFrameTimer();
      GameCanvas.bufferGraphics.drawImage(GameState.stageMap.mapBuffer, 0, 0, 0);
      menuSprite.render(GameCanvas.bufferGraphics, 70, 20);
      this.screen.flushFrame();
      menuSprite.advanceFrame();
      GameCanvas.waitFrame();
    }

    // Returns the chosen row index, or -1 when the confirm key ended the loop.
    int selection = runMenuLoop(box);
    // Wipes the menu from the screen before the closing animation plays over the saved background.
    GameCanvas.bufferGraphics.drawImage(GameState.stageMap.mapBuffer, 0, 0, 0);
    menuSprite.setAnimation(2, true);

    for (int frame = 0; frame < 5; frame++)
    {
      GameCanvas.resetFrameTimer();
      GameCanvas.bufferGraphics.drawImage(GameState.stageMap.mapBuffer, 0, 0, 0);
      menuSprite.render(GameCanvas.bufferGraphics, 70, 20);
      this.screen.flushFrame();
      menuSprite.advanceFrame();
      GameCanvas.waitFrame();
    }

    GameCanvas.bufferGraphics.drawImage(GameState.stageMap.mapBuffer, 0, 0, 0);
    return selection;
  }

  public final int selectValue(MenuBox box)
  {
    GameState.stageMap.cachedCursorX = -1;

    GameState.stageMap.mapBufferGraphics.drawImage(GameCanvas.buffer, 0, 0, 0);
    menuSprite.setAnimation(1, true);

    for (int frame = 0; frame < 5; frame++)
    {
      GameCanvas.resetFrameTimer();
      GameCanvas.bufferGraphics.drawImage(GameState.stageMap.mapBuffer, 0, 0, 0);
      menuSprite.render(GameCanvas.bufferGraphics, 70, 20);
      this.screen.flushFrame();
      menuSprite.advanceFrame();
      GameCanvas.waitFrame();
    }

    int result = runMenuLoop(box);
    GameCanvas.bufferGraphics.drawImage(GameState.stageMap.mapBuffer, 0, 0, 0);
    menuSprite.setAnimation(2, true);

    for (int frame = 0; frame < 5; frame++)
    {
      GameCanvas.resetFrameTimer();
      GameCanvas.bufferGraphics.drawImage(GameState.stageMap.mapBuffer, 0, 0, 0);
      menuSprite.render(GameCanvas.bufferGraphics, 70, 20);
      this.screen.flushFrame();
      menuSprite.advanceFrame();
      GameCanvas.waitFrame();
    }
    GameCanvas.bufferGraphics.drawImage(GameState.stageMap.mapBuffer, 0, 0, 0);

    // -1 passes through unchanged; any other index is mapped through box.values, for example index
    // 2 with values {5, 3, 8} returns 8.
    if (result == -1) {
      return -1;
    }
    return box.values[result];
  }

  /**
   * Runs one frame per pass until the action or confirm key is pressed, keeps box.selected in step
   * with the highlighted row and returns it.
   */
  private int runMenuLoop(MenuBox box)
  {
    GameState.stageMap.cachedCursorX = -1;

    GameCanvas.bufferGraphics.setFont(GameState.font);

    // Key state is refreshed before the loop condition is first tested.
    GameCanvas.updateKeys();

    // Pixel offset added to every row; it becomes negative as the list scrolls down.
    int scroll = 0;
    int selection = 0;
    box.selected = 0;
    int lineHeight = GameCanvas.bufferGraphics.getFont().getHeight();

    while (!GameCanvas.isActionPressed() && !GameCanvas.isConfirmPressed())
    {
      GameCanvas.resetFrameTimer();
      GameCanvas.updateKeys();

      fillPanel(box.left, box.top, box.width, box.height);

      // Key code 16 moves the selection one row forward and key code 1 moves it one row back; only
      // one of the two is applied per frame.
      if (GameCanvas.isKeyPressed(16))
      {
        box.selected++;
      }
      else if (GameCanvas.isKeyPressed(1)) {
        box.selected--;
      }
      // Clamps to 0..capacity-1, so box.capacity must be at least 1 or selected ends at -1.
      if (box.selected < 0)
        box.selected = 0;
      if (box.selected > box.capacity - 1) {
        box.selected = box.capacity - 1;
      }
      // With lineHeight 12 and box height 48, selecting row 4 gives 48 + 0 > 36, so scroll becomes
      // -12 and row 4 is drawn at y 36. One step is enough because the selection moves at most one
      // row per frame.
      if (box.selected * lineHeight + scroll > (box.height - lineHeight))
      {
        scroll -= lineHeight;
      }
      // The mirror case: when the selected row would sit above the box top, scroll back up by one
      // row.
      if (box.selected * lineHeight + scroll < 0) {
        scroll += lineHeight;
      }
      int lineY = scroll;
      // Clips to the box so that rows scrolled out of view are not drawn outside it.
      GameCanvas.bufferGraphics.setClip(box.left, box.top, box.width, box.height);
      for (int idx = 0; idx < box.capacity; idx++) {
        if (idx != box.selected)
        {
          GameCanvas.bufferGraphics.setColor(box.normalColor);
        }
        else
        {
          GameCanvas.bufferGraphics.setColor(237, 225, 197);
          // The highlight bar is a fixed 77 px wide, whatever box.width is.
          GameCanvas.bufferGraphics.fillRect(box.left, box.top + lineY, 77, lineHeight);
          GameCanvas.bufferGraphics.setColor(box.color);
        }

        GameCanvas.bufferGraphics.drawString(box.labels[idx], box.left + 7, box.top + lineY + 1, 0);
        lineY += lineHeight;
      }

      // Restores the full-screen clip so later drawing, including the hint panel, is not clipped
      // to the box.
      GameCanvas.bufferGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

      if (GameState.showHints)
      {
        GameCanvas.bufferGraphics.setColor(0);
        GameCanvas.bufferGraphics.fillRect(2, 140, 170, 30);

        GameCanvas.bufferGraphics.setColor(237, 225, 197);
        GameCanvas.bufferGraphics.fillRect(3, 141, 168, 28);

        GameCanvas.bufferGraphics.setColor(0);
        // The hint text comes from GameState.optionLabels, indexed by the selected row's entry in
        // box.values rather than by the row index.
        GameCanvas.bufferGraphics.drawString(GameState.optionLabels[box.values[box.selected]], 4, 142, 0);
      }

      this.screen.flushFrame();
      GameCanvas.waitFrame();
    }

    // Confirm is checked last, so if both keys are down the result is -1.
    if (GameCanvas.isConfirmPressed()) {
      box.selected = -1;
    }
    return box.selected;
  }

  private boolean typeMessage(MenuBox box, String source, boolean immediate)
  {
    GameCanvas.bufferGraphics.setFont(GameState.font);

    int nextX = box.left;

    // The buffer only grows; a shorter message reuses the larger array.
    if (source.length() > this.textBuffer.length)
      this.textBuffer = new char[source.length()];
    source.getChars(0, source.length(), this.textBuffer, 0);

    int charIndex = 0;
    int letterWidth = GameCanvas.bufferGraphics.getFont().charWidth(this.textBuffer[0]);
    int lineHeight = GameCanvas.bufferGraphics.getFont().getHeight();

    // Each pass fills and shows one page; text that does not fit carries over to the next page at
    // the next charIndex.
    while (charIndex < source.length()) {
      fillPanel(box.left, box.top, box.width, box.height);

      int lineY = box.top;
      // Last y at which a full line still fits. If the box is shorter than one line, for example
      // top 100, height 10, lineHeight 12, then 98 < 100 and it becomes 101, which allows one
      // line.
      int lineEnd = box.top + box.height - lineHeight;

      if (lineY > lineEnd)
        lineEnd = lineY + 1;

      for (; lineY < lineEnd; lineY += lineHeight)
      {
        nextX = box.left;
        // Wraps when the pen passes the right edge minus the last glyph width, or when the text
        // runs out.
        while (nextX < box.width + box.left - letterWidth && charIndex < source.length()) {
          // A '|' starts a new line within the same pass, indented 2 px.
          if (this.textBuffer[charIndex] == '|')
          {
            nextX = box.left + 2;
            lineY += lineHeight;
            charIndex++;
          }
          else if (this.textBuffer[charIndex] == '<')
          {
            nextX = box.left + 2;
            charIndex++;
          }
          else if (this.textBuffer[charIndex] == '>')
          {
            nextX = box.left + box.width - 2;

            for (int look = charIndex + 1; look < source.length(); look++) {
              nextX -= GameCanvas.bufferGraphics.getFont().charWidth(this.textBuffer[look]);
            }
            charIndex++;
          }
          else if (this.textBuffer[charIndex] == '_')
          {
            // A '_' moves the pen to the bottom line of the box.
            lineY = box.top + box.height - 2 - lineHeight;
            charIndex++;
          }
          else if (this.textBuffer[charIndex] == 'R')
          {
            box.color = 0xFF0000;
            charIndex++;
          }
          else if (this.textBuffer[charIndex] == 'G')
          {
            box.color = 0x00FF00;
            charIndex++;
          }
          else if (this.textBuffer[charIndex] == 'B')
          {
            box.color = 0x0000FF;
            charIndex++;
          }
          else if (this.textBuffer[charIndex] == 'Y')
          {
            box.color = 0xFFD000;
            charIndex++;
          }
          else if (this.textBuffer[charIndex] == 'W')
          {
            box.color = 0xFFFFFF;
            charIndex++;
          }
          else {
            letterWidth = GameCanvas.bufferGraphics.getFont().charWidth(this.textBuffer[charIndex]);
            GameCanvas.bufferGraphics.setColor(box.color);
            GameCanvas.bufferGraphics.drawChar(this.textBuffer[charIndex], nextX, lineY, 0);
            // Each glyph is followed by a 1 px gap.
            nextX += letterWidth + 1;
            charIndex++;
          }
        }
      }

      this.screen.flushFrame();
      GameCanvas.updateKeys();

      try
      {
        Thread.sleep(100L);
      }
      catch (Exception err)
      {
        err.printStackTrace();
      }

      // The page is held for 300 ms, or 20300 ms when not immediate, and either confirm or action
      // ends the wait early.
      long hold = System.currentTimeMillis() + 300L;

      if (!immediate) {
        hold += 20000L;
      }

      while (System.currentTimeMillis() < hold && !GameCanvas.isConfirmPressed() && !GameCanvas.isActionPressed())
      {
        GameCanvas.resetFrameTimer();
        GameCanvas.updateKeys();
        GameCanvas.waitFrame();
      }

    }

    // Only the key state after the last page counts: true for action, false after a timeout or
    // confirm.
    return GameCanvas.isActionPressed();
  }
}
