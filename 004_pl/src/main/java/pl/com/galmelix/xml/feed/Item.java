/*
 * Builds an Item from a DOM element. Attributes supply author, link and name; child elements
 * supply an image as a DigestMethod and a category as a TextElement, all matched against strings
 * from a table decoded in the static block. Every attribute and child step runs only when
 * Feed.depthOffset is nonzero, that is, while the shared depth in Feed is 0. When getInstances
 * returns null after parsing, the method sets that depth to the offset plus one. From then on,
 * Feed and Item parsing read no attributes or children until setDepth resets the depth.
 */
package pl.com.galmelix.xml.feed;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.TextElement;

/**
 * Single item
 */
public class Item extends NodeHolder {

	// ====================== CONSTANTS ======================

	public final static String TAG;

	/**
	 * Both tables land in this twelve-slot array, and TAG exposes entry 1 to other classes.
	 */
	private static final String[] keys;

	static {
		// decodes two packed string tables: length-prefixed chunks, each XOR-ed with a rotating key
		String encoded = "";
		int encodedLength = encoded.length();

		char chunkLength = 3;
		int key = 82;
		boolean secondPart = false;
		int count = 0;
		String[] decoded = new String[12];
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ (j % 7 == 0 ? 121 : j % 7 == 1 ? 59 : j % 7 == 2 ? 43 : j % 7 == 3 ? 45 : j % 7 == 4 ? 108 : j % 7 == 5 ? 107 : 34)));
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
				chunkLength = 5;
				pos = -1;
				key = 42;
				secondPart = true;
			}
		}
		keys = decoded;
		TAG = keys[1];

	}

	// ====================== FIELDS ======================

	private String name = null;
	private URI link = null;
	private String author =null;
	private DigestMethod image = null;
	private TextElement category = null;

	// ====================== PROPERTY METHODS ======================

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public URI getLink() {
		return link;
	}

	public void setLink(URI link) {
		this.link = link;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public void setAuthor(String value) {
		author = value;
	}

	public DigestMethod getImage() {
		return image;
	}
	
	public void setImage(DigestMethod value) {
		image = value;
	}
	public TextElement getCategory() {
		return category;
	}
	
	public void setCategory(TextElement value) {
		category = value;
	}
	
	// ====================== METHODS ======================
	
	public static Item parse(Node node) throws XmlException {
		Item rv = new Item();
		rv.setNode(node);
		NamedNodeMap att = node.getAttributes();
		int depthOffset = Feed.depthOffset(); 

		// This lookup always runs, but the author itself comes from a different attribute, so the
		// presence of one attribute gates reading the other.
		Node temp = att.getNamedItem(keys[6]);
		if (depthOffset != 0 && temp != null) {
			rv.setAuthor(att.getNamedItem(keys[5]).getNodeValue());
		}
		if (depthOffset != 0 && (temp = att.getNamedItem(keys[2])) != null) {
			try {
				String link = att.getNamedItem(keys[0]).getNodeValue();
				// When the value contains one marker string, every occurrence of another string is
				// removed before the URI is parsed.
				if (link.contains(keys[10]))
					link = link.replace(keys[8], "");
				rv.setLink(new URI(link));
			} catch (URISyntaxException e) {
				// The four-argument URI constructor takes the value as a path and quotes
				// characters the single-string parser rejects; if that also fails, the cause is
				// wrapped in XmlException.
				try {
					rv.setLink(new URI(null, null, att.getNamedItem(keys[0])
							.getNodeValue(), null));
				} catch (Exception e1) {
					throw new XmlException(e1.getMessage(), e1);
				}
			}
		}
		// The name is read from another attribute, and only when this one is present.
		if (depthOffset != 0 && (temp = att.getNamedItem(keys[3])) != null) {
			rv.setName(att.getNamedItem(keys[11]).getNodeValue());
		}
		// With a nonzero offset, children come from the element itself; otherwise temp still holds
		// the attribute found by the first lookup.
		if (depthOffset != 0) {
			temp = node;
		}
		NodeList nl = temp.getChildNodes();
		// child elements are only read while the depth offset is set
		for (int i = 0; depthOffset != 0 && i < nl.getLength(); i++) {
			String localName = nl.item(i).getLocalName();
			if (localName == null)
				continue;
			localName = nl.item(i).getLocalName();
			if (localName.equals(keys[4])) {
				DigestMethod image = DigestMethod.parse(nl.item(i));
				rv.setImage(image);
			} else if (nl.item(i).getLocalName().equals(keys[7])) {
				rv.setCategory(TextElement.parse(nl.item(i)));					
			}
		}
		// Throws when the chosen node has no children, whether or not they were read.
		if (nl.getLength() == 0) {
			throw new XmlException(keys[9]);
		}	
		// Example: a first parse with offset 3 sets depth 4, so the next depthOffset call returns
		// 0.
		if (getInstances() == null)
			Feed.setDepth(++depthOffset);
		return rv;
	}
}
