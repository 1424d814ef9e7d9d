/*
 * Reads and writes an XML container whose children are XmlMessage entries. parse walks a DOM
 * node's children, turns each matching element into an XmlMessage using the same cfgMask, and
 * appends it to the inherited elements list. write serialises that list back in the same order,
 * placing the children's own byte output between two tags. Element names, tag text and the error
 * message come from a four-entry static table built when the class loads.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.Detail;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ElementCollection extends Detail<XmlMessage> {
	public static final String endTag;
	
	public ElementCollection() {
		super(new XmlMessage());
	}
	
	public XmlMessage[] elementsArray() {
		XmlMessage[] ret = new XmlMessage[this.elements.size()];
		return this.elements.toArray(ret);
	}
	
	/**
	 * Output order is fixed: a prefixed tag from strings[3] carrying the modified flag, then each
	 * element's bytes in list order, then a tag from strings[1]. With an empty list, only the two
	 * tags are written.
	 */
	public byte[] write(String prefix, String encoding, String version) {
		String[] s = BaseElement.getStringCache();
		XmlWriter xw = new XmlWriter(encoding, version);
		
		xw.writePrefixed(prefix + strings[3], this.modified);
		for (int i = 0; i < this.elements.size(); i++)
			xw.writeRawBytes(this.elements.get(i).write(prefix, encoding + "", version));

		xw.writeOpenTag(prefix + strings[1]);
		
		return xw.getOutput();
	}

	/**
	 * cfgMask goes both to setIndex and to each child's fromNode, so children are read with the
	 * same setting as their container.
	 */
	public static ElementCollection parse(Node n, int cfgMask) throws XmlException {
		ElementCollection e = new ElementCollection();
		String[] s = BaseElement.getStringCache();
		e.setNode(n);
		e.setIndex(cfgMask);

		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			//skip not element nodes
			if (nl.item(i).getLocalName() == null) continue;
			// Only children whose local name equals strings[2] are kept, in document order and
			// with duplicates included. Other elements are passed over without error.
			if (nl.item(i).getLocalName().equals(strings[2])) {
				XmlMessage c = XmlMessage.fromNode(nl.item(i), cfgMask);
				e.elements.add(c);
			}
		}
		
		// This counts every child node, not just matches, so a node holding only text or unmatched
		// elements gives an empty collection rather than an exception.
		if (nl.getLength() == 0)
			throw new XmlException(strings[0]);
			
		return e;
	}


private static final String[] strings;

// Decodes the obfuscated string table
static {
	// The table is built in two passes over a key string. Each segment's chars are XORed with
	// passLength ^ a value that cycles every seven positions; for the first char of pass one that
	// is 115 ^ 26 = 105. The char just after a segment gives the next segment's length.
	String[] parts = new String[4];
	int stringsIndex = 0;

	String keyString = "";

	int keyLength = keyString.length();

	char splitLength = 47;
	int splitStart = -1;
	int passLength = 115;
	boolean secondPass = false;

	while (true) {
		splitStart++;
		char[] chars = keyString.substring(splitStart, splitStart + splitLength).toCharArray();

		int i = 0;
		do {
			int work;
			switch (i % 7) {
				case 0:
					work = 26;
					break;

				case 1:
					work = 63;
					break;

				case 2:
					work = 41;
					break;

				case 3:
					work = 66;
					break;

				case 4:
					work = 103;
					break;

				case 5:
					work = 26;
					break;

				case 6:
				default:
					work = 127;
					break;
			}
			chars[i] = (char) (chars[i] ^ (passLength ^ work));
			i++;
		} while (i < chars.length);

		// parts has four slots, so both passes together may produce at most four segments.
		parts[stringsIndex++] = new String(chars).intern();
		splitStart += splitLength;
		if (splitStart < keyLength) {
			splitLength = keyString.charAt(splitStart);
			continue;
		}

		if (secondPass)
			break;

		keyString = "";
		keyLength = keyString.length();
		splitLength = 4;
		splitStart = -1;
		passLength = 42;
		secondPass = true;
	}

	strings = parts;
	// endTag is set only after the table exists, since it copies strings[1].
	endTag = strings[1];
}
}
