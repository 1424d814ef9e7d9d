package pl.com.galmelix.xml.account;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;

/** The Message's Path element (see {@link TextField}). */
public class Path extends TextField {

	/**
	 * Reads through TextField.read, so the field keeps the node's own name.
	 */
	public static Path parse(Node node) throws XmlEngineException {
		return read(new Path(), node);
	}
}
