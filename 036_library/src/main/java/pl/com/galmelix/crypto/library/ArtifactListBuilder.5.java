package pl.com.galmelix.crypto.library;

import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.PathUtils;
import pl.com.galmelix.crypto.common.utils.ReferenceUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.WrappedSource;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.SettingsEntry;
import pl.com.galmelix.signing.AlgorithmNames;
import pl.com.galmelix.xml.XmlConfig;
import pl.com.galmelix.xml.model.CertificateConfig;
import pl.com.galmelix.xml.model.ContentUri;
import pl.com.galmelix.xml.model.ElementReport;
import pl.com.galmelix.xml.model.EncryptionInfo;
import pl.com.galmelix.xml.model.EncryptionResult;
import pl.com.galmelix.xml.model.ErrorList;
import pl.com.galmelix.xml.model.ErrorLocation;
import pl.com.galmelix.xml.model.ErrorReport;
import pl.com.galmelix.xml.model.ErrorTypeA;
import pl.com.galmelix.xml.model.ErrorTypeB;
import pl.com.galmelix.xml.model.ErrorTypeC;
import pl.com.galmelix.xml.model.ErrorTypeD;
import pl.com.galmelix.xml.model.KeyIdentifier;
import pl.com.galmelix.xml.model.KeyInfoWrapper;
import pl.com.galmelix.xml.model.KeyReference;
import pl.com.galmelix.xml.model.ReferenceCollection;
import pl.com.galmelix.xml.model.ReferenceEntry;
import pl.com.galmelix.xml.model.ReferenceItem;
import pl.com.galmelix.xml.model.ReferenceList;
import pl.com.galmelix.xml.model.ReportMessage;
import pl.com.galmelix.xml.model.Reportable;
import pl.com.galmelix.xml.model.ReportableElement;
import pl.com.galmelix.xml.model.SignatureAlgorithmInfo;
import pl.com.galmelix.xml.model.SignatureContainer;
import pl.com.galmelix.xml.model.SignatureInfo;
import pl.com.galmelix.xml.model.SignedElement;
import pl.com.galmelix.xml.model.SignerContext;
import pl.com.galmelix.xml.model.SignerInfo;
import pl.com.galmelix.xml.model.TimeStampDate;
import pl.com.galmelix.xml.model.TimeStampElement;
import pl.com.galmelix.xml.model.TimeStampInfo;
import pl.com.galmelix.xml.model.TransformElement;

/**
 * Class for creation of XML reports of encrypting and signature verifying processes.
 */
public class ArtifactListBuilder {

    private Settings settings;
    private boolean enabled;
    private boolean timeStamping;

    private static final String[] messageKeys;

    /**
     * Gives every encryption result and every signer the same mapped result (code 1) and the same
     * location. The flag passed to mapEncryptingResult tells the signer case from the encryption
     * case; only the message part of the returned pair is used.
     */
    private void attachResults(ArrayList<EncryptionInfo> encryptingInfos,
            ArrayList<SignatureInfo> signerElements, String parentId, int elementType) {

        for (int i = 0; i < encryptingInfos.size(); i++) {

            EncryptionInfo curEncryptingInfo = encryptingInfos.get(i);

            for (int j = 0; j < curEncryptingInfo.getResults().size(); j++) {

                EncryptionResult curResult = (EncryptionResult) curEncryptingInfo.getResults().get(j);

                EncryptingResultWrapper res = new EncryptingResultWrapper();

                res.setResult(1);
                
                Tupple<ReportMessage, ErrorLocation> tupple = mapEncryptingResult(res, false);
                curResult.setMessage(tupple.getValue1());
                curResult.setLocation(new ErrorLocation(parentId, elementType));
            }
        }

        for (int i = 0; i < signerElements.size(); i++) {

            SignatureInfo curSigninfo = signerElements.get(i);

            for (int j = 0; j < curSigninfo.getSigners().size(); j++) {

                SignerInfo curSigners = (SignerInfo) curSigninfo.getSigners().get(j);
                
                EncryptingResultWrapper res = new EncryptingResultWrapper();
            
                res.setResult(1);
                
                Tupple<ReportMessage, ErrorLocation> tupple = mapEncryptingResult(res, true);
                curSigners.setMessage(tupple.getValue1());
                curSigners.setLocation(new ErrorLocation(parentId, elementType));
            }
        }
    }

    void attachKeyInfoMetadata(SignedElement[] signedElements, String parentId, int elementType) {
        
        String message = MessageManagerLib.getMessage(messageKeys[61]);

        attachKeyInfoEntries(signedElements, parentId, message, elementType);
    }

