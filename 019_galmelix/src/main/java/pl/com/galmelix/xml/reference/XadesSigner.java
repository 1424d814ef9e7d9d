/*
 * Builds and extends XAdES signature structures on top of SigningBaseAdapter, reading all inputs
 * from the inherited properties and reporting progress through notifyStarted and notifyFinished.
 * createSignedProperties produces the signed qualifying properties, and sign turns a precomputed
 * data digest into a SignatureValue and KeyInfo. addTimeStamp then time-stamps that
 * SignatureValue, and addVerificationMaterial embeds the certificate chain and CRLs gathered by a
 * revocation check. Both enrichment steps find the QualifyingProperties inside the signature's
 * XmlObjects, change the passed signature in place and return the same instance.
 * addVerificationMaterial follows getUnsignedProperties().getUnsignedSignatureProperties() without
 * checks, so unsigned signature properties must already exist, for example from an earlier
 * addTimeStamp.
 */
package pl.com.galmelix.xml.reference;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.asn1.ASN1Util;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.w3c.dom.Document;

import pl.com.galmelix.asn1.CertificateUtils;
import pl.com.galmelix.asn1.WrappedCrl;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningBaseAdapter;
import pl.com.galmelix.crypto.library.properties.SignaturePolicyProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.pki.TimeStampClient;
import pl.com.galmelix.xml.DomHelper;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.xades.CertificateList;
import pl.com.galmelix.xml.xades.CertificateValues;
import pl.com.galmelix.xml.xades.ClaimedRoles;
import pl.com.galmelix.xml.xades.CompleteRevocationRefs;
import pl.com.galmelix.xml.xades.CrlRef;
import pl.com.galmelix.xml.xades.CrlRefs;
import pl.com.galmelix.xml.xades.CrlValues;
import pl.com.galmelix.xml.xades.EncapsulatedCertificate;
import pl.com.galmelix.xml.xades.EncapsulatedCrl;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStamp;
import pl.com.galmelix.xml.xades.ObjectIdentifier;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.RevocationValues;
import pl.com.galmelix.xml.xades.SignaturePolicyExplicit;
import pl.com.galmelix.xml.xades.SignaturePolicyHash;
import pl.com.galmelix.xml.xades.SignaturePolicyHolder;
import pl.com.galmelix.xml.xades.SignaturePolicyIdentifier;
import pl.com.galmelix.xml.xades.SignaturePolicyImplied;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import pl.com.galmelix.xml.xades.SignerRole;
import pl.com.galmelix.xml.xades.SigningCertificate;
import pl.com.galmelix.xml.xades.SigningTime;
import pl.com.galmelix.xml.xades.SpUri;
import pl.com.galmelix.xml.xades.UnsignedProperties;
import pl.com.galmelix.xml.xades.UnsignedSignatureProperties;
import pl.com.galmelix.xml.xades.X509CertificateEntry;
import pl.com.galmelix.xml.xades.X509DataHolder;
import pl.com.galmelix.xml.xades.timestamp.Reference;
import pl.com.galmelix.xml.xades.timestamp.ReferenceId;
import pl.com.galmelix.xml.signature.DigestMethod;
import pl.com.galmelix.xml.signature.PolicyDigestMethod;
import pl.com.galmelix.xml.signature.PolicyDigestValue;
import pl.com.galmelix.xml.signature.SignatureValue;
import pl.com.galmelix.xml.signature.XmlObject;
import pl.com.galmelix.xml.signature.XmlSignature;

/**
 * This class implements the XAdES advanced electronic signature interface.
 */
public abstract class XadesSigner extends SigningBaseAdapter {

    /**
     * Factory handed to the time-stamp client in addTimeStamp; it is null until
     * setCertificateInfoWrapperFactory is called and is passed along as null in that case.
     */
    CertificateInfoWrapperFactory certificateInfoWrapperFactory = null;

    public void setCertificateInfoWrapperFactory(
            CertificateInfoWrapperFactory certificateInfoWrapperFactory) {
        this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
    }

    /**
     * Canonicalization algorithm
     */
    protected CanonicalizationMethods canonicalization;

    /**
     * Message keys and qualifier strings, unmasked once at class load: index 2 is the error used
     * when no time-stamping properties are set, 4 and 3 are logged before and after the
     * private-key operation, and 1 and 0 are the OID qualifiers chosen in createSignedProperties.
     */
    private static final String[] STRINGS;

