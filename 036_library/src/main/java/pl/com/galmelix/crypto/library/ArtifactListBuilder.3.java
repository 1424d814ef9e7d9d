package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.tsl.TslInfoWrapper;
import pl.com.galmelix.tsl.TspServiceProviderWrapper;
import pl.com.galmelix.tsl.TspServiceWrapper;
import pl.com.galmelix.util.Tupple;
import pl.com.galmelix.xml.naming.SignatureNaming;
import pl.com.galmelix.xml.report.ReportElement;
import pl.com.galmelix.xml.report.ReportMessage;
import pl.com.galmelix.xml.report.XmlAttributeValue;
import pl.com.galmelix.xml.report.CommitmentTypeElement;
import pl.com.galmelix.xml.report.OptionalAttributeValue;
import pl.com.galmelix.xml.report.DigestInfoElement;
import pl.com.galmelix.xml.report.TrustServiceListElement;
import pl.com.galmelix.xml.report.ClaimedRoleElement;
import pl.com.galmelix.xml.report.SigningReasonElement;
import pl.com.galmelix.xml.report.EntryNameElement;
import pl.com.galmelix.xml.report.TimeStampTimeElement;
import pl.com.galmelix.xml.report.SigningTimeElement;
import pl.com.galmelix.xml.report.ErrorLocation;
import pl.com.galmelix.xml.report.CertificateElement;
import pl.com.galmelix.xml.report.TimeStampElement;
import pl.com.galmelix.xml.report.content.ContentTimeStampElement;
import pl.com.galmelix.xml.report.tsl.ReportMarker;
import pl.com.galmelix.xml.report.tsl.ReferenceMarker;
import pl.com.galmelix.xml.report.tsl.KeyMarker;
import pl.com.galmelix.xml.report.tsl.ValueMarker;
import pl.com.galmelix.xml.report.tsl.ObjectMarker;
import pl.com.galmelix.xml.report.tsl.TspServiceCertInfo;
import pl.com.galmelix.xml.report.tsl.TspSchemeInfo;
import pl.com.galmelix.xml.report.tsl.TslSchemeInfo;
import pl.com.galmelix.xml.report.tsl.TslTypeInfo;
import pl.com.galmelix.xml.report.tsl.TslOperatorInfo;
import pl.com.galmelix.xml.report.tsl.TslStatusInfo;
import pl.com.galmelix.xml.report.tsl.TslCountryInfo;
import pl.com.galmelix.xml.report.tsl.TspNameInfo;
import pl.com.galmelix.xml.report.tsl.TspIdInfo;
import pl.com.galmelix.xml.report.tsl.TspTradeNameInfo;
import pl.com.galmelix.xml.report.tsl.TspServiceTypeInfo;
import pl.com.galmelix.xml.report.tsl.TspServiceStatusInfo;
import pl.com.galmelix.xml.report.tsl.TspServiceStatusDateInfo;
import pl.com.galmelix.xml.report.tsl.TspServiceDatesInfo;
import pl.com.galmelix.xml.report.tsl.TspAddressInfo;
import pl.com.galmelix.xml.report.tsl.TspContactInfo;
import pl.com.galmelix.xml.signature.SignatureFile;

public class ArtifactListBuilder {

