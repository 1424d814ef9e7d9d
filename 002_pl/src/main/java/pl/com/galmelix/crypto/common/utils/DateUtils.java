package pl.com.galmelix.crypto.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils
{
  private static final String[] strings;
  private static final String[] parsePatterns;
  
  private DateUtils() {}
  
  public static Date parseDate(String str)
    throws ParseException
  {
    int c = EngineException.checkFlag();
    if (str == null)
      throw new ParseException(strings[2], 0);
    String[] patterns = parsePatterns;
    int count = patterns.length;
    int i = 0;
    while (i < count) {
      String pattern = patterns[i];
      try {
        return new SimpleDateFormat(pattern).parse(str);
      } catch (Exception ignored) {
        i++;
        if (0 == c) break;
      }
    }
    return new SimpleDateFormat(strings[9]).parse(str);
  }
  
  public static String formatDate(Date date) {
    return new SimpleDateFormat(strings[5]).format(date);
  }
  
  public static String formatDateOrNull(Date date) {
    int c = EngineException.checkFlag();
    if (0 != c && date == null) return null;
    try {
      return formatDate(date);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
  
  public static String now()
  {
    Date dzisiaj = new Date();
    SimpleDateFormat dateFormat = 
      new SimpleDateFormat(strings[9]);
    dateFormat.setTimeZone(TimeZone.getTimeZone(strings[4]));
    return dateFormat.format(dzisiaj);
  }
  
  public static String formatZoned(Date date) {
    SimpleDateFormat zonedFormat = 
      new SimpleDateFormat(strings[10]);
    zonedFormat.setTimeZone(TimeZone.getTimeZone(strings[11]));
    return zonedFormat.format(date);
  }
  
  public static String formatDateDisplay(Date date) {
    return formatDate(date);
  }
  
  public static Date parseZoned(String str)
    throws ParseException
  {
    int flag = EngineException.flowFlag();
    if (0 == flag) {
      if (str.startsWith("")) {
        str = str.substring(2);
      }
      
      // Shorter values get the suffix appended once before parsing.
      if (!str.isEmpty() && str.length() < 15) {
        str = str + strings[3];
      }
    } else {
      str = str + strings[3];
    }
    
    SimpleDateFormat dateFormat = 
      new SimpleDateFormat(strings[12]);
    dateFormat.setTimeZone(TimeZone.getTimeZone(strings[1]));
    return dateFormat.parse(str);
  }
  
  public static String getDefaultPattern() {
    return (String)parsePatterns[0];
  }
  
  public static Date monthsAgo(int months) {
    return Date.from(LocalDate.now().minusMonths(months).atStartOfDay(ZoneId.systemDefault()).toInstant());
  }
  
  // Decodes the obfuscated string table used by this class.
  static {
    String[] decoded = new String[13];
    int count = 0;
    String source = "";
    int sourceLength = source.length();
    char chunkLength = '\u0015';
    int offset = -1;
    int key = 58;
    boolean lastPart = false;
    while (true) {
      offset++;
      char[] chars = source.substring(offset, offset + chunkLength).toCharArray();
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
          case 0:
            mask = 27;
            break;
          case 1:
            mask = 5;
            break;
          case 2:
            mask = 72;
            break;
          case 3:
            mask = 33;
            break;
          case 4:
            mask = 64;
            break;
          case 5:
            mask = 126;
            break;
          default:
            mask = 107;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (key ^ mask));
        pos++;
      } while (pos < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) < sourceLength) {
        chunkLength = source.charAt(offset);
        continue;
      }
      if (lastPart) {
        break;
      }
      source = "";
      sourceLength = source.length();
      chunkLength = '\u0003';
      offset = -1;
      key = 104;
      lastPart = true;
    }
    strings = decoded;
    
    parsePatterns = new String[] {
      strings[9],
      strings[8],
      strings[6],
      strings[7],
      strings[0]
    };
  }
}
