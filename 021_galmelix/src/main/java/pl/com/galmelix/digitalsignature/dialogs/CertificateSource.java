/*
 * Describes how dialogs reach a device's certificates. A login may fail with provider, IO or BER
 * decoding errors. Two certificate listings are driven by a forceLogin flag and a password
 * container. Export, delete and verify act on one entry and each return a boolean.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.io.IOException;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.ProviderException;

/**
 * Source of certificates received from some generic device.
 */
public interface CertificateSource 
{
    public boolean login(boolean restoreSession) throws ProviderException, IOException, InvalidBERException;

    public KeyCertInfo[] getTokenCertificates(boolean forceLogin, PasswordContainer pwd);
    
    public KeyCertInfo[] getCertificates(boolean forceLogin, PasswordContainer pwd);

    public boolean exportCertificate(KeyCertInfo certInfo);
    
    public boolean deleteCertificate(KeyCertInfo certInfo);

    public boolean verifyCertificate(KeyCertInfo certInfo);
}
