package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

/**
 * A role the signer claims (ClaimedRole, in ClaimedRoles): its text.
 */
public class ClaimedRole extends AbstractEnvelopeSealer {

	public static final String ELEMENT_NAME = "ClaimedRole";

	public byte[] serialize(String prefix, String indent, String encoding) {
		return buildEnvelope(prefix, ELEMENT_NAME, indent, encoding);
	}

	/**
	 * getTextContent joins the text of all descendants.
	 */
	public static ClaimedRole parse(Node node, int index) {
		ClaimedRole role = new ClaimedRole();
		role.setNode(node);
		role.setIndex(index);
		// Trimming drops surrounding whitespace, so that whitespace is not written back.
		role.setValue(node.getTextContent().trim());
		return role;
	}
}
