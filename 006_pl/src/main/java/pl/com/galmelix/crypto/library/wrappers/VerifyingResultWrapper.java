/*
 * Holds the outcome of verifying one signature: result and failure codes, verification time and
 * its source, certificate path, attributes, time-stamp results, warnings and a compressed text
 * report. Verification code fills it through the setters, and readers pull values back through the
 * getters. The only derived value is the certificate type, which reads the signing certificate,
 * the verifying local store and the verification time together, so those three should be set
 * before it is asked for. It also reads the static XML contexts held by SignatureWrapper, so its
 * answer depends on that shared state.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.codec.QualificationStatus;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.ReportCertificateType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.model.Message2;

/**
 * A wrapper with information about the result of signature verifying
 */
public class VerifyingResultWrapper implements Serializable {
	private static final long serialVersionUID = -4018270038512772737L;

	/** Indicates if the signature was qualified */
	private boolean qualified = false;
	
	public boolean isQualified() {
		return qualified;
	}

	public void setQualified(boolean qualified) {
		this.qualified = qualified;
	}
	
	/**
	 * Classifies the signing certificate by combining its purpose code with its qualification
	 * status at the verification time. Each lookup swallows its exception and keeps its default,
	 * so a failing purpose lookup counts as purpose 0 and a failing status lookup counts as not
	 * qualified. Example: purpose 1 with status QUALIFIED gives QUALIFIED_ESEAL, while purpose 1
	 * with any other status gives NONQUALIFIED_ESEAL.
	 */
	public ReportCertificateType getCertificateType() {
		int seal = 0;
		QualificationStatus status = QualificationStatus.QUALIFIED_NON_CONFIRMED;
		boolean nonQualified = false;
		// Without SignatureWrapper's static contexts or a signing certificate, the lookups are
		// skipped and only the qualified flag decides, giving QUALIFIED or NON_DETERMINED.
		if (SignatureWrapper.getXmlContexts() != null && getSigningCertificate() != null) {
			try {
				seal = ASN1Utils.getCertificatePurpose(getSigningCertificate());
			} catch (Exception e) {
			}
			try {
				// Uses the stored local store and getTime(), so both must be set beforehand for a
				// meaningful status.
				status = ASN1Utils.getQualificationStatus(getSigningCertificate(), verifyingLocalStore, getTime());
			} catch (Exception e) {
			}
			try {
				// A personal certificate only changes the answer for purpose 0 without qualified
				// status.
				nonQualified = ASN1Utils.isPersonalCertificate(getSigningCertificate());
			} catch (Exception e) {
			}
			// For purpose 0, a qualified status wins, then the personal-certificate flag,
			// otherwise plain NONQUALIFIED.
			if (seal == 0) {
				if (QualificationStatus.QUALIFIED.equals(status)) {
					return ReportCertificateType.QUALIFIED;
				}
				if (nonQualified) {
					return ReportCertificateType.NONQUALIFIED_OSOBISTY;
				}
				return ReportCertificateType.NONQUALIFIED;
			}
			if (seal == 1) {
				if (QualificationStatus.QUALIFIED.equals(status)) {
					return ReportCertificateType.QUALIFIED_ESEAL;
				}
				return ReportCertificateType.NONQUALIFIED_ESEAL;
			}
			if (seal == 2) {
				if (QualificationStatus.QUALIFIED.equals(status)) {
					return ReportCertificateType.QUALIFIED_WEB;
				}
				return ReportCertificateType.NONQUALIFIED_WEB;
			}
			// Any purpose code other than 0, 1 or 2 cannot be classified, even when the status is
			// QUALIFIED.
			return ReportCertificateType.NON_DETERMINED;
		}
		if (isQualified()) {
			return ReportCertificateType.QUALIFIED;
		}
		return ReportCertificateType.NON_DETERMINED;
	}

	
	/** Data to verify */
	private URI dataToVerify = null;
	
	/** Result code */
	private int result = -1;

	/** Verification time */
	private Date time = null;

	/** Certification path */
	private CertificateInfoWrapper [] certPath = null;

	/** Attributes */
	private AttributesWrapper [] attributes = null;

	/** Signed data */
	private URI signedData = null;

	/** Compressed text report */
	private byte [] textReport = null;

	/** Signature type */
	private SignatureType signatureType = null;

	private TimeStampingResultWrapper timeStampingWrapper = null;

	private TimeStampingResultWrapper contentTimeStampingWrapper = null;
	
	/** Commitment type */
	private CommitmentType commitmentType;

	public CommitmentType getCommitmentType() {
		return commitmentType;
	}

	public void setCommitmentType(CommitmentType commitmentType) {
		this.commitmentType = commitmentType;
	}
	
	private org.mozilla.jss.pkix.cert.Certificate signingCertificate = null;
	
	/** cause of failure */
	private String failureMessage = null;
	
	/**
	 * Kept as text and set separately from the failure message and code.
	 */
	private String stackTrace = null;
	
	/** Time stamp */
	public final static int TIMESOURCE_TIMESTAMP = 0;

	/** System time */
	public final static int TIMESOURCE_SYSTEM_TIME = 1;

