package pl.com.galmelix.crypto.library;
import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.certificate.CertificateQualification;
import pl.com.galmelix.certificate.SignatureUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.message.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.report.CertificateDetails;
import pl.com.galmelix.xml.report.DocumentReference;
import pl.com.galmelix.xml.report.ElementStatus;
import pl.com.galmelix.xml.report.EndDateElement;
import pl.com.galmelix.xml.report.EntryList;
import pl.com.galmelix.xml.report.ErrorDetail;
import pl.com.galmelix.xml.report.IssuerElement;
import pl.com.galmelix.xml.report.Reference;
import pl.com.galmelix.xml.report.ReferenceList;
import pl.com.galmelix.xml.report.ReferenceStatus;
import pl.com.galmelix.xml.report.ResponseTemplate;
import pl.com.galmelix.xml.report.ResultElement;
import pl.com.galmelix.xml.report.ResultPoint;
import pl.com.galmelix.xml.report.SerialNumberElement;
import pl.com.galmelix.xml.report.SignatureInfo2;
import pl.com.galmelix.xml.report.SignatureNode;
import pl.com.galmelix.xml.report.SignedDocument2;
import pl.com.galmelix.xml.report.SignerIdElement;
import pl.com.galmelix.xml.report.SigningTimeElement;
import pl.com.galmelix.xml.report.SourceName;
import pl.com.galmelix.xml.report.StartDateElement;
import pl.com.galmelix.xml.report.StatusResult;
import pl.com.galmelix.xml.report.SubjectElement;
import pl.com.galmelix.xml.report.TextElement;
import pl.com.galmelix.xml.report.ValueElement;
import pl.com.galmelix.xml.report.fields.FieldStatus;
import pl.com.galmelix.xml.report.fields.ResultField;
import pl.com.galmelix.xml.report.fields.SignatureValueEntry;

public class EngineResultMapper {

    private Settings settings;
    private boolean strictMode;
    private boolean allowExpired;
    private KeyCertInfo[] keyCertInfos;
    private static final String[] messageKeys;

    CertificateDetails fillSignatureData(CertificateDetails signDesc, org.mozilla.jss.pkix.cert.Certificate signingCert, VerifyingResultWrapper verifyingResult) throws InvalidBERException, NoSuchFieldException, EngineException {
        LocalStore localStore;
        Date time;
        // The verifying result's store and time are used only when it carries its own local store;
        // a time without a store is ignored and the settings store is used with the current time.
        if (verifyingResult != null && verifyingResult.getVerifyingLocalStore() != null) {
            localStore = verifyingResult.getVerifyingLocalStore();
            time = verifyingResult.getTime();
        } else {
            localStore = settings.getLocalStore();
            time = null;
        }
        // A missing verification time falls back to now, so the qualification is judged at the
        // moment of mapping.
        if (time == null) {
            time = new Date();
        }
        try {
            CertificateQualification signatureCertificateType = SignatureUtils.getQualification(signingCert, localStore, time);
            if (CertificateQualification.QUALIFIED.equals(signatureCertificateType)) {
                signDesc.setQualificationKey(messageKeys[2]);
            } else if (CertificateQualification.NON_QUALIFIED.equals(signatureCertificateType)) {
                if (SignatureUtils.checkCertificate(signingCert)) {
                    signDesc.setQualificationKey(messageKeys[62]);
                } else {
                    signDesc.setQualificationKey(messageKeys[51]);
                }
            } else {
                signDesc.setQualificationKey(messageKeys[77]);
            }
        } catch (EngineException e) {
            // qualification could not be determined
            if (SignatureUtils.checkCertificate(signingCert)) {
                signDesc.setQualificationKey(messageKeys[26]);
            } else {
                signDesc.setQualificationKey(messageKeys[1]);
            }
        }
        // Certificate fields are filled after the qualification step whatever its outcome; an
        // exception here propagates to the caller.
        signDesc.setSourceName(new SourceName(SignatureUtils.getSourceName(signingCert)));
        signDesc.setIssuer(new IssuerElement(signingCert.getInfo().getIssuer().a(true)));
        signDesc.setSubject(new SubjectElement(signingCert.getInfo().getSubject().c()));
        signDesc.setSerialNumber(new SerialNumberElement(signingCert.getInfo().getSerialNumber().toString()));
        signDesc.setStartDate(new StartDateElement(DateUtils.formatDate(signingCert.getInfo().getNotBefore())));
        signDesc.setEndDate(new EndDateElement(DateUtils.formatDate(signingCert.getInfo().getNotAfter())));
        return signDesc;
    }

