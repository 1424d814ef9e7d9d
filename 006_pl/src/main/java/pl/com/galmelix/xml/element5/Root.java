/*
 * Turns a DOM element into a Root node whose optional children are parsed by the child classes'
 * own parse methods. A static block first builds a private table of interned names, and parse
 * compares local names against its entries. Strict mode, read from ValueElement.isStrict, looks at
 * the first child only. Otherwise each child is matched by name and stored through a setter.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Root extends XmlNodeBase
{
	public static final String tagName;

	/**
	 * Each pass cuts a chunk, XORs every char with mask XOR a value that repeats every 7
	 * positions, interns the result and stores it in keys in order. The char just after a chunk
	 * gives the next chunk's length. When the first string runs out, the second is read with mask
	 * 111.
	 */
	static
	{
		String key = "";
		String[] keys = new String[9];
		int i = 0;

		int keyLength = "".length();
		char chunkLength = '\u0014';
		int pos = -1;

		// the names are packed in two strings, each decoded with its own mask
		int mask = 77;

		while(true)
		{
			pos++;
			char[] h = key.substring(pos, pos + chunkLength).toCharArray();

			int j = 0;
			do
			{
				h[j]=(char)(h[j]^(mask^((j%7==0)?0x45:(j%7==1)?0x7A:(j%7==2)?0x56:(j%7==3)?0x63:(j%7==4)?0x0C:(j%7==5)?0x5F:0x2B)));
				j++;
			}
			while(j < h.length);

			keys[i++]=new String(h).intern();

			// pos now points at the length char, and the pos++ at the loop top steps past it.
			if((pos += chunkLength) < keyLength)
			{
				chunkLength = key.charAt(pos);
				continue;
			}

			if(mask == 111)
				break;

			key = "";
			keyLength = "".length();

			chunkLength = '\u0014';
			pos = -1;
			mask = 111;
		}

		names = keys;
		// tagName is the first decoded entry.
		tagName = keys[0];
	}

	private static final String[] names;

	private static XmlException rethrow(XmlException xme)
	{
		return xme;
	}

	/**
	 * pos becomes this node's index and is passed unchanged to every child parser.
	 */
	public static Root parse(Node node,int pos)throws XmlException
	{
		boolean strict = ValueElement.isStrict();
		String n = node.getLocalName();
		
		// Any other element name raises XmlException with names[5] as its message.
		if(n.equals(names[7]))
		{
			Root res = new Root();

			res.setNode(node);
			res.setIndex(pos);

			Node t;
			NodeList nl=node.getChildNodes();
			
			int len=nl.getLength();

			// Setters overwrite, so if a name repeats, the last matching child wins.
			for(int i=0;i<len;i++)
			{
				t = nl.item(i);
				n = t.getLocalName();
				
				if(strict)
				{
					// strict mode reads only the first child node
					if(n.equals(names[3]))
						res.setDescription(Description.parse(nl.item(i),pos));
				}
				else if(n != null)
				{
					// Children with a null local name are skipped here.
					if(n.equals(names[3]))
						res.setAttributedElement(AttributedElement.parse(nl.item(i),pos));
					else if(n.equals(names[2]))
						res.setTextElement(TextElement.parse(nl.item(i),pos));
					else if(n.equals(names[6]))
						res.setContentElement(ContentElement.parse(nl.item(i),pos));
					else if(n.equals(names[4]))
						res.setTableElement(Table.parse(nl.item(i),pos));
					else if(n.equals(names[1]))
						res.setValueElement(ValueElement.parse(nl.item(i),pos));
					else if(n.equals(names[8]))
						res.setDescription(Description.parse(nl.item(i),pos));
				}
				
				// In strict mode the loop stops after the first child.
				if(strict)
					break;
			}

			return res;
		}
		else
			throw new XmlException(names[5]);
	}
	
	protected AttributedElement attributedElement;

	public AttributedElement getAttributedElement()
	{
		return attributedElement;
	}

	public void setAttributedElement(AttributedElement attributedElement)
	{
		this.attributedElement = attributedElement;
	}

	protected TextElement textElement;

	public TextElement getTextElement()
	{
		return textElement;
	}

	public void setTextElement(TextElement textElement)
	{
		this.textElement = textElement;
	}

	protected ContentElement contentElement;
	
	public ContentElement getContentElement()
	{
		return contentElement;
	}

	public void setContentElement(ContentElement contentElement)
	{
		this.contentElement = contentElement;
	}

	protected Table table;

	public Table getTableElement()
	{
		return table;
	}

	public void setTableElement(Table table)
	{
		this.table = table;
	}

	protected ValueElement valueElement;

	public ValueElement getValueElement()
	{
		return valueElement;
	}

	public void setValueElement(ValueElement valueElement)
	{
		this.valueElement = valueElement;
	}

	protected Description description;

	public Description getDescription()
	{
		return description;
	}

	public void setDescription(Description description)
	{
		this.description = description;
	}


}
