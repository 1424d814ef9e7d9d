/*
 * Carries the outcome of an encryption or decryption: a status code from the RESULT_ constants,
 * failure details as strings, the key and certificate info used for decrypting, and a list of
 * recipient issuer-and-serial entries. Callers fill it through the setters and addRecipientInfo,
 * then read it back through the getters.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.util.ArrayList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * Enc/Dec result
 *
 */
public class EncryptingResultWrapper implements Serializable{

	private static final long serialVersionUID = -9012264773769984068L;
	
	/**
	 * undefined result
	 */
	public static final int RESULT_UNDEFINED= -1;
	/**
	 * success
	 */
	public static final int RESULT_SUCCESS= 0; 
	/**
	 * operation fail
	 */
	public static final int RESULT_FAILURE= 1;
	/**
	 * partial success
	 */
	public static final int RESULT_PARTIAL= 2; 
	/**
	 * Stays RESULT_UNDEFINED (-1) until setResult is called; setResult accepts any int, not only
	 * the four constants.
	 */
	private int result= RESULT_UNDEFINED;
	private String stackTrace= null;
	private String failMessage= null;
	private KeyCertInfo decryptingKeyCertInfo=null;
	/**
	 * Created empty for each instance, so addRecipientInfo never meets a null list; duplicate and
	 * null entries are kept.
	 */
	private ArrayList<IssuerAndSerialNumberWrapper> recipientInfos= new ArrayList<IssuerAndSerialNumberWrapper>();
	public void setResult(int result) {
		this.result = result;
	}
	public int getResult() {
		return result;
	}
	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}
	public String getStackTrace() {
		return stackTrace;
	}
	public void setFailMessage(String failMessage) {
		this.failMessage = failMessage;
	}
	public String getFailMessage() {
		return failMessage;
	}
	public void setDecryptingKeyCertInfo(KeyCertInfo decryptingKeyCertInfo) {
		this.decryptingKeyCertInfo = decryptingKeyCertInfo;
	}
	public KeyCertInfo getDecryptingKeyCertInfo() {
		return decryptingKeyCertInfo;
	}
	/**
	 * adds a recipient to the list of recipient infos
	 * @param recipientWrapper recipient issuer and serial number
	 */
	public void addRecipientInfo(IssuerAndSerialNumberWrapper recipientWrapper) {
		this.recipientInfos .add(recipientWrapper);
	}
	/**
	 * 
	 * @return List of IssuerAndSerialNumberWrapper
	 */
	public ArrayList<IssuerAndSerialNumberWrapper> getRecipientInfos() {
		// Returns the live list itself, so changes the caller makes show up in this result.
		return recipientInfos;
	}
	
}
