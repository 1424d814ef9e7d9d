/*
 * Checks that file entries of registered JAR archives are signed by certificates that verify
 * against a fixed set of certificates loaded from class resources. collectCertificates loads four
 * trusted certificates and then walks each archive. Each entry not excluded by suffix is read in
 * full, its signers' certificates are checked for validity, and every new certificate must verify
 * under a trusted key or verifyChain throws. A static block fills labels with the resource names,
 * suffixes, messages and format string used here. It also sets the static guard that
 * collectCertificates and verifyChain read and replace.
 */
package pl.alveto;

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

import pl.com.galmelix.gui.EscapeDialog;

public class JarSignatureVerifier {
    /**
     * Archives are checked in insertion order; this class does not close them.
     */
    private List<JarFile> jarFiles = new ArrayList<JarFile>();

    private Collection<X509Certificate> certificates = new ArrayList<X509Certificate>();

    public void addJarFile(JarFile jarFile) {
        jarFiles.add(jarFile);
    }

    public void collectCertificates(Collection<X509Certificate> trustedCertificates)
            throws IOException, java.security.cert.CertificateException,
            NoSuchAlgorithmException, NoSuchProviderException {

        trustedCertificates.add(loadCertificate(labels[0]));
        // Taken once per call, so a setGuard made later by verifyChain does not change this local
        // reference.
        int[] currentGuard = getGuard();
        trustedCertificates.add(loadCertificate(labels[6]));
        trustedCertificates.add(loadCertificate(labels[1]));
        trustedCertificates.add(loadCertificate(labels[2]));
        for (JarFile jarFile : jarFiles) {
            this.collectSignerCertificates(jarFile, trustedCertificates);
            // Tested only after an archive has been walked, so when the guard is null at most one
            // archive is checked before the loop stops.
            if (currentGuard == null) {
                EscapeDialog.setStrings(new String[3]);
                break;
            }
        }
    }

    protected void verifyChain(Collection<X509Certificate> trustedCertificates, Collection<X509Certificate> certificateChain)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        // Counts successful verify calls over every certificate and trusted key pair, not distinct
        // certificates.
        int i = 0;

        for (X509Certificate certificate : certificateChain) {
            for (X509Certificate trustedCertificate : trustedCertificates) {
                try {
                    // Succeeds only if the certificate's signature checks under this trusted
                    // public key; the three exceptions caught below count as no match, while
                    // algorithm and provider errors propagate.
                    certificate.verify(trustedCertificate.getPublicKey());
                    i++;
                    // Six arguments for the format: serial, subject and issuer of the certificate,
                    // then of the trusted certificate that verified it.
                    System.out.printf(labels[5],
                            new Object[]{
                                    certificate.getSerialNumber(),
                                    certificate.getSubjectDN().getName(),
                                    certificate.getIssuerDN().getName(),
                                    trustedCertificate.getSerialNumber(),
                                    trustedCertificate.getSubjectDN().getName(),
                                    trustedCertificate.getIssuerDN().getName()
                            });
                } catch (InvalidKeyException e) {
                    // certyfikat nie jest podpisany tym zaufanym kluczem
                } catch (CertificateException e) {
                } catch (SignatureException e) {
                }
            }
        }

