/*
 * Renders a list of signature entries as sitemap bytes through an XmlWriter: a header line with
 * the requested encoding substituted, an indented element with one attribute, a blank line, each
 * entry's serialized bytes in list order, then a final tag. Tag and attribute names come from a
 * table that the static initializer builds once per class load.
 */
package pl.com.galmelix.xml.document;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;

/**
 * Writes a sitemap document with its signature entries
 */
public class SitemapWriter extends NodeBase {
	
	private List<XadesSignature> entries;
	
	public SitemapWriter() {
		entries = new ArrayList<XadesSignature>();
	}

	public List<XadesSignature> getEntries() { return entries; }
	/**
	 * Stores the given list itself, so later changes by the caller show up in the next render.
	 */
	public void setEntries(List<XadesSignature> value) { entries = value; }

	public byte[] render(String c14n, String encoding) {
		XmlWriter writer = new XmlWriter(c14n, encoding);
		
		String[] shared = Sitemap.getSharedStrings();
		
		String[] names_ = SitemapWriter.names;

		writer.writeText(StringUtils.replace(names_[0], names_[1], encoding), true);

		writer.writeIndented(names_[2]);

		String attributeName = names_[7];
		
		int len = Defaults.getPrefix().length();
		
		// len now counts entries, so an empty list writes nothing between the blank line and the
		// final tag.
		if (shared == null) {
			if (len > 0) {
				attributeName += "" + names_[5].substring(0, names_[6].length() - 1);
			}
			
			writer.writeAttribute(attributeName, names_[4]);
			
			writer.writeBlankLine(true);
			
			len = entries.size();
		}

		if (len > 0) {
			int i = 0;
			// With shared strings set, len still holds the prefix length, and the first entry is
			// written before the loop.
			if (shared != null) {
				NodeBase.setLocked(NodeBase.isLocked());
				writer.writeRawBytes(entries.get(i++).serialize(c14n + "", encoding));
			}
			while (i < entries.size()) writer.writeRawBytes(entries.get(i++).serialize(c14n + "", encoding));
		}

		writer.writeOpenTag(names_[3]);

		return writer.getOutput();
	}
	
	private static final String[] names;
	
	static {		
		String[] decoded = new String[8];
		int idx = 0;
		
		String $s1 = "";
		int $len = $s1.length();
		int $delta = '0';
		int $rem = 3;
		boolean second = false;
		int i = -1;
		while (true) {
			// Each chunk is $delta characters long, and the character after a chunk gives the
			// length of the next one.
			char[] $chars = $s1.substring(++i, i + $delta).toCharArray();

			int $i = 0;
			do {
				$chars[$i] = (char) ($chars[$i] ^ ($rem ^ keyAt($i)));
				$i++;
			} while ($i < $chars.length);

			decoded[idx++] = new String($chars).intern();
			if ((i += $delta) < $len) {
				$delta = $s1.charAt(i);
				continue;
			}
			if (second) break;

			// The remaining strings come from a second table with another mask
			second = true;
			$s1 = "";
			$len = $s1.length();
			$delta = 5;
			$rem = 122;
			i = -1;
		}
		names = decoded;
	}

	// Per-position mask of the string table
	private static int keyAt(int index) {
		switch (index % 7) {
		case 0: return 73;
		case 1: return 95;
		case 2: return 120;
		case 3: return 46;
		case 4: return 71;
		case 5: return 85;
		default: return 121;
		}
	}
}
