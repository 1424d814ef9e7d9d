package pl.com.galmelix.szafir.util;

import java.util.Comparator;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.util.PolishStringComparator;

/**
 * Orders certificates for the lists the user reads: by subject (Polish collation), then issuer,
 * then serial number.
 */
public class CertificateInfoWrapperComparator implements Comparator<CertificateInfoWrapper> {

    private final PolishStringComparator text = new PolishStringComparator(PolishStringComparator.POLISH_CHARSET);

    /**
     * Subject decides first, then issuer, then serial; the serial is compared with the same text
     * collation, not as a number.
     */
    public int compare(CertificateInfoWrapper c1, CertificateInfoWrapper c2) {
        int result = compareText(c1.getBasicSubject(), c2.getBasicSubject());
        if (result == 0) {
            result = compareText(c1.getBasicIssuer(), c2.getBasicIssuer());
        }
        if (result == 0) {
            result = compareText(c1.getSerialNumber(), c2.getSerialNumber());
        }
        return result;
    }

    private int compareText(String s1, String s2) {
        if (s1 == null || s2 == null) {
            // A null sorts before any text, and two nulls tie so the next key decides.
            return s1 == null ? (s2 == null ? 0 : -1) : 1;
        }
        return text.compare(s1, s2);
    }
}
