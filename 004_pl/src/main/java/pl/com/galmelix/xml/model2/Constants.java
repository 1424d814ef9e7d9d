/*
 * Holds one shared string, built at class load by XOR-ing each char of a table with 41 combined
 * with a mask that repeats every seven positions.
 */
package pl.com.galmelix.xml.model2;

public class Constants
{
  public static final String VALUE = decode("");

  private static String decode(String s)
  {
    final char[] x = s.toCharArray();
    int i = 0;
    do x[i] ^= (41 ^ mask(i)); while (++i < x.length);
    return new String(x).intern();
  }

  private static int mask(int i)
  {
    switch (i % 7)
    {
      case 0: return 117;
      case 1: return 31;
      case 2: return 73;
      case 3: return 120;
      case 4: return 116;
      case 5: return 13;
      default: return 16;
    }
  }
}
