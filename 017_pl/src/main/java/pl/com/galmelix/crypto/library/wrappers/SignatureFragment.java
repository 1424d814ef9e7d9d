package pl.com.galmelix.crypto.library.wrappers;

/** A signature found by its URI fragment, with the digest of its signature value. */
public class SignatureFragment {

	/**
	 * Both fields are set once at construction, and nothing checks either for null.
	 */
	private final SignatureWrapper signature;
	private final String digest;

	public SignatureFragment(SignatureWrapper signature, String digest) {
		this.signature = signature;
		this.digest = digest;
	}

	public SignatureWrapper getSignature() {
		return signature;
	}

	public String getDigest() {
		return digest;
	}
}
