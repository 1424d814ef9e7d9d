/*
 * Assembles an XML digital signature with XAdES qualifying properties from DOM-like element
 * objects: References that carry digests of files, values or XML nodes, an XmlObject that embeds
 * the signed content, the SignedInfo, the SignedProperties block and finally the SignatureValue
 * with KeyInfo. The reference builders work by putting the current Signature into serialized form,
 * parsing it back, locating the target element by its generated Id, canonicalizing and digesting
 * it, so the digest matches the element in its final namespace context. createSignedXml then takes
 * the manifest reference and the signed-properties reference and orders them into SignedInfo.
 * addSignatureValue is given the bytes that were signed and attaches the result. Shared state is
 * the inherited signingProperties, resultWrapper and step tracking, plus omitIds and the
 * canonicalization chosen at construction.
 */
package pl.com.galmelix.xml.signing2;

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

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SignatureAdapter;
import pl.com.galmelix.crypto.library.properties.SignaturePolicyProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.timestamp.TimeStampUtils;
import pl.com.galmelix.transport.DataLocator;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.NodeRemover;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.asic.AsicSignatureDocument;
import pl.com.galmelix.xml.element3.CanonicalizationMethod;
import pl.com.galmelix.xml.dsig.CanonicalizationTransform;
import pl.com.galmelix.xml.element3.DigestMethod;
import pl.com.galmelix.xml.dsig.DigestValue;
import pl.com.galmelix.xml.dsig.Reference;
import pl.com.galmelix.xml.dsig.Signature;
import pl.com.galmelix.xml.element3.SignatureMethod;
import pl.com.galmelix.xml.element3.SignatureValue;
import pl.com.galmelix.xml.dsig.SignedInfo;
import pl.com.galmelix.xml.dsig.Transform;
import pl.com.galmelix.xml.dsig.Transforms;
import pl.com.galmelix.xml.dsig.XmlObject;
import pl.com.galmelix.xml.xades.AllSignedDataObjects;
import pl.com.galmelix.xml.xades.CertificateReference;
import pl.com.galmelix.xml.element2.ClaimedRoles;
import pl.com.galmelix.xml.xades.CommitmentTypeId;
import pl.com.galmelix.xml.element2.CommitmentTypeIndication;
import pl.com.galmelix.xml.xades.DataObjectFormat;
import pl.com.galmelix.xml.xades.DataObjectsTimeStamp;
import pl.com.galmelix.xml.xades.Description;
import pl.com.galmelix.xml.xades.DigestAlgAndValue;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStamp;
import pl.com.galmelix.xml.xades.Encoding;
import pl.com.galmelix.xml.xades.Identifier;
import pl.com.galmelix.xml.xades.Include;
import pl.com.galmelix.xml.xades.MimeType;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.SigPolicyId;
import pl.com.galmelix.xml.xades.SignaturePolicyId;
import pl.com.galmelix.xml.xades.SignaturePolicyIdentifier;
import pl.com.galmelix.xml.xades.SignaturePolicyImplied;
import pl.com.galmelix.xml.xades.SignedDataObjectProperties;
import pl.com.galmelix.xml.xades.SignedProperties;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import pl.com.galmelix.xml.xades.SignerRole;
import pl.com.galmelix.xml.xades.SigningCertificate;
import pl.com.galmelix.xml.xades.SigningTime;

/**
 * Base class for Xades document signer.
 */
public abstract class XadesSignatureBuilder extends SignatureAdapter {
    protected ExtraProperties extraProperties = null;

    public void setExtraProperties(ExtraProperties extraProperties) {
        this.extraProperties = extraProperties;
    }


    /**
     * Suppresses the Id attributes.
     */
    protected boolean omitIds = false;

    /**
     * When true, the Signature, SignedInfo, Reference and SignatureValue Ids are not written;
     * SignedProperties, QualifyingProperties and the data XmlObject still get generated Ids
     * because references locate and digest them by that Id.
     */
    public void setOmitIds(boolean omitIds) {
        this.omitIds = omitIds;
    }

    CertificateInfoWrapperFactory certificateInfoFactory = null;

