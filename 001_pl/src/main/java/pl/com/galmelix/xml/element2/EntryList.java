/*
 * Builds an EntryList from a DOM node by walking its direct children and passing each child whose
 * local name matches a table entry to Entry.parse, keeping the results in document order. The
 * static initializer fills the string table, and both parse and rootTag read from that table.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;

public class EntryList extends NodeBase {
	
	public static final String rootTag;
	
	private List<Entry> entries = new ArrayList();
	
	private static final String codec8[];
	
	// Decodes the string table: each chunk is preceded by its length and XOR-ed with a seed and a 7-value key
	static 
	{
		String as[] = new String[3];
		int j = 0;
		String s = "";
		int k = "".length();
		char c = '\r';
		int seed = 35;
		int i1 = -1;
		for(;;)
		{
			i1++;
			char ac[] = s.substring(i1, i1 + c).toCharArray();
			int i3 = 0;
			do
			{
				int key;
				switch(i3 % 7)
				{
				case 0:
					key = 68;
					break;
				case 1:
					key = 28;
					break;
				case 2:
					key = 10;
					break;
				case 3:
					key = 87;
					break;
				case 4:
					key = 114;
					break;
				case 5:
					key = 120;
					break;
				default:
					key = 64;
					break;
				}
				ac[i3] = (char)(ac[i3] ^ (seed ^ key));
				i3++;
			} while(i3 < ac.length);
			as[j++] = new String(ac).intern();
			i1 += c;
			if(i1 >= k)
				break;
			c = s.charAt(i1);
		}
		codec8 = as;
		rootTag = codec8[0];
	}

	/**
	 * Returns the live list, so callers that add or remove items change this object.
	 */
	public List<Entry> getEntries() {
		return this.entries;
	}


	public void setEntries(List<Entry> entries) {
		this.entries = entries;
	}

	public static EntryList parse(Node node) 
			throws XmlException {
		EntryList entrylist = new EntryList();
		entrylist.setNode(node);
		NodeList nodelist = node.getChildNodes();
		for(int i = 0; i < nodelist.getLength(); i++)
		{
			// DOM gives a null local name for nodes such as text and comments, so these are
			// skipped rather than compared.
			String localName = nodelist.item(i).getLocalName();
			if(localName == null)
				continue;
			if(localName.equals(codec8[1])) { 
				Entry entry = Entry.parse(nodelist.item(i));
				entrylist.entries.add(entry);
			}
		}
		// This counts every child, not only matched entries, so a node holding only whitespace
		// text passes and yields an empty list.
		if(nodelist.getLength() == 0)
			throw new XmlEngineException(codec8[2]);
		return entrylist;
	}

}
