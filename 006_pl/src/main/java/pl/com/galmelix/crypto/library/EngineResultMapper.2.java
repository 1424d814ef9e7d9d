package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.message.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.tsl.TslInfo;
import pl.com.galmelix.tsl.TspService;
import pl.com.galmelix.tsl.TspServiceProvider;
import pl.com.galmelix.util.Tupple;
import pl.com.galmelix.xml.result.ClaimedRoleElement;
import pl.com.galmelix.xml.result.CommitmentTypeElement;
import pl.com.galmelix.xml.result.ElementList;
import pl.com.galmelix.xml.result.ErrorDetail;
import pl.com.galmelix.xml.result.SignatureAttributeIndexed;
import pl.com.galmelix.xml.result.SignatureAttributeValue;
import pl.com.galmelix.xml.result.SignerElement;
import pl.com.galmelix.xml.result.SignerIdElement;
import pl.com.galmelix.xml.result.SigningCertificate;
import pl.com.galmelix.xml.result.SigningReasonElement;
import pl.com.galmelix.xml.result.SigningTimeElement;
import pl.com.galmelix.xml.result.SigningTimeStamp;
import pl.com.galmelix.xml.result.StatusResult;
import pl.com.galmelix.xml.result.TimeStampCertificateElement;
import pl.com.galmelix.xml.result.TslInfoElement;
import pl.com.galmelix.xml.result.timestamp.ContentTimeStampElement;
import pl.com.galmelix.xml.result.tsl.TslContainer;
import pl.com.galmelix.xml.result.tsl.TslIdentityList;
import pl.com.galmelix.xml.result.tsl.TspProviderContainer;
import pl.com.galmelix.xml.result.tsl.TslSchemeName;
import pl.com.galmelix.xml.result.tsl.TspTradeNameElement;
import pl.com.galmelix.xml.result.tsl.TslStatusElement;
import pl.com.galmelix.xml.result.tsl.TslStatusStartElement;
import pl.com.galmelix.xml.result.tsl.TslStatusEndElement;
import pl.com.galmelix.xml.result.tsl.TslPolicyElement;
import pl.com.galmelix.xml.result.tsl.TspNameElement;
import pl.com.galmelix.xml.result.tsl.TspAddressElement;
import pl.com.galmelix.xml.result.tsl.TspEmailElement;
import pl.com.galmelix.xml.result.tsl.TspServiceTypeElement;
import pl.com.galmelix.xml.result.tsl.TspPolicyElement;
import pl.com.galmelix.xml.result.tsl.TspCertificateElement;
import pl.com.galmelix.xml.result.tsl.TspExtensionElement;
import pl.com.galmelix.xml.result.tsl.TspStatusElement;
import pl.com.galmelix.xml.result.tsl.TspServiceContainer;
import pl.com.galmelix.xml.result.tsl.TspServiceHistoryElement;
import pl.com.galmelix.xml.result.tsl.TspServiceNameElement;
import pl.com.galmelix.xml.result.tsl.TspServiceStatusElement;
import pl.com.galmelix.xml.signature.SignatureData;
import pl.com.galmelix.xml.util.XmlHelper;

/**
 * Maps a verification outcome onto the list of result elements. Element order in the list follows
 * the order of the add calls.
 */
public class EngineResultMapper {

    private Settings settings;

    private boolean strictMode;

    private boolean checkingDisabled;

    private boolean allowExpired;

    // Lookup keys for the message managers.
    private static final String[] messageKeys;

