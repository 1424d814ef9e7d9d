package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

/**
 * The stamp's distance from the bottom edge of the page (PadesStamp/Coordinates).
 */
public class StampBottom extends TransformBase {

	public static final String elementName = "Bottom";

	public StampBottom() {
	}

	public StampBottom(String value) {
		this.value = value;
	}

	public byte[] encodeXML(String indent, String encoding) {
		return build(elementName, indent, encoding);
	}

	/**
	 * Only a node whose local name is Bottom, under any prefix, is accepted. Anything else throws
	 * XmlException naming what was found.
	 */
	public static StampBottom decode(Node node) throws XmlException {
		if (!elementName.equals(node.getLocalName()))
			throw new XmlException(elementName + ": " + node.getLocalName());
		StampBottom element = new StampBottom();
		element.setNode(node);
		// Only the first child is read; an empty element gives an empty value.
		Node text = node.getFirstChild();
		element.setValue(text == null ? "" : XmlSerializer.passThrough(text.getNodeValue()));
		return element;
	}
}
