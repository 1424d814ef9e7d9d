/*
 * Builds a link element from a DOM node by reading its attributes and turning one of them into a
 * java.net.URI, with attribute names taken from a string table filled in the static initializer.
 * Channel.isLenient() chooses between a path that only reads the value and one that sets the URI.
 */
package pl.com.galmelix.xml.feed;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlElement;

public class LinkElement extends XmlElement {
	
	public final static String elementName;
	
	private URI uri = null;
	private String uriText = null;
	
	
	// Getters and Setters
	
	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}
	
	public String getUriText() {
		return uriText;
	}
	
	public void setUriText(String uriText) {
		this.uriText = uriText;
	}

	/**
	 * Failures of the fallback URI construction are rethrown as XmlException with the original
	 * exception as cause.
	 */
	public static LinkElement parse(Node node) throws XmlException {

		LinkElement xmlElement = new LinkElement();
		
		boolean lenient = Channel.isLenient();
		
		xmlElement.setNode(node);

		NamedNodeMap attrs = node.getAttributes();
		
		Node childNode;
		
		URI uri;
		
		childNode = attrs.getNamedItem(strings[2]);

		// Outside lenient mode, presence of the strings[2] attribute sets uriText from the
		// strings[6] attribute, a missing strings[4] attribute ends parsing with no URI, and the
		// URI text then comes from strings[5].
		if (!lenient) {

			if (childNode != null) {

				xmlElement.setUriText(attrs.getNamedItem(strings[6]).getNodeValue());

			}

			childNode = attrs.getNamedItem(strings[4]);

			if (childNode == null) {

				return xmlElement;

			}

			childNode = attrs.getNamedItem(strings[5]);

		}

		try {

			String uriText = childNode.getNodeValue();

			// In lenient mode the attribute value is read but no URI is set.
			if (lenient) {

				return xmlElement;

			}

			// When the value contains the strings[0] entry, every occurrence of strings[3] is
			// removed before parsing, not just the first.
			if (uriText.contains(strings[0])) {

				uriText = uriText.replace(strings[3], "");

			}

			uri = new URI(uriText);

			xmlElement.setUri(uri);

			return xmlElement;
			
		}
		catch (URISyntaxException e1) {
			// Retried below with the value as a path, so that illegal characters get quoted
		}
		
		try {

			// Rereads the strings[5] attribute rather than the trimmed uriText, so the removals
			// done above do not apply here.
			uri = new URI(null, null, attrs.getNamedItem(strings[5]).getNodeValue(), null);

			xmlElement.setUri(uri);
			
		} catch (Exception e3) {
			throw new XmlException(e3.getMessage(), e3);
		}
		
		return xmlElement;
		
	}
	
	private static final String[] strings;
	
	// Decodes the obfuscated string table
	static {
		
		// Seven entries are filled by the same two-pass routine as the other table:
		// length-prefixed runs, each character XORed with the pass key combined with a mask that
		// repeats every seven characters.
		String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char partLength = (char) 5;
		int position = -1;
		int key = 26;
		boolean secondPart = false;

		while (true) {

			position++;

			char[] chars = encoded.substring(position, position + partLength).toCharArray();

			int index = 0;

			do {

				int mask;

				switch (index % 7) {
				case 0: 
					mask = 50;
					break;
				case 1: 
					mask = 55;
					break;
				case 2: 
					mask = 120;
					break;
				case 3: 
					mask = 38;
					break;
				case 4: 
					mask = 19;
					break;
				case 5: 
					mask = 11;
					break;
				default: 
					mask = 55;
					break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));

				index++;

			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			position += partLength;

			if (position < length) {

				partLength = encoded.charAt(position);
				continue;

			}

			if (secondPart) {

				break;

			}

			encoded = "";
			length = encoded.length();
			partLength = (char) 3;
			position = -1;
			key = 19;
			secondPart = true;

		}

		
		strings = decoded;
		
		elementName = strings[1];
		
	}
	
}
