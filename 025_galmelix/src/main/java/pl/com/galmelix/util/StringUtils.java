package pl.com.galmelix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * String utilities methods.
 *
 */
public class StringUtils {

  public static final String MESSAGE_25;

  public static final String EMPTY = "";

  public static final String MESSAGE_22;

  public static final String MESSAGE_10;

  public static final String MESSAGE_16;

  public static final String MESSAGE_2;

  public static final String MESSAGE_11;

  public static final String MESSAGE_0;

  private static final byte[] UTF16LE_BOM = new byte[] { -1, -2 };

  private static final byte[] EMPTY_BYTES = new byte[] {};

  private static String key = null;

  public static final String MESSAGE_4;

  public static final String MESSAGE_5;

  private static final String[] messages = new String[26];
  // decodes the encoded string table into messages and the public constants
  static {
    setKey(null);
    String blob = "";
    int count = 0;
    int blobLength = blob.length();
    int chunkLength = 'x';
    int position = -1, xorKey = 75;
    int type = -1;
    while (true) {
      String s = blob.substring(++position, position + chunkLength);
      char[] c = s.toCharArray();
      int index = 0;
      do {
        c[index] = (char) (c[index] ^ xorKey ^ (index % 7 == 0 ? 91 : index % 7 == 1 ? 77 : index % 7 == 2 ? 66 : index % 7 == 3 ? 113 : index % 7 == 4 ? 100 : index % 7 == 5 ? 37 : 104));
        index++;
      } while (c.length > index);
      String s2 = new String(c).intern();
      messages[count++] = s2;
      position += chunkLength;
      if (position < blobLength) {
        chunkLength = blob.charAt(position);
        continue;
      }
      if (type == 0) {
        break;
      }
      // the second part of the table is read with another key
      blob = "";
      blobLength = blob.length();
      chunkLength = 5;
      position = -1;
      xorKey = 98;
      type = 0;
    }
    MESSAGE_0 = messages[0];
    MESSAGE_4 = messages[4];
    MESSAGE_2 = messages[2];
    MESSAGE_5 = messages[5];
    MESSAGE_10 = messages[10];
    MESSAGE_25 = messages[25];
    MESSAGE_16 = messages[16];
    MESSAGE_22 = messages[22];
    MESSAGE_11 = messages[11];
  }

  private StringUtils() {
  }

  /**
   * Checks if passed string is empty (null or zero length).
   * 
   * @param str
   *          Checked string.
   * @return <code>true</code> if passed empty string value.
   */
  public static boolean isEmpty(final String str) {
    return str == null || str.length() == 0;
  }

  /**
   * Checks if passed string is not empty (not null and not zero length).
   * 
   * @param str
   *          Checked string.
   * @return <code>true</code> if passed string value is not empty.
   */
  public static boolean isNotEmpty(final String str) {
    return !isEmpty(str);
  }

  /**
   * Checks if value of <code>str1</code> is equals to value of <code>str2</code>
   * .<br>
   * Can be null safe as empty strings.
   * 
   * @return <code>true</code> if value of <code>str1</code> is equals to value
   *         of <code>str2</code>.
   */
  public static boolean equalsNullSafe(String str1, String str2, boolean nullSafe) {
    if (nullSafe) {
      return (str1 != null ? str1 : EMPTY).equals(str2 != null ? str2 : EMPTY);
    } else if (str1 == null || str2 == null) {
      return str1 == null && str2 == null;
    }
    return str1.equals(str2);
  }

  /**
   * Checks if value of <code>str1</code> is equals to
   * {@link String#equalsIgnoreCase(String)} value of <code>str2</code>.<br>
   * Can be null safe as empty strings.
   * 
   * @return <code>true</code> if value of <code>str1</code> is equals to value
   *         of <code>str2</code>.
   */
  public static boolean equalsIgnoreCaseNullSafe(String str1, String str2, boolean nullSafe) {
    if (nullSafe) {
      return (str1 != null ? str1 : EMPTY).equalsIgnoreCase(str2 != null ? str2 : EMPTY);
    } else if (str1 == null || str2 == null) {
      return str1 == null && str2 == null;
    }
    return str1.equalsIgnoreCase(str2);
  }

  /**
   * Compares value of <code>ar1</code> elements to value of <code>ar2</code>
   * elements.<br>
   * Can be null safe as empty strings.
   * 
   * @return <code>true</code> if value of all <code>ar1</code> elements is
   *         equals to value of <code>ar2</code> elements.
   * @see #equalsNullSafe(String, String, boolean)
   */
  public static boolean equalsArrays(String[] ar1, String[] ar2, boolean nullSafe) {
    if ((ar1 == null || ar2 == null)) {
      throw new IllegalArgumentException(messages[13]);
    }
    boolean b = ar1.length == ar2.length;
    for (int i = 0; b && i < ar1.length; i++) {
      b &= equalsNullSafe(ar1[i], ar2[i], nullSafe);
    }
    return b;
  }