    static {
        // Each stored entry is run through unmask in order, so STRINGS keeps the same indices as
        // this array.
        String[] masked = { "", "", "", "", "" };
        STRINGS = new String[masked.length];
        for (int i = 0; i < masked.length; i++) {
            STRINGS[i] = unmask(masked[i]);
        }
    }

    /**
     * Reverses the XOR masking of a stored string.
     */
    private static String unmask(String masked) {
        // toCharArray returns a fresh copy, so XORing in place leaves the argument string
        // unchanged.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The key cycles with period five by character position: positions 0 to 4 use 126, 58,
            // 55, 126 and 121, and position 7 uses 7 % 5 = 2, so 55.
            switch (i % 5) {
                case 0:
                    mask = 126;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 126;
                    break;
                default:
                    mask = 121;
                    break;
            }
            // XOR is its own inverse, so the same key at the same position restores the character;
            // the cast keeps the result in the 16-bit char range.
            chars[i] = (char) (chars[i] ^ mask);
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

    /**
     * Basic constructor.
     */
    public XadesSigner() {
        super();
        // The algorithm is read from the global Settings once per signer; later changes to
        // Settings do not affect an existing instance, and addTimeStamp compares this field by
        // identity.
        canonicalization = Settings.getInstance().getAlgorithms().getCanonicalizationAlgorithm();
    }

    /**
     * Adds a time-stamp to an existing signature.
     *
     * @param xmlSignature signature to be time-stamped
     * @return the same signature with time-stamp added
     */
    XmlSignature addTimeStamp(XmlSignature xmlSignature) throws PasswordException,
            Exception {

        // Fails before any parsing or network work when time-stamping is not configured; the
        // message text is looked up under STRINGS[2].
        if (properties.getTimeStampingProperties() == null) {
            throw new Exception(MessageManager
                    .getMessage(STRINGS[2]));
        }

        // searching for QualifyingProperties
        QualifyingProperties qualifyingProperties = null;
        // Scans the signature's objects in order and keeps the first one carrying
        // QualifyingProperties; if none carries any, the variable stays null.
        for (int j = 0; j < xmlSignature.getObjects().size(); j++) {
            qualifyingProperties = ((XmlObject)xmlSignature.getObjects().get(j)).getQualifyingProperties();
            if (qualifyingProperties != null) {
                break;
            }
        }

        // preparing time-stamping client
        TimeStampClient tsClient = new TimeStampClient(properties
                .getTimeStampingProperties());

        // Computing the digest of the SignatureValue
        Document document = DomHelper.parse(xmlSignature.serialize("", properties.getEncoding()));
        // The signature is serialized with the configured encoding, reparsed and decoded again so
        // its SignatureValue is backed by a parsed DOM element for canonicalization; the decoded
        // copy is only read, and every change below goes to the original xmlSignature.
        XMLDecoder decoder = new XMLDecoder();
        XmlSignature xmlSignatureNew = decoder.decode(document);
        String signatureValueString = DomHelper.canonicalize(canonicalization, xmlSignatureNew
                .getSignatureValue().getElement());

        // The canonical SignatureValue text is encoded with the same encoding used for
        // serialization and hashed with the time-stamping digest algorithm, which is also sent
        // with the request so the token matches the digest.
        byte[] dataDigestValue = properties.getPublicProvider().hashMessage(
                signatureValueString.getBytes(properties.getEncoding()),
                properties.getTimeStampingProperties().getDigestAlgorithm());

        // Progress code 0 marks the time-stamping phase; the same code goes to notifyFinished once
        // the token has arrived.
        notifyStarted((short) 0); // time-stamping

        // preparing or overwriting TimeStampingWrapper
        TimeStampingWrapper timeStampingWrapper = new TimeStampingWrapper();

        // A fresh wrapper replaces any earlier one on the result, so after repeated time-stamping
        // only the latest request is reported; the client fills it during getTimeStampToken.
        if (resultWrapper != null) {
            resultWrapper.setTimeStampingWrapper(timeStampingWrapper);
        }

        // retrieving the timestamp on the datadigest value
        ContentInfo timeStampToken = tsClient
                .getTimeStampToken(dataDigestValue, properties.getTimeStampingProperties()
                        .getDigestAlgorithm(), timeStampingWrapper, properties.getLocalStore(),
                        certificateInfoWrapperFactory);

        // Not reached if getTimeStampToken throws, so listeners then see a start without a finish.
        notifyFinished((short) 0);

        // The token is DER-encoded by CertificateUtils and base64-encoded by the public provider,
        // under a freshly generated element id.
        EncapsulatedTimeStamp encapsulatedTimeStamp = new EncapsulatedTimeStamp();
        encapsulatedTimeStamp.setId(DomHelper.generateId());
        encapsulatedTimeStamp.setValue(properties.getPublicProvider().binToB64(
                CertificateUtils.encode(timeStampToken)));

        // preparing the time-stamp reference
        ReferenceId referenceId = new ReferenceId();
        // The reference points back at the SignatureValue by its id, turned into a string by
        // concatenation; the original signature's id is used, not the decoded copy's.
        referenceId.setUri("" + xmlSignature.getSignatureValue().getId());

        Reference reference = new Reference();
        reference.setReferenceId(referenceId);
        reference.setEncapsulatedTimeStamp(encapsulatedTimeStamp);

        // With C14N_OMMIT_COMMENTS no DigestMethod is written; any other canonicalization is
        // recorded on the reference as a DigestMethod whose algorithm is
        // canonicalization.toString().
        if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            DigestMethod digestMethod_hack = new DigestMethod();
            digestMethod_hack.setAlgorithm(canonicalization.toString());
            reference.setDigestMethod(digestMethod_hack);
        }

        UnsignedSignatureProperties unsignedSignatureProperties = null;
        ArrayList<Reference> referenceInfoList = null;

        // A complete new branch is built first, UnsignedProperties holding
        // UnsignedSignatureProperties holding a one-element time-stamp list; the steps below graft
        // it at the first level missing from the existing signature.
        UnsignedProperties unsignedProperties = new UnsignedProperties();
        unsignedSignatureProperties = new UnsignedSignatureProperties();
        referenceInfoList = new ArrayList<Reference>();
        referenceInfoList.add(reference);
        unsignedSignatureProperties.setSignatureTimeStamps(referenceInfoList);
        unsignedProperties.setUnsignedSignatureProperties(unsignedSignatureProperties);

        UnsignedProperties currentUnsignedProperties = qualifyingProperties
                .getUnsignedProperties();
        // If UnsignedProperties is absent the whole new branch is attached; otherwise the existing
        // objects are kept and only the first missing level is filled.
        if (currentUnsignedProperties == null) {
            qualifyingProperties.setUnsignedProperties(unsignedProperties);
            return xmlSignature;
        }

        UnsignedSignatureProperties currentUnsignedSignatureProperties = currentUnsignedProperties
                .getUnsignedSignatureProperties();
        // Example: UnsignedProperties exists but has no UnsignedSignatureProperties, so the new
        // one, already holding the single time-stamp reference, is attached and nothing else
        // changes.
        if (currentUnsignedSignatureProperties == null) {
            currentUnsignedProperties.setUnsignedSignatureProperties(unsignedSignatureProperties);
            return xmlSignature;
        }

        ArrayList<Reference> currentReferenceInfoList = currentUnsignedSignatureProperties
                .getSignatureTimeStamps();
        if (currentReferenceInfoList == null) {
            currentUnsignedSignatureProperties.setSignatureTimeStamps(referenceInfoList);
            return xmlSignature;
        }

        // When a time-stamp list already exists the new reference is appended after the earlier
        // ones, so a second call leaves two entries in call order.
        currentReferenceInfoList.add(reference);

        return xmlSignature;
    }

