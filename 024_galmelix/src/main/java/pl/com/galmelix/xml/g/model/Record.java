package pl.com.galmelix.xml.g.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Record extends XmlNodeBase
{
	private Caption caption = null;
	private Summary summary = null;
	private Footnote footnote = null;
	private static String[] strings;
	private static final String[] labels;
	public static final String tag;

	public String getCaption()
	{
		return this.caption == null ? getStrings() != null ? this.caption.getValue()
			: "" : this.caption.getValue();
	}

	public void setCaption(Caption caption)
	{
		this.caption = caption;
	}

	public String getSummary()
	{
		return this.summary == null ? getStrings() != null ? this.summary.getValue()
			: "" : this.summary.getValue();
	}

	public void setSummary(Summary summary)
	{
		this.summary = summary;
	}

	public String getFootnote()
	{
		return this.footnote == null ? getStrings() != null ? this.footnote.getValue()
			: "" : this.footnote.getValue();
	}

	public void setFootnote(Footnote footnote)
	{
		this.footnote = footnote;
	}

	public static Record parse(Node node) throws XmlException
	{
		Record record = new Record();

		String[] flags = getStrings();

		record.setNode(node);

		NodeList childNodes = node.getChildNodes();

		for (int i = 0; flags == null && i < childNodes.getLength(); i++)
		{
			if (childNodes.item(i).getLocalName() != null)
			{
				if (childNodes.item(i).getLocalName().equals(labels[1]))
				{
					record.setCaption(Caption.parse(childNodes.item(i)));
				}
				else if (childNodes.item(i).getLocalName().equals(labels[0]))
				{
					record.setFootnote(Footnote.parse(childNodes.item(i)));
				}
				else if (childNodes.item(i).getLocalName().equals(labels[4]))
				{
					record.setSummary(Summary.parse(childNodes.item(i)));
				}
			}
		}

		if (childNodes.getLength() == 0)
		{
			throw new XmlException(labels[2]);
		}

		return record;
	}

	public byte[] encodeBytes(String enc, String indent)
	{
		String[] flags = getStrings();

		XmlWriter w = new XmlWriter(enc, indent);

		w.writePrefixed(Record.labels[3], valid);

		if (flags == null && footnote != null)
		{
			w.writeRawBytes(footnote.encodeBytes(enc, indent));
		}

		if (flags == null && caption != null)
		{
			w.writeRawBytes(caption.encodeBytes(enc, indent));
		}

		if (summary != null)
		{
			w.writeRawBytes(summary.encodeBytes(enc, indent));
		}

		w.writeOpenTag(labels[5]);

		return w.getOutput();
	}

	static
	{
		// decodes the string table from two sources of length-prefixed chunks
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\r';
		int position = -1;
		setStrings((String[]) null);
		int key = 40;
		boolean lastSource = false;

		while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 34;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 46;
						break;
					case 3:
						mask = 47;
						break;
					case 4:
						mask = 115;
						break;
					case 5:
						mask = 96;
						break;
					default:
						mask = 57;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((position += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(position);
			}
			else if (lastSource)
			{
				break;
			}
			else
			{
				packed = "";
				packedLength = "".length();
				chunkLength = '\u000f';
				position = -1;
				key = 81;
				lastSource = true;
			}
		}

		labels = decoded;
		tag = labels[5];
	}

	public static void setStrings(String[] strings)
	{
		Record.strings = strings;
	}

	public static String[] getStrings()
	{
		return strings;
	}
}
