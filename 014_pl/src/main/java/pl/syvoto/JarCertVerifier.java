/*
 * Checks that each checked entry of the registered JAR files is signed by certificates that pass
 * their validity check and verify against a fixed set of certificates loaded from class-path
 * resources. Callers register jars with addJarFile and then call collectCertificates. That method
 * fills the caller's collection with the reference certificates and walks each jar through
 * verifyJarEntries. verifyJarEntries reads each entry fully so its signers become available,
 * validates every certificate not yet seen in that jar, and passes the new ones to
 * verifyCertificateChain. Message texts, resource names and the certificate type come from a
 * string table built once in the static initializer.
 */
package pl.syvoto;

import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.Timestamp;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import pl.com.galmelix.ui.EscapeDialog;

public class JarCertVerifier {

    /**
     * Jars are walked in registration order by collectCertificates; nothing in this class closes
     * them, so the caller keeps ownership.
     */
    private List<JarFile> jarFiles = new ArrayList<>();
    private Collection<X509Certificate> certificates = new ArrayList<>();

    public void addJarFile(JarFile jar) {
        jarFiles.add(jar);
    }

    /**
     * The four reference certificates are added before any jar is walked, so every entry is
     * checked against the full set; the first jar that fails stops the loop with its exception.
     */
    public void collectCertificates(Collection<X509Certificate> colcerts) throws IOException, CertificateException, NoSuchAlgorithmException, NoSuchProviderException {
        colcerts.add(loadCertificate(strings[2]));
        colcerts.add(loadCertificate(strings[7]));
        colcerts.add(loadCertificate(strings[6]));
        colcerts.add(loadCertificate(strings[1]));


        for(JarFile ja: jarFiles) {
            verifyJarEntries(ja, colcerts);
        }
    }

    /**
     * colcerts holds the candidate issuers and colcerts2 the certificates to check. For each
     * certificate, issuers are tried until one public key verifies its signature, and the break
     * counts it only once. Example: if two of three certificates find an issuer, certCount is 2,
     * which differs from the size 3 and raises SecurityException.
     */
    protected void verifyCertificateChain(Collection<X509Certificate> colcerts,
                                          Collection<X509Certificate> colcerts2) throws NoSuchAlgorithmException, NoSuchProviderException {
        int certCount = 0;
        for (X509Certificate c : colcerts2) {
            for (X509Certificate ic : colcerts) {
                try {
                    c.verify(ic.getPublicKey());
                    certCount++;
                    System.out.printf(
                            strings[12],
                            c.getSerialNumber(),
                            c.getSubjectDN().getName(),
                            c.getIssuerDN().getName(),
                            ic.getSerialNumber(),
                            ic.getSubjectDN().getName(),
                            ic.getIssuerDN().getName());
                } catch (InvalidKeyException e) {
                    // A key, certificate or signature failure only means this issuer did not sign
                    // the certificate, so the next issuer is tried.
                    continue;
                } catch (CertificateException e) {
                    continue;
                } catch (SignatureException e) {
                    continue;
                }
                // the first issuer that verifies the certificate is enough
                break;
            }
        }
        if (colcerts2.size() != certCount){
            throw new SecurityException(strings[3]);
        }

        if(EscapeDialog.getCount() == 0)
            setKeys(new int[5]);
    }