    private SignatureInfo2 convertResponse(ReferenceList referenceList, ResponseTemplate okresl, String signerId) throws Exception {
        Object[] els = okresl.getElements();

        SignatureInfo2 signInfo = new SignatureInfo2();

        // The loop stops at the first element whose exact runtime class is one of the handled
        // element types; subclasses do not match because class names are compared, not instanceof.
        // Later elements are ignored.
        for (int j = 0; j < okresl.getElements().length; j++) {
            if (els[j].getClass().getName().equals(SignerIdElement.class.getName())) {
            	// Without a signer id an empty text element takes its place, so the result still
            	// carries one entry.
            	if(signerId != null){
	                SignerIdElement tmp = new SignerIdElement();
	                tmp.setValue(signerId);
	                signInfo.setSignerId(tmp);
            	} else {
            		TextElement tmp = new TextElement();
	                tmp.setValue("");
	                signInfo.setText(tmp);
            	}
                return signInfo;
            }
            if (els[j].getClass().getName().equals(ValueElement.class.getName())) {
                ValueElement tmp = new ValueElement();
                tmp.setValue(((ValueElement)els[j]).getValue());
                signInfo.setValue(tmp);
                return signInfo;
            }
            if (els[j].getClass().getName().equals(TextElement.class.getName())) {
                TextElement tmp = new TextElement();
                tmp.setValue("");
                signInfo.setText(tmp);
                return signInfo;
            }
            // A signing-time element is only handled when a reference list exists and holds at
            // least one reference; otherwise the loop moves on to the next template element.
            if (els[j].getClass().getName().equals(SigningTimeElement.class.getName()) && referenceList != null) {
                Reference[] refs = referenceList.getReferences();
                if (refs.length > 0) {
                    SigningTimeElement tmp = new SigningTimeElement();
                    // The signing time comes only from the first reference; when its timestamp is
                    // null the element is still returned, just without a value.
                    if (refs[0].getTimestamp() != null)
                        tmp.setValue(refs[0].getTimestamp().toString());
                    signInfo.setSigningTime(tmp);
                    return signInfo;
                }
            }
        }
        // Null means the template held none of the handled element types, or only a signing-time
        // element with no usable reference.
        return null;
    }

    /**
     * Builds a multi-line listing with three lines per certificate, numbered from 1; an empty
     * array yields a single message instead. A null array is not handled.
     */
    private String describeCertificates(KeyCertInfo[] keyCertInfos) {
        String out;
        if (keyCertInfos.length > 0) {
            out = MessageManagerLib.getMessage(messageKeys[44]);
            for (int i = 0; i < keyCertInfos.length; i++) {
                // For two certificates the numbers written are 1 and 2, each followed by issuer,
                // then serial and subject on their own lines.
                out += "\n" + String.valueOf(i + 1) +
                        messageKeys[41] + MessageManagerLib.getMessage(messageKeys[55]) + keyCertInfos[i].getBasicIssuer();
                out += "\n" + MessageManagerLib.getMessage(messageKeys[11]) + keyCertInfos[i].getSerial();
                out += "\n" + MessageManagerLib.getMessage(messageKeys[45]) + keyCertInfos[i].getBasicSubject();
            }
        } else {
            out = MessageManagerLib.getMessage(messageKeys[13]);
        }
        return out;
    }

