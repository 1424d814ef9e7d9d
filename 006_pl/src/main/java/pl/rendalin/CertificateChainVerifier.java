/*
 * Checks that the signed entries of registered jars are signed by certificates that verify against
 * a fixed set of CA certificates loaded as classpath resources. addJar collects jars;
 * verifyAllJars adds the CA certificates to the caller's collection, then passes each jar to
 * verifyJarEntries. That method reads each entry fully, checks the validity of its signer
 * certificates and hands newly seen ones to verifyChain. Resource names, entry-name suffixes,
 * output texts and the certificate type come from a string table decoded in two parts. The static
 * holders array is read by each of these methods, and when it is null they take shortened paths.
 */
package pl.rendalin;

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

import pl.com.galmelix.sax.XmlAttribute2;

public class CertificateChainVerifier {

    /**
     * Jars are verified in the order addJar received them.
     */
    private List<JarFile> jarFiles = new ArrayList<JarFile>();

    private Collection<X509Certificate> certificates = new ArrayList<X509Certificate>();

    /**
     * Fourteen decoded strings: 0, 1, 9 and 10 are suffixes of skipped entry names, 5, 6, 8 and 11
     * are CA resource names, 2, 3 and 7 are failure texts, 4 and 12 are output texts, and 13 is
     * the CertificateFactory type.
     */
    private static final String[] messages;

    static {
        int blocksize = 4;
        String[] clear = new String[14];
        int counter = 0;
        String deobstrings = "";
        // Runs before decoding, so getHolders returns a five-element array to every later method
        // unless setHolders replaces it.
        setHolders(new XmlAttribute2[5]);
        int tmpStrLength = deobstrings.length();
        int index = -1;
        int deobs_key = 86;
        // the table is stored in two parts, each decoded with its own key
        boolean secondPart = false;
        String whole;

        while (true) {
            // Update substring
            index++;
            whole = deobstrings.substring(index, index + blocksize);

            char[] deobfuscation = whole.toCharArray();
            int deobs_count = deobfuscation.length;
            int deobs_index = 0;

            // the first character is decoded before the length is checked
            do {
                int mask;
                switch (deobs_index % 7) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 48;
                    break;
                case 2:
                    mask = 83;
                    break;
                case 3:
                    mask = 75;
                    break;
                case 4:
                    mask = 89;
                    break;
                case 5:
                    mask = 48;
                    break;
                default:
                    mask = 103;
                }
                // For example, position 0 of the first part uses 86 ^ 41 = 127, and the same
                // position of the second part uses 73 ^ 41 = 96.
                deobfuscation[deobs_index] = (char) (deobfuscation[deobs_index] ^ (deobs_key ^ mask));
                deobs_index++;
            } while (deobs_index < deobs_count);

            String strDecrypt = new String(deobfuscation);

            index += blocksize;
            clear[counter++] = strDecrypt.intern();
            if (index < tmpStrLength) {
                blocksize = deobstrings.charAt(index);
            } else if (!secondPart) {
                // When the first string is exhausted, decoding restarts on the second string but
                // keeps filling clear from the same counter, so both parts land in one table.
                deobstrings = "";
                tmpStrLength = deobstrings.length();
                blocksize = 85;
                index = -1;
                deobs_key = 73;
                secondPart = true;
            } else {
                break;
            }
        } // on while

