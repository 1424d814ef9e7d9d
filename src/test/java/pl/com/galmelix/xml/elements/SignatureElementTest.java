package pl.com.galmelix.xml.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import pl.com.galmelix.xml.XmlNodeHolder;

import pl.com.galmelix.xml.xades.CrlValue;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import pl.com.galmelix.xml.xades.SigningTime;

class SignatureElementTest {

    /** Loading the element base sets the obfuscator's guard, which the other jobs' classes test; the next test starts unset. */
    @AfterAll
    static void unsetGuard() {
        // Runs once after the class, so later classes start with the guard unset at 0.
        XmlNodeHolder.setGuard(0);
    }

    /**
     * The namespace URIs must match exactly, because a namespace-aware parse binds each prefix to
     * its URI. The SigningTime and the serial 4660 are read back as text.
     */
    private static final String SIGNED_PROPERTIES = "<xades:QualifyingProperties"
            + " xmlns:xades=\"http://uri.etsi.org/01903/v1.3.2#\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">"
            + "<xades:SignedProperties><xades:SignedSignatureProperties>"
            + "<xades:SigningTime>2026-12-13T01:00:00Z</xades:SigningTime>"
            + "<xades:SigningCertificate><xades:Cert><xades:CertDigest>"
            + "<ds:DigestMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#sha256\"/><ds:DigestValue>q80=</ds:DigestValue>"
            + "</xades:CertDigest><xades:IssuerSerial><ds:X509IssuerName>CN=Test CA</ds:X509IssuerName>"
            + "<ds:X509SerialNumber>4660</ds:X509SerialNumber></xades:IssuerSerial></xades:Cert></xades:SigningCertificate>"
            + "<xades:SignaturePolicyIdentifier><xades:SignaturePolicyId><xades:SigPolicyId>"
            + "<xades:Identifier Qualifier=\"OIDAsURN\">urn:oid:1.2.3.4</xades:Identifier></xades:SigPolicyId>"
            + "<xades:SigPolicyHash><ds:DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/>"
            + "<ds:DigestValue>AAAA</ds:DigestValue></xades:SigPolicyHash></xades:SignaturePolicyId></xades:SignaturePolicyIdentifier>"
            + "<xades:SignerRole><xades:ClaimedRoles><xades:ClaimedRole>Prezes</xades:ClaimedRole></xades:ClaimedRoles></xades:SignerRole>"
            + "</xades:SignedSignatureProperties><xades:SignedDataObjectProperties>"
            + "<xades:DataObjectFormat ObjectReference=\"#Reference1\"><xades:MimeType>text/plain</xades:MimeType></xades:DataObjectFormat>"
            + "</xades:SignedDataObjectProperties></xades:SignedProperties></xades:QualifyingProperties>";

    /**
     * The signed properties as the verifier and the signature helper read them: signing time, the
     * signing certificate's serial number, the policy and its hash, the role, the data object's format.
     */
    @Test
    void readsTheSignedPropertiesTheSignersWrite() throws Exception {
        // The reader yields SignedProperties as one object. Its two halves, the signature
        // properties and the data object properties, are checked separately below.
        ObjectContent signed = SignatureElement.parse(parse(SIGNED_PROPERTIES)).getSignedProperties();
        SignedSignatureProperties properties = signed.getSignedSignatureProperties();
        assertEquals("2026-12-13T01:00:00Z", properties.getSigningTime().getValue());
        // The serial number is kept as text, so it is compared as the string "4660" and not as a
        // number.
        assertEquals("4660", properties.getSigningCertificate().getCertificates().get(0).getIssuerSerial()
                .getSerialNumber().getText());
        assertEquals("http://www.w3.org/2001/04/xmlenc#sha256",
                properties.getSigningCertificate().getCertificates().get(0).getDigestMethod().getValue());
        assertEquals("urn:oid:1.2.3.4", properties.getSignaturePolicyIdentifier().getPolicyId().getIdentifier()
                .getIdentifier().getValue());
        assertEquals("OIDAsURN", properties.getSignaturePolicyIdentifier().getPolicyId().getIdentifier()
                .getIdentifier().getQualifier());
        assertEquals("AAAA", properties.getSignaturePolicyIdentifier().getPolicyId().getHash().getDigestValue().getText());
        assertEquals("Prezes", properties.getSignerRole().getClaimedRoles().getRoles().get(0));
        // ObjectReference is compared through toString, so the leading # of the same-document
        // reference stays part of the value.
        assertEquals("#Reference1", signed.getSignedDataObjectProperties().getDataObjectFormat().getObjectReference()
                .toString());
        assertEquals("text/plain", signed.getSignedDataObjectProperties().getDataObjectFormat().getMimeType().getText());
    }

