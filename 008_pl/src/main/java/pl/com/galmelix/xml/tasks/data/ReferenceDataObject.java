package pl.com.galmelix.xml.tasks.data;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;
import pl.com.galmelix.xml.tasks.sign.SigningItemElement;

/**
 * \~english A task Data Object.
 * \~polish Obiekt Danych zadania.
 **/
public class ReferenceDataObject extends DataObject {
	
	/**
	 * \~english Name.
	 * \~polish Nazwa.
	 */
	public static final String NAME;
	
	private static final String[] decodedNames;
	
	// Decodes the element names: two encoded strings, each a run of length-prefixed segments.
	static {
		String[] dNames = new String[5];
		int i = 0, line = -1, key = 109;
		char len = 3;
		boolean second = false;
		String dString = "";
		int lim = dString.length();
		for (;;) {
			char chars[] = dString.substring(++line, line + len).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0: mask = 127; break;
				case 1: mask = 106; break;
				case 2: mask = 34; break;
				case 3: mask = 67; break;
				case 4: mask = 95; break;
				case 5: mask = 67; break;
				default: mask = 95; break;
				}
				chars[k] ^= key ^ mask;
				k++;
			} while (k < chars.length);
			dNames[i++] = new String(chars).intern();
			line += len;
			if (line < lim) {
				len = dString.charAt(line);
				continue;
			}
			if (second) {
				break;
			}
			dString = "";
			lim = dString.length();
			len = '*';
			line = -1;
			key = 72;
			second = true;
		}
		decodedNames = dNames;
		NAME = decodedNames[4];
	}
	
	public byte[] toBytes(String namespace, String encoding) {
		return encodeXML(decodedNames[1], namespace, encoding);
	}
	
	/**
	 * \~english Parser: parses an element and assigns it to object.
	 * \~polish Parser: parsuje un element i go opisuje w obiekcie.
	 * 
	 * @param elem element
	 * @return ReferenceDataObject\~english data object\~polish obiekt danych
	 * @throws XmlException \~english validation error\~polish błąd walidacji
	 */
	public static ReferenceDataObject parse(Node elem) throws XmlException {
		ReferenceDataObject obj = new ReferenceDataObject();
		NodeHolder[] references = SigningItemElement.getEnvironment();
		obj.setNode(elem);
		NodeList children = elem.getChildNodes();

		
		if (children.getLength() == 0) {
			throw new XmlException(decodedNames[3]);
		}


		for (int i = 0; i < children.getLength(); ++i) {
			if (references == null) break;
			String name = children.item(i).getLocalName();
			// nodes without a local name (e.g. text) are skipped
			if (name == null) continue;
			
			// parsing stops at the first URI or binary element
			if (name.equals(decodedNames[0])) {
				URI uri = URI.decode(children.item(i));
				
				obj.setURI(uri);
				break;
			}
			
			if (name.equals(decodedNames[2])) {
				Base64Binary newRef = Base64Binary.decode(children.item(i));
				obj.setBase64Binary(newRef);
				break;
			}
		}
		return obj;
	}
	
}
