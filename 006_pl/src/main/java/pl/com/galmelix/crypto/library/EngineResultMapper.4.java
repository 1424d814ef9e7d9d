package pl.com.galmelix.crypto.library;
import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.StringUtils;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.message.MessageManagerLib;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.EncodedCert;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XmlDefaults;
import pl.com.galmelix.xml.model.SignatureGroup;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.StatusResult;
import pl.com.galmelix.xml.model.SourceName;
import pl.com.galmelix.xml.model.CertOptions;
import pl.com.galmelix.xml.model.ContentItem;
import pl.com.galmelix.xml.model.StringElement;
import pl.com.galmelix.xml.model.SignTimeElement;
import pl.com.galmelix.xml.model.SigningContext;
import pl.com.galmelix.xml.model.DocumentReference;
import pl.com.galmelix.xml.model.SignatureNode;
import pl.com.galmelix.xml.model.SignatureInfo2;
import pl.com.galmelix.xml.model.SignatureInfo3;
import pl.com.galmelix.xml.model.CounterSignature;
import pl.com.galmelix.xml.model.EntryList;
import pl.com.galmelix.xml.model.SignerIdElement;
import pl.com.galmelix.xml.model.VerifyingTimeElement;
import pl.com.galmelix.xml.model.SigningTimeElement;
import pl.com.galmelix.xml.model.ContentValue;
import pl.com.galmelix.xml.model.TimeStampTimeElement;
import pl.com.galmelix.xml.model.ErrorDetail;
import pl.com.galmelix.xml.model.TimeStampCertificateElement;

/**
 * Fills the XML model objects with result statuses, signing times and
 * timestamp information.
 */
public class EngineResultMapper {

    private static final String[] messageKeys;

    private boolean encryptionEnabled;

    private boolean strictMode;

    private Settings settings;

    /**
     * Marks every reference of every manifest and every signature entry as failed. Each gets a
     * status built from a wrapper with result 1, plus the same error detail. References are built
     * with false and entries with true, so the two can map to different statuses.
     */
    private void attachStamps(ArrayList<pl.com.galmelix.xml.model.ManifestInfo> documents,
                              ArrayList<SignatureGroup> signatureGroups,
                              String s,
                              int errType) {
        for (pl.com.galmelix.xml.model.ManifestInfo documentInfo : documents) {
            for (int i = 0; i < documentInfo.getReferences().size(); i++) {
                pl.com.galmelix.xml.model.ReferenceResult referenceStatus =
                    (pl.com.galmelix.xml.model.ReferenceResult) documentInfo.getReferences().get(i);
                EncryptingResultWrapper r = new EncryptingResultWrapper();
                r.setResult(1);
                referenceStatus.setStatus(
                    (StatusResult) this.fromEncryptingResult(r, false).
                        getValue1());
                referenceStatus.setErrorDetail(new ErrorDetail(s, errType));

            }
        }
        for (SignatureGroup sigGroup : signatureGroups) {
            for (int i = 0; i < sigGroup.getEntries().size(); i++) {
                SignatureEntry sigInfo = (SignatureEntry) sigGroup.getEntries().get(i);
                EncryptingResultWrapper r = new EncryptingResultWrapper();
                r.setResult(1);
                sigInfo.setStatus((StatusResult) this.fromEncryptingResult(r, true).
                    getValue1());
                sigInfo.setErrorDetail(new ErrorDetail(s, errType));
            }
        }
    }

    void attachTimestamps(SignatureNode[] documents,
                          String s,
                          int errType) {
        String timestampName = MessageManagerLib.getMessage(messageKeys[3]);
        attachTimestampTags(documents, s, timestampName, errType);
    }

