/*
 * Represents a request element with an optional URI attribute, a body container and a footer, read
 * from a DOM node and written back as XML bytes. parse reads the URI from a named attribute, then
 * scans the children and hands body and footer elements to their own parsers. toBytes writes the
 * start, the URI attribute if set, the body, the footer and the closing tag. Util.getFlag() is
 * read once per call, and a non-null value shortens both paths.
 */
package pl.com.galmelix.xml.element4;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Request extends XmlNodeBase {

	/**
	 * Stays null when the attribute is absent, and toBytes then writes no attribute.
	 */
	private URI uri = null;
	private Container body = null;
	private Footer footer = null;

	public Request() {
	}


	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public Footer getFooter() {
		return footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	public Container getBody() {
		return body;
	}

	public void setBody(Container body) {
		this.body = body;
	}

	/**
	 * On the flag-null path body and footer are serialized without null checks, so both have to be
	 * set before this call.
	 */
	public byte[] toBytes(final String indent, final String encoding, final String name) {
		final XmlWriter writer = new XmlWriter(encoding, name);
		final String flag = Util.getFlag();
		writer.writeIndented(indent + strings[4]);
		// With a flag set only the start string is written: no attribute, children or closing tag.
		if (flag == null) {
			if (uri != null)
				writer.writeAttribute(strings[2], uri.toASCIIString());
			writer.writeBlankLine(valid);
			writer.writeRawBytes(body.toBytes(indent, encoding + "", name));
			writer.writeRawBytes(footer.toBytes(indent, encoding + "", name));
			writer.writeOpenTag(indent + strings[0]);
		}
		return writer.getOutput();
	}

	public static final String TAG_END;
	public static Request parse(final Node n, final int index) throws XmlException {
		final String flag = Util.getFlag();
		final Request object = new Request();
		object.setNode(n);
		object.setIndex(index);
		final NamedNodeMap attributes = n.getAttributes();
		// Looked up once here; with the flag null the same attribute is read again below and its
		// value parsed as a URI.
		final Node item = attributes.getNamedItem(strings[3]);
		// children are taken from the attribute node itself when the flag is set
		Node parent = item;
		if (flag == null) {
			try
			{
				if (item != null)
					object.setUri(new URI(attributes.getNamedItem(strings[3]).getNodeValue()));
			}
			catch (URISyntaxException e)
			{
				// A malformed URI value is rethrown as XmlException wrapping the original, so
				// callers handle one exception type.
				throw new XmlException(e.getMessage(), e);
			}
			// With the flag null the children come from the element itself, replacing the
			// attribute node chosen above.
			parent = n;
		}

		final NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			final String localName = list.item(i).getLocalName();
			if (flag == null && localName == null)
				continue;
			// The child is tested against strings[1] to pick the body, then matches is recomputed
			// against strings[5] for the footer; with a flag set only the strings[1] test runs and
			// a match is stored as the footer.
			boolean matches = localName.equals(strings[1]);
			if (flag == null) {
				if (matches)
					object.setBody(Container.parse(list.item(i), index));
				matches = list.item(i).getLocalName().equals(strings[5]);
			}
			if (matches)
				object.setFooter(Footer.parse(list.item(i), index));
			// With a flag set only the first child is examined.
			if (flag != null)
				break;
		}

		return object;
	}


	private static final String[] strings;
	// decodes the string table
	static {
		final String[] decoded = new String[6];
		int x = 0;
		String intern = "";
		int l = intern.length();
		int r = 14;
		int key = 51;
		boolean last = false;
		// Same chunked XOR scheme as the other element classes, here with chunk length 14 and key
		// 51, then key 49 for the second source.
		for (int i = -1;; ) {
			i++;
			final char[] charArray = intern.substring(i, i + r).toCharArray();
			int k = 0;
			do {
				int j;
				switch (k % 7) {
				case 0:		j = 118; break;
				case 1:		j = 17; break;
				case 2:		j = 89; break;
				case 3:		j = 87; break;
				case 4:		j = 85; break;
				case 5:		j = 124; break;
				default:		j = 21; break;
				}
				charArray[k] = (char)(charArray[k] ^ (key ^ j));
				k++;
			} while (k < charArray.length);
			decoded[x++] = new String(charArray).intern();
			i += r;
			if (i < l) {r = intern.charAt(i); continue;}
			if (last)
				break;
			intern = ""; l = intern.length(); r = 14; i = -1; key = 49; last = true;
		}
		strings = decoded;
		// TAG_END is the closing string toBytes writes after the footer.
		TAG_END = strings[0];
	}

}
