/*
 * Maps an XML element that carries a token attribute, an EncryptedKeyInfo child, an
 * EncryptionMethodNode child and an optional element group to and from bytes. A static initializer
 * fills fieldNames once, and this class reads its tag, attribute and error texts from that table
 * by index, so the order of the entries matters. parse turns a DOM node into a new instance.
 * serialize writes the instance back through an XmlWriter and adds the group and final tag only
 * while getKey returns non-null.
 */
package pl.com.galmelix.xml.block;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class AuthHeader extends EncryptedNode {
	public static final String DEFAULT_TAG;

	private String token = null;
	/**
	 * serialize dereferences both sender and receiver without a null check, so both must be set
	 * before it is called.
	 */
	private EncryptedKeyInfo sender = null;
	private EncryptionMethodNode receiver = null;
	
	/**
	 * Filled once by the static block below; entry 2 also becomes DEFAULT_TAG.
	 */
	private static final String[] fieldNames;
	static {
		// Decode the name table, part by part; each part is preceded by its length
		String[] names = new String[6];
		int j = 0;
		String dataTable = "";
		int tableLength = dataTable.length();
		// The first part's length is set here; idxStart begins at -1 because each pass first steps
		// over one position, the length char, before it reads.
		int idxStart = -1, idxLen = 20;
		int key = 84;
		boolean lastTable = false;
		while (true) {
			idxStart += 1;
			String sub = dataTable.substring(idxStart, idxStart+idxLen);
			char[] chars = sub.toCharArray();
			int i = 0;
			do {
				int highBits;
				// Each char's mask is key XORed with one of seven values picked by position modulo
				// 7, so the pattern repeats every seven chars.
				switch (i % 7) {
					case 0: highBits = 95; break;
					case 1: highBits = 28; break;
					case 2: highBits = 116; break;
					case 3: highBits = 115; break;
					case 4: highBits = 61; break;
					case 5: highBits = 28; break;
					default: highBits = 25; break;
				}
				chars[i] = (char)((chars[i]) ^ (key ^ highBits));
				++i;
			} while (i < chars.length);
			String text = new String(chars).intern();
			names[j++] = text;
			idxStart += idxLen;
			// While data remains, the char right after the part just read gives the length of the
			// next part.
			if (idxStart < tableLength) {
				idxLen = dataTable.charAt(idxStart);
				continue;
			}
			// When the first table runs out, the loop switches once to a second table with its own
			// key and first length, and lastTable stops it at the next end; every part lands in
			// names, so both tables together may hold at most six parts.
			if (lastTable)
				break;
			dataTable = "";
			tableLength = dataTable.length();
			idxLen = '\u0012';
			idxStart = -1;
			key = 97;
			lastTable = true;
		}
		fieldNames = names;
		DEFAULT_TAG = fieldNames[2];
	}

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public EncryptedKeyInfo getSender() {
		return sender;
	}
	public void setSender(EncryptedKeyInfo sender) {
		this.sender = sender;
	}
	public EncryptionMethodNode getReceiver() {
		return receiver;
	}
	public void setReceiver(EncryptionMethodNode receiver) {
		this.receiver = receiver;
	}
	
	public byte[] serialize(String keyAlias, String keyPassword) {
		XmlWriter writer = new XmlWriter(keyAlias, keyPassword);

		// Read once at the start; this value, not a later one, decides whether the group and final
		// tag are written.
		String unlocked = getKey();

		// Opening tag
		writer.writeIndented(fieldNames[0]);
		writer.writeAttribute(fieldNames[5], token);
		
		// Child elements get the alias as text, so a null alias becomes "null"
		writer.writeBlankLine(valid);
		writer.writeRawBytes(sender.decrypt(
				String.valueOf(keyAlias), keyPassword));
		writer.writeRawBytes(receiver.decrypt(
				String.valueOf(keyAlias), keyPassword));

		// Final tag
		if (unlocked != null) {
			if (context != null)
				writer.writeRawBytes(context.toBytes(
						String.valueOf(keyAlias), keyPassword));
			writer.writeOpenTag(fieldNames[2]);
		}

		byte[] bytes = writer.getOutput();

		// Runs after the bytes are taken, so the key reset affects only later calls.
		if (NodeBase.isUnlocked())
			setKey("");

		return bytes;
	}
	
	public static AuthHeader parse(Node node) throws XmlException {
		String unlocked = getKey();
		AuthHeader result = new AuthHeader();
		result.setNode(node);

		// 0. Definitions
		NamedNodeMap map = node.getAttributes();
		Node attribute = map.getNamedItem(fieldNames[1]);

		if (unlocked == null && attribute != null) {
			// Without a state string element groups are also read, from the
			// children of the attribute node
			NodeList attributeChildren = attribute.getChildNodes();
			// Each matching child calls setContext, so when several match the last one wins.
			for (int i = 0; ; i++) {
				boolean found;
				if (i >= attributeChildren.getLength())
					break;
				else
					found = EncryptedKeyInfo.key.equals(attributeChildren.item(i).getLocalName());
				if (found)
					result.setContext(ElementGroup.fromNode(attributeChildren.item(i)));
			}
		}
		
		// 1. Attributes
		if (attribute != null)
			result.setToken(map.getNamedItem(fieldNames[1]).getNodeValue());
		
		// 2. Elements
		NodeList list = node.getChildNodes();
		// Children with a null local name, such as text nodes, are skipped; a repeated element
		// name replaces the value parsed earlier.
		for (int i = 0; i < list.getLength(); i++) {
			String tmpStr = list.item(i).getLocalName();
			if (tmpStr == null)
				continue;
			tmpStr = list.item(i).getLocalName();

			if (tmpStr.equals(EncryptedKeyInfo.key)) {
				// 2.a - EncryptedKeyInfo element
				result.setSender(EncryptedKeyInfo.parse(list.item(i)));
			} else if (list.item(i).getLocalName().equals(EncryptionMethodNode.key)) {
				// 2.b - EncryptionMethod element
				result.setReceiver(EncryptionMethodNode.parse(list.item(i)));
			} else if (list.item(i).getLocalName().equals(fieldNames[4])) {
				// 2.c - Element group
				result.setContext(ElementGroup.fromNode(list.item(i)));
			}
		}

		// 3. Checkups
		if (list.getLength() == 0) {
			// The check counts every child node, text included, so an element holding only
			// whitespace passes.
			throw new XmlEngineException(fieldNames[3]);
		}
			
		return result;
	}

}
