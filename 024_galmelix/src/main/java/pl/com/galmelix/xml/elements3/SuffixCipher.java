/*
 * Writes and reads an element whose tag name is a prefix followed by the SUFFIX entry of the
 * class's string table. Both encode methods build that name and pass it to BaseCipher's tag
 * writer. fromNode checks the local name and binds the node, and it copies the first child's value
 * into the header only while BaseCipher holds a key. The static block fills the table and SUFFIX
 * before any of this runs.
 */
package pl.com.galmelix.xml.elements3;

import pl.com.galmelix.xml.signature.Defaults;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

/**
* <p>
* Element whose tag name ends with a fixed suffix and whose text content is kept as the header.
* </p>
*/

public class SuffixCipher extends BaseCipher {

	public static final String SUFFIX;

	public byte[] encode(String ns, String xmlns) {
		// Calls super directly, because going through this class's encodeWith override would add
		// SUFFIX a second time and give prefix + SUFFIX + SUFFIX.
		return super.encodeWith(Defaults.getPrefix() + SUFFIX, ns, xmlns);
	}

	@Override
	public byte[] encodeWith( String prefix, String ns, String xmlns) {
		// Here the first argument is a prefix, not a full local name, so the suffix is added
		// before BaseCipher writes the tag.
		return super.encodeWith(prefix + SUFFIX, ns, xmlns);
	}
	
	/**
	* @param corrected
	* @return
	*/
	public static SuffixCipher fromNode(Node corrected) throws pl.com.galmelix.xml.XmlException {
		String k = BaseCipher.getKey();
		if (!corrected.getLocalName().equals(__strings[2])) {
			throw new XmlException(__strings[1]);
		}
		SuffixCipher target = new SuffixCipher();
		target.setNode(corrected);
		Node n = corrected.getChildNodes().item(0);
		
		String s = "";
		// With no key the result keeps a null header; with a key but no child node it gets an
		// empty header.
		if (k == null) {
			return target;
		}
		if (n != null) {
			s = DomSerializer.identity(n.getNodeValue());
		}
		target.setHeader(s);

		return target;
	}

	private static final String[] __strings;

	// decodes the string table
	static {
		String[] __str = new String[3];
		int __key = 0;
		String __source = "";
		int __len = __source.length();
		char __seekInc = 0xb;
		int __seekPos = -1;
		for (;;) {
			__seekPos++;
			char[] __chars = __source.substring(__seekPos, __seekPos + __seekInc).toCharArray();
			int __offset = 0x6c;
			int i = 0;
			do {
				int __switchItem;
				switch ((i % 7)) {
					case 0: {
						__switchItem = 0x18;
						break;
					}
					case 1: {
						__switchItem = 0x2a;
						break;
					}
					case 2: {
						__switchItem = 0x28;
						break;
					}
					case 3: {
						__switchItem = 0x16;
						break;
					}
					case 4: {
						__switchItem = 0x60;
						break;
					}
					case 5: {
						__switchItem = 0x3d;
						break;
					}
					default: {
						__switchItem = 0x6e;
						break;
					}
				}
				__chars[i] = ((char) (__chars[i] ^ (__offset ^ __switchItem)));
				i++;
			} while (i < __chars.length);
			__str[__key++] = new String(__chars).intern();
			// The character right after each segment gives the next segment's length; decoding
			// stops once the position passes the end of the source.
			if ((__seekPos = __seekPos + __seekInc) < __len) {
				__seekInc = __source.charAt(__seekPos);
				continue;
			}
			break;
		}
		__strings = __str;
		SUFFIX = __strings[0];
	}
}

/* vim: set ts=4 sw=4: */
