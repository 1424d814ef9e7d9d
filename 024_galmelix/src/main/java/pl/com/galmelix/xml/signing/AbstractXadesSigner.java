/*
 * Builds the parts of an XML signature, either plain XML-DSig or XAdES, from the shared
 * signingProperties, the password and the resultWrapper. Data references are made by
 * createDataReference, createManifestReference or createNodeReference, each of which digests
 * content and wraps the digest in createReference. buildSignature assembles SignedInfo from those
 * references. addSignatureElement or addNodeSignatureElement then appends the XAdES
 * QualifyingProperties and returns a reference to its SignedProperties, and addSignatureValue
 * signs the bytes it is given and attaches KeyInfo. Every digest and transform uses the
 * canonicalization method read once into algorithms, and omitIdAttributes suppresses only some of
 * the generated Id attributes.
 */
package pl.com.galmelix.xml.signing;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LocalizedNames;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SignaturePolicyProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.keyfind.TimeStampClient;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.SignatureRemover;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.asic.AsicSignatures;
import pl.com.galmelix.xml.elements3.CanonicalizationMethod;
import pl.com.galmelix.xml.elements3.Channel;
import pl.com.galmelix.xml.dsig.Content;
import pl.com.galmelix.xml.elements3.DigestEncryptionMethod;
import pl.com.galmelix.xml.elements3.Footer2;
import pl.com.galmelix.xml.dsig.Header2;
import pl.com.galmelix.xml.elements3.Project;
import pl.com.galmelix.xml.elements3.SignatureDocument;
import pl.com.galmelix.xml.dsig.SignatureValue;
import pl.com.galmelix.xml.elements3.SuffixCipher;
import pl.com.galmelix.xml.dsig.Transform;
import pl.com.galmelix.xml.elements3.XmlRecord;
import pl.com.galmelix.xml.xades.AllSignedDataObjects;
import pl.com.galmelix.xml.node.ClaimedRoleList;
import pl.com.galmelix.xml.xades.CommitmentTypeId;
import pl.com.galmelix.xml.xades.CommitmentTypeIndication;
import pl.com.galmelix.xml.node.DataObjectFormat;
import pl.com.galmelix.xml.xades.DataObjectTimeStamp;
import pl.com.galmelix.xml.xades.Description;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStamp;
import pl.com.galmelix.xml.xades.Encoding;
import pl.com.galmelix.xml.xades.Identifier;
import pl.com.galmelix.xml.xades.Include;
import pl.com.galmelix.xml.xades.MimeType;
import pl.com.galmelix.xml.xades.PolicyHash;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.node.Section;
import pl.com.galmelix.xml.xades.SigPolicyId;
import pl.com.galmelix.xml.xades.SignaturePolicyId;
import pl.com.galmelix.xml.xades.SignaturePolicyIdentifier;
import pl.com.galmelix.xml.xades.SignaturePolicyImplied;
import pl.com.galmelix.xml.xades.SignedDataObjectProperties;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import pl.com.galmelix.xml.xades.SignerRole;
import pl.com.galmelix.xml.xades.SigningCertificate;
import pl.com.galmelix.xml.xades.SigningCertificateEntry;
import pl.com.galmelix.xml.xades.SigningTime;

/**
 * Abstract base class for building XAdES signatures.
 */
public abstract class AbstractXadesSigner extends SigningAdapter2 {

    protected SigningOptions options = null;

    public void setOptions(SigningOptions options) {
        this.options = options;
    }

    /**
     * When true, no Id is generated for SignatureValue, for the References made by
     * createReference, or for SignedInfo, and buildSignature leaves the Signature Id unset.
     * Section, QualifyingProperties, data objects and the time stamp still always get Ids, and
     * addSignatureElement sets the Signature Id regardless.
     */
    protected boolean omitIdAttributes = false;

    public void setOmitIdAttributes(boolean omitIdAttributes) {
        this.omitIdAttributes = omitIdAttributes;
    }

    CertificateInfoWrapperFactory certificateInfoFactory = null;

    @Override
    public void setCertificateInfoFactory(CertificateInfoWrapperFactory certificateInfoFactory) {
        this.certificateInfoFactory = certificateInfoFactory;
    }

    /**
     * Read from the global Settings when the instance is created, so a later change to Settings
     * does not reach an existing signer. It serves both as the SignedInfo canonicalization method
     * and as the transform added to references. Comparisons against C14N_OMMIT_COMMENTS decide
     * whether those transforms are added at all.
     */
    protected CanonicalizationMethods algorithms = Settings.getInstance().getAlgorithms().getCanonicalizationAlgorithm();

