package pl.com.galmelix.xml.signing;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.document.UnsignedSignatureInfo;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.localstore.CrlEntry;
import pl.com.galmelix.localstore.OcspEntry;
import pl.com.galmelix.localstore.RevocationEntry;
import pl.com.galmelix.localstore.RevocationKind;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Part;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.Envelope;
import pl.com.galmelix.xml.elements.entries.ArchiveTimeStampEntry;
import pl.com.galmelix.xml.elements.entries.CellItem;
import pl.com.galmelix.xml.elements.entries.RefsTimeStampEntry;
import pl.com.galmelix.timestamp.TimeStampClient;
import org.w3c.dom.Node;
import java.util.Arrays;
import pl.com.galmelix.xml.document.TextElement;
import pl.com.galmelix.xml.dsig.X509IssuerSerial;
import pl.com.galmelix.xml.elements.CertificateDigest;
import pl.com.galmelix.xml.elements.CertificateId;
import pl.com.galmelix.xml.elements.FooterDef;
import pl.com.galmelix.xml.elements.HeaderDef;
import pl.com.galmelix.xml.elements.ObjectContent;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.xades.Cert;
import pl.com.galmelix.xml.xades.CertificateValue;
import pl.com.galmelix.xml.xades.CrlValue;
import pl.com.galmelix.xml.xades.CrlValues;
import pl.com.galmelix.xml.xades.OcspValue;
import pl.com.galmelix.xml.xades.OcspValues;
import pl.com.galmelix.xml.xades.SignaturePolicyIdentifier;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import pl.com.galmelix.xml.xades.StringElement;

/**
 * Builds the XAdES properties that refer to the signer's certificate and its validation data. No
 * part holds it; written from its callers, 017's {@link XadesSigner} (signing certificate of the
 * signed properties; certificate and revocation values and references of XAdES-C) and
 * {@link XadesSigner3} (the signed properties it reports; the input of the XAdES-A archive
 * time-stamp), with the members they call. The signer's KeyInfo is {@link KeyInfoBuilder}'s.
 */
public class SignatureBuilder {

    /** A reference to the signer's certificate (Cert): its digest, issuer and serial number. */
    public static Cert buildCertificateReference(KeyCertInfo keyCertInfo, CryptoProvider2 publicProvider,
            SupportedDigestAlgorithm digestAlgorithm) throws ProviderException, CertificateException {
        byte[] encoded = keyCertInfo.getCert();
        return certificateReference(encoded, publicProvider.binToB64(publicProvider.hashMessage(encoded, digestAlgorithm)),
                digestAlgorithm);
    }

    /** The certificates of the path, each encapsulated (CertificateValues). */
    public static CertificateId buildCertificateList(List<Certificate> certificates) {
        CertificateId result = new CertificateId();
        for (Certificate certificate : certificates) {
            CertificateValue value = new CertificateValue();
            value.setBase64(Base64.getEncoder().encodeToString(ASN1Util.encode(certificate)));
            result.getCertificates().add(value);
        }
        return result;
    }

    /** References to the certificates of the path (CompleteCertificateRefs). */
    public static HeaderDef buildCertificateChain(List<Certificate> certificates, SupportedDigestAlgorithm digestAlgorithm)
            throws NoSuchAlgorithmException, CertificateException {
        HeaderDef result = new HeaderDef();
        for (Certificate certificate : certificates) {
            byte[] encoded = ASN1Util.encode(certificate);
            result.getCertificates().add(certificateReference(encoded, digest(encoded, digestAlgorithm), digestAlgorithm));
        }
        return result;
    }

