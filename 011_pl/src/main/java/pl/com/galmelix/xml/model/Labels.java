/*
 * Builds the one constant VALUE once, at class load, by unmasking a fixed character array in the
 * static initializer.
 */
package pl.com.galmelix.xml.model;

public class Labels {
  
  public final static String VALUE;
  
  
   static
  {
    char[] data = "".toCharArray();
    int key = 55;
    int i = 0;
    // Each character is XOR-ed with the key mixed with a position-dependent mask.
    do
    {
      int mask;
      // The mask repeats every seven positions, so position 7 reuses the mask 81 of position 0,
      // where the char is XOR-ed with 55 ^ 81 = 102.
      switch (i % 7)
      {
        case 0:
          mask = 81;
          break;
        case 1:
          mask = 15;
          break;
        case 2:
          mask = 12;
          break;
        case 3:
          mask = 28;
          break;
        case 4:
          mask = 80;
          break;
        case 5:
          mask = 34;
          break;
        default:
          mask = 40;
          break;
      }
      data[i] = (char) (data[i] ^ (key ^ mask));
      i++;
    } while (i < data.length);
    VALUE = new String(data).intern();
  }
  
}