    /**
     * Returns the list of signed properties for the signature and its signer.
     *
     * @param signatureData holds the signer details.
     * @param wrapper       verifying result.
     * @param result        the result info.
     * @return the list of signature properties.
     */
    ElementList buildSignedProperties(SignatureData signatureData, VerifyingResultWrapper wrapper,
                                      Tupple<StatusResult, ErrorDetail> result) throws EngineException {

        StatusResult res = result.getValue1();
        ErrorDetail er = result.getValue2();

        ElementList list = new ElementList();
        if (signatureData != null) {
            list.add(new SignerIdElement(XmlHelper.getSignerId(signatureData)));
            list.add(new SignerElement(signatureData.getSigner()));
            boolean commitmentSet = signatureData.getCommitmentType() != null;
            if (commitmentSet) {
                CommitmentTypeElement el = new CommitmentTypeElement();
                el.setValue(signatureData.getCommitmentType().toString());
                list.add(el);
            }

            try {
                // A failure anywhere in this block replaces the incoming status and error detail
                // with status code 3 and a new error. Elements added before the failure stay in
                // the list.
                SigningCertificate certificateElement = (SigningCertificate) buildCertificateElement(
                        new SigningCertificate(), wrapper.getSigningCertificate(), null);
                list.add(certificateElement);
                addCertificateTslInfo(wrapper, list);
                // The time-stamp certificate and its time are added together, and only when a
                // time-stamping wrapper is present.
                if (wrapper != null && wrapper.getTimeStampingWrapper() != null) {
                    TimeStampCertificateElement element = (TimeStampCertificateElement) buildCertificateElement(
                            new TimeStampCertificateElement(),
                            wrapper.getTimeStampingWrapper().getSigningCertificate(), null);
                    list.add(element);
                    SigningTimeElement elementTime = new SigningTimeElement();
                    elementTime.setValue(DateUtils.format(wrapper.getTimeStampingWrapper().getTime()));
                    list.add(elementTime);
                }
                // Null and empty reasons are both skipped, so no empty reason element is ever
                // written.
                if (wrapper != null && wrapper.getSigningReason() != null && !wrapper.getSigningReason().isEmpty()) {
                    list.add(new SigningReasonElement(wrapper.getSigningReason()));
                }
                if (wrapper != null && wrapper.getXadesClaimedRole() != null && !wrapper.getXadesClaimedRole().isEmpty()) {
                    ClaimedRoleElement element = new ClaimedRoleElement();
                    element.setValue(wrapper.getXadesClaimedRole());
                    list.add(element);
                }
                if (wrapper != null && wrapper.getContentTimeStampingWrapper() != null) {
                    ContentTimeStampElement element = (ContentTimeStampElement) buildCertificateElement(
                            new ContentTimeStampElement(),
                            wrapper.getContentTimeStampingWrapper().getSigningCertificate(), null);
                    list.add(element);
                }
                // The signing time stamp is written from wrapper.getTime() whenever a wrapper
                // exists, whether or not a time-stamping wrapper is present.
                if (wrapper != null) {
                    list.add(new SigningTimeStamp(DateUtils.format(wrapper.getTime())));
                }
                // wrapper is dereferenced here without the null checks used above. A null wrapper
                // lands in the generic catch and yields code 2999.
                if (wrapper.getRevocationInfo() != null) {
                    list.add(wrapper.getRevocationInfo());
                }
            } catch (EngineException e) {
                res = new StatusResult(MessageManagerLib.getMessage(messageKeys[60]), 3);
                er = new ErrorDetail(e.getMessage(), e.getCode());
            } catch (Exception e) {
                res = new StatusResult(MessageManagerLib.getMessage(messageKeys[82]), 3);
                er = new ErrorDetail(e.getMessage(), 2999);
            }
        }

        // Status and error always follow the signer elements. When signatureData is null they are
        // the first entries and hold the caller's values unchanged.
        list.add(res);
        list.add(er);

        if (wrapper != null && wrapper.getAttributes() != null) {
            // The array length marks "not found". Only the first attribute whose name matches the
            // message for key 54 is used, and it is written as the non-indexed value.
            int nonIndexedAttrId = wrapper.getAttributes().length;
            for (int i = 0; i < wrapper.getAttributes().length; i++) {
                if (MessageManager.getMessage(messageKeys[54]).equals(wrapper.getAttributes()[i].getName())) {
                    nonIndexedAttrId = i;
                    break;
                }
            }
            if (nonIndexedAttrId < wrapper.getAttributes().length) {
                list.add(new SignatureAttributeValue(wrapper.getAttributes()[nonIndexedAttrId].getValue()));
            }
            // Same search for the message under key 46; its first match is written as the indexed
            // value. One attribute may satisfy both searches.
            int indexedAttrId = wrapper.getAttributes().length;
            for (int i = 0; i < wrapper.getAttributes().length; i++) {
                if (MessageManager.getMessage(messageKeys[46]).equals(wrapper.getAttributes()[i].getName())) {
                    indexedAttrId = i;
                    break;
                }
            }
            if (indexedAttrId < wrapper.getAttributes().length) {
                list.add(new SignatureAttributeIndexed(wrapper.getAttributes()[indexedAttrId].getValue()));
            }
        }
        return list;
    }

