/*
 * Base state for items found on a token: label, sequence number, description and enabled/sensitive
 * flags, plus an item type that subclasses assign. One static option array is shared by every
 * instance, and its null or non-null state decides how getDescription returns the text.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import pl.com.galmelix.xml.XmlBase;

/**
 * Generic token object
 *
 */
public abstract class TokenObject {
	/**
	 * Package-private so subclass constructors in this package can set it; it stays null until
	 * they do.
	 */
	ItemType type;

	private String label;
	private Long sequenceNumber;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(Long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	private String description;
	private boolean enabled;
	private boolean sensitive;

	/**
	 * Static, so a single setXmlOptions call changes getDescription for all instances at once.
	 */
	private static XmlBase[] xmlOptions = null;

	static {
		if (getXmlOptions() != null) {
			XmlBase[] options = new XmlBase[4];
			setXmlOptions(options);
		}
	}

	{
		description = "";
		enabled = false;
		sensitive = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public ItemType getType() {
		return type;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		XmlBase[] opts = getXmlOptions();
		String retval = this.description;
		// With no options, null becomes "" and padding is trimmed, e.g. "  key  " gives "key";
		// otherwise the stored text, even null, is returned unchanged.
		if (opts == null) {
			if (retval != null) {
				retval = this.description;
				retval = retval.trim();
			} else {
				retval = "";
			}
		}
		return retval;
	}

	/**
	 * @param description
	 *            The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return Returns the sensitive.
	 */
	public boolean isSensitive() {
		return sensitive;
	}

	/**
	 * @param sensitive
	 *            The sensitive to set.
	 */
	public void setSensitive(boolean sensitive) {
		this.sensitive = sensitive;
	}

	/**
	 * @return The xmlOptions.
	 */
	public static XmlBase[] getXmlOptions() {
		return xmlOptions;
	}

	/**
	 * @param xmlOptions
	 *            The xmlOptions to set.
	 */
	public static void setXmlOptions(XmlBase[] xmlOptions) {
		TokenObject.xmlOptions = xmlOptions;
	}
}
