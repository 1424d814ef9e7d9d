/*
 * Measures elapsed wall-clock time over several start/stop intervals and formats a millisecond
 * count as days, hours, minutes, seconds and milliseconds. start and stop toggle running. Each
 * stop adds the finished interval to accumulated, and a read while running adds the live interval
 * on top of that. reset zeroes every field.
 */
package pl.com.galmelix.util;

public class Timer {

  /**
   * Sum of all finished intervals in milliseconds; the open interval is added only when stop runs.
   */
  private long accumulated = 0;
  private long startTime = 0;
  private long stopTime = 0;
  private boolean running = false;

  private final static String daysSuffix;

  // Decodes the days suffix: each char XOR-ed with a key and a rotating mask.
  static {
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
      case 0:
        mask = 96;
        break;
      case 1:
        mask = 47;
        break;
      case 2:
        mask = 80;
        break;
      case 3:
        mask = 23;
        break;
      case 4:
        mask = 48;
        break;
      case 5:
        mask = 42;
        break;
      default:
        mask = 47;
        break;
      }
      chars[index] = (char) (chars[index] ^ (120 ^ mask));
      index++;
    } while (index < chars.length);
    daysSuffix = new String(chars).intern();
  }
  
  public long getMillisecounds() {
    if (running) { 
      return (System.currentTimeMillis() - startTime) + accumulated;
    }
    return accumulated;
  }
  
  /**
   * Integer division drops the partial second, so 1999 ms gives 1.
   */
  public long getElapsedSeconds() {
    return getMillisecounds() / 1000L;
  }

  public String getTimeString() {
    return formatDuration(getMillisecounds());
  }
  
  public boolean isRunning() {
    return running;
  }
  
  /**
   * Returns false and changes nothing if the timer is already running, so a second start cannot
   * move startTime and lose the open interval.
   */
  public boolean start() {
    if (!running) {
      running = true;
      startTime = System.currentTimeMillis();
      return true;
    } else {
      return false;
    }    
  }
  
  public boolean stop() {
    if (running) {
      running = false;
      stopTime = System.currentTimeMillis();
      accumulated += (stopTime - startTime);        
      return true;
    } else {
      return false;
    }
  }
  
  public void reset() {
    running = false;
    accumulated = 0;
    startTime = 0;
    stopTime = 0;    
  }


  /**
   * For 90061001 ms: ms is 1 and seconds is 90061. That gives 1 day with 3661 seconds left, then 1
   * hour with 61 left, then 1 minute and 1 second. The fields are appended after "(" and the day
   * count, in that order.
   */
  public static String formatDuration(long millis) {
    int ms = (int)(millis % 1000);
    long seconds = millis / 1000;
    int days = (int)(seconds / 24 / 3600);
    seconds = seconds - (days * 24 * 3600);
    int hours = (int)(seconds / 3600);
    seconds = seconds - (hours * 3600);
    int minutes = (int)(seconds / 60);
    int remainingSeconds = (int)(seconds - (minutes * 60));            
    
    StringBuffer tmp = new StringBuffer();    
    tmp.append("(");
    tmp.append(days);
    tmp.append(daysSuffix);
    tmp.append(StringUtils.leftPad(Integer.toString(hours), 2, '0'));
    tmp.append(":");
    tmp.append(StringUtils.leftPad(Integer.toString(minutes), 2, '0'));
    tmp.append(":");
    tmp.append(StringUtils.leftPad(Integer.toString(remainingSeconds), 2, '0'));
    tmp.append(".");
    tmp.append(StringUtils.leftPad(Integer.toString(ms), 3, '0'));
    
    return tmp.toString();
  }
}
