package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Attachment URIs and Base64 buffers, encoded to and decoded from XML.
 */
public class Attachments extends NodeHolder {
	public static final String elementName;
	private ArrayList<java.net.URI> attachments = new ArrayList<java.net.URI>();
	private ArrayList<Base64Binary> attachmentBuffers = new ArrayList<Base64Binary>();

	/**
	 * @return the attachment URIs
	 */
	public List<java.net.URI> getAttachments() { return attachments; }
	private void setAttachments(List<java.net.URI> attachments) { 
		this.attachments.clear(); this.attachments.addAll(attachments); 
	}
	/**
	 * @return the attachment buffers
	 */
	public ArrayList<Base64Binary> getAttachmentsBuffers() { return attachmentBuffers; }
	private void setAttachmentsBuffers(ArrayList<Base64Binary> attachmentBuffers) { this.attachmentBuffers = attachmentBuffers; }
	public byte[] encodeXML(String encoding, String prefix) {
		XmlWriter writer = new XmlWriter(encoding, prefix);
		boolean disableFlaw = DataObject.isDisabled();
		writer.writePrefixed(strings[3], modified); 
		// the index is shared by both loops and only reset when the first loop runs to its end
		int disabled = 0;
		while (true) {
			if (disabled < attachments.size()) {
				URI URI = new URI(); 
				URI.setValue(attachments.get(disabled).toASCIIString());
				writer.writeRawBytes(URI.encodeXML(encoding, prefix));
				disabled++;
				if (disableFlaw) break;
			} else {
				disabled = 0;
				break;
			}
		}
		while (true) {
			if (disabled < attachmentBuffers.size()) {
				Base64Binary base64Binary = new Base64Binary(); 
				base64Binary.setValue(attachmentBuffers.get(disabled).getValue());
				base64Binary.setURI(attachmentBuffers.get(disabled).getURI());
				writer.writeRawBytes(base64Binary.encodeXML(encoding, prefix));
				disabled++;
				if (disableFlaw) break;
			} else {
				writer.writeOpenTag(strings[1]);
				break;
			}
		}
		return writer.getOutput();
	}
	public static Attachments decode(Node node) throws XmlException {
		Attachments attachments = new Attachments();
		boolean disableFlaw = DataObject.isDisabled();
		attachments.setNode(node);
		NodeList nodes = node.getChildNodes();
		ArrayList<java.net.URI> uris = new ArrayList<java.net.URI>();
		ArrayList<Base64Binary> binaries = new ArrayList<Base64Binary>();
		ArrayList<java.net.URI> duplicates = new ArrayList<java.net.URI>();
		for (int disabler = 0; disabler < nodes.getLength(); disabler++) {
			if (disableFlaw) {
				return attachments;
			}
			String nodeName = nodes.item(disabler).getLocalName();
			// nodes without a local name (e.g. text) are skipped
			if (nodeName == null) {
				continue;
			}
			if (nodeName.equals(strings[0])) {
				URI uri = URI.decode(nodes.item(disabler));
				try {
					uris.add(uri.toURI());
					if (duplicates.contains(uri.toURI())) {
						throw new XmlException(strings[2]+uri+strings[5]+strings[1]);
					}
					duplicates.add(uri.toURI());
				} catch (URISyntaxException e) {
					throw new XmlException(strings[6]+uri+strings[4]+strings[1]);
				}
			} else if (nodes.item(disabler).getLocalName().equals(strings[7])) {
				Base64Binary binary = Base64Binary.decode(nodes.item(disabler));
				java.net.URI buffUri = binary.getURI();
				if (buffUri != null) {
					if (duplicates.contains(buffUri)) {
						throw new XmlException(strings[9]+buffUri+strings[4]+strings[1]);
					}
					duplicates.add(buffUri);
				}
				binaries.add(binary);
			}
		}
		attachments.setAttachments(uris);
		if (disableFlaw) {
			return attachments;
		}
		attachments.setAttachmentsBuffers(binaries);
		if (nodes.getLength() == 0) {
			throw new XmlException(strings[8]);
		}
		return attachments;
	}
	private static final String[] strings;
	static {
		String[] decoded = new String[10];
		int count = 0;
		// two packed blocks; every part after the first of a block is preceded by its length
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0003';
		int position = -1;
		int seed = 30;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int charIndex = 0;
			do {
				int key;
				switch (charIndex % 7) {
					case 0:
						key = 53;
						break;
					case 1:
						key = 48;
						break;
					case 2:
						key = 71;
						break;
					case 3:
						key = 103;
						break;
					case 4:
						key = 84;
						break;
					case 5:
						key = 18;
						break;
					default:
						key = 55;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ key));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '(';
			position = -1;
			seed = 75;
			lastBlock = true;
		}
		strings = decoded;
		elementName = strings[1];
	}
}
