/*
 * Parses a list element into ListEntry objects, one per direct child that carries the entry tag,
 * kept in document order. parse rejects an element whose local name differs from tagName with
 * XmlException, and ignores children of any other kind. ComplexItem.parse calls it for its blocks
 * child.
 */
package pl.com.galmelix.xml.config2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class ListBlock extends XmlNodeHolder {
	/**
	 * These static fields are declared above decode, but decode is a method, so the initialisers
	 * can call it during class initialisation.
	 */
	public final static String tagName = decode("");
	private final static String 
	ListItemsTag = decode(""),
	parseErrorMessage = decode("");
	ArrayList<ListEntry> items;
	
	public ArrayList<ListEntry> getItems()
	{
		return items;
	}

	public void setItems(ArrayList<ListEntry> data)
	{
		items = data;
	}
	
	public ListBlock()
	{
		// The list starts empty so that getItems is non-null even before parse; parse then
		// replaces it with a freshly built list.
		items = new ArrayList<ListEntry>();
	}

	public static ListBlock parse(Node node) throws Exception
	{
		ListBlock list = new ListBlock();
		if(node.getLocalName().equals(tagName))
		{
			ArrayList<ListEntry> entries = new ArrayList<ListEntry>();
			NodeList nodes = node.getChildNodes();
			Node t;
			// Children without a local name fail the null check first, so equals is never called
			// on null.
			for(int i=0; i < nodes.getLength(); i++)
				if(nodes.item(i).getLocalName() != null
						&& nodes.item(i).getLocalName().equals(ListItemsTag))
				{
					t = nodes.item(i);
					entries.add(ListEntry.parse(t));
				}
			list.setItems(entries);
		} else
			throw new XmlException(parseErrorMessage);
		return list;
	}

	// Расшифровка строковых констант (XOR)
	private static String decode(String s)
	{
		// This is the same XOR scheme with this class's own keys; the key cycle restarts every
		// five characters, so index 10 uses the case 0 key.
		char[] chars = s.toCharArray();
		for (int i=0; i<chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 38; break;
				case 1: key = 115; break;
				case 2: key = 13; break;
				case 3: key = 12; break;
				default: key = 22; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
