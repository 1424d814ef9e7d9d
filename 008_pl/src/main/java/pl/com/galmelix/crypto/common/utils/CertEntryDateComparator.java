/*
 * Orders entries by date, oldest first; if either entry has no date it returns -1, which places
 * the first argument before the second.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;
import java.util.Date;

public class CertEntryDateComparator implements Comparator<CertEntry> {

	@Override
	public int compare(CertEntry o1, CertEntry o2) {
		Date d1 = CertEntry.dateOf(o1);
		if (d1 == null) return -1;
		Date d2 = CertEntry.dateOf(o2);
		if (d2 == null) return -1;
		d1 = CertEntry.dateOf(o1);
		return d1.compareTo(CertEntry.dateOf(o2));
	}

}
