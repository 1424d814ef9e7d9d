/*
 * Static helpers that turn a signature task and the active configuration profile into
 * SigningProperties for the signing library, and build the localized texts shown while tasks run.
 * getSigningProperties builds the task-wide settings once, taking the provider, local store and
 * profile settings from ConfigManager. Before an object is signed, one of the two
 * updateSigningProperties overloads resets and refills the per-object parts: the PDF stamp
 * placement and the parallel or counter signature mode. The remaining methods fill resource bundle
 * patterns through MessageFormat to produce step headers, step lines and status messages.
 */
package pl.com.galmelix.szafir.ui.tasks.signature;

import java.awt.Color;
import java.text.MessageFormat;

import pl.com.galmelix.crypto.common.utils.LayoutBox;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SignaturePolicyProperties;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.ProfileView;
import pl.com.galmelix.szafir.config.SignaturePropertiesView;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTOStatus;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxInfo;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.swing.SwingHelper;

public class SignatureTaskHelper {

    /**
     * Resource keys for the two step texts chosen by getStepInfo; each pattern receives the file
     * name as its only argument.
     */
    private static final String BDL_STEP_SIGNING = "step.signing";
    private static final String BDL_STEP_TIMESTAMPING = "step.timestamping";


    private SignatureTaskHelper() {}

    /**
     * Builds the settings shared by every object of the task. keyForSig is always the signing key,
     * but keyForTS is used only when the format carries a timestamp and the profile does not use
     * basic authentication for the timestamp service. The parallel and counter flags set here are
     * overwritten with per-object values by updateSigningProperties.
     */
    public static SigningProperties getSigningProperties(
            SignatureTask task,
            KeyCertInfo keyForSig,
            KeyCertInfo keyForTS) {

        SigningProperties result = new SigningProperties();
        ProfileView profile = ConfigManager.getInstance().getActiveProfileView();

        result.setPublicProvider(CryptoHelper.getPublicProvider());
        result.setKeyCertInfo(keyForSig);
        result.setLocalStore(ConfigManager.getInstance().getLocalStore());
        result.setSignatureType(task.getFormat());
        result.setDataAttach(task.isDataInside());

        SignatureType signatureType = task.getFormat();
        // Timestamp settings are attached only for formats that report a timestamp; for other
        // formats nothing about timestamping is set here.
        if (signatureType.hasTimestamp()) {
            TimeStampingProperties tsProp = createTsProperties(profile, keyForTS);
            result.setTimeStampingProperties(tsProp);
        }

        result.setCounterSignature(task.isCounterSignature());
        result.setParallelSignature(task.isMultipleSignature());
        // Base64 encoding is requested exactly when the data is not to be embedded as XML.
        result.setEncodeToBase64(!task.isDataAsXML());
        result.setEDeklaracja(task.isEDeklaracje());

        // Enveloped is only ever switched on here; for a non-enveloped task the value a new
        // SigningProperties starts with is kept.
        if (task.isEnvelopedSignature()) {
            result.setEnveloped(true);
        }

        result.setCommitmentType(task.getCommitmentType());

        // A policy is attached only when the profile has a non-empty policy ID. Its digest
        // algorithm is declared as SHA-256 and its value is the stored policy file hash, so that
        // hash has to be a SHA-256 value. Otherwise the policy is explicitly set to null.
        SignaturePropertiesView signatureProp =  profile.getSignatureProperties();
        if (!StringUtil.isEmpty(signatureProp.getPolicyID()) && !StringUtil.isEmpty(signatureProp.getPolicyID())) {
            SignaturePolicyProperties policyProp = new SignaturePolicyProperties();
            policyProp.setIdentifier(signatureProp.getPolicyID());
            policyProp.setDigestAlgorithm(SupportedDigestAlgorithm.SHA256);
            policyProp.setDigestValue(signatureProp.getPolicyFileHash());
            result.setSignaturePolicyProperties(policyProp);
        } else {
            result.setSignaturePolicyProperties(null);
        }

        result.setDigestAlgorithm(task.getDigestAlgorithm());

        return result;
    }


    /**
     * Reads the timestamp service URL and policy from the profile. With basic authentication on,
     * the login and password are set, the authorisation flag is false and keyForTS is not used.
     * Otherwise keyForTS is attached and the flag is true. The digest algorithm is set only when
     * ConfigManager defines a default; if it does not, the TimeStampingProperties default is kept.
     */
    private static TimeStampingProperties createTsProperties(ProfileView profile, KeyCertInfo keyForTS) {

        TimeStampingProperties tsProp = new TimeStampingProperties();

        tsProp.setTimeStampHost(profile.getTimeStampingProperties().getServiceURL());
        tsProp.setPolicy(profile.getTimeStampingProperties().getPolicy());
        tsProp.setPublicProvider(CryptoHelper.getPublicProvider());

        if (profile.getTimeStampingProperties().isUseBasicAuth()) {
            tsProp.setAuthorisation(false);
            tsProp.setBasicAuthUsername(profile.getTimeStampingProperties().getBasicAuthLogin());
            tsProp.setBasicAuthPassword(profile.getTimeStampingProperties().getBasicAuthPassword());
        } else {
            tsProp.setKeyCertInfo(keyForTS);
            tsProp.setAuthorisation(true);
        }

        if (ConfigManager.DEFAULT_DIGEST_ALGORITHM_FOR_TS != null) {
            tsProp.setDigestAlgorithm(ConfigManager.DEFAULT_DIGEST_ALGORITHM_FOR_TS);
        }

        return tsProp;
    }

