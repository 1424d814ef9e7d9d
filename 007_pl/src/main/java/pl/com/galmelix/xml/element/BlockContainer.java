/*
 * Holds a list of Block children and converts between that list and XML. parse walks the DOM
 * children of a node and turns each element whose local name matches a table entry into a Block.
 * encode writes a prefixed entry, then the bytes of each Block's own encode in list order, then a
 * closing entry taken from the same table. Every tag and error text comes from the names table,
 * which the static initializer fills once when the class loads.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class BlockContainer extends XmlNodeBase
{
	public static final String TAG;
	private static final String[] names;
	/**
	 * This is the live list: getBlocks hands it out as is, setBlocks replaces it, and parse and
	 * encode fill and read it in insertion order.
	 */
	protected ArrayList<Block> blocks = new ArrayList<Block>(); 


	public ArrayList< Block > getBlocks()
	{
		return blocks;
	}
	public void setBlocks(ArrayList< Block > blocks)
	{
		this.blocks = blocks;
	}
	public void addBlock(Block block)
	{
		blocks.add(block);
	}


	
	public byte[] encode(String prefix, String ns_uri)
	{
		final String[] names = BlockContainer.names;
        XmlWriter          writer = new XmlWriter(prefix, ns_uri);

        writer.writePrefixed(names[1], this.valid);

        // Blocks are written in list order, so encoding a parsed container keeps the document's
        // child order.
        for (int i = 0; i < blocks.size(); i++)
        {
			writer.writeRawBytes(blocks.get(i).encode(prefix+"", ns_uri));
        }
        writer.writeOpenTag(names[3]);
	    return writer.getOutput();
	}
	
	public static BlockContainer parse(final Node blocks_node)
			throws XmlException
	{
		final String[] names = BlockContainer.names;
		final BlockContainer item = new BlockContainer();

		item.setNode(blocks_node);
		
		NodeList itemNodes = blocks_node.getChildNodes();
		for (int i = 0; i < itemNodes.getLength(); i++)
		{
			final String nodeName = itemNodes.item(i).getLocalName();
			// DOM gives a null local name for non-element children such as text and comments, so
			// they are skipped.
			if (nodeName == null)
			{
				continue;
			}

			if (nodeName.equals(names[0]))
			{
				item.blocks.add(Block
						.parse(itemNodes.item(i)));
			}
		}

		// A node with child nodes but no matching Block element is rejected with the table's error
		// text.
		if (item.blocks.size() == 0)
		{
			throw new XmlException(names[2]);
		}

		if (itemNodes.getLength() == 0)
		{
			throw new XmlException(names[4]);
		}

		return item;
	}
	

	// XOR-decodes one segment of the packed string table
	private static String decode(String segment, int key)
	{
		char[] chars = segment.toCharArray();
		int pos = 0;
		do
		{
			int mask;
			// The mask cycles with period 7 by position. For example, position 8 gives 8 % 7 = 1,
			// so mask 13, and with key 25 each such char is XORed with 25 ^ 13 = 20.
			switch (pos % 7)
			{
				case 0:
					mask = 26;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 115;
					break;
				case 3:
					mask = 123;
					break;
				case 4:
					mask = 125;
					break;
				case 5:
					mask = 88;
					break;
				default:
					mask = 79;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		}
		while (pos < chars.length);
		// The result is interned so that equal entries share one instance.
		return new String(chars).intern();
	}
	
	static
	{
		String[] decoded = new String[5];
		
        int i = 0;

        // each packed source holds length-prefixed segments; the first length is given here
        String pref = "";
        int len = "".length();
        char last = 7;
        // s starts at -1 so that s++ lands on the segment's first char, and after s += last it
        // points at the next length char. Trace: a first length of 7 reads chars 0 to 6, then s =
        // 7; if 7 is below len, the char at 7 gives the next length and that segment starts at 8.
        int s = -1;
        while (true)
        {
            s++;
            decoded[i++] = decode(pref.substring(s, s + last), 25);
            if ((s += last) >= len)
            {
                break;
            }
            last = pref.charAt(s);
        }

        // The second source uses key 12 and keeps filling decoded from the index where the first
        // loop stopped.
        pref = "";
        len = "".length();
        last = 12;
        s = -1;
        while (true)
        {
            s++;
            decoded[i++] = decode(pref.substring(s, s + last), 12);
            if ((s += last) >= len)
            {
                break;
            }
            last = pref.charAt(s);
        }
        names = decoded;
        // TAG is assigned after names so that it reads the filled table; both are static finals,
        // so each is set exactly once here.
        TAG = names[3];
	}
}
