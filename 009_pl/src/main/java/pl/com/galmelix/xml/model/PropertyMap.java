/*
 * Turns a DOM element whose children describe attributes into a name-to-value HashMap. fromNode
 * checks the element's local name against the string table. It then parses each child whose name
 * matches with Attribute.fromNode and stores the child's name and value. An element with the wrong
 * name raises XmlException. Flags.isActiveA() is read at entry; when it returns true, the map
 * comes back without any child being read.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class PropertyMap
	extends AbstractXmlNode
{

	public final static String ELEMENT_NAME;

	/**
	 * A new map starts out empty, so a map returned early is empty rather than null.
	 */
	private HashMap <String, String> properties = new HashMap <String, String>();


	/**
	 * @return the properties
	 */
	public HashMap <String, String> getProperties()
	{
		return properties;
	}


	/**
	 * @param properties the properties to set
	 */
	public void setProperties(HashMap <String, String> properties)
	{
		this.properties = properties;
	}


	public PropertyMap()
	{
		super();
	}

	/**
	 * Parses the given node and collects its attribute children as name/value pairs.
	 */
	public static PropertyMap fromNode(Node node) throws Exception
	{
		boolean csrfProtection = Flags.isActiveA();

		if (node.getLocalName().equals(STRINGS[0]) == true)
		{
			PropertyMap map = new PropertyMap();
			HashMap <String, String> properties = new HashMap <String, String>();
			NodeList nl = node.getChildNodes();
			for (int i=0;i<nl.getLength();i++)
			{
				Node n = nl.item(i);
				if (csrfProtection)
					return map;
				// Non-element children have a null local name and are skipped before equals is
				// called.
				if ((csrfProtection) || ((n.getLocalName() != null) && ((n.getLocalName()).equals(STRINGS[2]) == true)))
				{
					Attribute a = Attribute.fromNode(n);
					// Duplicate names overwrite earlier ones, so the last wins: x=1 followed by
					// x=2 leaves x→2.
					properties.put(a.getName(), a.getValue());
				}
			}
			map.setProperties(properties);
			return map;
		}
		// Thrown only when the element's local name does not match the expected one.
		throw new XmlException(STRINGS[3]);
	}

	private final static String[] STRINGS;

	private static Exception unwrap(Exception caught) {
		return caught;
	}
	// Decodes the string table
	static {
		// This block builds the same kind of length-prefixed table as the other model classes,
		// with its own masks, starting lengths and keys.
		String[] output = new String[ 4];
		int iter = 0;
		char symbol = 10;
		String name = "";
		int  fullSize = name.length();
		int dec = -1;
		int key = 17;
		boolean lastPart = false;
		while (true) {
			dec = dec + 1;
			char[] chars = name.substring(dec,dec + symbol).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 106;
						break;
					case 1:
						mask = 86;
						break;
					case 2:
						mask = 1;
						break;
					case 3:
						mask = 48;
						break;
					case 4:
						mask = 92;
						break;
					case 5:
						mask = 54;
						break;
					default:
						mask = 23;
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
			symbol = 4;
			key = 62;
			lastPart = true;
		}
		STRINGS = output;
		// Here ELEMENT_NAME takes index 1, not 3 as in the sibling classes, so the indexes are
		// specific to each class's table.
		ELEMENT_NAME = STRINGS[1];
	}
	
}
