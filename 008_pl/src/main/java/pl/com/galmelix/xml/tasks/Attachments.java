package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Klasa obslugujaca zalczniki.
 * 
 */
public class Attachments extends XmlBase {

	/**
	 * Nazwa elementu.
	 */
	public static final String elementName;

	private ArrayList<java.net.URI> attachmentUris = new ArrayList<java.net.URI>();

	private ArrayList<Base64Binary> attachmentBuffers = new ArrayList<Base64Binary>();

	public List<java.net.URI> getAttachments() {
		return attachmentUris;
	}

	private void setAttachments(List<java.net.URI> list) {
		attachmentUris.clear();
		attachmentUris.addAll(list);
	}

	public ArrayList<Base64Binary> getAttachmentsBuffers() {
		return attachmentBuffers;
	}

	private void setAttachmentsBuffers(ArrayList<Base64Binary> attachmentBuffers) {
		this.attachmentBuffers = attachmentBuffers;
	}

	public byte[] encodeXML(String prefix, String encoding) {
		XmlWriter writer = new XmlWriter(prefix, encoding);
		writer.writeValue(strings[9], dirty);
		for (int i = 0; i < attachmentUris.size(); i++) {
			URI att = new URI();
			att.setValue(attachmentUris.get(i).toASCIIString());
			writer.writeRawBytes(att.encodeXML(prefix, encoding));
		}
		writer.writeElement(elementName);
		return writer.toByteArray();
	}

	public static Attachments decode(Node node) throws XmlException {
		Attachments a = new Attachments();
		a.setNode(node);
		NodeList ml = node.getChildNodes();
		ArrayList<java.net.URI> attachments__ = new ArrayList<java.net.URI>();
		ArrayList<Base64Binary> attachmentBuffers = new ArrayList<Base64Binary>();
		ArrayList<java.net.URI> contents = new ArrayList<java.net.URI>();
		for (int i = 0; i < ml.getLength(); i++) {
			// wezly bez nazwy lokalnej (np. tekstowe) sa pomijane
			if (ml.item(i).getLocalName() == null) {
				continue;
			}
			if (ml.item(i).getLocalName().equals(strings[8])) {
				URI uri = URI.decode(ml.item(i));
				try {
					attachments__.add(uri.toURI());
					if (contents.contains(uri.toURI())) {
						throw new XmlException(strings[5] + uri + strings[1] + strings[6]);
					}
					contents.add(uri.toURI());
				} catch (URISyntaxException e) {
					throw new XmlException(strings[2] + uri + strings[7] + strings[6]);
				}
			} else if (ml.item(i).getLocalName().equals(strings[3])) {
				Base64Binary base64 = Base64Binary.decode(ml.item(i));
				java.net.URI uri = base64.getURI();
				if (uri != null) {
					if (contents.contains(uri)) {
						throw new XmlException(strings[0] + uri + strings[7] + strings[6]);
					}
					contents.add(uri);
				}
				attachmentBuffers.add(base64);
			}
		}
		a.setAttachments(attachments__);
		a.setAttachmentsBuffers(attachmentBuffers);
		if (ml.getLength() == 0) {
			throw new XmlException(strings[4]);
		}
		return a;
	}

	private static final String[] strings;
	static {
		// Dekodowanie tablicy napisow.
		String[] decoded = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = ')';
		int pos = -1;
		int key = 20;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 22;
					break;
				case 1:
					mask = 28;
					break;
				case 2:
					mask = 48;
					break;
				case 3:
					mask = 61;
					break;
				case 4:
					mask = 48;
					break;
				case 5:
					mask = 19;
					break;
				default:
					mask = 86;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
			} else if (!lastBlock) {
				packed = "";
				packedLength = packed.length();
				chunkLength = '\u0003';
				pos = -1;
				key = 54;
				lastBlock = true;
			} else {
				break;
			}
		}
		strings = decoded;
		elementName = strings[6];
	}
}
