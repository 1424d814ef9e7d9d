/*
 * Parses a DOM element into a list of XmlEntry items and an index that maps each key to the values
 * of the items that carry it, kept in document order. fromNode checks the element's local name,
 * collects the children whose name matches, and then groups their values by key into LinkedLists.
 * Both results are stored on a new group through its setters. Flags.isActiveB() is read once at
 * entry, and when it returns false the method leaves early in both loops.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;

public class IndexedGroup
	extends AbstractXmlNode
{
	public final static String ELEMENT_NAME;

	private ArrayList <XmlEntry> items = new ArrayList <XmlEntry>();
	/**
	 * Each key maps to its values in item order, and duplicate values are kept; a new group starts
	 * with an empty map.
	 */
	private HashMap <String, LinkedList <String>> index = new HashMap <String, LinkedList <String>>();


	/**
	 * @return the items
	 */
	public ArrayList <XmlEntry> getItems()
	{
		return items;
	}


	/**
	 * @param items the items to set
	 */
	public void setItems(ArrayList <XmlEntry> items)
	{
		this.items = items;
	}



	/**
	 * @return the index
	 */
	public HashMap <String, LinkedList <String>> getIndex2()
	{
		return index;
	}


	/**
	 * @param index the index to set
	 */
	public void setIndex(HashMap <String, LinkedList <String>> index)
	{
		this.index = index;
	}


	public IndexedGroup()
	{
		super();
	}

	/**
	 * Parses the given node into its items and an index of item values by key.
	 */
	public static IndexedGroup fromNode(Node node) throws Exception
	{
		boolean csrfProtection = Flags.isActiveB();

		// The node must have a non-null local name; a name that does not match falls through to
		// the XmlException at the end.
		if (node.getLocalName().equals(STRINGS[2]) == true)
		{
			IndexedGroup group = new IndexedGroup();
			HashMap <String, LinkedList <String>> index = new HashMap <String, LinkedList <String>>();
			ArrayList<XmlEntry> items = new ArrayList<XmlEntry>();
			NodeList nl = node.getChildNodes();
			// Breaking out of this labelled block skips setItems, so the group keeps the empty
			// list from the field initializer.
			parse:
			{
				for (int i=0;i<nl.getLength();i++)
				{
					Node n = nl.item(i);
					if (!csrfProtection)
						break parse;
					// The local name is checked for null before equals, so text and comment
					// children are skipped without error.
					if ((!csrfProtection) || ((n.getLocalName() != null)&& ((n.getLocalName()).equals(STRINGS[1]))))
					{
						XmlEntry item = XmlEntry.fromNode(n);
						items.add(item);
					}
				}
				group.setItems(items);
			}
			// Group the item values by key
			for (int i=0;i<items.size();i++)
			{
				XmlEntry item = items.get(i);
				String key = item.getKey();
				if (!csrfProtection)
					return group;
				LinkedList <String> values = null;
				// Example: items (a,1), (b,2), (a,3) give a→[1,3] and b→[2]. A null key, which
				// HashMap permits, is grouped like any other key.
				if ((!csrfProtection) || (index.containsKey(key)))
				{
					values = index.get(key);
				} else
				{
					values = new LinkedList <String>();
				}
				values.add(item.getValue());
				// Putting the list back is needed only for a new list; re-putting an existing list
				// replaces it with itself.
				index.put(key, values);
			}
			group.setIndex(index);
			return group;
		}
		// Reached only when the element's local name does not match.
		throw new XmlException(STRINGS[0]);
	}

	private final static String[] STRINGS;

	private static Exception unwrap(Exception caught) {
		return caught;
	}
	// Decodes the string table
	static {
		String[] output = new String[ 4];
		int iter = 0;
		char symbol = 49;
		String name = "";
		int  fullSize = name.length();
		int dec = -1;
		int key = 51;
		boolean lastPart = false;
		while (true) {
			dec = dec + 1;
			char[] chars = name.substring(dec,dec + symbol).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 26;
						break;
					case 1:
						mask = 34;
						break;
					case 2:
						mask = 8;
						break;
					case 3:
						mask = 111;
						break;
					case 4:
						mask = 85;
						break;
					case 5:
						mask = 83;
						break;
					default:
						mask = 60;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			output[iter++] = new String(chars).intern();
			if ((dec = dec + symbol) < fullSize) {
				symbol = name.charAt(dec);
				continue;
			}
			if (lastPart)
				break;
			name = "";
			fullSize = name.length();
			dec = -1;
			symbol = 20;
			key = 111;
			lastPart = true;
		}
		STRINGS = output;
		ELEMENT_NAME = STRINGS[3];
	}
	
}
