/*
 * Holds the parsed parts of one XML document element: header, body, footer, panel, sidebar and
 * meta. A static block first builds a string table that supplies the child element names, the
 * expected root name and an error message. parse dispatches each child of the DOM node to the
 * matching part's parser by local name, and its rules change with whether Attribute.getElements()
 * returns null.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public class Document2 extends XmlElement
	implements Element2
{

	/**
	 * Each part stays null until parse finds a matching child or its setter is called.
	 */
	private ValueElement header;
	private Body body;
	private Guard footer;
	private Panel panel;
	private NameElement sidebar;
	private Meta meta;
	public static final String rootName;
	/**
	 * Nine entries; parse reads every index except 5, which only feeds rootName.
	 */
	private static final String[] strings;

	// decodes the class's string table, which is stored in two blocks
	static 
	{
		String values[] = new String[9];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		// The first chunk is 28 chars; each later chunk's length is the char just before it.
		char chunkLength = '\034';
		int pos = -1;
		int base = 58;
		boolean second = false;
		while(true)
		{
			pos++;
			char chars[] = encoded.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do
			{
				int mask;
				switch(k % 7)
				{
				case 0:
					mask = 118;
					break;

				case 1:
					mask = 45;
					break;

				case 2:
					mask = 81;
					break;

				case 3:
					mask = 94;
					break;

				case 4:
					mask = 49;
					break;

				case 5:
					mask = 27;
					break;

				default:
					mask = 120;
					break;
				}
				// The key is base XOR a mask cycling every 7 positions; at k = 8, k % 7 = 1 gives
				// 58 ^ 45 = 23.
				chars[k] = (char)(chars[k] ^ (base ^ mask));
				k++;
			}
			while(k < chars.length);
			values[count++] = (new String(chars)).intern();
			// After a chunk, pos sits on the next length char or past the block's end.
			if((pos += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if(second)
				break;
			// Second block: starts with an 11-char chunk and uses base 25.
			second = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\013';
			pos = -1;
			base = 25;
		}
		strings = values;
		rootName = strings[5];
	}

	public ValueElement getHeader()
	{
		return header;
	}

	public void setHeader(ValueElement value)
	{
		header = value;
	}

	public Body getBody()
	{
		return body;
	}

	public void setBody(Body value)
	{
		body = value;
	}

	public Guard getFooter()
	{
		return footer;
	}

	public void setFooter(Guard value)
	{
		footer = value;
	}

	public Panel getPanel()
	{
		return panel;
	}

	public void setPanel(Panel value)
	{
		panel = value;
	}

	public NameElement getSidebar()
	{
		return sidebar;
	}

	public void setSidebar(NameElement value)
	{
		sidebar = value;
	}

	public Meta getMeta()
	{
		return meta;
	}

	public void setMeta(Meta value)
	{
		meta = value;
	}

	public Document2()
	{
	}

	public static Document2 parse(Node node)
		throws Exception
	{
		var document = new Document2();
		XmlElement elements[] = Attribute.getElements();
		try
		{
			// The root name is checked only when getElements() is non-null; a mismatch throws with
			// entry 3.
			if(elements != null && !node.getLocalName().equals(strings[4]))
				throw new XmlException(strings[3]);
			NodeList nodelist = node.getChildNodes();
			for(int i = 0; i < nodelist.getLength(); i++)
			{
				Node child = nodelist.item(i);
				String localName = child.getLocalName();
				if(elements == null)
				{
					// without elements only the first child is checked
					if(localName.equals(strings[1]))
						document.setMeta(Meta.parse(child));
					break;
				}
				// DOM text and comment nodes have a null local name and are skipped.
				if(localName == null)
					continue;
				// Entry 1 means header here, whereas the branch above maps it to meta.
				if(localName.equals(strings[1]))
				{
					document.setHeader(ValueElement.parse(child));
					continue;
				}
				if(localName.equals(strings[7]))
				{
					document.setBody(Body.parse(child));
					continue;
				}
				// a footer does not end the checks for this child
				if(localName.equals(strings[6]))
					document.setFooter(Guard.fromNode(child));
				if(localName.equals(strings[8]))
				{
					document.setPanel(Panel.parse(child));
					continue;
				}
				if(localName.equals(strings[2]))
				{
					document.setSidebar(NameElement.parse(child));
					continue;
				}
				// Setters overwrite, so a later matching child replaces an earlier one.
				if(localName.equals(strings[0]))
					document.setMeta(Meta.parse(child));
			}
			return document;
		}
		catch(Exception ex)
		{
			throw wrapError(ex);
		}
	}

	/**
	 * Returns null; Element2 callers must expect no item list from this type.
	 */
	public ItemList getItems()
	{
		return null;
	}

	public SettingsElement getSettings()
	{
		return null;
	}

	public MediaElement getMedia()
	{
		return null;
	}

	private static Exception wrapError(Exception ex)
	{
		return ex;
	}

}
