/*
 * Holds the content and meta parts of one element and converts them to and from DOM and bytes.
 * parse walks a node's DOM children and hands matching ones to Content.parse and Meta.parse.
 * encode reverses this by placing both parts' bytes between two writer calls that use the Defaults
 * prefix. Element names and the error text come from the NAMES table, filled once by the static
 * initializer.
 */
package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Body extends XmlNodeBase
{
	public static final String BODY_TAG;
	private static final String[] NAMES;

	// the element names and messages are kept encoded in length-prefixed chunks
	static
	{
		String[] names = new String[5];
		int count = 0;
		String str = "";
		int length = "".length();
		int n = 11;
		int m = -1;
		int key = 70;
		boolean last = false;
		// Each pass takes the n chars after m, then reads the next chunk's length from the char
		// that follows it; with n = 11 the chunk is chars 0 to 10, char 11 holds the next length,
		// and the next chunk starts at 12.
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
			// When the first source runs out, the loop switches once to a second source with its
			// own first length and key, and stops at the end of that one.
			if (last)
			{
				break;
			}
			str = "";
			length = "".length();
			n = 40;
			m = -1;
			key = 71;
			last = true;
		}
		NAMES = names;
		BODY_TAG = NAMES[0];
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
				bvalue = 57;
				break;
			case 1:
				bvalue = 15;
				break;
			case 2:
				bvalue = 101;
				break;
			case 3:
				bvalue = 126;
				break;
			case 4:
				bvalue = 120;
				break;
			case 5:
				bvalue = 68;
				break;
			default:
				bvalue = 66;
				break;
			}
			// Each char is XORed with key ^ a value picked by position mod 7, so index 8 reuses
			// the value of index 1.
			sc[aIndex] = (char) (sc[aIndex] ^ (key ^ bvalue));
			aIndex++;
		}
		while (aIndex < sc.length);
		return new String(sc).intern();
	}

	private Content content = null;
	private Meta meta = null;

	public Meta getMeta()
	{
		return this.meta;
	}

	public void setMeta(Meta it)
	{
		this.meta = it;
	}

	public Content getContent()
	{
		return this.content;
	}

	public void setContent(Content content)
	{
		this.content = content;
	}

	/**
	 * Content and meta must both be set first, because each is encoded without a null check;
	 * content is always written before meta.
	 */
	public byte[] encode(String paddingPfx, String encoding)
	{
		XmlWriter xw = new XmlWriter(paddingPfx, encoding);
		xw.writePrefixed(Defaults.getPrefix() + NAMES[2], valid);
		xw.writeRawBytes(this.content.encode(paddingPfx + "", encoding));
		xw.writeRawBytes(this.meta.encode(paddingPfx + "", encoding));
		xw.writeOpenTag(Defaults.getPrefix() + NAMES[0]);
		return xw.getOutput();
	}

	public static Body parse(Node a_root) throws XmlException
	{
		Body a_body = new Body();
		a_body.setNode(a_root);
		final String[] defaults = BaseXmlProcessor.getDefaults();
		NodeList a_nodes = a_root.getChildNodes();
		// Children are read only when BaseXmlProcessor has no defaults; nodes without a local
		// name, such as text nodes, are skipped, and a repeated child replaces the earlier one.
		if (defaults == null)
		{
			for (int i = 0; i < a_nodes.getLength(); i++)
			{
				String localName = a_nodes.item(i).getLocalName();
				if (localName == null)
				{
					continue;
				}
				if (localName.equals(NAMES[1]))
				{
					Content a_content = Content.parse(a_nodes.item(i));
					a_body.setContent(a_content);
				}
				if (localName.equals(NAMES[4]))
				{
					Meta metaitem = Meta.parse(a_nodes.item(i));
					a_body.setMeta(metaitem);
				}
			}
		}
		// The empty check counts every child node, including whitespace text, and runs whether or
		// not the loop above ran.
		if (a_nodes.getLength() == 0)
		{
			throw new XmlException(NAMES[3]);
		}
		return a_body;
	}
}
