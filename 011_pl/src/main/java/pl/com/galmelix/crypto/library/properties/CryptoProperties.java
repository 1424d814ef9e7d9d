package pl.com.galmelix.crypto.library.properties;

/**
 * The properties the settings hand to the batch export (ValidatingAdapter, 004's ExportAdapter):
 * the one value a settings entry holds (its toProperties).
 */
public class CryptoProperties extends BaseProperties {

	private String value;

	/**
	 * Holds a single value: each call replaces the last, null included.
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