    /**
     * Adds one report per reportable item in the three item groups of each signed element. Each
     * item gets its own report object, and every group array must be non-null.
     */
    private void attachKeyInfoEntries(SignedElement[] signedElements, String recordId, String message,
            int elementType) {

        for (int i = 0; i < signedElements.length; i++) {

            SignedElement element = signedElements[i];

            Reportable[][] reportableList = new Reportable[3][];
            reportableList[0] = element.getPrimaryItems();
            reportableList[1] = element.getSecondaryItems();
            reportableList[2] = element.getAdditionalItems();

            for (int k = 0; k < reportableList.length; k++) {

                for (int j = 0; j < reportableList[k].length; j++) {

                    ReportMessage repMsg = new ReportMessage(message, MessageManagerLib.resolveCode(message));

                    ErrorLocation location = new ErrorLocation(recordId, elementType);

                    ErrorReport errorReport = new ErrorReport();

                    errorReport.setMessage(repMsg);
                    errorReport.setLocation(location);

                    reportableList[k][j].addReport(errorReport);
                }
            }
        }
    }

    /**
     * Same as attachKeyInfoEntries but for signer groups, which have only two item groups and use
     * a signer-specific report type.
     */
    private void attachSignerEntries(pl.com.galmelix.xml.model.signer.SignerGroup[] signers, String recordId, String message, int elementType) {

        for (int i = 0; i < signers.length; i++) {

            pl.com.galmelix.xml.model.signer.SignerGroup signer = signers[i];

            pl.com.galmelix.xml.model.signer.SignerReportable[][] reportableList = new pl.com.galmelix.xml.model.signer.SignerReportable[2][];

            reportableList[0] = signer.getPrimaryItems();
            reportableList[1] = signer.getSecondaryItems();

            for (int k = 0; k < reportableList.length; k++) {

                for (int j = 0; j < reportableList[k].length; j++) {

                    ReportMessage repMsg = new ReportMessage(message, MessageManagerLib.resolveCode(message));

                    ErrorLocation location = new ErrorLocation(recordId, elementType);

                    pl.com.galmelix.xml.model.signer.SignerErrorReport errorReport = new pl.com.galmelix.xml.model.signer.SignerErrorReport();

                    errorReport.setMessage(repMsg);
                    errorReport.setLocation(location);

                    reportableList[k][j].addReport(errorReport);
                }
            }
        }
    }

    void attachTimeStampMetadata(TimeStampInfo[] timestamps, String parentId, int elementType) {

        String message = MessageManagerLib.getMessage(messageKeys[67]);

        attachTimeStampEntries(timestamps, parentId, message, elementType);
    }

    /**
     * One report object is built per signature container and shared by all of that container's
     * elements, so changing it later affects all of them.
     */
    void attachTimeStampEntries(TimeStampInfo[] timestamps, String recordId, String message, int elementType) {

        for (int i = 0; i < timestamps.length; i++) {

            SignatureContainer[] sigcontainers = timestamps[i].getSignatureContainers();

            for (int j = 0; j < sigcontainers.length; j++) {

                ReportMessage repMsg = new ReportMessage(message, MessageManagerLib.resolveCode(message));

                ErrorLocation location = new ErrorLocation(recordId, elementType);

                ElementReport errorReport = new ElementReport();

                errorReport.setMessage(repMsg);
                errorReport.setLocation(location);

                ReportableElement[] elements = sigcontainers[j].getElements();

                for (int k = 0; k < elements.length; k++) {

                    elements[k].addReport(errorReport);
                }
            }
        }
    }