    private void verifyJarEntries(JarFile ja, Collection<X509Certificate> colcerts)
            throws IOException, CertificateExpiredException, CertificateNotYetValidException, NoSuchAlgorithmException, NoSuchProviderException {

        // A jar without a manifest is rejected before any entry is read.
        Manifest man = ja.getManifest();
        if (man == null)
            throw new JarException(ja.getName() + strings[0]);

        // Certificates already handled in this jar; a certificate shared by several entries or
        // signers is validated and chain-checked only once.
        List<X509Certificate> certs = new ArrayList<>();

        for (Enumeration entries = ja.entries(); entries.hasMoreElements(); ) {

            JarEntry je = (JarEntry) entries.nextElement();

            if (je.isDirectory()) {
                continue;
            }

            // Entries whose upper-cased names end with one of these four table suffixes are
            // skipped and need no signers.
            if(je.getName().toUpperCase().endsWith(strings[13]))
                continue;

            if(je.getName().toUpperCase().endsWith(strings[8]))
                continue;

            if(je.getName().toUpperCase().endsWith(strings[11])){
                continue;
            }

            if(je.getName().toUpperCase().endsWith(strings[5]))
                continue;

            // JarFile checks an entry's signature only while its data is read to the end, so
            // getCodeSigners returns signers only after this drain.
            drain(ja.getInputStream(je));
            System.out.print("\n" + je.getName() + strings[10]);

            CodeSigner[] signers = je.getCodeSigners();

            // An entry that still has no signers after being read is unsigned, and the whole jar
            // is rejected.
            if (signers == null) {
                throw new JarException(ja.getName() +
                        strings[9]);
            }

            for (CodeSigner x : signers) {
                Collection<X509Certificate> certificatesz = new ArrayList<>();
                for (Iterator iterator = x.getSignerCertPath().getCertificates().iterator(); iterator.hasNext(); ) {
                    X509Certificate certificate = (X509Certificate) iterator.next();
                    // Only certificates not seen before are printed, validated and collected;
                    // repeats are skipped silently.
                    if (!certs.contains(certificate)) {
                        System.out.println(certificate.getSubjectDN().toString());
                    } else {
                        continue;
                    }
                    // With a timestamp, validity is checked at signing time, so a certificate that
                    // expired after a timestamped signature still passes; without one, the current
                    // time is used.
                    Timestamp timestamp = x.getTimestamp();
                    if (timestamp == null) {
                        certificate.checkValidity();
                    }
                    else {
                        certificate.checkValidity(timestamp.getTimestamp());
                    }

                    certificatesz.add(certificate);
                    certs.add(certificate);
                }
                // A signer whose certificates were all seen before leaves this list empty and
                // needs no chain check.
                if (!certificatesz.isEmpty()) {
                    verifyCertificateChain(colcerts, certificatesz);
                }
            }
        }
    }

    /**
     * Reads and discards the whole stream in 8192-byte blocks, and closes it even when a read
     * fails.
     */
    private void drain(InputStream inputStream) throws IOException {
        try {
            byte buffer[] = new byte[8192];
            while (inputStream.read(buffer) >= 0)
                ;
        } finally {
            inputStream.close();
        }
    }

    /**
     * Loads one certificate from a resource resolved relative to this class, using the certificate
     * type from the table; the stream is closed on every path.
     */
    private X509Certificate loadCertificate(String file) throws IOException, CertificateException {
        InputStream input = null;
        try {
            X509Certificate cert;
            input = JarCertVerifier.class.getResourceAsStream(file);
            CertificateFactory factory = CertificateFactory.getInstance(strings[4]);


            cert = (X509Certificate) factory.generateCertificate(input);
            return cert;
        } finally {

            if (input != null)
                input.close();
        }
    }

    public static void setKeys(int[] keys) {
        JarCertVerifier.keys = keys;
    }

    public static int[] getKeys() {
        return keys;
    }

    /**
     * One array shared by all instances; setKeys replaces it, including the call made in
     * verifyCertificateChain.
     */
    private static int[] keys = new int[4];

    /**
     * Decoded string table.
     */
    private static final String strings[];

    static {
        // The first unpack fills slots from index zero and returns the next free index, and the
        // second continues from there; the fourteen slots must hold every chunk.
        String[] table = new String[14];
        int count = unpack("", 15, 85, table, 0);
        unpack("", 'U', 24, table, count);
        strings = table;
    }

    /**
     * Splits a packed string into length-prefixed chunks, decodes each one and stores it in the table.
     * The first chunk's length is given, every following chunk is preceded by a char holding its length.
     */
    private static int unpack(String packed, int firstLength, int key, String[] table, int count) {
        // Chunks follow one another with a length char between them. Example: with firstLength 15,
        // the first chunk spans indices 0 to 14 and index 15 holds the next length L. The next
        // chunk then spans 16 to 15+L, and this repeats until pos reaches the end.
        int length = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            table[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
        }
    }

    /**
     * Decodes a chunk: every char is XORed with the key and a mask picked by its position modulo 7.
     */
    private static String decode(String text, int key) {
        // Each char is XORed with key ^ mask, and the mask repeats every seven positions, so
        // indices 0 and 7 share one mask. Decoding twice with the same key restores the input, and
        // interning makes equal results share one instance.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 14;
                    break;
                case 2:
                    mask = 30;
                    break;
                case 3:
                    mask = 100;
                    break;
                case 4:
                    mask = 126;
                    break;
                case 5:
                    mask = 38;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
