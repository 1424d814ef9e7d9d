/*
 * Adds XAdES unsigned properties to an existing XML signature: a signature time stamp, complete
 * certificate and revocation references, and an archive time stamp followed by its time stamp
 * validation data. extend is the entry point. It decides from the signature type how far to go,
 * builds a DOM for the signature when it has none, and then calls addTimestamp,
 * addRevocationValues for the C types and addArchiveTimestamp for the A types, in that order,
 * because each later step reads the unsigned properties that the earlier ones created. One
 * RevocationChecker is shared by all steps: its verifyCertificate calls gather the valid
 * certificates and revocation entries from which the reference and value elements are built. New
 * elements are recorded in the object model and, where a DOM node is present, appended to it as
 * serialized XML.
 */
package pl.com.galmelix.xml.signing;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SignatureAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.validation.CertificateStatusException;
import pl.com.galmelix.crl.TimeStampClient;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.RevocationEntry;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.dsig.CanonicalizationMethodElement;
import pl.com.galmelix.xml.dsig.SignatureObject;
import pl.com.galmelix.xml.dsig.XmlSignature;
import pl.com.galmelix.xml.xades.CertificateValues;
import pl.com.galmelix.xml.xades.CompleteCertificateRefs;
import pl.com.galmelix.xml.xades.CompleteRevocationRefs;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStamp;
import pl.com.galmelix.xml.xades.Include;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.RevocationValues;
import pl.com.galmelix.xml.xades.SignatureTimeStamp;
import pl.com.galmelix.xml.xades.UnsignedProperties;
import pl.com.galmelix.xml.xades.UnsignedSignatureProperties;
import pl.com.galmelix.xml.xades.XadesTimeStamp;
import pl.com.galmelix.xml.xades.timestamps.ArchiveTimeStamp;
import pl.com.galmelix.xml.xades.timestamps.LegacyInclude;
import pl.com.galmelix.xml.xades.timestamps.LegacySignatureTimeStamp;
import pl.com.galmelix.xml.xades.timestamps.RefsOnlyTimeStamp;
import pl.com.galmelix.xml.xades.timestamps.SigAndRefsTimeStamp;
import pl.com.galmelix.xml.xades.timestamps.TimeStampValidationData;

/**
 * Every time stamp request here uses the inherited progress hooks, client configuration and
 * request context.
 */
public class XadesExtender extends SignatureAdapter
{
    /**
     * Filled once by the static initializer. Entries are used by position: as a message key, as
     * charset names for byte and String conversions, and as the property names and name prefixes
     * that the archive digest matches against.
     */
    private static final String[] TEXTS;

    // Decodes the packed text table.
    static {
        // The table has 24 slots, and count advances by one for each decoded chunk.
        String[] decoded = new String[24];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first part starts with a chunk length of 16 and key 8. Every later chunk length is
        // read from the packed text itself.
        int chunkLength = 16;
        int key = 8;
        boolean lastPart = false;
        // position starts at -1 because it is pre-incremented at the top of the loop, so the first
        // chunk begins at 0.
        int position = -1;
        while (true) {
            position++;
            // After a chunk, position points at the character that holds the next chunk length.
            // The increment at the top of the next pass steps over it: a 16-character first chunk
            // spans 0 to 15, its length character sits at 16, and the next chunk starts at 17.
            String chunk = packed.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the character index. For example, index 8
                // gives 8 % 7 = 1, which selects mask 3.
                switch (index % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 34;
                        break;
                    default:
                        mask = 87;
                        break;
                }
                // Each character is XORed with key ^ mask, so the same mask gives different
                // results in the two parts because their keys differ.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // The decoded strings are interned, so equal table entries share one instance.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // While packed text remains, the character at position gives the next chunk length and
            // decoding continues.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // The second part ends the loop. Running out of the first part instead switches to the
            // second, which uses chunk length 5 and key 77.
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 5;
            position = -1;
            key = 77;
            lastPart = true;
        }
        TEXTS = decoded;
    }

