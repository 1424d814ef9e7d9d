/*
 * Reads and writes an XML container of EntryItem children. parse collects matching child elements
 * from a DOM node into the inherited elements list, giving each the container's cfgMask. write
 * emits them back as raw bytes between an opening prefixed tag and a closing tag. Names and the
 * error text come from a static four-entry table filled when the class loads.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.Detail;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EntryCollection extends Detail<EntryItem> {
	public static final String endTag;
	
	public EntryCollection() {
		super(new EntryItem());
	}
	
	/**
	 * The first tag uses strings[0] plus the modified flag, then each item's own write output
	 * follows in list order, and strings[1] closes the output.
	 */
	public byte[] write(String prefix, String encoding, String xmlVersion) {
		XmlWriter xw = new XmlWriter(encoding, xmlVersion);
		String[] s = BaseElement.getStringCache();
		
		xw.writePrefixed(prefix + strings[0], this.modified);
		for (int i = 0; i < this.elements.size(); i++)
			xw.writeRawBytes(this.elements.get(i).write(prefix, encoding + "" , xmlVersion));
		
		xw.writeOpenTag(prefix + strings[1]);
		
		return xw.getOutput();
	}
	
	public static EntryCollection parse(Node n, int cfgMask) throws XmlException {
		String[] s = BaseElement.getStringCache();
		EntryCollection e = new EntryCollection();
		e.setNode(n);
		// The same cfgMask is passed on to EntryItem.parse for every child.
		e.setIndex(cfgMask);

		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			//skip not element nodes
			if (nl.item(i).getLocalName() == null) continue;
			// Matching uses strings[3] against the local name, and duplicates are all appended.
			// Non-matching elements are dropped silently.
			if (nl.item(i).getLocalName().equals(strings[3])) {
				EntryItem c = EntryItem.parse(nl.item(i), cfgMask);
				e.elements.add(c);
			}
		}
		
		// Any child node, whitespace text included, avoids this exception, so the result can still
		// hold no items.
		if (nl.getLength() == 0)
			throw new XmlException(strings[2]);
		
		return e;
	}



private static final String[] strings;

// Decodes the obfuscated string table
static {
	// Two passes fill the table. Each slices the key string into segments whose lengths come from
	// the char after each segment, and XORs every char with passLength ^ a seven-step cycle. For
	// example, the first char of pass one uses 89 ^ 119 = 46.
	String[] parts = new String[4];
	int stringsIndex = 0;

	String keyString = "";

	int keyLength = keyString.length();

	char splitLength = 9;
	int splitStart = -1;
	int passLength = 89;
	boolean secondPass = false;

	while (true) {
		splitStart++;
		char[] chars = keyString.substring(splitStart, splitStart + splitLength).toCharArray();

		int i = 0;
		do {
			int work;
			switch (i % 7) {
				case 0:
					work = 119;
					break;

				case 1:
					work = 6;
					break;

				case 2:
					work = 11;
					break;

				case 3:
					work = 100;
					break;

				case 4:
					work = 127;
					break;

				case 5:
					work = 59;
					break;

				case 6:
				default:
					work = 7;
					break;
			}
			chars[i] = (char) (chars[i] ^ (passLength ^ work));
			i++;
		} while (i < chars.length);

		parts[stringsIndex++] = new String(chars).intern();
		splitStart += splitLength;
		if (splitStart < keyLength) {
			splitLength = keyString.charAt(splitStart);
			continue;
		}

		if (secondPass)
			break;

		// The second pass restarts from the beginning with new values for the first length and the
		// XOR base; secondPass ends the loop after it.
		keyString = "";
		keyLength = keyString.length();
		splitLength = 38;
		splitStart = -1;
		passLength = 125;
		secondPass = true;
	}

	strings = parts;
	// endTag can only be assigned here because it reads the finished table.
	endTag = strings[1];
}
}