    /**
     * Prepares the shared properties for the object the iterator currently points at; the overload
     * below does the same for a task object passed in directly.
     */
    public static void updateSigningProperties(
            SigningProperties properties,
            SignatureTask       task,
            SignatureTaskIterator taskIterator,
            PDFGfxInfo          pdfGfxInfo) {

        SignatureType signatureType = task.getFormat();
        SignatureTaskObject taskObject = taskIterator.getTaskObject();

        // The stamp fields are cleared first, so a stamp from a previously signed object cannot
        // carry over when this object is not PAdES or has no graphic info; -1 is the cleared page
        // value.
        properties.setPdfGfxPage(-1);
        properties.setPdfImagePath(null);
        properties.setCoordinatesPadesStamp(null);

        properties.setSignatureType(task.getFormat());

        if (signatureType.isPADES() && pdfGfxInfo != null) {
            properties.setPdfGfxPage(pdfGfxInfo.getPageNumber());
            properties.setPdfImagePath(pdfGfxInfo.getImageFilePath());
            properties.setPdfImageFontSize(pdfGfxInfo.getFontSize());

            // The stamp rectangle is turned into percentages of the page size. Left and bottom are
            // the edge offsets divided by the page width and height, and width and height are
            // right minus left and top minus bottom, divided the same way. Each ratio is then
            // multiplied by 100.
            float percentLeft = (pdfGfxInfo.getStampAreaLeft() / pdfGfxInfo.getStampPageWith()) * 100;
            float percentWidth = ((pdfGfxInfo.getStampAreaRight() - pdfGfxInfo.getStampAreaLeft())/ pdfGfxInfo.getStampPageWith()) * 100;
            float percentBottom = (pdfGfxInfo.getStampAreaBottom() / pdfGfxInfo.getStampPageHeight()) * 100;
            float percentHeight = ((pdfGfxInfo.getStampAreaTop() - pdfGfxInfo.getStampAreaBottom())/ pdfGfxInfo.getStampPageHeight()) * 100;
            properties.setCoordinatesPadesStamp(new LayoutBox(pdfGfxInfo.getPageNumber(),
                                                                                  percentLeft,
                                                                                  percentWidth,
                                                                                  percentBottom,
                                                                                  percentHeight));
        }

        // Multiple signature takes precedence if the object reports both multiple and counter
        // signature, and if it reports neither, a plain signature is made; this replaces the
        // task-level flags set in getSigningProperties.
        if (taskObject.isMultipleSignature()) {
            properties.setParallelSignature(true);
            properties.setCounterSignature(false);
        } else if (taskObject.isCounterSignature()) {
            properties.setParallelSignature(false);
            properties.setCounterSignature(true);
        } else {
            properties.setParallelSignature(false);
            properties.setCounterSignature(false);
        }
    }


    /**
     * Same steps as the iterator overload: clears the stamp fields, sets the PAdES stamp only when
     * graphic info is given, and then derives the parallel or counter mode from this task object.
     */
    public static void updateSigningProperties(
            SigningProperties properties,
            SignatureTask task,
            SignatureTaskObject taskObject,
            PDFGfxInfo pdfGfxInfo) {

        SignatureType signatureType = task.getFormat();

        properties.setPdfGfxPage(-1);
        properties.setPdfImagePath(null);
        properties.setCoordinatesPadesStamp(null);

        properties.setSignatureType(task.getFormat());

        if (signatureType.isPADES() && pdfGfxInfo != null) {
            properties.setPdfGfxPage(pdfGfxInfo.getPageNumber());
            properties.setPdfImagePath(pdfGfxInfo.getImageFilePath());
            properties.setPdfImageFontSize(pdfGfxInfo.getFontSize());

            float percentLeft = (pdfGfxInfo.getStampAreaLeft() / pdfGfxInfo.getStampPageWith()) * 100;
            float percentWidth = ((pdfGfxInfo.getStampAreaRight() - pdfGfxInfo.getStampAreaLeft())/ pdfGfxInfo.getStampPageWith()) * 100;
            float percentBottom = (pdfGfxInfo.getStampAreaBottom() / pdfGfxInfo.getStampPageHeight()) * 100;
            float percentHeight = ((pdfGfxInfo.getStampAreaTop() - pdfGfxInfo.getStampAreaBottom())/ pdfGfxInfo.getStampPageHeight()) * 100;
            properties.setCoordinatesPadesStamp(new LayoutBox(pdfGfxInfo.getPageNumber(),
                                                                                  percentLeft,
                                                                                  percentWidth,
                                                                                  percentBottom,
                                                                                  percentHeight));
        }

        if (taskObject.isMultipleSignature()) {
            properties.setParallelSignature(true);
            properties.setCounterSignature(false);
        } else if (taskObject.isCounterSignature()) {
            properties.setParallelSignature(false);
            properties.setCounterSignature(true);
        } else {
            properties.setParallelSignature(false);
            properties.setCounterSignature(false);
        }
    }

