/*
 * Holds one signature's signed content as either raw bytes or a text value, together with the
 * processor that created it.
 */
package pl.com.galmelix.crypto.library.simple;

class VerificationProcessor$SignedDataWrapper {
	final VerificationProcessor processor;
	/**
	 * Each constructor sets only one of data or text, leaving the other null.
	 */
	byte[] data = null;
	String text = null;
	
	VerificationProcessor$SignedDataWrapper(VerificationProcessor processor, byte[] data) {
		this.processor = processor;
		this.data = data;
	}
	VerificationProcessor$SignedDataWrapper(VerificationProcessor processor, String text) {
		this.processor = processor;
		this.text = text;
	}
}
