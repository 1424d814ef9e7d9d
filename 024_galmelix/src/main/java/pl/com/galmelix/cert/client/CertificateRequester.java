/*
 * Builds, signs and encodes a certificate request envelope from a certificate file and a key
 * reached through a PKCS provider. main reads the certificate, derives issuer-based holder
 * structures, and adds two attributes made by buildValidity and buildRequest. It wraps these with
 * buildCertificateInfo into an EnvelopeHeader and passes that, with the key from fetchKeyCert, to
 * getRequesterData. That method hashes and signs the encoded header, wraps header, certificate and
 * signature into an Envelope, checks the signature and returns the envelope bytes. The static
 * FixedPasswordHandler password and the XmlNodeBase flags are read and set along the way, and
 * buildValidity changes the Dates it receives, so call order matters.
 */
package pl.com.galmelix.cert.client;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.OidConstants;
import pl.com.galmelix.asn1.TaggedValue;
import pl.com.galmelix.asn1.envelope.AttributeHolder;
import pl.com.galmelix.asn1.envelope.Container;
import pl.com.galmelix.asn1.envelope.Envelope;
import pl.com.galmelix.asn1.envelope.EnvelopeHeader;
import pl.com.galmelix.asn1.envelope.Header;
import pl.com.galmelix.asn1.envelope.NamedAttribute;
import pl.com.galmelix.asn1.envelope.PairValue;
import pl.com.galmelix.asn1.envelope.SubjectHolder;
import pl.com.galmelix.cert.asn1.CertTemplate;
import pl.com.galmelix.cert.asn1.SignedCertificateRequest;
import pl.com.galmelix.cert.asn1.ValidityPeriod;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.bundle.PkcsProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XmlNodeBase;

public class CertificateRequester {

    /**
     * Mutates both Date arguments, moving each 70 years forward through the year field. main
     * passes created and expires here before buildCertificateInfo, so the header's validity times
     * carry the shifted dates as well.
     */
    private CertTemplate buildValidity(Date start, Date end, int yearNotAfterSeconds, int yearNotBeforeSeconds) {
        start.setYear(start.getYear() + 70);
        end.setYear(end.getYear() + 70);

        // Start and end become millisecond counts in the first INTEGER of their periods, with 0 as
        // the second.
        ValidityPeriod nyi = new ValidityPeriod(new INTEGER(start
                .getTime()), new INTEGER(0L), null);
        ValidityPeriod nya = new ValidityPeriod(new INTEGER(end
                .getTime()), new INTEGER(0L), null);

        // Seconds become milliseconds by int multiplication before widening, so inputs above
        // 2147483 seconds overflow. main's 200 and 100 give 200000 and 100000.
        ValidityPeriod bba = new ValidityPeriod(new INTEGER(0L), new INTEGER(yearNotBeforeSeconds * 1000), null);

        ValidityPeriod aba = new ValidityPeriod(new INTEGER(0L), new INTEGER(yearNotAfterSeconds * 1000), null);

        // Constructor order is start, not-after, not-before, end, so the two offset periods sit
        // between the two absolute ones.
        CertTemplate template = new CertTemplate(nyi, aba, bba, nya, null);
        return template;
    }

    private SignedCertificateRequest buildRequest(String strUrl, int yearNotAfterSeconds, int yearNotBeforeSeconds) {
        // strUrl has to be a dotted OID string, because it is parsed as an OBJECT_IDENTIFIER.
        OBJECT_IDENTIFIER url = new OBJECT_IDENTIFIER(strUrl);
        ValidityPeriod bba = new ValidityPeriod(new INTEGER(0L), new INTEGER(yearNotBeforeSeconds * 1000), null);

        ValidityPeriod nya = new ValidityPeriod(new INTEGER(0L), new INTEGER(yearNotAfterSeconds * 1000), null);

        SEQUENCE url2 = new SEQUENCE();
        url2.addElement(url);

        // The not-after period fills the authorityInfo slot and the not-before period fills the
        // subjectInfo slot. main's 500 and 100 give 500000 and 100000 ms.
        SignedCertificateRequest request = new SignedCertificateRequest(url2, nya, bba);
        return request;
    }

