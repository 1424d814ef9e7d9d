/*
 * Checks that the entries of the added jar files are signed by certificates that a fixed set of
 * trusted certificates can verify. The trusted certificates are loaded from class-path resources
 * whose paths, like the messages and names used here, come from a static table of decoded strings.
 * verifyAll verifies each jar queued by addJar. For each jar, verifyJar reads every entry through
 * drain so the JarFile checks its signature, then checks the validity of each new signer
 * certificate and passes it to verifyChain. The static tag, read at the start of these methods,
 * decides which branch each loop takes.
 */
package pl.lorsaro;

import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.Timestamp;
import java.security.cert.Certificate;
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

import pl.com.galmelix.swing.BaseDialog;

/**
 * Verifies signed jar files: certificates of every signed entry are checked against trusted certificates
 * loaded by {@link #loadCertificate} (each certificate of the chain has to be verified by a trusted one).
 */
public class JarCertVerifier {
    /**
     * Jars queued by addJar; verifyAll verifies them in insertion order.
     */
    private List<JarFile> jarFiles = new ArrayList<JarFile>();
    private Collection<X509Certificate> certificates = new ArrayList<X509Certificate>();
    /**
     * Shared by all instances. When null, verifyAll stops after the first jar, verifyJar returns
     * after the first entry, and verifyChain compares against the trusted set instead of the
     * chain.
     */
    private static String tag;
    /**
     * Filled once in the static block; its 14 slots hold messages, file-name suffixes, resource
     * paths and the certificate type used below.
     */
    private static final String[] strings;

    static {
        // The tag is set before the table is built, so getTag returns non-null unless setTag(null)
        // is called later.
        setTag("");
        String[] table = new String[14];
        // The first call returns the next free slot, so the second call appends its parts right
        // after the first call's parts; together they must fit the 14 slots.
        int count = unpack("", (char) 3, 126, table, 0);
        unpack("", (char) 4, 86, table, count);
        strings = table;
    }

