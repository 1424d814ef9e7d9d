/*
 * Assembles the XAdES parts of an XML signature and upgrades a signed signature to a time-stamped
 * or XAdES-C form. While the signed properties are being built, signing code calls
 * buildSignedProperties, addDataObjectFormat and addCommitmentTypeIndication, then calls
 * addSignatureValue, which stores the Base64 signature value as the signature's object info.
 * Later, complete reads that value back. addTimeStamp canonicalizes and time-stamps it and
 * attaches the token to the first referenced signature element, and addValidationData then fills
 * that element's template with certificate and revocation data. Every method reads the inherited
 * properties field, which complete assigns, and the text constants come from the strings table
 * filled in the static block.
 */
package pl.com.galmelix.xml.signing;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.w3c.dom.Document;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.MimeType;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapterBase;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SignaturePolicyProperties;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.timestamp.TimeStampClient;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.Part;
import pl.com.galmelix.xml.document.SignatureValue;
import pl.com.galmelix.xml.document.TextElement;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.xades.AllSignedDataObjects;
import pl.com.galmelix.xml.xades.Block;
import pl.com.galmelix.xml.elements.CertificateDigest;
import pl.com.galmelix.xml.elements.CertificateId;
import pl.com.galmelix.xml.xades.SigningCertificate;
import pl.com.galmelix.xml.xades.Cert;
import pl.com.galmelix.xml.xades.DataObjectProperties;
import pl.com.galmelix.xml.xades.ClaimedRoles;
import pl.com.galmelix.xml.xades.CommitmentTypeId;
import pl.com.galmelix.xml.xades.CommitmentTypeIndication;
import pl.com.galmelix.xml.xades.DataDescription;
import pl.com.galmelix.xml.xades.DataEncoding;
import pl.com.galmelix.xml.xades.DataObjectFormat;
import pl.com.galmelix.xml.elements.DigestValue;
import pl.com.galmelix.xml.elements.FooterDef;
import pl.com.galmelix.xml.elements.HeaderDef;
import pl.com.galmelix.xml.xades.Identifier;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import pl.com.galmelix.xml.elements.QualifyingProperties;
import pl.com.galmelix.xml.xades.SigPolicyHash;
import pl.com.galmelix.xml.xades.SigPolicyId;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.xades.SignaturePolicyIdentifier;
import pl.com.galmelix.xml.xades.SignaturePolicyImplied;
import pl.com.galmelix.xml.xades.SignerRole;
import pl.com.galmelix.xml.xades.SigningTime;
import pl.com.galmelix.xml.xades.StringElement;
import pl.com.galmelix.xml.elements.XmlTemplate;
import pl.com.galmelix.xml.elements.IncludeUri;
import pl.com.galmelix.xml.elements.SectionDef;

/**
 * Base class for signature builders, and the XAdES completion service (complete) the adapters make.
 *
 */
public class XadesSigner extends SigningAdapterBase {
    
    /**
     * Certificate info wrapper factory instance.
     */
    CertificateInfoWrapperFactory certificateInfoWrapperFactory = null;

    /**
     * Canonicalization algorithm used.
     */
    protected CanonicalizationMethods canonicalizationAlgorithm = Settings.getInstance().getAlgorithms().getCanonicalizationAlgorithm();