	/** Time provided by user */
	public final static int TIMESOURCE_USER_TIME = 2;

	/** Signing time */
	public final static int TIMESOURCE_SIGNING_TIME = 3;
	
	/** Source of the verification time */
	private int timeSource = -1;
	
	/** Failure code */
	private int failCode = -1;
	
	/**
	 * Starts with result, fail code and time source at -1, meaning not yet set; all other state
	 * comes from setters.
	 */
	public VerifyingResultWrapper() {
	}

	public int getFailCode() {
		return failCode;
	}

	public String getFailureMessage() {
		return failureMessage;
	}

	/**
	 * Message and code are always set together, so a later call replaces both.
	 */
	public void setFailureMessage(String failureMessage, int failCode) {
		this.failureMessage = failureMessage;
		this.failCode = failCode;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public TimeStampingResultWrapper getTimeStampingWrapper() {
		return timeStampingWrapper;
	}

	public void setTimeStampingWrapper(
			TimeStampingResultWrapper timeStampingWrapper) {
		this.timeStampingWrapper = timeStampingWrapper;
	}

	/** 
	 * Returns result constant 0 means ok 
	 * 
	 * @return the result
	 */
	public int getResult() {
		return result;
	}

	public URI getDataToVerify() {
		return dataToVerify;
	}

	public void setDataToVerify(URI dataToVerify) {
		this.dataToVerify = dataToVerify;
	}

	/**
	 * @return the attributes
	 */
	public AttributesWrapper[] getAttributes() {
		return attributes;
	}

	public void setAttributes(AttributesWrapper [] attributes) {
		this.attributes = attributes;
	}

	/**
	 * @return the certPath
	 */
	public CertificateInfoWrapper[] getCertPath() {
		return certPath;
	}

	public void setCertPath(CertificateInfoWrapper [] certPath) {
		this.certPath = certPath;
	}

	/**
	 * @return the signedData
	 */
	public URI getSignedData() {
		return signedData;
	}

	public void setSignedData(URI signedData) {
		this.signedData = signedData;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * RESULT_NONE equals the initial value of result, so an untouched wrapper reports no result.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_NOTCOMPLETED = 1;
	public static final int RESULT_FAILURE = 2;
	public static final int RESULT_NONE = -1;

	/**
	 * @return the time
	 */
	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * @return the textReport
	 */
	public String getTextReport() {
		// The report is kept compressed and is decompressed on every call.
		return StringUtil.decompress(textReport);
	}

	public void setTextReport(String textReport) {
		// Stores only the compressed bytes; getTextReport reverses this.
		this.textReport = StringUtil.compress(textReport);
	}

	/**
	 * @return the signatureType
	 */
	public SignatureType getSignatureType() {
		return signatureType;
	}

	public void setSignatureType(SignatureType signatureType) {
		this.signatureType = signatureType;
	}
	
	/** list with signature warnings */
	private List<String> warningsList = new ArrayList<String>();
	
	/**
	 * @return the warningsList
	 */
	public List<String> getWarningsList() {
		// Returns the live list, so changes made by callers are visible in this wrapper.
		return warningsList;
	}

	/**
	 * Appends without checking for duplicates or null, so warnings keep the order in which they
	 * were added.
	 */
	public void addWarning(String warning) {
		this.warningsList.add(warning);
	}

	/** message with the revocation information */
	private Message2 revocationInfo;

	/**
	 * @return the revocationInfo
	 */
	public Message2 getRevocationInfo() {
		return revocationInfo;
	}

	public void setRevocationInfo(Message2 revocationInfo) {
		this.revocationInfo = revocationInfo;
	}

	public int getTimeSource() {
		return timeSource;
	}

	/**
	 * Expected to be one of the TIMESOURCE constants; -1 means the source was never set.
	 */
	public void setTimeSource(int timeSource) {
		this.timeSource = timeSource;
	}

	/**
	 * @return the contentTimeStampingWrapper
	 */
	public TimeStampingResultWrapper getContentTimeStampingWrapper() {
		return contentTimeStampingWrapper;
	}

	public void setContentTimeStampingWrapper(
			TimeStampingResultWrapper contentTimeStampingWrapper) {
		this.contentTimeStampingWrapper = contentTimeStampingWrapper;
	}

	/**
	 * Used only by getCertificateType, for the qualification-status lookup.
	 */
	private LocalStore verifyingLocalStore = null;

	/** Set localstore used in verify */
	public void setVerifyingLocalStore(LocalStore verifyingLocalStore) {
		this.verifyingLocalStore = verifyingLocalStore;
	}

	public LocalStore getVerifyingLocalStore() {
		return verifyingLocalStore;
	}

	/**
	 * Also feeds getCertificateType, so replacing it changes the reported certificate type.
	 */
	public void setSigningCertificate(org.mozilla.jss.pkix.cert.Certificate certificate) {
		signingCertificate = certificate;
	}

	public org.mozilla.jss.pkix.cert.Certificate getSigningCertificate() {
		return signingCertificate;
	}

	private String signingReason = null;
	public String getSigningReason() {
		return signingReason;
	}
	public void setSigningReason(String signingReason) {
		this.signingReason = signingReason;
	}
}
