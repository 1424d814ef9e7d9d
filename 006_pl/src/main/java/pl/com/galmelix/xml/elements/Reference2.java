package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Reference tag class.
 */
public class Reference2 extends XmlNodeBase {

	public static final String TYPE_NAME;

	private URI uri;
	private ContainerElement metadata;
	private Content content;

	private static final String[] KEYS;
	// decodes the obfuscated key strings
	static {
		String[] temp = new String[6];
		int tempIndex = 0;
		String source = "";
		int sourceLength = source.length();
		char segmentLength = '\003';
		int position = -1;
		int key = 4;
		boolean secondSource = false;
		while (true) {
			position++;
			char[] chars = source.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 29;
					break;
				case 1:
					mask = 118;
					break;
				case 2:
					mask = 85;
					break;
				case 3:
					mask = 79;
					break;
				case 4:
					mask = 27;
					break;
				case 5:
					mask = 116;
					break;
				default:
					mask = 100;
					break;
				}
				chars[index] ^= (key ^ mask);
				index++;
			} while (index < chars.length);
			temp[tempIndex++] = new String(chars).intern();
			if ((position += segmentLength) < sourceLength) {
				segmentLength = source.charAt(position);
			} else if (!secondSource) {
				source = "";
				sourceLength = source.length();
				segmentLength = '\016';
				position = -1;
				key = 17;
				secondSource = true;
			} else {
				break;
			}
		}
		KEYS = temp;
		TYPE_NAME = Reference2.KEYS[2];
	}

	/**
	 * Default constructor.
	 */
	public Reference2() {
		uri = null;
		metadata = null;
		content = null;
	}

	/**
	 * Returns URI.
	 *
	 * @return URI
	 */
	public URI getUri() {
		return uri;
	}

	/**
	 * Sets URI.
	 *
	 * @param uri
	 *           URI
	 */
	public void setUri(URI uri) {
		this.uri = uri;
	}

	/**
	 * Returns content.
	 *
	 * @return content
	 */
	public Content getContent() {
		return content;
	}

	/**
	 * Sets content.
	 *
	 * @param content
	 *           content
	 */
	public void setContent(Content content) {
		this.content = content;
	}

	/**
	 * Returns metadata.
	 *
	 * @return metadata
	 */
	public ContainerElement getMetadata() {
		return metadata;
	}

	/**
	 * Sets metadata.
	 *
	 * @param metadata
	 *           metadata
	 */
	public void setMetadata(ContainerElement metadata) {
		this.metadata = metadata;
	}

	public byte[] toBytes(String indent, String version, String encoding) {
		final int[] TF_ARRAY = Part.getFlags();
		XmlWriter xmlWriter = new XmlWriter(version, encoding);
		xmlWriter.writeIndented(indent + Reference2.KEYS[4]);
		if (TF_ARRAY == null) {
			if (uri != null) {
				xmlWriter.writeAttribute(Reference2.KEYS[3], uri.toASCIIString());
			}
			xmlWriter.writeBlankLine(valid);
			xmlWriter.writeRawBytes(metadata.serialize(indent, version + "", encoding));
			xmlWriter.writeRawBytes(content.toBytes(indent, version + "", encoding));
			xmlWriter.writeOpenTag(indent + Reference2.KEYS[2]);
		}
		return xmlWriter.getOutput();
	}

	/**
	 * Factory method for parsing tag and filling object from xml DOM node. Incoming node should be properly created and
	 * filled.
	 *
	 * @param node
	 *           the node to be analyzed
	 * @param i
	 *           node index
	 * @return the tag object
	 * @throws XmlException
	 *            on validation or parsing problems
	 */
	public static Reference2 parse(Node node, int i) throws XmlException {
		final int[] TF_ARRAY = Part.getFlags();
		final Reference2 reference = new Reference2();
		reference.setNode(node);
		reference.setIndex(i);
		final NamedNodeMap attributeNodeList = node.getAttributes();
		// with flags set, the children of the attribute node are read instead
		Node parent = attributeNodeList.getNamedItem(Reference2.KEYS[0]);
		if (TF_ARRAY == null) {
			if (parent != null) {
				try {
					reference.setUri(new URI(attributeNodeList.getNamedItem(Reference2.KEYS[0]).getNodeValue()));
				} catch (final URISyntaxException e) {
					throw new XmlException(e.getMessage(), e);
				}
			}
			parent = node;
		}
		final NodeList childNodes = parent.getChildNodes();
		for (int j = 0; j < childNodes.getLength(); j++) {
			if (childNodes.item(j).getLocalName() != null || TF_ARRAY != null) {
				boolean matches = childNodes.item(j).getLocalName().equals(Reference2.KEYS[1]);
				if (TF_ARRAY == null) {
					if (matches) {
						reference.setMetadata(ContainerElement.parse(childNodes.item(j), i));
					}
					matches = childNodes.item(j).getLocalName().equals(Reference2.KEYS[5]);
				}
				if (matches) {
					reference.setContent(Content.parse(childNodes.item(j), i));
				}
			}
			// with flags set, only the first child is examined
			if (TF_ARRAY != null) {
				break;
			}
		}
		return reference;
	}
}
