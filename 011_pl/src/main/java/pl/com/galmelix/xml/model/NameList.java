/*
 * Reads a list of strings from one DOM element. fromNode confirms the element's local name against
 * a decoded lookup name. It collects the parsed value of each child whose name matches another
 * entry and stores the list through setValues. The static block fills lookupNames and tagName
 * before any of this runs.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.parse.Util;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class NameList extends XmlNodeBase {
	public static final String tagName;
	
	private ArrayList<String> values;

	private static final String[] lookupNames;

	// dekodowanie spakowanych nazw elementow
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 24;
		int pos = -1;
		int mask = 36;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
					case 0:
						key = 19;
						break;
					case 1:
						key = 25;
						break;
					case 2:
						key = 40;
						break;
					case 3:
						key = 54;
						break;
					case 4:
						key = 22;
						break;
					case 5:
						key = 99;
						break;
					default:
						key = 117;
						break;
				}
				chars[j] = (char) (chars[j] ^ (mask ^ key));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 3;
			pos = -1;
			mask = 85;
		}
		lookupNames = decoded;
		tagName = lookupNames[1];
	}

	public ArrayList<String> getValues() {
		return this.values;
	}

	public void setValues(ArrayList<String> value) {
		this.values = value;
	}
	
	public static NameList fromNode(Node node) throws Exception
	{
		int flag = Guard.primaryFlag();
		
		if (node.getLocalName().equals(lookupNames[0]))
		{
			NameList d = new NameList();
			
			ArrayList<String> values = new ArrayList<String>();
			
			NodeList nodes = node.getChildNodes();
			for(int i=0; i<nodes.getLength(); i++)
			{
				Node n = nodes.item(i);
				// A non-zero flag returns at once with values never set, so getValues then gives
				// null.
				if (flag != 0)
				{
					return d;
				}
				if (null != n.getLocalName())
				{
					// pozostale elementy sa pomijane
					if (n.getLocalName().equals(lookupNames[2]))
					{
						// Three matching children yield a list of three values in document order,
						// and duplicates are kept.
						values.add(Util.parse(n).getValue());
					}
				}
				
				if (flag != 0)
				{
					break;
				}
			}
			
			// With no matching children the list is still set, empty rather than null.
			d.setValues(values);
			return d;
			
		} else {
			// Any other root name fails here instead of giving an empty list.
			throw new XmlException(lookupNames[3]);
		}
	}
}
