/*
 * Pairs a SignatureWrapper with a signature value string; both are fixed at construction because
 * only getters exist.
 */
package pl.com.galmelix.crypto.library.wrappers;

public class CounterSignatureWrapper {
	
	private SignatureWrapper signatureWrapper;
	private String signatureValue;
	/**
	 * Either argument may be null; each is stored as given.
	 */
	public CounterSignatureWrapper(SignatureWrapper signatureWrapper,
			String signatureValue) {
		super();
		this.signatureWrapper = signatureWrapper;
		this.signatureValue = signatureValue;
	}
	public String getSignatureValue() {
		return signatureValue;
	}
	public SignatureWrapper getSignatureWrapper() {
		return signatureWrapper;
	}
	

}
