/*
 * Wraps a DOM element whose text is read as a URI. parse accepts a node with local name
 * constants[4] and stores its first child's text as the header, and encode passes constants[5] to
 * serializeWith. toUri and getBaseUri reparse that header on every call. The six constants are
 * decoded in two passes by the static block.
 */
package pl.com.galmelix.xml.model;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class ResourceLocator extends AbstractSerializer {
	public static final String rootName;
	private static final String[] constants;

	static
	{
		// decodes the string constants of this class, stored in two blocks
		String[] encodedStrings = new String[6];
		int index = 0;
		char c = '\003';
		int i = -1;
		String s = "";
		int l = s.length();
		// status -1 marks the first block; once it is 0, running out of chunks ends the loop.
		int status = -1;
		int mask = 16;
		for (;;)
		{
			i++;
			char chars[] = s.substring(i, i + c).toCharArray();
			int len = chars.length;
			int pos = 0;
			do
			{
				int j = 0;
				switch (pos % 7)
				{
				case 0: // '\0'
					j = 120;
					break;

				case 1: // '\001'
					j = 38;
					break;

				case 2: // '\002'
					j = 2;
					break;

				case 3: // '\003'
					j = 70;
					break;

				case 4: // '\004'
					j = 126;
					break;

				case 5: // '\005'
					j = 118;
					break;

				default:
					j = 56;
					break;
				}
				chars[pos] = (char)(chars[pos] ^ (mask ^ j));
				pos++;
			}
			while (pos < len);
			
			String decoded = (new String(chars)).intern();
			encodedStrings[index++] = decoded;
			i += c;
			if (i < l)
			{
				c = s.charAt(i);
				continue;
			}
			if (status == 0)
			{
				break;
			}
			// first block done, continue with the second one
			s = "";
			l = s.length();
			c = '\f';
			i = -1;
			mask = 49;
			status = 0;
		}
		constants = encodedStrings;
		rootName = constants[4];
	}
	
	public ResourceLocator() {
	}
	
	public static ResourceLocator parse(Node node)
			throws XmlException {
		String[] strings = AbstractSerializer.getStrings();
		
		if (node.getLocalName().equals(constants[4])) {
			ResourceLocator resourceLocator = new ResourceLocator();
			resourceLocator.setNode(node);
			Node text = node.getChildNodes().item(0); 
			if (strings != null && text != null) {
				resourceLocator.setHeader(DomSerializer.identity(text.getNodeValue()));
			}
			else {
				resourceLocator.setHeader("");
			}
			return resourceLocator;
		}
		else {
			throw new XmlException(constants[3]);
		}
	}
	
	public byte[] encode(String prefix, String suffix) {
		return serializeWith(constants[5], prefix, suffix);
	}
	
	public URI toUri() throws URISyntaxException {
		// Throws URISyntaxException when the header does not parse as a URI.
		return new URI(getHeader());
	}
	
	public String getBaseUri() throws URISyntaxException {
		String[] strings = AbstractSerializer.getStrings();
		String uriString = "";
		URI xuri = toUri();
		// Without the strings table only the scheme is returned, which is null for a relative URI.
		if (strings == null) {
			return xuri.getScheme();
		}
		if (xuri.getScheme() != null) {
			// The authority is kept only for the two schemes in constants[2] and constants[1],
			// compared ignoring case, and is joined to the scheme by constants[0].
			if (xuri.getScheme().equalsIgnoreCase(constants[2]) || xuri.getScheme().equalsIgnoreCase(constants[1])) {
				uriString = xuri.getScheme() + constants[0] + xuri.getAuthority();
			}
		}
		// Parses the header a second time to append the path; for other schemes the result begins
		// with the path alone.
		uriString = uriString + toUri().getPath();
		
		if (uriString.startsWith("")) {
			uriString = uriString.substring(1, uriString.length());
		}
		
		return uriString;
	}
}
