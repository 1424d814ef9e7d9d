/*
 * Holds a footer with an optional leading part and an optional trailing part, and converts it to
 * and from XML. Like Envelope, it fills a private name table once, at class load, with the same
 * chunked XOR scheme. encode opens with strings[0], adds whichever parts are set, and closes with
 * tagName. parse reads at most one part from a node: the first child whose local name is
 * recognised.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Footer2 extends XmlElement {
	/**
	 * Set from strings[1]; encode ends its output with this name.
	 */
	public final static String tagName;
	private Leading leading;
	private Trailing trailing;
	
	private final static String[] strings;
	
	// Decodes the names used when reading and writing this element.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = 14;
		int position = -1;
		int key = 93;
		boolean lastPart = false;
		while (true) {
			position++;
			// Same chunk scheme as Envelope: after each chunk, the char that follows gives the
			// next chunk's length.
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 118;
						break;
					case 1:
						mask = 121;
						break;
					case 2:
						mask = 98;
						break;
					case 3:
						mask = 40;
						break;
					case 4:
						mask = 45;
						break;
					case 5:
						mask = 101;
						break;
					default:
						mask = 29;
				}
				// For example, j = 0 uses mask 118, which with key 93 gives 43; the second pass
				// uses key 26 instead.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			lastPart = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = 43;
			position = -1;
			key = 26;
		}
		strings = decoded;
		tagName = strings[1];
	}
	
	public byte[] encode(String prefix, String ns) {
		XmlWriter writer = new XmlWriter(prefix, ns);
		// If both parts are set, leading is written before trailing, even though parse fills at
		// most one of them.
		writer.writePrefixed(strings[0], dirty);
		if (leading != null) {
			writer.writeRawBytes(leading.encode(prefix, ns));
		}
		if (trailing != null) {
			writer.writeRawBytes(trailing.encode(prefix, ns));
		}
		
		writer.writeOpenTag(strings[1]);
		return writer.getOutput();
	}

	public static Footer2 parse(Node element) throws XmlException {
		Footer2 footer = new Footer2();
		NodeList childs = element.getChildNodes();
		// This check runs before setNode, so an empty node throws, and the footer object is
		// discarded without ever getting a node.
		if (childs.getLength() == 0) {
			throw new XmlException(strings[3]);
		}
		footer.setNode(element);
		for (int i = 0; i < childs.getLength(); i++) {
			// Skips nodes with a null local name, such as text or comment nodes.
			if (childs.item(i).getLocalName() == null) {
				continue;
			}
			// Only the first recognised child is read.
			if (childs.item(i).getLocalName().equals(strings[4])) {
				footer.setLeading(Leading.parse(childs.item(i)));
				return footer;
			} else if (childs.item(i).getLocalName().equals(strings[2])) {
				footer.setTrailing(Trailing.parse(childs.item(i)));
				return footer;
			}
		}
		// Reached only when no child is recognised: the footer keeps its node, and both parts stay
		// null.
		return footer;
	}

	public Leading getLeading() {
		return leading;
	}

	public void setLeading(Leading leading) {
		this.leading = leading;
	}

	public Trailing getTrailing() {
		return trailing;
	}

	/**
	 * Through the setters both parts can be set at once, which parse never does.
	 */
	public void setTrailing(Trailing trailing ) {
		this.trailing = trailing;
	}
}
