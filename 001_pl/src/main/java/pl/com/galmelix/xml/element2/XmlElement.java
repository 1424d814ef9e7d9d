/*
 * Builds an element from a DOM node and writes it back out as bytes. parse reads an optional
 * attribute into value, hands recognised child elements to KeyInfoReader.parse and
 * FooterElement.parse, and rejects a node with no children. serialize emits a tag and attribute
 * through XmlWriter, appends the raw bytes of info, extra and, when set, ref and alt, then
 * finishes with the terminator tag. Tag and attribute names come from a table filled once by the
 * static initializer.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlElement extends NodeBase {
	public static final String terminator;
	/**
	 * serialize calls info and extra unconditionally, so both must be set, by parse or the
	 * setters, before serializing.
	 */
	private KeyInfoReader info = null;
	private FooterElement extra = null;

	/**
	 * parse never fills ref; it is written only when assigned through setRef.
	 */
	private KeyValueElement ref;

	public KeyValueElement getRef() {
		return ref;
	}

	public void setRef(KeyValueElement ref) {
		this.ref = ref;
	}

	private ValueElement alt = null;

	public ValueElement getAlt() {
		return alt;
	}

	public void setAlt(ValueElement alt) {
		this.alt = alt;
	}

	private String value = null;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public KeyInfoReader getInfo() {
		return info;
	}

	public FooterElement getExtra() {
		return extra;
	}

	public void setInfo(KeyInfoReader info) {
		this.info = info;
	}

	public void setExtra(FooterElement extra) {
		this.extra = extra;
	}

	public static XmlElement parse(Node node) throws XmlException {
		XmlElement inst = new XmlElement();
		inst.setNode(node);
		NamedNodeMap attrs = node.getAttributes();
		Node valueattr = attrs.getNamedItem(strings[1]);
		if (valueattr != null) {
			inst.setValue(attrs.getNamedItem(strings[1]).getNodeValue());
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			String tagname = children.item(i).getLocalName();
			// nodes without a local name (e.g. text) are skipped
			if (tagname == null) {
				continue;
			}
			// A repeated child of the same kind overwrites the earlier one, so the last occurrence
			// wins.
			if (tagname.equals(strings[3])) {
				inst.setInfo(KeyInfoReader.parse(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[6])) {
				try {
					inst.setExtra(FooterElement.parse(children.item(i)));
				} catch (pl.com.galmelix.xml.XmlException e) {
					// The checked exception is rewrapped with the original kept as cause.
					throw new XmlEngineException(e.getMessage(), e);
				}
			}
		}
		// This counts every child node, text included, so a node holding only whitespace passes
		// and leaves info null.
		if (children.getLength() == 0) {
			throw new XmlEngineException(strings[5]);
		}
		return inst;
	}

	public byte[] serialize(String charset, String append) {
		XmlWriter writer = new XmlWriter(charset, append);
		writer.writeIndented(strings[0]);
		writer.writeAttribute(strings[2], value);
		writer.writeBlankLine(valid);
		// String.valueOf turns a null charset into the text "null" before it reaches each child
		// encoder.
		writer.writeRawBytes(info.transform(new StringBuilder(String.valueOf(charset)).toString(), append));
		writer.writeRawBytes(extra.encrypt(new StringBuilder(String.valueOf(charset)).toString(), append));
		KeyValueElement ref = getRef();
		if (ref != null) {
			writer.writeRawBytes(ref.encode(new StringBuilder(String.valueOf(charset)).toString(), append));
		}
		if (this.alt != null) {
			writer.writeRawBytes(this.alt.encode(new StringBuilder(String.valueOf(charset)).toString(), append));
		}
		writer.writeOpenTag(strings[4]);
		return writer.getOutput();
	}

	private static final String[] strings;

	// decodes the string table: two encoded blocks of length-prefixed chunks, each XOR-masked
	static {
		String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0012';
		int position = -1;
		int key = 112;
		boolean lastBlock = false;
		while (true) {
			// The increment skips the length character that precedes each chunk after the first,
			// so the first chunk starts at index zero.
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 75;
					break;
				case 1:
					mask = 90;
					break;
				case 2:
					mask = 7;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 48;
					break;
				case 5:
					mask = 109;
					break;
				default:
					mask = 81;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			// The decoded array holds seven slots, so both blocks together must yield at most
			// seven chunks.
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '/';
			position = -1;
			key = 44;
			lastBlock = true;
		}
		strings = decoded;
		// terminator is the same string serialize passes last to writeOpenTag.
		terminator = strings[4];
	}
}