    /**
     * Gives every reference, object and property item of each node its own status and error detail
     * object. No instance is shared between items, so changing one item's status later does not
     * affect the others.
     */
    private void attachTimestampTags(SignatureNode[] documents,
                                     String s,
                                     String name,
                                     int errType) {
        // Each node must return non-null reference, object and property arrays. An empty array is
        // skipped, but a null array throws a NullPointerException.
        for (int i = 0; i < documents.length; i++) {
            SignatureNode document = documents[i];
            pl.com.galmelix.xml.model.SignedItem[][] items = {document.getReferenceItems(),
                document.getObjectItems(), document.getPropertyItems()};

            for (int ii = 0; ii < items.length; ii++) {
                for (int iii = 0; iii < items[ii].length; iii++) {
                    String nameWithStatus = name;
                    String code = MessageManagerLib.codeOf(name);
                    StatusResult statusWrapper =
                        new StatusResult(nameWithStatus, code);

                    ErrorDetail detail = new ErrorDetail(s, errType);
                    pl.com.galmelix.xml.model.ItemStatus tp =
                        new pl.com.galmelix.xml.model.ItemStatus();
                    tp.setStatus(statusWrapper);
                    tp.setErrorDetail(detail);
                    items[ii][iii].setStatus(tp);
                }
            }
        }
    }

    /**
     * Same pattern as attachTimestampTags, applied to the value items and counter-value items of
     * each signature. Each item gets its own status object.
     */
    private void attachCertTimestamps(pl.com.galmelix.xml.model.values.SignatureValueEntry[] signatures,
                                      String s,
                                      String name,
                                      int errType) {
        for (int i = 0; i < signatures.length; i++) {
            pl.com.galmelix.xml.model.values.SignatureValueEntry signature = signatures[i];
            pl.com.galmelix.xml.model.values.SignatureValueItem[][] sigValueRootArray = {signature.getValueItems(),
                signature.getCounterValueItems()};

            for (int ii = 0; ii < sigValueRootArray.length; ii++) {
                for (int iii = 0; iii < sigValueRootArray[ii].length; iii++) {
                    String nameWithStatus = name;
                    String code = MessageManagerLib.codeOf(name);
                    StatusResult statusWrapper =
                        new StatusResult(nameWithStatus, code);
                    ErrorDetail detail = new ErrorDetail(s, errType);
                    pl.com.galmelix.xml.model.values.ValueStatus tp =
                        new pl.com.galmelix.xml.model.values.ValueStatus();
                    tp.setStatus(statusWrapper);
                    tp.setErrorDetail(detail);
                    sigValueRootArray[ii][iii].setStatus(tp);
                }
            }
        }
    }

    void attachSigTimestamps(CounterSignature[] sigs,
                             String s,
                             int errType) {
        String timestampSigName = MessageManagerLib.getMessage(messageKeys[84]);
        attachRefTimestamps(sigs, s, timestampSigName, errType);
    }

    /**
     * Unlike the item variant, one DocumentStatus is built per entry list and shared by all
     * references in that list. A later change to one reference's status object shows on its
     * siblings too.
     */
    void attachRefTimestamps(CounterSignature[] sigRefInfo,
                             String s,
                             String name,
                             int errType) {
        for (int i = 0; i < sigRefInfo.length; i++) {
            CounterSignature sigRef = sigRefInfo[i];
            EntryList[] refs = sigRef.getEntryLists();
            for (int ii = 0; ii < refs.length; ii++) {
                EntryList ref = refs[ii];

                String nameWithStatus = name;
                String code = MessageManagerLib.codeOf(name);
                StatusResult statusWrapper =
                    new StatusResult(nameWithStatus, code);

                ErrorDetail detail = new ErrorDetail(s, errType);
                pl.com.galmelix.xml.model.DocumentStatus tp =
                    new pl.com.galmelix.xml.model.DocumentStatus();
                tp.setStatus(statusWrapper);
                tp.setErrorDetail(detail);

                DocumentReference[] docIds = ref.getReferences();
                for (int iii = 0; iii < docIds.length; iii++) {
                    docIds[iii].setStatus(tp);
                }
            }
        }
    }

