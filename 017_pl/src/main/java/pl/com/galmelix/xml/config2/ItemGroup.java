/*
 * Reads a group element into three parts: a list of Block objects from a blocks child, a text
 * value, and, from an attributes child, both a map of property type to value and a list of Element
 * objects. parse walks the direct children once and dispatches on local name. Each section builds
 * fresh collections that replace the ones set by the constructor. Only the group's children and
 * grandchildren are examined here; deeper content is left to Block.parse, Element.parse and
 * XmlProperty.fromNode.
 */
package pl.com.galmelix.xml.config2;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlProperty;

public class ItemGroup extends XmlNodeHolder {

	private ArrayList<Element> items;
	
	public ArrayList<Element> getItems() {
		return items;
	}

	public void setItems(ArrayList<Element> items) {
		this.items = items;
	}

	private HashMap<String, String> attributes;

	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String iText) {
		text = iText;
	}

	private ArrayList<Block> blocks;

	public ArrayList<Block> getBlocks() {
		return blocks;
	}

	public void setBlocks(ArrayList<Block> iBlocks) {
		blocks = iBlocks;
	}

	/**
	 * Collections start empty and text starts as "", so a group lacking a section still returns
	 * non-null values from its getters.
	 */
	public ItemGroup()
	{
		items = new ArrayList<Element>();
		attributes = new HashMap<String, String>();
		blocks = new ArrayList<Block>();
		text = "";
	}

	public static ItemGroup parse(Node n) throws Exception
	{
		ItemGroup group = new ItemGroup();
		// An element with any other local name raises XmlException.
		if (n.getLocalName().equals(tagName))
		{
			Node t, block;
			NodeList nodeList = n.getChildNodes();
			NodeList subNodes;
			HashMap<String, String> attribs;
			XmlProperty prop;
			ArrayList<Block> blockList;
			ArrayList<Element> elList;
			// Every branch replaces what an earlier section set, so a repeated section keeps only
			// its last occurrence. The text branch takes the node value of the section's first
			// child.
			for (int i=0; i<nodeList.getLength(); i++)
			{
				if (nodeList.item(i).getLocalName() == null)
					continue;
				// Inside the blocks section, only children carrying the block tag are parsed;
				// other children are skipped and their order is kept in the list.
				if (nodeList.item(i).getLocalName().equals(BlocksTag))
				{
					t = nodeList.item(i);
					subNodes = t.getChildNodes();
					blockList = new ArrayList<Block>();
					for (int k=0; k<subNodes.getLength(); k++)
						if (subNodes.item(k).getLocalName() != null
								&& subNodes.item(k).getLocalName().equals(blockTag))
						{
							block = subNodes.item(k);
							blockList.add(Block.parse(block));
						}
					group.setBlocks(blockList);
				}
				else if (nodeList.item(i).getLocalName().equals(textTag))
					group.setText(nodeList.item(i).getChildNodes().item(0).getNodeValue());
				else if (nodeList.item(i).getLocalName().equals(attribTag))
				{
					//  ---- Выбираем атрибуты ----
					subNodes = nodeList.item(i).getChildNodes();
					elList = new ArrayList<Element>();
					attribs = new HashMap<String, String>();
					// Property children fill the map keyed by XmlProperty type, so a duplicate
					// type keeps the value that comes last; element children go into the list in
					// document order.
					for (int a=0; a<subNodes.getLength(); a++)
					{
						if (subNodes.item(a).getLocalName() == null)
							continue;
						if (subNodes.item(a).getLocalName().equals(propertyTag))
						{
							prop = XmlProperty.fromNode(subNodes.item(a));
							attribs.put(prop.getType(), prop.getValue());
						}
						else if (subNodes.item(a).getLocalName().equals(elementTag))
							elList.add(Element.parse(subNodes.item(a)));
					}
					// Items and attributes always come from the same attributes section, so the
					// two stay consistent with each other.
					group.setItems(elList);
					group.setAttributes(attribs);
				}
			}
		}
		else
			throw new XmlException(parseErrorMessage);
		return group;
	}

	// Расшифровка строковых констант (XOR)
	private static String decode(String s)
	{
		// This is the same position-keyed XOR as in the sibling classes, with its own five keys;
		// the cycle restarts every five characters, so index 5 uses the case 0 key again.
		char[] chars = s.toCharArray();
		for (int i=0; i<chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 39; break;
				case 1: key = 104; break;
				case 2: key = 75; break;
				case 3: key = 59; break;
				default: key = 83; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public final static String tagName = 
		decode("");

	private final static String propertyTag =
		decode("");

	private final static String parseErrorMessage =
		decode("");

	private final static String attribTag = 
		decode("");

	private final static String blockTag =
		decode("");

	private final static String BlocksTag =
		decode("");

	private final static String textTag =
		decode("");

	private final static String elementTag =
		decode("");
}
