/*
 * Serializes a list of XadesSignature entries into a byte array through an XmlWriter. The entries
 * are wrapped in header text, an indented element, an attribute and a closing tag, all taken from
 * a string table decoded in the static block. Feed.depthOffset decides the path: with a nonzero
 * offset, every entry is written and then the closing tag. With a zero offset, the attribute is
 * skipped and the prefix length from Settings2 decides whether one entry is written.
 */
package pl.com.galmelix.xml.feed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Settings2;
import pl.com.galmelix.xml.document.XadesSignature;

public class FeedExporter extends NodeHolder {

	// ====================== STATIC FIELDS ======================

	private static final String[] keys;

	static {
		// decodes two packed string tables: length-prefixed chunks, each XOR-ed with a rotating key
		String encoded = "";
		int encodedLength = encoded.length();

		// Both tables go into one array of eight; the second continues after the first with its
		// own key and starting length.
		char chunkLength = 20;
		int key = 98;
		boolean secondPart = false;
		int count = 0;
		String[] decoded = new String[8];
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ (j % 7 == 0 ? 19 : j % 7 == 1 ? 73 : j % 7 == 2 ? 105 : j % 7 == 3 ? 120 : j % 7 == 4 ? 101 : j % 7 == 5 ? 104 : 56)));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(pos);
			} else if (secondPart) {
				break;
			} else {
				encoded = "";
				encodedLength = encoded.length();
				chunkLength = 20;
				pos = -1;
				key = 23;
				secondPart = true;
			}
		}
		keys = decoded;
	}

	// ====================== FIELDS ======================

	private List<XadesSignature> entries = new ArrayList<XadesSignature>();

	// ====================== PROPERTY METHODS ======================

	public List<XadesSignature> getEntries() {
		return entries;
	}

	public void setEntries(List<XadesSignature> entries) {
		this.entries = entries;
	}

	// ====================== METHODS ======================
	
	public byte[] export(String prefix, String uri) {
		int depthOffset = Feed.depthOffset();
		XmlWriter xw = new XmlWriter(prefix, uri);

		// The uri argument is spliced into the header text by replacing one table entry inside
		// another.
		xw.writeText(StringUtil.replace(keys[3], keys[1], uri), true);

		xw.writeIndented(keys[0]);
		String spaces = keys[2];
		int count = Settings2.getPrefix().length();
		if (depthOffset != 0) {
			if (count > 0) {
				// The attribute name is extended only when Settings2 has a non-empty prefix.
				spaces += "" + keys[7].substring(0, keys[4].length() - 1);
			}
			xw.writeAttribute(spaces, keys[5]);
			xw.writeBlankLine(true);
			if (depthOffset == 0) {
				return xw.getOutput();				
			}
			// From here count means the number of entries, so an empty list skips straight to the
			// closing tag.
			count = entries.size();
		}
		if (count > 0) {
			int i = 0;
			do {
				// Example with offset 3 and two entries: entries 0 and 1 are written, then i is 2,
				// the closing tag is written and the output returned.
				if (i >= entries.size()) {
					xw.writeOpenTag(keys[6]);
					return xw.getOutput();
				}
				xw.writeRawBytes(entries.get(i).serialize(prefix + "", uri));
				i++;
				// With a zero offset at most one entry is written, and the closing tag is not
				// added.
				if (depthOffset == 0)
					return xw.getOutput();
			} while (depthOffset != 0);
			setInstances(new NodeHolder[2]);
		}
		xw.writeOpenTag(keys[6]);
		return xw.getOutput();
	}

}
