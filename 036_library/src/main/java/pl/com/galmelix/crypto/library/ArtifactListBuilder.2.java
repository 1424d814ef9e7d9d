package pl.com.galmelix.crypto.library;
import org.mozilla.jss.pkcs7.SignerInfo;
import java.text.MessageFormat;

import pl.com.galmelix.algorithms.AlgorithmNames;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.util.Tupple;
import pl.com.galmelix.xml.report.AlgorithmElement;
import pl.com.galmelix.xml.report.CertificateElement;
import pl.com.galmelix.xml.report.ClaimedRoleElement;
import pl.com.galmelix.xml.report.CommitmentTypeElement;
import pl.com.galmelix.xml.report.DigestInfoElement;
import pl.com.galmelix.xml.report.ElementReport;
import pl.com.galmelix.xml.report.ErrorLocation;
import pl.com.galmelix.xml.report.OptionalAttributeValue;
import pl.com.galmelix.xml.report.ReportMessage;
import pl.com.galmelix.xml.report.ReportableElement;
import pl.com.galmelix.xml.report.SigningReasonElement;
import pl.com.galmelix.xml.report.SigningTimeElement;
import pl.com.galmelix.xml.report.TimeStampElement;
import pl.com.galmelix.xml.report.WarningElement;
import pl.com.galmelix.xml.report.WarningsElement;
import pl.com.galmelix.xml.report.XmlAttributeValue;
import pl.com.galmelix.xml.report.timestamp.ContentTimeStampElement;

public class ArtifactListBuilder {

    private Settings settings;

    private boolean enabled;

    private static final String[] messageKeys;

    Tupple<ReportMessage, ErrorLocation> createStatusPair(VerifyingAdapter adapter, VerifyingResultWrapper wrapper) {
        ReportMessage message = null;
        ErrorLocation errorLocation = null;
        // Result 2 maps to level 1 and takes the error text and code from the adapter, not from
        // the wrapper.
        if (wrapper.getResult() == 2) {
            message = new ReportMessage(
                    MessageManagerLib.getMessage(messageKeys[11]), 1);
            errorLocation = new ErrorLocation(adapter.getFailMessage(), adapter.getFailCode());
        } else if (wrapper.getResult() == 0) {
            message = new ReportMessage(
                    MessageManagerLib.getMessage(messageKeys[22]), 0);

            String signer = "";
            try {
                // Any failure along this accessor chain, including a null link, is swallowed and
                // leaves the signer empty instead of failing the whole status.
                signer = wrapper.getSigningCertificate().e().g().c();
            } catch (Exception eEld) {
                // the signer stays empty when it cannot be read
            }
            // The signer is the only format argument, so with an empty signer the message is still
            // produced, just without a name.
            String info = MessageFormat.format(MessageManagerLib.getMessage(messageKeys[59]), new Object[] { signer });
            errorLocation = new ErrorLocation(info, 2006);
        } else {
            message = new ReportMessage(MessageManagerLib.getMessage(messageKeys[63]), 2);
            // A negative fail code from the wrapper is reported as 2999, so the error location
            // never carries a negative code.
            errorLocation = new ErrorLocation(wrapper.getFailureMessage(),
                    wrapper.getFailCode() < 0 ? 2999 : wrapper.getFailCode());
        }
        return new Tupple<ReportMessage, ErrorLocation>(message, errorLocation);
    }

    ElementReport buildSignatureElementFor(ReportableElement tReportableElement, SignerInfo sig,
            VerifyingResultWrapper wrapper, Tupple<ReportMessage, ErrorLocation> status) throws EngineException {
        // The algorithm name is derived from the signature object and then passed on to
        // buildSignatureElement.
        return buildSignatureElement(tReportableElement, sig, wrapper, status, AlgorithmNames.getAlgorithmName(sig));
    }

