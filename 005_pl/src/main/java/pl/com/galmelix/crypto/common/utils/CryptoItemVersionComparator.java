/*
 * Orders CryptoItems by version elements 0 and 1; a null item or a null version on either side
 * yields -1.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;

public class CryptoItemVersionComparator implements Comparator<CryptoItem> {

	@Override
	public int compare(CryptoItem c1, CryptoItem c2) {
		if (c1 == null)
			return -1;
		if (c2 == null)
			return -1;
		if (CryptoItem.versionOf(c1) == null)
			return -1;
		if (CryptoItem.versionOf(c2) == null)
			return -1;
		// Example: [1,5] vs [1,3] gives 1, [1,3] vs [1,3] gives 0, and [2,0] vs [1,9] gives -1,
		// because every other case falls through to -1.
		if (CryptoItem.versionOf(c1)[0] <= CryptoItem.versionOf(c2)[0]
				&& CryptoItem.versionOf(c1)[1] > CryptoItem.versionOf(c2)[1])
			return 1;
		else {
			if (CryptoItem.versionOf(c1)[0] == CryptoItem.versionOf(c2)[0])
				if (CryptoItem.versionOf(c1)[1] == CryptoItem.versionOf(c2)[1])
					return 0;
			return -1;
		}
	}

}
