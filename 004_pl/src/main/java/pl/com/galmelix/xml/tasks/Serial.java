/*
 * Wraps a serial-number element whose value can be rewritten in base 16. The string table is
 * decoded in two parts by the static initializer. The value constructor and `decode` both go
 * through the overridden `setValue`, so the hex rewrite applies to values set directly and to
 * values parsed from a node. `hexEncoding` is a mutable static shared by every instance and starts
 * false.
 */
package pl.com.galmelix.xml.tasks;

import java.math.BigInteger;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class Serial extends TransformBase {
	public static final String elementName;
	public static boolean hexEncoding;
	private static final String[] strings = new String[4];
	
	// decodes the string table, stored in two encoded parts
	static {
		String[] s = strings;
		int idx = 0;
		String string = "";
		int keyLen = string.length(), idxx = -1, num = 35, offset = 38;  
		boolean secondPart = false;
		while (true) {
			String sub = string.substring(++idxx, idxx + num);
			char[] ca = sub.toCharArray();
			for (int l = ca.length, i = 0; l > i ; i++) {
				char cc = ca[i] ;
				switch (i % 7) {
					case 0:
						cc = (char) (cc ^ (offset ^ 22)); break;
					case 1:
						cc = (char) (cc ^ (offset ^ 95)); break;
					case 2:
						cc = (char) (cc ^ (offset ^ 41)); break;
					case 3:
						cc = (char) (cc ^ (offset ^ 81)); break;
					case 4:
						cc = (char) (cc ^ (offset ^ 70)); break;
					case 5:
						cc = (char) (cc ^ (offset ^ 23)); break;
					default :
						cc = (char) (cc ^ (offset ^ 101)); break;
				}
				ca[i] = cc;
			}
			sub = new String(ca).intern() ;
			s[idx++] = sub;
			idxx = idxx + num;
			// When the first encoded string runs out, the loop loads a second one with its own
			// first length (6) and offset (120). It keeps writing at the same array index, so the
			// second part's entries follow the first part's.
			if (idxx < keyLen) {
				num = string.charAt(idxx) ;
				continue;
			}
			// `secondPart` lets that reload happen just once; the second exhaustion ends the loop.
			if (secondPart) break;
			secondPart = true;
			string = "";
			keyLen = string.length();
			idxx = -1;
			num = 6;
			offset = 120;
		}	
		elementName = strings[3];
		hexEncoding = false;
	};
	
	public Serial(final String value) {
		super();
		setValue(value);
	}
	
	@Override
	public void setValue(final String value) {
		boolean bln = DataObject.isDisabled();
		if (hexEncoding && !bln) {
			// A value matching the table pattern is parsed as a decimal `BigInteger` and stored in
			// hex, so "255" becomes "ff". A value that matches but is not decimal makes
			// `BigInteger` throw `NumberFormatException`. Values that do not match are stored
			// unchanged.
			this.value = value.matches(strings[1]) ? new BigInteger(value).toString(16) : value;
			return;
		}
		this.value = value;
	}
	
	public byte[] encodeXML(String publicNs, String schemaName) {
		return build(strings[3],publicNs,schemaName);
	}

	public Serial() {
		super();
	}
	public static Serial decode(final Node n) throws XmlException {
		boolean bln = DataObject.isDisabled() ;
		if (n.getLocalName().equals(strings[2])) {
			Serial transform = new Serial();
			transform.setNode(n);
			// The text goes through `setValue`, so the hex rewrite also applies here. A missing
			// child or a set flag gives the empty string.
			transform.setValue(bln || (n.getChildNodes().item(0) == null) ? "" : XmlSerializer.passThrough(n.getChildNodes().item(0).getNodeValue()));
			return transform;
		} else 
			throw new XmlException(strings[0]);
	
	}
}
