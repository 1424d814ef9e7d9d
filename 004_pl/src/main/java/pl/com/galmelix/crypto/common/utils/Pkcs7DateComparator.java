package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;
import java.util.Date;

import pl.com.galmelix.asn1.ASN1Utils;

final class Pkcs7DateComparator implements Comparator<org.mozilla.jss.pkcs7.p> {
    @Override
    public int compare(org.mozilla.jss.pkcs7.p p1, org.mozilla.jss.pkcs7.p p2) {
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
