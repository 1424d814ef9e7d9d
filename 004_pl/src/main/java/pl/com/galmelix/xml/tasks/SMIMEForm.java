/*
 * Wraps one text-valued XML element. The static initializer fills the string table before anything
 * else reads it. `decode` checks a DOM node's local name against a table entry, keeps the node,
 * and stores its first child's text (passed through `XmlSerializer.passThrough`) as the value.
 * `encodeXML` hands another table entry, with the namespace and schema name, to the inherited
 * `build`.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class SMIMEForm extends TransformBase {
	public static final String elementName;
	private static final String[] strings = new String[3];
	
	// decodes the string table
	static {
		String[] s = strings;
		int idx = 0;
		String string = "";
		int keyLen = string.length(), idxx = -1, num = 9, offset = 116;  
		while (true) {
			// Each segment starts one past the current index, so the pre-increment skips the
			// length character in front of it; the first segment uses the initial `num`.
			String sub = string.substring(++idxx, idxx + num);
			char[] ca = sub.toCharArray();
			for (int l = ca.length, i = 0; l > i ; i++) {
				char cc = ca[i] ;
				// Every character is XORed with `offset` mixed with one of seven constants picked
				// by position mod 7, so position 7 reuses the position-0 constant.
				switch (i % 7) {
					case 0:
						cc = (char) (cc ^ (offset ^ 49)); break;
					case 1:
						cc = (char) (cc ^ (offset ^ 116)); break;
					case 2:
						cc = (char) (cc ^ (offset ^ 63)); break;
					case 3:
						cc = (char) (cc ^ (offset ^ 41)); break;
					case 4:
						cc = (char) (cc ^ (offset ^ 96)); break;
					case 5:
						cc = (char) (cc ^ (offset ^ 106)); break;
					default :
						cc = (char) (cc ^ (offset ^ 86)); break;
				}
				ca[i] = cc;
			}
			sub = new String(ca).intern() ;
			s[idx++] = sub;
			idxx = idxx + num;
			if (idxx >= keyLen) break;
			// The character just after a segment is read as a number and gives the next segment's
			// length.
			num = string.charAt(idxx) ;
		}	
		// `elementName` is assigned only once every segment is decoded, because a static final
		// must be set exactly once in the initializer.
		elementName = strings[2];
	};
	
	public byte[] encodeXML(String publicNs, String schemaName) {
		return build(strings[0],publicNs,schemaName);
	}

	public SMIMEForm(final String value) {
		super();
		this.value = value;
	}
	
	public SMIMEForm() {
		super();
	}
	public static SMIMEForm decode(final Node n) throws XmlException {
		boolean bln = DataObject.isDisabled() ;
		if (n.getLocalName().equals(strings[2])) {
			SMIMEForm transform = new SMIMEForm();
			transform.setNode(n);
			// If the `DataObject.isDisabled()` flag is set or the element has no child, the value
			// becomes the empty string rather than null. Only the first child's node value is
			// read, so any further children are ignored.
			transform.setValue(bln || (n.getChildNodes().item(0) == null) ? "" : XmlSerializer.passThrough(n.getChildNodes().item(0).getNodeValue()));
			return transform;
		} else 
			throw new XmlException(strings[1]);
	
	}

}
