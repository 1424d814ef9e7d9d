package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;

/**
 * A certified role of the signer (CertifiedRole, in CertifiedRoles): an attribute certificate's Base64
 * DER as text, its Id ({@code name}) and Encoding ({@code value3}).
 */
public class SimpleItem extends BaseEntry {

	public static final String ELEMENT_NAME = "CertifiedRole";

	/**
	 * The tag is always CertifiedRole, taken from the constant rather than the parsed node.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		return buildEnvelope(prefix, ELEMENT_NAME, indent, encoding);
	}

	/**
	 * XmlEngineException can come from BaseEntry.read.
	 */
	public static SimpleItem parse(Node node, int index) throws XmlEngineException {
		return BaseEntry.read(new SimpleItem(), node, index);
	}
}
