package pl.lorsaro;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.jar.JarFile;

/**
 * Simple console application, verifies the jar file at a fixed path and prints certificate info.
 */
public class JarSignatureChecker {
    
    /**
     * Path to the jar file, which will be verified.
     */
    private static final String jarPath = decode("").intern();

    public static void main(String[] args) throws IOException, NoSuchAlgorithmException, NoSuchProviderException {
        try {
            Collection<X509Certificate> trustedCertificates = new ArrayList<X509Certificate>();
            @SuppressWarnings("resource")
            JarFile jar = new JarFile(new File(jarPath));
            JarCertVerifier verifier = new JarCertVerifier();
            verifier.addJar(jar);
            verifier.verifyAll(trustedCertificates);
        } catch (CertificateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes a scrambled string constant (each char is XOR-ed with a position dependent key).
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
            case 0:
                key = 114;
                break;
            case 1:
                key = 28;
                break;
            case 2:
                key = 45;
                break;
            case 3:
                key = 20;
                break;
            case 4:
                key = 38;
                break;
            case 5:
                key = 79;
                break;
            default:
                key = 127;
                break;
            }
            chars[i] = (char) (chars[i] ^ (110 ^ key));
        }
        return new String(chars);
    }
}