    protected void applySigningTime(DocumentReference signatures,
                                    VerifyingProperties properties,
                                    String textualSigningTime)
        throws LibraryException {
        properties.setTimeStampId(null);
        properties.setVerifyingDate(null);
        // Verifying state is reset first, so stale values from an earlier call never leak in; a
        // case that finds nothing, or an unknown option, leaves the verifying date at the current
        // time set below.
        int signingTimeOption = signatures.getProperties().getSigningAttributes().getSigningTimeOption();
        Date currentDate = new GregorianCalendar().getTime();

        VerifyingTimeElement signingDate = new VerifyingTimeElement();
        signingDate.setValue(DateUtils.format(currentDate));
        signatures.getProperties().getSigningAttributes().setVerifyingTime(signingDate);
        // The current time is the fallback verifying date. Cases 0, 2 and 3 overwrite it only when
        // they find a usable time; option 1 and unknown options keep it.
        properties.setVerifyingDate(currentDate);

        try {
            switch (signingTimeOption) {

            // signing time taken from the attached timestamp
            case 0:

                Date signDate = DateUtils.parse(
                    signatures.getProperties().getSigningAttributes().getTimeStamp().getValue());
                TimeStampTimeElement signDateEl =
                    new TimeStampTimeElement();
                signDateEl.setValue(signDate.toGMTString());
                signatures.getProperties().getSigningAttributes().setTimeStampTime(signDateEl);
                properties.setVerifyingDate(signDate);

                break;

            // signing time taken from the timestamp whose id is referenced
            case 2:

                if (signatures.getTimeStampContainer() != null &&
                    signatures.getTimeStampContainer().getTimeStamps() != null) {

                    int signTimeSignatureIndex = -1;
                    int signatureIndex = 0;
                    String signingTimeId =
                        signatures.getProperties().getSigningAttributes().getSigningTimeReference().getValue();
                    // The scan stops at the first match, at the end of the array, or at the first
                    // timestamp with a null id. Any timestamps after a null id are never searched,
                    // so a matching id placed after it is not found and the current time stays.
                    while (signTimeSignatureIndex<0 &&
                           signatureIndex < signatures.getTimeStampContainer().getTimeStamps().length &&
                           null != signatures.getTimeStampContainer().getTimeStamps()[signatureIndex].getId()) {
                        if (signatures.getTimeStampContainer().getTimeStamps()[signatureIndex].getId().
                            toString().equals(signingTimeId)) {
                            signTimeSignatureIndex = signatureIndex;
                        }
                        ++signatureIndex;
                    }

                    if (signTimeSignatureIndex >= 0) {
                        SigningTimeElement signerTimeEl;
                        signerTimeEl = new SigningTimeElement();
                        pl.com.galmelix.xml.model.TimeStampInfo sig =
                            signatures.getTimeStampContainer().
                                getTimeStamps()[signTimeSignatureIndex];

                        // The signing time element, timestamp id and verifying date are set
                        // together, so after a match all three describe the same timestamp.
                        if (null != sig) {
                            String value = sig.getSignTime().getValue();
                            signerTimeEl.setValue(value);
                            properties.setTimeStampId(
                                sig.getId().toString());
                            signatures.getProperties().getSigningAttributes().setSigningTime(signerTimeEl);
                            properties.setVerifyingDate(
                                DateUtils.parse(value));
                        }
                    }
                }

                break;

            // signing time provided by the caller
            case 3:

                // A null caller time leaves the current time as the verifying date. The text is
                // stored as given, and any parse failure is rethrown below as a LibraryException.
                if (textualSigningTime != null) {
                    SignerIdElement signingTimeEl = new SignerIdElement();
                    signingTimeEl.setValue(textualSigningTime);
                    signatures.getProperties().getSigningAttributes().setSignerId(signingTimeEl);
                    properties.setVerifyingDate(
                        DateUtils.parse(textualSigningTime));
                }

                break;

            default:
                break;
            }
        } catch (java.text.ParseException e) {
            throw new LibraryException(e.getMessage(), e);
        }
    }

