/*
 * Models an XML element that carries one of four alternative children, a KeyValue, BinaryValue,
 * EncodedValue or Trailer2, with kind recording which is active. Setters store a part and usually
 * move kind to it, so the last setter called decides what serialize writes. parse fills an
 * instance from the first recognised child of a DOM node. serialize wraps the chosen part in
 * entries of the string table that the static block builds.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends AbstractXmlNode {

	/**
	 * Values for kind: serialize and parse map 0 to headerPart, 1 to bodyPart, 2 to footerPart and
	 * 3 to trailerPart.
	 */
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_BODY = 1;
	public static final int TYPE_FOOTER = 2;
	public static final int TYPE_TRAILER = 3;
	public static final String TAG_NAME;

	private KeyValue headerPart = null;
	private BinaryValue bodyPart = null;
	private EncodedValue footerPart = null;
	private Trailer2 trailerPart = null;
	/**
	 * Starts at 0, so a fresh Section selects headerPart until a setter or setKind changes it.
	 */
	private int kind = 0;
	private static final String[] strings;

	public BinaryValue getBodyPart() {
		return bodyPart;
	}

	/**
	 * Unlike the header and footer setters, this switches kind to body even for null;
	 * setTrailerPart does the same for trailer.
	 */
	public void setBodyPart(BinaryValue bodyPart) {
		this.bodyPart = bodyPart;
		this.kind = TYPE_BODY;
	}

	public EncodedValue getFooterPart() {
		return footerPart;
	}

	public void setFooterPart(EncodedValue footerPart) {
		this.footerPart = footerPart;
		if (footerPart != null) {
			this.kind = TYPE_FOOTER;
		}
	}

	public int getKind() {
		return kind;
	}

	/**
	 * Changes only the selector, so the part for the new kind must already be set before serialize
	 * runs.
	 */
	public void setKind(int kind) {
		this.kind = kind;
	}

	public KeyValue getHeaderPart() {
		return headerPart;
	}

	public void setHeaderPart(KeyValue headerPart) {
		this.headerPart = headerPart;
		if (headerPart != null) {
			this.kind = TYPE_HEADER;
		}
	}

	@Override
	public byte[] serialize(String leadingIndent, String xmlns) {
		XmlWriter writer = new XmlWriter(leadingIndent, xmlns);
		writer.writeLine(strings[2], declareNamespace);
		// Only the part selected by the kind is written.
		switch (this.getKind()) {
			case 0: {
				writer.writeRawBytes(this.headerPart.serialize(leadingIndent + "", xmlns));
				break;
			}
			case 1: {
				writer.writeRawBytes(this.bodyPart.serialize(leadingIndent + "", xmlns));
				break;
			}
			case 2: {
				writer.writeRawBytes(this.footerPart.serialize(leadingIndent + "", xmlns));
				break;
			}
			case 3: {
				writer.writeRawBytes(this.trailerPart.serialize(leadingIndent + "", xmlns));
				break;
			}
			// A kind outside 0 to 3 writes no child between the two table entries.
			default: {
				break;
			}
		}
		writer.writeOpenTag(strings[3]);
		return writer.getOutput();
	}

	/**
	 * Children that match nothing are skipped, so a node whose children are all unrecognised
	 * yields a Section with kind 0 and no parts.
	 */
	public static Section parse(Node node) throws XmlException {
		boolean matched;
		Section data = new Section();
		data.setNode(node);
		NodeList nodeList = node.getChildNodes();
		int i = 0;
		while (i < nodeList.getLength()) {
			String localName = nodeList.item(i).getLocalName();
			// DOM gives non-element nodes such as text a null local name, so they are passed over.
			if (localName != null) {
				// The first recognised child element decides the section's content.
				matched = localName.equals(strings[0]);
				if (matched) {
					BinaryValue binaryValue = BinaryValue.parse(nodeList.item(i));
					data.setBodyPart(binaryValue);
					data.setKind(1);
					break;
				}
				matched = nodeList.item(i).getLocalName().equals(strings[4]);
				if (matched) {
					KeyValue keyValue = KeyValue.parse(nodeList.item(i));
					data.setHeaderPart(keyValue);
					data.setKind(0);
					break;
				}
				matched = nodeList.item(i).getLocalName().equals(strings[1]);
				if (matched) {
					EncodedValue encodedValue = EncodedValue.parse(nodeList.item(i));
					data.setFooterPart(encodedValue);
					data.setKind(2);
					break;
				}
				matched = nodeList.item(i).getLocalName().equals(strings[6]);
				if (matched) {
					Trailer2 trailer2 = Trailer2.parse(nodeList.item(i));
					data.setTrailerPart(trailer2);
					data.setKind(3);
					break;
				}
			}
			++i;
		}
		// Only a node with no children at all raises the exception; the loop has then done
		// nothing.
		if (nodeList.getLength() == 0) {
			throw new XmlException(strings[5]);
		}
		return data;
	}

	public Trailer2 getTrailerPart() {
		return this.trailerPart;
	}

	public void setTrailerPart(Trailer2 trailer) {
		this.trailerPart = trailer;
		this.kind = 3;
	}

	// Decodes the packed string table.
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\n';
		int position = -1;
		int key = 71;
		boolean secondSource = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: {
						mask = 13;
						break;
					}
					case 1: {
						mask = 104;
						break;
					}
					case 2: {
						mask = 67;
						break;
					}
					case 3: {
						mask = 30;
						break;
					}
					case 4: {
						mask = 58;
						break;
					}
					case 5: {
						mask = 102;
						break;
					}
					default: {
						mask = 121;
					}
				}
				// The mask cycles with index % 7; at index 9 it is 67, so with the first key each
				// char is XORed with 71 ^ 67 = 4.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// Once the first source is used up, the loop restarts on a second source with its own
			// first length and key, and the flag ends it after that.
			if (secondSource) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\'';
			position = -1;
			key = 69;
			secondSource = true;
		}
		strings = decoded;
		TAG_NAME = strings[3];
	}
}
