/*
 * Orders SignerInfo objects by ascending date, as read by ASN1Utils.getDate, and returns 0
 * whenever either signer or its date is null.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;
import java.util.Date;

import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;

final class CertificateDateComparator implements Comparator<SignerInfo> {
	@Override
	public int compare(SignerInfo o1, SignerInfo o2) {
		// null safety first :)
		if (null == o1)
			return 0;
		if (null == o2)
			return 0;

		Date date1 = ASN1Utils.getDate(o1);
		Date date2 = ASN1Utils.getDate(o2);

		// A 0 here makes an undated signer compare equal to every other signer.
		if (null == date1)
			return 0;
		if (null == date2)
			return 0;
		return date1.compareTo(date2);
	}
}
