/*
 * Orders SignerInfo objects by the date that ASN1Utils.getDate extracts from each one, ascending
 * through Date.compareTo.
 */
package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;
import java.util.Date;

import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;

final class CertificateDateComparator implements Comparator<SignerInfo> {
    @Override
    public int compare(SignerInfo cert1, SignerInfo cert2) {
        // A null signer, or a missing date on either side, makes the pair compare as equal (0)
        // instead of throwing.
        if (cert1 == null) return 0;
        if (cert2 == null) return 0;

        Date date1 = ASN1Utils.getDate(cert1);
        Date date2 = ASN1Utils.getDate(cert2);
        
        if (date1 == null) return 0;
        if (date2 == null) return 0;
        
        return date1.compareTo(date2);
    }

}
