package pl.com.galmelix.io;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.com.galmelix.util.DateTimeHelper;

/**
 * Class for simple date to text conversions.
 */
public class DateText {
  
  private static final String[] shortDayNames = {
      reveal(protect("")),
      reveal(protect("")),
      reveal(protect("")),
      reveal(protect("")),
      reveal(protect("")),
      reveal(protect("")),
      reveal(protect(""))
  };

  private static final String[] longDayNames = {
      reveal(protect("")),
      reveal(protect("")),
      reveal(protect("")),
      reveal(protect("")),
      reveal(protect("")),
      reveal(protect("")),
      reveal(protect(""))
  };

  private static final String[] monthNamesFromOne = {
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect(""))
  };
  
  private static final String[] separators = {
      reveal(protect("")),
      reveal(protect(""))
  };
  
  private static final String[] monthNames = {
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect("")),
    reveal(protect(""))
  };


  private DateText() {
  }
  
  /**
   * Returns today's date string.
   * @param showDayName if true, the day name is put in front of the date
   */
  public static String formatToday(boolean showDayName) {
    return formatDate(new Date(), showDayName);
  }
  
  /**
   * Format specified date as string, with or without day name
   */
  public static String formatDate(Date date, boolean showDayName) {
    GregorianCalendar cd = new GregorianCalendar();
    cd.setTime(date);
    int year = cd.get(Calendar.YEAR);
    int month = cd.get(Calendar.MONTH);
    int day = cd.get(Calendar.DAY_OF_MONTH);
    int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
    
    StringBuffer result = new StringBuffer();
    if (showDayName) {
      result.append(shortDayNames[dayOfWeek - 1]);
      result.append(separators[0]);
    }
    result.append(day);
    result.append(" ");
    result.append(monthNames[month]);
    result.append(" ");
    result.append(year);
    result.append(separators[1]);

    return result.toString();
  }
  
  /**
   * Format the date built from year, month and day as string, with or without day name.
   */
  public static String formatYmd(int year, int month, int day, boolean showDayName) {
    Date date = DateTimeHelper.toDate(year, month, day);
    return formatDate(date, showDayName);
  }
  
  /**
   * Return today's short day name.
   */
  public static String todayShortDayName() {
    return shortDayName(new Date());
  }
  
  /**
   * Return specified date's short day name
   */
  public static String shortDayName(Date date) {
    Calendar c = new GregorianCalendar();
    c.setTime(date);
    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
    return shortDayNames[dayOfWeek - 1];
  }
  
  /**
   * Returns full day name for specified date.
   */
  public static String longDayName(Date date) {
    Calendar c = new GregorianCalendar();
    c.setTime(date);
    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
    return longDayNames[dayOfWeek - 1];
  }
  
  /**
   * Returns full name of specified month, in the range of 1..12.
   */
  public static String monthName(int month) {
    return monthNamesFromOne[month - 1];
  }

  /**
   * Converts a String to char[]; a string shorter than two chars gets its first char XOR-ed with 6.
   */
  private static char[] protect(final String protectedString) {
    char[] value = protectedString.toCharArray();
    if (value.length < 2) {
      value[0] = (char) (value[0] ^ 6);
    }
    return value;
  }

  /**
   * XORs every char with a rotating five-value mask and returns the interned string.
   */
  private static String reveal(final char[] value) {
    for (int i = 0; i < value.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 83;
          break;
        case 1:
          mask = 27;
          break;
        case 2:
          mask = 70;
          break;
        case 3:
          mask = 89;
          break;
        default:
          mask = 6;
          break;
      }
      value[i] = (char) (value[i] ^ mask);
    }
    return new String(value).intern();
  }
  
}
