/*
 * Turns a DOM element whose local name equals entry 4 of a nine-entry string table into a
 * Template; any other root raises an XmlException with entry 6 as its message. One pass over the
 * direct children sends each child by its local name. Entry 8 gives the CompositeElement children,
 * entry 2 gives the label, and entry 7 gives the attribute map and the Section3 items. Every field
 * starts as an empty collection or an empty label, so a missing section still leaves a non-null
 * value. The static initializer fills the table from two blocks and sets ROOT_NAME to entry 1.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeValue;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Template extends XmlNodeBase
{
	public static final String ROOT_NAME;

	private ArrayList<Section3> items = new ArrayList<Section3>();
	private HashMap<String, String> attributes = new HashMap<String, String>();

	public ArrayList<Section3> getItems()
	{
		return items;
	}

	public void setItems(ArrayList<Section3> items)
	{
		this.items = items;
	}

	public HashMap<String, String> getAttributes()
	{
		return attributes;
	}

	public void setAttributes(HashMap<String, String> attributes)
	{
		this.attributes = attributes;
	}

	private String label = "";
	private ArrayList<CompositeElement> children = new ArrayList<CompositeElement>();
	private static final String[] tagNames;

	public String getLabel()
	{
		return this.label;
	}

	public void setLabel(String v)
	{
		this.label = v;
	}

	public ArrayList<CompositeElement> getChildren()
	{
		return this.children;
	}

	public void setChildren(ArrayList<CompositeElement> v)
	{
		this.children = v;
	}

	public static Template parse(Node root) throws Exception
	{
		if (root.getLocalName().equals(tagNames[4]))
		{
			Template ret = new Template();
			NodeList children = root.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
			{
				String name = children.item(i).getLocalName();
				if (name != null)
				{
					if (children.item(i).getLocalName().equals(tagNames[8]))
					{
						NodeList childNodes = children.item(i).getChildNodes();
						ArrayList<CompositeElement> childrenList = new ArrayList<CompositeElement>();
						for (int j = 0; j < childNodes.getLength(); j++)
						{
							name = childNodes.item(j).getLocalName();
							if (name != null)
							{

								if (childNodes.item(j).getLocalName().equals(tagNames[5]))
								{
									childrenList.add(CompositeElement.parse(childNodes.item(j)));
								}
							}
						}
						// Each entry-8 child replaces the list, so if the root has several, only
						// the last one's elements are kept.
						ret.setChildren(childrenList);
					}
					else if (children.item(i).getLocalName().equals(tagNames[2]))
					{
						String tmpStr;
						// The label is the value of the first child node only, such as a leading
						// text node, and any later child nodes are ignored.
						tmpStr = children.item(i).getChildNodes().item(0).getNodeValue();
						ret.setLabel(tmpStr);
					}
					else if (children.item(i).getLocalName().equals(tagNames[7]))
					{
						NodeList childNodes = children.item(i).getChildNodes();
						ArrayList<Section3> tmpList = new ArrayList<Section3>();
						HashMap<String, String> attributes = new HashMap<String, String>();
						for (int j = 0; j < childNodes.getLength(); j++)
						{
							name = childNodes.item(j).getLocalName();
							if (name != null)
							{

								if (childNodes.item(j).getLocalName().equals(tagNames[3]))
								{
									final NodeValue attribute = NodeValue.fromNode(childNodes.item(j));
									// Attributes are keyed by name, so a repeated name keeps the
									// value that comes last in document order.
									attributes.put(attribute.getName(), attribute.getValue());
								}
								else if (childNodes.item(j).getLocalName().equals(tagNames[0]))
								{
									tmpList.add(Section3.fromNode(childNodes.item(j)));
								}
							}
						}
						// The items and attributes are replaced together for each entry-7 child,
						// so the last such child decides both.
						ret.setItems(tmpList);
						ret.setAttributes(attributes);
					}
				}
			}
			return ret;
		} else
		{
			throw new XmlException(tagNames[6]);
		}
	}

	// Decodes the packed string table: two encoded blocks, each split into
	// length-prefixed segments that are XOR-ed with a block mask and a rolling key.
	static
	{
		final String[] tmp = new String[9];
		final int[] key = { 4, 59, 61, 3, 127, 125, 93 };
		int count = 0;
		String named = "";
		int length = named.length();
		int segmentLength = 16;
		int offset = -1;
		int mask = 96;
		boolean secondBlock = false;

		while (true)
		{
			offset++;
			char[] T = named.substring(offset, offset + segmentLength).toCharArray();
			int x = 0;
			do
			{
				// The key index wraps every seven characters, while the mask changes between the
				// two blocks.
				T[x] = (char) (T[x] ^ (mask ^ key[x % 7]));
				x++;
			} while (x < T.length);

			tmp[count++] = new String(T).intern();

			if ((offset += segmentLength) < length)
			{
				segmentLength = named.charAt(offset);
				continue;
			}
			// At the end of the first block, the state is reset for the second block, but count
			// keeps running. The second block's entries therefore follow the first block's entries
			// in the table, and the loop ends only after the second block.
			if (secondBlock)
			{
				break;
			}
			secondBlock = true;
			named = "";
			length = named.length();
			segmentLength = 21;
			offset = -1;
			mask = 30;
		}

		tagNames = tmp;
		ROOT_NAME = tagNames[1];
	}

}