    /**
     * A signature time-stamp as the time-stamping adapter adds it: the Include naming the signature
     * value and the encapsulated token with its Id.
     */
    @Test
    void readsASignatureTimeStamp() throws Exception {
        // The second argument, 0, is passed as it is.
        SectionDef timeStamp = SectionDef.parse(parse("<xades:SignatureTimeStamp"
                + " xmlns:xades=\"http://uri.etsi.org/01903/v1.3.2#\"><xades:Include URI=\"#Value1\"/>"
                + "<xades:EncapsulatedTimeStamp Id=\"TS1\">MIIB</xades:EncapsulatedTimeStamp></xades:SignatureTimeStamp>"), 0);
        // The Include names the signature value by fragment, and toString keeps the #.
        assertEquals("#Value1", timeStamp.getIncludes().get(0).getUri().toString());
        // getDigestValue here yields the EncapsulatedTimeStamp: its Id and its base64 text come
        // back unchanged, without decoding.
        assertEquals("TS1", timeStamp.getDigestValue().getId());
        assertEquals("MIIB", timeStamp.getDigestValue().getValue());
    }

    /** Writing the signed signature properties the signer builds stops where the XML writer loads its hidden table. */
    @Test
    void writingTheSignedPropertiesStopsAtTheWritersTable() {
        SigningTime time = new SigningTime();
        time.setValue("2026-12-13T01:00:00Z");
        SignedSignatureProperties properties = new SignedSignatureProperties();
        properties.setSigningTime(time);
        // The prefix is given with its colon ("xades:"), and the encoding is given by name.
        assertStopsAt("pl.com.galmelix.xml.XmlWriter", () -> properties.render("xades:", "", "UTF-8"));
    }

    /**
     * Parses with namespace awareness and returns the root element, not the Document.
     */
    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /**
     * Unsigned properties only, holding one encapsulated CRL value. There is no whitespace between
     * tags, so every child node is an element.
     */
    private static final String QUALIFYING_PROPERTIES = "<xades:QualifyingProperties"
            + " xmlns:xades=\"http://uri.etsi.org/01903/v1.3.2#\">"
            + "<xades:UnsignedProperties><xades:UnsignedSignatureProperties><xades:RevocationValues>"
            + "<xades:CRLValues><xades:EncapsulatedCRLValue>AAECAw==</xades:EncapsulatedCRLValue></xades:CRLValues>"
            + "</xades:RevocationValues></xades:UnsignedSignatureProperties></xades:UnsignedProperties>"
            + "</xades:QualifyingProperties>";

    /**
     * The local store's source: a signature's revocation values, found under its unsigned signature
     * properties (whose own child names are hidden, so the template keeps its node as read).
     */
    @Test
    void readsTheRevocationValuesUnderTheUnsignedSignatureProperties() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element properties = factory.newDocumentBuilder().parse(new InputSource(new StringReader(QUALIFYING_PROPERTIES)))
                .getDocumentElement();

        // The template keeps the UnsignedSignatureProperties node itself. It is checked by local
        // name, which is set only because the parse is namespace aware.
        XmlTemplate unsigned = SignatureElement.parse(properties).getQualifyingProperties().getTemplate();
        assertEquals("UnsignedSignatureProperties", unsigned.getNode().getLocalName());
        // getFirstChild is the RevocationValues element and not a text node, because the test
        // string has no whitespace between tags.
        CertificateDigest revocationValues = CertificateDigest.parse(unsigned.getNode().getFirstChild(), 0);
        // The values list has a general element type, so the entry is cast to CrlValue. Its base64
        // text is compared undecoded.
        assertEquals("AAECAw==", ((CrlValue) revocationValues.getCrlValues().getValues().get(0)).getBase64());
    }
}
