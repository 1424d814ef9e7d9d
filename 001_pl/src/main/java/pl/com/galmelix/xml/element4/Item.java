package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;

/**
 * A certificate of the validation data (EncapsulatedX509Certificate, in CertificateValues and
 * AttrAuthoritiesCertValues): its Base64 DER as text, its Id ({@code name}) and Encoding ({@code value3}).
 */
public class Item extends BaseEntry {

	public static final String ELEMENT_NAME = "EncapsulatedX509Certificate";

	/**
	 * The tag is always EncapsulatedX509Certificate, whichever parent holds it, CertificateValues
	 * or AttrAuthoritiesCertValues.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		return buildEnvelope(prefix, ELEMENT_NAME, indent, encoding);
	}

	public static Item parse(Node node, int index) throws XmlEngineException {
		return BaseEntry.read(new Item(), node, index);
	}
}
