/*
 * Builds a random identifier of 32 hex digits, grouped 8-4-4-4-12 with hyphens, by mixing the
 * clock with java.util.Random.
 */
package pl.com.galmelix.util;

import java.util.Random;

public class UuidGenerator {
  private static Random random = new Random();
  
  private UuidGenerator() {
  }
  
  public static String generateUuid() {
    StringBuffer uuid = new StringBuffer();
    
    String rnd = Long.toHexString(random.nextLong());
    while (rnd.length() < 16)
      rnd = "0" + rnd;
    
    // The product wraps around and gives at most 16 hex digits, and rnd has exactly 16, so the
    // padding below makes str exactly 32 characters.
    String str = (Long.toHexString(System.currentTimeMillis()
        * random.nextLong()) + rnd);
    while (str.length() < 32)
      str = "0" + str;
    
    uuid.append(str.substring(0, 8));
    uuid.append("-");
    uuid.append(str.substring(8, 12));
    uuid.append("-");
    uuid.append(str.substring(12, 16));
    uuid.append("-");
    uuid.append(str.substring(16, 20));
    uuid.append("-");
    uuid.append(str.substring(20));
    
    return uuid.toString();
  }
}
