/*
 * Answers whether a key's certificate qualifies by asking CertificateUtils whether its issuer is
 * trusted against a LocalStore given at construction. A CryptoUtilsException from that check is
 * turned into a NoSuchFieldException carrying the same message.
 */
package pl.com.galmelix.localstore;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.CryptoUtilsException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertificateChecker;

public class QualifyingCertificate implements QualifyingCertificateChecker
{
    private LocalStore store = null;
    /**
     * Message for a null store, built once in the static block below.
     */
    private static final String nullArgMessage;

    static {
        char[] chars = "".toCharArray();

        // XOR with a key repeating every five characters
        int j = 0;
        do {
            chars[j] = (char) (chars[j] ^ (j % 5 == 0 ? 83 : j % 5 == 1 ? 16
                    : j % 5 == 2 ? 78 : j % 5 == 3 ? 99 : 77));
            j++;
        } while (j < chars.length);
        nullArgMessage = new String(chars).intern();
    }

    /**
     * Only when LocalStore.controlFlag is 0 is a null store rejected and the store kept; otherwise
     * store stays null.
     */
    public QualifyingCertificate(LocalStore store)
    {
        if(LocalStore.controlFlag==0)
        {
            if(store==null)throw new IllegalArgumentException(nullArgMessage);
            else this.store=store;
        }
    }

    public boolean isQualifyingCertificicate(KeyCertInfo pk) throws InvalidBERException, NoSuchFieldException
    {
        boolean trusted = false;

        try {
            // Only CryptoUtilsException is wrapped; an InvalidBERException passes through
            // unchanged.
            trusted = CertificateUtils.isIssuerTrusted(pk.getCertDecoded(), store);
        } catch (CryptoUtilsException e) {
            throw new NoSuchFieldException(e.getMessage());
        }

        return trusted;
    }
}
