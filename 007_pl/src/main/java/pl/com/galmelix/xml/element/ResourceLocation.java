package pl.com.galmelix.xml.element;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class ResourceLocation extends BaseXmlProcessor {
	public static final String tagName;
	// decodes the class's string table, stored in two encoded blocks
	static {
		String[] decoded = new String[7];
		int index = 0;
		String s = "";
		int length = s.length();
		char key = '\u0003';
		int base = 35;
		boolean secondBlock = false;
		for (int i = -1;;) {
			char[] data = s.substring(++i, i + key).toCharArray();
			int k = 0;
			do {
				int m;
				switch (k % 7) {
				case 0:
					m = 77;
					break;
				case 1:
					m = 54;
					break;
				case 2:
					m = 71;
					break;
				case 3:
					m = 39;
					break;
				case 4:
					m = 66;
					break;
				case 5:
					m = 97;
					break;
				default:
					m = 85;
					break;
				}
				data[k] = (char) (data[k] ^ (base ^ m));
				++k;
			} while (k < data.length);
			decoded[index++] = new String(data).intern();
			if ((i += key) < length)
				key = s.charAt(i);
			else if (secondBlock) {
				strings = decoded;
				tagName = decoded[3];
				break;
			} else {
				s = "";
				length = s.length();
				key = '\u000b';
				i = -1;
				base = 99;
				secondBlock = true;
			}
		}
	}

	public byte[] encode(final String indent, final String encoding) {
		return this.buildSignature(strings[4], indent, encoding);
	}

	public URI toUri() throws URISyntaxException {
		final String keyName = this.getKeyName();
		if (keyName.matches(strings[5]))
			return new File(keyName).toURI();
		else
			return new URI(keyName);
	}

	public String getLocation() throws URISyntaxException {
		String location = "";
		final URI uri = this.toUri();
		if (uri.getScheme() != null
				&& (uri.getScheme().equalsIgnoreCase(strings[2])
				|| uri.getScheme().equalsIgnoreCase(strings[6])))
			location = uri.getScheme() + strings[0] + uri.getAuthority();
		location += this.toUri().getPath();
		if (location.startsWith(""))
			location = location.substring(1, location.length());
		return location;
	}

	private static final String[] strings;

	public static ResourceLocation parse(final Node node) throws XmlException {
		if (node.getLocalName().equals(strings[3])) {
			ResourceLocation element = new ResourceLocation();
			element.setNode(node);
			Node keyNameNode = node.getChildNodes().item(0);
			if (keyNameNode != null)
				element.setKeyName(XmlSerializer.passThrough(keyNameNode
						.getNodeValue()));
			else
				element.setKeyName("");
			return element;
		} else
			throw new XmlException(strings[1]);
	}
}
