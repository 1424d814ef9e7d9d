/*
 * Builds an object from a DOM element by handing each recognized child element to the parser of
 * the matching part type, and writes the object back out as bytes. parse stores each part both in
 * its typed field and, in document order, in the children array. sign walks that array, so the
 * output follows the parsed order. Element names and the error message come from a string table
 * that the static initializer fills when the class loads.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class MessageBody extends XmlNodeBase {
	private EncryptedText keyInfo = null;
	private NodeEncoder digest = null;
	private QuaternaryPart transform = null;
	private EncryptedKey signatureValue = null;
	/**
	 * Parts in the order parse met them. There are four slots, so a fifth recognized child raises
	 * ArrayIndexOutOfBoundsException. The setters do not touch this array, so values set after
	 * parsing are not written by sign.
	 */
	private Object[] children = new Object[4];
	public Object[] getChildren() {
	return children;
	}
	public QuaternaryPart getTransform() {
	return this.transform;
	}
	public void setTransform(QuaternaryPart param) {
	this.transform = param;
	}
	public EncryptedText getKeyInfo() {
	return this.keyInfo;
	}
	public void setKeyInfo(EncryptedText param) {
	this.keyInfo = param;
	}
	public EncryptedKey getSignatureValue() {
	return this.signatureValue;
	}
	public void setSignatureValue(EncryptedKey param) {
	this.signatureValue = param;
	}
	public NodeEncoder getDigest() {
	return this.digest;
	}
	public void setDigest(NodeEncoder param) {
	this.digest = param;
	}
	/**
	 * Assigned in the static initializer from table entry 2, the same entry that sign writes last.
	 */
	public static final String DEFAULT_NAMESPACE;
	private static final String[] lookupStrings;
	public MessageBody() {
	}
	public static MessageBody parse(Node root) throws XmlException {
	MessageBody c = new MessageBody();
	int idx = 0;
	c.setNode(root);
	NodeList sources = root.getChildNodes();
	// Text, comment and other nodes without a local name are skipped, as are elements whose name
	// matches no entry. A repeated name overwrites the typed field but still takes a new slot in
	// children.
	for (int i = 0; i < sources.getLength(); i++) {
	String thisNodeName = sources.item(i).getLocalName();
	if (thisNodeName == null)
	continue;
	if (thisNodeName.equals(lookupStrings[6])) {
	QuaternaryPart part = QuaternaryPart.parse(sources.item(i));
	c.setTransform(part);
	c.children[idx] = part;
	idx++;
	} else if (thisNodeName.equals(lookupStrings[3])) {
	EncryptedKey part = EncryptedKey.fromNode(sources.item(i));
	c.setSignatureValue(part);
	c.children[idx] = part;
	idx++;
	} else if (thisNodeName.equals(lookupStrings[0])) {
	NodeEncoder part = NodeEncoder.parseNode(sources.item(i));
	c.setDigest(part);
	c.children[idx] = part;
	idx++;
	} else if (thisNodeName.equals(lookupStrings[5])) {
	EncryptedText part = EncryptedText.fromNode(sources.item(i));
	c.setKeyInfo(part);
	c.children[idx] = part;
	idx++;
	}
	}
	// Checks the raw child count, so a root holding only whitespace text passes and yields an
	// object whose parts are all null.
	if (sources.getLength() == 0)
	throw new XmlException(lookupStrings[4]);
	return c;
	}
	public byte[] sign(String namespace, String separator) {
	    XmlWriter writer = new XmlWriter(namespace, separator);
	    writer.writePrefixed(lookupStrings[1], valid);
	    // Class names are compared exactly, so an instance of a subclass of a part type is not
	    // written. Null slots are the unused tail of the array.
	    for (int i = 0; i < children.length; i++) {
	      if (children[i] == null)
	        continue;
	      if (children[i].getClass().getName().equals(EncryptedText.class.getName()))
	        writer.writeRawBytes(((EncryptedText) children[i]).transform(namespace, separator));
	      else if (children[i].getClass().getName().equals(NodeEncoder.class.getName()))
	        writer.writeRawBytes(((NodeEncoder) children[i]).encode(namespace, separator));
	      else if (children[i].getClass().getName().equals(QuaternaryPart.class.getName()))
	        writer.writeRawBytes(((QuaternaryPart) children[i]).transform(namespace, separator));
	      else if (children[i].getClass().getName().equals(EncryptedKey.class.getName()))
	        writer.writeRawBytes(((EncryptedKey) children[i]).transform(namespace, separator));
	    }
	    // The output ends with table entry 2, which is also DEFAULT_NAMESPACE.
	    writer.writeOpenTag(lookupStrings[2]);
	    return writer.getOutput();
	  }
	// decodes the table of element names and messages, packed in two blocks under different keys
	static {
		String[] decoded = new String[7];
		int stringIdx = 0;
		String lookupString = "";
		int stringLength = lookupString.length();
		int charIdx = -1;
		int stringBase = 8;
		int xorKey = 105;
		boolean secondBlock = false;
		
		// Each pass reads stringBase characters starting just after charIdx and XORs each one with
		// xorKey ^ mask, where mask repeats every seven positions (at position 0 of the first
		// block, 105 ^ 39 = 78). It then reads the character after the entry as the next entry's
		// length. When the first block runs out, the second starts with its own length and key,
		// and the loop stops when that block runs out.
		while (true) {
			charIdx++;
			char[] key = lookupString.substring(charIdx, charIdx + stringBase).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
					mask = 39;
					break;
					case 1:
					mask = 100;
					break;
					case 2:
					mask = 118;
					break;
					case 3:
					mask = 76;
					break;
					case 4:
					mask = 123;
					break;
					case 5:
					mask = 78;
					break;
					default:
					mask = 91;
					break;
				}
				key[pos] = (char) (key[pos] ^ (xorKey ^ mask));
				pos++;
			} while (pos < key.length);
			decoded[stringIdx++] = new String(key).intern();
			charIdx += stringBase;
			if (charIdx < stringLength) {
				stringBase = lookupString.charAt(charIdx);
				continue;
			}
			if (secondBlock)
				break;
			lookupString = "";
			stringLength = lookupString.length();
			stringBase = 10;
			charIdx = -1;
			xorKey = 4;
			secondBlock = true;
		}
		// The table has seven slots: parse reads indexes 0, 3, 4, 5 and 6, and sign reads 1 and 2.
		lookupStrings = decoded;
		DEFAULT_NAMESPACE = lookupStrings[2];
	}
}
