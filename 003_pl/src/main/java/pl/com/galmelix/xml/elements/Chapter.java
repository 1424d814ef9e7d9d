/*
 * Chapter holds a DOM node and two ordered lists, sections parsed as Block and notes parsed as
 * Report, and turns them back into XML bytes. fromNode fills both lists from matching child
 * elements and rejects a chapter with no children or with neither kind. serialize writes a header
 * text, the opening element, the sections, then the notes, before writing tagNames[7]. Both
 * methods branch on AbstractRequest.checkFlag().
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.Block;

public class Chapter extends XmlNodeHolder
{
	/** Имя тега для разметки в XML-е */
	public static final String tagName;

	/**
	 * getSections returns this list itself, so callers may add to it; toSectionArray then needs
	 * every element to be a Block, or the copy fails with ArrayStoreException.
	 */
	private ArrayList sections = new ArrayList();

	private ArrayList notes = new ArrayList();

	public ArrayList getSections()
	{
		return sections;
	}

	public ArrayList getNotes()
	{
		return notes;
	}

	public Block[] toSectionArray()
	{
		// Sizing the array to the list lets toArray fill and return this same array rather than
		// allocate another.
		Block[] result = new Block[sections.size()];
		return (Block[]) sections.toArray(result);
	}

	public Report[] toNoteArray()
	{
		Report[] result = new Report[notes.size()];
		return (Report[]) notes.toArray(result);
	}

	public byte[] serialize(String space, String newLine)
	{
		XmlWriter writer = new XmlWriter(space, newLine);

		String tag = tagNames[6];
		tag = StringUtil.replace(tag, tagNames[5], newLine);
		int flag = AbstractRequest.checkFlag();
		writer.writeText(tag, true);

		writer.writePrefixed(tagNames[0], active);
		Block[] sections = toSectionArray();

		// With flag == 0 every section is written in list order; a nonzero flag stops after the
		// first.
		int i = 0;
		while(i < sections.length)
		{
			writer.writeRawBytes(sections[i].serialize(space + "", newLine));
			i++;
			if(flag != 0)break;
		}
		Report[] notes = toNoteArray();
		i = 0;
		while(true)
		{
			if(i < notes.length)
			{
				writer.writeRawBytes(notes[i].toBytes(space + "", newLine));
				i++;
				if(flag != 0)break;
				if(flag == 0) continue;
			}
			// Reached once all notes are written, or at once when there are none.
			writer.writeOpenTag(tagNames[7]);
			break;
		}

		return writer.getOutput();
	}

	public static Chapter fromNode(Node node) throws XmlException
	{
		int flag = AbstractRequest.checkFlag();
		Chapter chapter;
		NodeList nodes;
		int i;
		boolean match;
		chapter = new Chapter();
		chapter.setNode(node);
		nodes = node.getChildNodes();
		for(i = 0; i < nodes.getLength(); i++)
		{
			// With a nonzero flag the loop stops at once and the checks below are skipped, so an
			// empty Chapter is returned.
			if(flag != 0) break;
			// Children without a local name, such as text nodes, are skipped; elements with other
			// names are ignored.
			if(nodes.item(i).getLocalName() == null) continue;

			match = (nodes.item(i).getLocalName().equals(tagNames[1]));
			if (match)
			{
				Block sectionList = Block.parse(nodes.item(i));
				chapter.sections.add(sectionList);
			}
			else
			{
				match = (nodes.item(i).getLocalName().equals(tagNames[3]));
				if (match)
				{
					Report report = Report.parse(nodes.item(i));
					chapter.notes.add(report);
				}
			}
		}

		// Example: a chapter whose only children are whitespace text nodes passes this check, yet
		// fails the next one because no section or note was found.
		if(flag == 0 && nodes.getLength() == 0)
		{
			throw new XmlException(tagNames[4]);
		}
		if(flag == 0 && chapter.toNoteArray().length == 0 && chapter.toSectionArray().length == 0)
		{
			throw new XmlException(tagNames[2]);
		}

		return chapter;
	}

	/** Имена тегов */
	private static final String[] tagNames;

	// Decodes the tag names from two packed strings of length-prefixed, XOR-masked segments
	static
	{
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\f';
		int pos = -1;
		int key = 36;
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
					case 0: mask = 124; break;
					case 1: mask = 116; break;
					case 2: mask = 20; break;
					case 3: mask = 109; break;
					case 4: mask = 22; break;
					case 5: mask = 85; break;
					default: mask = 110; break;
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
			// Once the first packed string runs out, the second is read with its own starting
			// length and key; the loop ends after that pass.
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			segmentLength = '0';
			pos = -1;
			key = 76;
		}
		tagNames = decoded;
		tagName = tagNames[7];
	}
}