  /**
   * Compares value of <code>ar1</code> elements to
   * {@link String#equalsIgnoreCase(String)} value of <code>ar2</code> elements.<br>
   * Can be null safe as empty strings.
   * 
   * @return <code>true</code> if value of all <code>ar1</code> elements is
   *         equals to
   *         {@link String#equalsIgnoreCase(String)} value of <code>ar2</code>
   *         elements.
   * @see #equalsArrays(String[], String[], boolean)
   * @see #equalsIgnoreCaseNullSafe(String, String, boolean)
   */
  public static boolean equalsIgnoreCaseArrays(String[] ar1, String[] ar2, boolean nullSafe) {
    if ((ar1 == null || ar2 == null)) {
      throw new IllegalArgumentException(messages[23]);
    }
    boolean b = ar1.length == ar2.length;
    for (int i = 0; b && i < ar1.length; i++) {
      b &= equalsIgnoreCaseNullSafe(ar1[i], ar2[i], nullSafe);
    }
    return b;
  }

  /**
   * Left padded a String with a specified character.
   * 
   * @param str
   *          String to pad out, may be null
   * @param size
   *          Size to pad to
   * @param padChar
   *          Character to pad with
   * @return Left padded string
   */
  public static String leftPad(String str, int size, char padChar) {
    String result = str;
    int i = str == null ? 2 : 1;
    while (true) {
      switch (i) {
        case 0:
          result = padChar + result;
          i = 1;
          break;
        case 1:
          if (result.length() < size) {
            i = 0;
          } else {
            i = 2;
          }
          break;
        default:
          return result;
      }
    }
  }

  /**
   * Right padded a String with a specified character.
   * 
   * @param str
   *          String to pad out, may be null
   * @param size
   *          Size to pad to
   * @param padChar
   *          Character to pad with
   * @return Right padded string
   */
  public static String rightPad(String str, int size, char padChar) {
    String result = str;
    int i = str == null ? 2 : 1;
    while (true) {
      switch (i) {
        case 0:
          result = result + padChar;
          i = 1;
          break;
        case 1:
          if (result.length() < size) {
            i = 0;
          } else {
            i = 2;
          }
          break;
        default:
          return result;
      }
    }
  }

  /**
   * Replace all occurrences of String in text.
   * 
   * @param str
   *          Text.
   * @param search
   *          Search text.
   * @param replace
   *          Replace text.
   * @return Text with replaced occurrences of text.
   */
  public static String replace(String str, String search, String replace) {
    String inString = str;
    String searchString = search;
    String replacementString = replace;

    // Do the replace: if anything is missing, just return the original
    if (isEmpty(inString) || isEmpty(searchString) || isEmpty(replacementString)) {
      return inString;
    }

    int i = inString.indexOf(search);
    if (i >= 0) {
      StringBuffer sb = new StringBuffer();
      while ((i = inString.indexOf(searchString)) >= 0) {
        sb.append(inString.substring(0, i));
        sb.append(replacementString);

        inString = inString.substring(i + searchString.length());
      }
      sb.append(inString);
      return sb.toString();
    }
    return inString;
  }

  /**
   * Replace all occurrences of String in text.
   * 
   * @param str
   *          Text.
   * @param search
   *          Array with search text.
   * @return Text with replaced occurrences of text.
   */
  public static String replaceEach(String str, String[] search) {
    return replaceEachWith(str, EMPTY, search);
  }

  /**
   * Replace successive occurrences of String in text, the n-th occurrence
   * with the n-th element of <code>replace</code>.
   * 
   * @param str
   *          Text.
   * @param search
   *          Search text.
   * @param replace
   *          Array with replace text.
   * @return Text with replaced occurrences of text.
   */
  public static String replaceEachWith(String str, String search, String[] replace) {
    String inString = str;
    String searchString = search;
    String[] replacementStrings = replace;

    // Do the replace: if anything is missing, just return the original
    if (isEmpty(inString) || isEmpty(searchString) || replacementStrings == null) {
      return inString;
    }

    int i = 0;
    while (true) {
      if (i >= replacementStrings.length) {
        break;
      }
      int j = inString.indexOf(searchString);
      if (j >= 0) {
        inString = inString.substring(0, j)
            + replacementStrings[i]
            + inString.substring(j + searchString.length(), inString.length());
      }
      i++;
    }
    return inString;
  }

