package org.mozilla.jss.util;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import pl.com.galmelix.util.StringUtil;

/**
 * Holds a directory path and a list of files to delete.
 */
public class e {

   /**
    * Directory path read from system properties.
    */
   static String b;
   private static ArrayList a;

   static {
      // the strings are stored XOR-encoded
      String[] strings = new String[3];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = '\u000b';
      int pos = -1;
      while (true) {
          pos++;
          char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
          int i = 0;
          do {
              int mask;
              switch (i % 7) {
                  case 0:
                      mask = 27;
                      break;
                  case 1:
                      mask = 125;
                      break;
                  case 2:
                      mask = 23;
                      break;
                  case 3:
                      mask = 10;
                      break;
                  case 4:
                      mask = 9;
                      break;
                  case 5:
                      mask = 66;
                      break;
                  default:
                      mask = 48;
                      break;
              }
              chars[i] = (char) (chars[i] ^ (100 ^ mask));
          } while (++i < chars.length);
          strings[count++] = new String(chars).intern();
          if ((pos += chunkLength) < packedLength) {
              chunkLength = packed.charAt(pos);
              continue;
          }
          break;
      }

      a = new ArrayList();
      b = System.getProperty(strings[0]);
      if ( StringUtil.isEmpty(b) ) {
          b = System.getProperty(strings[1]);
          if ( StringUtil.isEmpty(b) ) {
              throw new RuntimeException(strings[2]);
          }
      }
      if (!b.endsWith("") && !b.endsWith("")) {
          b = b + File.separator;
      }
   }

   public static void a() {
        boolean debug = f.b();
        for(int i=0; i < a.size(); i++) {
            URI path = (URI) a.get(i);
            File file = new File(path);
            if(!debug && file.delete()) {
                a.remove(i); 
            }
            if(debug) break;
        }
   }
}
