package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

/**
 * Time source of a verification: the system's clock (an empty element).
 */
public class SystemTime extends TransformBase {

	public static final String elementName = "SystemTime";

	public SystemTime() {
	}

	public SystemTime(String value) {
		this.value = value;
	}

	public byte[] encodeXML(String indent, String encoding) {
		return build(elementName, indent, encoding);
	}

	/**
	 * Only a node whose local name is SystemTime, under any prefix, is accepted. Anything else
	 * throws XmlException.
	 */
	public static SystemTime decode(Node node) throws XmlException {
		if (!elementName.equals(node.getLocalName()))
			throw new XmlException(elementName + ": " + node.getLocalName());
		SystemTime element = new SystemTime();
		element.setNode(node);
		// The usual empty element has no child and so gets an empty value.
		Node text = node.getFirstChild();
		element.setValue(text == null ? "" : XmlSerializer.passThrough(text.getNodeValue()));
		return element;
	}
}
