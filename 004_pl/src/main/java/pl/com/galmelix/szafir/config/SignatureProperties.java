package pl.com.galmelix.szafir.config;

/**
 * A profile's signature settings: the signature policy's identifier and the hash of its file.
 */
public class SignatureProperties extends AbstractProperties implements SignaturePropertiesView
{
	private String policyID = null;
	private String policyFileHash = null;

	public SignatureProperties()
	{
	}

	public SignatureProperties(SignatureProperties prop)
	{
		super(prop);
		policyID = prop.policyID;
		policyFileHash = prop.policyFileHash;
	}

	@Override
	public String getPolicyID()
	{
		return policyID;
	}

	public void setPolicyID(String policyID)
	{
		// Blank input is stored as null.
		this.policyID = getValue(policyID);
	}

	@Override
	public String getPolicyFileHash()
	{
		return policyFileHash;
	}

	public void setPolicyFileHash(String policyFileHash)
	{
		this.policyFileHash = getValue(policyFileHash);
	}

	/** A value as entered: trimmed, and null where nothing is left. */
	protected String getValue(String value)
	{
		if (value == null)
		{
			return null;
		}
		String result = value.trim();
		return result.length() == 0 ? null : result;
	}
}
