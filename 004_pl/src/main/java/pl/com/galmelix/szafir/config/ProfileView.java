package pl.com.galmelix.szafir.config;

/**
 * A profile as it is used: each settings group set to use the default configuration is read
 * from the default profile.
 */
public class ProfileView
{
	private final Profile profile;
	private final Profile defaultProfile;

	public ProfileView(Profile profile, Profile defaultProfile)
	{
		this.profile = profile;
		this.defaultProfile = defaultProfile;
	}

	public String getName()
	{
		return profile.getName();
	}

	public NetProperties getNetProperties()
	{
		return pick(profile.getNetProperties(), defaultProfile.getNetProperties());
	}

	public VerificationPropertiesView getVerificationProperties()
	{
		return pick(profile.getVerificationProperties(), defaultProfile.getVerificationProperties());
	}

	public TimeStampingPropertiesView getTimeStampingProperties()
	{
		return pick(profile.getTimeStampingProperties(), defaultProfile.getTimeStampingProperties());
	}

	public SignaturePropertiesView getSignatureProperties()
	{
		return pick(profile.getSignatureProperties(), defaultProfile.getSignatureProperties());
	}

	public TechComponentPropertiesView getTechComponentProperties()
	{
		return pick(profile.getTechComponentProperties(), defaultProfile.getTechComponentProperties());
	}

	/**
	 * The default profile always uses its own values, even with the flag set, since there is
	 * nothing to fall back to.
	 */
	private <T extends AbstractProperties> T pick(T own, T byDefault)
	{
		// The objects returned are live, not copies.
		return own.isUseDefaultConfig() && !profile.isDefaultProfile() ? byDefault : own;
	}
}
