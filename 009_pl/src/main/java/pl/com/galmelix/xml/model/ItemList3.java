/*
 * Turns a DOM element into a list of Document5 objects and writes such a list back out as XML
 * bytes. parse keeps only the child elements whose local name matches one entry of the class's
 * string table, and hands each one to Document5.parse. serialize writes one table entry through
 * writePrefixed, then the bytes of each item's own serialization, then another entry through
 * writeOpenTag. The static initializer fills the table and sets tag before either method can run.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList3 extends AbstractXmlNode
{
	public static final String tag;
	/**
	 * Stays null until parse or setItems assigns it, so serialize must check for null before
	 * iterating.
	 */
	private ArrayList<Document5> items;

	public ArrayList<Document5> getItems() {
		return items;
	}

	public void setItems(ArrayList<Document5> items) {
		this.items = items;
	}

	public static ItemList3 parse(Node node) throws Exception
	{
		// Only checks that the node has a local name at all; unlike the other parsers, it does not
		// compare that name with a table entry.
		if (node.getLocalName() == null) 
		{
			throw new XmlException(literals[0]);
		}
		ItemList3 itemList = new ItemList3();
		ArrayList<Document5> list = new ArrayList<Document5>();
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) 
		{
			// Text and comment children have a null local name, so the null test must come before
			// equals.
			if (nodes.item(i).getLocalName() != null && nodes.item(i).getLocalName().equals(literals[3])) 
			{
				list.add(Document5.parse(nodes.item(i)));
			}
		}
		// The list is always set, so a parsed instance holds an empty list when no child matches,
		// never null.
		itemList.setItems(list);
		return itemList;
	}
	public byte[] serialize(String prefix, String suffix){
		XmlWriter xmlWriter = new XmlWriter(prefix, suffix);
		xmlWriter.writePrefixed(literals[1], dirty);
		if (items != null) 
		{
			Iterator<Document5> i = items.iterator();
			while (i.hasNext()) 
			{
				Document5 item = i.next();
				// Each item is serialized with the same prefix and suffix, and its bytes are
				// appended in list order.
				xmlWriter.writeRawBytes(item.serialize(prefix, suffix));
			}
		}
		xmlWriter.writeOpenTag(literals[2]);
		return xmlWriter.getOutput();
	}
    private static final String[] literals;
    
    // Decodes the obfuscated string table: two blocks of length-prefixed parts, each XOR-masked.
    static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 28;
		int offset = -1;
		int seed = 63;
		boolean lastBlock = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 27;
					break;
				case 1:
					mask = 62;
					break;
				case 2:
					mask = 112;
					break;
				case 3:
					mask = 64;
					break;
				case 4:
					mask = 42;
					break;
				case 5:
					mask = 112;
					break;
				default:
					mask = 79;
					break;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += partLength;
			if (offset < dataLength) {
				partLength = data.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = 14;
			offset = -1;
			seed = 119;
			lastBlock = true;
		}
		literals = decoded;
		// tag is assigned only after the table is complete, because it reads one of its entries.
		tag = literals[2];
	}
    private static Exception passThrough(Exception e){
        return e;
    }
}
