/*
 * Reads and writes an XML element made of a header, an optional footnote and an optional trailer
 * list. parse passes each recognised DOM child to that part's own parser. serialize places each
 * part's bytes between an opening line and the closing suffix. Both read BaseElement's shared
 * prefix and take a shorter path when it is set.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ContentElement extends ContentBase
{
	/**
	 * Closing text that serialize writes last; taken from the string table.
	 */
	public static final String suffix;
	private Header2 header = null;
	private Content footnote = null;
	private SectionList trailer = null;
	private static final String[] strings;
	
	@Override
	public Content getFootnote()
	{
		return footnote;
	}
	
	@Override
	public void setFootnote(Content footnote)
	{
		this.footnote = footnote;
	}
	
	@Override
	public SectionList getTrailer()
	{
		return trailer;
	}
	
	@Override
	public void setTrailer(SectionList trailer)
	{
		this.trailer = trailer;
	}
	
	@Override
	public Header2 getHeader()
	{
		return header;
	}
	
	@Override
	public void setHeader(Header2 header)
	{
		this.header = header;
	}
	
	public byte[] serialize(String ind, String nsDefault, String encoding)
	{
		String prefix = BaseElement.getPrefix();
		XmlWriter xw = new XmlWriter(nsDefault, encoding);
		xw.writePrefixed(ind + strings[1], valid);
		// The header is written with no null check, so it must be set before serialize is called.
		xw.writeRawBytes(header.serialize(ind, nsDefault + "", encoding));
		// The footnote is emitted only when no shared prefix is set, even if one was parsed.
		if (prefix == null)
		{
			if (footnote != null)
			{
				xw.writeRawBytes(footnote.serialize(ind, nsDefault + "", encoding));
			}
		}
		if (trailer != null)
		{
			xw.writeRawBytes(trailer.toBytes(ind, nsDefault + "", encoding));
		}
		xw.writeOpenTag(ind + strings[3]);
		return xw.getOutput();
	}
	
	public static ContentElement parse(Node node, int baseIndex) throws XmlException
	{
		String prefix = BaseElement.getPrefix();
		ContentElement el = new ContentElement();
		el.setNode(node);
		el.setIndex(baseIndex);
		NodeList nl = node.getChildNodes();
		int i = 0;
		// Children are matched by local name; when two children match the same part, the later
		// parse replaces the earlier one.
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
						el.setHeader(Header2.parse(nl.item(i), baseIndex));
					matches = nl.item(i).getLocalName().equals(strings[0]);
					if (matches)
						el.setFootnote(Content.parse(nl.item(i), baseIndex));
					matches = nl.item(i).getLocalName().equals(strings[4]);
				}
				if (matches)
				{
					el.setTrailer(SectionList.parse(nl.item(i), baseIndex));
				}
			}
			++i;
			// With a prefix set, the loop stops after the first child node.
			if (prefix != null)
				break;
		}
		return el;
	}
	
	// decodes the string table
	static
	{
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Each entry is a run of chunkLength chars, each XORed with key combined with a seven-step
		// mask picked by j % 7; for key 6 and j = 0 the combined mask is 6 ^ 31 = 25.
		char chunkLength = 11;
		int pos = -1;
		int key = 6;
		boolean secondPass = false;
		while (true)
		{
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do
			{
				chars[j] = (char) (chars[j] ^ (key ^ (j % 7 == 0 ? 31 : j % 7 == 1 ? 24 : j % 7 == 2 ? 45 : j % 7 == 3 ? 67 : j % 7 == 4 ? 56 : j % 7 == 5 ? 115 : 25)));
				++j;
			}
			while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			// The char just after a chunk gives the next chunk's length; when data runs out, a
			// second pass restarts with length 16 and key 84, and the loop ends after that pass.
			if ((pos += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPass)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 16;
			pos = -1;
			key = 84;
			secondPass = true;
		}
		strings = decoded;
		suffix = strings[3];
	}
}