  /**
   * Perform pairwise replacements on text.
   * 
   * @param str
   *          Main text to process.
   * @param pairs
   *          Pairs (search-replacement) of literal replacements; processing
   *          stops at the first pair with less than two elements.<br>
   * @return Text with replacements.
   */
  public static String replacePairs(String str, String[][] pairs) {
    String inString = str;
    if (isEmpty(inString)) {
      return inString;
    }

    int i = 0;
    while (true) {
      if (pairs == null || i >= pairs.length) {
        break;
      }

      if (pairs[i].length < 2) {
        break;
      }

      inString = inString.replace(pairs[i][0], pairs[i][1]);
      i++;
    }

    return inString;
  }

  /**
   * Escape unicode characters in string to use in source code as ASCII.
   * 
   * @param str
   *          String with unicode characters.
   * @return ASCII text with escaped unicode characters.
   */
  public static String escapeUnicode(String str) {
    if (isEmpty(str)) {
      return str;
    }
    StringBuffer sb = new StringBuffer();

    int i = 0;
    while (true) {
      if (i >= str.length()) {
        break;
      }

      char chr1 = str.charAt(i);
      if (chr1 > 127) {
        String codeValue = Integer.toHexString(chr1);
        boolean b = true;
        while (b) {
          if (codeValue.length() < 4) {
            codeValue = "" + codeValue;
          } else {
            b = false;
            sb.append(messages[3]).append(codeValue);
          }
        }
      } else {
        sb.append(chr1);
      }
      i++;
    }
    return sb.toString();
  }

  /**
   * Unescape unicode characters in string to use in source code as ASCII.
   * 
   * @param str
   *          String with escaped unicode characters.
   * @return ASCII text with unescaped unicode characters.
   */
  public static String unescapeUnicode(String str) {
    if (isEmpty(str)) {
      return str;
    }
    StringBuffer sb = new StringBuffer();

    int i = -1;
    while (true) {
      i = str.indexOf(messages[17]);
      if (i >= 0) {
        sb.append(str.substring(0, i));
        String hexValue = str.substring(i + 2, i + 6);

        sb.append((char) Integer.parseInt(hexValue, 16));

        str = str.substring(i + 6);
      } else {
        sb.append(str);
        break;
      }
    }

    return sb.toString();
  }

  /**
   * Return index of string in string list.
   * 
   * @param list
   *          String list.
   * @param find
   *          String to search.
   * @return Index of string in string list (zero-based) or -1 if not found.
   */
  public static int indexOf(String[] list, String find) {
    int result = -1;
    if (list == null || list.length <= 0 || find == null) {
      return result;
    }
    for (int i = 0; result == -1 && i < list.length; i++) {
      result = find.equals(list[i]) ? i : result;
    }
    return result;
  }

  /**
   * Get left from string with specified length.
   * 
   * @param str
   *          source string.
   * @param len
   *          length from left chars.
   * @return If source string is not longer than <code>len</code>, full source
   *         string. If source string is longer - string of chars from 0 to
   *         <code>len</code>
   * @throws IllegalArgumentException
   *           if value of <code>str</code> parameter is null or value of
   *           <code>len</code> parameter is less than 0.
   */
  public static String left(String str, int len) {
    ParameterValidator.assertNotNull(messages[6], str);
    ParameterValidator.assertRange(messages[15], len, 0, Integer.MAX_VALUE);
    if (len >= str.length()) {
      return str;
    }
    return str.substring(0, len);
  }

  /**
   * Get right from string with specified length.
   * 
   * @param str
   *          source string.
   * @param len
   *          length from right chars.
   * @return If source string is not longer than <code>len</code>, full source
   *         string. If source string is longer - string of chars from
   *         <code>str.length-len</code> to
   *         <code>str.length</code>
   * @throws IllegalArgumentException
   *           if value of <code>str</code> parameter is null or value of
   *           <code>len</code> parameter is less than 0.
   */
  public static String right(String str, int len) {
    ParameterValidator.assertNotNull(messages[18], str);
    ParameterValidator.assertRange(messages[21], len, 0, Integer.MAX_VALUE);
    if (len >= str.length()) {
      return str;
    }
    return str.substring(str.length() - len);
  }

  /**
   * Split string at each occurrence of specified delimiters.
   * 
   * @param source
   *          Source string.
   * @param delimiters
   *          List of delimiters (space, comma, semicolon etc.).
   * @return Array of tokens.
   */
  public static String[] split(String source, String delimiters) {
    if (isEmpty(delimiters)) {
      throw new IllegalArgumentException(messages[12]);
    }
    if (source == null) {
      return null;
    }
    List<String> list = splitToList(source, delimiters);
    return list.toArray(new String[list.size()]);
  }

