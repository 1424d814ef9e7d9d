package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

/**
 * The role the signer claims in a XAdES signature.
 */
public class XAdESClaimedRole extends TransformBase {

	public static final String elementName = "XAdESClaimedRole";

	public XAdESClaimedRole() {
	}

	public XAdESClaimedRole(String value) {
		this.value = value;
	}

	public byte[] encodeXML(String indent, String encoding) {
		return build(elementName, indent, encoding);
	}

	/**
	 * Only a node whose local name is XAdESClaimedRole, under any prefix, is accepted. Anything
	 * else throws XmlException naming what was found.
	 */
	public static XAdESClaimedRole decode(Node node) throws XmlException {
		if (!elementName.equals(node.getLocalName()))
			throw new XmlException(elementName + ": " + node.getLocalName());
		XAdESClaimedRole element = new XAdESClaimedRole();
		element.setNode(node);
		// Only the first child is read, so text split by a comment keeps only its first piece; an
		// empty element gives "".
		Node text = node.getFirstChild();
		element.setValue(text == null ? "" : XmlSerializer.passThrough(text.getNodeValue()));
		return element;
	}
}