    /**
     * Adds the certificate and revocation values to an existing XAdES signature.
     *
     * @param xmlSignature the xmlSignature to be enriched with cerificates and CRLs
     * @return the same xmlSignature with the certificate and revocation values
     *         added
     * @throws Exception the exception
     */
    XmlSignature addVerificationMaterial(XmlSignature xmlSignature)
            throws Exception {

        // searching for QualifyingProperties
        QualifyingProperties qualifyingProperties = null;
        // Same first-match scan over the signature's objects as in addTimeStamp.
        for (int j = 0; j < xmlSignature.getObjects().size(); j++) {
            qualifyingProperties = ((XmlObject)xmlSignature.getObjects().get(j)).getQualifyingProperties();
            if (qualifyingProperties != null) {
                break;
            }
        }

        // prepare the XML CertificateValues
        // mappings between the XML representations and XML Objects where their
        // values
        // will be enclosed later
        CertificateValues certificateValues = null;
        CertificateList certificateList = null;

        // prepare the XML RevocationValues
        // mappings between the XML representations and XML Objects where their
        // values
        // will be inserted later
        RevocationValues revocationValues = null;
        CompleteRevocationRefs completeRevocationRefs = null;
        CrlValues crlValues = null;
        CrlRefs crlRefs = null;

        // Verification runs against the configured local store at the current time, captured once
        // and passed both in the properties and to the checker.
        VerifyingProperties verifyingProperties = new VerifyingProperties();
        verifyingProperties.setLocalStore(properties.getLocalStore());
        verifyingProperties.setVerifyingDate(new GregorianCalendar().getTime());

        RevocationChecker certificateVerifier = new RevocationChecker(
                verifyingProperties, properties.getPublicProvider(), verifyingProperties
                .getVerifyingDate(), null);

        // Checks the signer's decoded certificate; the checker's valid certificates and revocation
        // entries feed the two loops below.
        certificateVerifier.verifyCertificate(properties.getKeyCertInfo()
                .getCertDecoded(), 1, null);

        // get all of them
        X509DataHolder xmlX509Data = new X509DataHolder();
        // Every container and entry gets its own generated id so the elements can be referenced;
        // X509Data and CertificateValues are filled in parallel from the same list.
        xmlX509Data.setId(DomHelper.generateId());
        certificateValues = new CertificateValues();
        certificateValues.setId(DomHelper.generateId());
        certificateList = new CertificateList();
        // Each valid certificate is DER-encoded and base64-encoded into the X509Data and also
        // wrapped by DispatchFlags.createEncapsulatedCertificate for CertificateValues, so both
        // hold the same certificates in the checker's order; with no valid certificates both stay
        // empty.
        for (int j = 0; j < certificateVerifier.getValidCertificates().size(); j++) {
            Certificate cert = (Certificate) certificateVerifier.getValidCertificates().get(j);

            // prepare the XML X509Certificate
            X509CertificateEntry xmlX509Certificate = new X509CertificateEntry();
            xmlX509Certificate.setId(DomHelper.generateId());
            byte[] certBytes = ASN1Util.encode(cert);
            xmlX509Certificate.setValue(properties.getPublicProvider().binToB64(certBytes));

            // add it to the XML X509Data
            xmlX509Data.getCertificates().add(xmlX509Certificate);

            // add the certificate bytes to the xmlEncapsulatedCertificate
            // representation
            EncapsulatedCertificate xmlEncapsulatedCertificate = DispatchFlags.createEncapsulatedCertificate(cert,
                    properties.getPublicProvider(), properties.getDigestAlgorithm());

            // add the xmlEncapsulatedCertificate to the xmlCertificates object
            certificateList.getCertificates().add(xmlEncapsulatedCertificate);
        }
        certificateValues.setCertificateList(certificateList);

        // RevocationValues
        completeRevocationRefs = new CompleteRevocationRefs();
        // The CRL containers are created even when the checker reports no entries, so empty lists
        // are still attached below.
        completeRevocationRefs.setId(DomHelper.generateId());
        crlValues = new CrlValues();
        completeRevocationRefs.setCrlValues(crlValues);
        revocationValues = new RevocationValues();
        revocationValues.setId(DomHelper.generateId());
        crlRefs = new CrlRefs();
        revocationValues.setCrlRefs(crlRefs);

        // For each revocation entry the DER bytes are base64-encoded into an EncapsulatedCrl, and
        // a CrlRef is built with the signing digest algorithm and a URI made from that
        // EncapsulatedCrl's id, tying each reference to its value; entries are cast to WrappedCrl.
        for (int j = 0; j < certificateVerifier.getRevocationEntries().size(); j++) {
            WrappedCrl crl = (WrappedCrl) certificateVerifier.getRevocationEntries().get(j);

            // prepare the XMLEncapsulatedCrl
            EncapsulatedCrl xmlEncapsulatedCrl = new EncapsulatedCrl();
            xmlEncapsulatedCrl.setId(DomHelper.generateId());

            // get the CRL's DER value
            byte[] crlBytes = crl.getEncoded();

            // encode the CRL's DER value
            xmlEncapsulatedCrl.setValue(properties.getPublicProvider().binToB64(crlBytes));

            // add the xmlEncapsulatedCrl to the xmlCrlValues object
            crlValues.getCrls().add(xmlEncapsulatedCrl);

            // Prepare xmlCrlRef
            CrlRef xmlCrlRef = DispatchFlags.createCrlRef(crl, properties.getPublicProvider(),
                    new URI("" + xmlEncapsulatedCrl.getId()), properties
                    .getDigestAlgorithm());
            // add the xmlCrlRef to the xmlCrlRefs object
            crlRefs.getCrlRefs().add(xmlCrlRef);
        }

        // These setters replace any certificate values, revocation values, refs and X509Data
        // already present, so calling this twice keeps only the second result.
        qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().setCertificateValues(certificateValues);
        qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().setRevocationValues(
                revocationValues);
        qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().setCompleteRevocationRefs(
                completeRevocationRefs);

        qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().setX509Data(xmlX509Data);

        return xmlSignature;
    }

