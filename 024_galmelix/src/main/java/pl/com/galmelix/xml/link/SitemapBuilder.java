/*
 * Serializes the entries into one XML byte array through an XmlWriter: a header line with the
 * reference substituted in, an opening element, an optional attribute line, each entry's
 * serialized bytes, then a closing tag. How much is written depends on the UrlSet flag, read once
 * at the start of build, and on the length of the Settings2 prefix. The names written come from a
 * static table that initialize fills when the class loads.
 */
package pl.com.galmelix.xml.link;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Settings2;
import pl.com.galmelix.xml.document.XadesSignature;

public class SitemapBuilder extends XmlNodeBase {

	private List<XadesSignature> entries = new ArrayList<XadesSignature>();
	
	public List<XadesSignature> getEntries() {
		return entries;
	}
	public void setEntries(List<XadesSignature> index) {
		this.entries = index;
	}

	public byte[] build(String encoding, String reference) {
		XmlWriter writer2 = new XmlWriter(encoding, reference);
		// The local initialized is true when the UrlSet flag is false. Then the attribute block is
		// skipped and count stays at the prefix length, so an empty prefix writes no entry, only
		// the closing tag. With the flag set, count becomes the entry count: three entries give
		// three serialized blocks, then the closing tag.
		boolean initialized = UrlSet.checkNotInitialized();
		
		String s = SitemapBuilder.strings[7];
		s = StringUtil.replace(SitemapBuilder.strings[4], s, reference); 
		writer2.writeText(s, true);
		
		writer2.writeIndented(SitemapBuilder.strings[2]);
		String length = SitemapBuilder.strings[5];
		int count = Settings2.getPrefix().length();

		if (!initialized) {
			if (count > 0) {
				// Appends a leading part of strings[1] whose length is one less than that of
				// strings[0], only when the prefix is non-empty.
				length += (SitemapBuilder.strings[1].substring(0, SitemapBuilder.strings[0].length() - 1));
			}
			writer2.writeAttribute(length , SitemapBuilder.strings[6]);
			writer2.writeBlankLine(true);
			count = this.entries.size();
		}
		
		if (count > 0) {
			for (int i = 0; i < this.entries.size(); i++) {
				writer2.writeRawBytes((this.entries.get(i)).serialize(encoding + "", reference));
				// Without the flag only the first entry is written and the closing tag is left out
				if (initialized) {
					return writer2.getOutput();
				}
			}
		}
		writer2.writeOpenTag(SitemapBuilder.strings[3]);
		return writer2.getOutput();	
	}
	
	private static String[] strings;
	
	static {
		initialize("", '\005');
	}
	
	// Decodes the tag and attribute names used while writing
	private static boolean initialize(String s, char step) {
		int len = s.length();
		int i = -1;
		
		int index2 = 0;
		strings = new String[8];
		// The first segment has the length passed as step, and each later segment is preceded by a
		// character holding its length; each segment is XORed position by position with a
		// seven-entry key and the pass constant, then interned into the next slot.
		while (true) {
			i += 1;
			char[] chars = s.substring(i, i + step).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] ^= 18 ^ 
					(
						(j%7 == 0) ? '\036' : 
						(j%7 == 1) ? '\005' : 
						(j%7 == 2) ? 'j' : 
						(j%7 == 3) ? '\030' :
						(j%7 == 4) ? 'H' : 
						(j%7 == 5) ? 'R' : 
						'('									
					);
			}
			String s2 = (new String(chars)).intern();
			strings[index2] = s2;
			index2 += 1;
			i += step;
			
			if (i >= len) {
				// After the first string runs out, a second pass with its own start length and
				// constant keeps filling from the next index, and returns once that string runs
				// out too.
				s = "";
				len = s.length();
				step = '!';
				i = -1;
				while (true) {
					i++;
					chars = s.substring(i, i + step).toCharArray();
					for (int j = 0; j < chars.length; j++) {
						chars[j] ^= 123 ^ 
							(
								(j%7 == 0) ? '\036' : 
								(j%7 == 1) ? '\005' : 
								(j%7 == 2) ? 'j' : 
								(j%7 == 3) ? '\030' :
								(j%7 == 4) ? 'H' : 
								(j%7 == 5) ? 'R' : 
								'('									
							);
					}
					s2 = (new String(chars)).intern();
					strings[index2] = s2;
					index2++;
					i += step;
					
					if (i >= len) {
						return true;
					} else {
						step = s.charAt(i);
					}
				}
			} else {
				step = s.charAt(i);
			}
		}
	}
}
