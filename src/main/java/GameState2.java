/**
 * Settings and selections held in static fields shared by every caller.
 */
public final class GameState2
{
  public static byte[] slotsA = { -1, -1, -1, -1, -1 };
  public static byte[] slotsB = { -1, -1, -1, -1, -1 };
  public static byte selectedA = -1;

  public static byte selectedB = -1;

  public static byte mode = 0;

  public static boolean soundOn = true;
}
