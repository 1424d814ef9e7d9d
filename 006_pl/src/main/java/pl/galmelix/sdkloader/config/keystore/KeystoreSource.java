package pl.galmelix.sdkloader.config.keystore;

import java.io.InputStream;

/**
 * The loader's bundled data, read from beside this class: the keystore of the certificates trusted
 * to sign the SDK's jars and the store of the jars' accepted SHA-256 hashes. A missing resource
 * gives null: an empty keystore then trusts no signer.
 */
public class KeystoreSource {

	private KeystoreSource() {
	}

	/** The keystore of trusted signer certificates. */
	public static InputStream open() {
		return KeystoreSource.class.getResourceAsStream("trusted.keystore");
	}

	/** The serialized default signature store (the list of accepted jar hashes). */
	public static InputStream openStream() {
		return KeystoreSource.class.getResourceAsStream("signatures.store");
	}
}
