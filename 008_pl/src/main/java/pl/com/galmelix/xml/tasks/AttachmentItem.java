package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

public class AttachmentItem extends XmlBase {
	public static final String elementName;
	
	private java.net.URI referenceURI = null;

	private java.net.URI uri;

	public java.net.URI getReferenceURI() {
		return referenceURI;
	}

	public void setReferenceURI(java.net.URI referenceURI) {
		this.referenceURI = referenceURI;
	}

	public java.net.URI getURI() {
		return uri; 
	}

	public void setURI(java.net.URI uri) {
		this.uri = uri;
	}

	@Override
	public byte[] encodeXML(String encoding, String prefix) {
		XmlWriter writer = new XmlWriter(encoding, prefix);
		
		writer.writeValue(elementName, dirty);
		
		URI uri = new URI();
		uri.setValue(this.uri.toASCIIString());
		
		writer.writeRawBytes(uri.encodeXML(encoding, prefix));
		
		if (referenceURI != null) {
			ReferenceURI reference = new ReferenceURI();
			reference.setValue(referenceURI.toASCIIString());
			
			writer.writeRawBytes(reference.encodeXML(encoding, prefix));
		}
		
		writer.writeElement(elementName);
		
		return writer.toByteArray();
	}

	public static AttachmentItem decode(Node node) throws XmlException {
		
		AttachmentItem item = new AttachmentItem();
		
		NodeList nodes = node.getChildNodes();
		
		for (int i = 0; i < nodes.getLength(); i++) {
			String localName = nodes.item(i).getLocalName();
			
			if (localName == null)
				continue;

			if (localName.equals(strings[1])) {
				URI uri = URI.decode(nodes.item(i));
				
				try {
					item.setURI(uri.toURI());
				} catch (URISyntaxException e) {
					throw new XmlException(strings[5] + uri + 
							strings[4] + strings[7]);
				}
			} else if (nodes.item(i).getLocalName().equals(strings[2])) {
				ReferenceURI uri = ReferenceURI.decode(nodes.item(i));
				
				try {
					item.setReferenceURI(uri.toURI());
				} catch (URISyntaxException e) {
					throw new XmlException(strings[3] + uri +
							strings[0] + elementName);
				}
			}
		}
		
		if (nodes.getLength() == 0)
			throw new XmlException(strings[8]);
		
		return item;		
	}
	private static final String[] strings;
	static {
		// the string table is stored XOR-encoded in two parts of length-prefixed segments
		String[] decoded = new String[9];
		int count = 0;
		String encoded = "";
		int length = '\u0006';
		int key = 17;
		int pos = 0;
		boolean lastPart = false;
		while (true) {
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 117;
						break;
					case 1:
						mask = 70;
						break;
					case 2:
						mask = 97;
						break;
					case 3:
						mask = 76;
						break;
					case 4:
						mask = 46;
						break;
					case 5:
						mask = 7;
						break;
					default:
						mask = 110;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			} while (++index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += length;
			if (pos < encoded.length()) {
				length = encoded.charAt(pos);
				pos++;
				continue;
			}
			if (lastPart)
				break;
			encoded = "";
			length = '\u000e';
			key = 69;
			pos = 0;
			lastPart = true;
		}
		strings = decoded;
		elementName = strings[6];
	}
}