        // Example: a chain of 2 where only the first certificate verifies under one trusted key
        // leaves i at 1, so this throws.
        if (certificateChain.size() != i) throw new SecurityException(labels[7]);
        // Replaces the shared guard with a new two-element array; the local snapshot in
        // collectCertificates is unaffected.
        if (EscapeDialog.getStrings() == null) setGuard(new int[2]);
        return;
    }

    private void collectSignerCertificates(JarFile jarFile, Collection<X509Certificate> trustedCertificates)
            throws IOException, CertificateExpiredException, CertificateNotYetValidException,
            NoSuchAlgorithmException, NoSuchProviderException {

        Manifest mf = jarFile.getManifest();
        if (mf == null) {
            // An archive without a manifest fails at once, before any entry is read.
            throw new JarException(jarFile.getName() + labels[13]);
        }

        // Spans the whole archive, so a certificate shared by many entries is checked only once;
        // later entries with only known signers give empty chains and skip verifyChain.
        List<X509Certificate> alreadyProcessed = new ArrayList<X509Certificate>();
        for (Enumeration entries = jarFile.entries(); entries.hasMoreElements(); ) {
            JarEntry entry = (JarEntry) entries.nextElement();
            if (entry.isDirectory()) continue;
            // Names are upper-cased before the suffix test; matching entries are neither read nor
            // checked.
            if (entry.getName().toUpperCase().endsWith(labels[3]) ||
                    entry.getName().toUpperCase().endsWith(labels[4]) ||
                    entry.getName().toUpperCase().endsWith(labels[12]) ||
                    entry.getName().toUpperCase().endsWith(labels[9])
            ) {
                continue;
            }
            // odczyt całego wpisu jest potrzebny, aby JarFile sprawdził jego podpis
            drainStream(jarFile.getInputStream(entry));
            System.out.print("\n" + entry.getName() + labels[10]);

            // Valid only after the entry has been fully read; null means unsigned, and that fails
            // the whole archive.
            CodeSigner[] codeSigners = entry.getCodeSigners();
            if (codeSigners == null) {
                throw new JarException(jarFile.getName() + labels[11]);
            }

            for (CodeSigner codeSigner : codeSigners) {
                Collection<X509Certificate> certificateChain = new ArrayList<X509Certificate>();
                for (Iterator i = codeSigner.getSignerCertPath().getCertificates().iterator(); i.hasNext(); ) {
                    X509Certificate certificate = (X509Certificate) i.next();
                    if (alreadyProcessed.contains(certificate)) continue;

                    System.out.println(certificate.getSubjectDN().toString());

                    // With a signed timestamp, validity is judged at the stamped time, so a
                    // certificate that has since expired still passes; without one, the current
                    // time is used.
                    Timestamp timestamp = codeSigner.getTimestamp();
                    if (timestamp == null) {
                        certificate.checkValidity();
                    } else {
                        certificate.checkValidity(timestamp.getTimestamp());
                    }

                    alreadyProcessed.add(certificate);
                    certificateChain.add(certificate);
                }

                if (!certificateChain.isEmpty()) {
                    verifyChain(trustedCertificates, certificateChain);
                }
            }
        }
    }

    private void drainStream(InputStream is) throws IOException {
        try {
            // read returns -1 only at end of stream; the finally closes the stream even if a read
            // throws.
            byte[] b = new byte[8192];
            while (is.read(b) >= 0) ;
        } finally {
            is.close();
        }
    }

    private X509Certificate loadCertificate(String fileName)
            throws IOException, java.security.cert.CertificateException {
        InputStream stream = null;
        try {
            // A name without a leading slash resolves relative to this class's package.
            stream = JarSignatureVerifier.class.getResourceAsStream(fileName);
            // labels[8] names the CertificateFactory type; the result is cast to X509Certificate.
            X509Certificate x509Certificate = (X509Certificate) CertificateFactory.getInstance(labels[8]).generateCertificate(stream);
            return x509Certificate;
        } finally {
            if (stream != null) stream.close();
        }
    }
    /**
     * Fourteen decoded strings, always read by fixed index.
     */
    private static final String[] labels;
/**
 * Shared by every instance; collectCertificates only tests it for null.
 */
private static int[] guard;

    static {
        // odkodowanie napisów: najpierw pierwszy blok kluczem 8, potem drugi kluczem 17
        String[] decoded = new String[14];
        int counter = 0;
        // Set before decoding, so the guard is non-null once class initialization finishes.
        setGuard(new int[3]);

        String source = "";
        int sourceLength = source.length();
        // The first chunk is 30 characters long; the character after each chunk holds the next
        // chunk's length. For example, idx moves from -1 to 0, reads characters 0 to 29, then
        // reads the length at 30 and resumes at 31.
        int chunkLength = 30;
        int idx = -1;
        int blobKey = 8;
        boolean lastBlob = false;

        while (true) {
            idx++;
            char[] charTable = source.substring(idx, idx + chunkLength).toCharArray();

            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 42;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 23;
                        break;
                    case 3:
                        key = 84;
                        break;
                    case 4:
                        key = 61;
                        break;
                    case 5:
                        key = 126;
                        break;
                    default:
                        key = 85;
                        break;
                }
                // XOR with the block key (8 or 17) combined with a key picked by position mod 7.
                charTable[i] = (char) (charTable[i] ^ (blobKey ^ key));
                i++;
            } while (i < charTable.length);

            decoded[counter++] = new String(charTable).intern();
            // After the addition, idx points at the length character after the chunk, or past the
            // end of the source.
            if ((idx += chunkLength) < sourceLength) {
                chunkLength = source.charAt(idx);
                continue;
            }
            if (lastBlob) {
                break;
            }
            // Switches to the second block: first chunk of 4, block key 17, and the loop stops
            // after this block is exhausted.
            source = "";
            sourceLength = source.length();
            chunkLength = 4;
            idx = -1;
            blobKey = 17;
            lastBlob = true;
        }
        // Assigned only after both blocks are decoded, so labels never holds a partial array.
        labels = decoded;
    }
    /**
     * Public and unsynchronized, so any caller can replace the guard that collectCertificates
     * reads.
     */
    public static void setGuard(int[] guard) {
        JarSignatureVerifier.guard = guard;
    }

    public static int[] getGuard() {
        return guard;
    }
}
