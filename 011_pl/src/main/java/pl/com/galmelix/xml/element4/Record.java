/*
 * Turns a record element into bytes and back. The record holds either a TextElement or a signature
 * resource. serialize writes a prefixed header with the inherited valid field, then the text or
 * the signature, then TAG. fromNode keeps only the first child it recognises. Both methods depend
 * on the static table from XmlNodeBase; when it is null, serialize writes the signature without a
 * header and fromNode reads nothing.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.UriResource;

public class Record extends XmlNodeBase {

	public static final String TAG;
	
	private TextElement text = null;
	private UriResource signature = null;
	private static final String[] NAMES;

	public TextElement getText() {
		return text;
	}

	public void setText(TextElement text) {
		this.text = text;
	}

	public UriResource getSignature() {
		return signature;
	}

	public void setSignature(UriResource signature) {
		this.signature = signature;
	}

	/**
	 * Text wins over the signature only when the table exists and text is set. Otherwise signature
	 * must be non-null, since getBytes is called on it directly.
	 */
	public byte[] serialize(String tab, String newLine) {
		int[] flags = XmlNodeBase.getTable();
		XmlWriter buffer = new XmlWriter(tab, newLine);
		if (flags != null)
			buffer.writePrefixed(NAMES[4], valid);
		if ((flags != null)
			&& (text != null)) {
			buffer.writeRawBytes(text.encrypt(tab + "", newLine));
		} else {
			byte[] bytes = signature.getBytes(tab + "", newLine);
			buffer.writeRawBytes(bytes);
		}
		buffer.writeOpenTag(TAG);
		return buffer.getOutput();
	}

	/**
	 * Because of the breaks below, at most one of signature and text is ever set, and children
	 * after the first match are ignored.
	 */
	public static Record fromNode(final Node node) throws XmlException {
		int[] flags = XmlNodeBase.getTable();
		Record record = new Record();
		record.setNode(node);
		NodeList nodes = node.getChildNodes();
		int i = 0;
		while ((i < nodes.getLength())
			&& (flags != null)) {
			String name = nodes.item(i).getLocalName();
			if (name != null) {
				name = nodes.item(i).getLocalName();
				// reading stops at the first recognised child element
				if (name.equals(NAMES[0])) {
					UriResource uri = UriResource.fromNode(nodes.item(i));
					record.setSignature(uri);
					break;
				}
				if (nodes.item(i).getLocalName().equals(NAMES[3])) {
					TextElement el = TextElement.fromNode(nodes.item(i));
					record.setText(el);
					break;
				}
			}
			i++;
		}
		// This check looks only at the child count, so a node with children but no matching
		// element still returns a record with neither part set.
		if (nodes.getLength() == 0)
			throw new XmlException(NAMES[2]);
		return record;
	}

	static {
		// decodes the element names, stored as length-prefixed chunks in two encoded strings
		final String[] strings = new String[5];
		int number = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int count = 3;
		int tempNum = 44;
		boolean lastPart = false;
		int offest = -1;
		while (true) {
			offest++;
			char[] symbols = encoded.substring(offest, offest + count).toCharArray();
			int i = 0;
			do {
				switch (i % 7) {
					case 0:
						symbols[i] ^= tempNum ^ 20;
						break;
					case 1:
						symbols[i] ^= tempNum ^ 64;
						break;
					case 2:
						symbols[i] ^= tempNum ^ 124;
						break;
					case 3:
						symbols[i] ^= tempNum ^ 18;
						break;
					case 4:
						symbols[i] ^= tempNum ^ 31;
						break;
					case 5:
						symbols[i] ^= tempNum ^ 95;
						break;
					default:
						symbols[i] ^= tempNum ^ 117;
						break;
				}
			} while (++i < symbols.length);
			strings[number++] = new String(symbols).intern();
			// When offest passes the end, the char read as the next length would lie outside the
			// string, so the loop switches strings instead.
			if ((offest += count) < encodedLength) {
				count = encoded.charAt(offest);
				continue;
			}
			if (lastPart)
				break;
			encoded = "";
			encodedLength = encoded.length();
			count = 12;
			tempNum = 106;
			lastPart = true;
			offest = -1;
		}
		NAMES = strings;
		TAG = NAMES[1];
	}
}
