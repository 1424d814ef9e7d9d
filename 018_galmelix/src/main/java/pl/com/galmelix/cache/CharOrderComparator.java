/*
 * Orders strings by a caller-supplied character ranking instead of plain Unicode order: compare
 * walks both strings position by position and lets compareChars rank the first differing pair, and
 * falls back to length when one string is a prefix of the other.
 */
package pl.com.galmelix.cache;

import java.util.Comparator;

public class CharOrderComparator implements Comparator<String>
{
  public static final char[] EMPTY = new char[]{ };
  private char[] order = CharOrderComparator.EMPTY;

  public CharOrderComparator()
  {
  }

  public CharOrderComparator(final char[] order)
  {
    if (order != null && order.length > 0)
    {
      this.order = order;
    }
  }

  public int compare(final String string1, final String string2)
  {
    // compareTo is used only to detect equality; its sign is discarded.
    final int compare = string1.compareTo(string2);
    if (compare != 0)
    {
      try
      {
        int i = 0;
        while (true)
        {
          final int jCompare = compareChars(string1.charAt(i), string2.charAt(i));
          if (jCompare != 0)
          {
            return jCompare;
          }
          i++;
        }
      }
      catch (Exception e)
      {
        // the shorter string has ended with all its characters equal
      }
      // Reached when charAt ran past the end of the shorter string, so "ab" against "abc" yields
      // -1.
      return string1.length() < string2.length() ? -1 : 1;
    }
    return 0;
  }

  public int compareChars(final char char1, final char char2)
  {
    if (char1 == char2)
    {
      return 0;
    }
    int index1 = -1;
    int index2 = -1;
    for (int i = 0; i < order.length && (index1 < 0 || index2 < 0); i++)
    {
      if (char1 == order[i])
        index1 = i;
      if (char2 == order[i])
        index2 = i;
    }
    // A character missing from order ranks after all listed ones, offset by
    // Character.getNumericValue; with order {'b','a'}, 'b' gets 0 and 'a' gets 1, so
    // compareChars('a','b') returns 1, and distinct characters never compare as 0.
    if (index1 < 0)
      index1 = order.length + Character.getNumericValue(char1);
    if (index2 < 0)
      index2 = order.length + Character.getNumericValue(char2);
    if (index1 < index2)
      return -1;
    else
      return 1;
  }
}
