/*
 * Parses an encoded CRL through the JDK CertificateFactory and forwards every X509CRL query to
 * that parsed delegate. On top of it, it adds the CRL number, read once from an extension at parse
 * time, and an issuer name rendered through the JSS Name decoder. parse is the path that fills
 * both delegate and crlNumber, so an instance made with the bare constructor has a null delegate.
 * The factory is cached in a static field shared by every parse call.
 */
package pl.com.galmelix.asn1;

import pl.com.galmelix.cert.CertificateUtils;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.asn1.ASN1Util;
import java.io.ByteArrayInputStream;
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
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.transport.DataReader;

public class WrappedCrl extends X509CRL {
    /**
     * Parsed CRL that all X509CRL methods forward to; package-visible and null until parse assigns
     * it.
     */
    X509CRL delegate;
    /**
     * Shared across all instances, created lazily by the first parse that runs while
     * CertificateUtils.skipChecks is false.
     */
    private static CertificateFactory factory;
    /**
     * Decimal text of the CRL number, or null when the CRL has no extension under the identifier
     * in strings[2].
     */
    private String crlNumber;

    // Literals are stored masked and unmasked once when the class is loaded.
    private static final String[] strings = {
            unmask(""),
            unmask(""),
            unmask(""),
    };

    /**
     * Each char is XOR-ed with a key picked by its position modulo 5, so the key sequence repeats
     * every five characters; for example index 7 uses the key for 7 % 5 = 2, which is 21. XOR
     * undoes itself, so applying the same keys twice restores the input. The result is interned,
     * so equal literals share one String instance.
     */
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 50;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 108;
                    break;
                default:
                    mask = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Builds the delegate from the bytes, then, if the strings[2] extension is present, decodes
     * its value to fill crlNumber. CRLException signals bytes the factory cannot read;
     * InvalidBERException signals extension content that is not an OCTET STRING holding an
     * INTEGER.
     */
    public static WrappedCrl parse(byte[] bytes) throws CRLException, CertificateException, InvalidBERException {
        CertificateFactory certificateFactory = factory;
        // With skipChecks set, no factory is created here and the cached static one is used as it
        // stands.
        if (!CertificateUtils.skipChecks) {
            certificateFactory = factory;
            if (certificateFactory == null) {
                certificateFactory = factory = CertificateFactory.getInstance(strings[1]);
            }
        }
        factory = certificateFactory;
        WrappedCrl ret = new WrappedCrl();
        ret.delegate = (X509CRL) factory.generateCRL(new ByteArrayInputStream(bytes));
        // getExtensionValue returns the value still wrapped in its DER OCTET STRING, so two
        // decodes follow: first the wrapper, then the INTEGER inside it.
        byte[] ext = ret.delegate.getExtensionValue(strings[2]);
        if (ext != null) {
            byte[] val = ((OCTET_STRING) CertificateUtils.decode(OCTET_STRING.getTemplate(), ext)).toByteArray();
            ret.crlNumber = ((INTEGER) CertificateUtils.decode(INTEGER.getTemplate(), val)).toString();
        }
        return ret;
    }

    /**
     * Decodes the DER form of the issuer principal with the JSS Name template and returns its RFC
     * 1485 text, not the JDK formatting that getIssuerDN gives.
     */
    public String getIssuerName() throws InvalidBERException {
        byte[] encoded;
        encoded = delegate.getIssuerX500Principal().getEncoded();
        return ((Name) ASN1Util.decode(Name.getTemplate(), encoded)).getRFC1485();
    }

    public byte[] getEncoded() throws CRLException {
        return delegate.getEncoded();
    }

    /**
     * Checks the signature through the delegate; a bad signature is reported by
     * SignatureException, not by a return value.
     */
    public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
        delegate.verify(key);
    }

    public void verify(PublicKey key, String sigProvider) throws CRLException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
        delegate.verify(key, sigProvider);
    }

    public int getVersion() {
        return delegate.getVersion();
    }

    public Principal getIssuerDN() {
        return delegate.getIssuerDN();
    }

    public Date getThisUpdate() {
        return delegate.getThisUpdate();
    }

    public Date getNextUpdate() {
        return delegate.getNextUpdate();
    }

    public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
        return delegate.getRevokedCertificate(serialNumber);
    }

    public Set getRevokedCertificates() {
        return delegate.getRevokedCertificates();
    }

    public byte[] getTBSCertList() throws CRLException {
        return delegate.getTBSCertList();
    }

    public byte[] getSignature() {
        return delegate.getSignature();
    }

    public String getSigAlgName() {
        return delegate.getSigAlgName();
    }

    public String getSigAlgOID() {
        return delegate.getSigAlgOID();
    }

    public byte[] getSigAlgParams() {
        return delegate.getSigAlgParams();
    }

    public String toString() {
        return delegate.toString();
    }

    public boolean isRevoked(Certificate cert) {
        return delegate.isRevoked(cert);
    }

    public boolean hasUnsupportedCriticalExtension() {
        return delegate.hasUnsupportedCriticalExtension();
    }

    public Set getCriticalExtensionOIDs() {
        return delegate.getCriticalExtensionOIDs();
    }

    public Set getNonCriticalExtensionOIDs() {
        return delegate.getNonCriticalExtensionOIDs();
    }

    public byte[] getExtensionValue(String oid) {
        return delegate.getExtensionValue(oid);
    }

    /**
     * Returns what parse cached, without touching the delegate.
     */
    public String getCrlNumber() {
        return crlNumber;
    }

    /**
     * Reads the file named by strings[0] and parses it, discarding the result; parse is static, so
     * the instance built first takes no part in it.
     */
    public static void main(String[] args) throws Exception {
        byte[] byteArray;
        byteArray = DataReader.readFromFile(strings[0]);

        WrappedCrl wrappedCrl = new WrappedCrl();
        wrappedCrl.parse(byteArray);
    }
}
