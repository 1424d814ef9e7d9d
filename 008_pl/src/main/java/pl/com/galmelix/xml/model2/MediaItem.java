/*
 * Holds one media entry (name, address, comment, image sequence, author and license) and converts
 * it to and from XML. serialize writes the entry through an XmlWriter, and parse builds one from a
 * DOM node. Both consult the same static flag from XmlElementBase.isNotActive, which switches off
 * attribute handling. Every tag and attribute name comes from TABLE, which the static initializer
 * fills when the class loads.
 */
package pl.com.galmelix.xml.model2;

import pl.com.galmelix.xml.signature.Defaults;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class MediaItem extends XmlBase {

	private String name = null;
	private URI url = null;
	private Sequence image = null;
	private Author author = null;
	private XmlTextElement license = null;
	
	private String comment = null;
	
	public static final String TAG_NAME;
	
	public Sequence getImage() {
		return image;
	}

	public void setImage(Sequence image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Author getAuthor() {
		return author;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	public XmlTextElement getLicense() {
		return license;
	}
	
	public void setLicense(XmlTextElement license) {
		this.license = license;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public URI getUrl() {
		return url;
	}

	public void setUrl(URI url) {
		this.url = url;
	}

	public byte[] serialize(String dirty, String prefix) {

		XmlWriter writer = new XmlWriter(dirty, prefix);
		boolean skip = XmlElementBase.isNotActive();

		// While the flag is on, only this opening write, the nested parts and the closing tag are
		// written.
		writer.writeIndented(Defaults.getPrefix()+TABLE[13]);

		// attributes and the empty line are written only while the flag is off
		if (!skip) {
			if (null != this.name) {
				writer.writeAttribute(TABLE[3], name);
			}
			if (null != this.url) {
				// rebuild the address only if it has not been replaced yet
				if(url.toASCIIString().contains("") && !url.toASCIIString().contains(TABLE[10]))
					try {
						url = new URI(url.toASCIIString().replace("", TABLE[10]));
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				writer.writeAttribute(TABLE[9], url.toASCIIString());
			}
			if (null != this.comment) {
				writer.writeAttribute(TABLE[12], comment);
			}

			writer.writeBlankLine(this.dirty);
		}

		if (null != this.image)
			writer.writeRawBytes(this.image.serialize(dirty + "", prefix));

		writer.writeRawBytes(this.author.serialize(dirty + "", prefix));
		writer.writeRawBytes(this.license.encryptNamed(dirty + "", prefix));

		// This is the same string as TAG_NAME, since both come from TABLE[1].
		writer.writeOpenTag(Defaults.getPrefix()+TABLE[1]);

		return writer.getOutput();

	}

	public static MediaItem parse(Node node) throws XmlException {

		boolean skip = XmlElementBase.isNotActive();
		MediaItem item = new MediaItem();
		item.setNode(node);
		NamedNodeMap attrs = node.getAttributes();
		// The attribute looked up here is used twice: its presence gates reading the name, and
		// with the flag on its children replace the element's.
		Node current = attrs.getNamedItem(TABLE[8]);

		// with the flag on, no attributes are read and the children come from the found attribute
		if (!skip) {
			if (null != current)
				item.setName(attrs.getNamedItem(TABLE[3]).getNodeValue());

			if (null != attrs.getNamedItem(TABLE[0])) {
				try {
					String value = attrs.getNamedItem(TABLE[9]).getNodeValue();
					if (value.contains(TABLE[4])) {
						value = value.replace(TABLE[10], "");
					}
					item.setUrl(new URI(value));
				} catch (URISyntaxException e) {
					try {
						// The multi-argument URI constructor quotes characters that the
						// single-string form rejects; if this also fails, the error is rethrown as
						// an XmlException.
						item.setUrl(new URI(null, null, attrs.getNamedItem(TABLE[9]).getNodeValue(), null));
					} catch (Exception e2) {
						throw new XmlException(e2.getMessage(), e2);
					}
				}
			}

			if (null != attrs.getNamedItem(TABLE[2])){
				item.setComment(attrs.getNamedItem(TABLE[12]).getNodeValue());
			}

			// Children are read from the element itself whenever the flag is off.
			current = node;
		}

		NodeList nodes = current.getChildNodes();
		// With the flag on, the loop condition fails at once, so no child is parsed.
		for (int i = 0; !skip && (i < nodes.getLength()); i++) {

			String nodeName = nodes.item(i).getLocalName();

			// Text and comment nodes have no local name and are skipped; a later child with a
			// matching name overwrites an earlier one.
			if (null == nodeName) {
				continue;
			}

			if (nodeName.equals(TABLE[7])) {
				Author a = Author.fromNode(nodes.item(i));
				item.setAuthor(a);
			} else if (nodes.item(i).getLocalName().equals(TABLE[6])) {
				item.setLicense(XmlTextElement.fromNode(nodes.item(i)));

			} else if (nodes.item(i).getLocalName().equals(TABLE[11]))
				item.setImage(Sequence.parse(nodes.item(i)));

		}

		// Any child node counts here, whitespace text included, so only an element with no
		// children at all is rejected.
		if (0 == nodes.getLength())
			throw new XmlException(TABLE[5]);

		return item;

	}

	private static final String[] TABLE;
	static {
		String[] strings_ = new String[14];
		int strings_Idx = 0;
		String[] sources = { "", "" };
		int[] keys = { 109, 39 };
		int[] firstLengths = { 3, 4 };
		// Each source is cut into chunks. The first chunk's length comes from firstLengths, and
		// every later chunk's length is the character just before it.
		for (int pass = 0; pass < sources.length; pass++) {
			String source = sources[pass];
			int length = source.length();
			int chunkLength = firstLengths[pass];
			int idx = -1;
			while (true) {
				idx++;
				char[] chars = source.substring(idx, idx + chunkLength).toCharArray();
				int pos = 0;
				do {
					int mask;
					// The mask cycles with the position modulo 7, so position 7 reuses the mask of
					// position 0.
					switch (pos % 7) {
					case 0:
						mask = 7;
						break;
					case 1:
						mask = 42;
						break;
					case 2:
						mask = 97;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 51;
						break;
					case 5:
						mask = 75;
						break;
					default:
						mask = 23;
						break;
					}
					chars[pos] = (char) (chars[pos] ^ (keys[pass] ^ mask));
					pos++;
				} while (pos < chars.length);
				// The index runs on across both passes, so the second source's strings follow the
				// first's, and together they must fit the 14 slots.
				strings_[strings_Idx++] = new String(chars).intern();
				idx += chunkLength;
				if (idx >= length) {
					break;
				}
				// each chunk is preceded by its length
				chunkLength = source.charAt(idx);
			}
		}
		TABLE = strings_;
		// This must follow the assignment of TABLE, because it reads from the filled array.
		TAG_NAME = TABLE[1];
	}

}