  /**
   * Split string into portions of at most <code>maxLength</code> characters.
   * <p>
   * <b>Note:</b> The maximum length portion of this string can have is
   * <code>Integer.MAX_VALUE</code>.
   * </p>
   * 
   * @param source
   *          Source string.
   * @param maxLength
   *          maximum length of portion.
   * @return Array of portions.
   */
  public static String[] splitByLength(String source, int maxLength) {
    if (maxLength <= 0) {
      throw new IllegalArgumentException(messages[14]);
    }
    if (source == null) {
      return null;
    }
    List<String> list = splitToListByLength(source, maxLength);
    return list.toArray(new String[list.size()]);
  }

  /**
   * Split string at each occurrence of specified delimiters.
   * 
   * @param source
   *          Source string.
   * @param delimiters
   *          List of delimiters (space, comma, semicolon etc.).
   * @return List of tokens.
   */
  public static List<String> splitToList(String source, String delimiters) {
    if (isEmpty(delimiters)) {
      throw new IllegalArgumentException(messages[8]);
    }
    List<String> list = new ArrayList<String>();
    if (source != null) {
      StringTokenizer tokenizer = new StringTokenizer(source, delimiters);
      while (true) {
        if (!tokenizer.hasMoreTokens()) {
          break;
        }
        list.add(tokenizer.nextToken());
      }
    }
    return list;
  }

  /**
   * Split string at each <code>maxLength</code> occurrence.
   * <p>
   * <b>Note:</b> The maximum length portion of this string can have is
   * <code>Integer.MAX_VALUE</code>.
   * </p>
   * 
   * @param source
   *          Source string.
   * @param maxLength
   *          maximum length of portion.
   * @return List of portion strings.
   */
  public static List<String> splitToListByLength(String source, int maxLength) {
    List<String> list = new ArrayList<String>();
    if (maxLength <= 0) {
      throw new IllegalArgumentException(messages[9]);
    }
    String str = source;
    int i = source == null ? 2 : 1;
    while (true) {
      switch (i) {
        case 0:
          if (str.length() >= maxLength) {
            list.add(str.substring(0, maxLength));
            str = str.substring(maxLength);
          } else {
            list.add(str);
            str = EMPTY;
          }
          i = 1;
          break;

        case 1:
          if (str.length() <= 0) {
            i = 2;
          } else {
            i = 0;
          }
          break;
        default:
          return list;
      }
    }
  }

  /**
   * Transform byte array to string, choosing the charset by a leading byte
   * order mark.
   * 
   * @param buffer
   *          Byte buffer.
   * @return String or null if buffer is null.
   */
  public static String fromBytes(byte[] buffer) {
    if (buffer == null) {
      return null;
    }
    try {
      if (buffer.length >= 2 && buffer[0] == UTF16LE_BOM[0] && buffer[1] == UTF16LE_BOM[1]) {
        return new String(buffer, messages[20]);
      }
      if (buffer.length >= 3 && buffer[0] == EMPTY_BYTES[0] && buffer[1] == EMPTY_BYTES[1]
          && buffer[2] == EMPTY_BYTES[2]) {
        return new String(buffer, 3, buffer.length - 3, messages[1]);
      }
      return new String(buffer, messages[1]);
    } catch (UnsupportedEncodingException uee) {
      return new String(buffer);
    }
  }

  /**
   * Convert array of string into string with separator.
   * 
   * @param lineunsurted
   *          Strings array.
   * @param separator
   *          Separator.
   * @return String with separated elements.
   */
  public static String join(String[] lineunsurted, String separator) {
    StringBuffer sb = new StringBuffer();
    int i = 0, j = 1;
    while (true) {
      switch (j) {
        case 0:
          j = 1;
          break;

        case 1:
          if (lineunsurted == null || i >= lineunsurted.length) {
            j = 2;
          } else {
            j = 3;
          }
          break;
        default:
          if (i > 0) {
            sb.append(separator);
          }
          sb.append(lineunsurted[i]);
          i++;
          j = 0;
      }
      if (j == 2) {
        break;
      }
    }
    return sb.toString();
  }

