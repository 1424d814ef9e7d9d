package pl.com.galmelix.util;

import java.util.ResourceBundle;

public class Messages {
  private final static ResourceBundle BUNDLE;
  private final static String[] strings;
  private Messages() {}
  public static String getMessage(int number) {
    ParameterValidator.assertRange(strings[2], number, 1, 12);
    String key = strings[3] 
      + (number < 10? "" : "") + Integer.toString(number);
    return BUNDLE.getString(key);
  }
  public static String[] getAllMessages() {
    String[] messages = new String[12];
    for (int i = 0; i < messages.length; i++) {
      messages[i] = Messages.getMessage(i + 1);
    }
    return messages;
  }
  public static String getLabel(int number) {
    ParameterValidator.assertRange(strings[0], number, 1, 7);
    String key = strings[4] 
      + Integer.toString(number);
    return BUNDLE.getString(key);
  }
  public static String[] getAllLabels() {
    String[] labels = new String[7];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = Messages.getLabel(i + 1);
    }
    return labels;
  }
  // Decodes the string table: length-prefixed chunks, each XOR-ed with a key and a rotating mask.
  static {
    String[] decoded = new String[5];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\u0003';
    int key = 18;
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
          mask = 1;
          break;
        case 1:
          mask = 41;
          break;
        case 2:
          mask = 43;
          break;
        case 3:
          mask = 95;
          break;
        case 4:
          mask = 24;
          break;
        case 5:
          mask = 96;
          break;
        default:
          mask = 101;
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
      chunkLength = '\u0006';
      key = 6;
      pos = -1;
      lastPart = true;
    }
    strings = decoded;
    BUNDLE = ResourceBundle.getBundle(strings[1]);
  }
}
