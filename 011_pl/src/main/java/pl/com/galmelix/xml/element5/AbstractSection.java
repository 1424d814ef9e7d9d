package pl.com.galmelix.xml.element5;

import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Base of a section read with a header, a content and an extras list (in no part; written from
 * its subclass, 011's {@code xml.model.SectionNode}).
 */
public abstract class AbstractSection extends XmlNodeBase {

	/**
	 * Each getter pairs with a setter; subclasses decide how the three parts are stored.
	 */
	public abstract Header getHeader();

	public abstract void setHeader(Header header);

	public abstract Content getContent();

	public abstract void setContent(Content content);

	public abstract ExtraList getExtra();

	public abstract void setExtra(ExtraList extra);
}
