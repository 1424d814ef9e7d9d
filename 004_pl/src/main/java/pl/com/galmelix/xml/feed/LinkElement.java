/*
 * Wraps one feed XML element as a NodeHolder and fills its optional URI and label from the
 * element's attributes. A static block builds a seven-entry attribute-name table, and the public
 * tag comes from that table. parse reads those attributes only when Feed.getDepth() is zero.
 */
package pl.com.galmelix.xml.feed;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;

public class LinkElement extends NodeHolder {

	public static final String tag;

	private URI uri = null;
	private String label = null;

	/**
	 * Seven names filled by the static block; parse looks attributes up by fixed index, and tag is
	 * entry 1.
	 */
	private static final String[] attributeNames;

	// decodes the packed string table: each chunk is prefixed by its length and XOR-masked
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 3;
		int position = -1;
		int key = 39;
		boolean secondBlock = false;
		while (true) {
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 48;
					break;
				case 1:
					mask = 2;
					break;
				case 2:
					mask = 80;
					break;
				case 3:
					mask = 47;
					break;
				case 4:
					mask = 40;
					break;
				case 5:
					mask = 111;
					break;
				default:
					mask = 75;
					break;
				}
				// Each char is XORed with the block key combined with a mask chosen by k mod 7, so
				// k = 8 uses the case-1 mask.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				// The char after each chunk gives the next chunk's length; the position++ at the
				// loop top skips past it.
				chunkLength = packed.charAt(position);
				continue;
			}
			// There are exactly two blocks, and the second restarts with its own key and first
			// length.
			if (secondBlock)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = 8;
			position = -1;
			key = 15;
			secondBlock = true;
		}
		attributeNames = decoded;
		tag = attributeNames[1];
	}
	
	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}


	public static LinkElement parse(Node source) throws XmlException {
		LinkElement link = new LinkElement();
		link.setNode(source);
		NamedNodeMap atts = source.getAttributes();
		int depth = Feed.getDepth();
		
		Node n = atts.getNamedItem(attributeNames[3]);
		// At depth zero the label is read only if attribute 3 exists, and without attribute 2 the
		// link returns with no URI.
		if (depth == 0) {
			if (n != null) {
				Node labelNode = atts.getNamedItem(attributeNames[5]);
				link.setLabel(labelNode.getNodeValue());
			}
			n = atts.getNamedItem(attributeNames[2]);
			if (n == null)
				return link;
			n = atts.getNamedItem(attributeNames[0]);
		}
		String txt = n.getNodeValue();
		if (depth != 0)
			return link;
		if (txt.contains(attributeNames[4]))
			txt = txt.replace(attributeNames[6], "");
		try {
			URI uri = new URI(txt);
			link.setUri(uri);
		} catch (URISyntaxException e) {
			// retry with the value as a path, letting URI quote illegal characters
			try {
				// This rereads attribute 0 directly, so the removal above does not apply here.
				URI uri = new URI(null, null, atts.getNamedItem(attributeNames[0]).getNodeValue(), null);
				link.setUri(uri);
			} catch (Exception e1) {
				throw new XmlException(e1.getMessage(), e1);
			}
		}
		return link;
	}
}
