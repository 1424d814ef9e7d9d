package pl.com.galmelix.xml.model2;

/**
 * The transform that {@link CryptoMethod#createMethod} makes for the one algorithm that writes
 * nothing (in no part; written from that caller, as 001's {@code xml.signature.NullSigner}).
 */
public class RawMethod extends CryptoMethod {

	@Override
	public byte[] signWith(String aNodeName, String aMethod, String aKeyName) {
		// Null, not an empty array, stands for nothing written, so callers must allow for it.
		return null;
	}

	@Override
	public byte[] writeAttribute(String aNodeName, String aKeyName) {
		return null;
	}
}
