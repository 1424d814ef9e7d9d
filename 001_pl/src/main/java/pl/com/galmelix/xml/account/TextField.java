package pl.com.galmelix.xml.account;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

/**
 * A text element of the {@link Message} (written from the Message's calls, in no part as it
 * stands): its value is the element's text, as {@link Digest} reads its own. Each element's name
 * is hidden in the Message's string table, so a field keeps the name it was read under.
 */
public abstract class TextField extends AbstractEnvelopeSealer {

	private String tagName;

	public byte[] sign(String indent, String encoding) {
		return buildEnvelope(tagName, indent, encoding);
	}

	static <T extends TextField> T read(T field, Node node) throws XmlEngineException {
		field.setNode(node);
		((TextField) field).tagName = node.getNodeName();
		Node first = node.getChildNodes().item(0);
		field.setValue(XmlSerializer.passThrough(first == null ? "" : first.getNodeValue()));
		return field;
	}
}
