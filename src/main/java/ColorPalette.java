/**
 * Holds a fixed table of 32 int values, built once in the static initializer. Entry 0 keeps the
 * default 0. getColor returns the entry at the index it is given, so any byte below 0 or above 31
 * throws ArrayIndexOutOfBoundsException. The private constructor stops other classes from creating
 * instances.
 */
public final class ColorPalette
{
  private static int[] COLORS;

  static
  {
    int[] table = new int[32];
    table[1] = 8421504;
    table[2] = 12632256;
    table[3] = 16777215;
    table[4] = 16711680;
    table[5] = 8388608;
    table[6] = 8388736;
    table[7] = 16711935;
    table[8] = 32768;
    table[9] = 65280;
    table[10] = 8421376;
    table[11] = 16776960;
    table[12] = 255;
    table[13] = 128;
    table[14] = 32896;
    table[15] = 65535;
    table[16] = 8900331;
    table[17] = 49151;
    table[18] = 2003199;
    table[19] = 4286945;
    table[20] = 65407;
    table[21] = 3329330;
    table[22] = 11403055;
    table[23] = 16737095;
    table[24] = 16729344;
    table[25] = 16753920;
    table[26] = 16766720;
    table[27] = 14329120;
    table[28] = 15787660;
    table[29] = 16777100;
    table[30] = 11393254;
    table[31] = 8900346;
    COLORS = table;
  }

  private ColorPalette()
  {
  }

  public static final int getColor(byte index)
  {
    return COLORS[index];
  }
}
