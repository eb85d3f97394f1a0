/*
 * Animates up to 30 floating numbers held in a shared static pool. spawn fills the first free
 * slot. Each drawAll call renders every live entry, moves it by its velocity, adds 2 to its
 * vertical speed and frees the slot once its life runs out. The sign and size of the value pick
 * one of three digit strips. Each digit is cut from its strip by clipping to one cell and shifting
 * the image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FloatingText
{
  private int value;
  private int dx;
  private int dy;
  private int life;
  private int posX;
  private int posY;
  /**
   * A null slot is free; the array is shared by every caller.
   */
  public static FloatingText[] entries = new FloatingText[30];

  private FloatingText(int value, int posX, int posY, int dx, int dy, int life)
  {
    this.value = value;
    this.posX = posX;
    this.posY = posY;
    this.dx = dx;
    this.dy = dy;
    this.life = life;
  }

  /**
   * Uses the lowest free slot; when all 30 are taken, the call does nothing and the number is
   * never shown.
   */
  public static final void spawn(int value, int posX, int posY, int dx, int dy, int life)
  {
    for (int index = 0; index < entries.length; index++) {
      if (entries[index] == null) {
        entries[index] = new FloatingText(value, posX, posY, dx, dy, life);
        return;
      }
    }
  }

  public static final boolean isEmpty() {
    boolean empty = true;
    for (int index = 0; index < entries.length; index++) {
      if (entries[index] != null) {
        empty = false;
        break;
      }
    }
    return empty;
  }

  /**
   * Call once per frame, since each call both draws and advances. Values from -499 to 0 use the
   * small strip, -500 and below the large strip, and positive values the third strip; all print
   * the absolute value. An entry spawned with life 2 is drawn at life 2, 1 and 0, then removed.
   */
  public static final void drawAll(Graphics graphics) {
    for (int index = 0; index < entries.length; index++)
      if ((entries[index] != null) && (entries[index].life >= 0)) {
        if ((entries[index].value <= 0) && (entries[index].value > -500)) {
          drawDigitsSmall(graphics, entries[index].posX, entries[index].posY, entries[index].value);
        } else if (entries[index].value <= -500) {
          drawDigitsLarge(graphics, entries[index].posX, entries[index].posY, entries[index].value);
        } else
          drawDigitsAlt(graphics, entries[index].posX, entries[index].posY, entries[index].value);
        entries[index].posX += entries[index].dx;
        entries[index].posY += entries[index].dy;
        // With dy -6 the entry moves up 6, then 4, then 2, and then starts falling.
        entries[index].dy += 2;
        entries[index].life -= 1;
        if (entries[index].life < 0)
          remove(index);
      }
  }

  /**
   * Splits the value into up to four decimal digits and draws them most significant first, 15
   * pixels apart, starting 30 pixels left of x. For 347: digits[0] = 7, digits[1] = 47 - 7 = 40
   * then 4, digits[2] = 347 - 40 - 7 = 300 then 3, drawn at x - 30, x - 15 and x.
   */
  private static void drawDigitsLarge(Graphics graphics, int x, int y, int number) {
    if (number < 0)
      number = -number;
    int digitCount = 1;
    int[] digits = { 0, 0, 0, 0 };
    if (number >= 10)
      digitCount = 2;
    if (number >= 100)
      digitCount = 3;
    if (number >= 1000)
      digitCount = 4;
    digits[0] = (number % 10);
    digits[1] = (number % 100 - digits[0]);
    digits[2] = (number % 1000 - digits[1] - digits[0]);
    digits[3] = (number / 1000);
    digits[1] /= 10;
    digits[2] /= 100;
    Image image = GameState.largeDigits;
    int offset = -2;
    for (int d = digitCount - 1; d >= 0; d--) {
      int cellX = x + offset++ * 15;
      // The clip exposes one 14 by 14 cell, and shifting the strip left by digit times 14 puts
      // that digit's glyph inside it.
      graphics.setClip(cellX, y, 14, 14);
      graphics.clipRect(cellX, y, 14, 14);
      graphics.drawImage(image, cellX - digits[d] * 14, y, 0);
      // Restores the clip so later drawing is not confined to the last cell.
      graphics.setClip(0, 0, 176, 208);
      graphics.clipRect(0, 0, 176, 208);
    }
  }
  /**
   * Same digit split, with 12 by 11 cells 13 pixels apart starting one cell left of x.
   */
  private static void drawDigitsSmall(Graphics graphics, int x, int y, int number) {
    if (number < 0)
      number = -number;
    int digitCount = 1;
    int[] digits = { 0, 0, 0, 0 };
    if (number >= 10)
      digitCount = 2;
    if (number >= 100)
      digitCount = 3;
    if (number >= 1000)
      digitCount = 4;
    digits[0] = (number % 10);
    digits[1] = (number % 100 - digits[0]);
    digits[2] = (number % 1000 - digits[1] - digits[0]);
    digits[3] = (number / 1000);
    digits[1] /= 10;
    digits[2] /= 100;
    Image image = GameState.smallDigits;
    int offset = -1;
    for (int d = digitCount - 1; d >= 0; d--) {
      int cellX = x + offset++ * 13;
      graphics.setClip(cellX, y, 12, 11);
      graphics.clipRect(cellX, y, 12, 11);
      graphics.drawImage(image, cellX - digits[d] * 12, y, 0);
      graphics.setClip(0, 0, 176, 208);
      graphics.clipRect(0, 0, 176, 208);
    }
  }
  /**
   * Same layout as drawDigitsSmall, but drawn from the strip used for positive values.
   */
  private static void drawDigitsAlt(Graphics graphics, int x, int y, int number) {
    if (number < 0)
      number = -number;
    int digitCount = 1;
    int[] digits = { 0, 0, 0, 0 };
    if (number >= 10)
      digitCount = 2;
    if (number >= 100)
      digitCount = 3;
    if (number >= 1000)
      digitCount = 4;
    digits[0] = (number % 10);
    digits[1] = (number % 100 - digits[0]);
    digits[2] = (number % 1000 - digits[1] - digits[0]);
    digits[3] = (number / 1000);
    digits[1] /= 10;
    digits[2] /= 100;
    Image image = GameState.altDigits;
    int offset = -1;
    for (int d = digitCount - 1; d >= 0; d--) {
      int cellX = x + offset++ * 13;
      graphics.setClip(cellX, y, 12, 11);
      graphics.clipRect(cellX, y, 12, 11);
      graphics.drawImage(image, cellX - digits[d] * 12, y, 0);
      graphics.setClip(0, 0, 176, 208);
      graphics.clipRect(0, 0, 176, 208);
    }
  }
  private static void remove(int index) { entries[index] = null; }
}
