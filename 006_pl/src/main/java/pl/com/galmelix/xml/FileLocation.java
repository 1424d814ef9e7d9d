package pl.com.galmelix.xml;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Implemented as a immutable.
 */
public class FileLocation {
  private static final String[] strings;
  public static final int MODE_FILE = 0;
  public static final int MODE_URI = 1;
  public static final String LOCATION_CONSTANT;

  private int mode = -1;
  private File file = null;

  /**
   * Parametrized constructor.
   * 
   * @param mode mode of location, available options: {@link #MODE_FILE}, {@link #MODE_URI}
   * @param file file
   */
  public FileLocation(int mode, File file) {
    ParameterValidator.assertRange(strings[0], mode, 0, 1);
    ParameterValidator.assertNotNull(strings[4], file);
    this.mode = mode;
    this.file = file;
  }

  /**
   * Parametrized contructor.
   * 
   * @param mode mode of location, available options: {@link #MODE_FILE}, {@link #MODE_URI}
   */
  public FileLocation(int mode) {
    ParameterValidator.assertRange(strings[12], mode, 0, 1);
    this.mode = mode;
    this.file = createDefaultFile();
  }

  /**
   * Parametrized contructor.
   * 
   * @param locationString string containing location info
   */
  public FileLocation(String locationString) {
    ParameterValidator.assertNotNull(strings[15], locationString);
    try {
      locationString = locationString.trim();
      int uriIndexStart = locationString.indexOf(strings[16]);
      int uriIndexEnd = locationString.indexOf(strings[8]);
      if (uriIndexStart != 0 || uriIndexEnd <= 0)
        throw new IllegalArgumentException();

      int modeIndexStart = uriIndexEnd + strings[10].length();
      int modeIndexEnd = locationString.indexOf(strings[10], modeIndexStart);
      // a location without a complete mode part is left unset
      if (modeIndexStart > 0 && modeIndexEnd > 0 && modeIndexStart < modeIndexEnd) {
        String modeString = locationString.substring(modeIndexStart, modeIndexEnd);
        if (strings[18].equals(modeString))
          this.mode = MODE_FILE;
        else if (strings[2].equals(modeString))
          this.mode = MODE_URI;
        else
          throw new IllegalArgumentException();

        int fileIndexStart = modeIndexEnd + strings[10].length();
        if (fileIndexStart <= 0)
          throw new IllegalArgumentException();
        int fileIndexEnd = locationString.indexOf(strings[14], fileIndexStart);
        if (fileIndexEnd <= 0)
          throw new IllegalArgumentException();
        String fileString = locationString.substring(fileIndexStart, fileIndexEnd);
        URI uri = new URI(fileString);
        this.file = new File(uri);
      }
    } catch (Throwable e) {
      throw new IllegalArgumentException();
    }
  }

  /**
   * @return mode of location, available options: {@link #MODE_FILE}, {@link #MODE_URI}
   */
  public int getMode() {
    return mode;
  }

  /**
   * @return file
   */
  public File getFile() {
    return file;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    String modeString = null;
    switch (mode) {
      case MODE_FILE:
        modeString = strings[5];
        break;
      case MODE_URI:
        modeString = strings[13];
    }

    // URI will have '/' as file separator
    String fileString = file.toURI().toASCIIString();
    fileString = fileString.replace("", strings[1]);
    StringBuilder sb = new StringBuilder();
    sb.append(strings[17]).append(modeString).append(strings[10]).append(fileString).append(strings[10])
        .append(strings[6]);
    return sb.toString();
  }

  private static File createDefaultFile() {
    return createTempFile(strings[9]);
  }

  /**
   * Builds a file with a random name in the directory named by a system property, falling back to a
   * second system property. The file itself is not created.
   * 
   * @param prefix optional prefix of the file name
   * @return file with a random name
   * 
   * @throws RuntimeException when both system properties are null or empty.
   */
  public static File createTempFile(String prefix) {
    String dirString = System.getProperty(strings[7]);
    if (StringUtil.isEmpty(dirString)) {
      dirString = System.getProperty(strings[20]);
      if (StringUtil.isEmpty(dirString)) {
        throw new RuntimeException(strings[3]);
      }
    }
    if (!dirString.endsWith("") && !dirString.endsWith(""))
      dirString += File.separator;
    if (StringUtil.isEmpty(prefix))
      return new File(dirString + UUID.randomUUID().toString());
    else
      return new File(dirString + prefix + UUID.randomUUID().toString());
  }

  /**
   * Restore {@link FileLocation} object from string, which was obtained by {@link #toString()}.
   * 
   * @param str string containing location info
   * @return {@link FileLocation} object restored from string or null when string is incorrect
   */
  public static FileLocation fromString(String str) {
    ParameterValidator.assertNotEmpty(strings[11], str);
    try {
      return new FileLocation(str);
    } catch (Exception e) {
      return null;
    }
  }

  // Decodes the string table; the first block uses key 43, the second one key 64
  static {
    String[] table = new String[21];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char chunk = 4;
    int pos = -1;
    int key = 43;
    boolean secondBlock = false;
    while (true) {
      pos++;
      String block = encoded.substring(pos, pos + chunk);
      char[] chars = block.toCharArray();
      int index = 0;
      do {
        char inChar = chars[index];
        char outChar;
        switch (index % 7) {
          case 0:
            outChar = 73;
            break;
          case 1:
            outChar = 108;
            break;
          case 2:
            outChar = 103;
            break;
          case 3:
            outChar = 83;
            break;
          case 4:
            outChar = 105;
            break;
          case 5:
            outChar = 17;
            break;
          default:
            outChar = 64;
        }
        chars[index] = (char) (inChar ^ (key ^ outChar));
        index++;
      } while (index < chars.length);
      String result = new String(chars).intern();
      table[count++] = result;
      if ((pos += chunk) < encodedLength) {
        chunk = encoded.charAt(pos);
        continue;
      }
      if (secondBlock)
        break;
      encoded = "";
      encodedLength = encoded.length();
      chunk = 30;
      pos = -1;
      key = 64;
      secondBlock = true;
    }
    strings = table;
    LOCATION_CONSTANT = strings[19];
  }
}
