package pl.com.galmelix.xml.signing;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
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
}
