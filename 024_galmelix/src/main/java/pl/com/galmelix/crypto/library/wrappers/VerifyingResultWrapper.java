/*
 * Carries the outcome of verifying one signature. It holds result and failure codes, the time used
 * and where it came from, the certificate path and attributes, timestamp results, revocation info,
 * warnings, the signing certificate and the local store used, plus a text report kept compressed.
 * Almost every member is a plain accessor. getCertificateType is the one with logic: it asks
 * AttributeBuilder when SignatureWrapper's shared accumulating flag is off and a certificate is
 * present, and otherwise falls back to the qualified flag.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.galmelix.certificate.AttributeBuilder;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.ReportCertificateType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.crypto.RevocationInfo;

public class VerifyingResultWrapper implements Serializable {
	private URI dataToVerify = null;
	/**
	 * Holds one of the RESULT_* codes and starts at -1, which is RESULT_NONE, until setResult is
	 * called.
	 */
	private int result = -1;
	private java.util.Date time = null;
	private CertificateInfoWrapper[] certPath = null;
	private AttributesWrapper[] attributes = null;
	private URI signedData = null;
	private byte[] textReport = null;
	private SignatureType signatureType = null;
	private TimeStampingResultWrapper timeStampingWrapper = null;
	private TimeStampingResultWrapper contentTimeStampingWrapper = null;
	private CommitmentType commitmentType;
	public CommitmentType getCommitmentType() {
		return commitmentType;
	}

	public void setCommitmentType(CommitmentType commitmentType) {
		this.commitmentType = commitmentType;
	}

	private org.mozilla.jss.pkix.cert.Certificate signingCertificate = null;
	private boolean qualified = false;
	private String failureMessage = null;
	private String stackTrace = null;

	/**
	 * Codes for timeSource, which starts at -1, matching none of them, until setTimeSource is
	 * called.
	 */
	public static final int TIMESOURCE_TIMESTAMP = 0;
	public static final int TIMESOURCE_SYSTEM_TIME = 1;
	public static final int TIMESOURCE_USER_TIME = 2;
	public static final int TIMESOURCE_SIGNING_TIME = 3;
	private int timeSource = -1;
	public static final int RESULT_OK = 0;
	public static final int RESULT_NOTCOMPLETED = 1;
	public static final int RESULT_FAILURE = 2;
	public static final int RESULT_NONE = -1;
	/**
	 * Starts at -1 and changes only through setFailureMessage, which always sets it together with
	 * the message.
	 */
	private int failCode = -1;

	private static final long serialVersionUID = -4018270038512772737L;
	private RevocationInfo revocationInfo;
	/**
	 * Created eagerly, so addWarning needs no null check. getWarningsList returns this live list,
	 * not a copy.
	 */
	private List<String> warningsList = new ArrayList<String>();
	private String signingReason = null;
	private String xadesClaimedRole = null;

	public List<String> getWarningsList() {
		return warningsList;
	}

	public void addWarning(String warning) {
		warningsList.add(warning);
	}

	public RevocationInfo getRevocationInfo() {
		return revocationInfo;
	}

	public void setRevocationInfo(RevocationInfo revocationInfo) {
		this.revocationInfo = revocationInfo;
	}
	private LocalStore verifyingLocalStore = null;

	public void setVerifyingLocalStore(LocalStore lst) {
		this.verifyingLocalStore = lst;
	}

	public LocalStore getVerifyingLocalStore() {
		return this.verifyingLocalStore;
	}

	/**
	 * przekazuje kod bledu
	 */
	public int getFailCode() {
		return failCode;
	}

	public String getFailureMessage() {
		return failureMessage;
	}

	/**
	 * Ustawia komunikat bledu
	 * 
	 * @param failureMessage
	 * @param failCode
	 */
	public void setFailureMessage(String failureMessage, int failCode) {
		// Setting both in one call keeps the message and its code paired.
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

	public URI getDataToVerify() {
		return this.dataToVerify;
	}

	public void setDataToVerify(URI dataToVerify) {
		this.dataToVerify = dataToVerify;
	}

	public AttributesWrapper[] getAttributes() {
		return this.attributes;
	}

	public void setAttributes(AttributesWrapper[] attributes) {
		this.attributes = attributes;
	}

	public CertificateInfoWrapper[] getCertPath() {
		return this.certPath;
	}

	public void setCertPath(CertificateInfoWrapper[] certPath) {
		this.certPath = certPath;
	}

	public URI getSignedData() {
		return this.signedData;
	}

	public void setSignedData(URI signedData) {
		this.signedData = signedData;
	}

	public int getResult() {
		return this.result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public java.util.Date getTime() {
		return this.time;
	}

	public void setTime(java.util.Date time) {
		this.time = time;
	}

	public String getTextReport() {
		// The report is stored as compressed bytes, and each call decompresses them again through
		// StringUtil.
		return StringUtil.decompress(this.textReport);
	}

	public void setTextReport(String textReport) {
		// Compressed as soon as it is set, so only the byte form is held in the field.
		this.textReport = StringUtil.compress(textReport);
	}

	public SignatureType getSignatureType() {
		return this.signatureType;
	}

	public void setSignatureType(SignatureType signatureType) {
		this.signatureType = signatureType;
	}

	public int getTimeSource() {
		return this.timeSource;
	}

	public void setTimeSource(int timeSource) {
		this.timeSource = timeSource;
	}

	public TimeStampingResultWrapper getContentTimeStampingWrapper() {
		return this.contentTimeStampingWrapper;
	}

	public void setContentTimeStampingWrapper(
			TimeStampingResultWrapper contentTimeStampingWrapper) {
		this.contentTimeStampingWrapper = contentTimeStampingWrapper;
	}

	public void setSigningCertificate(
			org.mozilla.jss.pkix.cert.Certificate signingCertificate) {
		this.signingCertificate = signingCertificate;
	}

	public org.mozilla.jss.pkix.cert.Certificate getSigningCertificate() {
		return signingCertificate;
	}

	public boolean isQualified() {
		return qualified;
	}

	public void setQualified(boolean qualified) {
		this.qualified = qualified;
	}

	public ReportCertificateType getCertificateType() {
		// Reads the static flag shared with SignatureWrapper, so its current value, set elsewhere,
		// decides which branch runs.
		final boolean o2o3 = SignatureWrapper.isNotAccumulating();
		if (o2o3){
			if (getSigningCertificate() != null){
				// The certificate, the verifying local store and the verification time are passed
				// as they are, even when the store or time was never set.
				return AttributeBuilder.determineCertificateType(getSigningCertificate(), verifyingLocalStore, getTime());
			} 
		}
		// Fallback path. For example, with the flag on and qualified true, QUALIFIED is returned
		// even when a certificate is set. With qualified left at its default false, NON_DETERMINED
		// is returned.
		if (isQualified())
			return ReportCertificateType.QUALIFIED;
		else
			return ReportCertificateType.NON_DETERMINED;
	}

	public String getSigningReason() {
		return signingReason;
	}

	public void setSigningReason(String signingReason) {
		this.signingReason = signingReason;
	}

	public String getXadesClaimedRole() {
		return xadesClaimedRole;
	}

	public void setXadesClaimedRole(String xadesClaimedRole) {
		this.xadesClaimedRole = xadesClaimedRole;
	}

}
