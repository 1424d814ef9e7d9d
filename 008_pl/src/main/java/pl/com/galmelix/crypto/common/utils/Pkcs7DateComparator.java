/*
 * Orders SignerInfo objects by the date ASN1Utils.getDate reads from each, oldest first; a null
 * object or null date on either side counts as equal.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;
import java.util.Date;

import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;

final class Pkcs7DateComparator implements Comparator<SignerInfo> {

	@Override
	public int compare(SignerInfo o1, SignerInfo o2) {
		if (o1 == null) {
			return 0;
		}
		if (o2 == null) {
			return 0;
		}
		Date d1 = ASN1Utils.getDate(o1);
		Date d2 = ASN1Utils.getDate(o2);
		if (d1 == null) {
			return 0;
		}
		if (d2 == null) {
			return 0;
		}
		return d1.compareTo(d2);
	}

}