    /**
     * Indexed table of message keys and XML constants such as MIME types, qualifiers, reference
     * types and a namespace name. Every use in this class picks an entry by position, so moving an
     * entry changes the meaning of each caller.
     */
    private static final String[] STRINGS;

    // Decodes the obfuscated string table used throughout this class.
    static {
        String[] decoded = new String[34];
        int[] mask = {126, 21, 48, 34, 17, 63, 39};
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 2;
        int position = -1;
        int key = 127;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '0';
            position = -1;
            key = 96;
            lastBlock = true;
        }
        STRINGS = decoded;
    }

    /**
     * Signs the given bytes with the private provider of the signing key, using the configured
     * digest algorithm and the inherited password, then stores the Base64 result as the
     * SignatureValue. The key info is attached as KeyInfo, and the same signature object is
     * returned after being changed in place. Operation 1 is bracketed by startOperation and
     * finishOperation around the signing step.
     */
    SignatureDocument addSignatureValue(SignatureDocument signature, byte[] data, SupportedDigestAlgorithm algorithm) throws PasswordException, Exception {
        startOperation(1);
        Log.log(MessageManager.getMessage(STRINGS[16]));

        byte[] signatureBytes = signingProperties.getKeyCertInfo().getPrivateProvider().signData(data, signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), password);

        String keyAlgorithm = signingProperties.getKeyCertInfo().getKeyAlgorithm();
        // A null key algorithm skips the conversion, so the raw provider output is used as is.
        if (keyAlgorithm != null) {
            // Upper-cased so that the contains test ignores the case in which the key info reports
            // its algorithm.
            keyAlgorithm = signingProperties.getKeyCertInfo().getKeyAlgorithm().toUpperCase();
            if (keyAlgorithm.contains(STRINGS[0])) {
                // For key algorithms matching this table entry, the provider's signature bytes are
                // reformatted by DigestTrace before encoding.
                signatureBytes = DigestTrace.convertSignature(signatureBytes);
            }
        }
        Log.log(MessageManager.getMessage(STRINGS[10]));

        finishOperation(1);
        SignatureValue signatureValue = new SignatureValue();
        signatureValue.setValue(signingProperties.getPublicProvider().binToB64(signatureBytes));
        if (!omitIdAttributes) {
            signatureValue.setId(XmlUtils.generateId());
        }

        signature.setSignatureValue(signatureValue);
        signature.setKeyInfo(DigestTrace.createKeyInfo(signingProperties.getPublicProvider(), signingProperties.getKeyCertInfo()));
        return signature;
    }

    /**
     * Collects the signed signature properties: the signing time, a single signing certificate
     * entry, and optionally the policy, claimed role and production place. The signing time is
     * taken from the clock when this method runs, so in createSignature it falls after any content
     * time stamp request.
     */
    public SignedSignatureProperties buildSignedProperties() throws Exception {
        Date signDate = new GregorianCalendar().getTime();

        SigningTime signingTime = new SigningTime();
        signingTime.setValue(DateUtils.formatUtcDate(signDate));
        // The same Date instance is reported to the result wrapper, so the reported time equals
        // the SigningTime written into the XML.
        if (resultWrapper != null) {
            resultWrapper.setTime(signDate);
        }

        SigningCertificateEntry certificateEntry = DigestTrace.createCertificateEntry(signingProperties.getKeyCertInfo(), signingProperties.getPublicProvider(), signingProperties.getDigestAlgorithm());

        ArrayList<SigningCertificateEntry> certDig = new ArrayList<>();
        certDig.add(certificateEntry);

        SigningCertificate signingCertificate = new SigningCertificate();
        signingCertificate.setCertificates(certDig);

        SignedSignatureProperties properties = new SignedSignatureProperties();
        properties.setSigningTime(signingTime);
        properties.setSigningCertificate(signingCertificate);

        if (signingProperties.getSignaturePolicyProperties() != null) {
            SignaturePolicyProperties policyProperties = signingProperties.getSignaturePolicyProperties();
            SignaturePolicyIdentifier policyIdentifier = new SignaturePolicyIdentifier();
            // An implied policy is written as an empty SignaturePolicyImplied element, and no
            // identifier or hash is needed in that case.
            if (policyProperties.isImplied()) {
                SignaturePolicyImplied implied = new SignaturePolicyImplied();
                implied.setValue("");
                policyIdentifier.setSignaturePolicyImplied(implied);
            } else {
                SignaturePolicyId policyId = new SignaturePolicyId();
                SigPolicyId sigPolicyId = new SigPolicyId();
                Identifier identifier = new Identifier();
                try {
                    // Used only as a format test. A dotted numeric string such as 1.2.3 is
                    // accepted, while text containing letters makes the constructor throw
                    // NumberFormatException and selects the other qualifier. The object itself is
                    // discarded.
                    new OBJECT_IDENTIFIER(policyProperties.getIdentifier().trim());
                    identifier.setQualifier(STRINGS[28]);
                } catch (NumberFormatException ex) {
                    identifier.setQualifier(STRINGS[3]);
                }
                identifier.setValue(policyProperties.getIdentifier().trim());
                sigPolicyId.setIdentifier(identifier);
                // The Description element is emitted only for a non-empty description; an empty
                // string leaves it out.
                if (policyProperties.getDescription().length() > 0) {
                    Description description = new Description();
                    description.setValue(policyProperties.getDescription());
                    sigPolicyId.setDescription(description);
                }
                policyId.setSigPolicyId(sigPolicyId);

                // The policy digest method URI and digest value are copied from the policy
                // properties as given. Nothing is hashed here, so the value must already be
                // encoded the way the XML expects.
                PolicyHash policyHash = new PolicyHash();
                String spHashAlgorithm = policyProperties.getHashAlgorithm().getUri();
                String spHashValue = policyProperties.getHashValue();
                Content dvHelper = new Content();
                dvHelper.setAlgorithm(spHashAlgorithm);
                SuffixCipher dv = new SuffixCipher();
                dv.setValue(spHashValue);
                policyHash.setDigestMethod(dvHelper);
                policyHash.setDigestValue(dv);
                policyId.setSigPolicyHash(policyHash);
                policyIdentifier.setSignaturePolicyId(policyId);
            }
            properties.setSignaturePolicyIdentifier(policyIdentifier);
        }
        // Only one claimed role is supported, and it is wrapped in a single-element list.
        if (signingProperties.getClaimedRole() != null) {
            ClaimedRoleList claimedRoleList = new ClaimedRoleList();
            ArrayList<String> roles = new ArrayList<>();
            roles.add(this.signingProperties.getClaimedRole());
            claimedRoleList.setRoles(roles);

            SignerRole signerRole = new SignerRole();
            signerRole.setClaimedRoles(claimedRoleList);
            properties.setSignerRole(signerRole);
        }
        if (signingProperties.getSignatureProductionPlace() != null) {
            properties.setSignatureProductionPlace(this.signingProperties.getSignatureProductionPlace());
        }

        return properties;
    }

    /**
     * Despite the parameter name, this fills the signed data object properties. When a commitment
     * type is set, any existing indications are replaced by exactly one, identified by the
     * commitment type URI and applied to all signed data objects. When it is NOT_SET, a non-empty
     * list is reset to null and an empty list is left unchanged.
     */
    void addCommitmentTypes(SignedDataObjectProperties unsignedProperties) {
        if (signingProperties.getCommitmentType() != CommitmentType.NOT_SET) {
            Identifier identifier = new Identifier();
            identifier.setValue(signingProperties.getCommitmentType().getURI());

            CommitmentTypeId commitmentTypeId = new CommitmentTypeId();
            commitmentTypeId.setIdentifier(identifier);

            CommitmentTypeIndication indication = new CommitmentTypeIndication();
            indication.setCommitmentTypeId(commitmentTypeId);
            indication.setAllSignedDataObjects(new AllSignedDataObjects());

            ArrayList<CommitmentTypeIndication> indications = new ArrayList<>();
            indications.add(indication);
            unsignedProperties.setCommitmentTypeIndications(indications);
            return;
        }
        if (unsignedProperties.getCommitmentTypeIndications().size() > 0) {
            unsignedProperties.setCommitmentTypeIndications(null);
        }
    }

    /**
     * Adds one DataObjectFormat pointing at the given reference by its Id, described by the
     * localized name of the identifier or by a fixed default when the identifier is null. Three
     * cases are checked in order. Attached data in a signature that is not enveloped gets one MIME
     * type plus an Encoding element. An enveloped signature gets a second MIME type even if data
     * is attached. Any other signature gets a third type. Encoding stays null except in the first
     * case.
     */
    void addDataObjectFormat(SignedDataObjectProperties unsignedProperties, Channel ref, URI identifier) throws URISyntaxException {
        URI objectReferenceURI = new URI("" + ref.getId());
        Description description = new Description();

        if (identifier != null) {
            description.setValue(LocalizedNames.localizedName(identifier));
        } else {
            description.setValue(STRINGS[25]);
        }

        MimeType format = new MimeType();
        Encoding encoding = null;

        if (signingProperties.isDataAttach() && !signingProperties.getSignatureType().isEnveloped()) {
            format.setValue(STRINGS[29]);
            encoding = new Encoding();
            encoding.setValue(STRINGS[15]);
        } else if (signingProperties.getSignatureType().isEnveloped()) {
            format.setValue(STRINGS[31]);
        } else {
            format.setValue(STRINGS[7]);
        }

        DataObjectFormat dataObjectFormat = new DataObjectFormat();
        dataObjectFormat.setObjectReference(objectReferenceURI);
        dataObjectFormat.setDescription(description);
        dataObjectFormat.setEncoding(encoding);
        dataObjectFormat.setMimeType(format);
        unsignedProperties.addDataObjectFormat(dataObjectFormat);
    }

    /**
     * Assembles QualifyingProperties in a fixed order: data object format, commitment type,
     * optional content time stamp, then the signed signature properties. The Section and
     * QualifyingProperties Ids are always generated because addSignatureElement and
     * addNodeSignatureElement later find SignedProperties by that Id. Target is set from keyId,
     * the Id of the Signature element.
     */
    protected QualifyingProperties createSignature(URI identifier, Channel objectStamp, String keyId) throws Exception {
        Log.log(MessageManager.getMessage(STRINGS[8]));

        new PublicProvider();
        SignedDataObjectProperties unsignedProperties = new SignedDataObjectProperties();
        addDataObjectFormat(unsignedProperties, objectStamp, identifier);
        addCommitmentTypes(unsignedProperties);
        // Must run after the reference has its digest value and Id, because the time stamp covers
        // that digest and its Include points at that Id.
        addContentTimestamp(objectStamp, unsignedProperties);

        SignedSignatureProperties signatureProperties = buildSignedProperties();

        Section section = new Section();
        section.setId(XmlUtils.generateId());
        section.setSignedDataObjectProperties(unsignedProperties);
        section.setSignedSignatureProperties(signatureProperties);

        QualifyingProperties qualifyingProperties = new QualifyingProperties();
        qualifyingProperties.setSignedProperties(section);
        qualifyingProperties.setId(XmlUtils.generateId());
        qualifyingProperties.setTarget("" + keyId);
        Log.log(MessageManager.getMessage(STRINGS[24]));
        return qualifyingProperties;
    }

    /**
     * Does nothing unless content time stamp settings are present. Otherwise it decodes the Base64
     * digest already stored in the reference and sends it to the time stamp client, operation 8.
     * The response is then wrapped as an EncapsulatedTimeStamp whose Include URI is the reference
     * Id. The AllDataObjectsTimeStamps list is replaced by a list holding this one time stamp.
     */
    private void addContentTimestamp(Channel objectStamp, SignedDataObjectProperties unsignedProperties) throws Exception {
        if (signingProperties.getContentTimeStamp() == null) {
            return;
        }
        startOperation(8);
        URI timeStampURI = new URI("" + objectStamp.getId());
        PublicProvider dataBinder = new PublicProvider();
        byte[] dataDigest = dataBinder.b64ToBin(objectStamp.getDigestValue().getValue());
        byte[] responseMessage = TimeStampClient.requestTimeStamp(dataDigest, signingProperties.getContentTimeStamp());

        Include cRefs = new Include();
        cRefs.setUri(timeStampURI);

        EncapsulatedTimeStamp encapsulatedTimeStamp = new EncapsulatedTimeStamp();
        encapsulatedTimeStamp.setId(XmlUtils.generateId());
        encapsulatedTimeStamp.setValue(signingProperties.getPublicProvider().binToB64(responseMessage));

        DataObjectTimeStamp timeStamp = new DataObjectTimeStamp();
        ArrayList<Include> cRefList = new ArrayList<>();
        cRefList.add(cRefs);
        timeStamp.setIncludes(cRefList);
        timeStamp.setEncapsulatedTimeStamp(encapsulatedTimeStamp);

        ArrayList<DataObjectTimeStamp> timeStampList = new ArrayList<>();
        timeStampList.add(timeStamp);
        unsignedProperties.setAllDataObjectsTimeStamps(timeStampList);
        finishOperation(8);
    }

    /**
     * Builds the Signature element with its SignedInfo: canonicalization method, signature method
     * and references. The references appear in this order: the main data reference, then one per
     * configured reference wrapper, then signatureStamp if it is non-null. The result has no
     * SignatureValue yet; addSignatureValue supplies that.
     */
    protected SignatureDocument buildSignature(Channel objectStamp, Channel signatureStamp, String elementId) throws Exception {
        PublicProvider cryptCtrl = new PublicProvider();
        Log.log(MessageManager.getMessage(STRINGS[17]));

        SignatureDocument digestSignatureElement = new SignatureDocument();
        if (!this.omitIdAttributes) {
            digestSignatureElement.setId(elementId);
        }

        DigestEncryptionMethod dm = new DigestEncryptionMethod();
        dm.setAlgorithm(this.algorithms.toString());

        SupportedDigestAlgorithm digestAlgorithm = signingProperties.getDigestAlgorithm();
        List<?> referenceWrappers = signingProperties.getReferenceWrappers();

        ArrayList<Channel> dataReferenceList = null;

        // Each extra reference is digested here, with the configured canonicalization passed to
        // DataReader.digest.
        if (referenceWrappers != null && referenceWrappers.size() > 0) {
            dataReferenceList = new ArrayList<>();
            for (int i = 0; i < referenceWrappers.size(); i++) {
                URI secondaryLocation = ((ReferenceWrapper) referenceWrappers.get(i)).getDataLocation();
                String dataValue;
                URI dataIdentifier;

                // With a location, data is read from that location and the URI holds only the
                // resource name, built with the multi-argument URI constructor so characters not
                // allowed in a URI are quoted. Without one, the inline value is digested and the
                // data key is parsed as the URI as given.
                if (secondaryLocation != null) {
                    TransportResource salRef = new TransportResource(secondaryLocation);
                    dataValue = cryptCtrl.binToB64(DataReader.digest(salRef, digestAlgorithm, algorithms));
                    dataIdentifier = new URI(null, null, salRef.getName(), null);
                } else {
                    dataValue = cryptCtrl.binToB64(DataReader.digest(new TransportResource(((ReferenceWrapper) referenceWrappers.get(i))
                            .getDataValue()), digestAlgorithm, algorithms));
                    dataIdentifier = new URI(((ReferenceWrapper) referenceWrappers.get(i)).getDataKey());
                }

                Channel dr = createReference(dataIdentifier, dataValue);
                // A canonicalization transform is declared only for location-based references that
                // carry a fragment, and only when the algorithm is not C14N_OMMIT_COMMENTS.
                if (secondaryLocation != null && secondaryLocation.getFragment() != null && algorithms != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                    Header2 drTransforms = new Header2();
                    drTransforms.addTransform(dm);
                    dr.setTransforms(drTransforms);
                }
                dataReferenceList.add(dr);
            }
        }

        if (signingProperties.isCounterSignature()) {
            objectStamp.setType(STRINGS[32]);
        }

        Content sm = new Content();
        sm.setAlgorithm(signingProperties.getDigestAlgorithm().getUri());
        // The same rule applies to the main reference, but it may already carry transforms, for
        // example those set when buildSignature was called before.
        if (objectStamp.getUri().getFragment() != null && this.algorithms != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            CanonicalizationMethods alg = null;
            Header2 transforms = objectStamp.getTransforms();
            if (transforms != null) {
                // alg is overwritten on each pass, so it ends up reflecting only the last
                // transform. An earlier recognised transform does not stop the replacement below.
                for (int i = 0; i < transforms.getTransforms().size(); i++) {
                    alg = CanonicalizationMethods.fromAlgorithm(((Transform) transforms.getTransforms().get(i)).getAlgorithm());
                }
            }
            // Add the canonicalization transform only when no transform was recognised
            if (alg == null) {
                // The existing transforms are replaced, not extended, by a single canonicalization
                // transform.
                Header2 newTransforms = new Header2();
                newTransforms.addTransform(dm);
                objectStamp.setTransforms(newTransforms);
            }
        }

        Footer2 sm2 = new Footer2();
        // The signature method is chosen from the certificate's subject public key algorithm,
        // compared without case against two table entries; any other algorithm falls back to the
        // RSA constant for the digest algorithm.
        if (signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm().equalsIgnoreCase(STRINGS[1])) {
            sm2.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(signingProperties.getDigestAlgorithm()));
        } else if (signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm().equalsIgnoreCase(STRINGS[6])) {
            sm2.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(signingProperties.getDigestAlgorithm()));
        } else {
            sm2.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(signingProperties.getDigestAlgorithm()));
        }

        Project object = new Project();

        if (!this.omitIdAttributes) {
            object.setId(XmlUtils.generateId());
        }
        // The main data reference is added first, ahead of any extra or signature references.
        object.getReferences().add(objectStamp);

        if (dataReferenceList != null) {
            for (int i = 0; i < dataReferenceList.size(); i++) {
                ((ArrayList) object.getReferences()).add(dataReferenceList.get(i));
            }
        }
        if (signatureStamp != null) {
            object.getReferences().add(signatureStamp);
        }

        CanonicalizationMethod caem = new CanonicalizationMethod();
        caem.setAlgorithm(algorithms.toString());
        object.setCanonicalizationMethod(caem);
        object.setSignatureMethod(sm2);

        digestSignatureElement.setSignedInfo(object);
        Log.log(MessageManager.getMessage(STRINGS[4]));
        return digestSignatureElement;
    }

    /**
     * Produces the Object that carries the signed content. With encodeToBase64 set, the resource
     * is read straight as Base64 further below. Otherwise canonical XML content is tried first,
     * and any exception falls back to Base64 of the raw stream. Both Base64 paths set the same
     * Encoding and MIME type entries. Every path generates an Id, even when omitIdAttributes is
     * set, because manifest references locate the object by that Id.
     */
    protected XmlRecord createDataObject(TransportResource primaryResource) throws Exception {
        if (signingProperties.isEncodeToBase64()) {
            Log.log(MessageManager.getMessage(STRINGS[12]));
        } else {
            // Any failure while reading the resource as canonical XML, such as content that is not
            // XML, leads to the Base64 fallback rather than an error.
            try {
                XmlRecord object = new XmlRecord();
                object.setId(XmlUtils.generateId());
                object.setMimeType(STRINGS[23]);
                object.setContent(DataReader.readCanonical(primaryResource, algorithms));
                return object;
            } catch (Exception ex) {
                Log.log(STRINGS[33] + ex.getMessage());
                System.err.println(STRINGS[21] + ex.getMessage());
                Log.log(MessageManager.getMessage(STRINGS[22]));
                XmlRecord object = new XmlRecord();
                object.setEncoding(STRINGS[2]);
                object.setId(XmlUtils.generateId());
                object.setMimeType(STRINGS[26]);
                Log.log(MessageManager.getMessage(STRINGS[19]));

                PublicProvider cryptCtrl = new PublicProvider();
                InputStream inStream = null;
                try {
                    inStream = DataReader.openStream(primaryResource);
                    object.setContent(cryptCtrl.binToB64Bytes(inStream));
                } finally {
                    // Close failures are ignored so that they cannot replace the already built
                    // object or an exception from reading.
                    try {
                        if (inStream != null) {
                            inStream.close();
                        }
                    } catch (Exception metaEx) {
                    }
                }
                Log.log(MessageManager.getMessage(STRINGS[30]));
                Log.log(MessageManager.getMessage(STRINGS[11]));
                return object;
            }
        }
        XmlRecord object = new XmlRecord();
        object.setEncoding(STRINGS[2]);
        object.setId(XmlUtils.generateId());
        object.setMimeType(STRINGS[26]);
        Log.log(MessageManager.getMessage(STRINGS[19]));
        object.setContent(DataReader.readBase64(primaryResource));
        Log.log(MessageManager.getMessage(STRINGS[30]));
        Log.log(MessageManager.getMessage(STRINGS[27]));
        return object;
    }

    /**
     * Parses the bytes with the given base URL and, when removal of existing signatures is enabled
     * and the parsed node passes the hasChildWithName check, removes every element matching the
     * table namespace and local name from the whole owner document. Exceptions are printed and
     * swallowed. The result is null if parsing failed, or the parsed node if only the removal
     * failed.
     */
    protected Node parseAndRemoveSignatures(String baseURL, byte[] xmlData) {
        Node xmlSource = null;
        try {
            xmlSource = XmlUtils.parseNodeFromStream(baseURL, new ByteArrayInputStream(xmlData));

            if (signingProperties.isRemoveExistedSignature() && XmlUtils.hasChildWithName(xmlSource)) {
                Document ownerDocument = xmlSource.getOwnerDocument();
                NodeList signatures = ownerDocument.getElementsByTagNameNS(STRINGS[18], STRINGS[9]);
                SignatureRemover sig = new SignatureRemover();
                sig.remove(signatures);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return xmlSource;
    }

    /**
     * Creates a Reference whose digest method comes from signingProperties and whose digest value
     * is the Base64 string passed in. The URI is set exactly as given, and an Id is generated
     * unless omitIdAttributes is set.
     */
    protected Channel createReference(URI identifier, String hashValue) {
        Channel reference = new Channel();

        reference.setUri(identifier);
        if (!omitIdAttributes) {
            reference.setId(XmlUtils.generateId());
        }

        Content dm = new Content();
        dm.setAlgorithm(signingProperties.getDigestAlgorithm().getUri());
        SuffixCipher dv = new SuffixCipher();
        dv.setValue(hashValue);
        reference.setDigestMethod(dm);
        reference.setDigestValue(dv);
        return reference;
    }

    /**
     * Digests a data resource in one of two ways. A location with a fragment is read whole, parsed
     * with the fragment passed as the base URL, stripped of existing signatures if configured,
     * canonicalized and then hashed. Any other resource is digested directly with no
     * canonicalization. The reference URI comes from getReferenceUri, not from the location.
     */
    protected Channel createDataReference(TransportResource primaryResource) throws TransportException, ProviderException, org.apache.xml.security.c14n.CanonicalizationException {
        PublicProvider cryptCtrl = new PublicProvider();
        Log.log(MessageManager.getMessage(STRINGS[20]));

        byte[] dataDigest;
        if (primaryResource.getLocation() != null && primaryResource.getLocation().getFragment() != null) {
            byte[] responseMessage = DataReader.readData(primaryResource.getLocation());
            Node xmlSource = parseAndRemoveSignatures(primaryResource.getLocation().getFragment(), responseMessage);
            dataDigest = cryptCtrl.hashMessage(XmlUtils.canonicalize(algorithms, xmlSource), signingProperties.getDigestAlgorithm());
        } else {
            dataDigest = DataReader.digest(primaryResource, signingProperties.getDigestAlgorithm(), null);
        }
        Log.log(MessageManager.getMessage(STRINGS[5]));

        String dataValue = cryptCtrl.binToB64(dataDigest);
        return createReference(primaryResource.getReferenceUri(), dataValue);
    }

    /**
     * Replaces the signature's object list with just resObject and serializes the whole signature.
     * The result is parsed again so the object can be found by its Id and digested in canonical
     * form in the context of its Signature parent. The object stays attached afterwards, which
     * addSignatureElement relies on when it appends to the same list.
     */
    protected Channel createManifestReference(XmlRecord resObject, SignatureDocument xmlSignature) throws org.apache.xml.security.c14n.CanonicalizationException, URISyntaxException, ParserConfigurationException, SAXException, ProviderException, NoSuchAlgorithmException {
        ArrayList<XmlRecord> dataObjects = new ArrayList<>();
        dataObjects.add(resObject);
        xmlSignature.setObjects(dataObjects);
        Document baseDoc = XmlUtils.parseDocumentQuietly(xmlSignature.toXml("", signingProperties.getEncoding()));
        Node objectNode = XmlUtils.findNodeInDocument(resObject.getId(), baseDoc);

        byte[] dataDigest = XmlUtils.digestCanonical(algorithms, objectNode, signingProperties.getDigestAlgorithm());
        PublicProvider hashAlg = signingProperties.getPublicProvider();
        String dataValue = hashAlg.binToB64(dataDigest);
        return createReference(new URI("" + resObject.getId()), dataValue);
    }

    /**
     * Like createManifestReference, but the serialized signature is appended temporarily under
     * signatureNode in the target document, using that document's XML encoding. The object is
     * therefore canonicalized with the namespace context it will have there. The appended node is
     * removed after hashing, while the object stays in xmlSignature.
     */
    protected Channel createNodeReference(XmlRecord resObject, SignatureDocument xmlSignature, Node signatureNode) throws Exception {
        ArrayList<XmlRecord> dataObjects = new ArrayList<XmlRecord>();
        dataObjects.add(resObject);
        xmlSignature.setObjects(dataObjects);
        byte[] res = xmlSignature.toXml("", signatureNode.getOwnerDocument().getXmlEncoding());
        Node xmlReference = XmlUtils.appendXmlBytes(signatureNode, res);
        byte[] serializedNode = XmlUtils.canonicalize(algorithms, XmlUtils.findNodeInDocument(resObject.getId(), xmlReference.getOwnerDocument()));
        byte[] dataDigest = signingProperties.getPublicProvider().hashMessage(serializedNode, signingProperties.getDigestAlgorithm());
        String dataValue = signingProperties.getPublicProvider().binToB64(dataDigest);
        XmlUtils.removeNode(signatureNode, xmlReference);
        return createReference(new URI("" + resObject.getId()), dataValue);
    }

    /**
     * Always sets the Signature Id to xmlId. For a plain XML-DSig type it adds nothing and returns
     * null. Otherwise it appends QualifyingProperties as a new Object, which needs an existing
     * objects list such as the one set by createManifestReference. The signature is serialized to
     * compute the SignedProperties digest, and a typed Reference carrying that digest is returned.
     * It also passes the signed attributes to the result wrapper.
     */
    protected Channel addSignatureElement(SignatureDocument xmlSignature, URI dataIdentifier, Channel dataReference, String xmlId) throws Exception {
        PublicProvider hashAlg = new PublicProvider();
        Channel cRef = null;
        xmlSignature.setId(xmlId);
        if (!signingProperties.getSignatureType().isXMLDSIG()) {
            QualifyingProperties signature = createSignature(dataIdentifier, dataReference, xmlId);

            XmlRecord signObj = new XmlRecord();
            signObj.setQualifyingProperties(signature);

            xmlSignature.getObjects().add(signObj);

            byte[] serialized;
            // For ASiC the signature is serialized inside the container root, so SignedProperties
            // is canonicalized with the same ancestors it will have in the final file.
            if (signingProperties.isAsic()) {
                AsicSignatures asicSignature = new AsicSignatures();
                List<SignatureDocument> xmlSignatures = new ArrayList<>();
                xmlSignatures.add(xmlSignature);
                asicSignature.setSignatures(xmlSignatures);
                serialized = asicSignature.toXml("", signingProperties.getEncoding());
            } else {
                serialized = xmlSignature.toXml("", signingProperties.getEncoding());
            }

            Document baseDoc = XmlUtils.parseDocumentQuietly(serialized);
            Node signedPropertiesNode = XmlUtils.findNodeInDocument(signature.getSignedProperties().getId(), baseDoc);
            byte[] canonicalized = XmlUtils.canonicalize(algorithms, signedPropertiesNode);
            // The digest covers only the canonical SignedProperties element, found by the Section
            // Id that createSignature always generates.
            String dataValue = hashAlg.binToB64(signingProperties.getPublicProvider().hashMessage(canonicalized, signingProperties.getDigestAlgorithm()));

            cRef = createReference(new URI("" + signature.getSignedProperties().getId()), dataValue);
            cRef.setType(STRINGS[13]);

            DigestEncryptionMethod trdm = new DigestEncryptionMethod();
            trdm.setAlgorithm(algorithms.toString());
            // Same rule as for data references: no explicit transform is declared when the
            // algorithm is C14N_OMMIT_COMMENTS.
            if (algorithms != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                Header2 transforms = new Header2();
                transforms.addTransform(trdm);
                cRef.setTransforms(transforms);
            }

            if (this.resultWrapper != null) {
                resultWrapper.setAttributes(DigestTrace.createSignedAttributes(signature.getSignedProperties(), signingProperties.getDigestAlgorithm(), null));
            }
        }
        return cRef;
    }

    /**
     * Counterpart of addSignatureElement for signing inside an existing document. The signature is
     * appended temporarily under signatureNode, SignedProperties is digested in that context, and
     * the appended node is removed before the Reference is built. Unlike addSignatureElement it
     * leaves the Signature Id as it is. It uses the owner document's XML encoding when there is an
     * owner document and the configured encoding otherwise.
     */
    protected Channel addNodeSignatureElement(Node signatureNode, SignatureDocument xmlSignature, URI dataIdentifier, Channel dataReference, String xmlId) throws Exception {
        PublicProvider hashAlg = new PublicProvider();
        Channel cRef = null;
        if (!signingProperties.getSignatureType().isXMLDSIG()) {
            QualifyingProperties signature = createSignature(dataIdentifier, dataReference, xmlId);

            XmlRecord signObj = new XmlRecord();
            signObj.setQualifyingProperties(signature);

            xmlSignature.getObjects().add(signObj);

            byte[] res = signatureNode.getOwnerDocument() != null ? xmlSignature.toXml("", signatureNode.getOwnerDocument().getXmlEncoding()) : xmlSignature.toXml("", signingProperties.getEncoding());
            Node xmlReference = XmlUtils.appendXmlBytes(signatureNode, res);
            Document doc = xmlReference.getOwnerDocument();
            Node signedPropertiesNode = XmlUtils.findNodeInDocument(signature.getSignedProperties().getId(), doc);
            byte[] canonicalized = XmlUtils.canonicalize(algorithms, signedPropertiesNode);
            String dataValue = hashAlg.binToB64(hashAlg.hashMessage(canonicalized, signingProperties.getDigestAlgorithm()));
            URI dataIdentifierSig = new URI("" + signature.getSignedProperties().getId());
            // The temporary copy is removed only after the canonical bytes are taken, so the
            // target document is left without it.
            XmlUtils.removeNode(signatureNode, xmlReference);
            cRef = createReference(dataIdentifierSig, dataValue);
            // This reference type comes from a different table entry than the one used in
            // addSignatureElement.
            cRef.setType(STRINGS[14]);

            DigestEncryptionMethod trdm = new DigestEncryptionMethod();
            trdm.setAlgorithm(algorithms.toString());
            if (algorithms != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                Header2 transforms = new Header2();
                transforms.addTransform(trdm);
                cRef.setTransforms(transforms);
            }

            if (this.resultWrapper != null) {
                resultWrapper.setAttributes(DigestTrace.createSignedAttributes(signature.getSignedProperties(), signingProperties.getDigestAlgorithm(), null));
            }
        }
        return cRef;
    }

}
