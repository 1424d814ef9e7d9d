package pl.com.galmelix.szafir.config;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * The whole configuration as it is saved: global parameters, the default profile, the user
 * profiles and the uid of the active one. A new one holds the start-up defaults.
 */
public class ApplicationConfig
{
	private GlobalParameters globalParams = new GlobalParameters();
	private Profile defaultProfile;
	private List<Profile> userProfiles = new ArrayList<Profile>();
	private String activeProfileUID;

	public ApplicationConfig()
	{
		// The default profile is active from the start, so activeProfileUID always names some
		// profile in a fresh config.
		defaultProfile = new Profile(ResourceManager.getString(ApplicationConfig.class, "defaultProfile.name"), true);
		activeProfileUID = defaultProfile.getUid();
	}

	public GlobalParameters getGlobalParams()
	{
		return globalParams;
	}

	public Profile getDefaultProfile()
	{
		return defaultProfile;
	}

	/** Only a profile marked as the default one takes its place. */
	public boolean setDefaultProfile(Profile profile)
	{
		// A null profile or a non-default one is refused and the current default is kept.
		if (profile == null || !profile.isDefaultProfile())
		{
			return false;
		}
		defaultProfile = profile;
		return true;
	}

	public List<Profile> getUserProfiles()
	{
		// The live list, so changes to it change the configuration.
		return userProfiles;
	}

	public String getActiveProfileUID()
	{
		return activeProfileUID;
	}

	public void setActiveProfileUID(String activeProfileUID)
	{
		// Not checked against any existing profile uid.
		this.activeProfileUID = activeProfileUID;
	}
}
