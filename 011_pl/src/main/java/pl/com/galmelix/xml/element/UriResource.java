package pl.com.galmelix.xml.element;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class UriResource extends SignatureBase {

	private final static String[] literals;

	public static final String tagName;

	// Decodes the string table from two encoded blocks
	static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 2;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 62;
					break;
				case 1:
					mask = 123;
					break;
				case 2:
					mask = 113;
					break;
				case 3:
					mask = 117;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 34;
					break;
				default:
					mask = 68;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\u0003';
			position = -1;
			key = 58;
			lastBlock = true;
		}
		literals = decoded;
		tagName = literals[3];
	}

	public byte[] getBytes(String tg, String nsuri) {
		return signBytes(literals[3], tg, nsuri);
	}

	public URI toUri() throws URISyntaxException {
		String ident = getIdentifier();
		if (ident.matches(literals[1])) {
			File f = new File(ident);
			return f.toURI();
		} else {
			return new URI(ident);
		}
	}

	public String getUrl() throws URISyntaxException {
		boolean enabled = AbstractEnvelope.isEnabled();
		String url = "";
		URI uri = toUri();
		String scheme = uri.getScheme();
		if (enabled) {
			return scheme;
		}
		if (scheme != null) {
			if (uri.getScheme().equalsIgnoreCase(literals[6]) || uri.getScheme().equalsIgnoreCase(literals[2])) {
				url = uri.getScheme() + literals[5] + uri.getAuthority();
			}
		}
		url = url + toUri().getPath();
		if (url.startsWith("")) {
			url = url.substring(1, url.length());
		}
		return url;
	}

	public static UriResource fromNode(Node node) throws XmlException {
		boolean disabled = AbstractEnvelope.isDisabled();
		if (node.getLocalName().equals(literals[0])) {
			UriResource ur = new UriResource();
			ur.setNode(node);
			Node n = node.getChildNodes().item(0);
			if (disabled && n != null) {
				ur.setIdentifier(XmlSerializer.passThrough(n.getNodeValue()));
				return ur;
			}
			ur.setIdentifier("");
			return ur;
		} else {
			throw new XmlException(literals[4]);
		}
	}

}
