package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;

/**
 * A time-stamp token encapsulated in a XAdES time-stamp (EncapsulatedTimeStamp): its Base64 DER as text,
 * its Id ({@code name}) and Encoding ({@code value3}) attributes.
 */
public class Category extends BaseEntry {

	public static final String ELEMENT_NAME = "EncapsulatedTimeStamp";

	public byte[] encode(String prefix, String indent, String encoding) {
		return buildEnvelope(prefix, ELEMENT_NAME, indent, encoding);
	}

	public static Category parse(Node node, int index) throws XmlEngineException {
		Category category = new Category();
		category.setNode(node);
		category.setIndex(index);
		Node id = node.getAttributes().getNamedItem("Id");
		if (id != null) {
			category.setName(id.getNodeValue());
		}
		Node encoding = node.getAttributes().getNamedItem("Encoding");
		if (encoding != null) {
			category.setValue3(encoding.getNodeValue());
		}
		category.setValue(node.getTextContent().trim());
		return category;
	}
}
