public final class ColorPalette
{
  /**
   * Index 0 holds the array default 0. Indices outside 0..31, including negative bytes, throw
   * ArrayIndexOutOfBoundsException.
   */
  private static int[] COLORS;

  static
  {
    int[] arrayOfInt = new int[32];
    arrayOfInt[1] = 8421504;
    arrayOfInt[2] = 12632256;
    arrayOfInt[3] = 16777215;
    arrayOfInt[4] = 16711680;
    arrayOfInt[5] = 8388608;
    arrayOfInt[6] = 8388736;
    arrayOfInt[7] = 16711935;
    arrayOfInt[8] = 32768;
    arrayOfInt[9] = 65280;
    arrayOfInt[10] = 8421376;
    arrayOfInt[11] = 16776960;
    arrayOfInt[12] = 255;
    arrayOfInt[13] = 128;
    arrayOfInt[14] = 32896;
    arrayOfInt[15] = 65535;
    arrayOfInt[16] = 8900331;
    arrayOfInt[17] = 49151;
    arrayOfInt[18] = 2003199;
    arrayOfInt[19] = 4286945;
    arrayOfInt[20] = 65407;
    arrayOfInt[21] = 3329330;
    arrayOfInt[22] = 11403055;
    arrayOfInt[23] = 16737095;
    arrayOfInt[24] = 16729344;
    arrayOfInt[25] = 16753920;
    arrayOfInt[26] = 16766720;
    arrayOfInt[27] = 14329120;
    arrayOfInt[28] = 15787660;
    arrayOfInt[29] = 16777100;
    arrayOfInt[30] = 11393254;
    arrayOfInt[31] = 8900346;
    COLORS = arrayOfInt;
  }

  private ColorPalette()
  {
  }

  public static final int getColor(byte paramByte)
  {
    return COLORS[paramByte];
  }
}
