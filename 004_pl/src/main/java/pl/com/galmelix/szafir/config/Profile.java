package pl.com.galmelix.szafir.config;

import java.util.UUID;

/**
 * A named set of settings (network, verification, time-stamping, signature, crypto providers).
 * The default profile holds the values that other profiles take where a group is set to use
 * the default configuration.
 */
public class Profile
{
	/**
	 * Each new profile gets its own random uid; only the copy constructor keeps one.
	 */
	private String uid = UUID.randomUUID().toString();
	private String name = null;
	private boolean defaultProfile = false;
	private NetProperties netProperties = new NetProperties();
	private VerificationProperties verificationProperties = new VerificationProperties();
	private TimeStampingProperties timeStampingProperties = new TimeStampingProperties();
	private SignatureProperties signatureProperties = new SignatureProperties();
	private TechComponentProperties techComponentProperties = new TechComponentProperties();

	/**
	 * Only the default profile starts with the default crypto providers.
	 */
	public Profile(String name, boolean defaultProfile)
	{
		this.name = name;
		this.defaultProfile = defaultProfile;
		if (defaultProfile)
		{
			techComponentProperties.setDefaultProp();
		}
	}

	/** A copy: the same uid, copies of every settings group. */
	public Profile(Profile profile)
	{
		// The same uid means the copy and the original count as the same profile.
		uid = profile.uid;
		name = profile.name;
		defaultProfile = profile.defaultProfile;
		// Every group is copied, so editing the copy leaves the original unchanged.
		netProperties = new NetProperties(profile.netProperties);
		verificationProperties = new VerificationProperties(profile.verificationProperties);
		timeStampingProperties = new TimeStampingProperties(profile.timeStampingProperties);
		signatureProperties = new SignatureProperties(profile.signatureProperties);
		techComponentProperties = new TechComponentProperties(profile.techComponentProperties);
	}

	/**
	 * Takes the default profile's current values into the groups set to use the default
	 * configuration.
	 */
	public void update()
	{
		if (timeStampingProperties.isUseDefaultConfig())
		{
			// The flag is already set; it is set again only for what the setter does on true.
			timeStampingProperties.setUseDefaultConfig(true);
		}
		if (techComponentProperties.isUseDefaultConfig())
		{
			techComponentProperties.setUseDefaultConfig(true);
		}
	}

	public String getUid()
	{
		return uid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isDefaultProfile()
	{
		return defaultProfile;
	}

	public NetProperties getNetProperties()
	{
		return netProperties;
	}

	public VerificationProperties getVerificationProperties()
	{
		return verificationProperties;
	}

	/**
	 * This replaces the whole group; a ProfileView made earlier reads the new one.
	 */
	public void setVerificationProperties(VerificationProperties verificationProperties)
	{
		this.verificationProperties = verificationProperties;
	}

	public TimeStampingProperties getTimeStampingProperties()
	{
		return timeStampingProperties;
	}

	public void setTimeStampingProperties(TimeStampingProperties timeStampingProperties)
	{
		this.timeStampingProperties = timeStampingProperties;
	}

	public SignatureProperties getSignatureProperties()
	{
		return signatureProperties;
	}

	public TechComponentProperties getTechComponentProperties()
	{
		return techComponentProperties;
	}

	/**
	 * The name, so that lists of profiles show it.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
