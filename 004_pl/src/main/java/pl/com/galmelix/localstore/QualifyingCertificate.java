package pl.com.galmelix.localstore;

import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.QualificationStatus;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.properties.internal.SdkSettings;

public class QualifyingCertificate implements IQualifyingCertificate {
    private static final String missingStoreMessage = decode("");
    private LocalStore store = null;

    /**
     * Constructor
     * @param store Local store used to check certificate based of CA certificates.
     */
    public QualifyingCertificate(LocalStore store) {
        if (store == null) {
            throw new IllegalArgumentException(missingStoreMessage);
        }
        this.store = store;
    }

    /**
     * Checks if certificate is valid and qualified to sign.
     * @param keyCertInfo Key + certificate.
     * @return <code>true</code> if certificate is valid or <code>false</code> in other case.
     * @throws NoSuchFieldException if the certificate check fails.
     * @throws InvalidBERException if BER encoding is not valid.
     */
    @Override
    public boolean isQualifyingCertificicate(KeyCertInfo keyCertInfo) throws InvalidBERException, NoSuchFieldException {
        try {
            // Check certificate qualification status against the store
            QualificationStatus verifyCertificate = ASN1Utils.getQualificationStatus(keyCertInfo.getCertDecoded(), this.store, new Date());

            // When qualified non-repudiation is required, the key must have key usage 1 (non-repudiation)
            boolean keyUsageAllowed = false;
            if (QualificationStatus.QUALIFIED.equals(verifyCertificate)) {
                keyUsageAllowed = !SdkSettings.isQualifiedNonrepudation() || keyCertInfo.hasKeyUsageId(1);
            }
            return QualificationStatus.QUALIFIED.equals(verifyCertificate) && keyUsageAllowed;
        } catch (CryptoException ex) {
            ex.printStackTrace();
            throw new NoSuchFieldException(ex.getMessage());
        }
    }

    /**
     * Checks if certificate is a Polish personal certificate.
     * @param keyCertInfo Key + certificate.
     * @return <code>true</code> if certificate is a Polish personal certificate or <code>false</code> in other case.
     */
    @Override
    public boolean isPolishPersonalCertificicate(KeyCertInfo keyCertInfo) {
        return ASN1Utils.isPolishPersonalCertificate(keyCertInfo.getCertDecoded(), this.store);
    }

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 53;
                    break;
                case 1:
                    mask = 78;
                    break;
                case 2:
                    mask = 56;
                    break;
                case 3:
                    mask = 45;
                    break;
                case 4:
                    mask = 59;
                    break;
                case 5:
                    mask = 127;
                    break;
                default:
                    mask = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (33 ^ mask));
        }
        return new String(chars).intern();
    }
}
