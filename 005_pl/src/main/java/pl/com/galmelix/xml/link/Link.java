/*
 * Link wraps one DOM node and reads a title and a URI from its attributes. parse takes attribute
 * names from a seven-entry table built at class load. ParseState.getTokens decides whether parse
 * goes past its first lookup. The URI is parsed from the single string first and, if that fails,
 * rebuilt through the multi-part URI constructor.
 */
package pl.com.galmelix.xml.link;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Link extends XmlNodeBase {

	private URI uri = null;
	private String title = null;

	private static final String[] strings;

	public static final String tagName;

	public URI getUri() {
		return this.uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public static Link parse(Node node) throws XmlException {
		final Link link = new Link();
		link.setNode(node);
		// A null token array makes parse return with title and uri unset.
		final String[] tokens = ParseState.getTokens();
		Node nURI = null;
		final NamedNodeMap attributes = node.getAttributes();

		nURI = attributes.getNamedItem(strings[4]);
		if (tokens == null) {
			// without parser tokens the attribute is only read
			nURI.getNodeValue();
			return link;
		}
		// The title is copied only when the strings[4] attribute exists, and its value comes from
		// the strings[0] attribute.
		if (nURI != null) {
			link.setTitle(attributes.getNamedItem(strings[0]).getNodeValue());
		}
		// nURI is reused here: whether the strings[6] attribute exists decides if the URI text is
		// read from strings[5].
		nURI = attributes.getNamedItem(strings[6]);
		if (nURI != null) {
			String uriStr = attributes.getNamedItem(strings[5]).getNodeValue();
			// When the value contains strings[1], every occurrence of strings[2] is removed before
			// parsing, since String.replace acts on all matches.
			if (uriStr.contains(strings[1])) uriStr = uriStr.replace(strings[2], "");

			try {
				link.setUri(new URI(uriStr));
			} catch (URISyntaxException e) {
				try {
					// The fallback passes the unmodified attribute value as the path of
					// URI(scheme, host, path, fragment), which quotes characters the single-string
					// parser rejects; a failure here is wrapped in XmlException.
					link.setUri(new URI(null, null,
							attributes.getNamedItem(strings[5]).getNodeValue(), null));
				} catch (Exception ee) {
					throw new XmlException(ee.getMessage(), ee);
				}

			}
		}
		return link;
	}

	static {
		// decodes the packed string table in two blocks
		final String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\b';
		int position = -1;
		// The first block uses key 93 and the second uses key 89; masks cycle on i % 7, with
		// indexes 5 and 6 both using 70.
		int key = 93;
		boolean lastBlock = false;
		while (true) {
			position++;
			final char[] chars = packed.substring(position, position + partLength).toCharArray();
			int i = 0;
			do {
				final int mask;
				switch (i % 7) {
				case 0:
					mask = 126;
					break;
				case 1:
					mask = 55;
					break;
				case 2:
					mask = 16;
					break;
				case 3:
					mask = 11;
					break;
				case 4:
					mask = 85;
					break;
				default:
					mask = 70;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			// The second block starts with a chunk length of 3, not 8.
			partLength = 3;
			position = -1;
			key = 89;
			lastBlock = true;
		}
		strings = decoded;
		// tagName is entry 3 of the seven decoded strings.
		tagName = strings[3];
	}

}
