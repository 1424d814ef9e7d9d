/*
 * Collects the outcome of one signing operation for display: the URIs of the signed data and of
 * the signature file, a result code, a time, the certificate path, attributes, the time-stamping
 * result, a text report and failure details. Each field has its own setter, and the class does no
 * checks. Arrays and other objects are kept and returned by reference. The text report is held as
 * UTF-8 bytes and turned back into text each time it is read.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.net.URI;
import java.util.Date;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.util.StringUtil;

/**
 * Signature operation result information. Result is a readable (useful for displaying) information wrapper.
 * Provides additional text information (report).
 */
public class SigningResultWrapper implements Serializable {

	private static final long serialVersionUID = 9086732279994031037L;

	/**
	 * Values for the result field. The field starts at -1, the same value as RESULT_NONE, until
	 * setResult is called.
	 */
	public static final int RESULT_QUALIFIED = 0;

	public static final int RESULT_NONQUALIFIED = 1;

	public static final int RESULT_FAILURE = 2;

	/**
	 * The result is unspecified
	 */
	public static final int RESULT_NONE = -1;

	private URI dataToSign = null;

	private int result = -1;

	private Date time = null;

	private CertificateInfoWrapper[] certPath = null;

	private AttributesWrapper[] attributes = null;

	private URI signatureFile = null;

	private byte[] textReport = null;

	private SignatureType signatureType = null;

	private TimeStampingResultWrapper timeStampingWrapper = null;

	private String stackTrace = null;

	private String failMessage = null;

	/**
	 * Stays -1 until setFailMessage is called; that method sets the message and the code together,
	 * so they never come from different calls.
	 */
	private int failCode=-1;

	/**
	 * @return the failCode
	 */
	public int getFailCode() {
		return failCode;
	}

	/**
	 * @return the failMessage
	 */
	public String getFailMessage() {
		return failMessage;
	}

	/**
	 * @param failMessage the failMessage to set
	 * @param code the failCode to set
	 */
	public void setFailMessage(String failMessage,int code) {
		this.failMessage = failMessage;
		this.failCode=code;
	}

	/**
	 * @return the stackTrace
	 */
	public String getStackTrace() {
		return stackTrace;
	}

	/**
	 * @param stackTrace the stackTrace to set
	 */
	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public TimeStampingResultWrapper getTimeStampingWrapper() {
		return timeStampingWrapper;
	}

	public void setTimeStampingWrapper(TimeStampingResultWrapper timeStampingWrapper) {
		this.timeStampingWrapper = timeStampingWrapper;
	}

	/**
	 * Get dataToSign
	 * @return dataToSign
	 */
	public URI getDataToSign() {
		return dataToSign;
	}

	public void setDataToSign(URI dataToSign) {
		this.dataToSign = dataToSign;
	}

	public AttributesWrapper[] getAttributes() {
		return attributes;
	}

	public void setAttributes(AttributesWrapper[] attributes) {
		this.attributes = attributes;
	}

	public CertificateInfoWrapper[] getCertPath() {
		// Returns the stored array itself, so changes to its elements show through this wrapper.
		return certPath;
	}

	public void setCertPath(CertificateInfoWrapper[] certPath) {
		this.certPath = certPath;
	}

	public URI getSignatureFile() {
		return signatureFile;
	}

	public void setSignatureFile(URI signatureFile) {
		this.signatureFile = signatureFile;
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

	public String getTextReport() {
		// Rebuilt from the stored bytes through StringUtil.toString on every call.
		return StringUtil.toString(textReport);
	}

	public void setTextReport(String report) {
		// A null report stores null; any other report is kept as its UTF-8 bytes.
		textReport = report == null ? null : report.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	public SignatureType getSignatureType()
	{
		return signatureType;
	}

	public void setSignatureType(SignatureType signatureType) {
		this.signatureType = signatureType;
	}
}
