/*
 * Orders CertRecord objects by ascending date; if either record's date is null, the first argument
 * ranks before the second.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;
import java.util.Date;

public class RecordDateComparator implements Comparator<CertRecord> {

	@Override
	public int compare(CertRecord o1, CertRecord o2) {
		Date date1 = o1.getDate();
		if (null == date1)
			return -1;
		Date date2 = o2.getDate();
		if (null == date2)
			return -1;
		return date1.compareTo(date2);
	}

}