	private Settings settings;
	private boolean enabled;
	private boolean checked;
	private boolean active;
	private static final String[] messageKeys;
	
	
	ReportElement buildSignedProperties(SignatureFile argSignatureFile,
			VerifyingResultWrapper vrw, Tupple<ReportMessage, ErrorLocation> t) 
			throws EngineException {
		ReportMessage rm = t.getValue1();
		ErrorLocation el = t.getValue2();
		ReportElement ret = new ReportElement();
		if (argSignatureFile != null) {
			String entryName = SignatureNaming.nameOf(argSignatureFile);
			ret.add(new EntryNameElement(entryName));
			ret.add(new DigestInfoElement(argSignatureFile.getDigestInfo()));
			if (argSignatureFile.getCommitmentType() != null) {
				CommitmentType commitmentType = argSignatureFile
						.getCommitmentType();
				CommitmentTypeElement commitmentTypeElement = new CommitmentTypeElement();
				commitmentTypeElement
						.setValue(commitmentType.toString());
				ret.add(commitmentTypeElement);
			}
			// Elements added before a failure stay in the report. The catch blocks only replace
			// the message and location that are appended after this block.
			try {
				CertificateElement certEl;
				certEl = (CertificateElement) buildElement(
						new CertificateElement(), vrw
								.getSigningCertificate(), null);
				ret.add(certEl);
				// TSL details are placed right after the signing certificate, and before the
				// time-stamp elements.
				addTslInfo(vrw, ret);
				if (vrw != null) {
					if (vrw.getTimeStampingWrapper() != null) {
						ret.add((TimeStampElement) buildElement(
								new TimeStampElement(), vrw
										.getTimeStampingWrapper()
										.getSigningCertificate(), null));

						TimeStampTimeElement timeStampTime = new TimeStampTimeElement();
						timeStampTime.setValue(DateUtils.format(vrw
								.getTimeStampingWrapper().getTime()));
						ret.add(timeStampTime);
					}
				}

				if (vrw != null) {
					// The signing reason and the claimed role are added only when they are
					// non-null and non-empty, so an empty string produces no element.
					if (vrw.getSigningReason() != null) {
						if (!vrw.getSigningReason().isEmpty()) {
							SigningReasonElement signingReason = new SigningReasonElement(
									vrw.getSigningReason());
							ret.add(signingReason);
						}
					}
				}

				if (vrw != null) {
					if (vrw.getXadesClaimedRole() != null) {
						if (!vrw.getXadesClaimedRole().isEmpty()) {
							ClaimedRoleElement cre = new ClaimedRoleElement();
							cre.setValue(vrw.getXadesClaimedRole());
							ret.add(cre);
						}
					}
				}

				if (vrw != null) {
					if (vrw.getContentTimeStampingWrapper() != null) {
						ret.add((ContentTimeStampElement) buildElement(
								new ContentTimeStampElement(), vrw
										.getContentTimeStampingWrapper()
										.getSigningCertificate(), null));
					}
				}

				if (vrw != null) {
					ret.add(new SigningTimeElement(DateUtils.format(vrw.getTime())));
				}

				// Revocation info, when present, is added as is after the signing time, so it
				// comes last among the signed-property elements.
				if (vrw.getRevocationInfo() != null)
					ret.add(vrw.getRevocationInfo());
			} catch (EngineException e) {
				// Engine failures keep their own error code in the location. Any other exception
				// is reported with the fixed code 2999, and both use severity 3.
				rm = new ReportMessage(MessageManagerLib
						.getMessage(messageKeys[90]), 3);
				el = new ErrorLocation(e.getMessage(), e.getCode());
			} catch (Exception e) {
				rm = new ReportMessage(MessageManagerLib
						.getMessage(messageKeys[46]), 3);
				el = new ErrorLocation(e.getMessage(), 2999);
			}
		}
		// The message and location are added in every case, including when the signature file is
		// null: either the pair passed in through the tuple or the replacement built by a catch
		// block.
		ret.add(rm);
		ret.add(el);
		if (vrw != null) {
			if (vrw.getAttributes() != null) {
				// Only the first attribute whose name matches the looked-up message is added,
				// because of the break. Any later duplicates are ignored.
				for (int j = 0; j < vrw.getAttributes().length; j++) {
					if (MessageManager.getMessage(messageKeys[47])
							.equals(vrw.getAttributes()[j].getName())) {
						ret.add(new XmlAttributeValue(vrw
								.getAttributes()[j].getValue()));
						break;
					}
				}

				// Same first-match rule as above, applied to the optional attribute. The two loops
				// are independent, so either attribute can be present without the other.
				for (int j = 0; j < vrw.getAttributes().length; j++) {
					if (MessageManager.getMessage(messageKeys[64]).equals(vrw.getAttributes()[j].getName())) {
						if (j < vrw.getAttributes().length)
							ret.add(new OptionalAttributeValue(vrw.getAttributes()[j].getValue()));
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Adds a trust-service-list element only when the first certificate of the path is marked as
	 * on the TSL. Other certificates in the path are never inspected.
	 */
	private void addTslInfo(VerifyingResultWrapper vrw, ReportElement ret) {
		CertificateInfoWrapper[] ciws = vrw.getCertPath();
		if (ciws != null) {
			if (vrw.getCertPath().length > 0) {
				CertificateInfoWrapper ciw = vrw.getCertPath()[0];
				if (ciw != null) {
					if (ciw.isOnTSL()) {
						TrustServiceListElement tslElement = new TrustServiceListElement();
						TslInfoWrapper tsl = ciw.getTslInfoWrapper();
						// When the certificate is on the TSL but has no TSL info, an empty element
						// is still added, so the report records TSL membership without details.
						if (tsl != null) {
							// Key marker: the list's own identity (scheme, type, operator, status,
							// country). The service and provider data go into the report marker
							// below.
							ReferenceMarker referenceMarker = new ReferenceMarker();
							KeyMarker keyMarker = new KeyMarker();
							keyMarker.add(new TslSchemeInfo(tsl.getScheme()));
							keyMarker.add(new TslTypeInfo(tsl.getType()));
							keyMarker.add(new TslOperatorInfo(tsl.getOperator()));
							keyMarker.add(new TslStatusInfo(tsl.getStatus()));
							keyMarker.add(new TslCountryInfo(tsl.getCountry()));
							referenceMarker.add(keyMarker);
							
							TspServiceProviderWrapper tspsw = ciw.getTspServiceProviderWrapper();
							TspServiceWrapper tsw = tspsw.getService();
							ValueMarker valueMarker = new ValueMarker();
							valueMarker.add(new TspNameInfo(tsw.getName()));
							// The id is converted to text by string concatenation before wrapping.
							valueMarker.add(new TspIdInfo(""+ tsw.getId()));
							valueMarker.add(new TspTradeNameInfo(tsw.getTradeName()));
							valueMarker.add(new ObjectMarker(tsw.getServiceObject()));
							valueMarker.add(new TspServiceCertInfo(tsw.getCertificate(), tsw.getCertificateDetails()));
							valueMarker.add(new TspServiceTypeInfo(tsw.getServiceType()));
							valueMarker.add(new TspServiceStatusInfo(tsw.getServiceStatus()));
							valueMarker.add(new TspServiceStatusDateInfo(tsw.getStatusDate()));
							valueMarker.add(new TspServiceDatesInfo(tsw.getDates()));
							valueMarker.add(tsw.getAdditionalInfo());
							// The report marker nests the provider's name, address and contact,
							// followed by the service value marker. The reference marker then
							// holds the key marker followed by this report marker.
							ReportMarker reportMarker = new ReportMarker();
							reportMarker.add(new TspSchemeInfo(tspsw.getName()));
							reportMarker.add(new TspAddressInfo(tspsw.getAddress()));
							reportMarker.add(new TspContactInfo(tspsw.getContact()));
							reportMarker.add(valueMarker);
							referenceMarker.add(reportMarker);
							tslElement.add(referenceMarker);
						}
						ret.add(tslElement);
					}
				}
			}
		}
	}
}
