package pl.com.galmelix.xml.elements2;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class ResourceElement extends TransformBase {
	public final static String tagName;
	
	public ResourceElement(){}
	
	public byte[] loadBytes(String charset, String resRoot){
		return build(strings[5], charset, resRoot);
	}

	/**
	 * Creates URI for resource: a file URI when the value matches the
	 * path pattern, otherwise the value parsed as URI.
	 * 
	 * @throws URISyntaxException 
	 */
	public URI toUri() throws URISyntaxException {
		String quotedUri = getValue();
		URI uri;
		
		if(quotedUri.matches(strings[0])){
			File f = new File(quotedUri);
			uri = f.toURI();
		}
		else
			uri = new URI(quotedUri);
		
		return uri;
	}
	
	/**
	 * Create base URL for resolving relative paths: scheme and authority
	 * for the supported schemes, followed by the path.
	 * @throws URISyntaxException
	 */
	public String resolveBaseUrl() throws URISyntaxException {
		String baseUrl = "";
		URI uri = toUri();
			
		if(uri.getScheme() == null)
			baseUrl += toUri().getPath();
		else if(uri.getScheme().equalsIgnoreCase(strings[2])
				|| uri.getScheme().equalsIgnoreCase(strings[6]))
			baseUrl = uri.getScheme() + strings[3] + uri.getAuthority() + toUri().getPath();
		else
			baseUrl += toUri().getPath();
	
		if ((baseUrl.startsWith(""))){
			baseUrl = baseUrl.substring(1, baseUrl.length());
		}
		
		return baseUrl;
	}

	/**
	 * Creates ResourceElement based on DOM node.
	 * 
	 * @throws XmlException if node is not valid ResourceElement
	 */
	public static ResourceElement parseResource(Node node) 
			throws XmlException {
		
		if (!node.getLocalName().equals(ResourceElement.tagName)) 
			throw new XmlException(strings[4]);
		
		ResourceElement em = new ResourceElement();
		em.setNode(node);

		Node text = node.getChildNodes().item(0);
		if(text != null)
			em.setValue(DomSerializer.identity(text.getNodeValue()));
		else
			em.setValue("");

		return em;
	}

	private static final String[] strings;
	// decodes the string table, stored in two blocks with different keys
	static {
		String[] t = new String[7];
		int ti = 0;
		String data = "";
		int dataLength = data.length();
		char segmentLength = 11;
		int key = 30;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int ci = 0;
			do {
				int mask;
				switch (ci % 7) {
					case 0:
						mask = 83;
						break;
					case 1:
						mask = 44;
						break;
					case 2:
						mask = 29;
						break;
					case 3:
						mask = 82;
						break;
					case 4:
						mask = 115;
						break;
					case 5:
						mask = 57;
						break;
					default:
						mask = 52;
						break;
				}
				chars[ci] = (char) (chars[ci] ^ (key ^ mask));
				ci++;
			} while (ci < chars.length);
			t[ti++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = data.length();
			segmentLength = 3;
			key = 43;
			pos = -1;
			lastBlock = true;
		}
		strings = t;
		tagName = strings[1];
	}
}
