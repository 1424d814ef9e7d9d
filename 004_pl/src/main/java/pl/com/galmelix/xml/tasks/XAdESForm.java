package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

/**
 * The XAdES form a verifying task extends signatures to (a SignatureType name).
 */
public class XAdESForm extends TransformBase {

	public static final String elementName = "XAdESForm";

	public XAdESForm() {
	}

	public XAdESForm(String value) {
		this.value = value;
	}

	public byte[] encodeXML(String indent, String encoding) {
		return build(elementName, indent, encoding);
	}

	/**
	 * Only a node whose local name is XAdESForm, under any prefix, is accepted. Anything else
	 * throws XmlException naming what was found.
	 */
	public static XAdESForm decode(Node node) throws XmlException {
		if (!elementName.equals(node.getLocalName()))
			throw new XmlException(elementName + ": " + node.getLocalName());
		XAdESForm element = new XAdESForm();
		element.setNode(node);
		// Only the first child is read; an empty element gives an empty value.
		Node text = node.getFirstChild();
		element.setValue(text == null ? "" : XmlSerializer.passThrough(text.getNodeValue()));
		return element;
	}
}