    /**
     * Splits a packed string into length-prefixed parts, decodes each part and stores it in the table.
     * 
     * @return index of the next free slot in the table
     */
    private static int unpack(String packed, char firstLength, int seed, String[] table, int index) {
        // The first part's length comes from firstLength, and each later part is preceded by one
        // char holding its length. With firstLength 3, the first part is chars 0 to 2, the char at
        // 3 gives the next length n, and that part spans chars 4 to 3+n.
        int length = firstLength;
        int pos = 0;
        while (true) {
            table[index++] = decode(packed.substring(pos, pos + length), seed).intern();
            pos += length;
            // Ends once a part finishes at the end of the packed string; the returned index is one
            // past the last slot written.
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Decodes a scrambled string (each char is XOR-ed with a position dependent key).
     */
    private static String decode(String encoded, int seed) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through seven values by position: index 8 gives 8 % 7 = 1, so key 57.
            switch (i % 7) {
            case 0:
                key = 75;
                break;
            case 1:
                key = 57;
                break;
            case 2:
                key = 115;
                break;
            case 3:
                key = 62;
                break;
            case 4:
                key = 48;
                break;
            case 5:
                key = 8;
                break;
            default:
                key = 64;
                break;
            }
            // With seed 126 at position 0, the mask is 126 ^ 75 = 53. XOR with the same mask twice
            // gives back the original char.
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        return new String(chars);
    }

    public void addJar(JarFile jarPath) {
        // The JarFile is kept open; this class does not close it.
        jarFiles.add(jarPath);
    }

    /**
     * Gets provided list and adds trusted certificates named in {@link #strings}<br>
     * To check if Jar certificates are trusted by the certificates in this list
     * 
     * @param trustedCertificates
     * @throws IOException
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    public void verifyAll(final Collection<X509Certificate> trustedCertificates) throws IOException, CertificateException, NoSuchAlgorithmException, NoSuchProviderException {
        // The caller's collection is changed in place, so calling verifyAll a second time adds
        // these four certificates again.
        trustedCertificates.add(loadCertificate(strings[6]));
        String v = JarCertVerifier.getTag();
        trustedCertificates.add(loadCertificate(strings[3]));
        trustedCertificates.add(loadCertificate(strings[7]));
        trustedCertificates.add(loadCertificate(strings[5]));
        for (JarFile printCertificate : jarFiles) {
            verifyJar(printCertificate, trustedCertificates);
            // v is read once before the loop; when it is null, only the first jar is verified and
            // BaseDialog's prefix is set.
            if (v == null) {
                BaseDialog.setPrefix("");
                break;
            }
        }
    }

    /**
     * Checks if given certificates are trusted
     * 
     * @param trustedCertificates
     * @param jarCertChain
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    protected void verifyChain(final Collection<X509Certificate> trustedCertificates, Collection<X509Certificate> jarCertChain)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        // Counts the chain certificates that some trusted certificate verified; the labelled
        // continue makes each chain certificate count at most once.
        int verified = 0;
        String tag = JarCertVerifier.getTag();
        Collection<X509Certificate> countedCerts = jarCertChain;
        nextJarCert: for (X509Certificate jarCert : jarCertChain) {
            if (tag == null) {
                countedCerts = trustedCertificates;
                break;
            }
            for (X509Certificate trust : trustedCertificates) {
                try {
                    // verify throws when the trusted key did not sign this certificate; the
                    // exceptions are swallowed below so that the next trusted certificate is
                    // tried.
                    jarCert.verify(trust.getPublicKey());
                    ++verified;
                    System.out.printf(strings[1], jarCert.getSerialNumber(), jarCert.getSubjectDN().getName(), jarCert.getIssuerDN().getName(), trust.getSerialNumber(),
                            trust.getSubjectDN().getName(), trust.getIssuerDN().getName());
                    continue nextJarCert;
                } catch (InvalidKeyException | CertificateException | SignatureException e) {
                }
                if (tag != null) {
                    continue;
                }
            }
            if (tag != null) {
                continue;
            }
        }
        // Every chain certificate must be verified by some trusted key. For a chain of two where
        // only the first verifies, verified is 1 against size 2, so SecurityException is thrown.
        // When tag was null, the trusted collection's size is compared instead.
        if (countedCerts.size() != verified) {
            throw new SecurityException(strings[9]);
        }
        // Resets the shared tag for later calls when BaseDialog has a prefix.
        if (BaseDialog.getPrefix() != null) {
            JarCertVerifier.setTag("");
        }
    }

    /**
     * First, reads every entry, so that its signature gets verified<br>
     * Then, checks the signer certificates and compares them with trusted certificates
     * 
     * @param jar
     * @param trustedCertificates
     * @throws IOException
     * @throws CertificateExpiredException
     * @throws CertificateNotYetValidException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    private void verifyJar(JarFile jar, Collection<X509Certificate> trustedCertificates) throws IOException, CertificateExpiredException, CertificateNotYetValidException, NoSuchAlgorithmException,
            NoSuchProviderException {
        String tag = JarCertVerifier.getTag();
        Manifest man = jar.getManifest();
        // A jar without a manifest is rejected before any entry is read.
        if (man == null) {
            throw new JarException(jar.getName() + strings[2]);
        }
        // Holds certificates seen in earlier entries or signers of this jar, so each one is
        // validity-checked and chain-checked once per jar; contains compares with equals.
        Collection<X509Certificate> alreadyCheckedCerts = new ArrayList<X509Certificate>();
        Enumeration<?> entries = jar.entries();
        block10: while (entries.hasMoreElements()) {
            JarEntry entry = (JarEntry) entries.nextElement();
            boolean bl = entry.isDirectory();
            // While tag is non-null, directories and names that end, after upper-casing, in any of
            // four table suffixes are skipped without being read.
            if (tag != null) {
                if (bl) {
                    continue block10;
                }
                bl = entry.getName().toUpperCase().endsWith(strings[11]);
            }
            if (tag != null) {
                if (bl) {
                    continue block10;
                }
                bl = entry.getName().toUpperCase().endsWith(strings[0]);
            }
            if (tag != null) {
                if (bl) {
                    continue block10;
                }
                bl = entry.getName().toUpperCase().endsWith(strings[4]);
            }
            if (tag != null) {
                if (bl) {
                    continue block10;
                }
                bl = entry.getName().toUpperCase().endsWith(strings[12]);
            }
            if (bl && tag != null) {
                continue block10;
            }
            // JarFile checks an entry's signature only while the entry is read, and getCodeSigners
            // is filled in only after the entry is read to its end. The entry must therefore be
            // drained first; a tampered entry makes the read throw SecurityException.
            this.drain(jar.getInputStream(entry));
            System.out.print("\n" + entry.getName() + strings[8]);
            CodeSigner[] signers = entry.getCodeSigners();
            if (tag == null) return;
            // Any entry that is read but has no signers fails the whole jar.
            if (signers == null) {
                throw new JarException(jar.getName() + strings[13]);
            }
            for (CodeSigner signer : signers) {
                Collection<X509Certificate> chainCerts = new ArrayList<X509Certificate>();
                Iterator<? extends Certificate> iter = signer.getSignerCertPath().getCertificates().iterator();
                while (iter.hasNext()) {
                    X509Certificate cert = (X509Certificate) iter.next();
                    if (!alreadyCheckedCerts.contains(cert)) {
                        System.out.println(cert.getSubjectDN().toString());
                        // With a timestamp, validity is checked at signing time, so a certificate
                        // that expired since then still passes. Without a timestamp, it is checked
                        // against the current time. Either check throws if the time is out of
                        // range.
                        Timestamp ts = signer.getTimestamp();
                        if (ts == null) {
                            cert.checkValidity();
                        }
                        if (ts != null) {
                            cert.checkValidity(ts.getTimestamp());
                        }
                        chainCerts.add(cert);
                        alreadyCheckedCerts.add(cert);
                    }
                }
                // Only this signer's certificates not seen before are passed, so verifyChain may
                // receive part of a path.
                if (!chainCerts.isEmpty()) {
                    this.verifyChain(trustedCertificates, chainCerts);
                }
            }
        }
    }

    /**
     * Reads the stream to its end, so that the jar entry's signature gets verified.
     */
    private void drain(InputStream jar) throws IOException {
        try {
            // Reads in 8192-byte chunks until read returns -1, discarding the bytes.
            byte[] b = new byte[8192];
            while (jar.read(b) >= 0) {
            }
        } finally {
            // The stream is closed even if a read throws, for example on a signature mismatch.
            jar.close();
        }
    }

    private X509Certificate loadCertificate(String certificatePath) throws IOException, CertificateException {
        InputStream certificateFile = null;
        try {
            // getResourceAsStream resolves the path relative to this class's package unless the
            // path starts with a slash.
            certificateFile = JarCertVerifier.class.getResourceAsStream(certificatePath);
            // The certificate type name comes from the table.
            CertificateFactory certFactory = CertificateFactory.getInstance(strings[10]);
            X509Certificate p = (X509Certificate) certFactory.generateCertificate(certificateFile);
            return p;
        } finally {
            if (certificateFile != null) {
                certificateFile.close();
            }
        }
    }

    /**
     * Replaces the state shared by every instance; methods that already read the tag keep their
     * earlier copy.
     */
    public static void setTag(String tag) {
        JarCertVerifier.tag = tag;
    }

    public static String getTag() {
        return tag;
    }
}