    /**
     * Returns the same signature object when no extension applies. Otherwise it returns the
     * extended signature, which is a freshly parsed instance if the input had no DOM node.
     */
    XmlSignature extend(XmlSignature signature, SigningProperties properties) throws PasswordException, Exception {
        // The checker is bound to these properties and to the current time, so certificate status
        // is judged as of this call.
        VerifyingProperties verifyingProperties = new VerifyingProperties();
        verifyingProperties.setLocalStore(properties.getLocalStore());
        verifyingProperties.setVerifyingDate(new GregorianCalendar().getTime());
        RevocationChecker certValidator = new RevocationChecker(verifyingProperties, properties.getPublicProvider(),
                verifyingProperties.getVerifyingDate(), null);
        SignatureType signatureType = properties.getSignatureType();
        boolean validated = false;
        // Types that are neither XAdES, ASiC-S XAdES nor enveloped come back untouched.
        if (!signatureType.isXAdES() && !signatureType.isASICSXAdES() && !signatureType.isEnveloped()) {
            return signature;
        }
        // Without a time stamp level nothing is added, so the reference and archive steps below
        // are reached only for types that also carry a time stamp.
        if (!signatureType.hasTimestamp()) {
            return signature;
        }
        // Elements can be appended only to a DOM. The signature is therefore serialized with sign,
        // parsed, and the signature element is located by its base URI and parsed again into a
        // node-backed XmlSignature.
        if (signature.getNode() == null) {
            Document document = XmlUtils.parseDocumentQuietly(signature.sign("", properties.getEncoding()));
            signature = XmlSignature.parse(XmlUtils.findNodeInDocument(signature.getBaseUri(), document));
        }
        // The signature time stamp goes in first. It also creates UnsignedProperties and
        // UnsignedSignatureProperties when missing, which addRevocationValues and
        // addArchiveTimestamp both dereference without checks. The returned wrapper is not used
        // here.
        addTimestamp(signature, certValidator, properties.getTimeStampingProperties(),
                verifyingProperties.getLocalStore());
        // Only the two C types get references. verifyCertificate must run before
        // getValidCertificates and getRevocationEntries are read, because those lists come from
        // that verification.
        if (signatureType == SignatureType.XAdES_C || signatureType == SignatureType.EPO_XAdES_C) {
            certValidator.verifyCertificate(properties.getKeyCertInfo().getCertDecoded(), true, 1, null);
            // Remembering that verification already ran keeps the A path from verifying the signer
            // certificate a second time.
            validated = true;
            addRevocationValues(signature, certValidator.getValidCertificates(), certValidator.getRevocationEntries(),
                    properties.getDigestAlgorithm());
        }
        // Everything below applies only to XAdES_A and EPO_XAdES_A.
        if (signatureType != SignatureType.XAdES_A && signatureType != SignatureType.EPO_XAdES_A) {
            return signature;
        }
        // The archive step gets its own properties: the same local store, a fresh verifying date,
        // the data location and the caller's time stamping settings.
        VerifyingProperties archiveProperties = new VerifyingProperties();
        archiveProperties.setLocalStore(properties.getLocalStore());
        archiveProperties.setVerifyingDate(new GregorianCalendar().getTime());
        archiveProperties.setSignatureFileLocation(properties.getDataLocation());
        archiveProperties.setTimeStampingProperties(properties.getTimeStampingProperties());
        // The archive step builds CertificateValues and RevocationValues from the checker's
        // collected lists, so the signer certificate must have been verified on this checker by
        // now.
        if (!validated) {
            certValidator.verifyCertificate(properties.getKeyCertInfo().getCertDecoded(), true, 1, null);
        }
        // The list is checked for null on every pass, so a null list skips the loop. Each wrapper
        // that has a data location gets that location's file name as its data key. This changes
        // the wrapper objects held by the caller's properties.
        for (int index = 0; properties.getReferenceWrappers() != null
                && index < properties.getReferenceWrappers().size(); index++) {
            URI dataLocation = ((ReferenceWrapper) properties.getReferenceWrappers().get(index)).getDataLocation();
            if (dataLocation != null) {
                ((ReferenceWrapper) properties.getReferenceWrappers().get(index))
                        .setDataKey(ByteUtils.getFileName(dataLocation));
            }
        }
        archiveProperties.setReferenceWrappers(properties.getReferenceWrappers());
        addArchiveTimestamp(signature, certValidator, archiveProperties);
        return signature;
    }

