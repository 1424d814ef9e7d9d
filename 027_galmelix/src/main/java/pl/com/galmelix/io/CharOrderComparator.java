package pl.com.galmelix.io;

import java.util.Comparator;

/**
 * Comparator that sorts strings according to an explicitly defined precedence of characters.
 * Characters missing from the order come after it, ranked by their numeric value.
 */
public class CharOrderComparator implements Comparator<String> {
  
  private char[] order = EMPTY;
  
  public static final char[] EMPTY = {};
  
  public CharOrderComparator() {
    order = EMPTY;
  }
  
  public CharOrderComparator(char[] order) {
    super();
    if (order == null) return;
    if (order.length > 0) this.order = order;
  }

  public int compare(String o1, String o2) {
    int result = o1.compareTo(o2);
    if (result == 0) return 0;
    try {
      for (int i=0;; i++) {
        if ((result = compareChars(o1.charAt(i), o2.charAt(i))) != 0) return result;
      }
    }
    catch (Exception ex) {
      if (o1.length() < o2.length()) return -1;
      return 1;
    }
  }

  public int compareChars(char o1, char o2) {
    if (o1 == o2) return 0;
    int i1 = -1;
    int i2 = -1;
    for (int i=0; i<order.length; i++) {
      if (i1 < 0 || i2 < 0) if (o1 == order[i]) i1 = i;
        else if (o2 == order[i]) i2 = i;
    }
    if (i1 < 0) i1 = order.length + Character.getNumericValue(o1);
    if (i2 < 0) i2 = order.length + Character.getNumericValue(o2);
    if (i1 < i2) return -1;
    return 1;
  }

}
