/*
 * Wraps a DOM element naming a resource, storing its first child's text as the key name and
 * turning that text into a URI or a path string. toUri treats text matching a table pattern as a
 * local file path and anything else as a URI. resolvePath calls toUri and keeps the scheme and
 * authority only for two table-listed schemes. parse validates the element name, and serialize
 * forwards to the inherited encryptBytes. All literals come from a seven-entry table that the
 * static initializer builds from two masked blocks.
 */
package pl.com.galmelix.xml.elements;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.engine.AbstractXmlEngine;

public class ResourceLink extends AbstractXmlEngine {

	private static final String[] strings;

	public static final String typeName;

	public ResourceLink() {

	}

	public byte[] serialize(String data, String key) {
		return encryptBytes(strings[4].toString(), data, key);
	}

	/**
	 * Return URI
	 * 
	 * @return uri
	 * @throws URISyntaxException
	 */
	public URI toUri() throws URISyntaxException {

		String raw = getKeyName();
		// Text matching the pattern goes through File, so a relative path becomes an absolute file
		// URI resolved against the working directory. Other text must already be valid URI syntax,
		// or URISyntaxException is thrown.
		if (raw.matches(strings[3].toString())) {
			return new File(raw).toURI();
		} else {
			return new URI(raw);
		}
	}
	/**
	 * 
	 * @return properly resolved String path
	 * @throws URISyntaxException 
	 */
	public String resolvePath() throws URISyntaxException{
		String path = "";
		URI uri = this.toUri();
		if (uri.getScheme() != null) {
			if (uri.getScheme().equalsIgnoreCase(strings[5].toString())
					|| uri.getScheme().equalsIgnoreCase(strings[0].toString())) {
				// The scheme comparison ignores case, but the prefix keeps the scheme as the URI
				// reports it.
				path = uri.getScheme() + strings[6].toString() + uri.getAuthority();
			}
		}
		path += toUri().getPath();
		if(path.startsWith("")){
			path =path.substring(1,path.length());
		}
		return path;
	}
	public static ResourceLink parse(Node node) throws XmlException{
		if (node.getLocalName().equals(strings[1])) {
			ResourceLink resourceLink = new ResourceLink();
			resourceLink.setNode(node);
			Node item = node.getChildNodes().item(0);

			if (item == null) {
				resourceLink.setKeyName("");
			} else {
				resourceLink.setKeyName(XmlSerializer.passThrough(item.getNodeValue()));
			}
			return resourceLink;
		} else {
			throw new XmlException(strings[2].toString());
		}
	}

	static {
		// Decodes two length-prefixed, XOR-masked blocks into one string table
		int[] masks = { 68, 82, 90, 1, 123, 68, 98 };
		String[] decoded = new String[7];
		int index = 0;
		String string = "";
		int length = string.length();
		char delta = '\005';
		int beforeValue = -1;

		while (true) {
			beforeValue++;
			String part = string.substring(beforeValue, beforeValue + delta);
			char[] c = part.toCharArray();
			int v = 0;
			do {
				c[v] = ((char) (c[v] ^ (39 ^ masks[v % 7])));
				v++;
			} while (v < c.length);
			String result = new String(c).intern();
			decoded[(index++)] = result;
			beforeValue += delta;
			if (beforeValue >= length)
				break;
			delta = string.charAt(beforeValue);
		}

		// The second block uses a different XOR constant and keeps appending at index, so its
		// entries follow the first block's.
		string = "";
		length = string.length();
		delta = '\004';
		beforeValue = -1;
		for (;;) {

			beforeValue++;
			String part = string.substring(beforeValue, beforeValue + delta);
			char[] c = part.toCharArray();
			int v = 0;
			do {
				c[v] = ((char) (c[v] ^ (60 ^ masks[v % 7])));
				v++;
			} while (v < c.length);

			String result = new String(c).intern();
			decoded[(index++)] = result;

			beforeValue += delta;
			if (beforeValue >= length)
				break;
			delta = string.charAt(beforeValue);
		}

		strings = decoded;
		typeName = strings[1].toString();
	}
}