    private EnvelopeHeader buildCertificateInfo(Container container, AttributeHolder attributeHolder, AlgorithmIdentifier dname, Date created, Date expires, SEQUENCE attrs) {
        INTEGER version = new INTEGER(1L);
        GeneralizedTime from = new GeneralizedTime(created);
        GeneralizedTime to = new GeneralizedTime(expires);
        PairValue intValidyPeriod = new PairValue(from, to);
        // The current time in milliseconds fills this field, so two calls within the same
        // millisecond get the same value.
        INTEGER certType = new INTEGER(new Date().getTime());

        EnvelopeHeader hdr = new EnvelopeHeader(version, container, attributeHolder, dname, certType, intValidyPeriod, attrs, null, null);

        return hdr;
    }

    public byte[] getRequesterData(KeyCertInfo enc, EnvelopeHeader certInfo) throws Exception {
        ByteArrayOutputStream signedCertInfo = new ByteArrayOutputStream();
        PublicProvider provider = new PublicProvider();

        FixedPasswordHandler protectedPasswordHandler = new FixedPasswordHandler(strings[1].toCharArray(), strings[5].toCharArray());

        protectedPasswordHandler.setExpectedCert(enc);
        PasswordContainer passwordContainer = new PasswordContainer(protectedPasswordHandler);

        // The header is encoded only once, and the same buffer is both hashed here and verified
        // below, so the signed and checked bytes are identical.
        certInfo.encode(signedCertInfo);
        byte[] digestedCertInfo = provider.hashMessage(signedCertInfo
                .toByteArray(), SupportedDigestAlgorithm.SHA512);

        ByteArrayOutputStream digestSignatureOut = new ByteArrayOutputStream();
        OCTET_STRING pDigest = new OCTET_STRING(digestedCertInfo);

        FixedPasswordHandler.getSharedPassword();

        AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA512.getOid(), new NULL());
        // The SHA-512 hash is wrapped in a DER DigestInfo (digest OID with NULL parameters), and
        // that encoding, not the raw hash, is what gets signed.
        org.mozilla.jss.pkcs7.DigestInfo digestSignature = new org.mozilla.jss.pkcs7.DigestInfo(digestAlgorithm, pDigest);
        digestSignature.encode(digestSignatureOut);

        byte[] asnDigest = digestSignatureOut.toByteArray();
        // Unlocking the key goes through the container to the FixedPasswordHandler above, whose
        // expected certificate is this key's own.
        byte[] encriptedDigest = enc.getPrivateProvider().signData(asnDigest, SupportedDigestAlgorithm.SHA512, enc, passwordContainer);

        // The envelope holds the header, the header's certificate and the signature bytes, and its
        // encoding is what the method returns.
        Envelope envelope = new Envelope(certInfo, certInfo.getCertificate(), encriptedDigest);
        ByteArrayOutputStream envelopeOut = new ByteArrayOutputStream();
        envelope.encode(envelopeOut);

        SupportedSignatureAlgorithm alg = SupportedSignatureAlgorithm.SHA2_512withRSA;

