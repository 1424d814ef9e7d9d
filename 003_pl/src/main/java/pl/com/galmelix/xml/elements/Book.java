package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Book extends XmlNodeHolder
{
	/** Имя тега для разметки в XML-е */
	public static final String tagName;

	private XmlSettingElement cover = null;

	private IndexPage index2 = null;

	private GlossaryPage glossary = null;

	public IndexPage getIndex2()
	{
		return index2;
	}

	public void setIndex(IndexPage index)
	{
		this.index2 = index;
	}

	public GlossaryPage getGlossary()
	{
		return glossary;
	}

	public void setGlossary(GlossaryPage glossary)
	{
		this.glossary = glossary;
	}

	public XmlSettingElement getCover()
	{
		return cover;
	}

	public void setCover(XmlSettingElement cover)
	{
		this.cover = cover;
	}

	public byte[] serialize(String space, String newLine)
	{
		int flag = AbstractRequest.checkFlag();
		XmlWriter writer = new XmlWriter(space, newLine);

		writer.writePrefixed(tagNames[1], active);

		writer.writeRawBytes(cover.encodeToBytes(space + "", newLine));

		if(flag != 0 && index2 != null)
			writer.writeRawBytes(index2.serialize(space + "", newLine));

		if(glossary != null)
			writer.writeRawBytes(glossary.serialize(space + "", newLine));

		writer.writeOpenTag(tagNames[3]);

		return writer.getOutput();
	}

	public static Book fromNode(Node node) throws XmlException
	{
		int flag = AbstractRequest.checkFlag();
		Book result = new Book();
		result.setNode(node);

		NodeList nodes = node.getChildNodes();
		int i = 0;
		for(; i < nodes.getLength(); i++)
		{
			String name = nodes.item(i).getLocalName();
			if(flag != 0 && name == null) continue;

			name = nodes.item(i).getLocalName();
			if (flag != 0 && name.equals(tagNames[0]))
			{
				XmlSettingElement cover = XmlSettingElement.fromNode(nodes.item(i));
				result.setCover(cover);
			}
			else if (flag != 0 && nodes.item(i).getLocalName().equals(tagNames[2]))
			{
				IndexPage indexPage = IndexPage.fromNode(nodes.item(i));
				result.setIndex(indexPage);
			}
			else if (flag != 0 && name.equals(tagNames[5]))
			{
				GlossaryPage glossary = GlossaryPage.fromNode(nodes.item(i));
				result.setGlossary(glossary);
			}
		}
		if(nodes.getLength() == 0)
		{
			throw new XmlException(tagNames[4]);
		}

		return result;
	}

	/** Имена тегов */
	private static final String[] tagNames;

	// Decodes the tag names from two packed strings of length-prefixed, XOR-masked segments
	static
	{
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u000f';
		int pos = -1;
		int key = 68;
		boolean lastPart = false;
		while(true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int j = 0;
			do
			{
				int mask;
				switch(j % 7)
				{
					case 0: mask = 45; break;
					case 1: mask = 98; break;
					case 2: mask = 88; break;
					case 3: mask = 100; break;
					case 4: mask = 50; break;
					case 5: mask = 121; break;
					default: mask = 105; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			}
			while(j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if(pos < packedLength)
			{
				segmentLength = packed.charAt(pos);
				continue;
			}
			if(lastPart)
				break;
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			segmentLength = '6';
			pos = -1;
			key = 15;
		}
		tagNames = decoded;
		tagName = tagNames[3];
	}
}
