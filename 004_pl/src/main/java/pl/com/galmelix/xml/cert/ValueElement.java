/*
 * ValueElement converts between a DOM element and a value object. decode accepts a node only when
 * its local name matches one entry of the string table, then stores its first child's value after
 * passing it through XmlSerializer. encodeXML passes another table entry, with namespace and
 * prefix, to the inherited build. The static initializer fills the table and typeName once, before
 * either method can run.
 */
package pl.com.galmelix.xml.cert;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class ValueElement extends TransformBase {
	public static final String typeName;
	
	public byte[] encodeXML(String ns, String prefix) {
		return build(strings4[0], ns, prefix);
	}
	
	public static ValueElement decode(Node node) throws XmlException {
		if (node.getLocalName().equals(strings4[2])) {
			ValueElement ent = new ValueElement();
			ent.setNode(node);
			// Only the first child's value is kept, so text split over several child nodes keeps
			// only its first part.
			ent.setValue(XmlSerializer.passThrough(node.getChildNodes()
					.item(0).getNodeValue()));
			return ent;
		}
		throw new XmlException(strings4[1]);
	}

	private static final String[] strings4;
	
	static {
		// decodes the obfuscated string table
		String[] ret = new String[3];
		int rC = 0;
		String strbld = "";
		int strlen = strbld.length();
		char key = '\u0012';
		int stridx = -1;
		while (true) {
			stridx++;
			char[] strbuf = strbld.substring(stridx, stridx + key).toCharArray();
			int ptr = 0;
			do {
				char crypt;
				switch (ptr % 7) {
				case 0:
					crypt = 119;
					break;
				case 1:
					crypt = 12;
					break;
				case 2:
					crypt = 51;
					break;
				case 3:
					crypt = 21;
					break;
				case 4:
					crypt = 111;
					break;
				case 5:
					crypt = 78;
					break;
				default:
					crypt = 74;
				}
				// The mask repeats every seven characters, chosen by position modulo 7.
				strbuf[ptr] = (char) (strbuf[ptr] ^ (41 ^ crypt));
				ptr++;
			} while (ptr < strbuf.length);
			ret[rC++] = new String(strbuf).intern();
			// After each run, the next character gives the length of the following run.
			if ((stridx += key) < strlen) {
				key = strbld.charAt(stridx);
				continue;
			}
			break;
		}
		strings4 = ret;
		typeName = strings4[2];
	}
}
