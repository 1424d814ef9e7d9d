/*
 * Models a message made of an optional name attribute, a Header, a list of ItemRecord entries and
 * a Footer3, and converts it to and from DOM and bytes. parse fills these parts from a node's
 * children. encode writes them back in the order name, header, items, footer, between a
 * writeIndented call and a writeOpenTag call that both use the Defaults prefix. Both directions
 * check BaseXmlProcessor.getDefaults(): when it returns non-null, encode writes only the footer
 * and parse follows a separate path that looks at a single child.
 */
package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature3.Footer3;
import pl.com.galmelix.xml.signature3.ItemRecord;

public class Message extends XmlNodeBase
{
	public static final String MESSAGE_TAG;
	private static final String[] NAMES;

	// the element and attribute names are kept encoded in length-prefixed chunks
	static
	{
		String[] names = new String[7];
		int count = 0;
		String str = "";
		int length = "".length();
		int n = 7;
		int m = -1;
		int key = 110;
		boolean last = false;
		while (true)
		{
			m++;
			names[count++] = decode(str.substring(m, m + n), key);
			m += n;
			if (m < length)
			{
				n = str.charAt(m);
				continue;
			}
			if (last)
			{
				break;
			}
			str = "";
			length = "".length();
			n = 15;
			m = -1;
			key = 15;
			last = true;
		}
		NAMES = names;
		MESSAGE_TAG = NAMES[0];
	}

	private static String decode(String svalue, int key)
	{
		char[] sc = svalue.toCharArray();
		int aIndex = 0;
		do
		{
			int bvalue;
			switch (aIndex % 7)
			{
			case 0:
				bvalue = 119;
				break;
			case 1:
				bvalue = 74;
				break;
			case 2:
				bvalue = 35;
				break;
			case 3:
				bvalue = 19;
				break;
			case 4:
				bvalue = 118;
				break;
			case 5:
				bvalue = 97;
				break;
			default:
				bvalue = 92;
				break;
			}
			sc[aIndex] = (char) (sc[aIndex] ^ (key ^ bvalue));
			aIndex++;
		}
		while (aIndex < sc.length);
		return new String(sc).intern();
	}

	private Header header = null;
	/**
	 * Starts as an empty list so parse can append to it; getItems returns this same list, not a
	 * copy.
	 */
	private List<ItemRecord> items = new ArrayList<ItemRecord>();
	private Footer3 footer = null;
	private String name = null;

	public Header getHeader()
	{
		return this.header;
	}

	public void setHeader(Header header)
	{
		this.header = header;
	}

	public List<ItemRecord> getItems()
	{
		return this.items;
	}

	public void setItems(List<ItemRecord> items)
	{
		this.items = items;
	}

	public Footer3 getFooter()
	{
		return this.footer;
	}

	public void setFooter(Footer3 footer)
	{
		this.footer = footer;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public byte[] encode(String paddingPfx, String encoding)
	{
		final String[] defaults = BaseXmlProcessor.getDefaults();
		XmlWriter xw = new XmlWriter(paddingPfx, encoding);
		xw.writeIndented(Defaults.getPrefix() + NAMES[3]);
		if (defaults == null)
		{
			if (this.name != null)
			{
				xw.writeAttribute(NAMES[2], this.name);
			}
			xw.writeBlankLine(valid);
			if (this.header != null)
			{
				xw.writeRawBytes(this.header.encode(paddingPfx + "", encoding));
			}
			// setItems may store null, so the list is checked before each record is serialized in
			// list order.
			if (this.items != null)
			{
				for (ItemRecord item : this.items)
				{
					xw.writeRawBytes(item.serialize(paddingPfx + "", encoding));
				}
			}
		}
		if (this.footer != null)
		{
			xw.writeRawBytes(this.footer.toBytes(paddingPfx + "", encoding));
		}
		xw.writeOpenTag(Defaults.getPrefix() + NAMES[0]);
		return xw.getOutput();
	}

	public static Message parse(Node root) throws XmlException
	{
		Message item = new Message();
		final String[] defaults = BaseXmlProcessor.getDefaults();
		item.setNode(root);
		// getAttributes returns null for DOM nodes that are not elements, so root must be an
		// element.
		NamedNodeMap attributes = root.getAttributes();
		// node starts as the attribute named NAMES[6]; with no defaults, its presence only
		// triggers reading the name from the NAMES[2] attribute, and node is then reset to root so
		// root's children are scanned.
		Node node = attributes.getNamedItem(NAMES[6]);
		if (defaults == null)
		{
			if (node != null)
			{
				item.setName(attributes.getNamedItem(NAMES[2]).getNodeValue());
			}
			node = root;
		}
		NodeList entries = node.getChildNodes();
		for (int i = 0; i < entries.getLength(); i++)
		{
			String localName = entries.item(i).getLocalName();
			// When defaults are present, only the first child is examined: if its local name is
			// NAMES[4] it is parsed as a footer, and the loop breaks either way.
			if (defaults != null)
			{
				if (localName.equals(NAMES[4]))
				{
					item.setFooter(Footer3.parse(entries.item(i)));
				}
				break;
			}
			// Without defaults, NAMES[4] children become the header rather than the footer; each
			// ItemRecord child is appended in document order, and a later header or footer
			// replaces an earlier one.
			if (localName == null)
			{
				continue;
			}
			if (localName.equals(NAMES[4]))
			{
				Header header = Header.parse(entries.item(i));
				item.setHeader(header);
				continue;
			}
			if (localName.equals(NAMES[1]))
			{
				ItemRecord document = ItemRecord.parse(entries.item(i));
				item.getItems().add(document);
				continue;
			}
			if (localName.equals(NAMES[5]))
			{
				item.setFooter(Footer3.parse(entries.item(i)));
			}
		}
		return item;
	}
}