        messages = clear;
    }

    /**
     * add jar from jar file
     *
     */
    public void addJar(final JarFile jar) {
        jarFiles.add(jar);
    }

    /**
     * verify all jar file security checking
     *
     */
    public void verifyAllJars(Collection<X509Certificate> collection) throws IOException, CertificateException,
            NoSuchAlgorithmException, NoSuchProviderException {

        XmlAttribute2[] _dummyxmlattribute4storage2doargs = getHolders();

        // add ca cer public key.
        collection.add(loadCertificate(messages[5]));
        collection.add(loadCertificate(messages[6]));
        collection.add(loadCertificate(messages[8]));
        collection.add(loadCertificate(messages[11]));

        // An exception from one jar stops the loop, so later jars are not checked.
        for (JarFile jarFile : jarFiles) {
            verifyJarEntries(jarFile, collection);
            if (_dummyxmlattribute4storage2doargs == null) {
                XmlAttribute2.setFlags(new int[5]);
                break;
            }
        }
    }

    /**
     * verify that every certificate of the signer chain is signed by one of
     * the given ca certificates, otherwise a SecurityException is thrown
     *
     */
    protected void verifyChain(Collection<X509Certificate> collectionCa, final Collection<X509Certificate> collection)
            throws NoSuchAlgorithmException, NoSuchProviderException {

        // Counts the certificates that verified against at least one CA, never more than one per
        // certificate because of the break below.
        int verifiesCount = 0;
        XmlAttribute2[] _dummyxmlattribute4storage2doargs = getHolders();
        Collection<X509Certificate> checked = collection;
        Iterator<X509Certificate> iterator = collection.iterator();
        while (iterator.hasNext()) {
            X509Certificate x509Certificate = iterator.next();
            if (_dummyxmlattribute4storage2doargs == null) {
                checked = collectionCa;
                break;
            }

            Iterator<X509Certificate> iteratorCa = collectionCa.iterator();
            while (iteratorCa.hasNext()) {

                X509Certificate certificateCa = iteratorCa.next();
                try {
                    // verify throws if the CA key did not sign this certificate; the three caught
                    // exceptions move on to the next CA, while NoSuchAlgorithmException and
                    // NoSuchProviderException propagate.
                    x509Certificate.verify(certificateCa.getPublicKey());

                    ++verifiesCount;

                    System.out.printf(messages[12], x509Certificate.getSerialNumber(), x509Certificate
                            .getSubjectDN().getName(), x509Certificate.getIssuerDN().getName(), certificateCa
                            .getSerialNumber(), certificateCa.getSubjectDN().getName(), certificateCa.getIssuerDN()
                            .getName());

                } catch (InvalidKeyException e) {
                    continue;
                } catch (CertificateException e) {
                    continue;
                } catch (SignatureException e) {
                    continue;
                }
                // one issuer is enough for a certificate
                break;
            }
        }

        // Every certificate passed in must match some CA; for example, a two-certificate chain
        // where only the leaf verifies gives a count of 1 against a size of 2 and throws.
        if (checked.size() != verifiesCount) {
            throw new SecurityException(messages[2]);
        }
        // Replaces holders with a two-element array only when XmlAttribute2 already has flags set.
        if (XmlAttribute2.getFlags() != null) {
            setHolders(new XmlAttribute2[2]);
        }

    }

    private void verifyJarEntries(final JarFile jar, Collection<X509Certificate> collection) throws IOException,
            CertificateExpiredException, CertificateNotYetValidException, NoSuchAlgorithmException,
            NoSuchProviderException {
        XmlAttribute2[] _dummyxmlattribute4storage2doargs = getHolders();

        final Manifest manifest = jar.getManifest();

        if (manifest == null) {

            // A jar without a manifest is rejected before any entry is read.
            throw new JarException(jar.getName() + messages[7]);
        }

        // Shared across all entries of this jar, so a certificate is validity-checked and
        // chain-verified once per jar even when many entries share a signer.
        List<X509Certificate> verifiedCerts = new ArrayList<X509Certificate>();

        Enumeration e = jar.entries();

        while (e.hasMoreElements()) {

            JarEntry jarEntry = (JarEntry) e.nextElement();

            // Directories and entries whose upper-cased name ends with any of four table suffixes
            // are skipped and need no signer.
            if (_dummyxmlattribute4storage2doargs != null) {
                boolean iSkip = jarEntry.isDirectory();
                iSkip = iSkip || jarEntry.getName().toUpperCase().endsWith(messages[10]);
                iSkip = iSkip || jarEntry.getName().toUpperCase().endsWith(messages[9]);
                iSkip = iSkip || jarEntry.getName().toUpperCase().endsWith(messages[1]);
                iSkip = iSkip || jarEntry.getName().toUpperCase().endsWith(messages[0]);
                if (iSkip) {
                    continue;
                }
            }

            // the entry has to be read completely before its signers are known
            final InputStream inputStream = jar.getInputStream(jarEntry);
            consumeStream(inputStream);

            System.out.print("\n" + jarEntry.getName() + messages[4]);

            final CodeSigner[] codeSigners = jarEntry.getCodeSigners();
            // Any remaining entry without signers fails the whole jar.
            if (_dummyxmlattribute4storage2doargs != null && codeSigners == null) {
                throw new JarException(jar.getName() + messages[3]);
            }

            for (CodeSigner codeSigner : codeSigners) {
                List<X509Certificate> cac;

                cac = new ArrayList<X509Certificate>();

                // get entries certificate
                List<? extends Certificate> certificates = codeSigner.getSignerCertPath().getCertificates();
                if (_dummyxmlattribute4storage2doargs == null) {
                    break;
                }

                for (Certificate certificate1 : certificates) {
                    X509Certificate x509Certificate = (X509Certificate) certificate1;
                    if (_dummyxmlattribute4storage2doargs != null) {
                        if (!verifiedCerts.contains(x509Certificate)) {
                            System.out.println(x509Certificate.getSubjectDN().toString());
                        } else {
                            continue;
                        }
                    }

                    // With a timestamp the certificate is checked at the signing time; without one
                    // it is checked against the current time.
                    Timestamp timeStamp = codeSigner.getTimestamp();
                    if (_dummyxmlattribute4storage2doargs != null && timeStamp == null) {
                        x509Certificate.checkValidity();
                    } else {
                        x509Certificate.checkValidity(timeStamp.getTimestamp());
                    }

                    // cac collects only this signer's certificates that no earlier entry has
                    // already handled.
                    cac.add(x509Certificate);
                    verifiedCerts.add(x509Certificate);
                }

                // The list is empty when every certificate was already seen, and then the chain
                // check is skipped.
                boolean signerMatched = cac.isEmpty();

                if (!signerMatched) {
                    // The CA collection is the trust set and cac holds the certificates to verify,
                    // so a failure throws SecurityException out of the whole verification.
                    verifyChain(collection, cac);
                }
            }
            if (_dummyxmlattribute4storage2doargs == null) {
                return;
            }
        }
    }

    /**
     * Reads the stream to its end in 8 KB chunks and discards the bytes; the finally block closes
     * the stream even when a read throws.
     */
    private void consumeStream(InputStream inputStream) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            while (inputStream.read(buffer) >= 0)
                ;

        } finally {
            inputStream.close();
        }
    }

    private X509Certificate loadCertificate(final String name) throws IOException, CertificateException {
        XmlAttribute2[] _dummyxmlattribute4storage2doargs = getHolders();
        InputStream inputStream = null;
        X509Certificate x509c;
        try {
            // The name is resolved relative to this class's package unless it starts with a slash,
            // and the call returns null when no resource is found.
            inputStream = CertificateChainVerifier.class.getResourceAsStream(name);
            CertificateFactory cf = CertificateFactory.getInstance(messages[13]);
            x509c = (X509Certificate) cf.generateCertificate(inputStream);
        } finally {
            if (_dummyxmlattribute4storage2doargs == null || inputStream != null) {
                inputStream.close();
            }
        }
        // Returns one certificate per resource; when the resource holds several, only the first is
        // parsed.
        return x509c;

    }

    public static void setHolders(final XmlAttribute2[] holders) {
        CertificateChainVerifier.holders = holders;
    }

    public static XmlAttribute2[] getHolders() {
        return holders;
    }

    private static XmlAttribute2[] holders;

}
