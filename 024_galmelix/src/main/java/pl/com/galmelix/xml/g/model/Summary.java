package pl.com.galmelix.xml.g.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

/**
 * The summary text of a {@link Record}: one text child, read and written like {@link TextValue}.
 * Written from Record's calls (no part holds it); its tag stands only in Record's hidden table, so
 * it is written back under the name it was read with.
 */
public class Summary extends BaseCipher {

	private String name;

	public String getValue() {
		return header;
	}

	public byte[] encodeBytes(String enc, String indent) {
		return encodeWith(name, enc, indent);
	}

	public static Summary parse(Node node) throws XmlException {
		Summary summary = new Summary();
		summary.setNode(node);
		// The local name is kept because encodeBytes passes it to encodeWith.
		summary.name = node.getLocalName();
		// Only the first child's value is kept; later text nodes are not joined in. With no
		// children, the header becomes "" rather than null.
		Node contentNode = node.getChildNodes().item(0);
		summary.setHeader(contentNode == null ? "" : DomSerializer.identity(contentNode.getNodeValue()));
		return summary;
	}
}
