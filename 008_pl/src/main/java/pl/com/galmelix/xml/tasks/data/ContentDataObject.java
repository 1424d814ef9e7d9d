package pl.com.galmelix.xml.tasks.data;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;
import pl.com.galmelix.xml.tasks.auth.TextTask;
import pl.com.galmelix.xml.tasks.sign.SigningItemElement;

/**
 * \~english A task Data Object.
 * \~polish Obiekt Danych zadania.
 **/
public class ContentDataObject extends DataObject {
	
	/**
	 * \~english Name.
	 * \~polish Nazwa.
	 */
	public static final String NAME;
	
	private static final String[] decodedNames;
	
	// Decodes the element names: two encoded strings, each a run of length-prefixed segments.
	static {
		String[] dNames = new String[5];
		int i = 0, line = -1, key = 92;
		char len = 13;
		boolean second = false;
		String dString = "";
		int lim = dString.length();
		for (;;) {
			char chars[] = dString.substring(++line, line + len).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0: mask = 17; break;
				case 1: mask = 90; break;
				case 2: mask = 114; break;
				case 3: mask = 68; break;
				case 4: mask = 8; break;
				case 5: mask = 60; break;
				default: mask = 42; break;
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
			key = 8;
			second = true;
		}
		decodedNames = dNames;
		NAME = decodedNames[1];
	}
	
	private TextTask content = null;
	
	public byte[] toBytes(String namespace, String encoding) {
		NodeHolder[] references = SigningItemElement.getEnvironment();
		XmlWriter dos = new XmlWriter(namespace, encoding);
		
		write_references_loop:{
		if (references != null) {
			dos.writePrefixed(decodedNames[1], modified);
			
			if (getBase64Binary() != null) {
				dos.writeRawBytes(getBase64Binary().encodeXML(namespace + "", encoding));
				
				if (references != null) break write_references_loop;
			}
		}
		dos.writeRawBytes(getURI().encodeXML(namespace + "", encoding));
		}
		dos.writeRawBytes(content.encode(namespace + "", encoding));

		dos.writeOpenTag(decodedNames[1]);

		byte[] ret = dos.getOutput();
		if (NodeHolder.getInstances() == null)
			SigningItemElement.setEnvironment(new NodeHolder[1]);
		return ret;
	}
	
	/**
	 * \~english Parser: parses an element and assigns it to object.
	 * \~polish Parser: parsuje un element i go opisuje w obiekcie.
	 * 
	 * @param elem element
	 * @return ContentDataObject\~english data object\~polish obiekt danych
	 * @throws XmlException \~english validation error\~polish błąd walidacji
	 */
	public static ContentDataObject parse(Node elem) throws XmlException {
		ContentDataObject obj = new ContentDataObject();
		obj.setNode(elem);
		NodeHolder[] references = SigningItemElement.getEnvironment();
		NodeList children = elem.getChildNodes();

		for (int i = 0; i < children.getLength(); ++i) {
			if (references == null) break;
			String name = children.item(i).getLocalName();
			// nodes without a local name (e.g. text) are skipped
			if (name == null) continue;
			
			if (name.equals(decodedNames[4])) {
				URI uri = URI.decode(children.item(i));
				
				obj.setURI(uri);
				
				continue;
			}
			
			if (name.equals(decodedNames[2])) {
				Base64Binary newRef = Base64Binary.decode(children.item(i));
				obj.setBase64Binary(newRef);
				
				continue;
			}
			
			if (name.equals(decodedNames[0])) {
				obj.setContent(TextTask.parse(children.item(i)));
				continue;
			}
		}

		if (children.getLength() == 0) {
			throw new XmlException(decodedNames[3]);
		}

		return obj;
	}
	
	/**
	 * \~english Getter for attribute.
	 * \~polish Getter atrybutu.
	 * @return the content
	 */
	public TextTask getContent() {
		return content;
	}
	
	/**
	 * \~english Setter for attribute.
	 * \~polish Setter atrybutu.
	 * @param content the content to set
	 */
	public void setContent(TextTask content) {
		this.content = content;
	}
}
