package pl.com.galmelix.crypto.common.utils;

import java.util.Comparator;
import java.util.Date;

import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.encoding.CertificateUtils;

final class CertificateDateComparator implements Comparator<SignerInfo> {
    @Override
    public int compare(SignerInfo cert1, SignerInfo cert2) {
        if (cert1 == null) return 0;
        if (cert2 == null) return 0;

        Date date1 = CertificateUtils.getCertificateDate(cert1);
        Date date2 = CertificateUtils.getCertificateDate(cert2);
        
        if (date1 == null) return 0;
        if (date2 == null) return 0;
        
        return date1.compareTo(date2);
    }

}
