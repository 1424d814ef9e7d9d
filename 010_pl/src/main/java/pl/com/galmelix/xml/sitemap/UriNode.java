package pl.com.galmelix.xml.sitemap;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class UriNode extends XmlNodeBase {

	private URI uri = null;
	private String text = null;

	/**
	 * @return the uri
	 */
	public URI getUri() {
		return uri;
	}

	/**
	 * @param uri the uri to set
	 */
	public void setUri(URI uri) {
		this.uri = uri;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	public static UriNode parse(Node node) throws XmlException {
		UriNode uriNode = new UriNode();
		uriNode.setNode(node);
		NamedNodeMap labelMap = node.getAttributes();
		if (labelMap.getNamedItem(labels[2]) != null) {
			uriNode.setText(labelMap.getNamedItem(labels[0]).getNodeValue());
		}
		if (labelMap.getNamedItem(labels[6]) != null) {
			try {
				uriNode.setUri(new URI(
						labelMap.getNamedItem(labels[4]).getNodeValue().contains(labels[1])
								? labelMap.getNamedItem(labels[4]).getNodeValue().replace(labels[5], "")
								: labelMap.getNamedItem(labels[4]).getNodeValue()));
			} catch (URISyntaxException uriException) {
				// fall back to treating the value as a path that still needs escaping
				try {
					uriNode.setUri(new URI(null, null,
							labelMap.getNamedItem(labels[4]).getNodeValue(), null));
				} catch (Exception e) {
					throw new XmlException(e.getMessage(), e);
				}
			}
		}

		return uriNode;
	}

	static {
		// decodes the label table from two encoded parts; every chunk after the
		// first one of a part is preceded by a character holding its length
		String[] decoded = new String[7];
		int count = 0;
		int[] masks = new int[] { 13, 117, 119, 104, 102, 86, 42 };
		String source = "";
		int key = 123;
		int length = 8;
		int pos = 0;
		boolean secondPart = false;

		while (true) {
			char[] chars = source.substring(pos, pos + length).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ masks[j % masks.length]));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += length;
			if (pos < source.length()) {
				length = source.charAt(pos);
				pos++;
			} else if (!secondPart) {
				secondPart = true;
				source = "";
				key = 97;
				length = 5;
				pos = 0;
			} else {
				break;
			}
		}

		labels = decoded;
	}

	private static final String[] labels;

	public static final String labelConstant = labels[3];

}
