package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;

/**
 * A time-stamp token encapsulated in a XAdES time-stamp (EncapsulatedTimeStamp): its Base64 DER as text,
 * its Id ({@code name}) and Encoding ({@code value3}) attributes.
 */
public class Category extends BaseEntry {

	public static final String ELEMENT_NAME = "EncapsulatedTimeStamp";

	/**
	 * The tag is always the constant, not the parsed node's name, so renaming ELEMENT_NAME changes
	 * the output.
	 */
	public byte[] encode(String prefix, String indent, String encoding) {
		return buildEnvelope(prefix, ELEMENT_NAME, indent, encoding);
	}

	/**
	 * XmlEngineException can come from BaseEntry.read.
	 */
	public static Category parse(Node node, int index) throws XmlEngineException {
		return BaseEntry.read(new Category(), node, index);
	}
}
