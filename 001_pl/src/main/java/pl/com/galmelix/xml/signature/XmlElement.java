package pl.com.galmelix.xml.signature;

import pl.com.galmelix.xml.AbstractXmlNode;

/**
 * Written from its subclass's calls (element2.ValueElement): a node with a text content, which the
 * subclass writes between its start and end tags.
 */
public abstract class XmlElement extends AbstractXmlNode {

	/**
	 * The text is null until setText is called; subclasses write it between their start and end
	 * tags.
	 */
	protected String text = null;

	public void setText(String text) {
		this.text = text;
	}

	public abstract byte[] encode(String lineSeparator, String identChar);
}
