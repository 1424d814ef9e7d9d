package pl.com.galmelix.szafir.config;

/**
 * Read-only view of a profile's signature settings: the signature policy's identifier and the
 * hash of its policy file.
 */
public interface SignaturePropertiesView
{
	/**
	 * In SignatureProperties, either value is null where nothing was entered.
	 */
	public abstract String getPolicyID();

	public abstract String getPolicyFileHash();
}
