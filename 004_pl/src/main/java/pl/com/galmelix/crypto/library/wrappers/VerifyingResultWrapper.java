/*
 * Holds the outcome of one signature verification: the result code, the failure message and code,
 * the certificate path, the attributes, the timestamp results, the signing certificate, the time
 * and its source, warnings and revocation info. Verification code fills it through setters and
 * reporting code reads it back. getCertificateType combines the signing certificate, the verifying
 * local store and the time to classify the certificate, but only while the class-wide guard array
 * is non-null. The text report is kept compressed and is unpacked on each read.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.ReportCertificateType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.tasks.RevocationInfo;

/**
 * Klasa przechowująca wszystkie istotne wyniki analizy podpisu
 */
public class VerifyingResultWrapper implements Serializable 
{

	public boolean isQualified() 
	{
		return qualified;
	}

	public void setQualified(boolean qualified) 
	{
		this.qualified = qualified;
	}



	/**
	 * Delegates to ASN1Utils only when the guard array exists and a signing certificate is set,
	 * passing the local store and time as they stand. Otherwise it falls back to the qualified
	 * flag, returning QUALIFIED if set and NON_DETERMINED if not. Because the static block always
	 * creates the array, the fallback is reached when no certificate was set, or after
	 * setGuardArray(null).
	 */
	public ReportCertificateType getCertificateType() 
	{
		
		VerifyingResultWrapper verifyingWrapper=this;
		if(getGuardArray()!=null)
		{

			if(verifyingWrapper.getSigningCertificate()!=null)
			{
				// setVerifyingLocalStore and setTime must be called before this method, or null
				// values are passed to the classifier.
				return  ASN1Utils.determineCertificateType(getSigningCertificate(),verifyingLocalStore,getTime());
			}
		}
		
		
		if(isQualified())	return ReportCertificateType.QUALIFIED;
		return ReportCertificateType.NON_DETERMINED;
	}

	
	private static final long serialVersionUID = -4018270038512772737L;
	/**
	 * Result codes for the result field, which stays RESULT_NONE (-1) until setResult is called.
	 */
	public final static int RESULT_OK = 0;
	public final static int RESULT_NOTCOMPLETED = 1;
	public final static int RESULT_FAILURE = 2;
	public final static int RESULT_NONE = -1;
	private boolean qualified = false;
	private URI dataToVerify = null;
	private int result = RESULT_NONE;
	private Date time = null;
	private CertificateInfoWrapper[] certPath = null;
	private AttributesWrapper[] attributes = null;
	private URI signedData = null;
	/**
	 * Holds the report in the form produced by StringUtil.compress, never as the plain string.
	 */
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
	private String failureMessage = null;
	private String stackTrace = null;
	// time source : signingtime, systemTime, usertime, timestamp

	public final static int TIMESOURCE_TIMESTAMP = 0;
	public final static int TIMESOURCE_SYSTEM_TIME = 1;
	public final static int TIMESOURCE_USER_TIME = 2;
	public final static int TIMESOURCE_SIGNING_TIME = 3;

	private int timeSource = -1;

	/**
	 * Stays -1 until setFailureMessage stores a message together with a code.
	 */
	private int failCode = -1;
	private RevocationInfo revocationInfo;
	
	public VerifyingResultWrapper() 
	{

	}


	/**
	 * getWarningsList returns this live list, so entries a caller adds or removes change the
	 * wrapper's own warnings.
	 */
	private List<String> warningsList = new ArrayList<String>();
	private String signingReason = null;
	private String xadesClaimedRole = null;
	
	public List<String> getWarningsList() {
		return warningsList;
	}

	public void addWarning(String warning) {
		this.warningsList.add(warning);
	}

	public RevocationInfo getRevocationInfo() {
		return revocationInfo;
	}

	
	
	public void setRevocationInfo(RevocationInfo revocationInfo) {
		this.revocationInfo = revocationInfo;
	}

	/**
	 * Runs once when the class loads and creates a one-element array whose single slot is null.
	 * From then on getGuardArray is non-null for every instance unless it is cleared later.
	 */
	static
	{
		if(getGuardArray()==null)
		{
			NodeHolder[] guardArray  = new NodeHolder[1];
			setGuardArray(guardArray);
		}
		
	}
	
	/**
	 * Read only by getCertificateType, where it is passed to the certificate classifier.
	 */
	private LocalStore verifyingLocalStore = null;
	
	

	
	public void setVerifyingLocalStore(LocalStore localStore) {
		this.verifyingLocalStore = localStore;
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
	 * The message and the code are always replaced together, so a later call overwrites both.
	 */
	public void setFailureMessage(String failureMessage, int code) {
		this.failureMessage = failureMessage;
		this.failCode = code;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public TimeStampingResultWrapper getTimeStampingWrapper() {
		return this.timeStampingWrapper;
	}

	public void setTimeStampingWrapper(TimeStampingResultWrapper timeStampingWrapper) {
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
	 * Decompresses the stored bytes on every call, so repeated reads repeat the work.
	 */
	public String getTextReport() {
		return StringUtil.decompress(textReport);
	}

	/**
	 * Compresses the report at once, so only the compressed bytes are kept and serialized.
	 */
	public void setTextReport(String report) {
		textReport = StringUtil.compress(report);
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

	public void setContentTimeStampingWrapper(TimeStampingResultWrapper clrTimeStampingWrapper) {
		this.contentTimeStampingWrapper = clrTimeStampingWrapper;
	}

	public void setSigningCertificate(org.mozilla.jss.pkix.cert.Certificate cert) {
		this.signingCertificate = cert;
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



	/**
	 * Static, so it is shared by all instances and is not written out when a wrapper is
	 * serialized.
	 */
	private static NodeHolder[] guardArray;

	/**
	 * Replacing the array affects getCertificateType for every instance, and passing null makes
	 * each of them use the qualified-flag fallback.
	 */
	public static void setGuardArray(NodeHolder[] guardArray) {
		VerifyingResultWrapper.guardArray = guardArray;
	}
	
	public static NodeHolder[] getGuardArray() {
		return guardArray;
	}
	


}