    /**
     * Marks every point, content and property element of each signature, every entry of every
     * enveloped document, and every field of each signature value entry with the same details and
     * error code. Each group uses its own status message and level: 2 for elements, 4 for
     * references, 1 for fields.
     */
    protected void attachMetadataToDocumentParts(SignedDocument2 signedDocument, String details, int errorCode) {
        for (SignatureNode signatureNode : signedDocument.getSignatureNodes()) {
            ResultElement[][] tree = new ResultElement[3][];
            tree[0] = signatureNode.getPoints();
            tree[1] = signatureNode.getContentElements();
            tree[2] = signatureNode.getPropertyElements();
            for (int i = 0; i < tree.length; i++) {
                for (int j = 0; j < tree[i].length; j++) {
                    // A new status object is made per element so no two elements share one
                    // container.
                    StatusResult statusResult = new StatusResult(MessageManagerLib.getMessage(messageKeys[19]), 2);
                    ErrorDetail errorDetail = new ErrorDetail(details, errorCode);
                    ElementStatus metadataContainer = new ElementStatus();
                    metadataContainer.setStatus(statusResult);
                    metadataContainer.setErrorDetail(errorDetail);
                    tree[i][j].addElementStatus(metadataContainer);
                }
            }
        }
        for (int i = 0; i < signedDocument.getEnvelopedDocuments().length; i++) {
            EntryList[] entryLists = signedDocument.getEnvelopedDocuments()[i].getEntryLists();
            for (int j = 0; j < entryLists.length; j++) {
                // Unlike the element and field loops, one reference status is built per entry list
                // and the same instance is added to all its entries.
                StatusResult statusResult = new StatusResult(MessageManagerLib.getMessage(messageKeys[20]), 4);
                ErrorDetail errorDetail = new ErrorDetail(details, errorCode);
                ReferenceStatus metadataContainer = new ReferenceStatus();
                metadataContainer.setStatus(statusResult);
                metadataContainer.setErrorDetail(errorDetail);
                for (int k = 0; k < entryLists[j].getEntries().length; k++) {
                    entryLists[j].getEntries()[k].addReferenceStatus(metadataContainer);
                }
            }
        }
        for (SignatureValueEntry signatureValueEntry : signedDocument.getSignatureValueEntries()) {
            ResultField[][] tree = new ResultField[2][];
            tree[0] = signatureValueEntry.getFields();
            tree[1] = signatureValueEntry.getExtraFields();
            for (int i = 0; i < tree.length; i++) {
                for (int j = 0; j < tree[i].length; j++) {
                    StatusResult statusResult = new StatusResult(MessageManagerLib.getMessage(messageKeys[7]), 1);
                    ErrorDetail errorDetail = new ErrorDetail(details, errorCode);
                    FieldStatus metadataContainer = new FieldStatus();
                    metadataContainer.setStatus(statusResult);
                    metadataContainer.setErrorDetail(errorDetail);
                    tree[i][j].addFieldStatus(metadataContainer);
                }
            }
        }
    }

    /**
     * Adds a fixed status with error code 2010 and a message taken from the key table instead of
     * caller details.
     */
    protected void attachDefaultMetadata(ResultElement point) {
        StatusResult statusResult = new StatusResult(MessageManagerLib.getMessage(messageKeys[3]), 1);
        ErrorDetail errorDetail = new ErrorDetail(MessageManagerLib.getMessage(messageKeys[29]), 2010);
        ElementStatus metadataContainer = new ElementStatus();
        metadataContainer.setStatus(statusResult);
        metadataContainer.setErrorDetail(errorDetail);
        point.addElementStatus(metadataContainer);
    }

