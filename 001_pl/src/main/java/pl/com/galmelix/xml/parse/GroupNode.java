/*
 * Builds a GroupNode from a DOM element. It first checks the element's local name, then passes
 * each recognised child element to the matching type's static parse method and stores the result
 * in one of six fields. Element names come from the names table that the static initialiser fills
 * when the class loads, and kind is read from that same table. The fields are plain,
 * unsynchronised state with public getters and setters.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.section.Body;

public class GroupNode extends NodeBase
{
	/**
	 * Assigned at the end of the static initialiser from the names table, so it holds a value only
	 * once that table is built.
	 */
	public static final String kind;
	public Text getRecord() { return record; }
	public void setRecord(Text value) { record = value; }
	private Text record;
	public Header getItem() { return item; }
	public void setItem(Header value) { item = value; }
	private Header item;
	public TextListNode getBlock() { return block; }
	public void setBlock(TextListNode value) { block = value; }
	private TextListNode block;
	public AttributeMap getTail() { return tail; }
	public void setTail(AttributeMap value) { tail = value; }
	private AttributeMap tail;
	public Properties2 getEntry() { return entry; }
	public void setEntry(Properties2 value) { entry = value; }
	private Properties2 entry;
	public Body getSection() { return section; }
	public void setSection(Body value) { section = value; }
	private Body section;
	/**
	 * Rejects with XmlEngineException any element whose local name differs from the expected table
	 * entry. In the returned object, every field whose child element was absent stays null.
	 */
	public static GroupNode parse(Node node) throws Exception
	{
		String[] c = Util.getNames();
		if(!node.getLocalName().equals(names[8]))
			throw new XmlEngineException(names[3]);
		GroupNode newNode = new GroupNode();
		NodeList node2 = node.getChildNodes();
		if(c != null)
			throw new NullPointerException();
		for(int i = 0; i < node2.getLength(); i++)
		{
			Node childNode = node2.item(i);
			// Text, comment and other non-element children report a null local name, so they are
			// skipped before any name comparison.
			if(childNode.getLocalName() == null)
				continue;
			// Children are matched by local name alone, ignoring namespace, and unrecognised names
			// are ignored. If the same name appears twice, the later child overwrites the field
			// set by the earlier one.
			if(childNode.getLocalName().equals(names[4]))
				newNode.section = Body.parse(node2.item(i));
			else if(node2.item(i).getLocalName().equals(names[6]))
				newNode.entry = Properties2.parse(node2.item(i));
			else if(node2.item(i).getLocalName().equals(names[1]))
				newNode.tail = AttributeMap.parse(node2.item(i));
			else if(node2.item(i).getLocalName().equals(names[0]))
				newNode.block = TextListNode.parse(node2.item(i));
			else if(node2.item(i).getLocalName().equals(names[5]))
				newNode.item = Header.parse(node2.item(i));
			else if(node2.item(i).getLocalName().equals(names[2]))
				newNode.record = Text.parse(node2.item(i));
		}

		return newNode;
	}
	private static final String[] names;
	/**
	 * Fills the nine-slot table that parse reads, storing one entry per processed segment in
	 * order.
	 */
	static
	{
		// decodes the string table
		String[] names_temporary = new String[9];
		int names_temporary_index = 0;
		String encoded = "";
		int encodedLength = "".length();
		char c = 24;
		int i = -1;
		stringBreakOuter:while(true)
		{
			int key = 117;
			i++;
			String segment = encoded.substring(i, i + c);
			int mode = -1;
			while(true)
			{
				char[] chars = segment.toCharArray();
				int size = chars.length;
				int k = 0;
				do
				{
					int mask;
					switch(k % 7)
					{
						case 0:
							mask = 103;
							break;
						case 1:
							mask = 50;
							break;
						case 2:
							mask = 89;
							break;
						case 3:
							mask = 35;
							break;
						case 4:
							mask = 48;
							break;
						case 5:
							mask = 53;
							break;
						default:
							mask = 88;
							break;
					}
					// Each character is XORed with the current key combined with a mask that
					// repeats every seven positions.
					chars[k] = (char)(chars[k] ^ (key ^ mask));
					k++;
				}
				while(k < size);
				String str = new String(chars).intern();
				switch(mode)
				{
					case 0:
						{
							names_temporary[names_temporary_index++] = str;
							i += c;
							if(i < encodedLength)
							{
								c = encoded.charAt(i);
								break;
							}
							break stringBreakOuter;
						}
					default:
						{
							names_temporary[names_temporary_index++] = str;
							i += c;
							if(i < encodedLength)
							{
								c = encoded.charAt(i);
								continue stringBreakOuter;
							}
							encoded = "";
							encodedLength = "".length();
							c = 16;
							i = -1;
							break;
						}
				}
				// After the first pass the key changes and mode becomes 0, which ends the outer
				// loop once the index passes the encoded length.
				key = 31;
				i++;
				segment = encoded.substring(i, i + c);
				mode = 0;
			}
		}
		names = names_temporary;
		kind = names[7];
	}
}