    @Override
    public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory factory) {
        this.certificateInfoFactory = factory;
    }

    /**
     * Read from the global settings once per instance. The same method is used for every digest of
     * XML content, for the Transforms written on references and for the SignedInfo
     * CanonicalizationMethod, so signer and verifier canonicalize identically.
     */
    protected CanonicalizationMethods canonicalization = Settings.getInstance().getAlgorithms().getCanonicalization();

    /**
     * Table of 34 entries filled by the static block below; entries are used as message keys for
     * MessageManager, as algorithm-name tests, MIME types, encodings, Reference Type values and
     * the namespace and local name of signatures to remove.
     */
    private static final String[] STRINGS;

    static {
        // Decodes the string table.
        String[] decoded = new String[34];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first chunk is 24 characters long; each later chunk length is taken from the
        // character that follows the previous chunk.
        char partLength = '\u0018';
        int position = -1;
        int key = 98;
        boolean lastBlock = false;
        while (true) {
            // Pre-increment skips the length character, so the chunk starts just after it.
            char[] chars = encoded.substring(++position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                // Each character is XORed with the block key combined with a mask that cycles
                // through seven values by index within the chunk.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // Advancing past the chunk lands on the next length character; when that lies beyond
            // the string, the current block is finished.
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // After the first block a second pass runs with key 15 and lastBlock set, so the loop
            // ends when that second block is consumed.
            encoded = "";
            encodedLength = encoded.length();
            partLength = '\u0018';
            position = -1;
            key = 15;
            lastBlock = true;
        }
        STRINGS = decoded;
    }

    /**
     * Add signature value to the signature.
     *
     * @param signature        Signature object.
     * @param bytesToBeencoded Data to be encoded.
     * @param digestAlgorithm  Selected digest algorithm.
     * @return Signature object with added signature value.
     * @throws PasswordException Cant generate signature value if password is needed and not provided.
     * @throws Exception         Cant generate other errors.
     */
    Signature addSignatureValue(Signature signature, byte[] bytesToBeencoded,
                                   SupportedDigestAlgorithm digestAlgorithm)
            throws PasswordException, Exception {
        // Step 1 of the inherited step tracking brackets only the private-key operation and its
        // logging.
        beginStep(1);
        Log.log(MessageManager.getMessage(STRINGS[20]));
        // DigestAlgorithm
        byte[] signatureByte = signingProperties
                .getKeyCertInfo()
                .getPrivateProvider()
                .signData(bytesToBeencoded, signingProperties
                        .getDigestAlgorithm(), signingProperties
                        .getKeyCertInfo(), signingCallback);
        String algorithm = signingProperties.getKeyCertInfo().getKeyAlgorithm();
        // A null key algorithm skips this; otherwise, when the upper-cased name contains table
        // entry 9, the raw signature bytes are reformatted by KeyInfoBuilder.convertSignatureValue
        // before base64 encoding.
        if (algorithm != null && algorithm.toUpperCase().contains(STRINGS[9])) {
            signatureByte = KeyInfoBuilder.convertSignatureValue(signatureByte);
        }
        Log.log(MessageManager.getMessage(STRINGS[15]));
        endStep(1);
        SignatureValue signatureValue = new SignatureValue();
        signatureValue.setValue(signingProperties.getPublicProvider()
                .binToB64(signatureByte));
        if (!omitIds) {
            signatureValue.setId(XmlUtils.generateId());
        }
        signature.setSignatureValue(signatureValue);

        // KeyInfo is built from the same certificate info that produced the signature, so the
        // verifier gets the matching public key.
        signature
                .setKeyInfo(KeyInfoBuilder.buildKeyInfo(
                        signingProperties.getPublicProvider(), signingProperties
                                .getKeyCertInfo()));
        return signature;
    }

    /**
     * Generate the signed signature properties.
     *
     * @return Signed signature properties
     * @throws Exception When some elements cant be created.
     */
    public SignedSignatureProperties buildSignedProperties() throws Exception {
        // SigningTime is the local clock at the moment of this call, formatted as an XML dateTime.
        SigningTime properties1 = new SigningTime();

        Date newDate = new GregorianCalendar().getTime();
        properties1.setValue(DateUtils.toXmlDateTime(newDate));

        // The same Date object is reported to the result wrapper, so the reported time equals the
        // signed time.
        if (resultWrapper != null) {
            resultWrapper.setTime(newDate);
        }

        // A single certificate reference to the signer's certificate, digested with the configured
        // algorithm, forms the SigningCertificate list.
        CertificateReference certInfoV2Type = KeyInfoBuilder
                .buildCertificateReference(signingProperties
                        .getKeyCertInfo(), signingProperties.getPublicProvider(), signingProperties.getDigestAlgorithm());

        SigningCertificate sigpolSignerCEalList = new SigningCertificate();
        List<CertificateReference> sigpolSignerCEList = new ArrayList<CertificateReference>();
        sigpolSignerCEList.add(certInfoV2Type);
        sigpolSignerCEalList.setCertificates(sigpolSignerCEList);

        SignedSignatureProperties signedProperties = new SignedSignatureProperties();
        signedProperties.setHead(properties1);
        signedProperties.setMiddle(sigpolSignerCEalList);

        if (signingProperties.getSignaturePolicyProperties() != null) {
            SignaturePolicyProperties signaturePolicyProperties = signingProperties.getSignaturePolicyProperties();

            // SignaturePolicyIdentifierType
            SignaturePolicyIdentifier signaturePolicy = new SignaturePolicyIdentifier();

            // An implied policy is written as an empty SignaturePolicyImplied element; an explicit
            // policy needs identifier, description, digest algorithm and digest value.
            if (signaturePolicyProperties.isImplied()) {
                SignaturePolicyImplied implied = new SignaturePolicyImplied();
                implied.setValue("");
                signaturePolicy.setSignaturePolicyImplied(implied);
            } else {
                SignaturePolicyId policyId = new SignaturePolicyId();
                SigPolicyId identifier = new SigPolicyId();

                // DocumentIdentifierType
                Identifier documentIdentifier = new Identifier();
                // The trimmed identifier is test-parsed as an ASN.1 object identifier; success
                // selects qualifier entry 8, a NumberFormatException selects entry 19, and any
                // other exception propagates out of this method.
                try {
                    new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(signaturePolicyProperties.getIdentifier().trim());
                    documentIdentifier.setQualifier(STRINGS[8]);
                } catch (NumberFormatException e) {
                    documentIdentifier.setQualifier(STRINGS[19]);
                }
                documentIdentifier.setValue(signaturePolicyProperties.getIdentifier().trim());

                identifier.setIdentifier(documentIdentifier);

                // DocumentDescriptionType
                if (signaturePolicyProperties.getDescription().length() > 0) {
                    Description description = new Description();
                    description.setValue(signaturePolicyProperties.getDescription());
                    identifier.setDescription(description);
                }
                policyId.setSigPolicyId(identifier);

                // DigestAlgAndValueType
                DigestAlgAndValue digestAlgAndValue = new DigestAlgAndValue();

                // The policy hash is not computed here; the algorithm and base64 value are copied
                // as given in the policy properties.
                String digestMethodAlgorithm = signaturePolicyProperties.getDigestAlgorithm().getXMLDSIGConstant();
                String digestValue = signaturePolicyProperties.getDigestValue();

                DigestMethod digestMethod = new DigestMethod();
                digestMethod.setAlgorithm(digestMethodAlgorithm);
                DigestValue digestValue1 = new DigestValue();
                digestValue1.setValue(digestValue);

                digestAlgAndValue.setDigestMethod(digestMethod);
                digestAlgAndValue.setDigestValue(digestValue1);

                policyId.setSigPolicyHash(digestAlgAndValue);

                signaturePolicy.setSignaturePolicyId(policyId);
            }
            signedProperties.setSignaturePolicyIdentifier(signaturePolicy);
        }

        // Only one claimed role is supported, wrapped in a one-element ClaimedRoles list inside
        // SignerRole.
        if ((signingProperties.getClaimedRole() != null)) {
            // ClaimedRolesListType
            ClaimedRoles claimedRolesList = new ClaimedRoles();
            List<String> claimedRoles = new ArrayList<String>();
            claimedRoles.add(signingProperties.getClaimedRole());
            claimedRolesList.setClaimedRoles(claimedRoles);

            // SignerRoleType
            SignerRole signerRole = new SignerRole();
            signerRole.setClaimedRoles(claimedRolesList);

            // SignedPropertiesType
            signedProperties.setLast(signerRole);
        }

        if (signingProperties.getSignatureProductionPlace() != null) {
            signedProperties.setExtra(signingProperties.getSignatureProductionPlace());
        }

        return signedProperties;
    }

    /**
     * Add commitment type indications.
     *
     * @param obj Properties to which the commitment type indications are added
     */
    void addCommitmentTypes(SignedDataObjectProperties obj) {
        // A set commitment type produces exactly one indication, identified by the type's URI and
        // applying to all signed data objects; any earlier list is replaced.
        if (signingProperties.getCommitmentType() != CommitmentType.NOT_SET) {
            // ObjectIdentifierType
            Identifier commitmentTypeIdentifierType = new Identifier();
            commitmentTypeIdentifierType.setValue(signingProperties.getCommitmentType().getURI());

            // CommitmentTypeIdentifierType
            CommitmentTypeId commitmentTypeIdentifier = new CommitmentTypeId();
            commitmentTypeIdentifier.setIdentifier(commitmentTypeIdentifierType);

            // CommitmentTypeIndicationType
            CommitmentTypeIndication commitmentTypeQualifierList = new CommitmentTypeIndication();

            commitmentTypeQualifierList.setCommitmentTypeId(commitmentTypeIdentifier);
            commitmentTypeQualifierList.setAllSignedDataObjects(new AllSignedDataObjects());

            List<CommitmentTypeIndication> commitmentTypeIndications = new ArrayList<CommitmentTypeIndication>();
            commitmentTypeIndications.add(commitmentTypeQualifierList);
            obj.setCommitmentTypeIndications(commitmentTypeIndications);
        }
        // Clear the indications if there is no type defined
        else if (obj.getCommitmentTypeIndications().size() > 0) {
            obj.setCommitmentTypeIndications((List<CommitmentTypeIndication>) null);
        }
    }

    /**
     * Add data object format.
     *
     * @param obj          Properties to which the data object format is added
     * @param reference    Reference
     * @param referenceUri Uri.
     * @throws URISyntaxException  Cant generate
     */
    void addDataObjectFormats(SignedDataObjectProperties obj, Reference reference,
                                         URI referenceUri) throws URISyntaxException {
        // URI
        URI uri = new URI(reference.getId() + "");

        // Description
        Description description = new Description();

        // The description is the file name of the reference URI; with no URI it falls back to
        // table entry 23.
        if (referenceUri != null) {
            description.setValue(ByteUtils.getFileName(referenceUri));
        } else {
            description.setValue(STRINGS[23]);
        }

        MimeType mimeType = new MimeType();
        // Encoding stays null except in the attached, non-enveloped case, so no Encoding element
        // is emitted otherwise.
        Encoding encoding = null;

        // MIMEType
        if (signingProperties.isDataAttach() && !signingProperties.getSignatureType().isEnveloped()) { // Type mowiacy o tym ze wstawiamy dane do podpisu
            // Three cases: attached data in a non-enveloped signature gets MIME entry 25 with
            // encoding entry 17 (the pair createDataObject uses for base64 content); enveloped
            // gets entry 4; everything else, such as detached data, gets entry 32.
            mimeType.setValue(STRINGS[25]);
            encoding = new Encoding();
            encoding.setValue(STRINGS[17]);
        } else if (signingProperties.getSignatureType().isEnveloped()) {
            mimeType.setValue(STRINGS[4]);
        } else {
            mimeType.setValue(STRINGS[32]);
        }

        // ObjectFormatType
        DataObjectFormat objectFormat = new DataObjectFormat();
        // ObjectReference points at the data Reference by its Id, linking the format description
        // to that reference.
        objectFormat.setObjectReference(uri);
        objectFormat.setDescription(description);
        objectFormat.setEncoding(encoding);
        objectFormat.setMimeType(mimeType);

        obj.addDataObjectFormat(objectFormat);
    }

    /**
     * Generate the qualifying properties element.
     *
     * @param referenceUri        Reference URI
     * @param reference           Reference Object
     * @param signedPropertiesStr Signed Properties
     * @return Generated qualifying properties element
     * @throws Exception In case of error.
     */
    protected QualifyingProperties buildSignatureElement(URI referenceUri,
                                                         Reference reference, String signedPropertiesStr)
            throws Exception {

        Log.log(MessageManager.getMessage(STRINGS[18]));

        PublicProvider crypto = new PublicProvider();

        // SignedDataObjectProperties
        SignedDataObjectProperties signedDataObjectProperties = new SignedDataObjectProperties();
        // Data object properties are filled before the signed signature properties; the content
        // timestamp needs reference to already carry its digest value.
        addDataObjectFormats(signedDataObjectProperties, reference, referenceUri);
        addCommitmentTypes(signedDataObjectProperties);
        addContentTimestamp(reference, signedDataObjectProperties);

        // SignedSignaturePropertiesType
        SignedSignatureProperties signedProperties = buildSignedProperties();

        // SignedPropertiesType
        SignedProperties qualifyingPropertiesType = new SignedProperties();
        // Both Ids are generated unconditionally because the signature reference later finds
        // SignedProperties by this Id to digest it.
        qualifyingPropertiesType.setId(XmlUtils.generateId());
        qualifyingPropertiesType.setSignedDataObjectProperties(signedDataObjectProperties);
        qualifyingPropertiesType.setSignedSignatureProperties(signedProperties);

        QualifyingProperties signatureElementV2 = new QualifyingProperties();
        signatureElementV2.setHeader(qualifyingPropertiesType);
        signatureElementV2.setId(XmlUtils.generateId());
        // Target receives the string that createDocumentSignatureReference also sets as the
        // Signature Id, tying the properties to their signature.
        signatureElementV2.setTarget("" + signedPropertiesStr);

        Log.log(MessageManager.getMessage(STRINGS[29]));
        return signatureElementV2;
    }

    /**
     * Add content timestamp
     *
     * @param reference Reference
     * @param obj       Properties to which the timestamp is added
     * @throws Exception In case of error
     */
    private void addContentTimestamp(Reference reference, SignedDataObjectProperties obj) throws Exception {
        // No content timestamp settings means no DataObjectsTimeStamp and step 8 is not entered.
        if (signingProperties.getContentTimeStamp() == null) {
            return;
        }

        beginStep(8);

        // EncapsulatedTimeStampPtrType
        Include timestampPointerPId = new Include();
        // The Include URI is the data reference Id, naming which signed object the timestamp
        // covers.
        timestampPointerPId.setUri(new URI(reference.getId() + ""));

        // EncapsulatedTimeStampType
        EncapsulatedTimeStamp timestampPId = new EncapsulatedTimeStamp();
        timestampPId.setId(XmlUtils.generateId());
        PublicProvider pocrypto = new PublicProvider();
        // The reference's base64 digest is decoded to binary and sent to the timestamp service
        // configured in signingProperties; the returned token is stored base64 encoded.
        byte[] timeStamp = TimeStampUtils.stamp(pocrypto.b64ToBin(reference.getDigestValue().getValue()), signingProperties.getContentTimeStamp());
        timestampPId.setValue(signingProperties.getPublicProvider().binToB64(timeStamp));

        // TimeStampPtrTypeSeq
        DataObjectsTimeStamp timestampPointer = new DataObjectsTimeStamp();

        List<Include> dataTimeStampId = new ArrayList<Include>();
        dataTimeStampId.add(timestampPointerPId);
        timestampPointer.setIncludes(dataTimeStampId);
        timestampPointer.setEncapsulatedTimeStamp(timestampPId);

        List<DataObjectsTimeStamp> unsignedDataProperties = new ArrayList<DataObjectsTimeStamp>();
        unsignedDataProperties.add(timestampPointer);

        // Replaces any existing timestamp list with this single entry.
        obj.setDataObjectsTimeStamps(unsignedDataProperties);

        endStep(8);
    }

    /**
     * Generate Signature object.
     *
     * @param manifestReference Manifest reference
     * @param signedProperties  Signed Propeties
     * @param signatureId       Signature Id
     * @return Generated Signature object
     * @throws Exception In case of error
     */
    protected Signature createSignedXml(Reference manifestReference,
                                                   Reference signedProperties, String signatureId) throws Exception {
        // Builds the unsigned Signature skeleton; the caller passes a manifest reference already
        // holding its digest and, for XAdES, the reference to SignedProperties.
        PublicProvider crypto = new PublicProvider();
        Log.log(MessageManager.getMessage(STRINGS[0]));
        // Signature
        Signature signature = new Signature();
        if (!omitIds) {
            signature.setId(signatureId);
        }

        // CanonicalizationMethodType
        CanonicalizationTransform canonicalizationMethod = new CanonicalizationTransform();
        // This transform object is shared by the additional references and the manifest reference,
        // so all carry the same algorithm string.
        canonicalizationMethod.setAlgorithm(canonicalization.toString());

        SupportedDigestAlgorithm digestAlgorithm = signingProperties.getDigestAlgorithm();

        List<Reference> additionalReferences = null;

        // Each reference wrapper becomes an extra Reference: data at a location is digested and
        // referenced by its path alone, while an in-memory value is digested and referenced by its
        // data key.
        if (signingProperties.getReferenceWrappers() != null && signingProperties.getReferenceWrappers().size() > 0) {
            additionalReferences = new ArrayList<Reference>();
            for (int i = 0; i < signingProperties.getReferenceWrappers().size(); i++) {
                ReferenceWrapper curRef = (ReferenceWrapper) signingProperties.getReferenceWrappers().get(i);

                String referenceBase64 = null;
                URI referenceUri = null;

                if (curRef.getDataLocation() != null) {
                    DataLocator locator = new DataLocator(curRef.getDataLocation());
                    byte[] referenceByte = DataReader.digest(locator, digestAlgorithm, canonicalization);
                    referenceBase64 = crypto.binToB64(referenceByte);
                    // The URI is built from the path only, with no scheme or host, so the
                    // reference is relative.
                    referenceUri = new URI(null, null, locator.getPath(), null);
                } else {
                    DataLocator locator = new DataLocator(((ReferenceWrapper) signingProperties.getReferenceWrappers().get(i)).getDataValue());
                    byte[] referenceByte = DataReader.digest(locator, digestAlgorithm, canonicalization);
                    referenceBase64 = crypto.binToB64(referenceByte);
                    referenceUri = new URI((((ReferenceWrapper) signingProperties.getReferenceWrappers().get(i)).getDataKey()));
                }
                Reference additionalReference = createReference(referenceUri, referenceBase64);

                // A transform is recorded only for location data with a fragment and a
                // canonicalization other than the commentless one.
                if (curRef.getDataLocation() != null &&
                        curRef.getDataLocation().getFragment() != null &&
                        canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                    Transforms transforms = new Transforms();
                    transforms.addTransform(canonicalizationMethod);
                    additionalReference.setTransforms(transforms);
                }
                additionalReferences.add(additionalReference);
            }
        }
        // Counter signatures mark the manifest reference with Type entry 11.
        if (signingProperties.isCounterSignature()) {
            manifestReference.setType(STRINGS[11]);
        }

        // DigestMethod
        DigestMethod digestMethod = new DigestMethod();
        digestMethod.setAlgorithm(signingProperties.getDigestAlgorithm().getUri());
        // Applies when the manifest URI has a fragment or canonicalization is not the commentless
        // default.
        if (manifestReference.getUri().getFragment() != null ||
                canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            CanonicalizationMethods foundCanonicalAlgIsCommentless = null;
            Transforms referenceTransforms = manifestReference.getTransforms();
            if (referenceTransforms != null) {
                // Only the last existing transform decides: its algorithm is mapped to a known
                // canonicalization, and earlier transforms are overwritten in the variable.
                for (int i = 0; i < referenceTransforms.getTransforms().size(); i++) {
                    foundCanonicalAlgIsCommentless = CanonicalizationMethods.fromAlgorithm(((Transform) referenceTransforms.getTransforms().get(i)).getAlgorithm());
                }
            }

            // When no existing transform maps to a canonicalization, the reference's Transforms
            // are replaced by a single canonicalization transform.
            if (foundCanonicalAlgIsCommentless == null) {
                Transforms transforms = new Transforms();
                transforms.addTransform(canonicalizationMethod);
                manifestReference.setTransforms(transforms);
            }
        }

        // SignatureMethod
        SignatureMethod signatureMethod = new SignatureMethod();
        // Signature method follows the certificate's subject public key algorithm: entry 21 uses
        // the DSA constant, entry 3 the ECDSA constant, any other name the RSA constant, each
        // paired with the configured digest.
        if (signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm().equalsIgnoreCase(STRINGS[21])) {
            signatureMethod
                    .setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(signingProperties
                            .getDigestAlgorithm()));

        } else if (signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm().equalsIgnoreCase(STRINGS[3])) {
            signatureMethod
                    .setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(signingProperties
                            .getDigestAlgorithm()));
        } else { // any other key algorithm
            signatureMethod
            .setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(signingProperties
                    .getDigestAlgorithm()));
        }

        // SignedInfo
        SignedInfo signedInfo = new SignedInfo();
        if (!omitIds) {
            signedInfo.setId(XmlUtils.generateId());
        }
        // Reference order is fixed: manifest first, extra references in wrapper order,
        // SignedProperties last.
        signedInfo.getReferences().add(manifestReference);

        if (additionalReferences != null) {
            for (int i = 0; i < additionalReferences.size(); i++) {
                signedInfo.getReferences().add(additionalReferences.get(i));
            }
        }
        // A null signedProperties reference, as the create*SignatureReference methods return in
        // the XMLDSIG case, leaves only data references.
        if (signedProperties != null) {
            signedInfo.getReferences().add(signedProperties);
        }

        // CanonicalizationMethod
        CanonicalizationMethod signedInfocanonicalizationMethod = new CanonicalizationMethod();
        signedInfocanonicalizationMethod
                .setAlgorithm(canonicalization.toString());

        signedInfo.setCanonicalizationMethod(signedInfocanonicalizationMethod);
        signedInfo.setSignatureMethod(signatureMethod);
        signature.setSignedInfo(signedInfo);

        Log.log(MessageManager.getMessage(STRINGS[10]));

        return signature;
    }

    /**
     * Generate ObjectType
     *
     * @param inputStreamDataLocator Input stream locator for data.
     * @return Created ObjectType
     * @throws Exception In case of error
     */
    protected XmlObject createDataObject(DataLocator inputStreamDataLocator)
            throws Exception {
        XmlObject manifestObject;
        // Without base64 mode the content is embedded as canonicalized XML with MIME entry 6.
        if (!signingProperties.isEncodeToBase64()) {
            try {
                manifestObject = new XmlObject();
                manifestObject.setId(XmlUtils.generateId());
                manifestObject.setMimeType(STRINGS[6]);
                manifestObject.setData(DataReader.readCanonicalized(inputStreamDataLocator, canonicalization));
            } catch (Exception e) {
                Log.log(STRINGS[30] + e.getMessage());
                System.err.println(STRINGS[5] + e.getMessage());
                Log.log(MessageManager.getMessage(STRINGS[12]));

                manifestObject = new XmlObject();
                manifestObject.setEncoding(STRINGS[17]);
                manifestObject.setId(XmlUtils.generateId());
                manifestObject.setMimeType(STRINGS[25]);

                Log.log(MessageManager.getMessage(STRINGS[24]));
                PublicProvider binToB64 = new PublicProvider();

                // Encoding
                InputStream inputStream = null;

                // The stream is closed in finally so a failed encoding does not leak it; errors on
                // close are ignored.
                try {
                    inputStream = DataReader.openStream(inputStreamDataLocator);
                    manifestObject.setData(binToB64.binToB64Bytes(inputStream));
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e1) {
                    }
                }
                Log.log(MessageManager.getMessage(STRINGS[22]));
                Log.log(MessageManager.getMessage(STRINGS[16]));
            }
        } else {
            // Base64 mode embeds bytes from DataReader.readBase64 with encoding entry 13 and MIME
            // entry 26.
            Log.log(MessageManager.getMessage(STRINGS[7]));

            manifestObject = new XmlObject();
            manifestObject.setEncoding(STRINGS[13]);
            manifestObject.setId(XmlUtils.generateId());
            manifestObject.setMimeType(STRINGS[26]);

            Log.log(MessageManager.getMessage(STRINGS[28]));

            byte[] impHash = DataReader.readBase64(inputStreamDataLocator);
            manifestObject.setData(impHash);

            Log.log(MessageManager.getMessage(STRINGS[31]));
            Log.log(MessageManager.getMessage(STRINGS[2]));
        }
        return manifestObject;
    }

    /**
     * Parse XML Document.
     *
     * @param uri      Fragment identifying the element to parse
     * @param document Document bytes
     * @return Parsed node, or null if parsing failed
     */
    protected Node parseDocument(String uri, byte[] document) {
        // Returns null after printing the stack trace when parsing or removal fails; callers then
        // canonicalize a null node.
        Node docelem = null;

        try {
            docelem = XmlUtils.parse(uri,
                    new ByteArrayInputStream(document));
            // With removal enabled, every element in the namespace and local name of entries 1 and
            // 27 is removed from the whole owner document, not only beneath the parsed fragment,
            // before any digest is taken.
            if (signingProperties.isRemoveExistedSignature() && XmlUtils.containsSignature(docelem)) {
                NodeList signature = docelem.getOwnerDocument().getElementsByTagNameNS(STRINGS[1], STRINGS[27]);
                NodeRemover xml = new NodeRemover();
                xml.removeAll(signature);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return docelem;
    }

    /**
     * Create Manifest Reference from given URI and digest.
     *
     * @param referenceUri     Reference URI
     * @param referenceDigest  Reference Digest.
     * @return Created Reference Instance.
     */
    protected Reference createReference(URI referenceUri,
                                                   String referenceDigest) {
        // ReferenceType
        Reference reference = new Reference();
        // The digest method is always the configured one, so callers must have computed
        // referenceDigest with signingProperties' digest algorithm.
        reference.setUri(referenceUri);
        if (!omitIds) {
            reference.setId(XmlUtils.generateId());
        }

        // DigestMethod
        DigestMethod digestMethod = new DigestMethod();
        digestMethod.setAlgorithm(signingProperties.getDigestAlgorithm().getUri());

        // DigestValue
        DigestValue digestValue = new DigestValue();
        digestValue.setValue(referenceDigest);

        reference.setDigestMethod(digestMethod);
        reference.setDigestValue(digestValue);

        return reference;
    }

    /**
     * Create Manifest Reference from given Data Locator.
     *
     * @param dataLocator Data Locator
     * @return Created Reference Instance.
     * @throws TransportException    In case of problems reading the data
     * @throws ProviderException     In case of problems computing the digest
     * @throws MarshallingException  In case of problems processing the data
     */
    protected Reference createDataReference(DataLocator dataLocator)
            throws TransportException, ProviderException, CanonicalizationException {
        PublicProvider crypto = new PublicProvider();
        Log.log(MessageManager.getMessage(STRINGS[24]));

        // Digest
        byte[] referenceByte;

        // A location with a fragment is parsed and only the element named by the fragment is
        // canonicalized and hashed; other data is digested as raw bytes with no canonicalization.
        if (dataLocator.getLocation() != null && (dataLocator.getLocation().getFragment() != null)) {
            // Parsowanie dokumentu
            byte[] input = DataReader.readData(dataLocator
                    .getLocation());

            Node docElem = parseDocument(dataLocator.getLocation()
                    .getFragment(), input);

            referenceByte = crypto.hashMessage(XmlUtils.canonicalize(
                    canonicalization, docElem), signingProperties.getDigestAlgorithm());
            Log.log(MessageManager.getMessage(STRINGS[22]));
        } else {
            // Pozostale typy
            referenceByte = DataReader.digest(dataLocator, signingProperties.getDigestAlgorithm(), null);
            Log.log(MessageManager.getMessage(STRINGS[22]));
        }

        String referenceBase64 = crypto.binToB64(referenceByte);
        // The URI written into the reference comes from the locator's reference URI, not from its
        // location.
        return createReference(dataLocator.getReferenceUri(), referenceBase64);
    }

    /**
     * Create manifestReference.
     *
     * @param manifestObject Object containing manifest
     * @param signature      Signature
     * @return Created manifest reference
     * @throws MarshallingException In case of problems
     * @throws URISyntaxException  Cant generate
     * @throws ParserConfigurationException Cant generate
     * @throws SAXException        In case of problems
     * @throws ProviderException   In case of problems
     * @throws NoSuchAlgorithmException Cant generate
     */
    protected Reference createManifestReference(
            XmlObject manifestObject, Signature signature)
            throws CanonicalizationException, URISyntaxException,
            ParserConfigurationException,
            SAXException, ProviderException,
            NoSuchAlgorithmException {

        // Replaces the signature's object list so it holds only the manifest object during this
        // digest.
        ArrayList<XmlObject> endsWithObjectTypes = new ArrayList<XmlObject>();
        endsWithObjectTypes.add(manifestObject);
        signature.setObjects(endsWithObjectTypes);

        String encoding = signingProperties.getEncoding();

        // The signature is serialized with the configured encoding and parsed back, so the object
        // is canonicalized inside the Signature element as a verifier will see it.
        Document doc = XmlUtils.toDocument(signature
                .marshal("", encoding));

        Node toBeencoded = XmlUtils.findById(manifestObject.getId(), doc);
        byte[] digest = XmlUtils.canonicalizeAndDigest(canonicalization,
                toBeencoded, signingProperties.getDigestAlgorithm());

        String signatureValue = signingProperties.getPublicProvider().binToB64(digest);

        return createReference(
                new URI(manifestObject.getId() + ""),
                signatureValue);
    }

    /**
     * Create manifestReference.
     *
     * @param manifestObject Object containing manifest
     * @param signature      Signature
     * @param nodeToSign     Node which would be signed
     * @return Created manifest reference
     * @throws Exception In case of problems
     */
    protected Reference createNodeManifestReference(
            XmlObject manifestObject, Signature signature, Node nodeToSign)
            throws Exception {
        // Like createManifestReference, but the signature is appended temporarily to the node's
        // own document, using that document's XML encoding.
        ArrayList<XmlObject> sampleObjects = new ArrayList<XmlObject>();
        sampleObjects.add(manifestObject);
        signature.setObjects(sampleObjects);

        Node docToSign = XmlUtils.appendSignature(nodeToSign,
                signature.marshal("", nodeToSign.getOwnerDocument().getXmlEncoding()));

        // Calculate Hash
        byte[] toBeencoded = XmlUtils.canonicalize(canonicalization, XmlUtils.findById(
                manifestObject.getId(), docToSign.getOwnerDocument()));
        byte[] digest = signingProperties.getPublicProvider().hashMessage(
                toBeencoded, signingProperties.getDigestAlgorithm());

        String signatureValue = signingProperties.getPublicProvider().binToB64(digest);

        // Remove signature object
        XmlUtils.removeSignature(nodeToSign, docToSign);

        return createReference(
                new URI(manifestObject.getId() + ""),
                signatureValue);
    }

    /**
     * Create signature reference.
     *
     * @param signature            Signature where reference is to be added.
     * @param referenceUri         Reference URI
     * @param dataReference        Data Reference
     * @param stringSignatureValue Signature value
     * @return Created signature reference
     * @throws Exception In case of problems
     */
    protected Reference createDocumentSignatureReference(Signature signature,
                                                                    URI referenceUri, Reference dataReference,
                                                                    String stringSignatureValue) throws Exception {
        PublicProvider crypto = new PublicProvider();
        // Sets the Signature Id even when omitIds is true; the same value becomes the
        // QualifyingProperties Target.
        signature.setId(stringSignatureValue);

        // Plain XMLDSIG signatures get no qualifying properties and no extra reference, so null is
        // returned.
        if (!signingProperties.getSignatureType().isXMLDSIG()) {

            QualifyingProperties signatureElement = buildSignatureElement(referenceUri, dataReference, stringSignatureValue);

            XmlObject signatureElementObject = new XmlObject();
            signatureElementObject.setQualifyingProperties(signatureElement);

            // Appended after the objects already set, such as the manifest object.
            signature
                    .getObjects().add(signatureElementObject);

            Reference signatureElementManifestReference = null;

            byte[] document;
            // For ASiC the signature is serialized inside the container signature document so
            // canonicalization sees the same namespace context as the final file.
            if (signingProperties.isAsic()) {
                AsicSignatureDocument asicWriter = new AsicSignatureDocument();
                List<Signature> sigEl = new ArrayList<Signature>();
                sigEl.add(signature);
                asicWriter.setSignatures(sigEl);
                document = asicWriter.marshal("",
                        signingProperties.getEncoding());
            } else {
                document = signature.marshal("", signingProperties.getEncoding());
            }

            Document doc = XmlUtils.parseDocumentBytes(document);

            // SignedProperties is found by the Id generated in buildSignatureElement,
            // canonicalized, then hashed below.
            Node elementToBeencoded = XmlUtils.findById(signatureElement.getHeader().getId(), doc);
            byte[] digest = XmlUtils.canonicalize(canonicalization,
                    elementToBeencoded);

            String digestValue = crypto.binToB64(
                    signingProperties.getPublicProvider().hashMessage(digest
                            , signingProperties.getDigestAlgorithm()));

            signatureElementManifestReference = createReference(
                    new URI(signatureElement.getHeader().getId() + ""), digestValue);
            // Type entry 14 marks this reference as pointing at signed properties.
            signatureElementManifestReference
                    .setType(STRINGS[14]);

            // Tworzenie transforms
            CanonicalizationTransform canonicalizationMethod2 = new CanonicalizationTransform();
            canonicalizationMethod2
                    .setAlgorithm(canonicalization.toString());

            // With the commentless canonicalization no Transforms element is written; any other
            // choice is recorded as an explicit transform so verifiers repeat it.
            if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                Transforms transforms = new Transforms();
                transforms.addTransform(canonicalizationMethod2);
                signatureElementManifestReference.setTransforms(transforms);
            }

            // Signed attributes are reported to the result wrapper from the same SignedProperties
            // that were digested.
            if (resultWrapper != null) {
                resultWrapper.setAttributes(KeyInfoBuilder.buildAttributes(signatureElement.getHeader(), signingProperties.getDigestAlgorithm(), null));
            }

            return signatureElementManifestReference;
        }
        return null;
    }

    /**
     * Create node signature reference.
     *
     * @param dataNode             Node which is to be signed
     * @param signature            Signature where reference is to be added.
     * @param referenceUri         Reference URI
     * @param dataReference        Data Reference
     * @param stringSignatureValue Signature value
     * @return Created signature reference
     * @throws Exception In case of problems
     */
    protected Reference createNodeSignatureReference(Node dataNode,
                                                                Signature signature, URI referenceUri,
                                                                Reference dataReference,
                                                                String stringSignatureValue)
            throws Exception {
        PublicProvider crypto = new PublicProvider();

        // Node variant of createDocumentSignatureReference: the XAdES block is digested in place
        // inside the node's document and then taken out again; XMLDSIG returns null.
        if (!signingProperties.getSignatureType().isXMLDSIG()) {

            QualifyingProperties signatureElement = buildSignatureElement(referenceUri, dataReference, stringSignatureValue);

            XmlObject signatureElementObject = new XmlObject();
            signatureElementObject.setQualifyingProperties(signatureElement);

            signature
                    .getObjects().add(signatureElementObject);

            Reference signatureElementManifestReference = null;

            byte[] document;
            // A DOM Document node has no owner document, so in that case the configured encoding
            // is used instead of the document's declared one.
            if (dataNode.getOwnerDocument() != null) {
                document = signature.marshal("", dataNode.getOwnerDocument().getXmlEncoding());
            } else {
                document = signature.marshal("", signingProperties.getEncoding());
            }

            // The signature is appended into the data node's document so the SignedProperties
            // digest reflects its final position.
            Node nodeToBeencoded = XmlUtils.appendSignature(dataNode, document);
            Node elementToBeencoded = XmlUtils.findById(signatureElement.getHeader().getId(), nodeToBeencoded.getOwnerDocument());

            // Hash
            byte[] digest = crypto.hashMessage(
                    XmlUtils.canonicalize(canonicalization,
                            elementToBeencoded), signingProperties.getDigestAlgorithm());

            String digestValue = crypto.binToB64(digest);

            URI eleuri = new URI(signatureElement.getHeader().getId() + "");

            // Remove signature object
            XmlUtils.removeSignature(dataNode, nodeToBeencoded);

            signatureElementManifestReference = createReference(
                    eleuri, digestValue);
            // Type entry 33 marks the reference; transforms follow the same commentless rule as
            // the document variant.
            signatureElementManifestReference
                    .setType(STRINGS[33]);

            // Tworzenie transforms
            CanonicalizationTransform canonicalizationMethod2 = new CanonicalizationTransform();
            canonicalizationMethod2
                    .setAlgorithm(canonicalization.toString());

            if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                Transforms transforms = new Transforms();
                transforms.addTransform(canonicalizationMethod2);
                signatureElementManifestReference.setTransforms(transforms);
            }

            if (resultWrapper != null) {
                resultWrapper.setAttributes(KeyInfoBuilder.buildAttributes(signatureElement.getHeader(), signingProperties.getDigestAlgorithm(), null));
            }

            return signatureElementManifestReference;
        }
        return null;
    }
}