    /**
     * Uses this mapper's certificate list; the details are the heading message, a newline, then
     * the certificate listing, reported with code 2015.
     */
    void addCertificateMetadata(ResultElement parent) {
        String details = MessageManagerLib.getMessage(messageKeys[70]) + "\n";
        details += describeCertificates(keyCertInfos);
        StatusResult statusResult = new StatusResult(MessageManagerLib.getMessage(messageKeys[3]), 1);
        ErrorDetail errorDetail = new ErrorDetail(details, 2015);
        ElementStatus metadataContainer = new ElementStatus();
        metadataContainer.setStatus(statusResult);
        metadataContainer.setErrorDetail(errorDetail);
        parent.addElementStatus(metadataContainer);
    }

    /**
     * Only the points of the given signature are marked; content and property elements are left
     * unchanged.
     */
    protected void attachMetadataToPoints(SignatureNode signatureNode, String details, int errorCode) {
        ResultPoint[] points = signatureNode.getPoints();
        for (ResultPoint point : points) {
            StatusResult statusResult = new StatusResult(MessageManagerLib.getMessage(messageKeys[3]), 1);
            ErrorDetail errorDetail = new ErrorDetail(details, errorCode);
            ElementStatus metadataContainer = new ElementStatus();
            metadataContainer.setStatus(statusResult);
            metadataContainer.setErrorDetail(errorDetail);
            point.addElementStatus(metadataContainer);
        }
    }

    void attachMetadataToElement(ResultElement element, String details, int errorCode) {
        StatusResult statusResult = new StatusResult(MessageManagerLib.getMessage(messageKeys[3]), 1);
        ErrorDetail errorDetail = new ErrorDetail(details, errorCode);
        ElementStatus metadataContainer = new ElementStatus();
        metadataContainer.setStatus(statusResult);
        metadataContainer.setErrorDetail(errorDetail);
        element.addElementStatus(metadataContainer);
    }

    /**
     * Fields get their status message from a different key than elements, matching the field
     * entries in the document-wide pass.
     */
    void attachMetadataToField(ResultField field, String details, int errorCode) {
        FieldStatus metadataContainer = null;
        StatusResult statusResult = new StatusResult(MessageManagerLib.getMessage(messageKeys[7]), 1);
        ErrorDetail errorDetail = new ErrorDetail(details, errorCode);
        metadataContainer = new FieldStatus();
        metadataContainer.setStatus(statusResult);
        metadataContainer.setErrorDetail(errorDetail);
        field.addFieldStatus(metadataContainer);
    }

    /**
     * References get a status message distinct from the element and field ones, at level 1.
     */
    protected void attachMetadataToNode(DocumentReference documentReference, String details, int errorCode) {
        StatusResult statusResult = new StatusResult(MessageManagerLib.getMessage(messageKeys[63]), 1);
        ErrorDetail errorDetail = new ErrorDetail(details, errorCode);
        ReferenceStatus n = null;
        n = new ReferenceStatus();
        n.setStatus(statusResult);
        n.setErrorDetail(errorDetail);
        documentReference.addReferenceStatus(n);
    }

    /**
     * Passes the same details and code to signatures, enveloped documents, signature value entries
     * and timestamps, each with its own label message; timestamps get no label.
     */
    public void attachMetadataToDocument(SignedDocument2 parsedDocument, String details, int errorCode) {
        SignatureNode[] signatures = parsedDocument.getSignatureNodes();
        attachTimestampTags(signatures, details, MessageManagerLib.getMessage(messageKeys[25]), errorCode);
        attachRefTimestamps(parsedDocument.getEnvelopedDocuments(), details, MessageManagerLib.getMessage(messageKeys[67]), errorCode);
        attachCertTimestamps(parsedDocument.getSignatureValueEntries(), details, MessageManagerLib.getMessage(messageKeys[52]), errorCode);
        attachTimestamps(parsedDocument.getTimestamps(), parsedDocument.getTimestampTokens(), details, errorCode);
    }
}
