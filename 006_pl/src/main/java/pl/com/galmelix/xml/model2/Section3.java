/*
 * Models a section element with six optional parts: title, description, option, footer, summary
 * and range, each with a getter and setter. fromNode checks the element's local name against the
 * string table, then walks its child nodes and passes each recognised child to the matching type's
 * parser, storing the result in the field. Which children are examined depends on
 * XmlNodeBase.getRegistry(): when it returns null, only the first child is looked at, and only as
 * a summary. All names come from the static string table, which class initialization fills before
 * fromNode can run.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Section3 extends XmlNodeBase
{
	/**
	 * Set from entry 8 of the table, while fromNode compares the node name with entry 1.
	 */
	public static final String elementName;
	private Title title;
	private PropertyMap2 description;
	private StringListElement option;
	private Footer footer;
	private Summary summary;
	private AttributeMap2 range;
	
	public Summary getSummary()
	{
		return summary;
	}
	public void setSummary(Summary value)
	{
		this.summary = value;
	}
	public Footer getFooter()
	{
		return footer;
	}
	public void setFooter(Footer value)
	{
		this.footer = value;
	}
	public StringListElement getOption()
	{
		return option;
	}
	public void setOption(StringListElement value)
	{
		this.option = value;
	}
	public AttributeMap2 getRange()
	{
		return range;
	}
	public void setRange(AttributeMap2 value)
	{
		this.range = value;
	}
	public PropertyMap2 getDescription()
	{
		return description;
	}
	public void setDescription(PropertyMap2 value)
	{
		this.description = value;
	}
	public Title getTitle()
	{
		return title;
	}
	public void setTitle(Title value)
	{
		this.title = value;
	}
	public static Section3 fromNode(Node node) throws Exception
	{
		XmlNodeBase[] items = XmlNodeBase.getRegistry();
		String name;
		try
		{
			// A failure from this DOM call goes through wrapException, which returns it unchanged,
			// so the original exception propagates.
			name = node.getLocalName();
		}
		catch (Exception exception)
		{
			throw wrapException(exception);
		}
		// A null local name makes this call throw a NullPointerException instead of the
		// XmlException.
		if (!name.equals(strings[1]))
			throw new XmlException(strings[2]);
		Section3 result = new Section3();
		NodeList items2 = node.getChildNodes();
		int i = 0;
		// Children are matched by local name in document order. If several children share a name,
		// the last one parsed wins, because each branch overwrites its field.
		while (i < items2.getLength())
		{
			Node item = items2.item(i);
			// Text and other unnamed nodes are skipped
			if ((items == null) || (item.getLocalName() != null))
			{
				// Entry 0 selects a Title when the registry is present, but a Summary when it is
				// null.
				boolean nameMatches = strings[0].equals(item.getLocalName());
				if (items == null)
				{
					if (nameMatches)
					{
						Summary element = Summary.parse(items2.item(i));
						result.setSummary(element);
					}
				}
				else if (nameMatches)
				{
					Title element = Title.parse(items2.item(i));
					result.setTitle(element);
				}
				else if (items2.item(i).getLocalName().equals(strings[3]))
				{
					PropertyMap2 element = PropertyMap2.parse(items2.item(i));
					result.setDescription(element);
				}
				else if (items2.item(i).getLocalName().equals(strings[4]))
				{
					// Range children are built with AttributeMap2.fromNode, while the other parts
					// use a parse method.
					AttributeMap2 element = AttributeMap2.fromNode(items2.item(i));
					result.setRange(element);
				}
				else if (items2.item(i).getLocalName().equals(strings[6]))
				{
					StringListElement element = StringListElement.parse(items2.item(i));
					result.setOption(element);
				}
				else if (items2.item(i).getLocalName().equals(strings[7]))
				{
					Footer element = Footer.parse(items2.item(i));
					result.setFooter(element);
				}
				else if (items2.item(i).getLocalName().equals(strings[5]))
				{
					Summary element = Summary.parse(items2.item(i));
					result.setSummary(element);
				}
			}
			i++;
			// With no registry, the loop stops after the first child, whatever kind of node it is.
			if (items == null)
				break;
		}
		return result;
	}
	
	private static Exception wrapException(Exception exc)
	{
		return exc;
	}

	/**
	 * Holds nine entries filled by the block below. Entries 0 and 3 to 7 are child names, 1 is the
	 * expected element name, 2 is the rejection message and 8 becomes elementName.
	 */
	private static final String[] strings;
	static
	{
		// Decodes the string table: two encoded blocks of length-prefixed entries
		String[] temp = new String[9];
		int index = 0;
		String text = "";
		int length = text.length();
		int scale = 7;
		int offset = -1;
		int key = 14;
		int mode = -1;
		while (true)
		{
			offset++;
			String key_text = text.substring(offset, (offset + scale));
			char[] chars = key_text.toCharArray();
			int position = 0;
			do
			{
				int mask;
				switch (position % 7)
				{
					case 0:
						mask = 61;
						break;
					case 1:
						mask = 43;
						break;
					case 2:
						mask = 39;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 17;
						break;
					case 5:
						mask = 31;
						break;
					default:
						mask = 47;
						break;
				}
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			}
			while (position < chars.length);
			temp[index++] = new String(chars).intern();
			offset += scale;
			if (offset < length)
			{
				scale = text.charAt(offset);
				continue;
			}
			if (mode == 0)
				break;
			text = "";
			length = text.length();
			scale = 15;
			offset = -1;
			key = 52;
			mode = 0;
		}
		strings = temp;
		elementName = strings[8];
	}
}