    /**
     * Builds a one-line description that lists only the non-null values. The first value is joined
     * with separator key 33 and the later ones with key 65; those keys are used as literal text,
     * not looked up as messages. The result always ends with a newline.
     */
    private String describeSettings(pl.com.galmelix.crypto.settings.SettingsDescriptor settings) {

        String ret = MessageManagerLib.getMessage(messageKeys[10]);
        if (settings.getPrimaryValue() != null) {
            ret += messageKeys[33] +
                MessageManagerLib.getMessage(messageKeys[36]) +
                settings.getPrimaryValue();
        }
        if (settings.getSecondaryValue() != null) {
            ret += messageKeys[65] +
                MessageManagerLib.getMessage(messageKeys[56]) +
                settings.getSecondaryValue();
        }
        if (settings.getAdditionalValue() != null) {
            ret += messageKeys[65] +
                MessageManagerLib.getMessage(messageKeys[35]) +
                settings.getAdditionalValue();
        }
        return ret + "\n";
    }

    /**
     * Wraps a timestamp certificate entry as a TimeStampInfo. The sign time is the certificate's
     * formatted time and the id is the entry id. buildEncapsulatedProps does the same for the
     * encapsulated type.
     */
    private pl.com.galmelix.xml.model.TimeStampInfo buildSignatureProps(EncodedCert theCert,
                                                                   URI id)
        throws NoSuchFieldException, InvalidBERException, EngineException {
        TimeStampCertificateElement tsCert =
            new TimeStampCertificateElement();
        tsCert = (TimeStampCertificateElement)
            populateCertificate(
                tsCert,
                theCert.getCertificateData(), null);
        SignTimeElement signTime =
            new SignTimeElement();
        signTime.setValue(DateUtils.format(theCert.getTime()));
        pl.com.galmelix.xml.model.TimeStampInfo sigProps =
            new pl.com.galmelix.xml.model.TimeStampInfo();
        sigProps.setSignTime(signTime);
        sigProps.setId(id);
        sigProps.setCertificate(tsCert);
        return sigProps;
    }

    private pl.com.galmelix.xml.model.EncapsulatedTimeStampInfo buildEncapsulatedProps(EncodedCert theCert,
                                                                                  URI id)
        throws Exception {
        TimeStampCertificateElement tsCert =
            new TimeStampCertificateElement();
        tsCert = (TimeStampCertificateElement)
            populateCertificate(
                tsCert
                , theCert.getCertificateData(), null);
        SignTimeElement signTime =
            new SignTimeElement();
        signTime.setValue(DateUtils.format(theCert.getTime()));
        pl.com.galmelix.xml.model.EncapsulatedTimeStampInfo keyProps =
            new pl.com.galmelix.xml.model.EncapsulatedTimeStampInfo();
        keyProps.setSignTime(signTime);
        keyProps.setId(id);
        keyProps.setCertificate(tsCert);
        return keyProps;
    }