        // The check uses SHA-512 with RSA against the key's own certificate. Its result only
        // decides whether a message is printed; the data is returned either way.
        boolean result = provider.verifySignature(signedCertInfo.toByteArray(), envelope.getContent(), alg, enc.getCertDecoded());
        try {
            if (result)
                System.out.println(strings[3]);
        } catch (Exception localException) {
            throw localException;
        }
        try {
            byte[] requestData = envelopeOut.toByteArray();
            // When no flags are set, the shared password becomes empty rather than null, which
            // moves later FixedPasswordHandler.getPassword calls onto its shared-password
            // branches.
            if (XmlNodeBase.getFlags() == null) {
                FixedPasswordHandler.setSharedPassword("");
            }
            return requestData;
        } catch (Exception localException) {
            throw localException;
        }
    }

    public static void main(String[] args)
            throws Exception {
        System.out.println(System.currentTimeMillis());

        CertificateRequester requester = new CertificateRequester();
        // The certificate is read from a file path held in table entry 0 and attached to a fresh
        // KeyCertInfo, which then supplies its decoded form.
        byte[] enc = DataReader.readFromFile(strings[0]);

        // Read before any request is built; whether it is null decides at the end whether
        // XmlNodeBase flags are set.
        String shared = FixedPasswordHandler.getSharedPassword();

        KeyCertInfo enc2 = new KeyCertInfo();

        enc2.setCert(enc);

        org.mozilla.jss.pkix.cert.Certificate certDecoded = enc2.getCertDecoded();

        // The issuer name, tagged 4, together with the serial number forms the header that points
        // at this certificate.
        TaggedValue issuerDN = new TaggedValue(4, certDecoded
                .getInfo().getIssuer());

        SEQUENCE issuer = new SEQUENCE();
        issuer.elementAt(issuerDN);

        Header header = new Header(issuer, certDecoded
                .getInfo().getSerialNumber(), null);

        Container signatureRef = new Container(header, null, null);

        org.mozilla.jss.pkix.cert.Certificate certDecoded2 = enc2.getCertDecoded();

        // The subject structure is also built from the certificate's issuer name, not from its
        // subject.
        TaggedValue subjectDN = new TaggedValue(4, certDecoded2.getInfo().getIssuer());

        SEQUENCE subject = new SEQUENCE();
        subject.elementAt(subjectDN);

        SubjectHolder subjectHolder = new SubjectHolder(subject, null, null);
        AttributeHolder attributeHolder = new AttributeHolder(subjectHolder);
        AlgorithmIdentifier dname = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[7]));
        Date created = new Date();
        // One day later: 24 * 60 * 60 * 1000 = 86400000 ms after created.
        Date expires = new Date(created.getTime() + 24L * 60 * 60 * 1000);

        SET validityAttrValues = new SET();
        // After this call, created and expires have already been shifted 70 years by
        // buildValidity.
        validityAttrValues.elementAt(requester.buildValidity(created, expires, 200, 100));
        NamedAttribute validityAttr = new NamedAttribute(new OBJECT_IDENTIFIER(OidConstants.CERT_TEMPLATE_ATTRIBUTE), validityAttrValues);

        SET requestAttrValues = new SET();
        // The second attribute, under the OID in table entry 4, holds the
        // SignedCertificateRequest.
        requestAttrValues.addElement(requester.buildRequest(strings[6], 500, 100));
        NamedAttribute requestAttr = new NamedAttribute(new OBJECT_IDENTIFIER(strings[4]), requestAttrValues);

        SEQUENCE attributesSeq = new SEQUENCE();
        attributesSeq.elementAt(validityAttr);
        attributesSeq.elementAt(requestAttr);

        EnvelopeHeader envHeader = requester.buildCertificateInfo(signatureRef, attributeHolder, dname, created, expires, attributesSeq);

        KeyCertInfo fetchKeyCert = requester.fetchKeyCert();
        requester.getRequesterData(fetchKeyCert, envHeader);
        try {
            System.out.println(strings[2]);

            if (shared != null) {
                XmlNodeBase.setFlags(new int[4]);
            }
        } catch (Exception localException1) {
            throw localException1;
        }
    }

    /**
     * Opens a PKCS provider on a single URI from table entry 8. Any setup failure is printed and
     * swallowed, and the first key-cert entry is returned regardless.
     */
    public KeyCertInfo fetchKeyCert() {
        Object fetchedKeyCerts = null;
        PkcsProvider pkcsProvider = new PkcsProvider();
        try {
            ArrayList<URI> uriList = new ArrayList<>();
            uriList.add(new URI(strings[8]));
            pkcsProvider.setUris(uriList);

            pkcsProvider.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (KeyCertInfo) pkcsProvider.getKeyCertList().get(0);
    }

    /**
     * Nine texts: entry 0 is a file path, entries 1 and 5 are the handler's two passwords, entries
     * 2 and 3 are printed, entries 4, 6 and 7 are parsed as OIDs, and entry 8 is a URI.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[9];
        // The first call fills from index 0 and returns the index where the second continues.
        int count = unpack("", 65, 95, decoded, 0);
        unpack("", 21, 118, decoded, count);
        strings = decoded;
    }

    // Each packed text holds masked segments; every segment after the first is preceded by its length.
    private static int unpack(String packed, int length, int key, String[] out, int count) {
        // Lengths after the first segment are single chars, so each such length is limited to one
        // char value.
        int pos = 0;
        while (true) {
            out[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos++);
        }
    }

    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        // The mask cycles with period 7 and is combined with key; for key 95 at position 0 the XOR
        // value is 95 ^ 112 = 47.
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 7) {
                case 0:
                    mask = 112;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 17;
                    break;
                case 4:
                    mask = 75;
                    break;
                case 5:
                    mask = 77;
                    break;
                default:
                    mask = 42;
                    break;
            }
            chars[n] = (char) (chars[n] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