    /** The CRLs and OCSP responses of the path, each encapsulated (RevocationValues). */
    public static CertificateDigest buildRevocationData(List<RevocationEntry> entries) throws Exception {
        CrlValues crls = new CrlValues();
        OcspValues ocsps = new OcspValues();
        for (RevocationEntry entry : entries) {
            if (entry.getKind() == RevocationKind.CRL) {
                CrlValue value = new CrlValue();
                value.setBase64(Base64.getEncoder().encodeToString(((CrlEntry) entry).getResponder().getEncoded()));
                crls.getValues().add(value);
            } else {
                OcspValue value = new OcspValue();
                value.setBase64(Base64.getEncoder().encodeToString(((OcspEntry) entry).getResponse().toByteArray()));
                ocsps.getValues().add(value);
            }
        }
        CertificateDigest result = new CertificateDigest();
        if (!crls.getValues().isEmpty()) {
            result.setCrlValues(crls);
        }
        if (!ocsps.getValues().isEmpty()) {
            result.setOcspValues(ocsps);
        }
        return result;
    }

    /**
     * References to the CRLs and OCSP responses of the path (CompleteRevocationRefs): the digest of
     * each encapsulated value, in the order {@link #buildRevocationData} wrote them, with the CRL's
     * issuer and issue time or the response's responder and production time.
     */
    public static FooterDef buildValidationData(List<RevocationEntry> entries, CertificateDigest values,
            SupportedDigestAlgorithm digestAlgorithm) throws NoSuchAlgorithmException, InvalidBERException {
        FooterDef result = new FooterDef();
        int crl = 0;
        int ocsp = 0;
        for (RevocationEntry entry : entries) {
            DigestMethod method = new DigestMethod();
            method.setValue(digestAlgorithm.getXMLDSIGConstant());
            TextElement digestValue = new TextElement();
            if (entry.getKind() == RevocationKind.CRL) {
                digestValue.setText(digest(Base64.getDecoder().decode(values.getCrlValues().getValues().get(crl++).getBase64()),
                        digestAlgorithm));
                CrlEntry crlEntry = (CrlEntry) entry;
                result.addCrlRef(method, digestValue, crlEntry.getResponder().getIssuerDN().getName(),
                        FileUtils.formatDate(crlEntry.getResponder().getThisUpdate()));
            } else {
                digestValue.setText(digest(Base64.getDecoder().decode(values.getOcspValues().getValues().get(ocsp++).getBase64()),
                        digestAlgorithm));
                OcspEntry ocspEntry = (OcspEntry) entry;
                result.addOcspRef(ocspEntry.getResponder() == null ? null : ocspEntry.getResponder().getRFC1485(),
                        ocspEntry.getNonce() == null ? null : FileUtils.formatDate(ocspEntry.getNonce().toDate()), method,
                        digestValue);
            }
        }
        return result;
    }

    /**
     * The signed signature properties as the signing result reports them: one attribute a property
     * (the signing time, each signing certificate, the signature policy, the claimed roles), each
     * with its element as written.
     */
    public static AttributesWrapper[] buildSignatureDetails(ObjectContent signedProperties) {
        List<AttributesWrapper> result = new ArrayList<AttributesWrapper>();
        SignedSignatureProperties properties = signedProperties == null ? null : signedProperties.getSignedSignatureProperties();
        if (properties == null) {
            return new AttributesWrapper[0];
        }
        if (properties.getSigningTime() != null) {
            result.add(new AttributesWrapper("SigningTime", properties.getSigningTime().getValue(),
                    written(properties.getSigningTime().render("", "", "UTF-8"))));
        }
        if (properties.getSigningCertificate() != null) {
            for (Cert cert : properties.getSigningCertificate().getCertificates()) {
                String value = cert.getIssuerSerial() == null ? "" : cert.getIssuerSerial().getIssuerName() + ", "
                        + cert.getIssuerSerial().getSerialNumber().getText();
                result.add(new AttributesWrapper("SigningCertificate", value, written(cert.render("", "", "UTF-8"))));
            }
        }
        SignaturePolicyIdentifier policy = properties.getSignaturePolicyIdentifier();
        if (policy != null) {
            String value = policy.getPolicyId() != null && policy.getPolicyId().getIdentifier() != null
                    && policy.getPolicyId().getIdentifier().getIdentifier() != null
                            ? policy.getPolicyId().getIdentifier().getIdentifier().getValue() : "";
            result.add(new AttributesWrapper("SignaturePolicyIdentifier", value, written(policy.render("", "", "UTF-8"))));
        }
        if (properties.getSignerRole() != null && properties.getSignerRole().getClaimedRoles() != null) {
            result.add(new AttributesWrapper("SignerRole", String.join(", ", properties.getSignerRole().getClaimedRoles().getRoles()),
                    written(properties.getSignerRole().render("", "", "UTF-8"))));
        }
        return result.toArray(new AttributesWrapper[result.size()]);
    }

