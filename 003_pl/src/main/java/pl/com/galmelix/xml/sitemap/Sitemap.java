/*
 * Builds a Sitemap from a DOM element. Each child whose local name matches one table entry is
 * parsed into a UrlEntry and appended to the list. A child matching another entry becomes the meta
 * URI, and a later match replaces an earlier one. Child reading depends on the static debug flag,
 * which other classes reach through setDebug and isDebug. Parsing fails with an XmlException,
 * whose message is a table entry, when the element has no child nodes at all.
 */
package pl.com.galmelix.xml.sitemap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.document.XmlUri;

public class Sitemap extends XmlNodeHolder {
	public XmlUri getMeta() {
		return meta;
	}
	public void setMeta(XmlUri meta) {
		this.meta = meta;
	}
	public java.util.List<UrlEntry> getUrls() {
		return urls;
	}
	public void setUrls(java.util.List<UrlEntry> urls) {
		this.urls = urls;
	}
	private XmlUri meta = null;
	private java.util.List<UrlEntry> urls = new java.util.ArrayList<UrlEntry>();

	public static Sitemap parse(Node item1) throws XmlException {
		Sitemap item = new Sitemap();
		String name;
		item.setNode(item1);
		final boolean debug = isDebug();
		NodeList nodes = item1.getChildNodes();
		// child elements are only read while the flag is set
		if (debug) {
			for (int i = 0; i < nodes.getLength(); i++) {
				name = nodes.item(i).getLocalName();
				// Text and comment nodes have a null local name, so this check skips them before
				// any name comparison.
				if (name != null) {
					if (name.equals(elementNames[1])) {
						item.urls
								.add(UrlEntry.parse(nodes.item(i)));
					}
					if (nodes.item(i).getLocalName()
							.equals(elementNames[2])) {
						item.setMeta(XmlUri.fromNode(nodes.item(i)));
					}
				}
			}
		}
		try {
			// The count covers every child node, text included, so an element holding only
			// whitespace still passes.
			if (nodes.getLength() == 0) {
				throw new XmlException(elementNames[0]);
			}
			return item;
		} catch (XmlException e) {
			throw passThrough(e);
		}
	}
	private static final String[] elementNames;

	// decodes the string table
	static {
		String[] res = new String[3];
		int n = 0;
		String key = "";
		int k = key.length();
		int keyCode = '9';
		int i = -1;
		while (true) {
			i++;
			char[] chars = key.substring(i, i + keyCode).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 106;
					break;
				case 1:
					mask = 11;
					break;
				case 2:
					mask = 2;
					break;
				case 3:
					mask = 113;
					break;
				case 4:
					mask = 25;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 119;
					break;
				}
				chars[j] = (char) (chars[j] ^ (46 ^ mask));
				j++;
			} while (j < chars.length);
			res[n++] = new String(chars).intern();
			i += keyCode;
			if (i >= k) {
				break;
			}
			keyCode = key.charAt(i);
		}
		elementNames = res;
	}

	public static void setDebug(boolean debug) {
		Sitemap.debug = debug;
	}
	public static boolean isDebug() {
		return debug;
	}
	public static boolean isRelease() {
		return !isDebug();
	}
	/**
	 * The flag starts true, so children are read until setDebug(false) is called.
	 */
	private static boolean debug = true;
	private static XmlException passThrough(XmlException x) {
		return x;
	}
}
