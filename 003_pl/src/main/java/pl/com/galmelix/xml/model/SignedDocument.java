/*
 * Models a root element with an optional URI attribute, a key-info child and a manifest child.
 * While the static array held by Signature2 is null, serialize writes the full element with its
 * attribute, children and closing tag; otherwise it writes only the indented root name. parse
 * reads the URI attribute and picks children by local name, but with the array set it takes the
 * children of the attribute node instead and looks only at the first one. The names come from a
 * static initializer built like the one in Signature2, with its own lengths, keys and constants.
 */
package pl.com.galmelix.xml.model;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Envelope3;
import pl.com.galmelix.xml.element2.LabelElement;

public class SignedDocument extends XmlNodeHolder {
	public static String rootName;
	private URI uri = null;
	private LabelElement keyInfo = null;
	private Envelope3 manifest = null;
	/**
	 * Six names: 2 and 5 are attribute names, 4 names the key-info child, 3 is the root name, and
	 * 1 and 0 frame the parse error message.
	 */
	private static final String[] names;
	
	public LabelElement getKeyInfo() {
		return keyInfo;
	}
	public void setKeyInfo(LabelElement e) {
		this.keyInfo = e;
	}
	public Envelope3 getManifest() {
		return manifest;
	}
	public void setManifest(Envelope3 manifest) {
		this.manifest = manifest;
	}
	public URI getUri() {
		return uri;
	}
	public void setUri(URI uri) {
		this.uri = uri;
	}
	public byte[] serialize(String indent, String append) {
		XmlWriter w = new XmlWriter(indent, append);
		
		String[] guard = Signature2.getStrings();
		w.writeIndented(rootName);
		// With the guard set, neither the attribute, the children nor the closing tag is written.
		if(guard == null) {
			if(uri != null) {
				w.writeAttribute(names[5],uri.toASCIIString());
			}
			w.writeBlankLine(active);
			w.writeRawBytes(keyInfo.encode(indent + "", append));
			w.writeRawBytes(manifest.encode(indent + "", append));
			w.writeOpenTag(rootName);
		}
		return w.getOutput();
	}
	
	public static SignedDocument parse(Node node) throws XmlException {
		String[] guard = Signature2.getStrings();
		try {
			SignedDocument model = new SignedDocument();
			model.setNode(node);
			NamedNodeMap attributes = node.getAttributes();
			// The URI is set only when an attribute named names[2] exists; its text comes from the
			// attribute named names[5], and malformed text makes new URI throw, which the catch
			// turns into an XmlException.
			Node uri = attributes.getNamedItem(names[2]);
			Node parent = node;
			// With the guard set, the children are read from the attribute node found above
			// instead of from the element.
			if(guard != null) parent = uri;
			else {
				if(uri != null) model.setUri(new URI(attributes.getNamedItem(names[5]).getNodeValue()));
			}
			NodeList list = parent.getChildNodes();
			for(int i = 0; i < list.getLength(); i++) {
				String currentName = list.item(i).getLocalName();
				if(guard != null) {
					// with the guard set only the first child is looked at
					if(currentName.equals(names[4]))
						model.setManifest(Envelope3.fromNode(list.item(i)));
					break;
				}
				// Nodes with no local name, such as text nodes, are skipped.
				if(currentName == null) continue;
				currentName = list.item(i).getLocalName();
				if(currentName.equals(names[4])) {
					LabelElement e = LabelElement.parse(list.item(i));
					model.setKeyInfo(e);
					continue;
				}
				currentName = list.item(i).getLocalName();
				// This check runs after the names[4] check, so a child matching both becomes the
				// key info.
				if(currentName.equals(Envelope3.defaultName)) {
					model.setManifest(Envelope3.fromNode(list.item(i)));
				}
			}
			return model;
		}
		catch(Exception e) {
			// Every exception, including those from the child parsers and URI parsing, is reported
			// with this message only.
			throw new XmlException(names[1] + rootName + names[0]);
		}
	}
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		// The first block starts with a 5-char chunk and key 61; the second block uses 7 and 91.
		int chunkLength = 5;
		int key = 61;
		int pos = -1;
		boolean second = false;
		while(true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				// Each char is XORed with the block key XOR one of seven constants chosen by j %
				// 7.
				chars[j] = (char)(chars[j] ^ (key ^ (j % 7 == 0 ? 127 : (j % 7 == 1 ? 39 : (j % 7 == 2 ? 125 : (j % 7 == 3 ? 26 : (j % 7 == 4 ? 54 : (j % 7 == 5 ? 92 : 46))))))));
				j++;
			} while(j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos < data.length()) {
				// each further chunk is prefixed with its length
				chunkLength = data.charAt(pos);
				continue;
			}
			// The loop ends after the second block, leaving all decoded names in one array in
			// block order.
			if(second) break;
			// the second block of names uses its own key
			data = "";
			chunkLength = 7;
			key = 91;
			pos = -1;
			second = true;
		}
		names = decoded;
		rootName = names[3];
	}	
}
