package pl.com.galmelix.util;

import java.awt.Frame;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class DesktopSupport {
  private final static String[] strings;
  private DesktopSupport() {
  }
  public static String getSystemInfo() {
    StringBuffer tmp = new StringBuffer();
    List properties = new ArrayList();
    for (Enumeration e = System.getProperties().keys(); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      String value = System.getProperty(key);
    properties.add(key+ value);
   }
   String[] prop = (String[]) properties.toArray(new String[properties.size()]);
   Arrays.sort(prop);
   for (int i = 0; i < prop.length; i++) {
     tmp.append(prop[i]).append(strings[2]);
   }
   return tmp.toString();
 }
  public static void openUrl(String url, Frame frame) throws IOException {
    if (frame != null) {
      frame.setExtendedState(Frame.ICONIFIED);
    } 
    String os = System.getProperty(strings[23])
      .toLowerCase();
    Runtime runtime = Runtime.getRuntime();
    if (os.indexOf(strings[19]) >= 0) {
      if (url.startsWith(strings[7])) {
        String[] arguments = {strings[0], strings[18], 
          strings[1], url};
        runtime.exec(arguments);
      } else {
        String[] arguments = {strings[8], strings[6], url};
        runtime.exec(arguments);
      }
    } else if (os.indexOf(strings[21]) >= 0) {
      runtime.exec(strings[9] + url);
    } else {
      String[] browsers = {strings[20], strings[15], 
        strings[16], strings[11], 
        strings[10], strings[12], 
        strings[17], strings[22]};
      StringBuffer cmd = new StringBuffer();
      for (int i = 0; i < browsers.length; i++)
        cmd.append((i == 0? "" : strings[14])
          + browsers[i] + strings[4] + url
          + strings[13]);
        String[] arguments = {strings[5], strings[3], 
          cmd.toString()};
      runtime.exec(arguments);
    }
  }
  public static void main(String args[]) {
    System.out.println(DesktopSupport.getSystemInfo());
  }
  // Decodes the string table: length-prefixed chunks, each XOR-ed with a key and a rotating mask.
  static {
    String[] decoded = new String[24];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\u0007';
    int key = 10;
    boolean lastPart = false;
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
        case 0:
          mask = 59;
          break;
        case 1:
          mask = 81;
          break;
        case 2:
          mask = 115;
          break;
        case 3:
          mask = 68;
          break;
        case 4:
          mask = 58;
          break;
        case 5:
          mask = 3;
          break;
        default:
          mask = 14;
          break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = '\u0004';
      key = 58;
      pos = -1;
      lastPart = true;
    }
    strings = decoded;
  }
}
