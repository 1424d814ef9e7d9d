/*
 * Collects the outcome of verifying one signature: a result code, the time used and its source,
 * certificate path, attributes, timestamp results, revocation data, warnings and failure details.
 * Verification code fills it through setters. Only two values are derived: getCertificateType uses
 * the signing certificate, local store and time, and the text report is stored compressed and
 * decompressed on each read.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.galmelix.common.BinaryUtils;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.ReportCertificateType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.element.RevocationData;

public class VerifyingResultWrapper implements Serializable {

	private static final long serialVersionUID = -4018270038512772737L;

	/**
	 * Codes for the result field; RESULT_NONE (-1) is also the field's starting value, so a
	 * wrapper whose setResult never ran reports RESULT_NONE.
	 */
	public final static int RESULT_OK = 0;
	public final static int RESULT_NOTCOMPLETED = 1;
	public final static int RESULT_FAILURE = 2;
	public final static int RESULT_NONE = -1;
	
	private boolean qualified = false;
	
	public boolean isQualified() {
		return qualified;
	}

	public void setQualified(boolean qualified) {
		this.qualified = qualified;
	}
	
	/**
	 * When SignatureWrapper's shared array is non-null and a signing certificate is set,
	 * BinaryUtils decides the type from the certificate, verifyingLocalStore and time. Otherwise
	 * the qualified flag gives QUALIFIED or NON_DETERMINED. The store and time are passed as they
	 * are, so set them before calling.
	 */
	public ReportCertificateType getCertificateType(){

        XmlNodeBase[] helpers = SignatureWrapper.getXmlHelpers();
        if(helpers != null){
            if(this.getSigningCertificate() != null)
                return BinaryUtils.determineCertificateType(this.getSigningCertificate(), verifyingLocalStore, this.getTime());
        }
		if(isQualified())
			return ReportCertificateType.QUALIFIED;		
		else 
			return ReportCertificateType.NON_DETERMINED;
	}

	/**
	 * location of the file verifying
	 */
	private URI dataToVerify = null;

	/**
	 * verification result
	 */
	private int result = -1;

	/**
	 * time of verification
	 */
	private Date time = null;

	/**
	 * container for possible signature certificates path
	 */
	private CertificateInfoWrapper[] certPath = null;

	/**
	 * signature certificate attributes
	 */
	private AttributesWrapper[] attributes = null;

	/**
	 * location of the signed data
	 */
	private URI signedData = null;

	/**
	 * compressed text report of the verification
	 */
	private byte[] textReport = null;

	/**
	 * type of signature
	 */
	private SignatureType signatureType = null;

	/**
	 * The signature timestamp result and the content timestamp result are kept apart and set
	 * through separate setters.
	 */
	private TimeStampingResultWrapper timeStampingWrapper = null;
	private TimeStampingResultWrapper contentTimeStampingWrapper = null;
	private CommitmentType commitmentType;

	public CommitmentType getCommitmentType() {
		return commitmentType;
	}

	public void setCommitmentType(CommitmentType commitmentType) {
		this.commitmentType = commitmentType;
	}

	/**
	 * Signing certificate
	 */
	private org.mozilla.jss.pkix.cert.Certificate signingCertificate = null;
	/**
	 * Failure message
	 */
	private String failureMessage = null;
	/**
	 * Failure stack trace
	 */
	private String stackTrace = null;

	/**
	 * Codes for timeSource; the field starts at -1, which matches none of them until setTimeSource
	 * runs.
	 */
	public final static int TIMESOURCE_TIMESTAMP = 0;
	public final static int TIMESOURCE_SYSTEM_TIME = 1;
	public final static int TIMESOURCE_USER_TIME = 2;
	public final static int TIMESOURCE_SIGNING_TIME = 3;
	private int timeSource = -1;
	/**
	 * Stays -1 until setFailureMessage supplies a code.
	 */
	private int failCode = -1;
	private RevocationData revocationInfo;
	/**
	 * Starts empty and only grows through addWarning; getWarningsList returns this same list, so
	 * callers can also change it directly.
	 */
	private List<String> warningsList = new ArrayList<String>();
	private String signingReason = null;
	private String xadesClaimedRole = null;

	public List<String> getWarningsList() {

		return warningsList;
	}

	public void addWarning(String message) {

		warningsList.add(message);
	}

	public RevocationData getRevocationInfo() {
		return revocationInfo;
	}

	public void setRevocationInfo(RevocationData revocationInfo) {
		this.revocationInfo = revocationInfo;
	}

	private LocalStore verifyingLocalStore = null;

	public void setVerifyingLocalStore(LocalStore store) {
		verifyingLocalStore = store;
	}

	public LocalStore getVerifyingLocalStore() {
		return verifyingLocalStore;
	}

	public int getFailCode() {
		return failCode;
	}

	public String getFailureMessage() {
		return failureMessage;
	}

	/**
	 * The message and code are always set together, so a new message never keeps the code from an
	 * earlier call.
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

	public URI getDataToVerify() {
		return dataToVerify;
	}

	public void setDataToVerify(URI dataToVerify) {
		this.dataToVerify = dataToVerify;
	}

	public AttributesWrapper[] getAttributes() {
		return attributes;
	}

	public void setAttributes(AttributesWrapper[] attributes) {
		this.attributes = attributes;
	}

	public CertificateInfoWrapper[] getCertPath() {
		return certPath;
	}

	public void setCertPath(CertificateInfoWrapper[] certPath) {
		this.certPath = certPath;
	}

	public URI getSignedData() {
		return signedData;
	}

	public void setSignedData(URI signedData) {
		this.signedData = signedData;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * Each call decompresses the stored bytes again, so the plain report is rebuilt on every read.
	 */
	public String getTextReport() {
		return StringUtil.decompress(textReport);
	}

	/**
	 * Only the compressed form from StringUtil.compress is kept; the plain string passed in is not
	 * retained.
	 */
	public void setTextReport(String report) {
		this.textReport = StringUtil.compress(report);
	}

	public SignatureType getSignatureType() {
		return signatureType;
	}

	public void setSignatureType(SignatureType signatureType) {
		this.signatureType = signatureType;
	}

	public int getTimeSource() {
		return timeSource;
	}

	public void setTimeSource(int timeSource) {
		this.timeSource = timeSource;
	}

	public TimeStampingResultWrapper getContentTimeStampingWrapper() {
		return contentTimeStampingWrapper;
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