    /**
     * Computes the signature's raw value and constructs the structure.
     *
     * @param xmlSignature the xml signature
     * @param dataDigestValue digest of the signed data
     * @param digestMethod digest algorithm
     * @return the same signature with raw value and key info added
     */
    XmlSignature sign(XmlSignature xmlSignature, byte[] dataDigestValue,
                      SupportedDigestAlgorithm digestMethod) throws PasswordException,
            Exception {

        /* PKCS#1 encoding */
        byte[] digestInfo = CertificateUtils.encodeDigestInfo(dataDigestValue,
                digestMethod);

        // Progress code 1 marks signing; the private-key operation sits between the log messages
        // keyed by STRINGS[4] and STRINGS[3].
        notifyStarted((short) 1); // signing

        // !SIGNING!
        Log.log(MessageManager.getMessage(STRINGS[4]));
        // The key certificate's private provider signs the encoded DigestInfo rather than the raw
        // data, so dataDigestValue must already be computed with digestMethod for the encoded
        // algorithm to match.
        byte[] signatureValueData = properties.getKeyCertInfo().getPrivateProvider().sign(digestInfo,
                properties.getKeyCertInfo());

        Log.log(MessageManager.getMessage(STRINGS[3]));

        // If signing throws, notifyFinished is skipped and the exception propagates to the caller.
        notifyFinished((short) 1); // finish signing

        // setting the SignatureValue
        SignatureValue signatureValue = new SignatureValue();
        // The raw signature bytes are base64-encoded by the public provider and given a fresh id,
        // which addTimeStamp later uses as the time-stamp reference URI.
        String signatureValueString = properties.getPublicProvider().binToB64(
                signatureValueData);
        signatureValue.setValue(signatureValueString);
        signatureValue.setId(DomHelper.generateId());

        // Replaces any SignatureValue and KeyInfo already set on the passed signature.
        xmlSignature.setSignatureValue(signatureValue);

        // adding KeyInfo
        xmlSignature.setKeyInfo(DispatchFlags.createKeyInfo(properties.getPublicProvider(),
                properties.getKeyCertInfo()));

        return xmlSignature;
    }

