/*
 * Collects Option objects, in document order, from the direct children of a node that carry the
 * option tag, and keeps them in items. Unlike the sibling parsers, parse does not compare the
 * node's own local name with tagName; it only requires that the node has one.
 */
package pl.com.galmelix.xml.config2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class ItemList extends XmlNodeHolder {

	/**
	 * No constructor sets this field, so a directly created ItemList returns null from getItems
	 * until setItems or parse fills it.
	 */
	ArrayList<Option> items;
	
	public ArrayList<Option> getItems()
	{
		return items;
	}

	public void setItems(ArrayList<Option> data)
	{
		items = data;
	}

	public static ItemList parse(Node node) throws Exception
	{
		ItemList list = new ItemList();
		// A node without a local name, such as a text node, raises XmlException.
		if (node.getLocalName()!=null)
		{
			ArrayList<Option> opts = new ArrayList<Option>();
			NodeList nodes = node.getChildNodes();
			Node t;
			// Children without a local name or with another tag are skipped; a node with no
			// matching children yields an empty list, not null.
			for (int i=0; i<nodes.getLength(); i++)
				if (nodes.item(i).getLocalName() != null
						&& nodes.item(i).getLocalName().equals(OptionTag))
				{
					t = nodes.item(i);
					opts.add(Option.parse(t));
				}
			list.setItems(opts);
		} else
			throw new XmlException(parseErrorMessage);
		return list;
	}

	// Расшифровка строковых констант (XOR)
	private static String decode(String s)
	{
		// Each character is XORed with the key chosen by its index modulo 5, so index 6 uses the
		// case 1 key.
		char[] chars = s.toCharArray();
		for (int i=0; i<chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 10; break;
				case 1: key = 24; break;
				case 2: key = 119; break;
				case 3: key = 120; break;
				default: key = 71; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public final static String tagName = 
		decode("");

	private final static String parseErrorMessage =
		decode("");

	private final static String OptionTag =
		decode("");
}
