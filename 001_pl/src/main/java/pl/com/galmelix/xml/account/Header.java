package pl.com.galmelix.xml.account;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;

/** The Message's Header element (see {@link TextField}). */
public class Header extends TextField {

	/**
	 * Reads through TextField.read, so the field keeps the node's own name.
	 */
	public static Header parse(Node node) throws XmlEngineException {
		return read(new Header(), node);
	}
}
