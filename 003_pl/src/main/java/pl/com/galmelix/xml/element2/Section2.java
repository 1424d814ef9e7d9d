/*
 * Holds at most one title, footer, notes and summary of a section, and converts them between a DOM
 * element and XML bytes. Element names come from the keys table built in the static block. Both
 * directions check Guard.flags(). When it returns null, serialize writes only the summary, and
 * parse inspects just the first child and can set only the summary.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Section2 extends XmlNodeHolder {
	private Title2  title  = null;
	private Footer3 footer = null;
	private Notes   notes  = null;
	private Summary summary= null;

	public static final String NAME;

	private static final String[] keys;
	// decodes the string table
	static {
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Uses the same segment scheme as Report, here with keys 71 and then 97, and both sources
		// start at segment length 24.
		char partLength = '\u0018';
		int pos = -1;
		int key = 71;
		boolean secondPart = false;
		while(true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do{
				int mask;
				switch(n % 7)
				{
				case 0:
					mask = 31;
					break;

				case 1:
					mask = 81;
					break;

				case 2:
					mask = 50;
					break;

				case 3:
					mask = 93;
					break;

				case 4:
					mask = 61;
					break;

				case 5:
					mask = 100;
					break;

				default:
					mask = 123;
					break;
				}
				// The mask cycles over seven values by position; the first char of the first
				// source uses 71 ^ 31 = 88.
				chars[n] = (char)(chars[n] ^ (key ^ mask));
				n++;
			} while(n < chars.length);
			decoded[count++] = (new String(chars)).intern();
			if((pos += partLength) < packedLength)
			{
				partLength = packed.charAt(pos);
				continue;
			}
			if(secondPart)
				break;
			packed = "";
			packedLength = packed.length();
			partLength = '\u0018';
			pos = -1;
			key = 97;
			secondPart = true;
		}
		keys = decoded;
		// NAME is the entry that serialize writes last through writeOpenTag.
		NAME = keys[0];
	}

	public Title2 getTitle()
	{
		return title;
	}

	public void setTitle(Title2 title1)
	{
		title = title1;
	}

	public Summary getSummary()
	{
		return summary;
	}

	public void setSummary(Summary summary1)
	{
		summary = summary1;
	}

	public Notes getNotes()
	{
		return notes;
	}

	public void setNotes(Notes notes1)
	{
		notes = notes1;
	}

	public Footer3 getFooter()
	{
		return footer;
	}

	public void setFooter(Footer3 footer1)
	{
		footer = footer1;
	}

	public byte[] serialize(String tagPrefix, String prefix, String encoding)
	{
		int[] _flag = Guard.flags();
		XmlWriter xmlwriter = new XmlWriter(prefix, encoding);
		xmlwriter.writePrefixed(tagPrefix + keys[4], active);
		if(_flag != null && title != null)
			xmlwriter.writeRawBytes(title.serialize(tagPrefix, prefix + "", encoding));
		if(_flag != null && footer != null)
			xmlwriter.writeRawBytes(footer.serialize(tagPrefix, prefix + "", encoding));
		if(_flag != null && notes != null)
			xmlwriter.writeRawBytes(notes.serialize(tagPrefix, prefix + "", encoding));
		// The summary is written whether or not flags are present.
		if(summary != null)
			xmlwriter.writeRawBytes(summary.serialize(tagPrefix, prefix + "", encoding));
		xmlwriter.writeOpenTag(tagPrefix + keys[0]);
		return xmlwriter.getOutput();
	}

	public static Section2 parse(Node node, int i)
		throws XmlException
	{
		int[] _flag = Guard.flags();
		Section2 section2 = new Section2();
		section2.setNode(node);
		section2.setIndex(i);
		NodeList nodelist = node.getChildNodes();
		for(int j = 0; j < nodelist.getLength(); j++)
		{
			String localName = nodelist.item(j).getLocalName();
			if(_flag != null)
			{
				if(localName == null)
					continue;
				// DOM gives a null local name for non-element children, and those children are
				// skipped when flags are present.
				localName = nodelist.item(j).getLocalName();
			}
			boolean matches = localName.equals(keys[1]);
			// With flags there is no continue, so each child is tested against all four names; if
			// several children share a name, the last one wins because the setters overwrite.
			if(_flag != null)
			{
				if(matches)
					section2.setTitle(Title2.parse(nodelist.item(j), i));
				matches = nodelist.item(j).getLocalName().equals(keys[3]);
				if(matches)
					section2.setFooter(Footer3.parse(nodelist.item(j), i));
				matches = nodelist.item(j).getLocalName().equals(keys[2]);
				if(matches)
					section2.setNotes(Notes.parse(nodelist.item(j), i));
				matches = nodelist.item(j).getLocalName().equals(keys[5]);
			}
			// Without flags, matches still holds the keys[1] test, so a child matching it is
			// parsed as a Summary.
			if(matches)
				section2.setSummary(Summary.parse(nodelist.item(j), i));
			// Without flags, only the first child is examined.
			if(_flag == null)
				break;
		}

		return section2;
	}
}