    /**
     * Requests a time stamp over the canonical SignatureValue element and merges it into the first
     * QualifyingProperties found among the signature's references. Returns the wrapper that
     * requestTimeStamp filled in.
     */
    public TimeStampingResultWrapper addTimestamp(XmlSignature signature, RevocationChecker certValidator,
            TimeStampingProperties properties, LocalStore store) throws NoSuchFieldException, CanonicalizationException,
            ProviderException, CertificateStatusException, PasswordException, IOException, URISyntaxException,
            XmlException, VerificationException, InvalidBERException, KeyGenerationException {
        // A new client is created per call from the given time stamping settings.
        TimeStampClient timeStampClient = new TimeStampClient(properties, clientConfiguration);
        TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
        PublicProvider provider = new PublicProvider();
        QualifyingProperties qualifyingProperties = null;
        // The first reference object with a non-null element wins. Any later QualifyingProperties
        // are ignored.
        for (int index = 0; index < signature.getReferences().size(); index++) {
            qualifyingProperties = ((SignatureObject) signature.getReferences().get(index)).getElement();
            if (qualifyingProperties != null) {
                break;
            }
        }
        // An empty reference list, or one with no QualifyingProperties, ends here with a
        // NoSuchFieldException whose text comes from MessageManager.
        if (qualifyingProperties == null) {
            throw new NoSuchFieldException(MessageManager.getMessage(TEXTS[23]));
        }
        startProgress(0);
        // The canonicalization method declared in SignedInfo is reused, so the stamped bytes
        // follow the same canonical form as the signed data.
        CanonicalizationMethods algorithm = CanonicalizationMethods
                .fromUri(signature.getSignedInfo().getCanonicalizationMethod().getAlgorithm());
        // These canonical bytes are hashed with the configured digest algorithm for the request,
        // and they are checked again against the returned token.
        byte[] canonicalValue = XmlUtils.canonicalize(algorithm, signature.getSignatureValue().getNode());
        org.mozilla.jss.pkcs7.ContentInfo token = timeStampClient.requestTimeStamp(
                provider.hashMessage(canonicalValue, properties.getDigestAlgorithm()), properties.getDigestAlgorithm(),
                wrapper, store, requestContext);
        stopProgress(0);
        // The token is verified before anything is added, so a failing time stamp leaves the
        // signature unchanged.
        timeStampClient.verifyTimeStamp(token, canonicalValue, certValidator, null);
        XadesTimeStamp timeStamp;
        // XAdES version 1 uses the legacy form: a LegacyInclude with a plain string URI, plus a
        // CanonicalizationMethod element.
        if (signature.getXadesVersion() == 1) {
            EncapsulatedTimeStamp encapsulated = new EncapsulatedTimeStamp();
            encapsulated.setId(XmlUtils.generateId());
            encapsulated.setValue(provider.binToB64(ASN1Utils.encode(token)));
            LegacyInclude include = new LegacyInclude();
            include.setUri("" + signature.getSignatureValue().getId());
            LegacySignatureTimeStamp legacyTimeStamp = new LegacySignatureTimeStamp();
            legacyTimeStamp.addInclude(include);
            legacyTimeStamp.setEncapsulatedTimeStamp(encapsulated);
            // The CanonicalizationMethod element is written only for algorithms other than
            // C14N_OMMIT_COMMENTS. With that algorithm the element is left out.
            if (algorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                CanonicalizationMethodElement method = new CanonicalizationMethodElement();
                method.setAlgorithm(algorithm.toString());
                legacyTimeStamp.setCanonicalizationMethod(method);
            }
            timeStamp = legacyTimeStamp;
        } else {
            // Other versions use Include with a URI object and no CanonicalizationMethod element.
            // new URI can throw URISyntaxException if the id does not form a valid URI.
            Include include = new Include();
            include.setUri(new URI("" + signature.getSignatureValue().getId()));
            EncapsulatedTimeStamp encapsulated = new EncapsulatedTimeStamp();
            encapsulated.setId(XmlUtils.generateId());
            encapsulated.setValue(provider.binToB64(ASN1Utils.encode(token)));
            SignatureTimeStamp signatureTimeStamp = new SignatureTimeStamp();
            signatureTimeStamp.setEncapsulatedTimeStamp(encapsulated);
            ArrayList includes = new ArrayList<>();
            includes.add(include);
            signatureTimeStamp.setIncludes(includes);
            timeStamp = signatureTimeStamp;
        }
        // These fresh one-element containers are used only when the existing properties lack that
        // level. Otherwise only timeStamp itself is merged.
        UnsignedSignatureProperties signatureProperties = new UnsignedSignatureProperties();
        ArrayList timeStamps = new ArrayList<>();
        timeStamps.add(timeStamp);
        signatureProperties.setSignatureTimeStamps(timeStamps);
        UnsignedProperties unsignedProperties = new UnsignedProperties();
        unsignedProperties.setUnsignedSignatureProperties(signatureProperties);
        // The DOM-backed merge has three cases, from the outermost level that is missing down to
        // adding one more time stamp. In each case the model is updated and the serialized XML is
        // appended with the qualifying properties' prefix and the owner document's encoding.
        if (qualifyingProperties.getNode() != null) {
            // The signature is backed by a DOM: the new elements are written into it as well.
            if (qualifyingProperties.getUnsignedProperties() == null) {
                // The whole new UnsignedProperties subtree is appended and then parsed back from
                // the appended node with the QualifyingProperties namespace, so its model objects
                // carry their DOM nodes.
                unsignedProperties = UnsignedProperties.fromNode(
                        XmlUtils.appendFragment(qualifyingProperties.getNode(),
                                unsignedProperties.serialize(qualifyingProperties.getPrefix(), "",
                                        qualifyingProperties.getNode().getOwnerDocument().getXmlEncoding())),
                        qualifyingProperties.getNamespace());
                qualifyingProperties.setUnsignedProperties(unsignedProperties);
                return wrapper;
            }
            // Here only UnsignedSignatureProperties is missing. The new element is appended and
            // its node is recorded so later steps can append to it.
            if (qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties() == null) {
                Node node = XmlUtils.appendFragment(qualifyingProperties.getUnsignedProperties().getNode(),
                        signatureProperties.serialize(qualifyingProperties.getPrefix(), "", qualifyingProperties
                                .getUnsignedProperties().getNode().getOwnerDocument().getXmlEncoding()));
                qualifyingProperties.getUnsignedProperties().setUnsignedSignatureProperties(signatureProperties);
                qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().setNode(node);
                return wrapper;
            }
            // When both containers exist, the time stamp joins the model list, and a missing list
            // is replaced by the new one-element list.
            ArrayList existing = qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
                    .getSignatureTimeStamps();
            if (existing == null) {
                qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
                        .setSignatureTimeStamps(timeStamps);
            } else {
                qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
                        .getSignatureTimeStamps().add(timeStamp);
            }
            // Only the new time stamp element is appended. Its node is set so that later
            // canonicalization, such as the archive digest, finds it in the document.
            if (timeStamp instanceof SignatureTimeStamp) {
                SignatureTimeStamp signatureTimeStamp = (SignatureTimeStamp) timeStamp;
                Node node = XmlUtils.appendFragment(
                        qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode(),
                        signatureTimeStamp.serialize(qualifyingProperties.getPrefix(), "",
                                qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
                                        .getNode().getOwnerDocument().getXmlEncoding()));
                signatureTimeStamp.setNode(node);
                return wrapper;
            }
            // Only the two time stamp kinds built above reach this point, so anything that is not
            // a SignatureTimeStamp is the legacy kind.
            LegacySignatureTimeStamp legacyTimeStamp = (LegacySignatureTimeStamp) timeStamp;
            Node node = XmlUtils.appendFragment(
                    qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode(),
                    legacyTimeStamp.serialize(qualifyingProperties.getPrefix(), "",
                            qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode()
                                    .getOwnerDocument().getXmlEncoding()));
            legacyTimeStamp.setNode(node);
            return wrapper;
        }
        // Without a DOM, the same three-level merge happens in the object model only.
        if (qualifyingProperties.getUnsignedProperties() == null) {
            qualifyingProperties.setUnsignedProperties(unsignedProperties);
            return wrapper;
        }
        if (qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties() == null) {
            qualifyingProperties.getUnsignedProperties().setUnsignedSignatureProperties(signatureProperties);
            return wrapper;
        }
        if (qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
                .getSignatureTimeStamps() == null) {
            qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
                    .setSignatureTimeStamps(timeStamps);
            return wrapper;
        }
        qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamps()
                .add(timeStamp);
        return wrapper;
    }

