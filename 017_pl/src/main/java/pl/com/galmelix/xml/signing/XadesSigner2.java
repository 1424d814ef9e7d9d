/*
 * Builds XML-DSig and XAdES signatures for files, streams and XML fragments, placing them
 * enveloping, detached, enveloped, as parallel signatures or as counter signatures. The public
 * entry points signUri, signStream, signStreamFragment and verifyAndSign store the signing
 * settings in the shared properties field. They then route by data attachment, fragment, parallel
 * and counter-signature flags to a single private routine. Each routine digests the data, builds a
 * signed-properties object with createSignatureObject, serializes and digests it, builds the
 * signed info with createSignature, digests that and passes it to addTimestamp2. The returned
 * signature receives its parts and id, then upgradeSignature adds timestamp, validation or archive
 * data according to the signature type.
 */
package pl.com.galmelix.xml.signing;

import org.mozilla.jss.pkcs7.ContentInfo;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.cert.CRLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.Tracer;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.timestamp.CodedException;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.timestamp.TimeStampClient;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResponseBuffer;
import pl.com.galmelix.xml.FileLocator;
import pl.com.galmelix.xml.NodeDetacher;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlTransformer;
import pl.com.galmelix.xml.XmlUtil;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.Batch;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Part;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.Section;
import pl.com.galmelix.xml.document.SignatureMethod;
import pl.com.galmelix.xml.format.SignedInfo;
import pl.com.galmelix.xml.document.TextElement;
import pl.com.galmelix.xml.document.Transform;
import pl.com.galmelix.xml.format.TransformEntry;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.elements.CertificateDigest;
import pl.com.galmelix.xml.elements.CertificateId;
import pl.com.galmelix.xml.xades.CertificateSet;
import pl.com.galmelix.xml.elements.CertificateValues;
import pl.com.galmelix.xml.xades.DataObjectProperties;
import pl.com.galmelix.xml.elements.DigestValue;
import pl.com.galmelix.xml.elements.ElementDef;
import pl.com.galmelix.xml.elements.IncludeUri;
import pl.com.galmelix.xml.elements.ObjectContent;
import pl.com.galmelix.xml.elements.QualifyingProperties;
import pl.com.galmelix.xml.xades.RevocationData;
import pl.com.galmelix.xml.elements.SectionDef;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.xades.SignatureExtra;
import pl.com.galmelix.xml.elements.SignatureValueHolder;
import pl.com.galmelix.xml.elements.SignedObject;
import pl.com.galmelix.xml.elements.XmlTemplate;
import pl.com.galmelix.xml.xades.unsigned.ArchiveRefsEntry;
import pl.com.galmelix.xml.xades.unsigned.ArchiveTimeStampEntry;
import pl.com.galmelix.xml.xades.unsigned.SectionItem;
import pl.com.galmelix.xml.xades.unsigned.TimeStampIncludes;

/**
 * Reads the inherited properties, resultWrapper, canonicalizationAlgorithm and
 * certificateInfoWrapperFactory fields. Progress goes through notifyStart and notifyEnd, with step
 * 0 around timestamp requests, step 2 around writing output and step 8 around content timestamps.
 * Every public entry point overwrites properties, so one instance serves one signing call at a
 * time.
 */
public class XadesSigner2 extends AbstractSigner {

    /**
     * Holds the decoded text for message keys, namespace and element names, charset names and
     * literal messages, read by fixed index throughout the class. Inserting or reordering entries
     * shifts every later index and changes which text each call uses.
     */
    private static final String[] encodedStrings;

