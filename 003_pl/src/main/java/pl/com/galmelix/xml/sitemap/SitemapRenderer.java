package pl.com.galmelix.xml.sitemap;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.document.Settings2;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class SitemapRenderer extends XmlNodeHolder {
	public java.util.List<XadesSignature> getItems() {
		return items;
	}
	public void setItems(java.util.List<XadesSignature> items) {
		this.items = items;
	}
	private java.util.List<XadesSignature> items = new java.util.ArrayList<XadesSignature>();
	public byte[] render(String lineSeparator, String namespace) {

		final XmlWriter n = new XmlWriter(lineSeparator, namespace);

		String tag1 = elementNames[7];
		tag1 = StringUtil.replace(tag1, elementNames[6],
				namespace);
		final boolean debug = Sitemap.isDebug();
		n.writeText(tag1, true);
		n.writeIndented(elementNames[4]);
		tag1 = elementNames[2];
		int l = Settings2.getPrefix().length();
		if (debug) {
			if (l > 0)
				tag1 += elementNames[0]
						.substring(0, elementNames[5].length() - 1);
			n.writeAttribute(tag1, elementNames[3]);
			n.writeBlankLine(debug);
			l = items.size();
		}
		if (l > 0) {
			int k = 0;
			do {
				if (k >= items.size()) {
					n.writeOpenTag(elementNames[1]);
					return n.getOutput();
				}
				n.writeRawBytes(items.get(k).serialize(
						"" + lineSeparator, namespace));
				k++;
				if (!debug) {
					return n.getOutput();
				}
			} while (debug);
			setGuard(checkGuard() + 1);
		}
		n.writeOpenTag(elementNames[1]);
		return n.getOutput();
	}
	private static final String[] elementNames;

	// decodes the string table, which is kept in two parts
	static {
		String[] res = new String[8];
		int n = 0;
		String key = "";
		int k = key.length();
		int keyCode = '\u0005';
		int seed = 91;
		boolean second = false;
		int i = -1;
		while (true) {
			i++;
			char[] chars = key.substring(i, i + keyCode).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 126;
					break;
				case 1:
					mask = 55;
					break;
				case 2:
					mask = 79;
					break;
				case 3:
					mask = 2;
					break;
				case 4:
					mask = 86;
					break;
				case 5:
					mask = 70;
					break;
				default:
					mask = 21;
					break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ mask));
				j++;
			} while (j < chars.length);
			res[n++] = new String(chars).intern();
			i += keyCode;
			if (i < k) {
				keyCode = key.charAt(i);
				continue;
			}
			if (second) {
				break;
			}
			second = true;
			key = "";
			k = key.length();
			keyCode = '\u000f';
			seed = 75;
			i = -1;
		}
		elementNames = res;
	}
};