    /**
     * The signature time-stamps of a signature read back (the SignatureTimeStamp elements of its
     * unsigned signature properties), each canonicalized, one after the other.
     */
    public static String canonicalizeReferences(XadesSignature signature, CanonicalizationMethods canonicalization)
            throws Exception {
        StringBuilder result = new StringBuilder();
        for (Object reference : signature.getReferences()) {
            SignatureElement qualifying = ((Part) reference).getSignature();
            if (qualifying == null || qualifying.getQualifyingProperties() == null
                    || qualifying.getQualifyingProperties().getTemplate() == null) {
                continue;
            }
            for (Object timeStamp : qualifying.getQualifyingProperties().getTemplate().getSections()) {
                if (((XmlNodeHolder) timeStamp).getNode() != null) {
                    result.append(XmlUtils.canonicalizeToString(canonicalization, ((XmlNodeHolder) timeStamp).getNode()));
                }
            }
        }
        return result.toString();
    }

    /**
     * Feeds the data of each reference of the signature's SignedInfo to the digest, in order: the
     * data a reference wrapper of the properties holds for its URI, else what the reference points at.
     */
    public static void digestSignedInfo(XadesSignature signature, VerifyingProperties properties, MessageDigest digest)
            throws Exception {
        for (Property reference : signature.getKeyInfo().getEntries()) {
            byte[] data = null;
            if (properties.getReferenceWrappers() != null) {
                for (ReferenceWrapper wrapper : properties.getReferenceWrappers()) {
                    String path = reference.getUri() == null ? null : reference.getUri().getPath();
                    if (path != null && !path.isEmpty() && wrapper.getUri() != null
                            && wrapper.getUri().getPath() != null && wrapper.getUri().getPath().endsWith(path)) {
                        data = wrapper.getData();
                    }
                }
            }
            ReferenceDigester.updateDigestWithData(digest, signature, reference, data, null, properties);
        }
    }