    /**
     * Sets the verifying date for one element from its last verification error code and records
     * the chosen date in properties. Both properties fields are cleared first, so a code other
     * than 0, 2 or 3 leaves only the current time set and no time stamp id. Code 2 can also return
     * early after the current time has been stored, which leaves the report and properties showing
     * the current time.
     */
    protected void applyVerifyingDate(ReportableElement element, VerifyingProperties properties, String dateString) throws LibraryException {

        properties.setTimeStampId(null);
        properties.setVerifyingDate(null);

        int lastError = element.getVerification().getResult().getErrorCode();

        // The current time is the fallback; the switch below may replace it in both the report and
        // properties.
        Date verifyingDate = new GregorianCalendar().getTime();

        ErrorTypeB b = new ErrorTypeB();

        b.setValue(DateUtils.formatDate(verifyingDate));

        element.getVerification().getResult().setVerifyingDate(b);

        properties.setVerifyingDate(verifyingDate);
        
        try {

            switch (lastError) {
            // Code 3 replaces the fallback only when the caller passes a date string; a null
            // string keeps the current time.
            case 3:

                if (dateString != null) {

                    ErrorTypeA error = new ErrorTypeA();

                    error.setValue(dateString);

                    element.getVerification().getResult().setVerifyingDate(error);

                    properties.setVerifyingDate(DateUtils.parseDate(dateString));
                }

                break;

            // Code 0 uses the element's signing time. It throws ParseException, wrapped below,
            // when that value cannot be parsed.
            case 0:

                Date date = DateUtils.parseDate(element.getVerification().getResult().getSigningTime().getValue());

                ErrorTypeC c = new ErrorTypeC();

                c.setValue(date.toGMTString());

                element.getVerification().getResult().setVerifyingDate(c);

                properties.setVerifyingDate(date);

                break;

            // Code 2 looks for the reference whose URI string equals the time stamp reference;
            // with no references or no items the fallback date stays in place.
            case 2:

                if (element.getReferences() == null) {

                    return;
                }

                if (element.getReferences().getItems() == null) {

                    return;
                }

                int matchedIndex = -1;

                try {

                    String signerId = element.getVerification().getResult().getTimeStampReference().getValue();

                    // The loop stops at the first match, so when URIs repeat the lowest index
                    // wins.
                    for (int k = 0; matchedIndex < 0; k++) {

                        if (k >= element.getReferences().getItems().length) {

                            break;
                        }

                        if (element.getReferences().getItems()[k].getUri().toString().equals(signerId))
                            matchedIndex = k;
                    }
                } catch (Exception e) {
                    // a failed lookup leaves the time stamp unmatched
                }

                if (matchedIndex < 0) {

                    return;
                }

                ErrorTypeD d = new ErrorTypeD();

                // The match may point at a null slot; in that case the fallback date is kept and
                // no time stamp id is set.
                if (matchedIndex >= element.getReferences().getItems().length
                        || element.getReferences().getItems()[matchedIndex] == null) {

                    return;
                }

                ReferenceItem curTimeStamp = element.getReferences().getItems()[matchedIndex];

                String timestampStr = curTimeStamp.getDate().getValue();

                d.setValue(timestampStr);

                // The time stamp id is set only when a matching reference was found, so callers
                // can tell a time stamp date from the fallback.
                properties.setTimeStampId(curTimeStamp.getUri().toString());

                element.getVerification().getResult().setVerifyingDate(d);

                properties.setVerifyingDate(DateUtils.parseDate(timestampStr));

                break;
            }
        }
        
        catch (ParseException e) {
        	
            throw new LibraryException(e.getMessage(), e);
        }

    }

    /**
     * Builds a text line from a settings entry, appending only the name, description and value
     * that are not null. The result always ends with a newline, even when all three are null.
     */
    private String formatMessage(SettingsEntry entry) {

        String message = MessageManagerLib.getMessage(messageKeys[35]);

        if (entry.getName() != null) {

            message = message + messageKeys[5] + MessageManagerLib.getMessage(messageKeys[66])
                    + entry.getName();
        }

        if (entry.getDescription() != null) {

            message = message + messageKeys[62] + MessageManagerLib.getMessage(messageKeys[19]) + entry.getDescription();
        }

        if (entry.getValue() != null) {

            message = message + messageKeys[62] + MessageManagerLib.getMessage(messageKeys[57]) + entry.getValue();
        }

        return message + "\n";
    }

	/**
	 * Builds a reference item from a wrapped source: a filled time stamp token plus the source
	 * date in the shared date format. fillElement must return a TimeStampElement or the cast
	 * fails.
	 */
	private ReferenceItem createTimeStamp(WrappedSource wrappedSource, URI uri)
			throws NoSuchFieldException, InvalidBERException, EngineException {

		TimeStampElement element = new TimeStampElement();

		element = (TimeStampElement) fillElement(element, wrappedSource.getContent(), null);

		TimeStampDate mm = new TimeStampDate();

		mm.setValue(DateUtils
				.formatDate(wrappedSource.getDate()));

		ReferenceItem referenceItem = new ReferenceItem();

		referenceItem.setDate(mm);
		referenceItem.setUri(uri);
		referenceItem.setToken(element);

		return referenceItem;

	}

	/**
	 * Same as createTimeStamp but produces a ReferenceEntry.
	 */
	private ReferenceEntry createTimeStampResponse(
			WrappedSource wrappedSource, URI uri) throws Exception {

		TimeStampElement element = new TimeStampElement();

		element = (TimeStampElement) fillElement(element, wrappedSource.getContent(), null);

		TimeStampDate mm = new TimeStampDate();

		mm.setValue(DateUtils
				.formatDate(wrappedSource.getDate()));

		ReferenceEntry referenceEntry = new ReferenceEntry();

		referenceEntry.setDate(mm);
		referenceEntry.setUri(uri);
		referenceEntry.setToken(element);

		return referenceEntry;

	}

