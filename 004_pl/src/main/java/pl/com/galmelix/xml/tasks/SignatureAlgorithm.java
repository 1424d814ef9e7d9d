package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class SignatureAlgorithm extends TransformBase {
	public static final String elementName;
	private static final String[] strings = new String[3];
	
	// decodes the string table
	static {
		String[] s = strings;
		int idx = 0;
		String string = "";
		int keyLen = string.length(), idxx = -1, num = 18, offset = 39;  
		while (true) {
			String sub = string.substring(++idxx, idxx + num);
			char[] ca = sub.toCharArray();
			for (int l = ca.length, i = 0; l > i ; i++) {
				char cc = ca[i] ;
				switch (i % 7) {
					case 0:
						cc = (char) (cc ^ (offset ^ 'G')); break;
					case 1:
						cc = (char) (cc ^ (offset ^ 'G')); break;
					case 2:
						cc = (char) (cc ^ (offset ^ 'y')); break;
					case 3:
						cc = (char) (cc ^ (offset ^ '\u0001')); break;
					case 4:
						cc = (char) (cc ^ (offset ^ '2')); break;
					case 5:
						cc = (char) (cc ^ (offset ^ 'Z')); break;
					default :
						cc = (char) (cc ^ (offset ^ 'F')); break;
				}
				ca[i] = cc;
			}
			sub = new String(ca).intern() ;
			s[idx++] = sub;
			idxx = idxx + num;
			if (idxx >= keyLen) break;
			num = string.charAt(idxx) ;
		}	
		elementName = strings[0];
	};
	
	public SignatureAlgorithm() {
		super();
	}

	public SignatureAlgorithm(final String value) {
		super();
		this.value = value;
	}
	public byte[] encodeXML(String publicNs, String schemaName) {
		return build(strings[0],publicNs,schemaName);
	}
	public static SignatureAlgorithm decode(final Node n) throws XmlException {
		boolean bln = DataObject.isEnabled();
		if (n.getLocalName().equals(strings[1])) {
			SignatureAlgorithm transform = new SignatureAlgorithm();
			transform.setNode(n);
			if (bln && n.getChildNodes().item(0) == null) {
				transform.setValue(null);
				return transform;
			}
			
			String ss = XmlSerializer.passThrough(n.getChildNodes().item(0).getNodeValue());
			transform.setValue(ss);
			if (!bln)
				transform.setValue(null);
			return transform;
		} else 
			throw new XmlException(strings[2]);
	}

}