    ElementReport buildSignatureElement(ReportableElement tReportableElement, SignerInfo sig,
            VerifyingResultWrapper wrapper, Tupple<ReportMessage, ErrorLocation> status, String algorytm) throws EngineException {
        ElementReport signatureElement = new ElementReport();
        try {
            signatureElement.setAlgorithm(new AlgorithmElement(algorytm));
            signatureElement.setDigestInfo(new DigestInfoElement(tReportableElement.getDigestInfo()));
            // With a null wrapper only the algorithm and digest info are filled in.
            if (wrapper != null) {
                if (wrapper.getSigningCertificate() != null) {
                    // TSL info is added only when a signing certificate is present.
                    signatureElement.setCertificate((CertificateElement) fillCertificateInfo(new CertificateElement(), wrapper.getSigningCertificate(), null));
                    addTslInfo(wrapper, signatureElement);
                }
                if (wrapper.getTimeStampingWrapper() != null) {
                    signatureElement.setTimeStamp((TimeStampElement) fillCertificateInfo(new TimeStampElement(), wrapper.getTimeStampingWrapper().getSigningCertificate(), null));
                }
                if (wrapper.getContentTimeStampingWrapper() != null) {
                    signatureElement.setContentTimeStamp((ContentTimeStampElement) fillCertificateInfo(new ContentTimeStampElement(), wrapper.getContentTimeStampingWrapper().getSigningCertificate(), null));
                }
                if (wrapper.getTime() != null) {
                    signatureElement.setSigningTime(new SigningTimeElement(DateUtils.format(wrapper.getTime())));
                }
                if (wrapper.getRevocationInfo() != null) {
                    signatureElement.setRevocationInfo(wrapper.getRevocationInfo());
                }
                if (wrapper.getCommitmentType() != null) {
                    CommitmentType ct = wrapper.getCommitmentType();
                    CommitmentTypeElement commitmentTypeElement = new CommitmentTypeElement();
                    commitmentTypeElement.setValue(ct.toString());
                    signatureElement.setCommitmentType(commitmentTypeElement);
                }
                // A warnings element is created only for a non-empty list, so an empty list adds
                // nothing to the report.
                if (wrapper.getWarningsList() != null
                        && !wrapper.getWarningsList().isEmpty()) {
                    WarningsElement warningsList = new WarningsElement();
                    for (int idx = 0; idx < wrapper.getWarningsList().size(); ++idx) {
                        // Every list entry is cast to String, so an entry of any other type fails
                        // here and ends in the level 3 status.
                        warningsList.addWarning(new WarningElement((String) wrapper.getWarningsList().get(idx)));
                    }
                    signatureElement.setWarnings(warningsList);
                }
                // A null or empty signing reason is left out of the report.
                if (wrapper.getSigningReason() != null
                        && !wrapper.getSigningReason().isEmpty()) {
                    signatureElement.setSigningReason(new SigningReasonElement(wrapper.getSigningReason()));
                }
                String claimedRole;
                // A null or empty claimed role is left out of the report.
                if ((claimedRole = wrapper.getXadesClaimedRole()) != null) {
                    if (!claimedRole.isEmpty()) {
                        ClaimedRoleElement claimedRoleElement = new ClaimedRoleElement();
                        claimedRoleElement.setValue(wrapper.getXadesClaimedRole());
                        signatureElement.setClaimedRole(claimedRoleElement);
                    }
                }
            }
        } catch (EngineException ex) {
            // Any failure while filling the element replaces the caller's status with level 3, so
            // the element is still returned with whatever was set before the exception.
            status = new Tupple<ReportMessage, ErrorLocation>(
                    new ReportMessage(MessageManagerLib.getMessage(messageKeys[46]), 3),
                    new ErrorLocation(ex.getMessage(), ex.getCode()));
        } catch (Exception ex) {
            // Exceptions that are not EngineException carry no code of their own, so the fixed
            // code 2999 is reported for them.
            status = new Tupple<ReportMessage, ErrorLocation>(
                    new ReportMessage(MessageManagerLib.getMessage(messageKeys[46]), 3),
                    new ErrorLocation(ex.getMessage(), 2999));
        }
        // The status is applied after the try block so that it is set whether filling succeeded or
        // failed.
        signatureElement.setStatus(status.getValue1());
        signatureElement.setError(status.getValue2());
        // Attributes are read outside the try block, so a failure here is not turned into a level
        // 3 status and propagates to the caller.
        if (wrapper != null) {
            if (wrapper.getAttributes() != null) {
                // the index stays at the array length when no attribute matches
                int atrIdx = wrapper.getAttributes().length;
                // Only the first attribute with a matching name is used and later duplicates are
                // ignored.
                for (int idx = 0; idx < wrapper.getAttributes().length; ++idx) {
                    if (MessageManager.getMessage(messageKeys[84])
                            .equals(wrapper.getAttributes()[idx].getName())) {
                        atrIdx = idx;
                        break;
                    }
                }
                if (atrIdx < wrapper.getAttributes().length) {
                    signatureElement.setAttributeValue(new XmlAttributeValue(wrapper.getAttributes()[atrIdx].getValue()));
                }
                // The index is reset before the second search so that a match from the first
                // search cannot leak into it.
                atrIdx = wrapper.getAttributes().length;
                for (int idx = 0; idx < wrapper.getAttributes().length; ++idx) {
                    if (MessageManager.getMessage(messageKeys[44])
                            .equals(wrapper.getAttributes()[idx].getName())) {
                        atrIdx = idx;
                        break;
                    }
                }
                if (atrIdx < wrapper.getAttributes().length) {
                    signatureElement.setOptionalAttributeValue(new OptionalAttributeValue(wrapper.getAttributes()[atrIdx].getValue()));
                }
            }
        }
        return signatureElement;
    }
}
