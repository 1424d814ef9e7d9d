package pl.com.galmelix.szafir.config;

/**
 * Base of a profile's settings groups: whether the group follows the default profile
 * (setUseDefaultConfig, which subclasses extend to copy the default profile's values).
 */
public abstract class AbstractProperties
{
	/**
	 * False by default, so a new group uses its own values.
	 */
	private boolean useDefaultConfig = false;

	public AbstractProperties()
	{
	}

	public AbstractProperties(AbstractProperties prop)
	{
		// Copies only the flag; subclasses copy their own fields.
		useDefaultConfig = prop.useDefaultConfig;
	}

	public boolean isUseDefaultConfig()
	{
		return useDefaultConfig;
	}

	public void setUseDefaultConfig(boolean useDefaultConfig)
	{
		this.useDefaultConfig = useDefaultConfig;
	}
}
