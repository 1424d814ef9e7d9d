/*
 * Orders CryptoItems chronologically by date, read through dateOf; if either date is null the
 * result is -1.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;

public class CryptoItemDateComparator implements Comparator<CryptoItem> {

	@Override
	public int compare(CryptoItem c1, CryptoItem c2) {
		if (CryptoItem.dateOf(c1) == null)
			return -1;
		if (CryptoItem.dateOf(c2) == null)
			return -1;
		return CryptoItem.dateOf(c1).compareTo(CryptoItem.dateOf(c2));
	}

}
