/*
 * Holds the encryption algorithm and compression settings of a task and converts them between a
 * DOM node and encoded XML bytes. decode walks the node's direct children and passes each one,
 * chosen by its local name, to EncryptingAlgorithm.decode or Compression.decode. encodeXML opens
 * the element, appends the bytes each child encoder returns, then closes the element. All element
 * names and the error message come from a string table that the static initializer fills when the
 * class loads.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EncryptingProperties extends XmlBase  {

	/**
	 * Set in the static initializer from table entry 2, the same name that closes the element in
	 * encodeXML.
	 */
	public static final String rootName;
	
	private EncryptingAlgorithm encryptionAlgorithm = null;
	private Compression compression = null;

	public EncryptingAlgorithm getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	} 
	public Compression getCompression() {
		return compression;
	} 
	  

	public void setEncryptionAlgorithm(EncryptingAlgorithm arg) {
		encryptionAlgorithm = arg;
	} 
	public void setCompression(Compression arg) {
		compression = arg;
	} 


	public byte[] encodeXML(String enc, String space) {

		XmlWriter s = new XmlWriter(enc, space);
		s.writeValue(strings[0], dirty);

		// Both children are encoded with the same encoding and indentation and spliced in as raw
		// bytes, algorithm first.
		s.writeRawBytes(encryptionAlgorithm.encodeXML(enc + "", space));

		s.writeRawBytes(compression.encodeXML(enc + "", space));

		s.writeElement(strings[2]);

		return s.toByteArray();
	} 
	public static EncryptingProperties decode(Node node) throws  XmlException {
		
		EncryptingProperties arg = new EncryptingProperties();
		// The decoded object keeps a reference to its source node.
		arg.setNode(node);

		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {

			String name = list.item(i).getLocalName(); 
			// Text and whitespace nodes have no local name and are skipped.
			if (name != null)  {
				// If a name repeats, the last child with that name replaces the earlier one.
				if (name.equals(strings[4])) {
					arg.setEncryptionAlgorithm(EncryptingAlgorithm.decode(list.item(i)));
				} else
				if (list.item(i).getLocalName().equals(strings[3])) {
					arg.setCompression(Compression.decode(list.item(i)));
				} 
			} 
		} 
		// Text nodes count toward getLength, so only an element with no children at all is
		// rejected.
		if (list.getLength() == 0) {
			throw new XmlException(strings[1]);
		}

		return arg;
	} 

	/**
	 * Entry 0 opens the element, 1 is the error message, 2 closes it and is rootName, 3 names the
	 * compression child, 4 names the algorithm child.
	 */
	private static final String[] strings;

	// Unpacks the string table: length-prefixed chunks, each XOR-masked with a seed and a 7-entry key.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String[] packed = { "", "" };
		int[] firstLengths = { 20, 11 };
		int[] seeds = { 42, 22 };
		int[] mask = { 32, 60, 16, 97, 39, 39, 108 };
		for (int part = 0; part < packed.length; part++) {
			String source = packed[part];
			int length = firstLengths[part];
			int offset = 0;
			while (true) {
				char[] chars = source.substring(offset, offset + length).toCharArray();
				int index = 0;
				do {
					chars[index] = (char) (chars[index] ^ (seeds[part] ^ mask[index % 7]));
					index++;
				} while (index < chars.length);
				decoded[count++] = new String(chars).intern();
				offset += length;
				if (offset >= source.length()) {
					break;
				}
				// After the first chunk, the single char before each chunk gives its length: a
				// first length of 20 covers chars 0 to 19, char 20 holds the next length n, and
				// that chunk spans chars 21 to 20+n.
				length = source.charAt(offset);
				offset++;
			}
		}
		strings = decoded;
		rootName = strings[2];
	}
}