    /**
     * Attaches complete certificate and revocation references built from the given lists to the
     * first QualifyingProperties. It requires UnsignedProperties and UnsignedSignatureProperties
     * to exist already, as addTimestamp leaves them.
     */
    protected void addRevocationValues(XmlSignature signature, List<org.mozilla.jss.pkix.cert.Certificate> certificates,
            List<RevocationEntry> revocationEntries, SupportedDigestAlgorithm algorithm)
            throws ProviderException, CRLException, UnsupportedEncodingException, XmlException {
        QualifyingProperties qualifyingProperties = null;
        // The QualifyingProperties lookup matches the one in addTimestamp.
        for (int index = 0; index < signature.getReferences().size(); index++) {
            List references = signature.getReferences();
            qualifyingProperties = ((SignatureObject) ((ArrayList) references).get(index)).getElement();
            if (qualifyingProperties != null) {
                break;
            }
        }
        // Each reference carries digests computed with the given algorithm. The revocation
        // references are built from the entries together with RevocationValues created from the
        // same entries.
        CompleteCertificateRefs certificateRefs = KeyInfoFactory.createCompleteCertificateRefs(certificates,
                algorithm);
        CompleteRevocationRefs revocationRefs = KeyInfoFactory.createCompleteRevocationRefs(revocationEntries,
                KeyInfoFactory.createRevocationValues(revocationEntries), algorithm);
        // The model is updated before the DOM, so the references exist in the model even when no
        // node is present.
        qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
                .setCompleteCertificateRefs(certificateRefs);
        UnsignedSignatureProperties signatureProperties = qualifyingProperties.getUnsignedProperties()
                .getUnsignedSignatureProperties();
        signatureProperties.setCompleteRevocationRefs(revocationRefs);
        // Version 1 appends both elements at the end of the node. TEXTS[22] and TEXTS[6] serve as
        // charset names when the serialized bytes are turned into text.
        if (signature.getXadesVersion() == 1) {
            Node node = qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
            if (node != null) {
                XmlUtils.appendChildXml(node, new String(certificateRefs.serialize(qualifyingProperties.getPrefix(),
                        "", node.getOwnerDocument().getXmlEncoding()), TEXTS[22]));
                XmlUtils.appendChildXml(node, new String(revocationRefs.serialize(qualifyingProperties.getPrefix(),
                        "", node.getOwnerDocument().getXmlEncoding()), TEXTS[6]));
            }
            return;
        }
        // Other versions go through insertChildXml instead, which places the children according to
        // XmlUtils. Without a node, only the model changes.
        Node node = qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
        if (node == null) {
            return;
        }
        XmlUtils.insertChildXml(node, new String(certificateRefs.serialize(qualifyingProperties.getPrefix(), "",
                node.getOwnerDocument().getXmlEncoding()), TEXTS[6]));
        XmlUtils.insertChildXml(node, new String(revocationRefs.serialize(qualifyingProperties.getPrefix(), "",
                node.getOwnerDocument().getXmlEncoding()), TEXTS[6]));
    }

