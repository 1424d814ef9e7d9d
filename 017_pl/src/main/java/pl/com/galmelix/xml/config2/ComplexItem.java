/*
 * Builds an item object from a DOM element. parse checks the element's local name and copies two
 * optional attributes into text and title. It then hands each recognised child element to
 * Config.parse, ListBlock.parse or XadesSignature.parseSignature. The tag and attribute names are
 * private constants built by decode when the class is initialised, and the parsed node is stored
 * through setNode from the holder superclass.
 */
package pl.com.galmelix.xml.config2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.document.XadesSignature;

public class ComplexItem extends XmlNodeHolder{
	
	private String text, title;
	
	public String getText()
	{
		return text;
	}

	public void setText(String iText)
	{
		text = iText;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String iTitle)
	{
		title = iTitle;
	}
	
	private XadesSignature format;
	
	public XadesSignature getFormat()
	{
		return format;
	}

	public void setFormat(XadesSignature iFormat)
	{
		format = iFormat;
	}

	private Config layout;

	public Config getLayout()
	{
		return layout;
	}

	public void setLayout(Config iLayout)
	{
		layout = iLayout;
	}

	private ListBlock items;
	
	public ListBlock getItems()
	{
		return items;
	}

	public void setItems(ListBlock iItems)
	{
		items = iItems;
	}
	
	/**
	 * Text and title start empty, so an absent attribute leaves "" rather than null; the three
	 * child objects stay null unless a matching child element appears.
	 */
	public ComplexItem()
	{
		text = "";
		title = "";
		format = null;
		layout = null;
		items = null;
	}

	public static ComplexItem parse(Node n) throws Exception
	{
		ComplexItem ci = new ComplexItem();
		// Any other local name raises XmlException instead of returning a partly filled item.
		if (n.getLocalName().equals(tagName))
		{
			ci.setNode(n);
			NamedNodeMap attr = n.getAttributes();
			Node t = attr.getNamedItem(textAttrib);
			if (t!=null)
				ci.setText(attr.getNamedItem(textAttrib).getNodeValue());
			t = attr.getNamedItem(titleAttrib);
			if (t!=null)
				ci.setTitle(attr.getNamedItem(titleAttrib).getNodeValue());
			NodeList nodeList = n.getChildNodes();
			for (int i=0; 
				i<nodeList.getLength(); 
				i++)
			{
				// Text, comment and other non-element nodes have no local name and are skipped
				// before the equals calls below.
				if (nodeList.item(i).getLocalName() == null)
					continue;
				// If the same child tag occurs more than once, each later one replaces the earlier
				// result, so the last occurrence wins; unrecognised children are ignored.
				if (nodeList.item(i).getLocalName().equals(LayoutTag))
					ci.setLayout(Config.parse(nodeList.item(i)));
				else if (nodeList.item(i).getLocalName().equals(BlocksTag))
					ci.setItems(ListBlock.parse(nodeList.item(i)));
				else if (nodeList.item(i).getLocalName().equals(sigTag))
					ci.setFormat(XadesSignature.parseSignature(nodeList.item(i)));
			}
		}
		else
			throw new XmlException(parseErrorMessage);
		return ci;
	}

	// Расшифровка строковых констант (XOR)
	private static String decode(String s)
	{
		// Each character is XORed with one of five keys picked by its index modulo 5, so index 7
		// uses the case 2 key, and applying the same pass twice gives back the input. The result
		// is interned, so equal names share one instance.
		char[] chars = s.toCharArray();
		for (int i=0; i<chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 97; break;
				case 1: key = 108; break;
				case 2: key = 3; break;
				case 3: key = 25; break;
				default: key = 57; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public final static String tagName = 
			decode("");

	private final static String BlocksTag =
			decode("");

	private final static String 
			sigTag = decode(""),
			LayoutTag = decode(""),
			titleAttrib = decode(""),
			parseErrorMessage = decode(""),
			textAttrib = decode("");
}
