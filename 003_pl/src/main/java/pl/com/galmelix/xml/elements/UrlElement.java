/*
 * Represents an XML element whose header text holds a URI string, read from and written to XML
 * like the other AbstractEncryptor subclasses. parse matches the local name, stores the node and
 * takes the first child's value as the header only when RuntimeFlags.mode() is zero. getUri turns
 * the header into a java.net.URI, and getOrigin reduces that URI to scheme, authority and path.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class UrlElement extends AbstractEncryptor{
	public static final String elementName;
	private static final String[] strings;

	static {
		// The decoding loop fills six slots, switching once from the first source and key to the
		// second; strings[0] becomes elementName.
		String[] decoded = new String[6];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		int partLength = '\f';
		int offset = -1;
		int key = 85;
		boolean lastSource = false;
		// each part of the source is XOR-decoded with a seven-value cycle combined with the key
		while (true) {
			offset++;
			char[] chars = source.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 97;
					break;
				case 1:
					mask = 101;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 90;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 20;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += partLength) < sourceLength) {
				partLength = source.charAt(offset);
				continue;
			}
			if (lastSource) {
				break;
			}
			// the remaining strings come from a second source with its own key
			source = "";
			sourceLength = "".length();
			partLength = ')';
			offset = -1;
			key = 82;
			lastSource = true;
		}
		strings = decoded;
		elementName = strings[0];
	}

public byte[] encode(String s, String m){return this.buildPayload(elementName,s,m);
}
public UrlElement(){
}
/**
 * Builds a new URI from the current header on each call, so a later setHeader is always reflected,
 * and any URISyntaxException reaches the caller.
 */
public URI getUri() throws URISyntaxException {
	return new URI(getHeader());
}
public String getOrigin() throws URISyntaxException{
	String o="";
	int flag=RuntimeFlags.mode();
	URI u=this.getUri();
	String scheme=u.getScheme();
	// a non-zero mode yields the bare scheme
	if (flag!=0) return scheme;
	// The scheme and authority are prefixed only when the scheme equals one of two decoded
	// strings, ignoring case; for any other scheme, or none, only the path is kept.
	if (scheme!=null && (u.getScheme().equalsIgnoreCase(strings[2]) || u.getScheme().equalsIgnoreCase(strings[5])))
		o=u.getScheme()+strings[1]+u.getAuthority();
	// getUri is called again here, so the header is parsed a second time.
	o=o+getUri().getPath();
	if (o.startsWith("")) o=o.substring(1,o.length());
	return o;
}
	public static UrlElement parse(Node n)throws XmlException{
		int flag = RuntimeFlags.mode();
		// A node with any other local name raises an XmlException carrying strings[4].
		if (n.getLocalName().equals(strings[3])) {
			UrlElement urle = new UrlElement();
			urle.setNode(n);
			Node c = n.getChildNodes().item(0);
			// the child text is only taken over when the mode is zero; otherwise the header stays empty
			if (flag == 0 && c != null) {
				urle.setHeader(XmlSerializer.passThrough(c.getNodeValue()));
				return urle;
			}
			urle.setHeader("");
			return urle;
		} else {
			throw new XmlException(strings[4]);
		}
	}
}