    // The string table is stored XOR-encoded and decoded once when the class is loaded.
    static {
        // Forty-five entries, indices 0 to 44; position in this array is exactly the index callers
        // pass.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", ""
        };
        // The decoded array keeps the length and order of the encoded one.
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        // Assigning after the loop keeps the field final and set exactly once, with every entry
        // already decoded.
        encodedStrings = decoded;
    }

    /**
     * Reverses the storage encoding by XOR-ing each character with a key picked by its position
     * modulo five, so the five keys repeat along the string. XOR is its own inverse, so the same
     * routine also encodes. The result is interned, making equal table entries the same String
     * instance.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Positions 0, 5, 10 and so on take the first key, positions 1, 6, 11 the second, and
            // likewise up to the fifth key.
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 24;
                    break;
            }
            // Every key is below 256, so only the low byte of each char changes and the cast back
            // to char loses nothing.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Adds an archive timestamp to the signature and returns the same object. It first makes sure
     * the first signature element's unsigned properties hold certificate id and certificate digest
     * elements, then serializes and re-parses the signature to get canonical text. The digest
     * covers the referenced data, then the signed info, signature value, key info and unsigned
     * elements in their recorded order, then the data parts. A timestamp is requested on that
     * digest, and an archive timestamp entry plus an archive references entry built from the
     * timestamp authority's certificates are appended.
     */
    XadesSignature addTimestamp(XadesSignature sign) throws Exception {
        // This local VerifyingProperties shadows the signing-properties field inside this method:
        // bare properties means these verifying settings, this.properties the signing ones.
        VerifyingProperties properties = new VerifyingProperties();
        properties.setLocalStore(this.properties.getLocalStore());
        // Revocation checks in this method run against the current time, not the signing time.
        properties.setVerifyingDate(new GregorianCalendar().getTime());
        // Relative references are resolved against the directory of the data location, which
        // signStream records before signing.
        properties.setSignatureFileLocation(FileUtils.getUriDirectory(this.properties.getDataLocation()));
        properties.setUseOCSPOverCRL(this.properties.isUseOCSPOverCRL());
        // Each reference wrapper gets a local path derived from its URI by FileUtils.getUriKey,
        // and the same wrapper objects are then handed to the verifying settings. The null test
        // sits in the loop condition, so a missing list simply skips the loop.
        for (int i = 0; this.properties.getReferenceWrappers() != null && i < this.properties.getReferenceWrappers().size(); i++) {
            URI uri = ((ReferenceWrapper) this.properties.getReferenceWrappers().get(i)).getUri();
            ((ReferenceWrapper) this.properties.getReferenceWrappers().get(i)).setLocalPath(FileUtils.getUriKey(uri));
        }
        properties.setReferenceWrappers(this.properties.getReferenceWrappers());
        // Without timestamping settings no archive timestamp can be requested, so this fails with
        // message key 29 before any certificate or network work.
        if (this.properties.getTimeStampingProperties() == null) {
            throw new Exception(MessageManager.getMessage(encodedStrings[29]));
        }
        TimeStampClient client = new TimeStampClient(this.properties.getTimeStampingProperties());
        SignatureElement tsp = null;
        // Stops at the first part whose signature element is set; signIndex and tsp then refer to
        // the same part, and that part's unsigned properties receive every addition made here.
        int signIndex = 0;
        while (signIndex < sign.getReferences().size()) {
            tsp = ((Part) sign.getReferences().get(signIndex)).getSignature();
            if (tsp != null) {
                break;
            }
            signIndex++;
        }
        String signCertificateValues = "";
        String certificateRefEntryValues = "";
        // The checker takes the verifying settings, the signing provider and the verifying date;
        // its valid certificates and revocation entries feed both the certificate id and the
        // certificate digest elements.
        RevocationChecker revocationChecker = new RevocationChecker(properties, this.properties.getPublicProvider(), properties.getVerifyingDate(), null);
        CertificateId tmpCertificateId = ((Part) sign.getReferences().get(signIndex)).getSignature().getQualifyingProperties().getUnsignedProperties().getCertificateId();
        // Runs only when the certificate id or the certificate digest is missing, and fills just
        // the missing one, so elements already present from an earlier upgrade are kept as they
        // are.
        if (tmpCertificateId == null
                || ((Part) sign.getReferences().get(signIndex)).getSignature().getQualifyingProperties().getUnsignedProperties().getCertificateDigest() == null) {
            if (tmpCertificateId == null) {
                // Verifies the signer's certificate, which fills the checker's valid-certificate
                // list used for the id element; when both elements are missing, the digest element
                // below reuses the revocation entries gathered by this call.
                revocationChecker.verifyCertificate(this.properties.getKeyCertInfo().getCertDecoded(), true, 1, null);
                CertificateId certId = SignatureBuilder.createCertificateId(revocationChecker.getValidCertificates());
                tsp.getQualifyingProperties().getUnsignedProperties().setCertificateId(certId);
            }
            CertificateDigest certDig = ((Part) sign.getReferences().get(signIndex)).getSignature().getQualifyingProperties().getUnsignedProperties().getCertificateDigest();
            if (certDig == null) {
                certDig = SignatureBuilder.createCertificateDigest(revocationChecker.getRevocationEntries());
                tsp.getQualifyingProperties().getUnsignedProperties().setCertificateDigest(certDig);
            }
        }
        // Serializing and parsing again yields a fresh DOM that includes the elements just added.
        // Every canonical form below is taken from that copy, while the original object is the one
        // modified and returned.
        Document document = XmlUtils.parseDocument(sign.serialize("", this.properties.getEncoding()));
        XadesSignature signDeserialized = new XMLDecoder().decode(document);
        // Same search as above, repeated on the re-parsed copy so the index matches that copy's
        // own part list.
        int dataIndex = 0;
        while (dataIndex < signDeserialized.getReferences().size()) {
            SignatureElement refSign = ((Part) signDeserialized.getReferences().get(dataIndex)).getSignature();
            if (refSign != null) {
                break;
            }
            dataIndex++;
        }

        // The canonical unsigned data comes from SignatureBuilder; signed info and signature value
        // are canonicalized from their DOM nodes with the same algorithm.
        String encodedSignValue = SignatureBuilder.canonicalizeUnsignedData(signDeserialized, canonicalizationAlgorithm);
        String encodedSignedInfoValue = XmlUtils.canonicalizeToString(canonicalizationAlgorithm, signDeserialized.getSignedInfo().getNode());
        String encodedSignatureValue = XmlUtils.canonicalizeToString(canonicalizationAlgorithm, signDeserialized.getSignatureValue().getNode());
        // An absent key info contributes an empty string, so the digest input simply omits it.
        String encodedKeyInfoValue = "";
        if (sign.getKeyInfo() != null) {
            encodedKeyInfoValue = XmlUtils.canonicalizeToString(canonicalizationAlgorithm, signDeserialized.getKeyInfo().getNode());
        }
        // Certificate id and certificate digest text are taken only when present in the copy;
        // otherwise their strings stay empty.
        if (((Part) signDeserialized.getReferences().get(dataIndex)).getSignature().getQualifyingProperties().getUnsignedProperties().getCertificateId() != null) {
            signCertificateValues += XmlUtils.canonicalizeToString(canonicalizationAlgorithm, ((Part) signDeserialized.getReferences().get(dataIndex)).getSignature().getQualifyingProperties().getUnsignedProperties().getCertificateId().getNode());
        }
        if (((Part) signDeserialized.getReferences().get(dataIndex)).getSignature().getQualifyingProperties().getUnsignedProperties().getCertificateDigest() != null) {
            certificateRefEntryValues += XmlUtils.canonicalizeToString(canonicalizationAlgorithm, ((Part) signDeserialized.getReferences().get(dataIndex)).getSignature().getQualifyingProperties().getUnsignedProperties().getCertificateDigest().getNode());
        }
        // Rebuilds the unsigned part in document order. Each name in the recorded element order
        // picks one canonical string, compared case-insensitively with table entries 26, 27 and
        // 28, and unmatched names add nothing. For an order of entry 27 followed by entry 26, the
        // certificate id text comes before the unsigned data text.
        String referencesgetToList = "";
        Iterator getToList = ((Part) signDeserialized.getReferences().get(dataIndex)).getSignature().getQualifyingProperties().getUnsignedProperties().getElementOrder().iterator();
        while (getToList.hasNext()) {
            String tmpRef = (String) getToList.next();
            if (tmpRef.equalsIgnoreCase(encodedStrings[26])) {
                referencesgetToList += encodedSignValue;
            } else if (tmpRef.equalsIgnoreCase(encodedStrings[27])) {
                referencesgetToList += signCertificateValues;
            } else if (tmpRef.equalsIgnoreCase(encodedStrings[28])) {
                referencesgetToList += certificateRefEntryValues;
            }
        }
        // The timestamping digest algorithm's string form is used directly as the MessageDigest
        // algorithm name, so it must be a name the installed Java security providers accept, or
        // getInstance throws NoSuchAlgorithmException.
        String digestAlgorithm = this.properties.getTimeStampingProperties().getDigestAlgorithm().toString();

        MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
        // Referenced data is fed into the digest first; the order of updates is part of the
        // resulting value, so any reordering changes the timestamped hash.
        SignatureBuilder.digestReferencedData(signDeserialized, properties, digest);
        // The four canonical strings are joined in this fixed order and encoded with the platform
        // default charset before hashing.
        digest.update((encodedSignedInfoValue + encodedSignatureValue + encodedKeyInfoValue + referencesgetToList).getBytes());
        // Parts without a signature element are the data objects; each is canonicalized and added
        // to the digest after everything else.
        for (int i = 0; i < signDeserialized.getReferences().size(); i++) {
            Part part = (Part) signDeserialized.getReferences().get(i);
            SignatureElement dataSign = part.getSignature();
            if (dataSign == null) {
                ReferenceDigester.updateDigestWithNode(digest, canonicalizationAlgorithm, part.getNode());
            }
        }

        // The finished digest is what the timestamp authority is asked to stamp; notifyStart and
        // notifyEnd with step 0 bracket the request.
        byte[] digestMessage = digest.digest();
        notifyStart(0);
        TimeStampingResultWrapper timeStampingWrapper = new TimeStampingResultWrapper();
        // The timestamp result wrapper is attached before the request, so a caller holding
        // resultWrapper can read what the client records in it.
        if (resultWrapper != null) {
            resultWrapper.setTimeStampingWrapper(timeStampingWrapper);
        }
        ContentInfo timeGen = client.requestTimeStamp(digestMessage, this.properties.getTimeStampingProperties().getDigestAlgorithm(), timeStampingWrapper, this.properties.getLocalStore(), certificateInfoWrapperFactory);
        notifyEnd(0);
        // The returned token is encoded by CertificateUtils, Base64-encoded by the provider and
        // stored under a newly generated id.
        DigestValue certHash = new DigestValue();
        certHash.setId(XmlUtils.generateId());
        certHash.setValue(this.properties.getPublicProvider().binToB64(CertificateUtils.encode(timeGen)));
        ArchiveTimeStampEntry archiveTimeStampEntry = new ArchiveTimeStampEntry();
        archiveTimeStampEntry.setEnabled(true);
        archiveTimeStampEntry.setTimeStamp(certHash);
        // A canonicalization method element is written only for algorithms other than
        // C14N_OMMIT_COMMENTS, so that algorithm is left implicit in the entry.
        if (canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();
            canonicalizationMethod.setAlgorithm(canonicalizationAlgorithm.toString());
            archiveTimeStampEntry.setCanonicalizationMethod(canonicalizationMethod);
        }
        // The entry goes into the original signature's unsigned properties, not into the re-parsed
        // copy, so it appears in the returned object.
        tsp.getQualifyingProperties().getUnsignedProperties().getArchiveTimeStamps().add(archiveTimeStampEntry);
        ArchiveRefsEntry archiveRefsEntry = new ArchiveRefsEntry();
        // The timestamp authority's certificates are checked next, this time with false as the
        // second argument. The refs entry records the certificate id and digest derived from that
        // check.
        revocationChecker.verifyCertificate(timeStampingWrapper.getValidCertificates(), false, 1, null);
        archiveRefsEntry.setCertificateId(SignatureBuilder.createCertificateId(revocationChecker.getValidCertificates()));
        archiveRefsEntry.setCertificateDigest(SignatureBuilder.createCertificateDigest(revocationChecker.getRevocationEntries()));
        tsp.getQualifyingProperties().getUnsignedProperties().getArchiveRefs().add(archiveRefsEntry);

        return sign;
    }

    /**
     * Raises a freshly built signature to the level its signature type demands and returns the
     * result. Types that are neither XAdES nor enveloped, and types without a timestamp, come back
     * unchanged. Every other type first gets a signature timestamp, the C types then get
     * validation data, and the A types get an archive timestamp through addTimestamp. Each step
     * replaces sign with its return value.
     */
    XadesSignature upgradeSignature(XadesSignature sign) throws PasswordException, Exception {
        SignatureType sigType = properties.getSignatureType();
        // A type passes this gate if it is XAdES or enveloped; only when both are false does the
        // method return early.
        if (!sigType.isXAdES() && !sigType.isEnveloped()) {
            return sign;
        }
        if (!sigType.hasTimestamp()) {
            return sign;
        }
        sign = createSignatureTimestamp(sign);
        if (sigType == SignatureType.XAdES_C || sigType == SignatureType.EPO_XAdES_C) {
            sign = createValidationData(sign);
        }
        if (sigType == SignatureType.XAdES_A || sigType == SignatureType.EPO_XAdES_A) {
            sign = addTimestamp(sign);
        }
        return sign;
    }

    /**
     * Upgrades a signature already parsed from a document, working on its DOM in place. XAdES_C,
     * XAdES_T and XAdES_A get a signature timestamp, and XAdES_C also gets validation data.
     * XAdES_A then reaches failUnsupported, which throws after the timestamp has already been
     * written into the DOM. Unlike upgradeSignature, only these three plain types are matched
     * here.
     */
    private void ensureSignatureLevel(XadesSignature sign) throws PasswordException, Exception {
        SignatureType sigType = properties.getSignatureType();
        if (sigType == SignatureType.XAdES_C || sigType == SignatureType.XAdES_T || sigType == SignatureType.XAdES_A) {
            addSignatureTimestamp(sign);
        }
        if (properties.getSignatureType() == SignatureType.XAdES_C) {
            addValidationData2(sign);
        }
        if (properties.getSignatureType() == SignatureType.XAdES_A) {
            failUnsupported(sign);
        }
    }

    /**
     * Requests a timestamp over the canonical signature value and attaches it to the unsigned
     * properties of the first signature element, creating the qualifying or unsigned properties
     * when they are missing. Model and DOM are updated together in each branch, and each of the
     * three normal return paths calls notifyEnd(0) before returning.
     */
    private void addSignatureTimestamp(XadesSignature sign) throws IOException, PasswordException, NoSuchFieldException, CanonicalizationException, ProviderException, ErrorCodeException, UnsupportedEncodingException, CodedException, InvalidBERException, XmlException, URISyntaxException, DOMException, TransformerFactoryConfigurationError, TransformerException {
        notifyStart(0);
        TimeStampClient client = new TimeStampClient(properties.getTimeStampingProperties());
        SignatureElement tsp = null;
        // Only the first part with a signature element is used; having none is reported as
        // NoSuchFieldException with message key 44.
        for (int i = 0; i < sign.getReferences().size(); i++) {
            tsp = ((Part) sign.getReferences().get(i)).getSignature();
            if (tsp != null) {
                break;
            }
        }
        if (tsp == null) {
            throw new NoSuchFieldException(MessageManager.getMessage(encodedStrings[44]));
        }
        TimeStampingResultWrapper timeStampingWrapper = new TimeStampingResultWrapper();
        if (resultWrapper != null) {
            resultWrapper.setTimeStampingWrapper(timeStampingWrapper);
        }
        // The timestamp covers only the canonical signature value element, encoded with the
        // charset named by table entry 43 and hashed with the timestamping digest algorithm.
        String encodedSignValue = XmlUtils.canonicalizeToString(canonicalizationAlgorithm, sign.getSignatureValue().getNode());
        SupportedDigestAlgorithm digestAlgorithm = properties.getTimeStampingProperties().getDigestAlgorithm();
        ContentInfo timeStampResponse = client.requestTimeStamp(properties.getPublicProvider().hashMessage(encodedSignValue.getBytes(encodedStrings[43]), digestAlgorithm),
                digestAlgorithm, timeStampingWrapper,
                properties.getLocalStore(), certificateInfoWrapperFactory);

        SignedObject timeStampEntry;

        // Format 1 uses a section item that refers to the signature value id through a
        // timestamp-includes element and may carry a canonicalization method. Any other format
        // uses a section definition with a one-item include list and no canonicalization method.
        if (sign.getFormat() == 1) {
            DigestValue certHash = new DigestValue();
            certHash.setId(XmlUtils.generateId());
            certHash.setValue(properties.getPublicProvider().binToB64(CertificateUtils.encode(timeStampResponse)));
            TimeStampIncludes includes = new TimeStampIncludes();
            // The id is turned into text by concatenation, so a null id becomes the text null
            // rather than failing here.
            includes.setReference("" + sign.getSignatureValue().getId());
            SectionItem sectionItem = new SectionItem();
            sectionItem.setIncludes(includes);
            sectionItem.setTimeStamp(certHash);
            if (canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();
                canonicalizationMethod.setAlgorithm(canonicalizationAlgorithm.toString());
                sectionItem.setCanonicalizationMethod(canonicalizationMethod);
            }
            timeStampEntry = sectionItem;
        } else {
            IncludeUri include = new IncludeUri();
            // An id containing characters not allowed in a URI makes this constructor throw
            // URISyntaxException.
            include.setUri(new URI("" + sign.getSignatureValue().getId()));
            DigestValue certHash = new DigestValue();
            certHash.setId(XmlUtils.generateId());
            certHash.setValue(properties.getPublicProvider().binToB64(CertificateUtils.encode(timeStampResponse)));
            SectionDef sectionDef = new SectionDef();
            sectionDef.setTimeStamp(certHash);
            ArrayList claimedRoleList = new ArrayList<>();
            claimedRoleList.add(include);
            sectionDef.setIncludes(claimedRoleList);
            timeStampEntry = sectionDef;
        }

        // A one-entry unsigned template and a qualifying-properties wrapper around it are prepared
        // up front; which one is serialized depends on how much of the structure already exists.
        XmlTemplate root = new XmlTemplate();
        ArrayList headers = new ArrayList<>();
        headers.add(timeStampEntry);
        root.setTimeStamps(headers);
        QualifyingProperties root2 = new QualifyingProperties();
        root2.setUnsignedProperties(root);

        // No qualifying properties at all: the whole wrapper is serialized with the signature's
        // prefix and document encoding, appended under the signature node, and parsed back so the
        // model points at the new DOM nodes.
        if (tsp.getQualifyingProperties() == null) {
            tsp.setQualifyingProperties(QualifyingProperties.parse(XmlUtils.appendXml(tsp.getNode(), root2.serialize(tsp.getPrefix(), "", tsp.getNode().getOwnerDocument().getXmlEncoding())), tsp.getNamespaces()));
            notifyEnd(0);
            return;
        }
        // Qualifying properties exist but have no unsigned part: the template is appended, then
        // installed in the model and bound to the new node, so later additions such as
        // addValidationData2 append to the right element.
        if (tsp.getQualifyingProperties().getUnsignedProperties() == null) {
            Node unsignedProperties = XmlUtils.appendXml(tsp.getQualifyingProperties().getNode(), root.serialize(tsp.getPrefix(), "", tsp.getQualifyingProperties().getNode().getOwnerDocument().getXmlEncoding()));
            tsp.getQualifyingProperties().setUnsignedProperties(root);
            tsp.getQualifyingProperties().getUnsignedProperties().setNode(unsignedProperties);
            notifyEnd(0);
            return;
        }
        // Both parts exist: the entry joins the model's list, or the one-entry list is installed
        // when there was none, and only the entry's own XML is appended to the existing unsigned
        // node.
        ArrayList timeStampsList = tsp.getQualifyingProperties().getUnsignedProperties().getTimeStamps();
        if (timeStampsList == null) {
            tsp.getQualifyingProperties().getUnsignedProperties().setTimeStamps(headers);
        } else {
            timeStampsList = tsp.getQualifyingProperties().getUnsignedProperties().getTimeStamps();
            timeStampsList.add(timeStampEntry);
        }

        // The entry's declared type is SignedObject, so the concrete class decides which serialize
        // is called; the format branch above guarantees it is one of these two.
        if (timeStampEntry instanceof SectionDef) {
            SectionDef sectionDef = (SectionDef) timeStampEntry;
            XmlUtils.appendXml(tsp.getQualifyingProperties().getUnsignedProperties().getNode(), sectionDef.serialize(tsp.getPrefix(), "", tsp.getQualifyingProperties().getUnsignedProperties().getNode().getOwnerDocument().getXmlEncoding()));
        } else {
            SectionItem sectionItem = (SectionItem) timeStampEntry;
            XmlUtils.appendXml(tsp.getQualifyingProperties().getUnsignedProperties().getNode(), sectionItem.serialize(tsp.getPrefix(), "", tsp.getQualifyingProperties().getUnsignedProperties().getNode().getOwnerDocument().getXmlEncoding()));
        }
        notifyEnd(0);
    }

    /**
     * Adds certificate and revocation validation data to the first signature element and returns
     * the same object. A revocation checker built for the current date supplies valid certificates
     * and revocation entries. From these the certificate id, certificate set, certificate digest
     * and revocation data are built, and all four go into the model and then into the DOM under
     * the unsigned properties node.
     */
    private XadesSignature addValidationData2(XadesSignature sign) throws PasswordException, ProviderException, InvalidBERException, CRLException, UnsupportedEncodingException, XmlException, URISyntaxException {
        SignatureElement tsp = null;
        for (int i = 0; i < sign.getReferences().size(); i++) {
            tsp = ((Part) sign.getReferences().get(i)).getSignature();
            if (tsp != null) {
                break;
            }
        }

        // The local VerifyingProperties shadows the signing-properties field here, as in
        // addTimestamp; this.properties still supplies the signing digest algorithm and provider.
        VerifyingProperties properties = new VerifyingProperties();
        properties.setLocalStore(this.properties.getLocalStore());
        properties.setVerifyingDate(new GregorianCalendar().getTime());
        RevocationChecker revocationChecker = new RevocationChecker(properties, this.properties.getPublicProvider(), properties.getVerifyingDate(), null);
        CertificateId certId = SignatureBuilder.createCertificateId(revocationChecker.getValidCertificates());
        // The certificate set and the revocation data are hashed with the signing digest
        // algorithm; the revocation data also embeds the certificate digest built just before it.
        CertificateSet certificateSet = SignatureBuilder.createCertificateSet(revocationChecker.getValidCertificates(), this.properties.getDigestAlgorithm());
        CertificateDigest certificateDigest = SignatureBuilder.createCertificateDigest(revocationChecker.getRevocationEntries());
        RevocationData revocationData = SignatureBuilder.createRevocationData(revocationChecker.getRevocationEntries(), certificateDigest, this.properties.getDigestAlgorithm());
        tsp.getQualifyingProperties().getUnsignedProperties().setCertificateSet(certificateSet);
        tsp.getQualifyingProperties().getUnsignedProperties().setRevocationData(revocationData);
        tsp.getQualifyingProperties().getUnsignedProperties().setCertificateId(certId);
        tsp.getQualifyingProperties().getUnsignedProperties().setCertificateDigest(certificateDigest);
        Node unsignedProperties;

        // Format 1 writes the set and the revocation data with insertXmlString, other formats with
        // appendXmlString. Both take text, so the serialized bytes are first decoded with the
        // charset from table entry 43.
        if (sign.getFormat() == 1) {
            unsignedProperties = tsp.getQualifyingProperties().getUnsignedProperties().getNode();
            XmlUtils.insertXmlString(unsignedProperties, new String(certificateSet.serialize(tsp.getPrefix(), "", unsignedProperties.getOwnerDocument().getXmlEncoding()), encodedStrings[43]));
            XmlUtils.insertXmlString(unsignedProperties, new String(revocationData.serialize(tsp.getPrefix(), "", unsignedProperties.getOwnerDocument().getXmlEncoding()), encodedStrings[43]));
        } else {
            unsignedProperties = tsp.getQualifyingProperties().getUnsignedProperties().getNode();
            XmlUtils.appendXmlString(unsignedProperties, new String(certificateSet.serialize(tsp.getPrefix(), "", unsignedProperties.getOwnerDocument().getXmlEncoding()), encodedStrings[43]));
            XmlUtils.appendXmlString(unsignedProperties, new String(revocationData.serialize(tsp.getPrefix(), "", unsignedProperties.getOwnerDocument().getXmlEncoding()), encodedStrings[43]));
        }

        unsignedProperties = tsp.getQualifyingProperties().getUnsignedProperties().getNode();
        // Certificate id and certificate digest are appended after the set and revocation data in
        // both formats.
        XmlUtils.appendXml(unsignedProperties, certId.serialize(tsp.getPrefix(), "", unsignedProperties.getOwnerDocument().getXmlEncoding()));
        XmlUtils.appendXml(unsignedProperties, certificateDigest.serialize(tsp.getPrefix(), "", unsignedProperties.getOwnerDocument().getXmlEncoding()));
        return sign;
    }

    /**
     * Always throws a ProviderException whose message is the raw text of table entry 11, not a
     * MessageManager lookup; none of the other declared checked exceptions is thrown from here.
     */
    private void failUnsupported(XadesSignature sign) throws PasswordException, ProviderException, InvalidBERException, CRLException, UnsupportedEncodingException, XmlException, URISyntaxException {
        throw new ProviderException(encodedStrings[11]);
    }

    /*
     * Finds the deepest existing element of the signature's qualifying properties
     * under the given root and returns it together with the serialized missing part.
     */
    private QualifyingPropertiesBuilder createQualifyingProperties(Node verifRoot, XadesSignature verifSign) throws DOMException, XmlException, URISyntaxException, CanonicalizationException, TransformerFactoryConfigurationError, TransformerException {
        // The builder pairs the node to append under with the XML text to append; it is filled
        // only on a successful match.
        QualifyingPropertiesBuilder wrapper = new QualifyingPropertiesBuilder(this, null);

        // Three nested candidates are built from the outside in: a qualifying-properties element
        // with a new id, its unsigned part, and a counter-signature holder wrapping verifSign.
        // Whichever level is missing in the document decides which candidate is serialized.
        QualifyingProperties props2 = new QualifyingProperties();
        props2.setId(XmlUtils.generateId());
        XmlTemplate props = new XmlTemplate();

        ElementDef root3 = new ElementDef();
        root3.setSignature(verifSign);
        ArrayList headers = new ArrayList<>();
        headers.add(root3);
        props.setCounterSignatures(headers);
        props2.setUnsignedProperties(props);

        NodeList list = verifRoot.getChildNodes();

        String localName;

        // The walk matches local names from table entries 12, 13, 15 and 14 at successive depths,
        // ignoring namespaces. Only the first match at each depth is followed, because every
        // deeper branch returns.
        for (int i = 0; i < list.getLength(); i++) {
            localName = list.item(i).getLocalName();
            if (localName != null && localName.equals(encodedStrings[12])) {

                NodeList props3 = list.item(i).getChildNodes();
                for (int j = 0; j < props3.getLength(); j++) {
                    localName = props3.item(j).getLocalName();
                    if (localName != null && localName.equals(encodedStrings[13])) {
                        // The matched element is parsed as a signature element only to borrow its
                        // prefix and document encoding for the serialized content.
                        SignatureElement verifySignatureHeader = SignatureElement.parse(props3.item(j));
                        NodeList blocks = props3.item(j).getChildNodes();
                        for (int k = 0; k < blocks.getLength(); k++) {
                            localName = blocks.item(k).getLocalName();
                            if (localName != null && localName.equals(encodedStrings[15])) {
                                NodeList headersElements = blocks.item(k).getChildNodes();
                                for (int ii = 0; ii < headersElements.getLength(); ii++) {
                                    // Deepest case: the element named by entry 14 exists, so only
                                    // the counter-signature holder is appended to it.
                                    if (headersElements.item(ii) != null && headersElements.item(ii).getLocalName() != null && headersElements.item(ii).getLocalName().equals(encodedStrings[14])) {
                                        wrapper.setNode(headersElements.item(ii));
                                        wrapper.setContent(root3.serialize(verifySignatureHeader.getPrefix(), "", verifySignatureHeader.getNode().getOwnerDocument().getXmlEncoding()));
                                        return wrapper;
                                    }
                                }
                                // Entry 15 exists without an entry-14 child: the whole unsigned
                                // template, with its counter-signature list, goes under it.
                                wrapper.setNode(blocks.item(k));
                                wrapper.setContent(props.serialize(verifySignatureHeader.getPrefix(), "", verifySignatureHeader.getNode().getOwnerDocument().getXmlEncoding()));
                                return wrapper;
                            }
                        }

                        // Neither inner level exists: the full qualifying properties go under the
                        // entry-13 element.
                        wrapper.setNode(props3.item(j));
                        wrapper.setContent(props2.serialize(verifySignatureHeader.getPrefix(), "", verifySignatureHeader.getNode().getOwnerDocument().getXmlEncoding()));
                        return wrapper;
                    }
                }
            }
        }
        // Reached when no child named by entry 12 contains one named by entry 13.
        return null;
    }

    /**
     * Builds the signature element that carries the signed-properties object for one data
     * reference. The data object properties get format information for dataFile and fileUri, a
     * commitment type indication and, when configured, a content timestamp over digestMessage.
     * Certificate values come from buildSignedProperties. The element's target is signTime, the
     * same id each caller later gives the signature, which ties the properties to it.
     */
    private SignatureElement createSignatureObject(URI fileUri, Property dataFile, String signTime, byte[] digestMessage) throws Exception {
        Log.log(MessageManager.getMessage(encodedStrings[8]));
        // The content timestamp's include points at the reference's id, not at the file URI.
        URI uri = new URI("" + dataFile.getId());

        DataObjectProperties props2 = new DataObjectProperties();
        addDataObjectFormat(props2, dataFile, fileUri);
        addCommitmentTypeIndication(props2);
        addContentTimestamp(uri, digestMessage, props2);
        CertificateValues signedProperties = buildSignedProperties();

        // The object content gets its own generated id; callers find it by that id to digest it
        // and to reference it from the signed info.
        ObjectContent props = new ObjectContent();
        props.setId(XmlUtils.generateId());
        props.setDataObjectProperties(props2);
        props.setCertificateValues(signedProperties);

        SignatureElement signature = new SignatureElement();
        signature.setObjectContent(props);
        signature.setId(XmlUtils.generateId());
        signature.setTarget("" + signTime);

        Log.log(MessageManager.getMessage(encodedStrings[2]));
        return signature;
    }

    /**
     * Leaves props untouched when no content timestamp is configured. Otherwise the digest already
     * computed for the data is timestamped and Base64-encoded under a new id. It is stored as the
     * only content timestamp, with a single include for fileuri, replacing any list set earlier.
     */
    private void addContentTimestamp(URI fileuri, byte[] digestMessage, DataObjectProperties props) throws Exception {
        if (properties.getContentTimeStamp() == null) {
            return;
        }
        notifyStart(8);
        byte[] timeStamp = TimeStampClient.createContentTimeStamp(digestMessage, properties.getContentTimeStamp());
        IncludeUri include = new IncludeUri();
        include.setUri(fileuri);
        DigestValue certHash = new DigestValue();
        certHash.setId(XmlUtils.generateId());
        certHash.setValue(properties.getPublicProvider().binToB64(timeStamp));
        SignatureValueHolder contentTimeStamp = new SignatureValueHolder();
        ArrayList claimedRoleList = new ArrayList<>();
        claimedRoleList.add(include);
        contentTimeStamp.setIncludes(claimedRoleList);
        contentTimeStamp.setTimeStamp(certHash);
        ArrayList contentTimeStamps = new ArrayList<>();
        contentTimeStamps.add(contentTimeStamp);
        props.setContentTimeStamps(contentTimeStamps);
        notifyEnd(8);
    }

    /**
     * Builds the signature skeleton with its signed info. The reference digPropInfo comes first,
     * then one reference per configured reference wrapper, and, when signTime2 is set, a reference
     * to the signed properties at fileUri with signTime2 as digest. Callers pass the data digest
     * as signTime, the signed-properties URI and digest as fileUri and signTime2, and the id they
     * later give the signature as sessionID. The signature method follows the certificate's key
     * algorithm and the digest algorithm.
     */
    private XadesSignature createSignature(Property digPropInfo, String signTime, URI fileUri, String signTime2, String sessionID) throws Exception {
        Log.log(MessageManager.getMessage(encodedStrings[34]));
        XadesSignature signature = new XadesSignature();
        signature.setId(sessionID);
        Transform transform = new Transform();
        // One transform instance, naming the current canonicalization algorithm, is shared by
        // every reference that needs a transform.
        transform.setAlgorithm(canonicalizationAlgorithm.toString());
        List references = properties.getReferenceWrappers();
        ArrayList dataRefs = null;
        // Each extra reference is digested through ContentSource with the signing digest and
        // canonicalization algorithms. Its URI is built only from ContentSource.getPath, with no
        // scheme or fragment. A wrapper whose original URI has a fragment also gets the transform
        // unless the algorithm is C14N_OMMIT_COMMENTS.
        if (references != null && references.size() > 0) {
            dataRefs = new ArrayList<>();
            for (int i = 0; i < references.size(); i++) {
                Property tmpFileRef = new Property();
                tmpFileRef.setId(XmlUtils.generateId());
                URI uri = ((ReferenceWrapper) references.get(i)).getUri();
                DigestMethod digMethod = new DigestMethod();
                digMethod.setAlgorithm(properties.getDigestAlgorithm().getXMLDSIGConstant());
                TextElement digValue = new TextElement();
                ContentSource contentSource = new ContentSource(uri);
                digValue.setValue(properties.getPublicProvider().binToB64(contentSource.digest(properties.getDigestAlgorithm(), canonicalizationAlgorithm)));
                tmpFileRef.setUri(new URI(null, null, contentSource.getPath(), null));
                tmpFileRef.setDigestMethod(digMethod);
                tmpFileRef.setDigestValue(digValue);

                if (uri.getFragment() != null && canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                    Batch base64Transforms = new Batch();
                    base64Transforms.addTransform(transform);
                    tmpFileRef.setTransforms(base64Transforms);
                }

                dataRefs.add(tmpFileRef);
            }
        }
        // Counter signatures mark the main reference with the type from table entry 36.
        if (properties.isCounterSignature()) {
            digPropInfo.setType(encodedStrings[36]);
        }
        DigestMethod digestAlgorithm = new DigestMethod();
        digestAlgorithm.setAlgorithm(properties.getDigestAlgorithm().getXMLDSIGConstant());
        // A reference that already has a digest value keeps it, and the signTime argument is
        // ignored. verifyAndSign passes such a reference, taken from an existing signature, so its
        // stored digest stays.
        if (digPropInfo.getDigestValue() == null) {
            TextElement digestValueProp = new TextElement();
            digestValueProp.setValue(signTime);
            digPropInfo.setDigestMethod(digestAlgorithm);
            digPropInfo.setDigestValue(digestValueProp);
        }
        // Applies to fragment references only. Each existing transform's algorithm is mapped
        // through CanonicalizationMethods.fromAlgorithm, but each pass overwrites the result, so
        // only the last transform counts. If it maps to nothing, or there are no transforms, the
        // list is replaced by one holding only the shared transform.
        if (digPropInfo.getUri().getFragment() != null && canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            CanonicalizationMethods tmpCanonicalizationAlgorithm = null;
            Batch base64Transforms = digPropInfo.getTransforms();
            if (base64Transforms != null) {
                for (int i = 0; i < base64Transforms.getTransforms().size(); i++) {
                    tmpCanonicalizationAlgorithm = CanonicalizationMethods.fromAlgorithm(((TransformEntry) base64Transforms.getTransforms().get(i)).getAlgorithm());
                }
            }
            if (tmpCanonicalizationAlgorithm == null) {
                Batch base64Transforms2 = new Batch();
                base64Transforms2.addTransform(transform);
                digPropInfo.setTransforms(base64Transforms2);
            }
        }
        SignatureMethod signatureMethod = new SignatureMethod();
        // The algorithm name reached through the decoded signing certificate is compared
        // case-insensitively with table entries 32 and 37, picking the DSA or ECDSA method for the
        // signing digest; any other name gets the RSA method.
        if (properties.getKeyCertInfo().getCertDecoded().d().h().getAlgorithm().equalsIgnoreCase(encodedStrings[32])) {
            signatureMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(properties.getDigestAlgorithm()));
        } else if (properties.getKeyCertInfo().getCertDecoded().d().h().getAlgorithm().equalsIgnoreCase(encodedStrings[37])) {
            signatureMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(properties.getDigestAlgorithm()));
        } else {
            signatureMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(properties.getDigestAlgorithm()));
        }
        SignedInfo signedInfo = new SignedInfo();
        signedInfo.setId(XmlUtils.generateId());

        // Reference order in the signed info is main reference first, then extra references, then
        // signed properties.
        signedInfo.getReferences().add(digPropInfo);
        if (dataRefs != null) {
            for (int i = 0; i < dataRefs.size(); i++) {
                ((ArrayList) signedInfo.getReferences()).add(dataRefs.get(i));
            }
        }
        // Only non-XMLDSIG flows pass a signed-properties digest, so XMLDSIG signatures get no
        // such reference. Its type comes from table entry 35, and it gets the transform whenever
        // the algorithm is not C14N_OMMIT_COMMENTS, with no fragment test.
        if (signTime2 != null) {
            Property prop = new Property();
            prop.setId(XmlUtils.generateId());
            prop.setUri(fileUri);
            prop.setDigestMethod(digestAlgorithm);
            prop.setType(encodedStrings[35]);
            TextElement digestValueProp = new TextElement();
            digestValueProp.setValue(signTime2);
            prop.setDigestMethod(digestAlgorithm);
            prop.setDigestValue(digestValueProp);
            if (canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                Batch base64Transforms = new Batch();
                base64Transforms.addTransform(transform);
                prop.setTransforms(base64Transforms);
            }
            signedInfo.getReferences().add(prop);
        }

        // The signed info names the same algorithm the callers use when they digest it.
        CanonicalizationMethod messageGuid = new CanonicalizationMethod();
        messageGuid.setAlgorithm(canonicalizationAlgorithm.toString());
        signedInfo.setCanonicalizationMethod(messageGuid);
        signedInfo.setSignatureMethod(signatureMethod);
        signature.setSignedInfo(signedInfo);
        Log.log(MessageManager.getMessage(encodedStrings[33]));
        return signature;
    }

    /**
     * Wraps the data as an embedded part. With Base64 encoding enabled, the part gets the encoding
     * from table entry 22 and the MIME type from entry 21. Otherwise the data is read in canonical
     * form under MIME type entry 23, and any exception there falls back to the part with entries
     * 22 and 21.
     */
    private Part createDataObject(ContentSource dataFile) throws Exception {
        if (properties.isEncodeToBase64()) {
            Log.log(MessageManager.getMessage(encodedStrings[25]));
            Part dataObject = new Part();
            dataObject.setEncoding(encodedStrings[22]);
            dataObject.setId(XmlUtils.generateId());
            dataObject.setMimeType(encodedStrings[21]);

            Log.log(MessageManager.getMessage(encodedStrings[10]));

            // large content is encoded through a temporary file
            if (dataFile.getSize() > 1000000) {
                // The limit is strict: a 1,000,000-byte source takes readBytes, while one byte
                // more takes readBase64 with a temporary file named from table entry 20, and the
                // bytes of its returned value become the content.
                dataObject.setContent(dataFile.readBase64(FileLocator.createTempFile(encodedStrings[20])).getBytes());
            } else {
                dataObject.setContent(dataFile.readBytes());
            }

            Log.log(MessageManager.getMessage(encodedStrings[9]));
            Log.log(MessageManager.getMessage(encodedStrings[19]));
            return dataObject;
        }
        // Canonical reading uses the current canonicalization algorithm, so the embedded content
        // is already in that canonical form.
        try {
            Part dataObject = new Part();
            dataObject.setId(XmlUtils.generateId());
            dataObject.setMimeType(encodedStrings[23]);
            dataObject.setContent(dataFile.readCanonical(canonicalizationAlgorithm));
            return dataObject;
        } catch (Exception e) {
            Log.log(encodedStrings[24] + e.getMessage());
            System.err.println(encodedStrings[24] + e.getMessage());
            Log.log(MessageManager.getMessage(encodedStrings[25]));
            Part dataObject = new Part();
            dataObject.setEncoding(encodedStrings[22]);
            dataObject.setId(XmlUtils.generateId());
            dataObject.setMimeType(encodedStrings[21]);
            Log.log(MessageManager.getMessage(encodedStrings[10]));
            dataObject.setContent(dataFile.readBytes());
            Log.log(MessageManager.getMessage(encodedStrings[9]));
            Log.log(MessageManager.getMessage(encodedStrings[19]));
            return dataObject;
        }
    }

    /**
     * Parses the fragment from the bytes. When removal of existing signatures is enabled and one
     * is present, it detaches every element with namespace entry 31 and local name entry 30. The
     * search runs over the whole owner document, not just below the fragment. Each call parses the
     * bytes anew, so other parses of the same bytes keep their signatures.
     */
    private Node parseAndRemoveSignatures(String fragment, byte[] bytes) throws Exception {
        Node parent = XmlUtils.parseFragment(fragment, bytes);
        if (!properties.isRemoveExistedSignature()) {
            return parent;
        }
        if (XmlUtils.containsSignature(parent)) {
            NodeList signatureNodes = parent.getOwnerDocument().getElementsByTagNameNS(encodedStrings[31], encodedStrings[30]);
            new NodeDetacher().detach(signatureNodes);
        }
        return parent;
    }

    /**
     * Creates an enveloping signature with the data embedded. It serializes and re-parses three
     * times, so each digest is taken over the exact serialized form with its ids resolvable: first
     * the data part alone, then data plus signed properties, then the signature itself. The result
     * is the bare signature when isEDeklaracja is set, and otherwise a section holding it.
     */
    private byte[] signFromUri(URI uri) throws PasswordException, Exception {
        Tracer.mark(false);
        // signTime is a generated id, used as the target of the signed properties and later as the
        // signature's id.
        String signTime = XmlUtils.generateId();
        Tracer.mark();
        Part dataObject = createDataObject(new ContentSource(uri));
        Tracer.mark();
        SignatureElement tsp = null;
        XadesSignature interm = new XadesSignature();
        ArrayList dataObjects = new ArrayList<>();
        dataObjects.add(dataObject);
        String receiver = dataObject.getId();
        Tracer.mark();
        Tracer.mark();
        interm.setReferences(dataObjects);
        Tracer.mark();
        byte[] tmp = interm.serialize("", properties.getEncoding());
        Tracer.mark();
        Document doc = XmlUtils.parseDocumentBytes(tmp);
        Tracer.mark();
        Property props = new Property();
        // The main reference URI is the bare data part id, built by concatenation.
        props.setUri(new URI("" + receiver));
        props.setId(XmlUtils.generateId());
        // digestCanonical canonicalizes the data part found by id and hashes it with the signing
        // digest algorithm; the raw digest is also handed on for the content timestamp.
        byte[] digest1 = XmlUtils.digestCanonical(canonicalizationAlgorithm, XmlUtils.findById(receiver, doc),
                properties.getDigestAlgorithm());
        String digest2 = properties.getPublicProvider().binToB64(digest1);
        // XMLDSIG signatures carry no signed properties, so tsp stays null and the
        // signed-properties steps are skipped.
        if (!properties.getSignatureType().isXMLDSIG()) {
            tsp = createSignatureObject(uri, props, signTime, digest1);
            Part tspObject = new Part();
            tspObject.setSignature(tsp);
            dataObjects.add(tspObject);
        }

        // Serializing again after adding the properties part lets the object content be found by
        // id in a document laid out as the final signature's parts will be.
        tmp = interm.serialize("", properties.getEncoding());
        Tracer.mark();
        Tracer.mark();
        doc = XmlUtils.parseDocumentBytes(tmp);
        Tracer.mark();
        Tracer.mark();
        URI uri2 = null;
        String digest3 = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            byte[] signedPropertiesDigest = XmlUtils.digestCanonical(canonicalizationAlgorithm, XmlUtils.findById(tsp.getObjectContent().getId(), doc), properties.getDigestAlgorithm());
            digest3 = properties.getPublicProvider().binToB64(signedPropertiesDigest);
            uri2 = new URI("" + tsp.getObjectContent().getId());
        }
        Tracer.mark();
        Tracer.mark();
        XadesSignature signature = createSignature(props, digest2, uri2, digest3, signTime);
        Tracer.mark();
        Log.log(MessageManager.getMessage(encodedStrings[5]));
        tmp = signature.serialize("", properties.getEncoding());
        Tracer.mark();
        doc = XmlUtils.parseDocumentBytes(tmp);
        Tracer.mark();
        // The element at child index 1 of the re-parsed signature root is digested, using the
        // algorithm parsed back from the signature's own canonicalization method. That position
        // comes from the serialized layout, so a change there changes what is hashed.
        byte[] digest = XmlUtils.digestCanonical(
                CanonicalizationMethods.fromAlgorithm(signature.getSignedInfo().getCanonicalizationMethod().getAlgorithm()),
                doc.getFirstChild().getChildNodes().item(1),
                properties.getDigestAlgorithm());
        Log.log(MessageManager.getMessage(encodedStrings[4]));
        Tracer.mark();
        Tracer.mark();
        // addTimestamp2 receives the signature and that digest, and the signature it returns is
        // the one completed and upgraded below.
        interm = addTimestamp2(signature, digest, properties.getDigestAlgorithm());
        Tracer.mark();

        // The returned signature gets the data and properties parts and the signTime id, matching
        // the target set in createSignatureObject.
        interm.setReferences(dataObjects);
        interm.setId(signTime);
        // Signed attributes are reported only when the result wrapper's type is XAdES.
        if (resultWrapper != null && resultWrapper.getSignatureType().isXAdES()) {
            resultWrapper.setAttributes(SignatureBuilder.extractAttributes(tsp.getObjectContent()));
        }
        XadesSignature upgraded = upgradeSignature(interm);
        byte[] result;
        if (properties.isEDeklaracja()) {
            result = upgraded.serialize("", properties.getEncoding());
        } else {
            Section section = new Section();
            section.setId(XmlUtils.generateId());
            section.getSignatures().add(upgraded);
            result = section.serialize("", properties.getEncoding());
        }
        Tracer.mark();
        return result;
    }

    /**
     * Creates a detached signature. The data stream is hashed raw, without canonicalization, and
     * the reference URI is only the file name of the source. The only embedded part is the signed
     * properties, and the output is a section holding the upgraded signature.
     */
    private byte[] signDetachedFromUri(URI uri) throws PasswordException, Exception {
        String signTime = XmlUtils.generateId();
        Log.log(MessageManager.getMessage(encodedStrings[10]));
        InputStream is = new ContentSource(uri).openStream();
        byte[] digest1 = properties.getPublicProvider().hashMessage(is, properties.getDigestAlgorithm());
        is.close();
        Log.log(MessageManager.getMessage(encodedStrings[9]));
        String digest2 = properties.getPublicProvider().binToB64(digest1);

        Property props = new Property();
        props.setUri(new URI(FileUtils.getUriFileName(uri)));
        props.setId(XmlUtils.generateId());

        SignatureElement tsp = null;
        XadesSignature interm = new XadesSignature();
        ArrayList dataObjects = new ArrayList<>();
        if (!properties.getSignatureType().isXMLDSIG()) {
            tsp = createSignatureObject(uri, props, signTime, digest1);
            // Parts are set on the intermediate signature only in this branch, so for XMLDSIG it
            // serializes without parts; the later size check repeats the same condition.
            interm.setReferences(dataObjects);
            Part tspObject = new Part();
            tspObject.setSignature(tsp);
            dataObjects.add(tspObject);
        }
        Document doc = XmlUtils.parseDocument(interm.serialize("", properties.getEncoding()));
        URI uri2 = null;
        String digest3 = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            byte[] canonical = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(tsp.getObjectContent().getId(), doc));
            digest3 = properties.getPublicProvider().binToB64(
                    properties.getPublicProvider().hashMessage(canonical, properties.getDigestAlgorithm()));
            uri2 = new URI("" + tsp.getObjectContent().getId());
        }

        XadesSignature signature = createSignature(props, digest2, uri2, digest3, signTime);
        Log.log(MessageManager.getMessage(encodedStrings[5]));
        doc = XmlUtils.parseDocument(signature.serialize("", properties.getEncoding()));
        // Child index 1 of the first child of the re-parsed signature document is what gets
        // canonicalized and hashed for the signature.
        byte[] canonicalSignedInfo = XmlUtils.canonicalize(canonicalizationAlgorithm, doc.getFirstChild().getChildNodes().item(1));
        byte[] digest = properties.getPublicProvider().hashMessage(canonicalSignedInfo, properties.getDigestAlgorithm());
        Log.log(MessageManager.getMessage(encodedStrings[4]));
        interm = addTimestamp2(signature, digest, properties.getDigestAlgorithm());

        if (dataObjects.size() > 0) {
            interm.setReferences(dataObjects);
        }
        interm.setId(signTime);
        if (resultWrapper != null && resultWrapper.getSignatureType().isXAdES()) {
            resultWrapper.setAttributes(SignatureBuilder.extractAttributes(tsp.getObjectContent()));
        }
        XadesSignature upgraded = upgradeSignature(interm);
        Section section = new Section();
        section.setId(XmlUtils.generateId());
        section.getSignatures().add(upgraded);
        return section.serialize("", properties.getEncoding());
    }

    /**
     * Creates an enveloping signature with embedded data and appends it into an XML document at a
     * fragment of dataUri. Each intermediate form is inserted into that document, canonicalized in
     * place and removed again. This way any namespace context the canonicalization takes from
     * ancestors is part of every digest, as it will be after the final append.
     */
    private byte[] signWithFragment(URI uri, URI dataUri) throws PasswordException, Exception {
        String signTime = XmlUtils.generateId();
        // The target document comes from dataUri and the signed data from uri; dataUri's fragment
        // names the element that receives the signature.
        byte[] data = DataReader.readData(dataUri);
        Node root = XmlUtils.parseFragment(dataUri.getFragment(), data);
        Part dataObject = createDataObject(new ContentSource(uri));
        ArrayList dataObjects = new ArrayList<>();
        dataObjects.add(dataObject);
        Property props = new Property();
        props.setUri(new URI("" + dataObject.getId()));
        props.setId(XmlUtils.generateId());

        XadesSignature interm = new XadesSignature();
        interm.setReferences(dataObjects);
        // insertXml returns the inserted node; it is removed right after the digest, so the
        // document keeps nothing from this step.
        Node signRoot = XmlUtils.insertXml(root, interm.serialize("", root.getOwnerDocument().getXmlEncoding()));
        byte[] mess = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(dataObject.getId(), signRoot.getOwnerDocument()));
        byte[] digest = properties.getPublicProvider().hashMessage(mess, properties.getDigestAlgorithm());
        String digest2 = properties.getPublicProvider().binToB64(digest);
        XmlUtils.removeNode(root, signRoot);
        SignatureElement tsp = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            tsp = createSignatureObject(uri, props, signTime, digest);
            Part tspObject = new Part();
            tspObject.setSignature(tsp);
            dataObjects.add(tspObject);
        }
        signRoot = XmlUtils.insertXml(root, interm.serialize("", root.getOwnerDocument().getXmlEncoding()));
        String digest3 = null;
        URI uri2 = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            mess = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(tsp.getObjectContent().getId(), signRoot.getOwnerDocument()));
            digest3 = properties.getPublicProvider().binToB64(properties.getPublicProvider().hashMessage(mess, properties.getDigestAlgorithm()));
            uri2 = new URI("" + tsp.getObjectContent().getId());
        }
        XmlUtils.removeNode(root, signRoot);

        XadesSignature signature = createSignature(props, digest2, uri2, digest3, signTime);
        Log.log(MessageManager.getMessage(encodedStrings[5]));
        signRoot = XmlUtils.insertXml(root, signature.serialize("", root.getOwnerDocument().getXmlEncoding()));
        // Child index 1 of the inserted signature node is what gets digested for the signature.
        mess = XmlUtils.canonicalize(canonicalizationAlgorithm, signRoot.getChildNodes().item(1));
        digest = properties.getPublicProvider().hashMessage(mess, properties.getDigestAlgorithm());
        XmlUtils.removeNode(root, signRoot);

        Log.log(MessageManager.getMessage(encodedStrings[4]));
        interm = addTimestamp2(signature, digest, properties.getDigestAlgorithm());

        interm.setReferences(dataObjects);
        interm.setId(signTime);

        if (resultWrapper != null && properties.getSignatureType().isXAdES()) {
            resultWrapper.setAttributes(SignatureBuilder.extractAttributes(tsp.getObjectContent()));
        }
        // The upgraded signature is appended under the fragment element, and the whole owner
        // document is serialized as the result.
        XmlUtils.appendXml(root, upgradeSignature(interm).serialize("", root.getOwnerDocument().getXmlEncoding()));
        return XmlUtil.serializeDocument(root.getOwnerDocument());
    }

    /**
     * Same flow as signWithFragment, but the target document and its element name come from the
     * response buffer. The result is written to the response output stream instead of being
     * returned, and a remote response is then sent to its URI with the buffer's bytes.
     */
    private void signStreamInternal(ContentSource dataFile, ResponseBuffer response) throws PasswordException, Exception {
        String signTime = XmlUtils.generateId();
        byte[] data = response.getBytes();
        Node root = XmlUtils.parseFragment(response.getNodeName(), data);
        Part dataObject = createDataObject(dataFile);
        ArrayList dataObjects = new ArrayList<>();
        dataObjects.add(dataObject);
        XadesSignature interm = new XadesSignature();
        interm.setReferences(dataObjects);
        Node signRoot = XmlUtils.insertXml(root, interm.serialize("", root.getOwnerDocument().getXmlEncoding()));
        byte[] mess = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(dataObject.getId(), signRoot.getOwnerDocument()));
        byte[] digest = properties.getPublicProvider().hashMessage(mess, properties.getDigestAlgorithm());
        String digest2 = properties.getPublicProvider().binToB64(digest);
        XmlUtils.removeNode(root, signRoot);
        Property props = new Property();
        props.setUri(new URI("" + dataObject.getId()));
        props.setId(XmlUtils.generateId());
        SignatureElement tsp = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            tsp = createSignatureObject(dataFile.getUri(), props, signTime, digest);
            Part tspObject = new Part();
            tspObject.setSignature(tsp);
            dataObjects.add(tspObject);
        }
        signRoot = XmlUtils.insertXml(root, interm.serialize("", root.getOwnerDocument().getXmlEncoding()));
        URI uri2 = null;
        String digest3 = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            mess = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(tsp.getObjectContent().getId(), signRoot.getOwnerDocument()));
            digest3 = properties.getPublicProvider().binToB64(properties.getPublicProvider().hashMessage(mess, properties.getDigestAlgorithm()));
            uri2 = new URI("" + tsp.getObjectContent().getId());
        }
        XmlUtils.removeNode(root, signRoot);

        XadesSignature signature = createSignature(props, digest2, uri2, digest3, signTime);
        Log.log(MessageManager.getMessage(encodedStrings[5]));
        signRoot = XmlUtils.insertXml(root, signature.serialize("", root.getOwnerDocument().getXmlEncoding()));
        mess = XmlUtils.canonicalize(canonicalizationAlgorithm, signRoot.getChildNodes().item(1));
        digest = properties.getPublicProvider().hashMessage(mess, properties.getDigestAlgorithm());
        XmlUtils.removeNode(root, signRoot);

        Log.log(MessageManager.getMessage(encodedStrings[4]));
        interm = addTimestamp2(signature, digest, properties.getDigestAlgorithm());

        interm.setReferences(dataObjects);
        interm.setId(signTime);
        if (resultWrapper != null && properties.getSignatureType().isXAdES()) {
            resultWrapper.setAttributes(SignatureBuilder.extractAttributes(tsp.getObjectContent()));
        }
        XmlUtils.appendXml(root, upgradeSignature(interm).serialize("", root.getOwnerDocument().getXmlEncoding()));
        byte[] tmp = XmlUtil.serializeDocument(root.getOwnerDocument());
        // Step 2 progress covers only writing the output.
        notifyStart(2);
        OutputStream out = response.getOutputStream();
        out.write(tmp);
        out.flush();
        out.close();
        // A remote response is sent only after the output stream has been flushed and closed.
        if (response.isRemote()) {
            DataWriter.writeData(response.getUri(), response.getBytes());
        }
        notifyEnd(2);
    }

    /**
     * Detached variant of the fragment flow. The raw data stream is hashed, the reference URI is
     * the file name of uri, and only the signed-properties part is embedded before the signature
     * is appended into the document at dataUri's fragment.
     */
    private byte[] signDetachedWithFragment(URI uri, URI dataUri) throws PasswordException, Exception {
        String signTime = XmlUtils.generateId();
        Log.log(MessageManager.getMessage(encodedStrings[10]));
        byte[] data = DataReader.readData(dataUri);
        Node root = XmlUtils.parseFragment(dataUri.getFragment(), data);
        InputStream is = new ContentSource(uri).openStream();
        byte[] digest1 = properties.getPublicProvider().hashMessage(is, properties.getDigestAlgorithm());
        Log.log(MessageManager.getMessage(encodedStrings[9]));
        is.close();
        String digest2 = properties.getPublicProvider().binToB64(digest1);
        Property props = new Property();
        props.setUri(new URI(FileUtils.getUriFileName(uri)));
        props.setId(XmlUtils.generateId());
        SignatureElement tsp = null;
        ArrayList dataObjects = new ArrayList<>();
        if (!properties.getSignatureType().isXMLDSIG()) {
            tsp = createSignatureObject(uri, props, signTime, digest1);
            Part tspObject = new Part();
            tspObject.setSignature(tsp);
            dataObjects.add(tspObject);
        }
        XadesSignature interm = new XadesSignature();
        if (dataObjects.size() > 0) {
            interm.setReferences(dataObjects);
        }
        Node signRoot = XmlUtils.insertXml(root, interm.serialize("", root.getOwnerDocument().getXmlEncoding()));
        URI uri2 = null;
        String digest3 = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            byte[] canonical = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(tsp.getObjectContent().getId(), signRoot.getOwnerDocument()));
            digest3 = properties.getPublicProvider().binToB64(properties.getPublicProvider().hashMessage(canonical, properties.getDigestAlgorithm()));
            uri2 = new URI("" + tsp.getObjectContent().getId());
        }
        XmlUtils.removeNode(root, signRoot);
        XadesSignature signature = createSignature(props, digest2, uri2, digest3, signTime);
        Log.log(MessageManager.getMessage(encodedStrings[5]));
        signRoot = XmlUtils.insertXml(root, signature.serialize("", root.getOwnerDocument().getXmlEncoding()));
        byte[] canonicalSignedInfo = XmlUtils.canonicalize(canonicalizationAlgorithm, signRoot.getChildNodes().item(1));
        byte[] digest = properties.getPublicProvider().hashMessage(canonicalSignedInfo, properties.getDigestAlgorithm());
        XmlUtils.removeNode(root, signRoot);

        Log.log(MessageManager.getMessage(encodedStrings[4]));
        interm = addTimestamp2(signature, digest, properties.getDigestAlgorithm());

        interm.setId(signTime);
        interm.setReferences(dataObjects);
        if (resultWrapper != null && properties.getSignatureType().isXAdES()) {
            resultWrapper.setAttributes(SignatureBuilder.extractAttributes(tsp.getObjectContent()));
        }
        XmlUtils.appendXml(root, upgradeSignature(interm).serialize("", root.getOwnerDocument().getXmlEncoding()));
        return XmlUtil.serializeDocument(root.getOwnerDocument());
    }

    /**
     * Detached variant that writes into the response buffer's document. The raw stream of dataFile
     * is hashed, and the file name of its URI is the reference.
     */
    private void signStreamDigest(ContentSource dataFile, ResponseBuffer response) throws PasswordException, Exception {
        String signTime = XmlUtils.generateId();
        Log.log(MessageManager.getMessage(encodedStrings[10]));
        byte[] data = response.getBytes();
        Node root = XmlUtils.parseFragment(response.getNodeName(), data);
        InputStream is = dataFile.openStream();
        byte[] digest1 = properties.getPublicProvider().hashMessage(is, properties.getDigestAlgorithm());
        Log.log(MessageManager.getMessage(encodedStrings[9]));
        is.close();
        String digest2 = properties.getPublicProvider().binToB64(digest1);
        Property props = new Property();
        props.setUri(new URI(FileUtils.getUriFileName(dataFile.getUri())));
        props.setId(XmlUtils.generateId());
        ArrayList dataObjects = new ArrayList<>();
        SignatureElement tsp = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            tsp = createSignatureObject(dataFile.getUri(), props, signTime, digest1);
            Part tspObject = new Part();
            tspObject.setSignature(tsp);
            dataObjects.add(tspObject);
        }
        XadesSignature interm = new XadesSignature();
        if (dataObjects.size() > 0) {
            interm.setReferences(dataObjects);
        }
        Node signRoot = XmlUtils.insertXml(root, interm.serialize("", root.getOwnerDocument().getXmlEncoding()));
        String digest3 = null;
        URI uri2 = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            byte[] canonical = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(tsp.getObjectContent().getId(), signRoot.getOwnerDocument()));
            digest3 = properties.getPublicProvider().binToB64(properties.getPublicProvider().hashMessage(canonical, properties.getDigestAlgorithm()));
            uri2 = new URI("" + tsp.getObjectContent().getId());
        }
        XmlUtils.removeNode(root, signRoot);

        XadesSignature signature = createSignature(props, digest2, uri2, digest3, signTime);
        Log.log(MessageManager.getMessage(encodedStrings[5]));
        signRoot = XmlUtils.insertXml(root, signature.serialize("", root.getOwnerDocument().getXmlEncoding()));
        byte[] canonicalSignedInfo = XmlUtils.canonicalize(canonicalizationAlgorithm, signRoot.getChildNodes().item(1));
        byte[] digest = properties.getPublicProvider().hashMessage(canonicalSignedInfo, properties.getDigestAlgorithm());
        XmlUtils.removeNode(root, signRoot);

        Log.log(MessageManager.getMessage(encodedStrings[4]));
        interm = addTimestamp2(signature, digest, properties.getDigestAlgorithm());

        interm.setId(signTime);
        interm.setReferences(dataObjects);
        if (resultWrapper != null && properties.getSignatureType().isXAdES()) {
            resultWrapper.setAttributes(SignatureBuilder.extractAttributes(tsp.getObjectContent()));
        }
        XmlUtils.appendXml(root, upgradeSignature(interm).serialize("", root.getOwnerDocument().getXmlEncoding()));
        byte[] result = XmlUtil.serializeDocument(root.getOwnerDocument());
        notifyStart(2);
        OutputStream out = response.getOutputStream();
        out.write(result);
        out.flush();
        out.close();
        if (response.isRemote()) {
            DataWriter.writeData(response.getUri(), response.getBytes());
        }
        notifyEnd(2);
    }

    /**
     * Embeds the data when isDataAttach is set and signs detached otherwise; both variants insert
     * the signature into the document at uri's fragment.
     */
    private byte[] signDispatchFragment(URI fileUri, URI uri) throws PasswordException, Exception {
        if (properties.isDataAttach()) {
            return signWithFragment(fileUri, uri);
        }
        return signDetachedWithFragment(fileUri, uri);
    }

    /**
     * Embeds the data when isDataAttach is set and signs detached otherwise; both variants return
     * a standalone result.
     */
    private byte[] signDispatch(URI fileUri) throws PasswordException, Exception {
        if (properties.isDataAttach()) {
            return signFromUri(fileUri);
        }
        return signDetachedFromUri(fileUri);
    }

    /**
     * Signs an XML fragment of fileUri, optionally cleared of existing signatures, and appends the
     * signature into a separate document at uri's fragment. The data digest covers the canonical
     * fragment, and the reference URI is fileUri's file name. The only part is the signed
     * properties, which are digested in place inside the container.
     */
    private byte[] signEnveloped(URI fileUri, URI uri) throws PasswordException, Exception {
        String signTime = XmlUtils.generateId();
        byte[] dataBytes = DataReader.readData(fileUri);
        byte[] containerBytes = DataReader.readData(uri);
        Node root = XmlUtils.parseFragment(uri.getFragment(), containerBytes);
        Node signRootNode = parseAndRemoveSignatures(fileUri.getFragment(), dataBytes);

        byte[] bytes1 = XmlUtils.canonicalize(canonicalizationAlgorithm, signRootNode);
        byte[] bytes2 = properties.getPublicProvider().hashMessage(bytes1, properties.getDigestAlgorithm());
        String str = properties.getPublicProvider().binToB64(bytes2);
        Property props = new Property();
        props.setUri(new URI(FileUtils.getUriFileName(fileUri)));
        props.setId(XmlUtils.generateId());
        SignatureElement tsp = null;
        ArrayList dataObjects = new ArrayList<>();
        XadesSignature interm = new XadesSignature();
        if (!properties.getSignatureType().isXMLDSIG()) {
            tsp = createSignatureObject(fileUri, props, signTime, bytes2);
            Part tspObject = new Part();
            tspObject.setSignature(tsp);
            dataObjects.add(tspObject);
        }
        if (dataObjects.size() > 0) {
            interm.setReferences(dataObjects);
        }
        Node signRoot = XmlUtils.insertXml(root, interm.serialize("", root.getOwnerDocument().getXmlEncoding()));
        String digest3 = null;
        URI uri2 = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            byte[] canonical = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(tsp.getObjectContent().getId(), signRoot.getOwnerDocument()));
            digest3 = properties.getPublicProvider().binToB64(properties.getPublicProvider().hashMessage(canonical, properties.getDigestAlgorithm()));
            uri2 = new URI("" + tsp.getObjectContent().getId());
        }
        XmlUtils.removeNode(root, signRoot);
        XadesSignature signature = createSignature(props, str, uri2, digest3, signTime);
        Log.log(MessageManager.getMessage(encodedStrings[5]));
        signRoot = XmlUtils.insertXml(root, signature.serialize("", root.getOwnerDocument().getXmlEncoding()));
        bytes1 = XmlUtils.canonicalize(canonicalizationAlgorithm, signRoot.getChildNodes().item(1));
        bytes2 = properties.getPublicProvider().hashMessage(bytes1, properties.getDigestAlgorithm());
        XmlUtils.removeNode(root, signRoot);

        Log.log(MessageManager.getMessage(encodedStrings[4]));
        signature = addTimestamp2(signature, bytes2, properties.getDigestAlgorithm());
        signature.setId(signTime);
        if (dataObjects.size() > 0) {
            signature.setReferences(dataObjects);
        }
        if (resultWrapper != null && properties.getSignatureType().isXAdES()) {
            resultWrapper.setAttributes(SignatureBuilder.extractAttributes(tsp.getObjectContent()));
        }
        XmlUtils.appendXml(root, upgradeSignature(signature).serialize("", root.getOwnerDocument().getXmlEncoding()));
        return XmlUtil.serializeDocument(root.getOwnerDocument());
    }

    /**
     * Like signEnveloped, but the canonical fragment is also embedded as a data part built from
     * the canonical bytes, and the main reference points at that part's id instead of the file
     * name.
     */
    private byte[] signEnvelopedAttached(URI fileUri, URI uri) throws PasswordException, Exception {
        String signTime = XmlUtils.generateId();
        byte[] dataBytes = DataReader.readData(fileUri);
        byte[] containerBytes = DataReader.readData(uri);
        Node root = XmlUtils.parseFragment(uri.getFragment(), containerBytes);
        Node signRootNode = parseAndRemoveSignatures(fileUri.getFragment(), dataBytes);
        byte[] canonicalData = XmlUtils.canonicalize(canonicalizationAlgorithm, signRootNode);
        Part dataObject = createDataObject(new ContentSource(canonicalData));
        ArrayList dataObjects = new ArrayList<>();
        dataObjects.add(dataObject);
        XadesSignature interm = new XadesSignature();
        interm.setReferences(dataObjects);
        // The data part is digested in a standalone document serialized with the container's
        // encoding, not inside the container, while the signed properties and signed info are
        // digested in place.
        Document doc = XmlUtils.parseDocument(interm.serialize("", root.getOwnerDocument().getXmlEncoding()));
        Property props = new Property();
        props.setUri(new URI("" + dataObject.getId()));
        props.setId(XmlUtils.generateId());
        byte[] bytes1 = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(dataObject.getId(), doc));
        byte[] bytes2 = properties.getPublicProvider().hashMessage(bytes1, properties.getDigestAlgorithm());
        String str = properties.getPublicProvider().binToB64(bytes2);
        SignatureElement tsp = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            tsp = createSignatureObject(fileUri, props, signTime, bytes2);
            Part tspObject = new Part();
            tspObject.setSignature(tsp);
            dataObjects.add(tspObject);
            interm.setReferences(dataObjects);
        }
        Node signRoot = XmlUtils.insertXml(root, interm.serialize("", root.getOwnerDocument().getXmlEncoding()));
        URI uri2 = null;
        String digest3 = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            byte[] canonical = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(tsp.getObjectContent().getId(), signRoot.getOwnerDocument()));
            digest3 = properties.getPublicProvider().binToB64(properties.getPublicProvider().hashMessage(canonical, properties.getDigestAlgorithm()));
            uri2 = new URI("" + tsp.getObjectContent().getId());
        }
        XmlUtils.removeNode(root, signRoot);
        XadesSignature signature = createSignature(props, str, uri2, digest3, signTime);
        Log.log(MessageManager.getMessage(encodedStrings[5]));
        signRoot = XmlUtils.insertXml(root, signature.serialize("", root.getOwnerDocument().getXmlEncoding()));
        bytes1 = XmlUtils.canonicalize(canonicalizationAlgorithm, signRoot.getChildNodes().item(1));
        bytes2 = properties.getPublicProvider().hashMessage(bytes1, properties.getDigestAlgorithm());
        XmlUtils.removeNode(root, signRoot);

        Log.log(MessageManager.getMessage(encodedStrings[4]));
        interm = addTimestamp2(signature, bytes2, properties.getDigestAlgorithm());
        interm.setId(signTime);
        interm.setReferences(dataObjects);
        if (resultWrapper != null && properties.getSignatureType().isXAdES()) {
            resultWrapper.setAttributes(SignatureBuilder.extractAttributes(tsp.getObjectContent()));
        }
        XmlUtils.appendXml(root, upgradeSignature(interm).serialize("", root.getOwnerDocument().getXmlEncoding()));
        return XmlUtil.serializeDocument(root.getOwnerDocument());
    }

    /**
     * Signs the fragment of uri, optionally without existing signatures, and returns a section
     * holding the signature instead of inserting it. Nothing is embedded except the signed
     * properties, and every digest after the data is taken from standalone serialized documents.
     */
    private byte[] signEnvelopedFromUri(URI uri) throws PasswordException, Exception {
        String signTime = XmlUtils.generateId();
        byte[] containerBytes = DataReader.readData(uri);
        Node signRootNode = parseAndRemoveSignatures(uri.getFragment(), containerBytes);

        byte[] bytes1 = XmlUtils.canonicalize(canonicalizationAlgorithm, signRootNode);
        byte[] bytes2 = properties.getPublicProvider().hashMessage(bytes1, properties.getDigestAlgorithm());
        String str = properties.getPublicProvider().binToB64(bytes2);
        Property props = new Property();
        props.setUri(new URI(FileUtils.getUriFileName(uri)));
        props.setId(XmlUtils.generateId());
        SignatureElement tsp = null;
        ArrayList dataObjects = new ArrayList<>();
        XadesSignature interm = new XadesSignature();
        if (!properties.getSignatureType().isXMLDSIG()) {
            tsp = createSignatureObject(uri, props, signTime, bytes2);
            Part tspObject = new Part();
            tspObject.setSignature(tsp);
            dataObjects.add(tspObject);
        }
        // Parts are set unconditionally here, so an XMLDSIG signature gets an empty list.
        interm.setReferences(dataObjects);
        Document doc = XmlUtils.parseDocument(interm.serialize("", properties.getEncoding()));
        String digest3 = null;
        URI uri2 = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            byte[] canonical = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(tsp.getObjectContent().getId(), doc));
            digest3 = properties.getPublicProvider().binToB64(properties.getPublicProvider().hashMessage(canonical, properties.getDigestAlgorithm()));
            uri2 = new URI("" + tsp.getObjectContent().getId());
        }
        XadesSignature signature = createSignature(props, str, uri2, digest3, signTime);
        Log.log(MessageManager.getMessage(encodedStrings[5]));
        doc = XmlUtils.parseDocument(signature.serialize("", properties.getEncoding()));
        bytes1 = XmlUtils.canonicalize(canonicalizationAlgorithm, doc.getFirstChild().getChildNodes().item(1));
        bytes2 = properties.getPublicProvider().hashMessage(bytes1, properties.getDigestAlgorithm());
        Log.log(MessageManager.getMessage(encodedStrings[4]));
        interm = addTimestamp2(signature, bytes2, properties.getDigestAlgorithm());
        interm.setId(signTime);
        interm.setReferences(dataObjects);
        if (resultWrapper != null && properties.getSignatureType().isXAdES()) {
            resultWrapper.setAttributes(SignatureBuilder.extractAttributes(tsp.getObjectContent()));
        }
        XadesSignature upgraded = upgradeSignature(interm);
        Section section = new Section();
        section.setId(XmlUtils.generateId());
        section.getSignatures().add(upgraded);
        return section.serialize("", properties.getEncoding());
    }

    /**
     * Attached form of signEnvelopedFromUri: the canonical fragment is embedded as a data part and
     * referenced by id, and the result is a standalone section.
     */
    private byte[] signEnvelopedAttachedFromUri(URI uri) throws PasswordException, Exception {
        String signTime = XmlUtils.generateId();
        byte[] containerBytes = DataReader.readData(uri);
        Node signRootNode = parseAndRemoveSignatures(uri.getFragment(), containerBytes);
        byte[] canonicalData = XmlUtils.canonicalize(canonicalizationAlgorithm, signRootNode);
        Part dataObject = createDataObject(new ContentSource(canonicalData));
        ArrayList dataObjects = new ArrayList<>();
        dataObjects.add(dataObject);
        XadesSignature interm = new XadesSignature();
        interm.setReferences(dataObjects);
        Document doc = XmlUtils.parseDocument(interm.serialize("", properties.getEncoding()));
        Property props = new Property();
        props.setUri(new URI("" + dataObject.getId()));
        props.setId(XmlUtils.generateId());
        byte[] bytes1 = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(dataObject.getId(), doc));
        byte[] bytes2 = properties.getPublicProvider().hashMessage(bytes1, properties.getDigestAlgorithm());
        String str = properties.getPublicProvider().binToB64(bytes2);
        SignatureElement tsp = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            tsp = createSignatureObject(uri, props, signTime, bytes2);
            Part tspObject = new Part();
            tspObject.setSignature(tsp);
            dataObjects.add(tspObject);
        }
        // interm is serialized again after the properties part joins dataObjects, so the object
        // content can be found by id for its digest.
        doc = XmlUtils.parseDocument(interm.serialize("", properties.getEncoding()));
        String digest3 = null;
        URI uri2 = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            byte[] canonical = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(tsp.getObjectContent().getId(), doc));
            digest3 = properties.getPublicProvider().binToB64(properties.getPublicProvider().hashMessage(canonical, properties.getDigestAlgorithm()));
            uri2 = new URI("" + tsp.getObjectContent().getId());
        }
        XadesSignature signature = createSignature(props, str, uri2, digest3, signTime);
        Log.log(MessageManager.getMessage(encodedStrings[5]));
        doc = XmlUtils.parseDocument(signature.serialize("", properties.getEncoding()));
        bytes1 = XmlUtils.canonicalize(canonicalizationAlgorithm, doc.getFirstChild().getChildNodes().item(1));
        bytes2 = properties.getPublicProvider().hashMessage(bytes1, properties.getDigestAlgorithm());
        Log.log(MessageManager.getMessage(encodedStrings[4]));
        signature = addTimestamp2(signature, bytes2, properties.getDigestAlgorithm());
        signature.setId(signTime);
        if (dataObjects.size() > 0) {
            signature.setReferences(dataObjects);
        }
        if (resultWrapper != null && properties.getSignatureType().isXAdES()) {
            resultWrapper.setAttributes(SignatureBuilder.extractAttributes(tsp.getObjectContent()));
        }
        XadesSignature upgraded = upgradeSignature(signature);
        Section section = new Section();
        section.setId(XmlUtils.generateId());
        section.getSignatures().add(upgraded);
        return section.serialize("", properties.getEncoding());
    }

    /**
     * Routes enveloped signing by the destination's fragment. With a non-empty fragment, parallel
     * signing is refused with table entry 42 as the message, and the attach flag chooses between
     * the embedded and detached in-document variants. Without one, parallel signing goes to
     * verifyAndSign, and the standalone variants sign only fileUri.
     */
    private byte[] signEnvelopedDispatch(URI fileUri, URI uri) throws PasswordException, Exception {
        String fragment = uri.getFragment();
        if (fragment != null && fragment.length() != 0) {
            if (properties.isParallelSignature()) {
                throw new Exception(encodedStrings[42]);
            }
            if (properties.isDataAttach()) {
                return signEnvelopedAttached(fileUri, uri);
            }
            return signEnveloped(fileUri, uri);
        }
        if (properties.isParallelSignature()) {
            return verifyAndSign(fileUri, uri, properties);
        }
        if (properties.isDataAttach()) {
            return signEnvelopedAttachedFromUri(fileUri);
        }
        return signEnvelopedFromUri(fileUri);
    }

    /**
     * Signs an element of a document and adds the signature to the same document. The bytes are
     * parsed twice: signRoot keeps existing signatures and receives the result, while
     * signRootNode, possibly stripped of them, is what the data digest covers. The main reference
     * is the bare fragment name of fileUri.
     */
    private byte[] signWithNodeLookup(URI fileUri, URI fragmentURI) throws PasswordException, Exception {
        String signTime = XmlUtils.generateId();
        byte[] containerBytes = DataReader.readData(fileUri);
        Node signRoot = XmlUtils.parseFragment(fileUri.getFragment(), containerBytes);
        Node signRootNode = parseAndRemoveSignatures(fileUri.getFragment(), containerBytes);

        byte[] bytes1 = XmlUtils.canonicalize(canonicalizationAlgorithm, signRootNode);
        byte[] bytes2 = properties.getPublicProvider().hashMessage(bytes1, properties.getDigestAlgorithm());
        String signTime2 = properties.getPublicProvider().binToB64(bytes2);
        Property props = new Property();
        props.setUri(new URI("" + fileUri.getFragment()));
        props.setId(XmlUtils.generateId());
        ArrayList dataObjects = new ArrayList<>();
        SignatureElement tsp = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            tsp = createSignatureObject(fileUri, props, signTime, bytes2);
            Part tspObject = new Part();
            tspObject.setSignature(tsp);
            dataObjects.add(tspObject);
        }
        XadesSignature interm = new XadesSignature();
        if (dataObjects.size() > 0) {
            interm.setReferences(dataObjects);
        }
        Node firstNode = XmlUtils.insertXml(signRoot, interm.serialize("", signRoot.getOwnerDocument().getXmlEncoding()));
        URI uri = null;
        String digest3 = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            bytes1 = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(tsp.getObjectContent().getId(), signRoot.getOwnerDocument()));
            digest3 = properties.getPublicProvider().binToB64(properties.getPublicProvider().hashMessage(bytes1, properties.getDigestAlgorithm()));
            uri = new URI("" + tsp.getObjectContent().getId());
        }
        XmlUtils.removeNode(signRoot, firstNode);
        XadesSignature signature = createSignature(props, signTime2, uri, digest3, signTime);
        Log.log(MessageManager.getMessage(encodedStrings[5]));
        firstNode = XmlUtils.insertXml(signRoot, signature.serialize("", signRoot.getOwnerDocument().getXmlEncoding()));
        bytes1 = XmlUtils.canonicalize(canonicalizationAlgorithm, firstNode.getChildNodes().item(1));
        bytes2 = properties.getPublicProvider().hashMessage(bytes1, properties.getDigestAlgorithm());
        XmlUtils.removeNode(signRoot, firstNode);

        Log.log(MessageManager.getMessage(encodedStrings[4]));
        signature = addTimestamp2(signature, bytes2, properties.getDigestAlgorithm());
        signature.setId(signTime);
        if (dataObjects.size() > 0) {
            signature.setReferences(dataObjects);
        }
        if (resultWrapper != null && resultWrapper.getSignatureType().isXAdES()) {
            resultWrapper.setAttributes(SignatureBuilder.extractAttributes(tsp.getObjectContent()));
        }

        // A plain signature is appended to the element whose id is fragmentURI's fragment; a
        // missing element raises message key 16.
        if (!properties.isCounterSignature()) {
            Node target = XmlUtils.findById(fragmentURI.getFragment(), signRoot.getOwnerDocument());
            if (target == null) {
                throw new Exception(MessageManager.getMessage(encodedStrings[16]));
            }
            signature = upgradeSignature(signature);
            XmlUtils.appendXml(target, signature.serialize("", signRoot.getOwnerDocument().getXmlEncoding()));
            return XmlUtil.serializeDocument(target.getOwnerDocument());
        }
        // Counter signatures only check that fileUri's fragment element exists, then place the
        // signature under signRoot's parent through createQualifyingProperties.
        Node target = XmlUtils.findById(fileUri.getFragment(), signRoot.getOwnerDocument());
        if (target == null) {
            throw new Exception(MessageManager.getMessage(encodedStrings[16]));
        }
        signature = upgradeSignature(signature);
        QualifyingPropertiesBuilder ind = createQualifyingProperties(signRoot.getParentNode(), signature);
        XmlUtils.appendXml(ind.getNode(), ind.getContent());
        return XmlUtil.serializeDocument(target.getOwnerDocument());
    }

    /**
     * Copies the document at fileUri into memory through XmlTransformer.transformKeepingCopy and
     * counter-signs the fragment named by fileUri's fragment.
     */
    private byte[] signFromStream(URI fileUri, URI fragmentUri) throws PasswordException, Exception {
        String fragmentName = fileUri.getFragment();
        ContentSource dataFile = new ContentSource(fileUri);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        XmlTransformer.transformKeepingCopy(dataFile.openStream(), bo);
        return signFragmentBytes(bo.toByteArray(), fileUri, fragmentName);
    }

    /**
     * Adds a counter signature to the signature element found in the parent of the named fragment.
     * The fragment's canonical digest is the data reference. The signed properties and the new
     * signature are inserted into the existing signature's node for their digests, then removed.
     * The counter signature is placed through createQualifyingProperties, and for XAdES_C, XAdES_T
     * and XAdES_A the document is re-read and the new signature upgraded in place with
     * ensureSignatureLevel.
     */
    private byte[] signFragmentBytes(byte[] containerBytes, URI fileUri, String fragmentName) throws Exception {
        String signTime = XmlUtils.generateId();
        // The provider is cast to PublicProvider, so a provider of another class fails here with
        // ClassCastException.
        PublicProvider provider = (PublicProvider) properties.getPublicProvider();
        Node signRoot = XmlUtils.parseFragment(fragmentName, containerBytes);
        SignatureElement tsp = SignatureBuilder.findSignatureElement(XadesSignature.parse(signRoot.getParentNode()));
        Node signRootNode = parseAndRemoveSignatures(fragmentName, containerBytes);
        byte[] bytes1 = provider.hashMessage(XmlUtils.canonicalize(canonicalizationAlgorithm, signRootNode), properties.getDigestAlgorithm());
        String sign = provider.binToB64(bytes1);
        Property props = new Property();
        props.setUri(new URI("" + fragmentName));
        props.setId(XmlUtils.generateId());

        // Signed properties are built regardless of signature type in this flow.
        SignatureElement tsp2 = createSignatureObject(fileUri, props, signTime, bytes1);
        Part tspObject = new Part();
        tspObject.setSignature(tsp2);
        ArrayList dataObjects = new ArrayList<>();
        dataObjects.add(tspObject);

        XadesSignature interm = new XadesSignature();
        interm.setReferences(dataObjects);
        byte[] tmp = interm.serialize("", signRoot.getOwnerDocument().getXmlEncoding());
        // The properties part stays inserted while the new signature is inserted and digested, so
        // both are present for that digest.
        Node objectNode = XmlUtils.insertXml(tsp.getNode(), tmp);
        String digest3 = provider.binToB64(provider.hashMessage(XmlUtils.canonicalize(canonicalizationAlgorithm,
                XmlUtils.findById(tsp2.getObjectContent().getId(), signRoot.getOwnerDocument())), properties.getDigestAlgorithm()));
        XadesSignature counter = createSignature(props, sign, new URI("" + tsp2.getObjectContent().getId()), digest3, signTime);
        Log.log(MessageManager.getMessage(encodedStrings[5]));
        tmp = counter.serialize("", signRoot.getOwnerDocument().getXmlEncoding());
        Node firstNode = XmlUtils.insertXml(tsp.getNode(), tmp);
        byte[] bytes2 = provider.hashMessage(XmlUtils.canonicalize(canonicalizationAlgorithm, firstNode.getChildNodes().item(1)),
                properties.getDigestAlgorithm());
        // Both inserted nodes are removed, newest first, before the final placement.
        XmlUtils.removeChild(tsp.getNode(), firstNode);
        XmlUtils.removeChild(tsp.getNode(), objectNode);
        Log.log(MessageManager.getMessage(encodedStrings[4]));
        counter = addTimestamp2(counter, bytes2, properties.getDigestAlgorithm());
        counter.setId(signTime);
        counter.setReferences(dataObjects);
        if (resultWrapper != null) {
            resultWrapper.setAttributes(SignatureBuilder.extractAttributes(tsp2.getObjectContent()));
        }
        // The fragment element must exist by id in the document, or message key 16 is raised.
        Node result = XmlUtils.findById(fragmentName, signRoot.getOwnerDocument());
        if (result == null) {
            throw new Exception(MessageManager.getMessage(encodedStrings[16]));
        }

        QualifyingPropertiesBuilder ind = createQualifyingProperties(signRoot.getParentNode(), counter);
        XmlUtils.appendXml(ind.getNode(), ind.getContent());
        Document resultRoot = result.getOwnerDocument();
        // Only these three plain types trigger the re-read; EPO and other types are returned as
        // placed.
        boolean isUpgradable = properties.getSignatureType().equals(SignatureType.XAdES_C)
                || properties.getSignatureType().equals(SignatureType.XAdES_T)
                || properties.getSignatureType().equals(SignatureType.XAdES_A);
        if (!isUpgradable) {
            return XmlUtil.serializeNode((Node) resultRoot);
        }
        // the new counter signature is upgraded after re-reading the whole document
        XadesSignature[] signs = SignatureHelper.parseSignatures(XmlUtil.serializeNode((Node) result.getOwnerDocument()), false);
        // Only signatures whose id equals the counter signature's id, signTime, are upgraded, and
        // the result is the document holding the last match. With no match, the document with the
        // counter signature as placed is returned.
        for (int i = 0; i < signs.length; i++) {
            if (counter.getId().equals(signs[i].getId())) {
                ensureSignatureLevel(signs[i]);
                resultRoot = signs[i].getNode().getOwnerDocument();
            }
        }
        return XmlUtil.serializeNode((Node) resultRoot);
    }

    /**
     * Reads the container bytes from the file stream or, for in-memory sources, from the source's
     * data. It then counter-signs the named fragment with no file URI and writes the result to the
     * response.
     */
    private void signStreamWithFragment(ContentSource dataFile, ResponseBuffer response, String fragmentName) throws PasswordException, Exception {
        byte[] containerBytes;
        if (dataFile.isFile()) {
            containerBytes = DataReader.readData(dataFile.openStream());
        } else {
            containerBytes = dataFile.getData();
        }
        byte[] result = signFragmentBytes(containerBytes, null, fragmentName);
        OutputStream out = response.getOutputStream();
        out.write(result);
        out.flush();
        out.close();
        if (response.isRemote()) {
            DataWriter.writeData(response.getUri(), response.getBytes());
        }
        notifyEnd(2);
    }

    /**
     * A null or empty fragment on uri gives a standalone result; a non-empty one means insertion
     * at that fragment. For example out.xml#root takes the fragment route, while out.xml# and
     * out.xml both go to signDispatch.
     */
    private byte[] signByFragment(URI fileUri, URI uri) throws PasswordException, Exception {
        String fragmentName = uri.getFragment();
        if (fragmentName == null) {
            return signDispatch(fileUri);
        }
        if (fragmentName.length() != 0) {
            return signDispatchFragment(fileUri, uri);
        }
        return signDispatch(fileUri);
    }

    /**
     * Compares only the paths, so doc.xml#a and doc.xml#b count as the same file. Same file:
     * parallel signing goes to verifyAndSign, a plain signature needs a non-empty fragment on
     * folderUri or message key 16 is raised, counter signatures go to signFromStream and plain
     * ones to signWithNodeLookup. Different files: counter signatures go to signFromStream,
     * everything else to signEnvelopedDispatch.
     */
    private byte[] signDispatchByPath(URI fileUri, URI folderUri) throws PasswordException, Exception {
        if (fileUri != null && fileUri.getPath().equals(folderUri.getPath())) {
            if (properties.isParallelSignature()) {
                return verifyAndSign(fileUri, folderUri, properties);
            }
            if (!properties.isCounterSignature()
                    && (folderUri.getFragment() == null || folderUri.getFragment().length() == 0)) {
                throw new Exception(MessageManager.getMessage(encodedStrings[16]));
            }
            if (properties.isCounterSignature()) {
                return signFromStream(fileUri, folderUri);
            }
            return signWithNodeLookup(fileUri, folderUri);
        }
        if (properties.isCounterSignature()) {
            return signFromStream(fileUri, folderUri);
        }
        return signEnvelopedDispatch(fileUri, folderUri);
    }

    /**
     * Public entry point that signs by URI and saves the result to folderUri. Routing goes through
     * signDispatchByPath when fileUri is null, has a non-empty fragment, or parallel signing is
     * set; otherwise signByFragment picks by folderUri's fragment. A local destination, one with
     * no scheme or the scheme from table entry 39, is written by XmlTransformer.transformToFile.
     * Any other destination is written to a temporary file, posted with DataWriter.postData and
     * deleted.
     */
    public void signUri(URI fileUri, URI folderUri, SigningProperties signDetails) throws PasswordException, Exception {
        Tracer.mark(false);
        // Every private step reads this field, so it must be set before any dispatch.
        this.properties = signDetails;
        Log.log(MessageManager.getMessage(encodedStrings[17]));
        byte[] sign;
        if (fileUri == null) {
            sign = signDispatchByPath(fileUri, folderUri);
        } else {
            String name = fileUri.getFragment();
            if (name != null && name.length() != 0) {
                sign = signDispatchByPath(fileUri, folderUri);
            } else if (properties.isParallelSignature()) {
                sign = signDispatchByPath(fileUri, folderUri);
            } else {
                sign = signByFragment(fileUri, folderUri);
            }
        }

        Log.log(MessageManager.getMessage(encodedStrings[18]));
        notifyStart(2);
        Log.log(MessageManager.getMessage(encodedStrings[40]));
        LogManager.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_START);
        // The flag passed to transformToFile starts true, is cleared when fileUri is local, and is
        // forced back to true for counter signatures saved locally.
        boolean pla = true;
        if (fileUri != null && (fileUri.getScheme() == null || fileUri.getScheme().equals(encodedStrings[39]))) {
            pla = false;
        }
        String scheme = folderUri.getScheme();
        if (scheme == null || scheme.equals(encodedStrings[39])) {
            if (properties.isCounterSignature()) {
                pla = true;
            }
            XmlTransformer.transformToFile(new ByteArrayInputStream(sign), new File(folderUri.getPath()), pla);
            LogManager.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_END);
            Log.log(MessageFormat.format(MessageManager.getMessage(encodedStrings[41]), FileUtils.getUriFileName(folderUri)));
            notifyEnd(2);
            return;
        }
        // The temporary file is named from table entry 38; on the normal path it is closed and
        // deleted after posting.
        File signResultFile = FileLocator.createTempFile(encodedStrings[38]);
        XmlTransformer.transformToFile(new ByteArrayInputStream(sign), signResultFile, pla);
        FileInputStream fileRef = new FileInputStream(signResultFile);
        DataWriter.postData(folderUri, fileRef);
        fileRef.close();
        signResultFile.delete();
        LogManager.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_END);
        Log.log(MessageFormat.format(MessageManager.getMessage(encodedStrings[41]), FileUtils.getUriFileName(folderUri)));
        notifyEnd(2);
    }

    /**
     * Stream form of signFromUri: embeds the data part and digests it and the signed properties in
     * standalone serialized documents. It writes the bare signature for isEDeklaracja, or a
     * section otherwise, to the response stream.
     */
    private void signToStreamWithCertificate(ContentSource dataFile, ResponseBuffer response) throws PasswordException, Exception {
        String signTime = XmlUtils.generateId();
        Part dataObject = createDataObject(dataFile);
        SignatureElement tsp = null;
        XadesSignature interm = new XadesSignature();
        ArrayList dataObjects = new ArrayList<>();
        dataObjects.add(dataObject);
        interm.setReferences(dataObjects);
        Document doc = XmlUtils.parseDocument(interm.serialize("", properties.getEncoding()));
        Property props = new Property();
        props.setUri(new URI("" + dataObject.getId()));
        props.setId(XmlUtils.generateId());

        byte[] digest1 = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(dataObject.getId(), doc));
        byte[] digest2 = properties.getPublicProvider().hashMessage(digest1, properties.getDigestAlgorithm());
        String str = properties.getPublicProvider().binToB64(digest2);
        if (!properties.getSignatureType().isXMLDSIG()) {
            tsp = createSignatureObject(dataFile.getUri(), props, signTime, digest2);
            Part tspObject = new Part();
            tspObject.setSignature(tsp);
            dataObjects.add(tspObject);
        }
        doc = XmlUtils.parseDocument(interm.serialize("", properties.getEncoding()));

        URI uri2 = null;
        String digest3 = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            digest1 = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(tsp.getObjectContent().getId(), doc));
            digest3 = properties.getPublicProvider().binToB64(properties.getPublicProvider().hashMessage(digest1, properties.getDigestAlgorithm()));
            uri2 = new URI("" + tsp.getObjectContent().getId());
        }
        XadesSignature signature = createSignature(props, str, uri2, digest3, signTime);
        Log.log(MessageManager.getMessage(encodedStrings[5]));
        doc = XmlUtils.parseDocument(signature.serialize("", properties.getEncoding()));
        digest1 = XmlUtils.canonicalize(canonicalizationAlgorithm, doc.getFirstChild().getChildNodes().item(1));
        digest2 = properties.getPublicProvider().hashMessage(digest1, properties.getDigestAlgorithm());

        Log.log(MessageManager.getMessage(encodedStrings[4]));
        interm = addTimestamp2(signature, digest2, properties.getDigestAlgorithm());

        interm.setReferences(dataObjects);
        interm.setId(signTime);
        if (!properties.getSignatureType().isXMLDSIG() && resultWrapper != null) {
            resultWrapper.setAttributes(SignatureBuilder.extractAttributes(tsp.getObjectContent()));
        }
        XadesSignature upgraded = upgradeSignature(interm);
        Section section = new Section();
        section.setId(XmlUtils.generateId());
        section.getSignatures().add(upgraded);
        notifyStart(2);
        OutputStream out = response.getOutputStream();
        if (!properties.isEDeklaracja()) {
            out.write(section.serialize("", properties.getEncoding()));
        } else {
            out.write(upgraded.serialize("", properties.getEncoding()));
        }
        out.flush();
        out.close();
        if (response.isRemote()) {
            DataWriter.writeData(response.getUri(), response.getBytes());
        }
        notifyEnd(2);
    }

    /**
     * Detached stream signature: dataFile.digest is called with no canonicalization, and the
     * reference URI is only the file name of the source path. The section holding the signature is
     * written to the response stream.
     */
    private void signToStreamDetached(ContentSource dataFile, ResponseBuffer response) throws PasswordException, Exception {
        String signTime = XmlUtils.generateId();
        Log.log(MessageManager.getMessage(encodedStrings[10]));
        byte[] digest1 = dataFile.digest(properties.getDigestAlgorithm(), null);
        Log.log(MessageManager.getMessage(encodedStrings[9]));
        String digest2 = properties.getPublicProvider().binToB64(digest1);
        Property props = new Property();
        props.setUri(new URI(null, null, FileUtils.getFileName(dataFile.getPath()), null));
        props.setId(XmlUtils.generateId());

        SignatureElement tsp = null;
        XadesSignature interm = new XadesSignature();
        ArrayList dataObjects = new ArrayList<>();
        if (!properties.getSignatureType().isXMLDSIG()) {
            // The reference URI also serves as the file URI for the signed properties and the
            // content timestamp.
            tsp = createSignatureObject(props.getUri(), props, signTime, digest1);
            Part tspObject = new Part();
            tspObject.setSignature(tsp);
            dataObjects.add(tspObject);
        }

        interm.setReferences(dataObjects);
        Document doc = XmlUtils.parseDocument(interm.serialize("", properties.getEncoding()));
        URI uri2 = null;
        String digest3 = null;
        if (!properties.getSignatureType().isXMLDSIG()) {
            byte[] canonical = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(tsp.getObjectContent().getId(), doc));
            digest3 = properties.getPublicProvider().binToB64(properties.getPublicProvider().hashMessage(canonical, properties.getDigestAlgorithm()));
            uri2 = new URI("" + tsp.getObjectContent().getId());
        }

        XadesSignature signature = createSignature(props, digest2, uri2, digest3, signTime);
        Log.log(MessageManager.getMessage(encodedStrings[5]));
        doc = XmlUtils.parseDocument(signature.serialize("", properties.getEncoding()));
        byte[] canonicalSignedInfo = XmlUtils.canonicalize(canonicalizationAlgorithm, doc.getFirstChild().getChildNodes().item(1));
        byte[] digest = properties.getPublicProvider().hashMessage(canonicalSignedInfo, properties.getDigestAlgorithm());

        Log.log(MessageManager.getMessage(encodedStrings[4]));
        interm = addTimestamp2(signature, digest, properties.getDigestAlgorithm());

        interm.setReferences(dataObjects);
        interm.setId(signTime);
        if (resultWrapper != null && resultWrapper.getSignatureType().isXAdES()) {
            resultWrapper.setAttributes(SignatureBuilder.extractAttributes(tsp.getObjectContent()));
        }
        XadesSignature upgraded = upgradeSignature(interm);
        Section section = new Section();
        section.setId(XmlUtils.generateId());
        section.getSignatures().add(upgraded);
        notifyStart(2);
        OutputStream out = response.getOutputStream();
        out.write(section.serialize("", properties.getEncoding()));
        out.flush();
        out.close();
        if (response.isRemote()) {
            DataWriter.writeData(response.getUri(), response.getBytes());
        }
        notifyEnd(2);
    }

    /**
     * Public stream entry point. The data location is recorded so addTimestamp can resolve
     * relative references. Attached data or a source without a path produce an embedded part, and
     * the response bytes decide between a standalone result and insertion into the response's
     * document. For instance a detached call whose response getBytes returns null goes to
     * signToStreamDetached, and one with existing bytes goes to signStreamDigest.
     */
    public void signStream(ContentSource dataFile, ResponseBuffer response, SigningProperties properties) throws PasswordException, Exception {
        this.properties = properties;
        this.properties.setDataLocation(dataFile.getUri());
        Log.log(MessageManager.getMessage(encodedStrings[17]));
        if (properties.isDataAttach() || dataFile.getPath() == null) {
            if (response.getBytes() == null) {
                signToStreamWithCertificate(dataFile, response);
            } else {
                signStreamInternal(dataFile, response);
            }
        } else if (response.getBytes() == null) {
            signToStreamDetached(dataFile, response);
        } else {
            signStreamDigest(dataFile, response);
        }
        Log.log(MessageManager.getMessage(encodedStrings[18]));
    }

    /**
     * Public entry point for counter-signing a named fragment of a stream; unlike signStream it
     * leaves the data location unchanged.
     */
    public void signStreamFragment(ContentSource dataFile, ResponseBuffer response, String fragmentName, SigningProperties properties) throws PasswordException, Exception {
        this.properties = properties;
        Log.log(MessageManager.getMessage(encodedStrings[17]));
        signStreamWithFragment(dataFile, response, fragmentName);
        Log.log(MessageManager.getMessage(encodedStrings[18]));
    }

    /**
     * Adds a parallel signature to the signatures stored at folderUri after checking
     * that their references still match the data at dataUri.
     */
    public byte[] verifyAndSign(URI dataUri, URI folderUri, SigningProperties signDetails) throws Exception {
        // At least one signature must exist, or the text of table entry 6 is thrown; the first is
        // the reference whose data and properties the new signature reuses.
        XadesSignature[] sign = SignatureHelper.readSignatures(folderUri, false);
        if (sign == null || sign.length == 0) {
            throw new Exception(encodedStrings[6]);
        }

        XadesSignature refSign = sign[0];
        VerifyingProperties ref_sign_data = new VerifyingProperties();
        ref_sign_data.addReferenceWrapper(new ReferenceWrapper(dataUri));
        VerifyingResultWrapper result = new VerifyingResultWrapper();
        // For a local signature file the references are resolved against its parent directory; the
        // rebuilt URI keeps only scheme, host and path before it becomes a File.
        if (!FileUtils.isExternalUri(folderUri)) {
            URI url = new URI(folderUri.getScheme(), folderUri.getHost(), folderUri.getPath(), null);
            ref_sign_data.setSignatureFileLocation(new File(url).getParent());
        }
        Property dataReference = null;
        byte[] docDigest = null;
        // Each reference is dereferenced and the result compared with its stored Base64 digest, so
        // any change in referenced data aborts with message key 7. A missing file is reported with
        // its URI between table entries 0 and 3.
        for (int i = 0; i < refSign.getSignedInfo().getReferences().size(); i++) {
            Property prop = null;
            try {
                prop = (Property) refSign.getSignedInfo().getReferences().get(i);
                byte[] res = ReferenceDigester.dereferenceData(refSign, prop, null, result, ref_sign_data);
                byte[] digest = signDetails.getPublicProvider().b64ToBin(prop.getDigestValue().getValue());
                // a reference without a type points at the signed data
                if ((dataReference == null && prop.getType() == null) || prop.getType().isEmpty()) {
                    // An empty URI hands the whole job to CanonicalizationSigner on folderUri,
                    // sharing resultWrapper, and returns its output without the steps below.
                    if (prop.getUri().toString().equalsIgnoreCase("")) {
                        ContentSource dataFile = new ContentSource(folderUri);
                        ResponseBuffer out = new ResponseBuffer();
                        CanonicalizationSigner s = new CanonicalizationSigner();
                        s.setResultWrapper(resultWrapper);
                        s.sign(dataFile, out, signDetails);
                        return out.getResult();
                    }
                    // The chosen reference and its dereferenced result become the new signature's
                    // main reference and digest; a later empty-typed reference replaces them.
                    dataReference = prop;
                    docDigest = res;
                }
                if (!FileUtils.equalBytes(digest, res)) {
                    throw new Exception(MessageManager.getMessage(encodedStrings[7]));
                }
            } catch (FileNotFoundException e) {
                throw new Exception(encodedStrings[0] + prop.getUri().toASCIIString()
                        + encodedStrings[3] + e.getMessage());
            }
        }

        String dataSession = XmlUtils.generateId();
        XadesSignature interm = new XadesSignature();
        ArrayList dataObjects = new ArrayList<>();
        // The main reference keeps its stored digest value in createSignature, so this Base64 text
        // is not written for it.
        String digest2 = signDetails.getPublicProvider().binToB64(docDigest);
        SignatureElement dataSign = null;
        // Gives the reused reference a newly generated id, replacing the one it had in the
        // existing signature.
        dataReference.setId(XmlUtils.generateId());
        // The data object properties of the existing signature's properties element are reused.
        // Their extra element is cleared, a commitment type indication is added again, and fresh
        // certificate values are built.
        if (!refSign.getSignatureType().isXMLDSIG()) {
            SignatureElement parent = SignatureBuilder.findSignatureElement(refSign);
            Log.log(MessageManager.getMessage(encodedStrings[8]));
            DataObjectProperties objectContent = parent.getObjectContent().getDataObjectProperties();
            objectContent.setSignatureExtra((SignatureExtra) null);
            addCommitmentTypeIndication(objectContent);
            CertificateValues digPropInfo = buildSignedProperties();
            ObjectContent props2 = new ObjectContent();
            props2.setId(XmlUtils.generateId());
            props2.setDataObjectProperties(objectContent);
            props2.setCertificateValues(digPropInfo);
            dataSign = new SignatureElement();
            dataSign.setObjectContent(props2);
            dataSign.setId(XmlUtils.generateId());
            dataSign.setTarget("" + dataSession);
            Log.log(MessageManager.getMessage(encodedStrings[2]));
            Part tspObject = new Part();
            tspObject.setSignature(dataSign);
            dataObjects.add(tspObject);
        }
        interm.setReferences(dataObjects);
        Document doc = XmlUtils.parseDocument(interm.serialize("", signDetails.getEncoding()));
        String digest3 = null;
        URI uri = null;
        if (!signDetails.getSignatureType().isXMLDSIG()) {
            byte[] canonical = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findById(dataSign.getObjectContent().getId(), doc));
            digest3 = signDetails.getPublicProvider().binToB64(signDetails.getPublicProvider().hashMessage(canonical, signDetails.getDigestAlgorithm()));
            uri = new URI("" + dataSign.getObjectContent().getId());
        }
        XadesSignature props2 = createSignature(dataReference, digest2, uri, digest3, dataSession);
        Log.log(MessageManager.getMessage(encodedStrings[5]));
        doc = XmlUtils.parseDocument(props2.serialize("", signDetails.getEncoding()));
        byte[] canonicalSignedInfo = XmlUtils.canonicalize(canonicalizationAlgorithm, doc.getFirstChild().getChildNodes().item(1));
        byte[] digest = signDetails.getPublicProvider().hashMessage(canonicalSignedInfo, signDetails.getDigestAlgorithm());

        Log.log(MessageManager.getMessage(encodedStrings[4]));
        XadesSignature result1 = addTimestamp2(props2, digest, signDetails.getDigestAlgorithm());

        result1.setReferences(dataObjects);
        result1.setId(dataSession);
        if (resultWrapper != null && resultWrapper.getSignatureType().isXAdES()) {
            resultWrapper.setAttributes(SignatureBuilder.extractAttributes(dataSign.getObjectContent()));
        }

        XadesSignature upgraded = upgradeSignature(result1);

        Section section = new Section();
        section.setId(XmlUtils.generateId());
        // The container is looked up by the name in table entry 1 within the reference signature's
        // document.
        Document ownerDoc = refSign.getNode().getOwnerDocument();

        Node signElement = XmlUtils.findNodeInDocument(encodedStrings[1], ownerDoc);
        if (signElement == null) {
            // no container yet: build one and move the existing signatures into it
            section.serialize("", ownerDoc.getXmlEncoding());
            Document linkDoc = XmlUtils.parseDocument(section.serialize("", signDetails.getEncoding()));
            signElement = XmlUtils.findNodeInDocument(encodedStrings[1], linkDoc);
            for (int i = 0; i < sign.length; i++) {
                XmlUtils.appendNode(signElement, sign[i].getNode());
            }
        }
        // The upgraded new signature is inserted into the container, and only that container node
        // is serialized as the result.
        XmlUtils.insertXml(signElement, upgraded.serialize("", ownerDoc.getXmlEncoding()));

        return XmlUtil.serializeNode(signElement);
    }

}
