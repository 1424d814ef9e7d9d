/*
 * Checks the signatures of one JAR archive whose path is rebuilt from a character array when the
 * class loads. main opens the archive, registers it with a JarSignatureVerifier and then asks the
 * verifier to check it. The trusted list passed in starts empty because the verifier fills it
 * itself. Certificate errors are printed, while IO, algorithm and SecurityException failures leave
 * main.
 */
package pl.alveto;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.jar.JarFile;

public class JarChecker {
    /**
     * Assigned once by the static block below, before main can run.
     */
    private static final String jarPath;

    static {
        // odkodowanie ścieżki do sprawdzanego archiwum
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 57;
                    break;
                case 4:
                    key = 57;
                    break;
                case 5:
                    key = 114;
                    break;
                default:
                    key = 66;
                    break;
            }
            // Each character is XORed with 'A' XOR a key picked by index mod 7, so the keys repeat
            // every seven characters; applying the same XOR twice restores a character.
            chars[index] = (char) (chars[index] ^ ('A' ^ key));
            index++;
        } while (index < chars.length);
        jarPath = new String(chars).intern();
    }

    public static void main( String[] args ) throws IOException, NoSuchAlgorithmException, NoSuchProviderException {
        try {
            // The caller adds no trust anchors; collectCertificates adds the verifier's own
            // resource certificates to this list.
            Collection<X509Certificate> trustedCertificates = new ArrayList<X509Certificate>();
            JarFile jarFile = new JarFile(new File(jarPath));
            JarSignatureVerifier jarSignatureVerifier = new JarSignatureVerifier();
            // Must come before collectCertificates, which walks only the archives registered so
            // far.
            jarSignatureVerifier.addJarFile(jarFile);
            jarSignatureVerifier.collectCertificates(trustedCertificates);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
    }
}
