package pl.com.galmelix.xml.archive;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Settings2;
import pl.com.galmelix.xml.document.XadesSignature;

public class SitemapWriter extends XmlNodeBase {

	private List<XadesSignature> items = new ArrayList<XadesSignature>();
	
	public List<XadesSignature> getItems() {return items;}
	public void setItems(List<XadesSignature> value) {this.items = value;}
	
	
	public byte[] build(String newLine, String encoding)
	{
		XmlWriter writer = new XmlWriter(newLine, encoding);
		boolean release = Site.isRelease();
		writer.writeText(StringUtil.replace(STRINGS[1], STRINGS[3], encoding), true);              
		writer.writeIndented(STRINGS[2]);   
		String schemaName = STRINGS[6];
		
		int count = Settings2.getPrefix().length();

		if (release) {
			if (count > 0) {                        				
				schemaName += "" + STRINGS[0].substring(0, STRINGS[7].length()-1);
			}

			writer.writeAttribute(schemaName, STRINGS[5]);
			writer.writeBlankLine(true);	
			count = items.size();
		}

		if (count > 0){
			for (int i = 0; i < items.size(); i++) {
				writer.writeRawBytes(items.get(i).serialize(newLine + "", encoding));
				// outside release mode only the first item is written and the element stays open
				if (!release) return writer.getOutput();
			}
		}

		writer.writeOpenTag(STRINGS[4]);
		return writer.getOutput();
	}

	private static final String[] STRINGS;
	static {
		String[] values = new String[8];
		int count = unpack("", '\u0005', 113, values, 0);
		unpack("", '\u0005', 100, values, count);
		STRINGS = values;
	}

	// Decodes the packed, length-prefixed strings into values, starting at count.
	private static int unpack(String packed, int size, int mask, String[] values, int count) {
		int length = packed.length();
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + size).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
					case 0:
						key = 48;
						break;
					case 1:
						key = 51;
						break;
					case 2:
						key = 60;
						break;
					case 3:
						key = 87;
						break;
					case 4:
						key = 102;
						break;
					case 5:
						key = 89;
						break;
					default:
						key = 112;
						break;
				}
				chars[j] = (char) (chars[j] ^ (mask ^ key));
				j++;
			} while (j < chars.length);
			values[count++] = new String(chars).intern();
			if ((pos += size) >= length) {
				return count;
			}
			size = packed.charAt(pos);
		}
	}
}
