/*
 * Maps an XML element that carries a token attribute, an EncryptedDataBlock child, a Header child
 * and an optional element group to and from bytes. A static initializer builds fieldNames, and
 * this class reads its tag names, attribute names and error text from that table by index, with
 * entry 0 serving as DEFAULT_TAG. parse fills a new instance from a DOM node. serialize writes the
 * token, both children and, when getKey is non-null, the group and closing tag through an
 * XmlWriter.
 */
package pl.com.galmelix.xml.block;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Header;

public class BodyHeader extends EncryptedNode {
	public static final String DEFAULT_TAG;
		
	private String token = null;
	/**
	 * serialize uses sender and receiver without null checks, so both must be set before it runs.
	 */
	private EncryptedDataBlock sender = null;
	private Header receiver = null;
	
	private static final String[] fieldNames;
	static {
		// Decode the name table, part by part; each part is preceded by its length
		String[] names = new String[7];
		int j = 0;
		String dataTable = "";
		int tableLength = dataTable.length();
		// The first part's length starts here; each later length is read from the char that
		// follows the previous part.
		int idxStart = -1, idxLen = 25;
		int key = 82;
		boolean lastTable = false;
		while (true) {
			idxStart += 1;
			String sub = dataTable.substring(idxStart, idxStart+idxLen);
			char[] chars = sub.toCharArray();
			int i = 0;
			do {
				int highBits;
				// The mask for a char is key XORed with a value that cycles every seven positions.
				switch (i % 7) {
					case 0: highBits = 0x1e; break;
					case 1: highBits = 0x64; break;
					case 2: highBits = 0x18; break;
					case 3: highBits = 0xb; break;
					case 4: highBits = 0x26; break;
					case 5: highBits = 0x40; break;
					default: highBits = 0x20; break;
				}
				chars[i] = (char)((chars[i]) ^ (key ^ highBits));
				++i;
			} while (i < chars.length);
			String text = new String(chars).intern();
			names[j++] = text;
			idxStart += idxLen;
			if (idxStart < tableLength) {
				idxLen = dataTable.charAt(idxStart);
				continue;
			}
			// The second table is read once with its own key and starting length, and all parts go
			// into a seven-slot array.
			if (lastTable)
				break;
			dataTable = "";
			tableLength = dataTable.length();
			idxLen = '\u0011';
			idxStart = -1;
			key = 55;
			lastTable = true;
		}
		fieldNames = names;
		DEFAULT_TAG = fieldNames[0];
	}

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public Header getReceiver() {
		return receiver;
	}
	public void setReceiver(Header receiver) {
		this.receiver= receiver;
	}
	public EncryptedDataBlock getSender() {
		return sender;
	}
	public void setSender(EncryptedDataBlock sender) {
		this.sender = sender;
	}
	
	public byte[] serialize(String keyAlias, String keyPassword) {
		XmlWriter writer = new XmlWriter(keyAlias, keyPassword);

		// Opening tag
		writer.writeIndented(fieldNames[1]);
		// Read once; the same value gates the group and closing tag and the lock call after
		// output.
		String unlocked = getKey();
		writer.writeAttribute(fieldNames[3], token);
		
		// Child elements get the alias as text, so a null alias becomes "null"
		writer.writeBlankLine(valid);
		writer.writeRawBytes(sender.decrypt(
				String.valueOf(keyAlias), keyPassword));
		// Unlike sender, the Header child is written through encrypt.
		writer.writeRawBytes(receiver.encrypt(
				String.valueOf(keyAlias), keyPassword));
		if (unlocked != null) {
			if (context != null)
				writer.writeRawBytes(context.toBytes(
						String.valueOf(keyAlias), keyPassword));
			writer.writeOpenTag(fieldNames[0]);
		}

		byte[] bytes = writer.getOutput();

		if (unlocked == null)
			NodeBase.setLocked(NodeBase.isLocked());

		return bytes;
	}
	
	public static BodyHeader parse(Node node) throws XmlException {
		String unlocked = getKey();
		BodyHeader result = new BodyHeader();
		result.setNode(node);

		// 0. Definitions
		NamedNodeMap map = node.getAttributes();
		// Whether this attribute is present decides both the group scan and the token read below.
		Node attribute = map.getNamedItem(fieldNames[6]);

		if (unlocked == null && attribute != null) {
			// Without a state string element groups are also read, from the
			// children of the attribute node
			NodeList attributeChildren = attribute.getChildNodes();
			for (int i = 0; ; i++) {
				boolean found;
				if (i >= attributeChildren.getLength())
					break;
				else
					found = EncryptedDataBlock.key.equals(attributeChildren.item(i).getLocalName());
				if (found)
					result.setContext(ElementGroup.fromNode(attributeChildren.item(i)));
			}
		}
		
		// 1. Attributes
		if (attribute != null)
			result.setToken(map.getNamedItem(fieldNames[3]).getNodeValue());
		NodeList list = node.getChildNodes();
		
		// 2. Elements
		for (int i = 0; i < list.getLength(); i++) {
			// Nodes without a local name are skipped; a later element with the same name
			// overwrites an earlier one.
			String tmpStr = list.item(i).getLocalName();
			if (tmpStr == null)
				continue;
			tmpStr = list.item(i).getLocalName();

			if (tmpStr.equals(EncryptedDataBlock.key)) {
				// 2.a - EncryptedDataBlock element
				result.setSender(EncryptedDataBlock.parse(list.item(i)));
			} else if (list.item(i).getLocalName().equals(fieldNames[5])) {
				// 2.b - Header element
				result.setReceiver(Header.parse(list.item(i)));
			} else if (list.item(i).getLocalName().equals(fieldNames[4])) {
				// 2.c - Element group
				result.setContext(ElementGroup.fromNode(list.item(i)));
			}
		}

		// 3. Checkups
		if (list.getLength() == 0) {
			// This is reached only when the node has no child nodes at all, because text nodes
			// also count toward the length.
			throw new XmlEngineException(fieldNames[2]);
		}
			
		return result;
	}

}
