package pl.com.galmelix.xml.node;

import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Base of {@link GroupElement} (in no part; written from the accessors it overrides): an element with a leading
 * child, an optional middle child and an optional trailing list.
 */
public abstract class GroupBase extends XmlNodeBase {

	/**
	 * Subclasses own the storage; these abstract pairs only fix the three child types this element
	 * carries.
	 */
	public abstract ObjectIdentifier getLeading();

	public abstract void setLeading(ObjectIdentifier leading);

	public abstract DataObjectEncoding getMiddle();

	public abstract void setMiddle(DataObjectEncoding middle);

	public abstract SectionList getTrailing();

	public abstract void setTrailing(SectionList trailing);
}