    /**
     * Creates the signed signature properties: signing time, signing
     * certificate and, when configured, signature policy, signer role and
     * signature production place.
     */
    public SignedSignatureProperties createSignedProperties() throws Exception {

        // SigningTime
        Date signingDate = new GregorianCalendar().getTime();
        // The current time is formatted by FileUtils for SigningTime, and the same Date is stored
        // on the result wrapper when one exists, so both report one moment.
        SigningTime signingTime = new SigningTime();
        signingTime.setTime(FileUtils.formatDate(signingDate));

        // use in signing
        if (resultWrapper != null) {
            resultWrapper.setTime(signingDate);
        }

        // SigningCertificate
        ArrayList<EncapsulatedCertificate> certificateEntries = new ArrayList<EncapsulatedCertificate>();
        // SigningCertificate lists only the signer's own certificate, built by DispatchFlags with
        // the signing digest algorithm.
        EncapsulatedCertificate certEntry = DispatchFlags.createSigningCertificateEntry(properties
                .getKeyCertInfo(), properties.getPublicProvider(), properties.getDigestAlgorithm());
        certificateEntries.add(certEntry);

        SigningCertificate signingCertificate = new SigningCertificate();
        signingCertificate.setCertificates(certificateEntries);

        SignedSignatureProperties signedSignatureProperties = new SignedSignatureProperties();
        signedSignatureProperties.setSigningTime(signingTime);
        signedSignatureProperties.setSigningCertificate(signingCertificate);

        // SignaturePolicyIdentifier <p:SignaturePolicyIdentifier>
        if (properties.getSignaturePolicyProperties() != null) {
            SignaturePolicyProperties properties_ = properties.getSignaturePolicyProperties();

            SignaturePolicyHolder signaturePolicyHolder = new SignaturePolicyHolder();

            // An implied policy yields an element with empty text and no identifier or hash;
            // otherwise an explicit policy with identifier, optional URI and digest is built.
            if (properties_.isImplied()) {
                SignaturePolicyImplied signaturePolicyImplied = new SignaturePolicyImplied();
                signaturePolicyImplied.setValue("");
                signaturePolicyHolder.setSignaturePolicyImplied(signaturePolicyImplied);
            } else {
                SignaturePolicyExplicit signaturePolicyExplicit = new SignaturePolicyExplicit();
                SignaturePolicyIdentifier signaturePolicyIdentifier = new SignaturePolicyIdentifier();
                ObjectIdentifier objectIdentifier = new ObjectIdentifier();

                // the qualifier depends on whether the identifier parses as an OID
                try {
                    // The parsed object is discarded; only whether the constructor throws
                    // NumberFormatException matters, selecting STRINGS[1] for a parsable OID and
                    // STRINGS[0] otherwise, while other exceptions from the parse propagate.
                    new OBJECT_IDENTIFIER(properties_
                            .getPolicyIdentifier().trim());
                    objectIdentifier.setQualifier(STRINGS[1]);
                } catch (NumberFormatException e) {
                    objectIdentifier.setQualifier(STRINGS[0]);
                }
                // The identifier is trimmed both for the parse test and when stored, so the stored
                // value matches what was tested.
                objectIdentifier.setIdentifier(properties_.getPolicyIdentifier()
                        .trim());
                signaturePolicyIdentifier.setObjectIdentifier(objectIdentifier);

                // SPURI is written only for a non-empty URI; getSpUri must not return null here
                // because length() is called on it.
                if (properties_.getSpUri().length() > 0) {
                    SpUri spUri = new SpUri();
                    spUri.setValue(properties_.getSpUri());
                    signaturePolicyIdentifier.setSpUri(spUri);
                }
                signaturePolicyExplicit
                        .setSignaturePolicyIdentifier(signaturePolicyIdentifier);

                // DigestAlgAndValue
                SignaturePolicyHash signaturePolicyHash = new SignaturePolicyHash();

                // The policy hash comes from the properties as given, the algorithm's XMLDSIG
                // identifier and a precomputed digest value; nothing is hashed here.
                String digestAlgId = properties_
                        .getDigestAlgorithm().getXMLDSIGConstant();
                String digestValue = properties_.getDigestValue();

                PolicyDigestMethod policyDigestMethod = new PolicyDigestMethod();
                policyDigestMethod.setAlgorithm(digestAlgId);

                PolicyDigestValue policyDigestValue = new PolicyDigestValue();
                policyDigestValue.setValue(digestValue);

                signaturePolicyHash.setDigestMethod(policyDigestMethod);
                signaturePolicyHash.setDigestValue(policyDigestValue);

                signaturePolicyExplicit
                        .setSignaturePolicyHash(signaturePolicyHash);

                signaturePolicyHolder.setSignaturePolicyExplicit(signaturePolicyExplicit);
            }

            signedSignatureProperties.setSignaturePolicy(signaturePolicyHolder);
        }

        // SignerRole <p:SignerRole>
        if (properties.getClaimedRole() != null) {
            // Claimed Role
            ClaimedRoles claimedRoles = null;
            ArrayList<String> claimedRolesEntries = null;

            // The list always holds exactly one entry, the configured claimed role string.
            claimedRoles = new ClaimedRoles();
            claimedRolesEntries = new ArrayList<String>();
            claimedRolesEntries.add(properties.getClaimedRole());
            claimedRoles.setClaimedRoles(claimedRolesEntries);

            SignerRole signerRole = new SignerRole();
            signerRole.setClaimedRoles(claimedRoles);

            signedSignatureProperties.setSignerRole(signerRole);
        }

        // SignatureProductionPlace
        if (properties.getSignatureProductionPlace() != null) {
            // The production place object is attached as supplied by the properties.
            signedSignatureProperties.setSignatureProductionPlace(properties
                    .getSignatureProductionPlace());
        }

        // Returns a new object on each call, with signing time and certificate entry recomputed
        // every time.
        return signedSignatureProperties;
    }
}
