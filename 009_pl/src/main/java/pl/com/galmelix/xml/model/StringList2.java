/*
 * Parses a DOM element whose children each carry one string into a list of strings, and serializes
 * that list back to XML bytes. parse checks the element's local name against the table, then
 * collects the first child node's value from every child element with the matching name. serialize
 * writes one table entry through writePrefixed, then wraps each value in writePrefixed,
 * writeEscaped and writeOpenTag calls, and ends with the first entry again through writeOpenTag.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class StringList2 extends AbstractXmlNode
{
	public static final String tag;
	/**
	 * Starts as an empty list, and setValues ignores null, so values is never null. serialize
	 * relies on this, because it iterates without a null check.
	 */
	private ArrayList<String> values = new ArrayList<String>();
	public ArrayList<String> getValues() {
		return values;
	}

	public void setValues(ArrayList<String> values) {
		if(values != null)
			this.values = values;
	}

	public static StringList2 parse(Node node) throws Exception
	{
		if (!node.getLocalName().equals(literals[2])) 
		{
			// Raises XmlException when the element's local name differs from the expected table
			// entry.
			throw new XmlException(literals[1]);
		}
		StringList2 stringList2 = new StringList2();
		ArrayList<String> list = new ArrayList<String>();
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) 
		{
			if (nodes.item(i).getLocalName() != null && nodes.item(i).getLocalName().equals(literals[3]))
			{
				// Only the value of the first child node is kept. For a text child, that value is
				// its character data.
				list.add(nodes.item(i).getChildNodes().item(0).getNodeValue());
			}
		}
		// parse always passes a non-null list, so the null guard in setValues matters only for
		// outside callers.
		stringList2.setValues(list);
		return stringList2;
	}
	public byte[] serialize(String prefix, String suffix){
		XmlWriter xmlWriter = new XmlWriter(prefix, suffix);
		xmlWriter.writePrefixed(literals[0], dirty);
		Iterator<String> i = values.iterator();
		while (i.hasNext()) {
			String value = i.next();
			// Each value gets its own wrapper, so a list of two strings produces two complete
			// wrappers in order inside the outer element.
			xmlWriter.writePrefixed(literals[4], dirty);
			// The value goes through writeEscaped, not raw bytes, unlike the nested item bytes in
			// ItemList3.serialize.
			xmlWriter.writeEscaped(value);
			xmlWriter.writeOpenTag(literals[5]);
		}
		xmlWriter.writeOpenTag(literals[0]);
		return xmlWriter.getOutput();
	}
    private static final String[] literals;
    
    // Decodes the obfuscated string table: two blocks of length-prefixed parts, each XOR-masked.
    static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 28;
		int offset = -1;
		int seed = 69;
		boolean lastBlock = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 120;
					break;
				case 1:
					mask = 106;
					break;
				case 2:
					mask = 90;
					break;
				case 3:
					mask = 50;
					break;
				case 4:
					mask = 117;
					break;
				case 5:
					mask = 39;
					break;
				default:
					mask = 110;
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
			partLength = 3;
			offset = -1;
			seed = 125;
			lastBlock = true;
		}
		literals = decoded;
		// tag uses the same entry that serialize writes first and last.
		tag = literals[0];
	}
    private static Exception passThrough(Exception e){
        return e;
    }
}
