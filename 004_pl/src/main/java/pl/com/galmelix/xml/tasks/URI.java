/*
 * Holds one XML element's text, which decode reads from a DOM node and encodeXML writes back
 * through TransformBase.build. The class also turns that text into a java.net.URI or a path
 * string, and toPathString builds on toURI. All names, patterns and messages come from a string
 * table that the static initializer fills once.
 */
package pl.com.galmelix.xml.tasks;

import java.io.File;
import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class URI extends TransformBase{
	private static final String[] strings;
	public static final String elementName;
	static {
		// Decodes the XOR-masked string table, stored in two blocks with their own keys
		final String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 5;
		int key = 42;
		// Starts at -1 because each pass pre-increments, so every entry after the first begins one
		// character past its length character.
		int pos = -1;
		boolean secondPart = false;
		while (true) {
			pos++;
			final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by position; for index 9, 9 % 7 = 2, so
				// that char is XORed with 42 ^ 50.
				switch (index % 7) {
					case 0:
						mask = 37;
						break;
					case 1:
						mask = 102;
						break;
					case 2:
						mask = 50;
						break;
					case 3:
						mask = 61;
						break;
					case 4:
						mask = 71;
						break;
					case 5:
						mask = 94;
						break;
					default:
						mask = 103;
						break;
				}
				chars[index] ^= key ^ mask;
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// pos now sits on the next entry's length character; once past the end, the first
			// block switches to the second and the second ends the loop.
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 11;
			key = 83;
			pos = -1;
			secondPart = true;
		}
		strings = decoded;

		elementName = strings[4];
	}


	public byte[] encodeXML(final String encoding, final String xmlVersion) {
		return this.build(strings[2], encoding, xmlVersion);
	}


	public java.net.URI toURI() throws URISyntaxException {
		final String u = this.getValue();
		// Values matching the table's pattern are treated as file paths and converted through
		// File.toURI; anything else must already parse as a URI.
		if (u.matches(strings[5])) {
			final File f = new File(u);
			return f.toURI();
		}
		final java.net.URI uri = new java.net.URI(u);
		return uri;
	}


	public String toPathString() throws URISyntaxException {
		String pathString = "";
		final boolean disabled = DataObject.isDisabled();
		java.net.URI u = this.toURI();
		final String scheme = u.getScheme();
		if (disabled) {
			return scheme;
		}
		if (scheme != null) {
			// Only for the two table schemes are the scheme and authority kept in front of the
			// path.
			if (scheme.equalsIgnoreCase(strings[1])
					|| u.getScheme().equalsIgnoreCase(strings[0])) {
				pathString = u.getScheme() + strings[3]
						+ u.getAuthority();
			}
		}
		pathString = pathString + this.toURI().getPath();
		if (pathString.startsWith("")) {
			pathString = pathString.substring(1, pathString.length());
		}
		return pathString;
	}


	public static URI decode(final Node n) throws XmlException {
		final boolean enabled = DataObject.isEnabled();
		final String thisLocalName = n.getLocalName();
		if (!thisLocalName.equals(strings[4])) {
			throw new XmlException(
					strings[6]);
		}
		final URI u = new URI();
		u.setNode(n);
		final NodeList l = n.getChildNodes();
		// Only the first child node's value is used; with no child, or when DataObject.isEnabled()
		// is false, the value becomes the empty string.
		final Node first = l.item(0);
		if (enabled) {
			if (first != null) {
				final String value = first.getNodeValue();
				u.setValue(XmlSerializer.passThrough(value));
				return u;
			}
		}
		u.setValue("");
		return u;
	}

}