	/**
	 * Turns each parsed signature into a ReportableElement and adds it to the container. The
	 * element id is the signature's position in the parsed list, starting at 0.
	 */
	private void addSignatures(SignerContext context, 
			SignatureContainer signatureContainer,
			byte[] signedData, int index) throws Exception {

		org.mozilla.jss.pkcs7.SignerInfo[] signatures = SignatureHelper
				.parseSignatures(signedData);

		for (int i = 0; i < signatures.length; i++) {
			
			org.mozilla.jss.pkcs7.SignerInfo signature = signatures[i];

			ReportableElement element = new ReportableElement();

			element.setId(new URI(Integer.toString(i)));
			element.setSignatureMethod(XmlConfig.getSignatureMethod());

			String signatureMode = AlgorithmNames
					.getSignatureMode(signature);

			// The collection is created only when the signature has at least one reference, so a
			// signature with no references gets null references and the other transform.
			ReferenceCollection referenceCollection = null;

			String[] references = ReferenceUtils
					.getReferenceUris(signature);

			for (int j = 0; j < references.length; j++) {
				
				String reference = references[j];

				WrappedSource wrappedSource = ReferenceUtils
						.toWrappedSource(ReferenceUtils.getReferenceData(signature, reference));

				ReferenceItem referenceItem = createTimeStamp(wrappedSource, new URI(references[j]));

				if (referenceCollection == null) {
					
					referenceCollection = new ReferenceCollection();
				}
				
				referenceCollection.getItemList().add(referenceItem);
			}

			// Whether a reference collection exists decides which transform name the element gets.
			if (referenceCollection != null) {

				element.setTransform(new TransformElement(messageKeys[81]));

			} else {

				element.setTransform(new TransformElement(messageKeys[72]));

			}

			element.setReferences(referenceCollection);

			ErrorList errorList = buildErrorList(referenceCollection, context.getConfiguration().getReportSettings(),
					signatureMode);

			KeyInfoWrapper keyInfo = new KeyInfoWrapper();
			keyInfo.setErrorList(errorList);
			element.setKeyInfo(keyInfo);

			// With an embedded certificate, the reference list depends on the certificate mode.
			// Mode 0 or missing settings add nothing, mode 1 adds an empty algorithm info, and any
			// other mode adds a certificate path ending in the signer name.
			if (AlgorithmNames.hasCertificate(signature)) {

				CertificateConfig certificateSettings = context.getConfiguration().getCertificateConfig();

				if (certificateSettings != null && certificateSettings.getMode() != 0) {

					ReferenceList referenceList = new ReferenceList();

					if (certificateSettings.getMode() == 1) {

						SignatureAlgorithmInfo info = new SignatureAlgorithmInfo();

						info.setValue("");

						referenceList.setAlgorithmInfo(info);

					} else {

						ContentUri contentUri = new ContentUri();

						String certificatePath = PathUtils
								.getCertificatePrefix(certificateSettings.getLocation());

						contentUri.setValue(certificatePath
								+ AlgorithmNames.getSignerName(signature));

						referenceList.setContentUri(contentUri);
					}

					element.setReferenceList(referenceList);

				}

			} else {
				
				// Without a certificate, the key reference is chosen by the caller's index, not by
				// the signature loop index, so every signature in this call uses the same key
				// reference. The index must be within the key reference array.
				KeyReference keyReference = context.getKeyReferences()[index];

				KeyIdentifier identifier = new KeyIdentifier();

				SignatureAlgorithmInfo info = keyReference.getAlgorithmInfo();

                if (info != null) {

                    info = new SignatureAlgorithmInfo();

                    info.setValue("");

                    identifier.setAlgorithmInfo(info);

                } else {

                    ContentUri contentUri = new ContentUri();

                    String algorithmPart = PathUtils.getKeyPrefix(keyReference.getKeyData().getValue());
                    String signatureMethod = AlgorithmNames.getSignerName(signature);

                    // When the signature has no signer name, the name is derived from the key data
                    // instead, and then normalized in both cases.
                    if (signatureMethod == null) {

                        signatureMethod = PathUtils.deriveName(keyReference.getKeyData().getValue().toString());
                    }

                    signatureMethod = PathUtils.normalizeName(signatureMethod);

                    contentUri.setValue(algorithmPart + signatureMethod);

                    identifier.setContentUri(contentUri);
                }

                element.setKeyIdentifier(identifier);

			}
			
			signatureContainer.getElementList().add(element);
		}
	}

}
