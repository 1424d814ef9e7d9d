/*
 * Orders PKCS#7 SignerInfo objects by the date that ASN1Utils.getDate reads from them. When
 * CryptoException.getCache() is non-null, a null signer or a missing date makes the pair compare
 * as equal (0) and not fail.
 */
package pl.com.galmelix.crypto.common.utils;

import org.mozilla.jss.pkcs7.SignerInfo;
import java.util.Comparator;
import java.util.Date;

import pl.com.galmelix.asn1.ASN1Utils;

final class Pkcs7DateComparator implements Comparator<SignerInfo> {
    @Override
    public int compare(SignerInfo p1, SignerInfo p2) {
        int[] q;
        q = CryptoException.getCache();
        if (q != null) {
            if (p1 == null || p2 == null) {
                return 0;
            }
        }
        Date pd1 = ASN1Utils.getDate(p1);
        Date pd2 = ASN1Utils.getDate(p2);
        if (q != null) {
            if (pd1 == null || pd2 == null) {
                return 0;
            }
        }
        return pd1.compareTo(pd2);
    }
}