    /**
     * Sets certificate info wrapper factory.
     *
     * @param certificateInfoWrapperFactory factory to set
     */
    public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoWrapperFactory) {
        // The factory is passed to the time-stamp client in addTimeStamp and stays null unless it
        // is set here.
        this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
    }

    /**
     * Brings a signed XAdES signature up to the form its signing properties name: the signature
     * time-stamp for a time-stamped form, then the validation data for XAdES-C.
     *
     * @return the completed signature
     */
    public XadesSignature complete(XadesSignature signature, SigningProperties signingProperties) throws PasswordException, Exception {
        // Stored first because addTimeStamp and addValidationData read these properties from the
        // field rather than taking them as arguments.
        this.properties = signingProperties;
        SignatureType signatureType = signingProperties.getSignatureType();
        // Only time-stamped XAdES types go further; any other type, including a time-stamped type
        // that is not XAdES, returns the signature untouched.
        if (!signatureType.hasTimestamp() || !signatureType.isXAdES())
            return signature;
        signature = addTimeStamp(signature);
        // Runs after the time-stamp because addValidationData writes into the target's qualifying
        // properties template without null checks, and addTimeStamp is what creates that template
        // when it is missing.
        if (signatureType == SignatureType.XAdES_C)
            signature = addValidationData(signature);
        return signature;
    }

    /**
     * Adds unsigned signature property
     * <code>TimeStamp</code> for given signature.
     *
     * @return given signature
     */
    XadesSignature addTimeStamp(XadesSignature signature) throws PasswordException, Exception {
        // Checked before any hashing or network work, so a missing time-stamping configuration
        // fails early with the message from strings[4].
        if (properties.getTimeStampingProperties() == null)
            throw new Exception(MessageManager.getMessage(strings[4]));
        // The first reference whose Part carries a signature element becomes the target that
        // receives the time-stamp property; later references are not examined.
        SignatureElement targetSignature = null;
        for (int i = 0; i < signature.getReferences().size(); i++) {
            targetSignature = ((Part) signature.getReferences().get(i)).getSignature();
            if (targetSignature != null)
                break;
        }
        TimeStampClient timeStampClient = new TimeStampClient(properties.getTimeStampingProperties());
        // The signature is serialized and reparsed so that its value element exists as a DOM node;
        // the decoded copy's object info, the signature value set by addSignatureValue, is what
        // gets canonicalized and stamped.
        byte[] result = signature.generateSignature("", this.properties.getEncoding());
        Document doc = XmlUtils.parseDocumentQuietly(result);
        XMLDecoder xmlDecoder = new XMLDecoder();
        XadesSignature xmlObject = xmlDecoder.parseSignature(doc);
        // The canonicalization algorithm is read from Settings when the signer is constructed, and
        // the same algorithm is recorded in the section built below.
        String canonicalizedSignatureValue = XmlUtils.canonicalizeToString(canonicalizationAlgorithm, xmlObject.getObjectInfo().getNode());

        // The digest covers the canonical text in the configured encoding and uses the
        // time-stamping digest algorithm, which is also passed with the request so both sides
        // agree on it.
        byte[] digest = properties.getPublicProvider().hashMessage(
            canonicalizedSignatureValue.getBytes(this.properties.getEncoding()),
            properties.getTimeStampingProperties().getDigestAlgorithm());
        // Progress step 0 brackets the time-stamp round trip; addSignatureValue uses step 1 for
        // the private-key operation.
        notifyStart(0);
        TimeStampingResultWrapper tsw = new TimeStampingResultWrapper();
        // The wrapper is attached before the request so callers holding resultWrapper see whatever
        // the client records into tsw.
        if (resultWrapper != null)
            resultWrapper.setTimeStampingWrapper(tsw);
        ContentInfo signatureTimeStamp = timeStampClient.requestTimeStampInto(
            digest,
            properties.getTimeStampingProperties().getDigestAlgorithm(),
            tsw,
            properties.getLocalStore(),
            certificateInfoWrapperFactory);
        notifyEnd(0);
        
        // creating property
        DigestValue value = new DigestValue();
        value.setId(XmlUtils.generateId());
        // The returned token is encoded through encodeContentInfo and stored as Base64 under a
        // freshly generated id.
        value.setValue(properties.getPublicProvider().binToB64(
            CertificateUtils.encodeContentInfo(signatureTimeStamp)));

        IncludeUri includes = new IncludeUri();
        // The include points at the id of the original signature's object info, tying the stamp to
        // the signature value it covers.
        includes.setUri(new URI(signature.getObjectInfo().getId() + ""));

        SectionDef signTim = new SectionDef();
        signTim.getIncludes().add(includes);
        signTim.setDigestValue(value);
        // For C14N_OMMIT_COMMENTS the section carries no canonicalization method element; any
        // other algorithm is written out explicitly.
        if (canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            CanonicalizationMethod canon = new CanonicalizationMethod();
            canon.setValue(canonicalizationAlgorithm.toString());
            signTim.setCanonicalizationMethod(canon);
        }

        // The section goes into a one-element list inside a new template; below, the whole object,
        // the template, the list or just the section is reused, depending on how much structure
        // the target already has.
        XmlTemplate sigTimeStamp = new XmlTemplate();
        ArrayList<SectionDef> stamps = new ArrayList<SectionDef>();
        stamps.add(signTim);
        sigTimeStamp.setSections(stamps);

        QualifyingProperties qps = new QualifyingProperties();
        qps.setTemplate(sigTimeStamp);

        // There are four cases: with no qualifying properties the new object is taken whole, with
        // no template the new template is taken, with no section list the new list is taken, and
        // otherwise the section is appended so earlier sections are kept.
        if (targetSignature.getQualifyingProperties() == null) { // na wypadek gdyby nie bylo jeszcze qps
            targetSignature.setQualifyingProperties(qps);
            return signature;
        }

        if (targetSignature.getQualifyingProperties().getTemplate() == null) {
            targetSignature.getQualifyingProperties().setTemplate(sigTimeStamp);
            return signature;
        }

        if (targetSignature.getQualifyingProperties().getTemplate().getSections() == null) {
            targetSignature.getQualifyingProperties().getTemplate().setSections(stamps);
            return signature;
        }

        targetSignature.getQualifyingProperties().getTemplate().getSections().add(signTim);
        return signature;
    }

    /**
     * 
     * Adds unsigned signature property <code>ValidationData<code> for given
     * signature.
     * 
     * @param signature   signature to be modified
     * @return new signature
     * @throws Exception  on processing errors
     */
    XadesSignature addValidationData(XadesSignature signature) throws Exception {
        // Uses the same target selection as addTimeStamp, so both methods update the same
        // signature element.
        SignatureElement targetSignature = null;
        for (int i = 0; i < signature.getReferences().size(); i++) {
            targetSignature = ((Part) signature.getReferences().get(i)).getSignature();
            if (targetSignature != null)
                break;
        }
        VerifyingProperties vp = new VerifyingProperties();
        vp.setLocalStore(properties.getLocalStore());
        // Revocation status is checked as of the current instant, and that same instant is given
        // to the checker as its reference date.
        vp.setVerifyingDate(new GregorianCalendar().getTime());
        RevocationChecker checker = new RevocationChecker(vp, properties.getPublicProvider(), vp.getVerifyingDate(), null);
        // Verifies the signer's decoded certificate; afterwards the checker holds the certificates
        // it accepted and the revocation entries it gathered, which are the only inputs to the
        // builders below.
        checker.verifyCertificate(properties.getKeyCertInfo().getCertDecoded(), true, 1, null);

        // The accepted certificates feed both a certificate list and a chain built with the
        // signing digest algorithm; the revocation entries feed the revocation data, which is then
        // passed in again to build the validation data.
        CertificateId certificates = SignatureBuilder.buildCertificateList(checker.getValidCertificates());
        HeaderDef crlValues = SignatureBuilder.buildCertificateChain(checker.getValidCertificates(), properties.getDigestAlgorithm());

        CertificateDigest ocspCrlvalues = SignatureBuilder.buildRevocationData(checker.getRevocationEntries());
        FooterDef crlOcspValues = SignatureBuilder.buildValidationData(checker.getRevocationEntries(), ocspCrlvalues, properties.getDigestAlgorithm());

        // These four setters need the target's qualifying properties and template to be non-null,
        // which complete ensures by calling addTimeStamp first.
        targetSignature.getQualifyingProperties().getTemplate().setHeader(crlValues);
        targetSignature.getQualifyingProperties().getTemplate().setFooter(crlOcspValues);
        targetSignature.getQualifyingProperties().getTemplate().setLayout(ocspCrlvalues);
        targetSignature.getQualifyingProperties().getTemplate().setStyles(certificates);

        return signature;
    }

    /**
     * Adds value to signature element contained within XAdES signature.
     *
     * @param signature   <code>XadesSignature</code> instance to add value
     * @return given signature with value added
     * @throws Exception                      on processing errors
     */
    XadesSignature addSignatureValue(XadesSignature signature, byte[] canonicalizedSignedInfo, SupportedDigestAlgorithm digestAlgorithm) throws PasswordException, Exception {
        // The hash of the canonicalized SignedInfo goes through CertificateUtils.encodeDigestInfo
        // together with the algorithm, and that encoded form, not the bare hash, is what the
        // private provider signs.
        byte[] digest = CertificateUtils.encodeDigestInfo(properties.getPublicProvider().hashMessage(canonicalizedSignedInfo, digestAlgorithm), digestAlgorithm);
        notifyStart(1);
        // strings[2] and strings[3] are logged just before and after the signing call, inside
        // progress step 1.
        Log.log(MessageManager.getMessage(strings[2]));
        byte[] signatureValue = properties.getKeyCertInfo().getPrivateProvider().signData(digest, digestAlgorithm, properties.getKeyCertInfo(), null);
        Log.log(MessageManager.getMessage(strings[3]));
        notifyEnd(1);

        SignatureValue sigValue = new SignatureValue();
        sigValue.setValue(properties.getPublicProvider().binToB64(signatureValue));
        sigValue.setId(XmlUtils.generateId());

        // The value becomes the signature's object info, which addTimeStamp later canonicalizes
        // and references by this generated id.
        signature.setObjectInfo(sigValue);
        signature.setSignedProperties(KeyInfoBuilder.build(properties.getKeyCertInfo()));

        return signature;
    }

    /**
     * Builds signed signature properties.
     *
     * @return               built properties
     * @throws Exception     on processing errors
     */
    public SignedSignatureProperties buildSignedProperties() throws Exception {
        
        // signingTime
        Date date = new GregorianCalendar().getTime();
        // The same instant goes into the SigningTime text and, when a result wrapper exists, into
        // the result, so both report one time.
        SigningTime signingTime = new SigningTime();
        signingTime.setValue(FileUtils.formatDate(date));
        if (resultWrapper != null)
            resultWrapper.setTime(date);

        // sigCertRefs
        Cert sigCertRefs = SignatureBuilder.buildCertificateReference(
            properties.getKeyCertInfo(),
            properties.getPublicProvider(),
            properties.getDigestAlgorithm());

        // The signing certificate property holds exactly one reference, built from the signer's
        // key certificate info with the signing digest algorithm.
        ArrayList<Cert> sigCertRefs_list = new ArrayList<Cert>();
        sigCertRefs_list.add(sigCertRefs);
        SigningCertificate SigningCertificate = new SigningCertificate();
        SigningCertificate.setCertificates(sigCertRefs_list);
        SignedSignatureProperties qp = new SignedSignatureProperties();
        qp.setSigningTime(signingTime);
        qp.setSigningCertificate(SigningCertificate);
        
        // signature policy if defined
        if (properties.getSignaturePolicyProperties() != null) {
            SignaturePolicyProperties spiData = properties.getSignaturePolicyProperties();

            SignaturePolicyIdentifier signaturePolicyIdentifier = new SignaturePolicyIdentifier();
            // An implied policy is written as a SignaturePolicyImplied element alone, with no
            // identifier or hash; otherwise an explicit identifier and hash are written.
            if (spiData.isImplied()) {
                SignaturePolicyImplied signaturePolicyImpliedElement = new SignaturePolicyImplied();
                signaturePolicyImpliedElement.setValue("");
                signaturePolicyIdentifier.setImplied(signaturePolicyImpliedElement);
            } else {
                SigPolicyId sigPolicyIdElement = new SigPolicyId();
                Block identifier = new Block();
                Identifier identifierElement = new Identifier();
                // The qualifier depends only on whether the trimmed identifier parses as an object
                // identifier: strings[0] when it does, and strings[1] when parsing throws
                // NumberFormatException; any other exception from the constructor leaves the
                // method.
                try {
                    new OBJECT_IDENTIFIER(spiData.getIdentifier().trim()); // only checks whether the identifier can be parsed
                    identifierElement.setQualifier(strings[0]);
                } catch (NumberFormatException e) {
                    identifierElement.setQualifier(strings[1]);
                }
                identifierElement.setValue(spiData.getIdentifier().trim());
                identifier.setIdentifier(identifierElement);
                // A description element is added only when the policy name is non-empty.
                if (spiData.getName().length() > 0) {
                    StringElement elDes = new StringElement();
                    elDes.setText(spiData.getName());
                    identifier.setDescription(elDes);
                }
                sigPolicyIdElement.setIdentifier(identifier);
                // policy hash element
                SigPolicyHash sigPolicyHashElement = new SigPolicyHash();
                // The policy hash is written as supplied in the policy properties, with its
                // algorithm given as the XMLDSIG URI; nothing here recomputes it or checks it
                // against the policy document.
                String algorithm = spiData.getDigestAlgorithm().getXMLDSIGConstant();
                String digest = spiData.getDigestValue();
                DigestMethod digestMethod = new DigestMethod();
                digestMethod.setValue(algorithm);
                TextElement digValElement = new TextElement();
                digValElement.setText(digest);
                sigPolicyHashElement.setDigestMethod(digestMethod);
                sigPolicyHashElement.setDigestValue(digValElement);
                sigPolicyIdElement.setHash(sigPolicyHashElement);
                signaturePolicyIdentifier.setPolicyId(sigPolicyIdElement);
            }
            // end signature policy
            qp.setSignaturePolicyIdentifier(signaturePolicyIdentifier);
        }
        // A claimed role produces a SignerRole whose ClaimedRoles list has a single entry.
        if (properties.getClaimedRole() != null) {
            Object sr = null;
            SignerRole signerRole = null;
            ClaimedRoles signerRoleAttr = new ClaimedRoles();
            ArrayList<String> at = new ArrayList<String>();
            at.add(properties.getClaimedRole());
            signerRoleAttr.setRoles(at);
            signerRole = new SignerRole();
            signerRole.setClaimedRoles(signerRoleAttr);
            qp.setSignerRole(signerRole);
        }
        if (properties.getSignatureProductionPlace() != null)
            qp.setSignatureProductionPlace(properties.getSignatureProductionPlace());
        return qp;
    }

    /**
     * Adds commitment type indication to properties.
     *
     * @param signaturePolicyIdentifier  properties to add the indication to
     */
    void addCommitmentTypeIndication(DataObjectProperties signaturePolicyIdentifier) {
        // With NOT_SET nothing is written and existing indications are left as they are; otherwise
        // a one-element list replaces them.
        if (properties.getCommitmentType() != CommitmentType.NOT_SET) {
            Identifier oiel = new Identifier();
            oiel.setValue(properties.getCommitmentType().getURI());

            CommitmentTypeId cotiel = new CommitmentTypeId();
            cotiel.setIdentifier(oiel);

            CommitmentTypeIndication cotcel = new CommitmentTypeIndication();
            cotcel.setCommitmentTypeId(cotiel);
            // AllSignedDataObjects makes the commitment cover every signed data object, so no
            // references are listed.
            cotcel.setAllSignedDataObjects(new AllSignedDataObjects());

            ArrayList<CommitmentTypeIndication> cotcel_list = new ArrayList<CommitmentTypeIndication>();
            cotcel_list.add(cotcel);

            signaturePolicyIdentifier.setCommitmentTypeIndications(cotcel_list);
        }
    }

    /**
     * Adds property <code>DataObjectFormat</code> to signature.
     * 
     * @param sp             properties to add the format to
     * @param sc             reference to the signed content
     * @param suggestedMime  object's MIME
     * @throws java.net.URISyntaxException  on URI errors
     */
    void addDataObjectFormat(DataObjectProperties sp, Property sc, URI suggestedMime) throws URISyntaxException {
        // The object reference is the string form of the property's URI.
        URI objectReference = new URI(sc.getUri() + "");
        StringElement mimeType = new StringElement();
        // The two checks exclude each other: a suggested MIME URI is converted through
        // MimeType.fromUri, and without one strings[8] is used as the MIME type text.
        if (suggestedMime != null)
            mimeType.setText(MimeType.fromUri(suggestedMime));
        if (suggestedMime == null)
            mimeType.setText(strings[8]);
        DataEncoding encoding = null;
        DataDescription description = new DataDescription();
        // Attached data gets description strings[5] and an encoding element holding strings[6];
        // detached data gets description strings[7], and a null encoding is passed to setEncoding.
        if (properties.isDataAttach()) {
            description.setValue(strings[5]);
            encoding = new DataEncoding();
            encoding.setValue(strings[6]);
        } else
            description.setValue(strings[7]);
        DataObjectFormat dob = new DataObjectFormat();
        dob.setObjectReference(objectReference);
        dob.setMimeType(mimeType);
        dob.setEncoding(encoding);
        dob.setDescription(description);
        sp.setDataObjectFormat(dob);
    }

    /**
     * Texts looked up by position across the class: indices 0 and 1 are policy identifier
     * qualifiers, 2 to 4 are message keys for MessageManager, and 5 to 8 are data object format
     * texts.
     */
    private static final String[] strings;
    static {
        // each character is XORed with a key cycling over five values;
        // the first character is decoded before the length is checked
        String[] values = new String[] { "", "", "", "", "", "", "", "", "" };
        for (int i = 0; i < values.length; i++) {
            char[] chars = values[i].toCharArray();
            int index = 0;
            do {
                int key;
                // The key depends only on the character's position and repeats every five
                // characters, so the same XOR applied twice gives back the input.
                switch (index % 5) {
                    case 0:
                        key = 36;
                        break;
                    case 1:
                        key = 43;
                        break;
                    case 2:
                        key = 92;
                        break;
                    case 3:
                        key = 23;
                        break;
                    default:
                        key = 20;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            // Each decoded value is interned and written back in place, so every index keeps
            // pointing at the same entry.
            values[i] = new String(chars).intern();
        }
        strings = values;
    }

}
