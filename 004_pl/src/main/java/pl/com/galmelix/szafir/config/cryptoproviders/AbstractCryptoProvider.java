package pl.com.galmelix.szafir.config.cryptoproviders;

/**
 * A crypto provider of a profile: its display name and whether it is used.
 */
public abstract class AbstractCryptoProvider implements Cloneable
{
	private String displayName = null;
	/**
	 * New providers are in use until they are deselected.
	 */
	private boolean selected = true;

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException ex)
		{
			// This cannot happen, since the class implements Cloneable.
			throw new IllegalStateException(ex);
		}
	}
}
