/*
 * Builds a record from a DOM element by checking the element's own local name and then sending
 * each matching direct child to the parser for that part. The header comes from XmlEntry.fromNode,
 * the body from StringPairMapReader.parse, the footer from AttributeMap.parse and the extra part
 * from Extra.parse. Each part is matched by comparing the child's local name with a different
 * entry of the static string table. Children with any other name, and all text nodes, are skipped.
 * The class only reads XML; it has no serialize method, and the static initializer sets tag from
 * the table.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;

public class Record3 extends AbstractXmlNode
{
	public static final String tag;
	/**
	 * Each of the four parts stays null unless parse finds a child element with the matching name,
	 * so callers must allow any part to be missing.
	 */
	private XmlEntry header;
	private StringPairMapReader body;
	private AttributeMap footer;
	private Extra extra;

	public XmlEntry getHeader() {
		return header;
	}

	public void setHeader(XmlEntry header) {
		this.header = header;
	}

	public StringPairMapReader getBody() {
		return body;
	}

	public void setBody(StringPairMapReader body) {
		this.body = body;
	}

	public AttributeMap getFooter() {
		return footer;
	}

	public void setFooter(AttributeMap footer) {
		this.footer = footer;
	}

	public Extra getExtra() {
		return extra;
	}

	public void setExtra(Extra extra) {
		this.extra = extra;
	}

	public static Record3 parse(Node node) throws Exception
	{
		// Unlike the child checks, this comparison does not test the local name for null first. It
		// raises XmlException when the element has the wrong name.
		if (!node.getLocalName().equals(literals[4])) 
		{
			throw new XmlException(literals[0]);
		}
		Record3 record = new Record3();
		new ArrayList<String>();
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) 
		{
			// The branches run in order and compare the same name against different entries. If
			// two children share a name, the later one overwrites the earlier, so the last
			// occurrence wins.
			if (nodes.item(i).getLocalName() != null && nodes.item(i).getLocalName().equals(literals[2])) 
			{
				record.setHeader(XmlEntry.fromNode(nodes.item(i)));
			}
			else 
			{
				if (nodes.item(i).getLocalName() != null && nodes.item(i).getLocalName().equals(literals[6])) 
				{
					record.setBody(StringPairMapReader.parse(nodes.item(i)));
				}
				else 
				{
					if (nodes.item(i).getLocalName() != null && nodes.item(i).getLocalName().equals(literals[5])) 
					{
						record.setFooter(AttributeMap.parse(nodes.item(i)));
					}
					else
					{
						// A child that matches none of the four entries falls through every branch
						// and leaves the record unchanged.
						if (nodes.item(i).getLocalName() != null && nodes.item(i).getLocalName().equals(literals[1])) 
						{
							record.setExtra(Extra.parse(nodes.item(i)));
						}
					}
				}
			}
		}
		return record;
	}
    private static final String[] literals;
    
    // Decodes the obfuscated string table: two blocks of length-prefixed parts, each XOR-masked.
    static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 40;
		int offset = -1;
		int seed = 34;
		boolean lastBlock = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 123;
					break;
				case 1:
					mask = 44;
					break;
				case 2:
					mask = 51;
					break;
				case 3:
					mask = 26;
					break;
				case 4:
					mask = 89;
					break;
				case 5:
					mask = 66;
					break;
				default:
					mask = 77;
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
			partLength = 18;
			offset = -1;
			seed = 69;
			lastBlock = true;
		}
		literals = decoded;
		// tag is read from the table after decoding, so it is valid as soon as the class is
		// initialized.
		tag = literals[3];
	}
	
    private static Exception passThrough(Exception e){
        return e;
    }
}
