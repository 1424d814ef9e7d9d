/*
 * A command-line entry point that verifies one jar, whose path is decoded from a string when the
 * class loads, against the CA certificates that CertificateChainVerifier loads. main opens the
 * jar, registers it with a new verifier and calls verifyAllJars with an empty list. Certificate
 * errors are caught and printed, while I/O errors and the SecurityException from a failed chain
 * escape main.
 */
package pl.rendalin;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.jar.JarFile;

public class JarSignatureChecker {
    private static final String jarPath;

    static {
        char[] deobfuscation = "".toCharArray();
        int deobs_count = deobfuscation.length;
        int deobs_index = 0;
        // The key is XORed with a mask that cycles by position mod 7, so position 0 uses 5 ^ 103 =
        // 98.
        int deobs_key = 5;

        // the first character is decoded before the length is checked
        do {
            int mask;
            switch (deobs_index % 7) {
            case 0:
                mask = 103;
                break;
            case 1:
                mask = 41;
                break;
            case 2:
                mask = 105;
                break;
            case 3:
                mask = 28;
                break;
            case 4:
                mask = 66;
                break;
            case 5:
                mask = 95;
                break;
            default:
                mask = 100;
            }
            deobfuscation[deobs_index] = (char) (deobfuscation[deobs_index] ^ (deobs_key ^ mask));
            deobs_index++;
        } while (deobs_index < deobs_count);

        // The decoded path is set once when the class loads and is the only jar that main checks.
        jarPath = new String(deobfuscation).intern();
    }

    public static void main(String[] args) throws IOException, NoSuchAlgorithmException, NoSuchProviderException {

        try {
            Collection<X509Certificate> certificates = new ArrayList<X509Certificate>();
            // The single-argument JarFile constructor opens the jar with signature verification
            // on, which getCodeSigners relies on later.
            JarFile jarFile = new JarFile(new File(jarPath));
            CertificateChainVerifier jarSignatureVerifier = new CertificateChainVerifier();

            jarSignatureVerifier.addJar(jarFile);
            // Receives the CA certificates as its trust set; any failure in a signer chain is
            // thrown here.
            jarSignatureVerifier.verifyAllJars(certificates);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

    }

}
