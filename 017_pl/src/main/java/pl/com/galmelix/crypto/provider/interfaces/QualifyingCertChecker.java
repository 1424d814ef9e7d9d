package pl.com.galmelix.crypto.provider.interfaces;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * Tells whether a key's certificate is a qualified one.
 */
public interface QualifyingCertChecker {

    /**
     * Implementations must override this exact name, spelling included.
     */
    boolean isQualifyingCertificicate(KeyCertInfo keyCertInfo) throws InvalidBERException, NoSuchFieldException;
}
