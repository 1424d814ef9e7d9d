package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Collection tag class.
 */
public class Collection2 extends XmlNodeBase {

	public static final String TYPE_NAME;
	private Reference2 reference;
	private TextElement body;

	private static final String[] KEYS;
	// decodes the obfuscated key strings
	static {
		String[] temp = new String[4];
		int tempIndex = 0;
		String source = "";
		int sourceLength = source.length();
		char segmentLength = '\007';
		int position = -1;
		int key = 76;
		boolean secondSource = false;
		while (true) {
			position++;
			char[] chars = source.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 111;
					break;
				case 1:
					mask = 14;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 116;
					break;
				case 4:
					mask = 5;
					break;
				case 5:
					mask = 91;
					break;
				default:
					mask = 16;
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
				key = 68;
				secondSource = true;
			} else {
				break;
			}
		}
		KEYS = temp;
		TYPE_NAME = Collection2.KEYS[3];
	}

	/**
	 * Default constructor.
	 */
	public Collection2() {
		body = null;
		reference = null;
	}

	/**
	 * Returns the reference.
	 *
	 * @return reference object
	 */
	public Reference2 getReference() {
		return reference;
	}

	/**
	 * Sets the reference.
	 *
	 * @param reference
	 *           reference object
	 */
	public void setReference(Reference2 reference) {
		this.reference = reference;
	}

	/**
	 * Returns the body.
	 *
	 * @return body element
	 */
	public TextElement getBody() {
		return body;
	}

	/**
	 * Sets the body.
	 *
	 * @param textElement
	 *           body element
	 */
	public void setBody(TextElement textElement) {
		this.body = textElement;
	}

	public byte[] toBytes(String indent, String version, String encoding) {
		XmlWriter xmlWriter = new XmlWriter(version, encoding);
		final int[] TF_ARRAY = Part.getFlags();
		xmlWriter.writePrefixed(indent + KEYS[0], valid);
		xmlWriter.writeRawBytes(reference.toBytes(indent, version + "", encoding));
		if (TF_ARRAY == null) {
			if (body != null) {
				xmlWriter.writeRawBytes(body.encode(version + "", encoding));
			}
			xmlWriter.writeOpenTag(indent + KEYS[3]);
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
	public static Collection2 parse(Node node, int i) throws XmlException {
		Collection2 collection = new Collection2();
		final int[] TF_ARRAY = Part.getFlags();
		collection.setNode(node);
		collection.setIndex(i);
		final NodeList childNodes = node.getChildNodes();
		for (int j = 0; j < childNodes.getLength(); j++) {
			if (childNodes.item(j).getLocalName() != null || TF_ARRAY != null) {
				boolean matches = childNodes.item(j).getLocalName().equals(KEYS[1]);
				if (TF_ARRAY == null) {
					if (matches) {
						collection.setBody(TextElement.parse(childNodes.item(j)));
					}
					matches = childNodes.item(j).getLocalName().equals(KEYS[2]);
				}
				if (matches) {
					collection.setReference(Reference2.parse(childNodes.item(j), i));
				}
			}
			// with flags set, only the first child is examined
			if (TF_ARRAY != null) {
				break;
			}
		}

		return collection;
	}
}
