package pl.com.galmelix.xml.tasks;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Map of attachments
 *
 */
public class AttachmentMap extends XmlBase {
	public static final String elementName;

	private Map<URI, URI> attachments = null;
	
	public AttachmentMap() {
		attachments = new HashMap<URI, URI>();
	}
	
	public Map<URI, URI> getAttachments() {
		return attachments;
	}

	public void setAttachments(Map<URI, URI> attachments) {
		this.attachments = attachments;
	}

	@Override
	public byte[] encodeXML(String encoding, String prefix) {
		XmlWriter writer = new XmlWriter(encoding, prefix);
		
		writer.writeValue(strings[4], dirty);
		
		for (Map.Entry<URI, URI> attachment : attachments.entrySet()) {
			AttachmentItem item = new AttachmentItem();
			
			item.setReferenceURI(attachment.getKey());
			item.setURI(attachment.getValue());
			
			writer.writeRawBytes(item.encodeXML(encoding, prefix));
		}
		
		writer.writeElement(elementName);
		
		return writer.toByteArray();
	}
	
	public static AttachmentMap decode(Node node) throws XmlException {
		
		AttachmentMap map = new AttachmentMap();
		map.setNode(node);
		
		NodeList nodes = node.getChildNodes();
		Map<URI, URI> attachments = new HashMap<URI, URI>();
		
		for (int i = 0; i < nodes.getLength(); i++) {
			String localName = nodes.item(i).getLocalName();
			
			if (localName != null && localName.equals(strings[0])) {
				AttachmentItem item = AttachmentItem.decode(nodes.item(i));
				
				URI referenceURI = item.getReferenceURI();
				URI uri = item.getURI();
				
				if (referenceURI == null) {
					try {
						referenceURI = new URI(ByteUtils.getFileName(uri));
					} catch (URISyntaxException e) {
						throw new XmlException(strings[1] + item + strings[2] + 
								elementName);
					}
				}
				
				attachments.put(referenceURI, uri);
			}
		}
		
		map.setAttachments(attachments);
				
		if (nodes.getLength() == 0)
			throw new XmlException(strings[3]);
		
		return map;		

	}
	
	private static final String[] strings;
	static {
		// the string table is stored XOR-encoded in two parts of length-prefixed segments
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int length = '\u000e';
		int key = 63;
		int pos = 0;
		boolean lastPart = false;
		while (true) {
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 7;
						break;
					case 1:
						mask = 5;
						break;
					case 2:
						mask = 3;
						break;
					case 3:
						mask = 5;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 107;
						break;
					default:
						mask = 37;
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
			length = '\r';
			key = 21;
			pos = 0;
			lastPart = true;
		}
		strings = decoded;
		elementName = strings[5];
	}
}
