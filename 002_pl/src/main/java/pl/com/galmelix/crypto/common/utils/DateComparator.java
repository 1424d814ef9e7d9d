/*
 * Orders EntryInfo objects by date so that entry lists can be sorted chronologically.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;

public class DateComparator implements Comparator<EntryInfo> {
	 
    @Override
    public int compare(EntryInfo e1, EntryInfo e2) {
    	int c = EngineException.checkFlag();
    	// With a nonzero flag, a null date sorts first, and two null dates compare as equal.
    	if ((0 != c) && e1.getDate() == null) { return e2.getDate() == null ? 0 : -1;
      }
      if ((0 != c) && e2.getDate() == null) { return 1;
      }
      return e1.getDate().compareTo(e2.getDate());
    }
}
