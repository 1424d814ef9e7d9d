package pl.com.galmelix.xml.elements3;

/**
 * The method without parameters that XmlEncryptionMethod.forAlgorithm picks for the plain
 * algorithm: it writes nothing of its own (as the null transforms of the other parts do).
 */
public class PlainEncryptionMethod extends XmlEncryptionMethod {

	/**
	 * This returns null, not an empty array, so whatever writes these bytes has to allow for null.
	 */
	@Override
	public byte[] encodeRequest(String prefix, String spaces) {
		return null;
	}

	@Override
	public byte[] encodeRequestWithKey(String prefix, String spaces, String challenge) {
		// The challenge is ignored as well.
		return null;
	}
}
