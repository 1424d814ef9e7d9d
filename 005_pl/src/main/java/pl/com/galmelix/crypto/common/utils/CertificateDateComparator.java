/*
 * Orders SignerInfo entries by ascending date, using the date BinaryUtils.getDate extracts. A null
 * signer or a null extracted date on either side makes the pair compare equal (0).
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;
import java.util.Date;

import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.core.BinaryUtils;

final class CertificateDateComparator implements Comparator<SignerInfo> {

	@Override
	public int compare(SignerInfo o1, SignerInfo o2) {
		if (o1 == null)
			return 0;
		if (o2 == null)
			return 0;
		Date nb1 = BinaryUtils.getDate(o1);
		Date nb2 = BinaryUtils.getDate(o2);
		if (nb1 == null)
			return 0;
		if (nb2 == null)
			return 0;
		return nb1.compareTo(nb2);
	}

}
