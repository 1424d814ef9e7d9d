/*
 * Maps one XML element to an optional URI attribute plus header, body and footer children, in both
 * directions. The static initializer unpacks two packed strings into one seven-entry name table,
 * and the second call continues at the count the first returned. serialize and parse each branch
 * on a mode value read from Counter: in one mode they handle only part of the element, in the
 * other every child. parse builds a fresh instance, records the DOM node and index, and delegates
 * each recognised child to that child type's parse method.
 */
package pl.com.galmelix.xml.element2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Endpoint extends AbstractXmlNode {
	private final static String[] names;

	public final static String tagName;

	private URI uri = null;
	private Header header = null;
	private Body2 body = null;
	private Footer footer = null;

	static {
		// Seven slots shared by both unpack calls; the second starts where the first stopped.
		final String[] table = new String[7];
		final int count = Endpoint.unpack("", 6, 120, table, 0);
		Endpoint.unpack("", 13, 68, table, count);
		names = table;
		// The public tag name is entry 5, the same string serialize writes last.
		tagName = Endpoint.names[5];
	}

	public Header getHeader() {
		return this.header;
	}

	public void setHeader(final Header header) {
		this.header = header;
	}

	public Body2 getBody() {
		return this.body;
	}

	public void setBody(final Body2 body) {
		this.body = body;
	}

	public Footer getFooter() {
		return this.footer;
	}

	public void setFooter(final Footer footer) {
		this.footer = footer;
	}

	public URI getUri() {
		return this.uri;
	}

	public void setUri(final URI uri) {
		this.uri = uri;
	}

	public byte[] serialize(final String prefix, final String enc, final String indent) {
		// Read once per call; when it is nonzero, only the first tag, any footer and the last tag
		// are written.
		final int flag = Counter.serializeMode();
		final XmlWriter w = new XmlWriter(enc, indent);

		w.writeIndented(prefix + Endpoint.names[3]);

		// the attribute, header and body are only written when the flag is clear
		if (flag == 0) {
			if (this.uri != null) {
				w.writeAttribute(Endpoint.names[6], this.uri.toASCIIString());
			}

			w.writeBlankLine(this.dirty);

			// Header and body are dereferenced without a check in this mode, so both must be set;
			// only the uri and the footer may be absent.
			w.writeRawBytes(this.header.encrypt(prefix, enc + ""));
			w.writeRawBytes(this.body.toBytes(prefix, enc + "", indent));
		}

		// The footer is written in both modes, after any header and body, and is skipped when
		// absent.
		if (this.footer != null) {
			w.writeRawBytes(this.footer.serialize(prefix, enc + ""));
		}

		w.writeOpenTag(prefix + Endpoint.names[5]);

		return w.getOutput();
	}

	public static Endpoint parse(final Node node, final int index) throws XmlException {
		final Endpoint endpoint = new Endpoint();

		endpoint.setNode(node);
		endpoint.setIndex(index);

		// Read once per parse, independently of the mode serialize reads.
		final int flag = Counter.parseMode();
		final NamedNodeMap attrs = node.getAttributes();
		// The lookup of entry 4 only decides whether a URI is read; the value itself comes from
		// the attribute named by entry 6.
		final Node nodeUri = attrs.getNamedItem(Endpoint.names[4]);

		// with the flag clear the children of the attribute node are read instead
		Node parent = nodeUri;
		if (flag != 0) {
			if (nodeUri != null) {
				try {
					// A malformed URI surfaces as XmlException carrying the original exception as
					// cause.
					endpoint.setUri(new URI(attrs.getNamedItem(Endpoint.names[6]).getNodeValue()));
				} catch (final URISyntaxException ex) {
					throw new XmlException(ex.getMessage(), ex);
				}
			}
			parent = node;
		}

		final NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			final Node child = nodes.item(i);
			final String localName = child.getLocalName();

			// with the flag clear only the first child is examined
			if (flag == 0) {
				if (localName.equals(Endpoint.names[0])) {
					endpoint.setFooter(Footer.parse(child));
				}
				break;
			}

			// Text and other non-element nodes can have a null local name, so they are skipped
			// before the equals checks.
			if (localName == null) {
				continue;
			}
			// Each name is checked separately, and a later matching child replaces an earlier one,
			// so among duplicates the last wins.
			if (localName.equals(Endpoint.names[0])) {
				endpoint.setHeader(Header.parse(child));
			}
			if (localName.equals(Endpoint.names[2])) {
				// The body receives the same index as the endpoint.
				endpoint.setBody(Body2.parse(child, index));
			}
			if (localName.equals(Endpoint.names[1])) {
				endpoint.setFooter(Footer.parse(child));
			}
		}

		return endpoint;
	}

	/**
	 * Decodes the length-prefixed segments of {@code packed} into {@code table},
	 * starting at {@code count}, and returns the new count.
	 */
	private static int unpack(final String packed, int length, final int salt, final String[] table, int count) {
		int pos = 0;
		while (true) {
			// Same decoding as the other element classes; only the salt and the mask table differ.
			final char[] chars = packed.substring(pos, pos + length).toCharArray();
			int k = 0;
			do {
				chars[k] = (char) (chars[k] ^ (salt ^ Endpoint.mask(k)));
				k++;
			} while (k < chars.length);

			table[count++] = new String(chars).intern();

			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			// The char after a segment gives the next segment's length.
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * Key cycle with period 7; position k uses case k % 7.
	 */
	private static int mask(final int position) {
		switch (position % 7) {
		case 0:
			return 69;
		case 1:
			return 83;
		case 2:
			return 61;
		case 3:
			return 25;
		case 4:
			return 97;
		case 5:
			return 76;
		default:
			return 102;
		}
	}

}
