/*
 * Holds one static NodeBase array that every subclass and KeyCertSelector read through the same
 * static accessors, plus a per-instance enabled flag that starts false.
 */
package pl.com.galmelix.crypto.library.properties;

import pl.com.galmelix.xml.NodeBase;

public abstract class PropertiesBase
{
	private boolean enabled;

	private static NodeBase[] defaults;

	static
	{
		if (getDefaults() != null) setDefaults(new NodeBase[1]);
	}

	public PropertiesBase()
	{
		enabled = false;
	}

	public static void setDefaults(NodeBase[] defaults)
	{
		PropertiesBase.defaults = defaults;
	}

	public static NodeBase[] getDefaults()
	{
		return defaults;
	}
}
