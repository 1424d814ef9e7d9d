package pl.com.galmelix.xml.account;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;

/** The Message's Body element (see {@link TextField}). */
public class Body extends TextField {

	public static Body parse(Node node) throws XmlEngineException {
		return read(new Body(), node);
	}
}
