/*
 * Builds a signature holder from a DOM node. `decode` scans the node's children for the first one
 * whose local name matches one of two table entries, decodes it as a `URI` or a `Base64Binary`,
 * and stores it on the container. The string table is decoded in two parts by the static
 * initializer. Encoding delegates to the inherited three-argument `encodeXML` with a table entry
 * as the element name.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class SignatureContainer extends DataObject {
	public static final String elementName;
	private static final String[] strings = new String[5];
	
	// decodes the string table, stored in two encoded parts
	static {
		String[] s = strings;
		int idx = 0;
		String string = "";
		// 18 is the length of the first segment, and 85 is the `offset` mixed into every
		// per-position XOR key.
		int keyLen = string.length(), idxx = -1, num = 18, offset = 85;  
		boolean secondPart = false;
		while (true) {
			String sub = string.substring(++idxx, idxx + num);
			char[] ca = sub.toCharArray();
			for (int l = ca.length, i = 0; l > i ; i++) {
				char cc = ca[i] ;
				switch (i % 7) {
					case 0:
						cc = (char) (cc ^ (offset ^ '\u001E')); break;
					case 1:
						cc = (char) (cc ^ (offset ^ '/')); break;
					case 2:
						cc = (char) (cc ^ (offset ^ '[')); break;
					case 3:
						cc = (char) (cc ^ (offset ^ '1')); break;
					case 4:
						cc = (char) (cc ^ (offset ^ 'K')); break;
					case 5:
						cc = (char) (cc ^ (offset ^ 'g')); break;
					default :
						cc = (char) (cc ^ (offset ^ '5')); break;
				}
				ca[i] = cc;
			}
			sub = new String(ca).intern() ;
			s[idx++] = sub;
			idxx = idxx + num;
			if (idxx < keyLen) {
				num = string.charAt(idxx) ;
				continue;
			}
			if (secondPart) break;
			secondPart = true;
			string = "";
			keyLen = string.length();
			idxx = -1;
			// The second encoded part restarts with segment length 12 and offset 94, and its
			// entries are appended after the first part's.
			num = 12;
			offset = 94;
		}	
		elementName = strings[0];
	};

	public SignatureContainer() {
		super();
	}

	public byte[] encodeXML(String publicNs, String schemaName) {
		// Calls the inherited overload, passing a table entry in place of a caller-supplied name.
		return encodeXML(strings[2],publicNs,schemaName);
	}
	
	public static SignatureContainer decode(final Node n) throws XmlException {
		final SignatureContainer signature = new SignatureContainer();
		signature.setNode(n);
		final NodeList nl = n.getChildNodes();
		// While this flag is set, the scan loop does not run, so no child is decoded.
		boolean bln = DataObject.isDisabled();
		// stops at the first URI or Base64Binary child
		for (int i = 0; i < nl.getLength() && !bln; i++) {
			// Text and other non-element children have a null local name under DOM, and they are
			// skipped before `equals` is called on the name.
			if (nl.item(i).getLocalName() == null && !bln) {
				continue;
			} else if (nl.item(i).getLocalName().equals(strings[4]) && !bln) {
				// The `URI` name is tested before the `Base64Binary` name. The `break` keeps only
				// the first child that matches either one, so later siblings are never read.
				URI uri = URI.decode(nl.item(i));
				signature.setURI(uri);
				break;
			} else if (nl.item(i).getLocalName().equals(strings[3]) && !bln) {
				Base64Binary og = Base64Binary.decode(nl.item(i));
				signature.setBase64Binary(og);
				break;
			}
		}
		// The empty check runs after the scan. A node whose children all fail to match still
		// passes it and returns a container with neither field set.
		if (nl.getLength() == 0)
			throw new XmlException(strings[1]) ;
		return signature;
	}

}
