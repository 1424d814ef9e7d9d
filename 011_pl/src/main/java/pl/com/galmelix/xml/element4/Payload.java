/*
 * Turns an envelope element into bytes and back. serialize writes a prefixed header carrying the
 * inherited valid field, then the encoded data or the key-info resource, then the TextElement2
 * child, and last the same name ROOT_TAG holds. fromNode sends each DOM child to a parser picked
 * by its local name. Both methods read the static check flags from XmlEntity, and serialize
 * replaces them with a new int[4] when XmlNodeBase has no registry.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.AbstractEnvelope;
import pl.com.galmelix.xml.element.EncodedDataElement;
import pl.com.galmelix.xml.element.UriResource;

public class Payload extends AbstractEnvelope {

	public static final String ROOT_TAG;
	
	private TextElement2 element = null;
	private static final String[] NAMES;

	public TextElement2 getElement() {
		return element;
	}

	public void setElement(TextElement2 element) {
		this.element = element;
	}

	/**
	 * Encoded data is written instead of key info only when check flags exist and encryptedData is
	 * set. In every other case keyInfo must be non-null, and element must be set in all cases,
	 * because neither is null-checked.
	 */
	public byte[] serialize(String tab, String newLine) {
		int[] flags = XmlEntity.getCheckFlags();
		XmlWriter buffer = new XmlWriter(tab, newLine);
		if (flags != null)
			buffer.writePrefixed(Payload.NAMES[0], valid);
		if ((flags != null)
			&& (encryptedData != null))
			buffer.writeRawBytes(encryptedData.encrypt(tab + "", newLine));
		else
			buffer.writeRawBytes(keyInfo.getBytes(tab + "", newLine));
		buffer.writeRawBytes(element.encode(tab + "", newLine));
		buffer.writeOpenTag(NAMES[3]);
		final byte[] result = buffer.getOutput();
		// The output is taken before the flags are reset, so the reset affects only later calls.
		if (XmlNodeBase.getRegistry() == null)
			XmlEntity.setCheckFlags(new int[4]);
		return result;
	}

	/**
	 * Children with no local name, such as text, are skipped, and a later child of the same kind
	 * replaces an earlier one. Without check flags no child is read.
	 */
	public static Payload fromNode(Node node) throws XmlException {
		Payload payload = new Payload();
		int[] flags = XmlEntity.getCheckFlags();
		payload.setNode(node);
		NodeList nodes = node.getChildNodes();
		int i = 0;
		while ((i < nodes.getLength())
			&& (flags != null)) {
			String name = nodes.item(i).getLocalName();
			if (name != null) {
				name = nodes.item(i).getLocalName();
				if (name.equals(NAMES[2])) {
					UriResource r = UriResource.fromNode(nodes.item(i));
					payload.setKeyInfo(r);
				} else if (nodes.item(i).getLocalName().equals(NAMES[5])) {
					EncodedDataElement el = EncodedDataElement.fromNode(nodes.item(i));
					payload.setEncryptedData(el);
				} else if (nodes.item(i).getLocalName().equals(NAMES[4])) {
					TextElement2 el = TextElement2.parse(nodes.item(i));
					payload.setElement(el);
				}
			}
			i++;
		}
		// Only a node with no children at all fails; a node holding only text passes with nothing
		// set.
		if (nodes.getLength() == 0)
			throw new XmlException(NAMES[1]);
		return payload;
	}

	static {
		// decodes the element names, stored as length-prefixed chunks in two encoded strings
		final String[] strings = new String[6];
		int number = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int count = 17;
		int tempNum = 34;
		boolean lastPart = false;
		int offest = -1;
		while (true) {
			offest++;
			// offest starts at -1, so the first chunk begins at 0. With count 17 it covers chars 0
			// to 16, char 17 holds the next length, and the increment above makes the next chunk
			// start at 18.
			char[] symbols = encoded.substring(offest, offest + count).toCharArray();
			int i = 0;
			do {
				switch (i % 7) {
					case 0:
						symbols[i] ^= tempNum ^ 80;
						break;
					case 1:
						symbols[i] ^= tempNum ^ 43;
						break;
					case 2:
						symbols[i] ^= tempNum ^ 84;
						break;
					case 3:
						symbols[i] ^= tempNum ^ 100;
						break;
					case 4:
						symbols[i] ^= tempNum ^ 11;
						break;
					case 5:
						symbols[i] ^= tempNum ^ 45;
						break;
					default:
						symbols[i] ^= tempNum ^ 126;
						break;
				}
			} while (++i < symbols.length);
			strings[number++] = new String(symbols).intern();
			if ((offest += count) < encodedLength) {
				count = encoded.charAt(offest);
				continue;
			}
			if (lastPart)
				break;
			// The second string restarts at offset -1 with its own first length and tempNum, and
			// lastPart makes its end stop the loop.
			encoded = "";
			encodedLength = encoded.length();
			count = 9;
			tempNum = 11;
			lastPart = true;
			offest = -1;
		}
		NAMES = strings;
		ROOT_TAG = NAMES[3];
	}
}
