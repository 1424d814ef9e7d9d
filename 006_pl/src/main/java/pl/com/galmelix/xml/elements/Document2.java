/*
 * Models a document element with header, footer and signature children, converting between a DOM
 * node and serialized bytes. parse walks the node's children and hands each one whose local name
 * matches a KEYS entry to that child type's own parse method, and toBytes writes the parts back
 * through an XmlWriter in a fixed order. Both paths read Part.getFlags(): when it is non-null,
 * parse examines only the first child and toBytes leaves out the footer.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Document tag class.
 */
public class Document2 extends AbstractDocument {

	public static final String TYPE_NAME;

	private Header3 header;
	private Footer2 footer;
	private SignatureElement signature;

	private static final String[] KEYS;
	// decodes the obfuscated key strings
	static {
		// Five slots are filled, one per segment decoded across the two sources, and are
		// referenced below as KEYS[0] to KEYS[4].
		String[] temp = new String[5];
		int tempIndex = 0;
		String source = "";
		int sourceLength = source.length();
		char segmentLength = '\n';
		int position = -1;
		int key = 107;
		boolean secondSource = false;
		while (true) {
			// Each segment starts one character after position, so that skipped character is the
			// length prefix read for the next segment.
			position++;
			char[] chars = source.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every seven characters, and each character is XORed with key ^
				// mask, so the same character decodes differently at different positions.
				switch (index % 7) {
				case 0:
					mask = 36;
					break;
				case 1:
					mask = 35;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 105;
					break;
				case 4:
					mask = 113;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 30;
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
				segmentLength = '\027';
				position = -1;
				key = 76;
				secondSource = true;
			} else {
				break;
			}
		}
		KEYS = temp;
		TYPE_NAME = Document2.KEYS[4];
	}

	/**
	 * Default constructor.
	 */
	public Document2() {
		this.header = null;
		this.footer = null;
		this.signature = null;
	}

	@Override
	public Footer2 getFooter() {
		return footer;
	}

	@Override
	public void setFooter(Footer2 footer) {
		this.footer = footer;
	}

	@Override
	public SignatureElement getSignature() {
		return signature;
	}

	@Override
	public void setSignature(SignatureElement signature) {
		this.signature = signature;
	}

	@Override
	public Header3 getHeader() {
		return header;
	}

	@Override
	public void setHeader(Header3 header) {
		this.header = header;
	}

	public byte[] toBytes(String indent, String version, String encoding) {
		final int[] TF_ARRAY = Part.getFlags();
		XmlWriter xmlWriter = new XmlWriter(version, encoding);
		xmlWriter.writeIndentedText(indent + Document2.KEYS[1], valid);
		// header is dereferenced without a null check, so it must be set before serializing.
		xmlWriter.writeRawBytes(header.toBytes(indent, version + "", encoding));
		if (TF_ARRAY == null && footer != null) {
			xmlWriter.writeRawBytes(footer.toBytes(indent, version + "", encoding));
		}
		// The signature is optional and is written after the header and footer.
		if (signature != null) {
			xmlWriter.writeRawBytes(signature.serialize(indent, version + "", encoding));
		}
		xmlWriter.writeOpenTag(indent + Document2.KEYS[4]);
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
	public static Document2 parse(Node node, int i) throws XmlException {
		final Document2 obj = new Document2();
		final int[] TF_ARRAY = Part.getFlags();
		obj.setNode(node);
		obj.setIndex(i);
		final NodeList childNodes = node.getChildNodes();
		for (int j = 0; j < childNodes.getLength(); j++) {
			// When flags are null, nodes without a local name, such as text nodes, are skipped.
			if (childNodes.item(j).getLocalName() != null || TF_ARRAY != null) {
				boolean matches = childNodes.item(j).getLocalName().equals(Document2.KEYS[0]);
				if (TF_ARRAY == null) {
					if (matches) {
						obj.setHeader(Header3.parse(childNodes.item(j), i));
					}
					// matches is reassigned before each test, so a child whose name equals KEYS[2]
					// becomes the footer, and the signature is then decided only by the KEYS[3]
					// test.
					matches = childNodes.item(j).getLocalName().equals(Document2.KEYS[2]);
					if (matches) {
						obj.setFooter(Footer2.parse(childNodes.item(j), i));
					}
					matches = childNodes.item(j).getLocalName().equals(Document2.KEYS[3]);
				}
				if (matches) {
					obj.setSignature(SignatureElement.parse(childNodes.item(j), i));
				}
			}
			// with flags set, only the first child is examined
			if (TF_ARRAY != null) {
				// A later child with the same name replaces an earlier one, since the setters
				// overwrite.
				break;
			}
		}
		return obj;
	}
}
