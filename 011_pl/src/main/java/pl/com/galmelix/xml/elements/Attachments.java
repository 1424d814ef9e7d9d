/*
 * Converts an XML element into two lists, URI references and Base64Binary items, and writes the
 * URI list back out as XML. parse walks the element's children, picks the kind of each by local
 * name, and rejects any URI that appears twice across both kinds. encode writes a prefixed start,
 * one child per stored URI, then the closing tag. All element names and error texts come from
 * strings3, which the static initializer fills when the class loads.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;

public class Attachments extends XmlNodeBase {

	public static final String tag;

	private ArrayList<URI> uris = new ArrayList<URI>();

	private ArrayList<Base64Binary> items = new ArrayList<Base64Binary>();

	/** Returns the list of attachment URIs. */
	public List<URI> getUris() {
		return uris;
	}

	/**
	 * Copies into the existing list, so a list returned earlier by getUris stays the live one.
	 */
	private void setUris(List<URI> uris) {
		this.uris.clear();
		this.uris.addAll(uris);
	}

	public ArrayList<Base64Binary> getItems() {
		return items;
	}

	/**
	 * Replaces the list reference itself, unlike setUris.
	 */
	private void setItems(ArrayList<Base64Binary> items) {
		this.items = items;
	}

	public byte[] encode(String encoding, String jvmName) {
		final XmlWriter c = new XmlWriter(encoding, jvmName);
		c.writePrefixed(strings3[1], valid);
		// Each URI is written in ASCII form through its own URI element encoder, in list order.
		for (int i = 0; i < uris.size(); i++) {
			pl.com.galmelix.xml.tasks.URI r = new pl.com.galmelix.xml.tasks.URI();
			r.setValue(uris.get(i).toASCIIString());
			c.writeBytes(r.encodeXML(encoding, jvmName));
		}
		c.writeOpenTag(tag);
		return c.getOutput();
	}

	public static Attachments parse(Node n) throws XmlException {
		Attachments a = new Attachments();
		a.setNode(n);
		NodeList c = n.getChildNodes();
		List<URI> uris = new ArrayList<URI>();
		ArrayList<Base64Binary> items = new ArrayList<Base64Binary>();
		// Shared by both child kinds, so a URI element and a binary item that carry the same URI
		// also trigger the duplicate error.
		ArrayList<URI> usedUris = new ArrayList<URI>();
		for (int i = 0; i < c.getLength(); i++) {
			// Text and comment nodes have no local name and are skipped.
			if (c.item(i).getLocalName() == null)
				continue;
			if (c.item(i).getLocalName().equals(strings3[2])) {
				pl.com.galmelix.xml.tasks.URI r = pl.com.galmelix.xml.tasks.URI.decode(c.item(i));
				try {
					uris.add(r.toURI());
					if (usedUris.contains(r.toURI()))
						throw new XmlException(strings3[0] + r + strings3[5]
								+ tag);
					usedUris.add(r.toURI());
				} catch (URISyntaxException e) {
					throw new XmlException(strings3[8] + r
							+ strings3[7] + tag);
				}
				continue;
			}
			boolean b = c.item(i).getLocalName().equals(strings3[3]);
			if (b) {
				Base64Binary e = Base64Binary.decode(c.item(i));
				URI uri = e.getURI();
				if (uri != null)
					if (usedUris.contains(uri))
						throw new XmlException(strings3[4] + uri
								+ strings3[7] + tag);
					else
						usedUris.add(uri);
				items.add(e);
			}
		}
		a.setUris(uris);
		a.setItems(items);
		// Checked only after the loop, so an element with no children at all fails even though the
		// loop did nothing.
		if (c.getLength() == 0)
			throw new XmlException(strings3[6]);
		return a;
	}

	private static final String[] strings3;

	static {
		String[] t = new String[10];
		int i = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = ')';
		int pos = -1;
		int key = 74;
		boolean secondPart = false;

		while (true) {
			pos++;
			// each part is prefixed by its length and masked with the key
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 18;
					break;
				case 1:
					mask = 70;
					break;
				case 2:
					mask = 107;
					break;
				case 3:
					mask = 63;
					break;
				case 4:
					mask = 68;
					break;
				case 5:
					mask = 29;
					break;
				default:
					mask = 114;
					break;
				}
				// The mask cycles over seven values by position, so j=8 uses mask 70, and with key
				// 74 the char is XORed with 12.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			t[i++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			data = "";
			dataLength = "".length();
			// The second part restarts at position zero with a new first length and key 47; the
			// loop ends after that part runs out.
			partLength = '*';
			pos = -1;
			key = 47;
			secondPart = true;
		}
		strings3 = t;
		// The tag is the last of the ten entries.
		tag = strings3[9];
	}

}
