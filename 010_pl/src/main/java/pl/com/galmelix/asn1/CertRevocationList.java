/*
 * Wraps a platform X509CRL parsed from DER bytes and forwards each overridden X509CRL method to
 * it, while also acting as a JSS ASN1Value so the list can be written as a SEQUENCE. parse builds
 * the shared CertificateFactory on first use, generates the wrapped CRL, then reads one extension
 * as an OCTET STRING that holds an INTEGER and keeps its decimal text. The static initializer
 * fills the messages table that parse, encode and main index into. The factory is static state, so
 * every instance parsed after the first reuses it.
 */
package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XmlState;

/**
 * X509CRL decorator
 */
public class CertRevocationList extends X509CRL implements ASN1Value {
    /**
     * decorated revocation list
     */
    X509CRL crl;

    /**
     * Shared by all instances; stays null until parse creates it while XmlState is enabled.
     */
    private static CertificateFactory factory;

    /**
     * Decimal text of the INTEGER read from the extension in parse; null when the CRL lacks that
     * extension.
     */
    private String extensionText;

    /**
     * Universal SEQUENCE tag, which matches the outer tag of a DER CRL; returned by getTag and
     * required by encode.
     */
    private static final Tag typeId;

    /**
     * Five strings used by index: 0 is the encode error message, 1 the file main reads, 2 the
     * factory type, 3 main's output and 4 the extension OID.
     */
    private static final String[] messages;
    static {
        // two packed xor-encoded strings, each part prefixed by its length
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first part is 15 characters long; the length of each later part is stored in the
        // single character that follows the previous part.
        int partLength = 15;
        // Starts at -1 because the position++ at the top of the loop moves it to 0 for the first
        // part, and on later rounds skips the length character.
        int position = -1;
        int multiplier = 16;
        boolean lastPacked = false;
        while (true) {
            position++;
            // Example: the first part covers characters 0 to 14, position then becomes 15,
            // charAt(15) gives the next length n, and the next round reads substring(16, 16 + n).
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int length = chars.length;
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 90;
                        break;
                    case 1:
                        key = 28;
                        break;
                    case 2:
                        key = 85;
                        break;
                    case 3:
                        key = 37;
                        break;
                    case 4:
                        key = 42;
                        break;
                    case 5:
                        key = 100;
                        break;
                    default:
                        key = 103;
                        break;
                }
                // Each character is XORed with the multiplier combined with one of seven keys
                // chosen by index mod 7, so the keys repeat every seven characters.
                chars[index] = (char) (chars[index] ^ (multiplier ^ key));
                index++;
            } while (index < length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            // The second string is unpacked with a first part length of 2 and a multiplier of 66,
            // and the loop ends once it is used up.
            if (lastPacked) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = 2;
            position = -1;
            multiplier = 66;
            lastPacked = true;
        }
        messages = decoded;
        factory = null;
        typeId = SEQUENCE.TAG;
    }

    /**
     * retrieves object representation of the revocation list
     *
     * @return revocation list object
     */
    public static CertRevocationList parse(
            byte[] crlblob)
            throws CRLException,
            CertificateException,
            InvalidBERException {
        // The factory is created only while XmlState is enabled and none exists yet; later calls
        // reuse it.
        if (XmlState.isEnabled()) {
            if (factory == null)
                factory =
                        CertificateFactory.getInstance(messages[2]);
        }
        CertRevocationList crl = new CertRevocationList();
        // The whole blob is read; malformed input makes generateCRL throw CRLException.
        crl.crl =
                (X509CRL) factory.generateCRL(new ByteArrayInputStream(crlblob));

        // getExtensionValue returns the DER OCTET STRING that wraps the extension value, so it is
        // decoded twice: first the outer octet string, then its contents as an INTEGER.
        byte[] crlhash =
                crl.crl.getExtensionValue(messages[4]);
        // When the extension is absent, extensionText stays null.
        if (crlhash != null) {
            OCTET_STRING textHashTagged = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), crlhash);
            INTEGER textHash = (INTEGER) org.mozilla.jss.asn1.ASN1Util.decode(INTEGER.getTemplate(), textHashTagged.toByteArray());
            crl.extensionText = textHash.toString().toString();
        }

        return crl;
    }

    /**
     * get issuer of the revocation list
     *
     * @return issuer name
     */
    public String getIssuerName()
            throws InvalidBERException {
        // The issuer principal is re-encoded to DER and decoded with the JSS Name template, which
        // gives the RFC 1485 string form.
        byte[] blob = crl.getIssuerX500Principal().getEncoded();
        org.mozilla.jss.pkix.primitive.Name issuer =
                (org.mozilla.jss.pkix.primitive.Name) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkix.primitive.Name.getTemplate(), blob);
        return issuer.getRFC1485();
    }

    /**
     * retrieves encoded value
     *
     * @return Byte[] containing DER encoded value
     */
    @Override
    public byte[] getEncoded()
            throws CRLException {
        return crl.getEncoded();
    }

    /**
     * verifies CRL signature
     *
     * @param key public key
     */
    @Override
    public void verify(PublicKey key)
            throws CRLException,
            NoSuchAlgorithmException,
            InvalidKeyException,
            NoSuchProviderException,
            SignatureException {
        // This method and the forwarding methods below need crl to be set, which parse does; an
        // instance made with the implicit constructor alone has crl null.
        crl.verify(key);
    }

    /**
     * verifies CRL signature using the given provider
     *
     * @param key         public key
     * @param sigprovider signature provider name
     */
    @Override
    public void verify(PublicKey key,
                       String sigprovider)
            throws CRLException,
            NoSuchAlgorithmException,
            InvalidKeyException,
            NoSuchProviderException,
            SignatureException {
        crl.verify(key,
                sigprovider);
    }

    /**
     * queries the version of the revocation list
     */
    @Override
    public int getVersion() {
        return crl.getVersion();
    }

    /**
     * @return issuer distinguished name as java.security.Principal
     */
    @Override
    public Principal getIssuerDN() {
        return crl.getIssuerDN();
    }

    /**
     * queries thisUpdate property of the revocation list
     */
    @Override
    public Date getThisUpdate() {
        return crl.getThisUpdate();
    }

    /**
     * queries nextUpdate property of the revocation list
     */
    @Override
    public Date getNextUpdate() {
        return crl.getNextUpdate();
    }

    /**
     * gets a revoked certificate element
     *
     * @param integer serial number of a certificate
     * @return revoked certificate element
     */
    @Override
    public X509CRLEntry getRevokedCertificate(BigInteger integer) {
        return crl.getRevokedCertificate(integer);
    }

    /**
     * gets a list of revoked certificates
     */
    @Override
    public Set getRevokedCertificates() {
        return crl.getRevokedCertificates();
    }

    /**
     * @return raw bytes to be signed
     */
    @Override
    public byte[] getTBSCertList()
            throws CRLException {
        return crl.getTBSCertList();
    }

    /**
     * provides the signature of the revocation list
     */
    @Override
    public byte[] getSignature() {
        return crl.getSignature();
    }

    @Override
    public String getSigAlgName() {
        return crl.getSigAlgName();
    }

    @Override
    public String getSigAlgOID() {
        return crl.getSigAlgOID();
    }

    @Override
    public byte[] getSigAlgParams() {
        return crl.getSigAlgParams();
    }

    @Override
    public String toString() {
        return crl.toString();
    }

    @Override
    public boolean isRevoked(Certificate certificate) {
        return crl.isRevoked(certificate);
    }

    @Override
    public boolean hasUnsupportedCriticalExtension() {
        return crl.hasUnsupportedCriticalExtension();
    }

    @Override
    public Set getCriticalExtensionOIDs() {
        return crl.getCriticalExtensionOIDs();
    }

    @Override
    public Set getNonCriticalExtensionOIDs() {
        return crl.getNonCriticalExtensionOIDs();
    }

    @Override
    public byte[] getExtensionValue(String oid) {
        return crl.getExtensionValue(oid);
    }

    public String getExtensionText() {
        // Returns the decimal text set by parse, or null.
        return extensionText;
    }

    @Override
    public Tag getTag() {
        return typeId;
    }

    @Override
    public void encode(OutputStream os) throws IOException {
        // Uses the SEQUENCE tag, which is the only tag the two-argument form accepts.
        encode(typeId, os);
    }

    @Override
    public void encode(Tag tag, OutputStream os) throws IOException {
        // When XmlState is disabled, nothing is written. When it is enabled, any tag other than
        // SEQUENCE is rejected, and the wrapped DER bytes are written unchanged.
        if (XmlState.isEnabled()) {
            if (!tag.equals(typeId))
                throw new IOException(messages[0]);
            try {
                os.write(getEncoded());
            } catch (
                    CRLException e) {
                // CRLException is rethrown as IOException because the ASN1Value encode signature
                // allows only IOException.
                throw new IOException(
                        e.getMessage());
            }
        }
    }

    public static void main(String[] args)
            throws Exception {
        // Reads the file named by messages[1] and parses it, then prints messages[3]; the instance
        // built just before parse is replaced by parse's result.
        byte[] firstCrl = DataReader.readFromFile(messages[1]);
        CertRevocationList first = new CertRevocationList();
        first = parse(firstCrl);
        System.out.println(messages[3]);
    }

}