    /**
     * Adds one DocumentReference to sigList for each signature parsed from sigTab. Ids are the
     * signature's index as a URI, "0", "1" and so on, so they are unique only within this list.
     */
    private void addSignatureEntries(SigningContext ctx,
                                     EntryList sigList,
                                     byte[] sigTab,
                                     int objectIndex)
        throws Exception {

        org.mozilla.jss.pkcs7.SignerInfo[] sigArr = SignatureHelper.parseSignatures(sigTab);
        for (int idx = 0; idx < sigArr.length; ++idx) {
            org.mozilla.jss.pkcs7.SignerInfo signature = sigArr[idx];

            DocumentReference docRef =
                new DocumentReference();
            docRef.setId(new URI(
                Integer.toString(idx)));
            docRef.setDefaults(
                XmlDefaults.createDefaults());
            String signMethod = pl.com.galmelix.signature.SignatureUtils.signingMethod(signature);

            pl.com.galmelix.xml.model.TimeStampContainer sigProps = null;
            // The timestamp container is created lazily, only when the signature has at least one
            // certificate entry. A null container therefore means there were no entries, and it
            // selects the type set below.
            String[] certEntries = pl.com.galmelix.crypto.common.utils.CertUtils.getEntryIds(signature);
            for (int k = 0; k < certEntries.length; ++k) {
                EncodedCert theCert = pl.com.galmelix.crypto.common.utils.CertUtils.toEncodedCert(
                    pl.com.galmelix.crypto.common.utils.CertUtils.getEntry(signature, certEntries[k]));
                pl.com.galmelix.xml.model.TimeStampInfo signProps =
                    buildSignatureProps(theCert, new URI(certEntries[k]));
                // The container is created only once, so every entry of this signature lands in
                // one container, in the order getEntryIds returns them.
                if (null == sigProps) {
                    sigProps = new pl.com.galmelix.xml.model.TimeStampContainer();
                }
                sigProps.getTimeStampList().add(signProps);
            }

            if (null != sigProps) {
                docRef.setType(
                    new StringElement(
                        messageKeys[74]));
            } else {
                docRef.setType(
                    new StringElement(
                        messageKeys[47]));
            }

            docRef.setTimeStampContainer(sigProps);
            SignatureInfo2 signInfo2 = buildSignatureInfo(sigProps,
                ctx.getSigningOptions().getSignatureOptions(), signMethod);

            SignatureInfo3 signInfo3 =
                new SignatureInfo3();
            signInfo3.setSignatureInfo(signInfo2);
            docRef.setSignatureInfo(signInfo3);

            if (pl.com.galmelix.signature.SignatureUtils.hasSignerCertificate(signature)) {
                CertOptions certOptions = ctx.getSigningOptions().getCertOptions();
                // attach mode 0 adds no content
                if (certOptions != null &&
                    certOptions.getAttachMode() != 0) {
                    ContentItem contentList = new ContentItem();
                    if (certOptions.getAttachMode() == 1) {
                        SourceName value = new SourceName();
                        value.setValue("");
                        contentList.setSourceName(value);
                    } else {
                        ContentValue contentEntry =
                            new ContentValue();
                        String tag = StringUtils.certificateTag(certOptions.getCertificate());
                        contentEntry.setValue(
                            tag + pl.com.galmelix.signature.SignatureUtils.referencePath(signature));
                        contentList.setContentValue(contentEntry);
                    }
                    docRef.setContent(contentList);
                }
            } else {
                // Signatures without a signer certificate take their content from the document at
                // objectIndex, so that index must be valid for ctx.getDocuments().
                pl.com.galmelix.xml.model.ContentList contentList =
                    new pl.com.galmelix.xml.model.ContentList();
                pl.com.galmelix.xml.model.DocumentEntry curDocument =
                    ctx.getDocuments()[objectIndex];
                if (null != curDocument.getSourceName()) {
                    SourceName value = new SourceName();
                    value.setValue("");
                    contentList.setSourceName(value);
                } else {
                    ContentValue contentEntry =
                        new ContentValue();
                    String tag = StringUtils.documentTag(
                        curDocument.getReference().getUri());
                    String path =
                        pl.com.galmelix.signature.SignatureUtils.referencePath(signature);
                    // When the signature carries no reference path, one is derived from the
                    // document's reference URI. The chosen path is normalized before the tag is
                    // prepended.
                    if (null == path) {
                        path = StringUtils.toPath(curDocument.getReference().getUri().toString());
                    }
                    contentEntry.setValue(tag + StringUtils.normalizePath(path));
                    contentList.setContentValue(contentEntry);
                }

                docRef.setContentList(contentList);
            }

            sigList.getReferenceList().add(docRef);

        }
    }

}