    /**
     * The header pattern receives a one-based position and the total, so index 0 of 3 fills in 1
     * and 3. The object name follows on the next line.
     */
    public static String getStepDescription(String taskObjectName, SignatureTaskIterator taskIterator) {

        HTMLBuilder builder = new HTMLBuilder();

        String description = MessageFormat.format(
                ResourceManager.getString(SignatureTaskHelper.class, "stepDescription"),
                    taskIterator.getObjectIndex() + 1,
                    taskIterator.getObjectCount());

        builder.addText(description);
        builder.addBR();
        builder.addText(taskObjectName);

        return builder.toHTMLString();
    }

    /**
     * Single-line variant for a coloured panel: the body tag carries the given background as an
     * HTML colour, and the object name follows the position text in bold.
     */
    public static String getStepDescription2(String taskObjectName, SignatureTaskIterator taskIterator,
            Color background) {

        HTMLBuilder builder = new HTMLBuilder();

        String description = MessageFormat.format(
        		ResourceManager.getString(SignatureTaskHelper.class, "stepDescription.2"),
    					taskIterator.getObjectIndex() + 1,
    					taskIterator.getObjectCount());

        builder.addHTML("<body bgcolor='" + SwingHelper.getHTMLColor(background) + "'>");
        builder.addText(description);
        builder.addText("  ");
        builder.openBold();
        builder.addText(taskObjectName);
        builder.closeBold();
        builder.addHTML("</body>");

        return builder.toHTMLString();
    }

    /**
     * Action 0 selects the timestamping text and action 1 the signing text, each formatted with
     * the file name; any other value throws IllegalArgumentException.
     */
    public static String getStepInfo(int action, String file) {

        String result = null;

        switch(action) {
            case 0: // time stamping step
                result = MessageFormat.format(
                        ResourceManager.getString(SignatureTaskHelper.class, BDL_STEP_TIMESTAMPING),
                        file);
                break;
            case 1: // signing step
            	result = MessageFormat.format(
                        ResourceManager.getString(SignatureTaskHelper.class, BDL_STEP_SIGNING),
                        file);
                break;
            default:
                throw new IllegalArgumentException();
        }

        return result;
    }

    /**
     * Passes a null cause, so it works only for NONE and SKIP; ERROR requires a non-empty cause.
     */
    public static String getStatusDescription(SignatureTOStatus status) {
        return getStatusDescription(status, null);
    }

    /**
     * Maps NONE, SKIP and ERROR to bundle texts. For ERROR, errorCause is checked to be non-empty
     * and then formatted into the text; OK and any other status throw IllegalArgumentException.
     */
    public static String getStatusDescription(SignatureTOStatus status, String errorCause) {
        String result = null;

        if (SignatureTOStatus.NONE.equals(status)) {
            result = ResourceManager.getString("SIGNATURE_STATUS_DESCRIPTION.NONE");
        } else if (SignatureTOStatus.SKIP.equals(status)) {
            result = ResourceManager.getString("SIGNATURE_STATUS_DESCRIPTION.SKIP");
        } else if (SignatureTOStatus.ERROR.equals(status)) {
            ParameterValidator.assertNotEmpty("errorCause", errorCause);
            result = MessageFormat.format(
                    ResourceManager.getString("SIGNATURE_STATUS_DESCRIPTION.ERROR"),
                    errorCause);
        } else {
            throw new IllegalArgumentException("Status is wrong");
        }

        return result;
    }

    /**
     * Success counterpart that accepts only OK. isTimestamping picks the OK_TS text over the plain
     * OK text, and both are formatted with the file name.
     */
    public static String getStatusDescription(
            SignatureTOStatus   status,
            String              file,
            boolean             isTimestamping) {

        String result = null;

        if (SignatureTOStatus.OK.equals(status)) {
            if (!isTimestamping) {
                result = MessageFormat.format(
                		ResourceManager.getString("SIGNATURE_STATUS_DESCRIPTION.OK"),
                		file);
            } else {
                result = MessageFormat.format(
                		ResourceManager.getString("SIGNATURE_STATUS_DESCRIPTION.OK_TS"),
                		file);
            }
        } else {
            throw new IllegalArgumentException("Status is wrong");
        }

        return result;
    }

    /**
     * Uses the format's own timestamp flag, the same test getSigningProperties uses to decide
     * whether timestamp settings are attached.
     */
    public static boolean isSignatureWithTS(SignatureType signatureType) {
        return signatureType.hasTimestamp();
    }
}