    /**
     * Builds and appends an archive time stamp. For XAdES_C signatures it first adds a SigAndRefs
     * time stamp. Then it appends time stamp validation data for the archive token's signing
     * certificate. Returns the wrapper filled by the archive request.
     */
    protected TimeStampingResultWrapper addArchiveTimestamp(XmlSignature signature, RevocationChecker certValidator,
            VerifyingProperties properties) throws CanonicalizationException, NoSuchFieldException, SAXException,
            IOException, URISyntaxException, ParserConfigurationException, TransformerFactoryConfigurationError,
            TransformerException, PasswordException, CRLException, NoSuchAlgorithmException, EngineException,
            KeyGenerationException {
        TimeStampingProperties timeStampingProperties = properties.getTimeStampingProperties();
        TimeStampClient timeStampClient = new TimeStampClient(timeStampingProperties, clientConfiguration);
        new TimeStampingResultWrapper();
        PublicProvider provider = new PublicProvider();
        // The archive digest reuses the SignedInfo canonicalization method throughout.
        CanonicalizationMethods algorithm = CanonicalizationMethods
                .fromUri(signature.getSignedInfo().getCanonicalizationMethod().getAlgorithm());
        QualifyingProperties qualifyingProperties = null;
        // objectIndex is kept after the loop so that the unsigned signature properties below are
        // read from the same reference object.
        int objectIndex = 0;
        while (objectIndex < signature.getReferences().size()) {
            qualifyingProperties = ((SignatureObject) signature.getReferences().get(objectIndex)).getElement();
            if (qualifyingProperties != null) {
                break;
            }
            objectIndex++;
        }
        // Every part starts as an empty string, so a property that is absent adds nothing to the
        // concatenations below.
        String sigAndRefsData = "";
        // Both strings come from KeyInfoFactory helpers. The signature value string built here is
        // used only for the SigAndRefs data, while the archive digest canonicalizes the
        // SignatureValue node separately.
        String signatureValueData = KeyInfoFactory.canonicalizeSignatureValue(signature, algorithm);
        String timeStampsData = KeyInfoFactory.canonicalizeSignatureTimeStamps(signature, algorithm);
        String certificateRefsData = "";
        String revocationRefsData = "";
        String attributeCertificateRefsData = "";
        String attributeRevocationRefsData = "";
        Node sigAndRefsNode = null;
        UnsignedSignatureProperties signatureProperties = ((SignatureObject) signature.getReferences()
                .get(objectIndex)).getElement().getUnsignedProperties().getUnsignedSignatureProperties();
        // Each reference element that exists is canonicalized once here and reused by both the
        // SigAndRefs and archive concatenations.
        if (signatureProperties.getCompleteCertificateRefs() != null) {
            certificateRefsData = XmlUtils.canonicalizeToString(algorithm,
                    signatureProperties.getCompleteCertificateRefs().getNode());
        }
        if (signatureProperties.getCompleteRevocationRefs() != null) {
            revocationRefsData = XmlUtils.canonicalizeToString(algorithm,
                    signatureProperties.getCompleteRevocationRefs().getNode());
        }
        if (signatureProperties.getAttributeCertificateRefs() != null) {
            attributeCertificateRefsData = XmlUtils.canonicalizeToString(algorithm,
                    signatureProperties.getAttributeCertificateRefs().getNode());
        }
        if (signatureProperties.getAttributeRevocationRefs() != null) {
            attributeRevocationRefsData = XmlUtils.canonicalizeToString(algorithm,
                    signatureProperties.getAttributeRevocationRefs().getNode());
        }
        // This compares the signature's own type with XAdES_C only. The input starts with the
        // signature value, and then each property in document order whose name matches a table
        // entry, compared without regard to case, adds its canonical text. Properties with other
        // names contribute nothing.
        if (signature.getSignatureType() == SignatureType.XAdES_C) {
            sigAndRefsData = sigAndRefsData + signatureValueData;
            for (String name : signatureProperties.getPropertyOrder()) {
                if (name.equalsIgnoreCase(TEXTS[18])) {
                    sigAndRefsData = sigAndRefsData + timeStampsData;
                } else if (name.equalsIgnoreCase(TEXTS[11])) {
                    sigAndRefsData = sigAndRefsData + certificateRefsData;
                } else if (name.equalsIgnoreCase(TEXTS[7])) {
                    sigAndRefsData = sigAndRefsData + revocationRefsData;
                } else if (name.equalsIgnoreCase(TEXTS[9])) {
                    sigAndRefsData = sigAndRefsData + attributeCertificateRefsData;
                } else if (name.equalsIgnoreCase(TEXTS[12])) {
                    sigAndRefsData = sigAndRefsData + attributeRevocationRefsData;
                }
            }
            // getBytes without a charset encodes with the platform default charset before hashing.
            byte[] hash = provider.hashMessage(sigAndRefsData.getBytes(), timeStampingProperties.getDigestAlgorithm());
            startProgress(0);
            TimeStampingResultWrapper sigAndRefsWrapper = new TimeStampingResultWrapper();
            // The token's own wrapper is local to this block and is not returned.
            org.mozilla.jss.pkcs7.ContentInfo token = timeStampClient.requestTimeStamp(hash,
                    timeStampingProperties.getDigestAlgorithm(), sigAndRefsWrapper, properties.getLocalStore(),
                    requestContext);
            stopProgress(0);
            EncapsulatedTimeStamp encapsulated = new EncapsulatedTimeStamp();
            encapsulated.setId(XmlUtils.generateId());
            encapsulated.setValue(provider.binToB64(ASN1Utils.encode(token)));
            SigAndRefsTimeStamp sigAndRefsTimeStamp = new SigAndRefsTimeStamp();
            sigAndRefsTimeStamp.setEncapsulatedTimeStamp(encapsulated);
            // As with the other time stamps, the CanonicalizationMethod element is written only
            // for algorithms other than C14N_OMMIT_COMMENTS.
            if (algorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                CanonicalizationMethodElement method = new CanonicalizationMethodElement();
                method.setAlgorithm(algorithm.toString());
                sigAndRefsTimeStamp.setCanonicalizationMethod(method);
            }
            // The model object's node is not set here. The appended node is kept in sigAndRefsNode
            // so the archive data can still canonicalize the new element.
            signatureProperties.getSigAndRefsTimeStamps().add(sigAndRefsTimeStamp);
            Node parent = signatureProperties.getNode();
            sigAndRefsNode = XmlUtils.appendChildXml(parent,
                    new String(sigAndRefsTimeStamp.serialize(qualifyingProperties.getPrefix(), "",
                            parent.getOwnerDocument().getXmlEncoding()), TEXTS[6]));
        }
        // toString of the digest algorithm must be a name that MessageDigest accepts, or
        // NoSuchAlgorithmException is thrown.
        MessageDigest digest = MessageDigest.getInstance(timeStampingProperties.getDigestAlgorithm().toString());
        // digestReferences gets the digest before any other update, so whatever it feeds in comes
        // first in the hashed input.
        KeyInfoFactory.digestReferences(signature, properties, digest);
        String signedInfoData = XmlUtils.canonicalizeToString(algorithm, signature.getSignedInfo().getNode());
        String signatureValueNodeData = XmlUtils.canonicalizeToString(algorithm,
                signature.getSignatureValue().getNode());
        String keyInfoData = "";
        if (signature.getKeyInfo() != null) {
            keyInfoData = XmlUtils.canonicalizeToString(algorithm, signature.getKeyInfo().getNode());
        }
        String objectsData = "";
        // All ds:Object elements are canonicalized and concatenated in array order into a single
        // block.
        for (int index = 0; index < signature.getObjects().length; index++) {
            objectsData = objectsData
                    + XmlUtils.canonicalizeToString(algorithm, signature.getObjects()[index].getNode());
        }
        // A time stamp without its own node falls back to the SigAndRefs node written above.
        String sigAndRefsTimeStampsData = "";
        // For example, with one existing SigAndRefs time stamp that has a node and one just added
        // without a node, the result is the existing node's text followed by that of
        // sigAndRefsNode.
        for (int index = 0; index < signatureProperties.getSigAndRefsTimeStamps().size(); index++) {
            Node timeStampNode = ((SigAndRefsTimeStamp) signatureProperties.getSigAndRefsTimeStamps().get(index))
                    .getNode();
            if (timeStampNode == null && sigAndRefsNode != null) {
                sigAndRefsTimeStampsData = sigAndRefsTimeStampsData
                        + XmlUtils.canonicalizeToString(algorithm, sigAndRefsNode);
            } else {
                sigAndRefsTimeStampsData = sigAndRefsTimeStampsData
                        + XmlUtils.canonicalizeToString(algorithm, timeStampNode);
            }
        }
        String refsOnlyTimeStampsData = "";
        // RefsOnly time stamps are never created here, but an existing list is canonicalized with
        // the same fallback to sigAndRefsNode.
        for (int index = 0; index < signatureProperties.getRefsOnlyTimeStamps().size(); index++) {
            Node timeStampNode = ((RefsOnlyTimeStamp) signatureProperties.getRefsOnlyTimeStamps().get(index))
                    .getNode();
            if (timeStampNode == null && sigAndRefsNode != null) {
                refsOnlyTimeStampsData = refsOnlyTimeStampsData
                        + XmlUtils.canonicalizeToString(algorithm, sigAndRefsNode);
            } else {
                refsOnlyTimeStampsData = refsOnlyTimeStampsData
                        + XmlUtils.canonicalizeToString(algorithm, timeStampNode);
            }
        }
        String certificateValuesData = "";
        Node certificateValuesNode = null;
        String revocationValuesData = "";
        Node revocationValuesNode = null;
        // Values that are missing are created from the shared checker's collected certificates and
        // revocation entries and appended to the document. Their new nodes are kept as fallbacks
        // because the model objects carry none.
        if (signatureProperties.getCertificateValues() == null || signatureProperties.getRevocationValues() == null) {
            if (signatureProperties.getCertificateValues() == null) {
                CertificateValues certificateValues = KeyInfoFactory
                        .createCertificateValues(certValidator.getValidCertificates());
                signatureProperties.setCertificateValues(certificateValues);
                Node parent = signatureProperties.getNode();
                certificateValuesNode = XmlUtils.appendChildXml(parent,
                        new String(certificateValues.serialize(qualifyingProperties.getPrefix(), "",
                                parent.getOwnerDocument().getXmlEncoding()), TEXTS[6]));
            }
            if (signatureProperties.getRevocationValues() == null) {
                RevocationValues revocationValues = KeyInfoFactory
                        .createRevocationValues((List) certValidator.getRevocationEntries());
                signatureProperties.setRevocationValues(revocationValues);
                Node parent = signatureProperties.getNode();
                revocationValuesNode = XmlUtils.appendChildXml(parent,
                        new String(revocationValues.serialize(qualifyingProperties.getPrefix(), "",
                                parent.getOwnerDocument().getXmlEncoding()), TEXTS[6]));
            }
        }
        // The model's node is preferred. The freshly appended node is used only when the model has
        // no node.
        if (signatureProperties.getCertificateValues() != null) {
            Node valuesNode = signatureProperties.getCertificateValues().getNode();
            if (valuesNode == null && certificateValuesNode != null) {
                certificateValuesData = certificateValuesData
                        + XmlUtils.canonicalizeToString(algorithm, certificateValuesNode);
            } else {
                certificateValuesData = certificateValuesData + XmlUtils.canonicalizeToString(algorithm,
                        signatureProperties.getCertificateValues().getNode());
            }
        }
        if (signatureProperties.getRevocationValues() != null) {
            Node valuesNode = signatureProperties.getRevocationValues().getNode();
            if (valuesNode == null && revocationValuesNode != null) {
                revocationValuesData = revocationValuesData
                        + XmlUtils.canonicalizeToString(algorithm, revocationValuesNode);
            } else {
                revocationValuesData = revocationValuesData + XmlUtils.canonicalizeToString(algorithm,
                        signatureProperties.getRevocationValues().getNode());
            }
        }
        String attributeCertificateValuesData = "";
        if (signatureProperties.getAttributeCertificateValues() != null) {
            attributeCertificateValuesData = attributeCertificateValuesData + XmlUtils.canonicalizeToString(algorithm,
                    signatureProperties.getAttributeCertificateValues().getNode());
        }
        String attributeRevocationValuesData = "";
        if (signatureProperties.getAttributeRevocationValues() != null) {
            attributeRevocationValuesData = attributeRevocationValuesData + XmlUtils.canonicalizeToString(algorithm,
                    signatureProperties.getAttributeRevocationValues().getNode());
        }
        // Unsigned properties are digested in the order in which they appear in the signature.
        String archiveData = "";
        // Each recognized property name appends its block at that point in document order. Names
        // matched by prefix can occur more than once: every name starting with TEXTS[2] appends
        // the whole objects block again.
        for (String name : signatureProperties.getPropertyOrder()) {
            if (name.equalsIgnoreCase(TEXTS[10])) {
                archiveData = archiveData + timeStampsData;
            } else if (name.equalsIgnoreCase(TEXTS[1])) {
                archiveData = archiveData + certificateRefsData;
            } else if (name.equalsIgnoreCase(TEXTS[3])) {
                archiveData = archiveData + revocationRefsData;
            } else if (name.equalsIgnoreCase(TEXTS[15])) {
                archiveData = archiveData + attributeCertificateRefsData;
            } else if (name.equalsIgnoreCase(TEXTS[8])) {
                archiveData = archiveData + attributeRevocationRefsData;
            } else if (name.startsWith(TEXTS[2])) {
                archiveData = archiveData + objectsData;
            } else if (name.equalsIgnoreCase(TEXTS[5])) {
                archiveData = archiveData + sigAndRefsTimeStampsData;
            } else if (name.equalsIgnoreCase(TEXTS[13])) {
                archiveData = archiveData + refsOnlyTimeStampsData;
            } else if (name.equalsIgnoreCase(TEXTS[4])) {
                archiveData = archiveData + certificateValuesData;
            } else if (name.equalsIgnoreCase(TEXTS[19])) {
                archiveData = archiveData + revocationValuesData;
            } else if (name.equalsIgnoreCase(TEXTS[16])) {
                archiveData = archiveData + attributeCertificateValuesData;
            } else if (name.equalsIgnoreCase(TEXTS[14])) {
                archiveData = archiveData + attributeRevocationValuesData;
            } else if (name.startsWith(TEXTS[0])) {
                String value = "";
                for (int index = 0; index < signatureProperties.getArchiveTimeStamps().size(); index++) {
                    ArchiveTimeStamp archiveTimeStamp = (ArchiveTimeStamp) signatureProperties.getArchiveTimeStamps()
                            .get(index);
                    boolean matches = name.equals(TEXTS[21] + archiveTimeStamp.getEncapsulatedTimeStamp().getId());
                    if (matches) {
                        value = XmlUtils.canonicalizeToString(algorithm, archiveTimeStamp.getNode());
                    }
                }
                archiveData = archiveData + value;
            } else if (name.startsWith(TEXTS[20])) {
                String value = "";
                for (int index = 0; index < signatureProperties.getTimeStampValidationData().size(); index++) {
                    TimeStampValidationData validationData = (TimeStampValidationData) signatureProperties
                            .getTimeStampValidationData().get(index);
                    String reference = validationData.getReference().getUri();
                    boolean matches = name.equals(TEXTS[17] + reference);
                    if (matches) {
                        value = XmlUtils.canonicalizeToString(algorithm, validationData.getNode());
                    }
                }
                archiveData = archiveData + value;
            }
        }
        // Update order after the reference digests: SignedInfo, SignatureValue, KeyInfo, the
        // ordered unsigned property data, and then every reference object without
        // QualifyingProperties. Reordering changes the resulting hash. All text is encoded with
        // the TEXTS[6] charset.
        digest.update(signedInfoData.getBytes(TEXTS[6]));
        digest.update(signatureValueNodeData.getBytes(TEXTS[6]));
        digest.update(keyInfoData.getBytes(TEXTS[6]));
        digest.update(archiveData.getBytes(TEXTS[6]));
        for (int index = 0; index < signature.getReferences().size(); index++) {
            SignatureObject object = (SignatureObject) signature.getReferences().get(index);
            if (object.getElement() == null) {
                DigestSupport.updateDigest(digest, algorithm, object.getNode());
            }
        }
        // digest() also resets the MessageDigest. The hash is sent with the time stamping digest
        // algorithm, which is the same one that created the MessageDigest.
        byte[] hash = digest.digest();
        startProgress(0);
        TimeStampingResultWrapper resultWrapper = new TimeStampingResultWrapper();
        org.mozilla.jss.pkcs7.ContentInfo token = timeStampClient.requestTimeStamp(hash,
                timeStampingProperties.getDigestAlgorithm(), resultWrapper, properties.getLocalStore(),
                requestContext);
        stopProgress(0);
        EncapsulatedTimeStamp encapsulated = new EncapsulatedTimeStamp();
        encapsulated.setId(XmlUtils.generateId());
        encapsulated.setValue(provider.binToB64(ASN1Utils.encode(token)));
        ArchiveTimeStamp archiveTimeStamp = new ArchiveTimeStamp();
        // The archive time stamp is marked extended before it is serialized, so the flag is part
        // of its XML.
        archiveTimeStamp.setExtended(true);
        archiveTimeStamp.setEncapsulatedTimeStamp(encapsulated);
        if (algorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            CanonicalizationMethodElement method = new CanonicalizationMethodElement();
            method.setAlgorithm(algorithm.toString());
            archiveTimeStamp.setCanonicalizationMethod(method);
        }
        // Like the SigAndRefs time stamp, it is added to the model list and appended to the
        // document, but its model object's node is not set.
        signatureProperties.getArchiveTimeStamps().add(archiveTimeStamp);
        Node parent = signatureProperties.getNode();
        byte[] serialized = archiveTimeStamp.serialize(qualifyingProperties.getPrefix(), "",
                parent.getOwnerDocument().getXmlEncoding());
        XmlUtils.appendChildXml(parent, new String(serialized, TEXTS[6]));
        TimeStampValidationData validationData = new TimeStampValidationData();
        // The flag is set on the archive properties just before the time stamp authority's signing
        // certificate is verified on the shared checker.
        properties.setVerifyWithRevocationValues(false);
        // resultWrapper got the signing certificate from requestTimeStamp, so this must run after
        // the archive request.
        certValidator.verifyCertificate(resultWrapper.getSigningCertificate(), false, 1, null);
        // The validation data holds the checker's valid certificates and revocation entries as
        // they stand after this verification.
        validationData.setCertificateValues(KeyInfoFactory.createCertificateValues(certValidator.getValidCertificates()));
        validationData.setRevocationValues(KeyInfoFactory.createRevocationValues((List) certValidator.getRevocationEntries()));
        signatureProperties.getTimeStampValidationData().add(validationData);
        // Appended after the archive time stamp, so the validation data follows it in document
        // order.
        XmlUtils.appendChildXml(parent, new String(validationData.serialize(qualifyingProperties.getPrefix(), "",
                parent.getOwnerDocument().getXmlEncoding()), TEXTS[6]));
        return resultWrapper;
    }
}
