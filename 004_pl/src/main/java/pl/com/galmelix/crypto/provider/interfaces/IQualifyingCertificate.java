package pl.com.galmelix.crypto.provider.interfaces;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/** Tells whether a certificate is qualified and whether it is a Polish personal one; set on a {@link KeyCertInfo}. */
public interface IQualifyingCertificate {

    /**
     * The method names keep their spelling, so implementations must override them exactly as
     * spelled.
     */
    boolean isQualifyingCertificicate(KeyCertInfo keyCertInfo) throws InvalidBERException, NoSuchFieldException;

    boolean isPolishPersonalCertificicate(KeyCertInfo keyCertInfo);
}
