package pl.com.galmelix.xml.engine;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.AbstractXmlNode;

/**
 * A certificate of a trusted list's digital identity: its base64 text, as the trust-list
 * manager hashes and decodes it.
 */
public class CertificateData extends AbstractXmlNode {

	private String base64;

	public String getBase64() {
		return base64;
	}

	public static CertificateData parse(Node node) {
		CertificateData data = new CertificateData();
		data.setNode(node);
		// The full text content is stored untrimmed, including any whitespace or line breaks.
		data.base64 = node.getTextContent();
		return data;
	}
}
