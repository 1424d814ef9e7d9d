package pl.com.galmelix.util.rsa;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/** Checks a file's RSA signature (SHA-256) against the public key of a DER or PEM certificate. */
public class RSAVerifier {

    private final X509Certificate certificate;

    public RSAVerifier(byte[] certificate) throws GeneralSecurityException {
        // The bytes must hold exactly one DER or PEM certificate. Anything else throws
        // CertificateException.
        this.certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certificate));
    }

    public boolean verify(File file, byte[] signature) throws GeneralSecurityException, IOException {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        // Only the public key is taken from the certificate.
        verifier.initVerify(certificate.getPublicKey());
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            // The file is read in 8 KB chunks, so it need not fit in memory. read returns -1 at
            // the end of the file.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                verifier.update(buffer, 0, n);
            }
        }
        // Returns false when the signature does not match. Malformed signature bytes can throw
        // SignatureException instead.
        return verifier.verify(signature);
    }
}
