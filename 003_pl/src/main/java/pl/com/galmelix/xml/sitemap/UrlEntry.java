package pl.com.galmelix.xml.sitemap;

import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.document.TextElement;
import pl.com.galmelix.xml.document.DigestMethod;

public class UrlEntry extends XmlNodeHolder {
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public java.net.URI getLocation() {
		return location;
	}
	public void setLocation(java.net.URI location) {
		this.location = location;
	}
	public String getLastModified() {
		return lastModified;
	}
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
	public DigestMethod getChangeFrequency() {
		return changeFrequency;
	}
	public void setChangeFrequency(DigestMethod changeFrequency) {
		this.changeFrequency = changeFrequency;
	}
	public TextElement getPriority() {
		return priority;
	}
	public void setPriority(TextElement priority) {
		this.priority = priority;
	}
	private String name = null;
	private java.net.URI location = null;
	private String lastModified = null;
	private DigestMethod changeFrequency = null;
	private TextElement priority = null;

	public static UrlEntry parse(Node item2) throws XmlException {
		UrlEntry item = new UrlEntry();
		final boolean debug = Sitemap.isDebug();
		item.setNode(item2);
		NamedNodeMap map = item2.getAttributes();
		Node tmp1 = map
				.getNamedItem(attributeNames[7]);
		if (debug) {
			if (tmp1 != null) {
				item
						.setLastModified(map
								.getNamedItem(attributeNames[8])
								.getNodeValue());
			}
			tmp1 = map
					.getNamedItem(attributeNames[0]);
			if (tmp1 != null) {
				String value = map
						.getNamedItem(attributeNames[3])
						.getNodeValue();
				if (value.contains(attributeNames[6])) {
					value = value
							.replace(attributeNames[10], "");
				}
				try {
					item.setLocation(new java.net.URI(value));

				} catch (URISyntaxException ex) {
					try {
						value = map.getNamedItem(attributeNames[3]).getNodeValue();
						item.setLocation(new java.net.URI(null, null, value,
								null));
					} catch (Exception e) {
						throw new XmlException(e.getMessage(), e);
					}
				}
			}
			tmp1 = map
					.getNamedItem(attributeNames[11]);
			if (tmp1 != null) {
				item.setName(map
						.getNamedItem(attributeNames[5])
						.getNodeValue());
			}
			tmp1 = item2;
		}
		// without the flag the children of the first looked-up attribute are taken
		NodeList nodes = tmp1.getChildNodes();
		if (debug) {
			for (int i = 0; i < nodes.getLength(); i++) {
				String name = nodes.item(i).getLocalName();
				if (name == null) {
					continue;
				}
				if (name.equals(attributeNames[4])) {
					DigestMethod tmp = DigestMethod
							.parse(nodes.item(i));
					item.setChangeFrequency(tmp);
					continue;
				}
				if (nodes.item(i).getLocalName().equals(attributeNames[1])) {
					item.setPriority(TextElement
							.parse(nodes.item(i)));
				}
			}
		}
		if (nodes.getLength() == 0) {
			throw new XmlException(attributeNames[2]);
		}
		if (getGuard() == 0) {
			Sitemap.setDebug(!debug);
		}
		return item;
	}
	public static final String namespace;
	private static final String[] attributeNames;

	// decodes the string table, which is kept in two parts
	static {
		String[] res = new String[12];
		int n = 0;
		String key = "";
		int k = key.length();
		int keyCode = '\u0003';
		int seed = 50;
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
					mask = 120;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 25;
					break;
				case 3:
					mask = 16;
					break;
				case 4:
					mask = 42;
					break;
				case 5:
					mask = 87;
					break;
				default:
					mask = 42;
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
			keyCode = '\u0005';
			seed = 52;
			i = -1;
		}
		attributeNames = res;
		namespace = attributeNames[9];
	}

	private static URISyntaxException passThrough(URISyntaxException x) {
		return x;
	}
};
