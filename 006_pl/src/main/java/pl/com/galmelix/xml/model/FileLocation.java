/*
 * Decodes seven strings from two blocks at class load and wraps an XML element whose header holds
 * a location. toUri turns the header into a file URI when it matches a decoded pattern, and into a
 * plain URI otherwise. resolveLocation builds on toUri by prefixing scheme and authority for two
 * decoded schemes and then appending the path. fromNode is the entry point that fills the header,
 * so toUri and resolveLocation need a header set first.
 */
package pl.com.galmelix.xml.model;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class FileLocation extends AbstractSerializer {
	public static final String ELEMENT_NAME;
	private static final String[] strings;
	static {

		String[] decoded = new String[7];
		String enc = "";
		int offset = 32, len = enc.length(), off = -1, i = 0;
		int seed = 69;
		// Decoding runs over a first block (seed 69, first length 32) and then a second (seed 16,
		// first length 11), and i keeps counting across both into the seven slots.
		boolean secondBlock = false;
		while (true) {
			off++;
			char[] chars = enc.substring(off, off + offset).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0: mask = 116; break;
					case 1: mask = 1; break;
					case 2: mask = 125; break;
					case 3: mask = 108; break;
					case 4: mask = 113; break;
					case 5: mask = 33; break;
					default: mask = 98; break;
				}
				// At position 0 the key is 69 ^ 116 = 49 in the first block and 16 ^ 116 = 100 in
				// the second.
				chars[j] = (char) (chars[j] ^ (seed ^ mask));
			}
			decoded[i++] = new String(chars).intern();
			// each following segment is prefixed by its length
			if ((off += offset) < len) {
				offset = enc.charAt(off);
				continue;
			}
			// Leaves the loop only after the second block is used up; the first time through, the
			// fields below reset for it.
			if (secondBlock) break;
			// the remaining strings come from a second block with another seed
			enc = "";
			len = enc.length();
			offset = 11;
			off = -1;
			seed = 16;
			secondBlock = true;
		}
		strings = decoded;
		ELEMENT_NAME = strings[3];
	}

	public byte[] transform(final String typeHeaderValueAndValueBytesString, final String customErrorMessages) {
		// Uses the last decoded string, index 6, as the format.
		return serializeWith(strings[6], typeHeaderValueAndValueBytesString, customErrorMessages);
	}

	public URI toUri() throws URISyntaxException {
		String headerValue = getHeader();
		// A header that matches the index 5 pattern becomes a file URI through File, and any other
		// header is parsed as a URI, which can throw URISyntaxException.
		return headerValue.matches(strings[5])
			? new File(headerValue).toURI()
			: new URI(headerValue);
	}

	public String resolveLocation() throws URISyntaxException {
		String[] flags = AbstractSerializer.getStrings();
		String resolvedPath = "";
		URI uri = toUri();
		String scheme = uri.getScheme();
		// When the base class yields no string array, only the scheme is returned, possibly null.
		if (flags == null) return scheme;
		// Scheme comparison ignores case; only these two decoded schemes get scheme, separator and
		// authority kept.
		if (scheme != null && (scheme.equalsIgnoreCase(strings[4]) || scheme.equalsIgnoreCase(strings[1])))
			resolvedPath = uri.getScheme() + strings[2] + uri.getAuthority();
		// Calls toUri again, so the header is parsed a second time and the path is appended to any
		// prefix.
		resolvedPath = resolvedPath + toUri().getPath();
		if (resolvedPath.startsWith(""))
			resolvedPath = resolvedPath.substring(1, resolvedPath.length());
		return resolvedPath;
	}

	/**
	 * @category Static factories
	 */
	public static FileLocation fromNode(final Node n) throws XmlException {
		String[] flags = AbstractSerializer.getStrings();
		if(! n.getLocalName().equals(strings[3])) throw new XmlException(strings[0]);
		FileLocation fl = new FileLocation();
		fl.setNode(n);
		Node identity = n.getChildNodes().item(0);
		fl.setHeader(flags != null && identity != null ? DomSerializer.identity(identity.getNodeValue()) : "");
		return fl;
	}

}