    /**
     * Adds a TSL info element only when the first certificate of the path is marked as on the TSL.
     * Other path entries are never looked at.
     */
    private void addCertificateTslInfo(VerifyingResultWrapper wrapper, ElementList list) {
        CertificateInfoWrapper[] certPath = wrapper.getCertPath();
        // Each condition guards the next: a null or empty path, or a null first entry, adds
        // nothing.
        if (certPath != null && certPath.length > 0 && certPath[0] != null && certPath[0].isOnTSL()) {
            TslInfoElement tslInfoElement = new TslInfoElement();

            CertificateInfoWrapper certificateInfoWrapper = wrapper.getCertPath()[0];
            TslInfo tslInfoWrapper = certificateInfoWrapper.getTslInfoWrapper();

            // Without TSL info the element is added empty
            if (tslInfoWrapper != null) {
                TslContainer tslContainer = new TslContainer();
                TslIdentityList tslIdentityList = new TslIdentityList();
                tslIdentityList.add(new TslSchemeName(tslInfoWrapper.getSchemeName()));
                tslIdentityList.add(new TslStatusElement(tslInfoWrapper.getStatus()));
                tslIdentityList.add(new TslStatusStartElement(tslInfoWrapper.getStatusStart()));
                tslIdentityList.add(new TslStatusEndElement(tslInfoWrapper.getStatusEnd()));
                tslIdentityList.add(new TslPolicyElement(tslInfoWrapper.getPolicy()));
                tslContainer.add(tslIdentityList);

                TspServiceProvider tspServiceProviderWrapper = certificateInfoWrapper.getTspServiceProviderWrapper();
                // The provider wrapper is used without a null check, so a certificate with TSL
                // info but no provider makes this throw. The caller turns that into a status with
                // code 3 or 2999.
                TspService tspService = tspServiceProviderWrapper.getService();
                TspProviderContainer tspProviderContainer = new TspProviderContainer();
                tspProviderContainer.add(new TspNameElement(tspService.getName()));
                // Concatenating with an empty string turns a null trade name into the text "null"
                // instead of passing null on.
                tspProviderContainer.add(new TspTradeNameElement(tspService.getTradeName() + ""));
                tspProviderContainer.add(new TspAddressElement(tspService.getAddress()));
                tspProviderContainer.add(new TspEmailElement(tspService.getEmail()));
                tspProviderContainer.add(new TspServiceTypeElement(tspService.getServiceType()));
                tspProviderContainer.add(new TspPolicyElement(tspService.getPolicy()));
                tspProviderContainer.add(new TspStatusElement(tspService.getStatus()));
                tspProviderContainer.add(new TspCertificateElement(tspService.getCertificate()));
                tspProviderContainer.add(new TspExtensionElement(tspService.getExtension()));
                tspProviderContainer.add(tspService.getDetails());

                TspServiceContainer tspServiceContainer = new TspServiceContainer();
                tspServiceContainer.add(new TspServiceNameElement(tspServiceProviderWrapper.getServiceName()));
                tspServiceContainer.add(new TspServiceStatusElement(tspServiceProviderWrapper.getServiceStatus()));
                tspServiceContainer.add(new TspServiceHistoryElement(tspServiceProviderWrapper.getServiceHistory()));
                tspServiceContainer.add(tspProviderContainer);

                tslContainer.add(tspServiceContainer);
                tslInfoElement.add(tslContainer);
            }
            list.add(tslInfoElement);
        }
    }

}