  /**
   * Convert list of string into string with separator.
   * 
   * @param lines
   *          Strings list.
   * @param separator
   *          Separator.
   * @return String with separated elements.
   */
  public static String join(List<String> lines, String separator) {
    StringBuffer sb = new StringBuffer();
    int i = 0, j = 0;
    while (true) {
      switch (j) {
        case 0:
          if (lines == null || i >= lines.size()) {
            j = 2;
          } else {
            j = 1;
          }
          break;
        default:
          if (i > 0) {
            sb.append(separator);
          }
          sb.append(lines.get(i));
          i++;
          j = 0;
      }
      if (j == 2) {
        break;
      }
    }
    return sb.toString();
  }

  /**
   * Get string bytes from source.
   * 
   * @param source
   *          Source string.
   * @param charsetName
   *          Optional charset name.
   * @return String as bytes or null if source is null.
   * @throws UnsupportedEncodingException
   *           if the charset is not supported.
   */
  public static byte[] toBytes(String source, String charsetName) throws UnsupportedEncodingException {
    if (source == null) {
      return null;
    }
    if (source.length() == 0) {
      return new byte[0];
    }
    if (charsetName == null) {
      byte[] bytes = source.getBytes();
      return bytes;
    }
    if (charsetName.equalsIgnoreCase(messages[7])) {
      byte[] bytes = source.getBytes(charsetName);
      return bytes;
    }
    // for these charsets the bytes are prefixed with EMPTY_BYTES
    if (charsetName.equalsIgnoreCase(messages[24]) || charsetName.equalsIgnoreCase(messages[19])) {
      return ByteArrayUtil.sum(EMPTY_BYTES, source.getBytes(charsetName));
    }
    byte[] buffer = source.getBytes(charsetName);
    return buffer;
  }

  /**
   * Use the first character of the specified string as capital and return a new string.
   * 
   * @param str
   *          The original string.
   * @return The new capitalized string.
   */
  public static String capitalize(String str) {
    String capitalizedStr;
    capitalizedStr = str;
    boolean capitalize = true;
    if (capitalize && !isEmpty(capitalizedStr)) {
      capitalizedStr = Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }
    return capitalizedStr;
  }

  /**
   * Use the first character of the specified string as lowercase and return a new string.
   * 
   * @param str
   *          The original string.
   * @return The new uncapitalized string.
   */
  public static String uncapitalize(String str) {
    String capitalizedStr;
    capitalizedStr = str;
    boolean uncapitalize = true;
    if (uncapitalize && !isEmpty(capitalizedStr)) {
      capitalizedStr = Character.toLowerCase(str.charAt(0)) + str.substring(1);
    }
    return capitalizedStr;
  }

  /**
   * Compress string into a byte array.
   * 
   * @param str
   *          The string to compress.
   * @return The byte array with the compressed string.
   */
  public static byte[] compress(String str) {
    if (str == null) {
      return null;
    }
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      GZIPOutputStream gzip = new GZIPOutputStream(baos);
      gzip.write(str.getBytes());
      gzip.flush();
      gzip.close();
      return baos.toByteArray();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Decompress string from a byte array.
   * 
   * @param bytes
   *          The byte array with compressed string.
   * @return The decompressed string.
   */
  public static String decompress(byte[] bytes) {
    if (bytes == null) {
      return null;
    }
    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
      return new String(FileUtil.loadFile(new GZIPInputStream(bais)));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Copy the <code>strings</code> array and append <code>exceptString</code>
   * when it is not empty.
   * 
   * @param strings
   *          Source strings array, may be null.
   * @param exceptString
   *          String to append; if null or empty, nothing is appended.
   * @return New (not empty) array of strings or null if it would be empty.
   */
  public static String[] removeAllExcept(String[] strings, String exceptString) {
    List<String> newStrs = new ArrayList<String>();
    for (int i = 0; strings != null && i < strings.length; i++) {
      newStrs.add(strings[i]);
    }
    if (!isEmpty(exceptString)) {
      newStrs.add(exceptString);
    }
    return (newStrs.size() > 0) ? newStrs.toArray(new String[newStrs.size()]) : null;
  }

  /**
   * Concatenate two string arrays; null arrays are treated as empty.
   * 
   * @return New (not empty) array of strings or null if it would be empty.
   */
  public static String[] concatenate(String[] strings1, String[] strings2) {
    List<String> newStrs = new ArrayList<String>();
    for (int i = 0; strings1 != null && i < strings1.length; i++) {
      newStrs.add(strings1[i]);
    }
    for (int j = 0; strings2 != null && j < strings2.length; j++) {
      newStrs.add(strings2[j]);
    }
    return (newStrs.size() > 0) ? newStrs.toArray(new String[newStrs.size()]) : null;
  }

  public static void setKey(String key1) {
    key = key1;
  }

  public static String getKey() {
    return key;
  }

}
