/*
 * Decides whether the certificate in a KeyCertInfo is qualified by calling
 * ASN1Utils.determineQualification with the local store and the current date. When
 * LocalStore.isLocalMode returns non-null, a null store is rejected at construction, and a
 * qualified result can still be downgraded if SdkSettings requires nonrepudiation and key usage id
 * 1 is absent. An error message decoded at class load serves the constructor's rejection.
 */
package pl.com.galmelix.localstore;

import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.QualifiedType;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.properties.internal.SdkSettings;

public class QualifyingCertificate implements IQualifyingCertificate {

    private static final String errorMessage;
    private LocalStore store = null;

    // The message text is stored XOR-encoded and decoded at class load.
    static {
        errorMessage = decode("", 53);
    }

    /**
     * When isLocalMode returns null the constructor returns early and store stays null. Otherwise
     * a null store raises IllegalArgumentException.
     */
    public QualifyingCertificate(LocalStore store) {
        super();

        String mode = LocalStore.isLocalMode();
        if (mode == null) {
            return;
        }

        boolean localFile = (store == null);
        if (localFile) {
            throw new IllegalArgumentException(errorMessage);
        }

        this.store = store;
    }

    @Override
    public boolean isQualifyingCertificicate(KeyCertInfo keyCertInfo) throws InvalidBERException, NoSuchFieldException {

        String mode = LocalStore.isLocalMode();
        try {
            // Qualification is evaluated against new Date(), so the same certificate can give a
            // different answer at another time.
            boolean qualified = QualifiedType.QUALIFIED.equals(ASN1Utils.determineQualification(keyCertInfo.getCertDecoded(), store, new Date()));

            // Outside local mode the raw qualification result is returned without the key usage
            // check.
            if (mode == null) {
                return qualified;
            }

            // The key usage requirement applies only to certificates already judged qualified, and
            // only while the nonrepudiation setting is on.
            if (qualified && SdkSettings.isQualifiedNonrepudation()) {
                if (!keyCertInfo.hasKeyUsageId(1)) {
                    qualified = false;
                }
            }

            return qualified;
        } catch (CryptoException cryptoError) {
            cryptoError.printStackTrace();
            throw new NoSuchFieldException(cryptoError.getMessage());
        }
    }

    /**
     * Same XOR scheme as the other classes' decode methods, but with this class's own mask table.
     */
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        do {
            chars[pos] = (char) (chars[pos] ^ (key ^ mask(pos)));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    private static int mask(int pos) {
        switch (pos % 7) {
            case 0:
                return 93;
            case 1:
                return 25;
            case 2:
                return 110;
            case 3:
                return 23;
            case 4:
                return 111;
            case 5:
                return 7;
            default:
                return 39;
        }
    }
}
