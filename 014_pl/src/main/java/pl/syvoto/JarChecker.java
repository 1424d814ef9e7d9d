/*
 * Command-line entry point that opens one JAR at a path held as an encoded constant and runs it
 * through JarCertVerifier. A CertificateException prints its stack trace, while other failures,
 * including a SecurityException from a failed chain check, propagate out of main.
 */
package pl.syvoto;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class JarChecker {

    // encoded path of the JAR file to check
    private static final String jarPath = decode("");

    public static void main(String[] args) throws IOException, NoSuchAlgorithmException, NoSuchProviderException {

        try {

            ArrayList<X509Certificate> listaCertyfikatow = new ArrayList<>();

            // new JarFile(File) opens the jar with verification enabled, which the verifier needs
            // in order to obtain each entry's code signers.
            java.util.jar.JarFile plikJar = new java.util.jar.JarFile(new File(jarPath));

            // weryfikator podpisu certyfikatu podpisu
            JarCertVerifier weryfikatorJar = new JarCertVerifier();
            weryfikatorJar.addJarFile(plikJar);
            // Besides checking the jar, this call leaves the reference certificates in
            // listaCertyfikatow.
            weryfikatorJar.collectCertificates(listaCertyfikatow);

        } catch (CertificateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes an embedded string: every char is XORed with 37 and a mask picked by its position modulo 7.
     */
    private static String decode(String text) {
        // Uses the same position-cycled XOR scheme as JarCertVerifier.decode, but with a fixed key
        // of 37 and its own masks; applying it twice restores the input.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 115;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 79;
                    break;
                case 3:
                    mask = 115;
                    break;
                case 4:
                    mask = 32;
                    break;
                case 5:
                    mask = 41;
                    break;
                default:
                    mask = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (37 ^ mask));
        }
        return new String(chars).intern();
    }
}
