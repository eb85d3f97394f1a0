/*
 * Keeps static state shared across the game: two five-entry slot arrays where -1 means empty,
 * their selections, a mode, flags, the stage map, hero, font and digit images; reset() restores
 * only the slots, selections and mode.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameState
{
  public static byte[] slotsA = { -1, -1, -1, -1, -1 };
  public static byte[] slotsB = { -1, -1, -1, -1, -1 };
  public static byte selectedA = -1;

  public static byte selectedB = -1;

  public static byte mode = 0;

  public static boolean soundOn = true;

  public static boolean inGame = false;

  public static StageMap stageMap;

  public static Actor hero;

  public static Font font;

  public static boolean showHints = false;

  public static String[] optionLabels;

  /**
   * Digit strips of ten glyphs each: 14x14, 12x11 and 12x11.
   */
  public static Image largeDigits;
  public static Image smallDigits;
  public static Image altDigits;

  public static void reset()
  {
    // Both arrays are indexed by slotsA's length, so slotsB must be at least as long.
    for (int i = 0; i < slotsA.length; i++) {
      slotsA[i] = -1;
      slotsB[i] = -1;
    }
    selectedA = -1;
    selectedB = -1;
    mode = 0;
  }

  /**
   * Lets the VM reclaim what was released.
   */
  public static void cleanup()
  {
    System.gc();
  }
}