    private static String written(byte[] xml) {
        return new String(xml, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static Cert certificateReference(byte[] encoded, String digest, SupportedDigestAlgorithm digestAlgorithm)
            throws CertificateException {
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
        DigestMethod method = new DigestMethod();
        method.setValue(digestAlgorithm.getXMLDSIGConstant());
        TextElement value = new TextElement();
        value.setText(digest);
        StringElement serial = new StringElement();
        serial.setText(certificate.getSerialNumber().toString());
        X509IssuerSerial issuerSerial = new X509IssuerSerial();
        issuerSerial.setIssuerName(certificate.getIssuerX500Principal().getName(X500Principal.RFC2253));
        issuerSerial.setSerialNumber(serial);
        Cert result = new Cert();
        result.setDigestMethod(method);
        result.setDigestValue(value);
        result.setIssuerSerial(issuerSerial);
        return result;
    }

    private static String digest(byte[] data, SupportedDigestAlgorithm digestAlgorithm) throws NoSuchAlgorithmException {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance(digestAlgorithm.toString()).digest(data));
    }

    /** The signature's XAdES qualifying properties: those of the first of its objects that holds them, or null. */
    public static SignatureElement getSignatureElement(XadesSignature signature) {
        for (Object item : signature.getReferences()) {
            SignatureElement element = ((Part) item).getSignature();
            if (element != null) {
                return element;
            }
        }
        return null;
    }

    /** The data an enveloping signature holds: the payload of its data object with that Id (the first one if null). */
    public static byte[] extractContent(XadesSignature[] signatures, int index, String objectId) {
        for (Object item : signatures[index].getReferences()) {
            Part part = (Part) item;
            if (part.getSignature() == null && part.getPayload() != null
                    && (objectId == null || objectId.equals(part.getLabel()))) {
                return part.getPayload();
            }
        }
        return null;
    }

    /** The enveloped data of a signature, written to a temporary file. */
    public static File extractContentFile(XadesSignature signature) throws IOException {
        File file = FileUtils.createTempFile();
        byte[] content = extractContent(new XadesSignature[] { signature }, 0, null);
        Files.write(file.toPath(), content == null ? new byte[0] : content);
        return file;
    }

    /** The DER of the first X509Certificate in the signature's ds:KeyInfo, or null. */
    public static byte[] getSigningCertificateBytes(XadesSignature signature) {
        UnsignedSignatureInfo keyInfo = signature.getSignedProperties();
        if (keyInfo == null || !(keyInfo.getNode() instanceof Element)) {
            return null;
        }
        NodeList certificates = ((Element) keyInfo.getNode()).getElementsByTagNameNS("*", "X509Certificate");
        return certificates.getLength() == 0 ? null
                : Base64.getMimeDecoder().decode(certificates.item(0).getTextContent().trim());
    }

    /** The signature's ds:X509Data (the certificates of its KeyInfo), or null. */
    public static Envelope getX509Data(XadesSignature signature) throws Exception {
        Node data = keyInfoElement(signature, "X509Data");
        return data == null ? null : Envelope.parse(data);
    }

    /** The issuer and serial number of the signer's certificate its KeyInfo names, or null. */
    public static X509IssuerSerial getIssuerSerial(XadesSignature signature) {
        Node issuerSerial = keyInfoElement(signature, "X509IssuerSerial");
        return issuerSerial == null ? null : X509IssuerSerial.parse(issuerSerial);
    }

    private static Node keyInfoElement(XadesSignature signature, String localName) {
        UnsignedSignatureInfo keyInfo = signature.getSignedProperties();
        if (keyInfo == null || !(keyInfo.getNode() instanceof Element)) {
            return null;
        }
        NodeList found = ((Element) keyInfo.getNode()).getElementsByTagNameNS("*", localName);
        return found.getLength() == 0 ? null : found.item(0);
    }

    /** The signature's SignatureValue element, canonicalized. */
    public static String canonicalizeSignatureValue(XadesSignature signature, CanonicalizationMethods canonicalization)
            throws Exception {
        return XmlUtils.canonicalizeToString(canonicalization, signature.getObjectInfo().getNode());
    }

    /**
     * What a SigAndRefsTimeStamp covers: the SignatureValue, then the signature time-stamps and the
     * certificate and revocation references in the order of the unsigned properties, each
     * canonicalized with the time-stamp's method.
     */
    public static String canonicalizeSigAndRefsTimeStampInput(XadesSignature signature, CellItem timeStamp)
            throws Exception {
        CanonicalizationMethods canonicalization = canonicalization(timeStamp.getCanonicalizationMethod());
        return canonicalizeSignatureValue(signature, canonicalization) + canonicalizeProperties(signature,
                canonicalization, "SignatureTimeStamp", "CompleteCertificateRefs", "CompleteRevocationRefs",
                "AttributeCertificateRefs", "AttributeRevocationRefs");
    }

    /** What a RefsOnlyTimeStamp covers: the certificate and revocation references, canonicalized, in order. */
    public static String canonicalizeRefsOnlyTimeStampInput(XadesSignature signature, RefsTimeStampEntry timeStamp)
            throws Exception {
        return canonicalizeProperties(signature, canonicalization(timeStamp.getCanonicalizationMethod()), "CompleteCertificateRefs",
                "CompleteRevocationRefs", "AttributeCertificateRefs", "AttributeRevocationRefs");
    }

    /**
     * The digest an ArchiveTimeStamp covers, in the digest algorithm of its token: the data of each
     * reference, the SignedInfo, SignatureValue and KeyInfo, each unsigned signature property before
     * the time-stamp and each ds:Object but the one with the qualifying properties; null where the
     * time-stamp is not among the signature's unsigned properties.
     */
    public static byte[] computeArchiveTimeStampDigest(XadesSignature signature, ArchiveTimeStampEntry timeStamp,
            VerifyingProperties properties) throws Exception {
        byte[] token = Base64.getMimeDecoder().decode(timeStamp.getDigestValue().getValue());
        MessageDigest digest = MessageDigest.getInstance(TimeStampClient.readDigestAlgorithm(token).toString());
        CanonicalizationMethods canonicalization = canonicalization(timeStamp.getCanonicalizationMethod());
        digestSignedInfo(signature, properties, digest);
        digest.update(XmlUtils.canonicalize(canonicalization, signature.getKeyInfo().getNode()));
        digest.update(XmlUtils.canonicalize(canonicalization, signature.getObjectInfo().getNode()));
        if (signature.getSignedProperties() != null && signature.getSignedProperties().getNode() != null) {
            digest.update(XmlUtils.canonicalize(canonicalization, signature.getSignedProperties().getNode()));
        }
        boolean found = false;
        for (Node property : unsignedProperties(signature)) {
            if (property == timeStamp.getNode()) {
                found = true;
                break;
            }
            digest.update(XmlUtils.canonicalize(canonicalization, property));
        }
        if (!found) {
            return null;
        }
        for (Object item : signature.getReferences()) {
            Part part = (Part) item;
            if (part.getSignature() == null && part.getNode() != null) {
                digest.update(XmlUtils.canonicalize(canonicalization, part.getNode()));
            }
        }
        return digest.digest();
    }

    private static CanonicalizationMethods canonicalization(CanonicalizationMethod method) {
        return method == null ? CanonicalizationMethods.C14N_OMMIT_COMMENTS
                : CanonicalizationMethods.fromAlgorithm(method.getValue());
    }

    /** The unsigned signature properties with one of the names, canonicalized, in document order. */
    private static String canonicalizeProperties(XadesSignature signature, CanonicalizationMethods canonicalization,
            String... names) throws Exception {
        StringBuilder result = new StringBuilder();
        for (Node property : unsignedProperties(signature)) {
            if (Arrays.asList(names).contains(property.getLocalName())) {
                result.append(XmlUtils.canonicalizeToString(canonicalization, property));
            }
        }
        return result.toString();
    }

    /** The elements of the signature's UnsignedSignatureProperties, in document order. */
    private static List<Node> unsignedProperties(XadesSignature signature) {
        List<Node> result = new ArrayList<Node>();
        SignatureElement element = getSignatureElement(signature);
        if (element == null || element.getQualifyingProperties() == null
                || element.getQualifyingProperties().getTemplate() == null) {
            return result;
        }
        NodeList children = element.getQualifyingProperties().getTemplate().getNode().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                result.add(children.item(i));
            }
        }
        return result;
    }

    /** A wrapper for each ds:Reference of the signed info to the signed data: its Id, URI and type; an empty URI is the enveloping document. */
    public static List<ReferenceWrapper> getReferenceWrappers(XadesSignature signature) {
        return referenceWrappers(signature, false);
    }

    /** A wrapper for each ds:Reference of the signed info to the XAdES signed properties. */
    public static List<ReferenceWrapper> getAdditionalReferenceWrappers(XadesSignature signature) {
        return referenceWrappers(signature, true);
    }

    private static List<ReferenceWrapper> referenceWrappers(XadesSignature signature, boolean properties) {
        List<ReferenceWrapper> wrappers = new ArrayList<ReferenceWrapper>();
        for (Property reference : signature.getKeyInfo().getEntries()) {
            boolean propertyReference = reference.getType() != null && reference.getType().endsWith("#SignedProperties");
            if (propertyReference != properties) {
                continue;
            }
            ReferenceWrapper wrapper = new ReferenceWrapper(reference.getUri());
            wrapper.setId(reference.getId());
            wrapper.setType(reference.getType());
            String uri = reference.getUri() == null ? "" : reference.getUri().toString();
            wrapper.setEnveloped(uri.isEmpty());
            wrapper.setDetached(!uri.isEmpty() && !uri.startsWith("#"));
            wrappers.add(wrapper);
        }
        return wrappers;
    }
}
