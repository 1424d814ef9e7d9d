/*
 * Wraps one Body inside an element and converts between that structure and its DOM and byte forms.
 * parse scans the node's children for the body element and delegates to Body.parse. encode places
 * the body's bytes between two writer calls that use the Defaults prefix, so a Body must be set
 * before encoding.
 */
package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Header extends XmlNodeBase
{
	public static final String HEADER_TAG;
	private static final String[] NAMES;

	// the element names and messages are kept encoded in length-prefixed chunks
	static
	{
		String[] names = new String[4];
		int count = 0;
		String str = "";
		int length = "".length();
		int n = 8;
		int m = -1;
		int key = 60;
		boolean last = false;
		// Same chunk layout as in Body: each chunk's length sits in the char just before it, and a
		// second source with key 36 is read after the first.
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
			n = 11;
			m = -1;
			key = 36;
			last = true;
		}
		NAMES = names;
		HEADER_TAG = NAMES[1];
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
				bvalue = 7;
				break;
			case 1:
				bvalue = 115;
				break;
			case 2:
				bvalue = 117;
				break;
			case 3:
				bvalue = 43;
				break;
			case 4:
				bvalue = 30;
				break;
			case 5:
				bvalue = 40;
				break;
			default:
				bvalue = 123;
				break;
			}
			// The XOR value cycles through the seven switch cases every 7 chars; decode runs per
			// chunk, so each chunk starts again at case 0.
			sc[aIndex] = (char) (sc[aIndex] ^ (key ^ bvalue));
			aIndex++;
		}
		while (aIndex < sc.length);
		return new String(sc).intern();
	}

	private Body body = null;

	public Body getBody()
	{
		return this.body;
	}

	public void setBody(Body it)
	{
		this.body = it;
	}

	public byte[] encode(String paddingPfx, String encoding)
	{
		XmlWriter xw = new XmlWriter(paddingPfx, encoding);
		xw.writePrefixed(Defaults.getPrefix() + NAMES[0], valid);
		xw.writeRawBytes(this.body.encode(paddingPfx + "", encoding));
		xw.writeOpenTag(Defaults.getPrefix() + NAMES[1]);
		return xw.getOutput();
	}

	public static Header parse(Node root) throws XmlException
	{
		Header item = new Header();
		final String[] defaults = BaseXmlProcessor.getDefaults();
		item.setNode(root);
		NodeList entries = root.getChildNodes();
		// Children are searched only when BaseXmlProcessor.getDefaults() is null; if several
		// children match NAMES[2], the last one parsed is kept.
		if (defaults == null)
		{
			for (int i = 0; i < entries.getLength(); i++)
			{
				String localName = entries.item(i).getLocalName();
				if (localName == null)
				{
					continue;
				}
				if (localName.equals(NAMES[2]))
				{
					Body body = Body.parse(entries.item(i));
					item.setBody(body);
				}
			}
		}
		// An XmlException is thrown for a node with no child nodes at all, even when the search
		// above was skipped.
		if (entries.getLength() == 0)
		{
			throw new XmlException(NAMES[3]);
		}
		return item;
	}
}
