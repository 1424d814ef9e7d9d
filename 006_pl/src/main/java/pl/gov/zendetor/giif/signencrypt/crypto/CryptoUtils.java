package pl.gov.zendetor.giif.signencrypt.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import pl.gov.zendetor.giif.signencrypt.FileSystemUtils;

/**
 * Helpers for loading the X.509 certificate that messages are encrypted for. Every failure comes
 * out as IllegalStateException, so callers need not handle checked exceptions.
 */
public class CryptoUtils {
    public static final String ENCRYPTION_CERTIFICATE_RESOURCE = "/GIIF.crt";

    /**
     * Odczytuje certyfikat X509 z pliku na dysku lokalnym.
     *
     * @param f plik certyfikatu
     * @return certyfikat
     * @throws IllegalStateException jeśli certyfikat nie może zostać odczytany
     */
    public static X509Certificate readCertificate(File f) {
        // try-with-resources closes the file stream even when parsing fails.
        try (InputStream is = new FileInputStream(f)) {
            return readCertificate(is);
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot open encryption certificate file " + f, ex);
        }
    }

    /**
     * Odczytuje certyfikat X509 ze strumienia danych.
     *
     * @param is {@link InputStream} zawierający certyfikat
     * @return certyfikat
     * @throws IllegalStateException jeśli certyfikat nie może zostać odczytany
     */
    public static X509Certificate readCertificate(InputStream is) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // The factory is created as "X.509", so the cast holds for any certificate it returns.
            // Only the first certificate in the stream is read.
            return (X509Certificate) certificateFactory.generateCertificate(is);
        } catch (CertificateException e) {
            throw new IllegalStateException("Cannot read encryption certificate.", e);
        }
    }

    /**
     * Zwraca domyślny certyfikat elektroniczny służący do szyfrowania wiadomości.
     *
     * @return domyślny certyfikat
     * @throws IllegalStateException jeśli certyfikat nie może zostać odczytany
     */
    public static X509Certificate getDefaultEncryptionCertificate() {
        // The resource name is passed to FileSystemUtils, which may supply an overriding copy in
        // place of the bundled /GIIF.crt.
        return readCertificate(FileSystemUtils
                .getOverridableResourceInputStream(CryptoUtils.class, ENCRYPTION_CERTIFICATE_RESOURCE));
    }
}
