/*
 * Reads and writes an XML element holding one UriElement child and an optional ValueElement
 * detail. parse passes matching DOM children to those classes' parsers. serialize places their
 * bytes between an opening line and the terminator. When BaseElement's shared prefix is set, both
 * methods do less work.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class GroupElement extends XmlNodeBase
{
	/**
	 * Closing text that serialize writes after the detail; taken from the string table.
	 */
	public static final String terminator;
	private ValueElement detail = null;
	private UriElement child = null;
	private static final String[] strings;
	
	public UriElement getChild()
	{
		return child;
	}
	
	public void setChild(UriElement child)
	{
		this.child = child;
	}
	
	public ValueElement getDetail()
	{
		return detail;
	}
	
	public void setDetail(ValueElement detail)
	{
		this.detail = detail;
	}
	
	public byte[] serialize(String ind, String nsDefault, String encoding1)
	{
		String prefix = BaseElement.getPrefix();
		XmlWriter xw = new XmlWriter(nsDefault, encoding1);
		xw.writePrefixed(ind + strings[3], valid);
		// The child is written with no null check, so it must be set before serialize is called.
		xw.writeRawBytes(child.serialize(ind, nsDefault + "", encoding1));
		// With a prefix set, neither the detail nor the terminator is written.
		if (prefix == null)
		{
			if (detail != null)
			{
				xw.writeRawBytes(detail.serializeWith(ind, nsDefault + "", encoding1));
			}
			xw.writeOpenTag(ind + strings[0]);
		}
		return xw.getOutput();
	}
	
	public static GroupElement parse(Node node, int baseIndex) throws XmlException
	{
		GroupElement el = new GroupElement();
		el.setNode(node);
		String prefix = BaseElement.getPrefix();
		el.setIndex(baseIndex);
		NodeList nl = node.getChildNodes();
		int i = 0;
		// Children are matched by local name; a later child with the same name replaces the value
		// set by an earlier one.
		while (i < nl.getLength())
		{
			String name = nl.item(i).getLocalName();
			// nodes without a local name (text, comments) are skipped
			if (prefix != null || name != null)
			{
				if (prefix == null)
					name = nl.item(i).getLocalName();
				boolean matches = name.equals(strings[2]);
				if (prefix == null)
				{
					if (matches)
						el.setDetail(ValueElement.parse(nl.item(i), baseIndex));
					matches = nl.item(i).getLocalName().equals(strings[1]);
				}
				if (matches)
				{
					el.setChild(UriElement.parse(nl.item(i), baseIndex));
				}
			}
			++i;
			// With a prefix set, only the first child node is examined.
			if (prefix != null)
				break;
		}
		return el;
	}
	
	// decodes the string table
	static
	{
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Each chunk is XORed with key and a seven-step mask by j % 7; for key 39 and j = 0 that
		// is 39 ^ 18 = 53.
		char chunkLength = 7;
		int pos = -1;
		int key = 39;
		boolean secondPass = false;
		while (true)
		{
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do
			{
				chars[j] = (char) (chars[j] ^ (key ^ (j % 7 == 0 ? 18 : j % 7 == 1 ? 40 : j % 7 == 2 ? 107 : j % 7 == 3 ? 118 : j % 7 == 4 ? 83 : j % 7 == 5 ? 60 : 76)));
				++j;
			}
			while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			// The char after a chunk gives the next length; after the first pass a second one
			// starts with length 17 and key 40.
			if ((pos += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPass)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 17;
			pos = -1;
			key = 40;
			secondPass = true;
		}
		strings = decoded;
		terminator = strings[0];
	}
}
