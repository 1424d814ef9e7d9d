/*
 * Builds markup into an XmlWriter, one call per element: rows, frames, lists, blocks, headers,
 * properties and text. Tag and attribute names come from TAG_TABLE, unpacked once in the static
 * initializer, and render wraps the accumulated buffer and applies the PAIR_TABLE replacements to
 * produce the final text. Frames form a stack: openFrame pushes a Frame2 holding its Metadata,
 * closeTag reads the top frame to pick default text, and closeFrame pops it. Most methods branch
 * on Property.needsInitialization() or Property.isInitialized(), so their output depends on that
 * global state.
 */
package pl.com.galmelix.g.markup;

import java.util.ArrayList;

import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.xml.XmlWriter;

public class MarkupWriter
{


	//==================================================================//
	// constants
	//==================================================================//


	static private final String[] TAG_TABLE;
	static private final String[][] PAIR_TABLE;


	//==================================================================//
	// static initializer
	//==================================================================//


	static
	{
		// decode the packed string table: length-prefixed chunks, each XOR-masked
		String[] keys = new String[28];
		// Both passes together must yield at most 28 chunks to fit keys.
		int ki=0;
		String[] sources = { "", "" };
		int[] seeds = { 26, 18 };

		for (int pass = 0; pass < sources.length; ++pass)
		{
			String m = sources[pass];
			int s = m.length();
			int i = seeds[pass];
			// The first chunk of each pass is six chars long; each later length comes from the
			// char just before that chunk.
			int n = 6;
			int h = -1;
			do
			{
				char[] arr = m.substring(++h, h + n).toCharArray();
				int j = 0;
				do
				{
					arr[j] ^= i^(j%7==0?')':j%7==1?'R':j%7==2?'9':j%7==3?'f':j%7==4?'+':j%7==5?'o':'G');
				}
				while (++j < arr.length);
				keys[ki++] = new String(arr).intern();
				h+=n;
				if (h<s)
					n = m.charAt(h);
			}
			while (h<s);
		}

		TAG_TABLE = keys;
		// A single replacement pair; render swaps every occurrence of the first string for the
		// second.
		PAIR_TABLE = new String [][]{{TAG_TABLE[16], TAG_TABLE[24]}};
	}


	//==================================================================//
	// fields
	//==================================================================//


	private XmlWriter			out = new XmlWriter();
	/**
	 * Stack of open frames, where the last element is the current one.
	 */
	private ArrayList<Frame2>	frames = new ArrayList<Frame2>();


	//==================================================================//
	// methods
	//==================================================================//


	public int getDepth()
	{
		return out.getLength();
	}

	@Override
	public String toString()
	{
		return out.getText();
	}

	/**
	 * When Property.isInitialized() is true, TAG_TABLE[0] is put in front of the buffer and
	 * TAG_TABLE[2] after it, every PAIR_TABLE pair is applied in order to a string copy, and that
	 * copy is returned.
	 */
	public String render()
	{
		StringBuffer buffer = out.getBuffer();

		boolean g = Property.isInitialized();
		buffer.insert(0, TAG_TABLE[0]);
		buffer.append(TAG_TABLE[2]);
		String result = buffer.toString();

		int n = 0;
		if (!g)
		{
			StringUtils.validate("");
			result = StringUtils.replace(result, PAIR_TABLE[n][0], PAIR_TABLE[n][1]);
			++n;
		}

		while (true)
		{
			for (; n < PAIR_TABLE.length; ++n)
				result = StringUtils.replace(result, PAIR_TABLE[n][0], PAIR_TABLE[n][1]);

			// The result string was taken before these deletions, so they change only the buffer:
			// a 20-char buffer loses indices 0 to 4, then indices 8 to 13 of the 15 that remain,
			// keeping its last char.
			buffer.delete(0, 5);
			buffer.delete(buffer.length() - 7, buffer.length() - 1);
			if (g)
				return result;
			++n;
		}
	}


	public void writeText(String text)
	{
		this.writeText(text, (FlaggedProperty) null);
	}

	/**
	 * With needsInitialization false, this writes the property element when the property has a
	 * name or value, opens the enabled tag and then the selected tag, writes the text escaped, and
	 * closes the two tags in reverse order so they nest. A null property writes only the text.
	 */
	public void writeText(String text, FlaggedProperty property)
	{
		boolean f = Property.needsInitialization();

		if (!f)
		{
			if (property != null)
			{
				if (property.getName() != null || property.getValue() != null)
				{
					this.writeProperty(property);
				}
				if (property.isEnabled())
				{
					out.writeTagStart("");
				}
				if (property.isSelected())
				{
					out.writeTagStart("");
				}
			}

			out.writeEscapedText(text);

			if (property == null)
			{
				return;
			}
		}

		boolean flag = property.isSelected();
		if (!f)
		{
			if (flag)
			{
				out.writeTagBody("");
			}
			flag = property.isEnabled();
		}
		if (flag)
		{
			out.writeTagBody("");
		}

		// The frame tag is closed when the property has a name or, failing that, a value, which is
		// the same condition under which writeProperty was called above.
		String value = property.getName();
		if (!f)
		{
			if (value != null)
			{
				this.closeFrameTag();
				return;
			}
			value = property.getValue();
		}
		if (value == null)
		{
			return;
		}
		this.closeFrameTag();
	}

	public void writeRaw(String text)
	{
		this.writeRaw(text, null);
	}

	/**
	 * Follows the same sequence as writeText(String, FlaggedProperty), but is gated by
	 * Property.isInitialized() and writes the text unescaped.
	 */
	public void writeRaw(String text, FlaggedProperty property)
	{
		boolean g = Property.isInitialized();

		if (g)
		{
			if (property != null)
			{
				if (property.getName() != null || property.getValue() != null)
				{
					this.writeProperty(property);
				}
				if (property.isEnabled())
				{
					out.writeTagStart("");
				}
				if (property.isSelected())
				{
					out.writeTagStart("");
				}
			}

			out.writeRawText(text);

			if (property == null)
			{
				return;
			}
		}

		boolean flag = property.isSelected();
		if (g)
		{
			if (flag)
			{
				out.writeTagBody("");
			}
			flag = property.isEnabled();
		}
		if (flag)
		{
			out.writeTagBody("");
		}

		String value = property.getName();
		if (g)
		{
			if (value != null)
			{
				this.closeFrameTag();
				return;
			}
			value = property.getValue();
		}
		if (value == null)
		{
			return;
		}
		this.closeFrameTag();
	}


	public void openRow()
	{
		out.writeTagStart(TAG_TABLE[1]);
	}

	/**
	 * With needsInitialization false, this opens the given number of rows; a count of zero or
	 * below opens none.
	 */
	public void openRows(int rows)
	{
		boolean f = Property.needsInitialization();
		int n = 0;
		if (f)
		{
			this.openRow();
			++n;
		}
		while (true)
		{
			if (n < rows)
			{
				this.openRow();
			}
			else if (!f)
			{
				return;
			}
			++n;
		}
	}

	public void closeRow()
	{
		out.writeTagStart(TAG_TABLE[8]);
	}

	/**
	 * Pushes a frame with fresh default Metadata, so closeTag has options to read.
	 */
	public void openFrame()
	{
		this.frames.add(new Frame2(this, new Metadata()));
		out.writeTagStart(TAG_TABLE[14]);
	}

	/**
	 * A null metadata is replaced by a new Metadata, so Frame2 receives non-null options, which
	 * its constructor checks.
	 */
	public void openFrame(Metadata metadata)
	{
		boolean f = Property.needsInitialization();

		if (!f)
		{
			if (metadata == null)
			{
				metadata = new Metadata();
			}
			this.frames.add(new Frame2(this, metadata));
			out.writePrefixed(TAG_TABLE[18]);
		}

		if (!f)
		{
			// A negative priority means none is set; 0 and above are written.
			if (metadata.getPriority() >= 0)
			{
				out.writeIntAttribute(TAG_TABLE[10], metadata.getPriority());
			}
		}

		// Label, value, group and category are each written only when non-null, in that order.
		String value = metadata.getLabel();
		if (!f)
		{
			if (value != null)
			{
				out.writeAttributeValue(TAG_TABLE[9], metadata.getLabel());
			}
			value = metadata.getValue();
			if (value != null)
			{
				out.writeAttributeValue(TAG_TABLE[11], metadata.getValue());
			}
			value = metadata.getGroup();
			if (value != null)
			{
				out.writeAttributeValue(TAG_TABLE[6], metadata.getGroup());
			}
			value = metadata.getCategory();
		}

		if (value != null)
		{
			out.writeAttributeValue(TAG_TABLE[27], metadata.getCategory());
		}

		out.endElement();
	}

	/**
	 * Pops the most recent frame when one exists, so an unmatched close leaves the stack empty
	 * instead of failing. It then writes the end of the tag that openFrame(Metadata) started.
	 */
	public void closeFrame()
	{
		boolean f = Property.needsInitialization();

		if (!f)
		{
			if (this.frames.size() > 0)
			{
				this.frames.remove(this.frames.size() - 1);
			}
		}

		out.writeTagBody(TAG_TABLE[18]);
	}

	public void closeTag()
	{
		this.closeTag(null);
	}

	/**
	 * Each call advances the current frame's counter, starting at index 0. Without a text, a frame
	 * with a hint yields hint, note, summary, note for indexes 0, 1, 2, 3; without a hint it
	 * yields summary, note, summary. With no current frame, the text is written as passed,
	 * possibly null.
	 */
	public void closeTag(String text)
	{
		boolean f = Property.needsInitialization();

		Frame2 input = this.currentFrame();
		if (!f)
		{
			if (input != null)
			{
				int index = input.nextIndex();
				if (text == null)
				{
					// the first entry uses the hint if there is one, then note and summary alternate
					if (input.getOptions().getHint() != null && 0 == index)
					{
						text = input.getOptions().getHint();
					}
					else if (0 == (index + 1) % 2)
					{
						text = input.getOptions().getNote();
					}
					else
					{
						text = input.getOptions().getSummary();
					}
				}
			}
			out.writePrefixed(TAG_TABLE[22]);
			out.writeAttributeValue(TAG_TABLE[5], text);
			out.endElement();
		}
	}

	public void openBlock()
	{
		out.writeTagBody(TAG_TABLE[20]);
	}

	public void openList()
	{
		out.writeTagStart(TAG_TABLE[23]);
	}

	public void closeList()
	{
		out.writeTagBody(TAG_TABLE[23]);
	}

	public void closeBlock()
	{
		out.writeRawText(TAG_TABLE[26]);
	}

	/**
	 * Mirrors openRows: with needsInitialization false, this closes the given number of blocks,
	 * and a count of zero or below closes none.
	 */
	public void closeBlocks(int blocks)
	{
		boolean f = Property.needsInitialization();
		int n = 0;
		if (f)
		{
			this.closeBlock();
			++n;
		}
		while (true)
		{
			if (n < blocks)
			{
				this.closeBlock();
			}
			else if (!f)
			{
				return;
			}
			++n;
		}
	}

	public void writeEntry(String entry)
	{
		out.writePrefixed(TAG_TABLE[17]);
		out.writeAttributeValue(TAG_TABLE[11], entry);
		out.endElement();
	}

	public void writeIntTag(int limit)
	{
		out.writePrefixed(TAG_TABLE[23]);
		out.writeIntAttribute(TAG_TABLE[7], limit);
		out.endElement();
	}

	/**
	 * Writes one element under TAG_TABLE[23]. A null pair or attribute is skipped, and each of
	 * first, second, name, value and separator becomes an attribute only when non-null.
	 */
	public void writeHeader(Pair pairAttribute, Attribute attribute, String separator)
	{
		boolean f = Property.needsInitialization();

		out.writePrefixed(TAG_TABLE[23]);

		if (f || pairAttribute != null)
		{
			String first = pairAttribute.getFirst();
			if (!f)
			{
				if (first != null)
				{
					out.writeAttributeValue(TAG_TABLE[12], pairAttribute.getFirst());
				}
				first = pairAttribute.getSecond();
			}
			if (first != null)
			{
				out.writeAttributeValue(TAG_TABLE[25], pairAttribute.getSecond());
			}
		}

		String value = separator;
		if (f || attribute != null)
		{
			value = attribute.getName();
			if (!f)
			{
				if (value != null)
				{
					out.writeAttributeValue(TAG_TABLE[4], attribute.getName());
				}
				value = attribute.getValue();
				if (value != null)
				{
					out.writeAttributeValue(TAG_TABLE[13], attribute.getValue());
				}
				value = separator;
			}
		}

		if (value != null)
		{
			out.writeAttributeValue(TAG_TABLE[11], separator);
		}

		out.endElement();
	}

	public void writeHeader(Pair pairAttribute, Attribute attribute)
	{
		this.writeHeader(pairAttribute, attribute, null);
	}

	public void writeHeader(Pair pairAttribute)
	{
		this.writeHeader(pairAttribute, null);
	}

	public void writeHeader(Attribute attribute)
	{
		this.writeHeader(null, attribute);
	}

	public void writeRawText(String text)
	{
		out.writeRawText(text);
	}

	/**
	 * When initialized, a null text is replaced by the empty literal so the attribute is still
	 * written.
	 */
	public void writeAttribute(String text)
	{
		boolean g = Property.isInitialized();
		if (g)
		{
			if (text == null)
			{
				out.writeAttribute(TAG_TABLE[23], "");
				return;
			}
			out.writeAttribute(TAG_TABLE[23], text);
		}
		if (g)
		{
			return;
		}
		out.writeAttribute(TAG_TABLE[23], "");
	}

	/**
	 * writeHeader starts the element and closeList ends it with the same TAG_TABLE[23] entry, so
	 * the text must come between them.
	 */
	public void writeBlock(String label, Pair pairAttribute, Attribute attribute)
	{
		this.writeHeader(pairAttribute, attribute);
		this.writeText(label);
		this.closeList();
	}

	public void writeBlock(String label, Pair pairAttribute, Attribute attribute, FlaggedProperty property)
	{
		this.writeHeader(pairAttribute, attribute);
		this.writeText(label, property);
		this.closeList();
	}

	public void writeBlock(String label, Pair pairAttribute)
	{
		this.writeBlock(label, pairAttribute, null);
	}

	public void writeBlock(String label, Attribute attribute)
	{
		this.writeBlock(label, null, attribute);
	}

	public void writeList(String label, FlaggedProperty property)
	{
		this.openList();
		this.writeText(label, property);
		this.closeList();
	}

	public void closeLine()
	{
		out.writeTagBody("");
	}

	/**
	 * When initialized, writes the element with a name attribute and a value attribute for
	 * whichever of them is non-null, then ends it; a null property gives the element with no
	 * attributes.
	 */
	public void writeProperty(Property property)
	{
		boolean g = Property.isInitialized();

		out.writePrefixed(TAG_TABLE[21]);

		if (g)
		{
			if (property != null)
			{
				if (property.getName() != null)
				{
					out.writeAttributeValue(TAG_TABLE[3], property.getName());
				}
				if (property.getValue() != null)
				{
					out.writeAttributeValue(TAG_TABLE[19], property.getValue());
				}
			}

			out.endElement();
		}
	}

	public void closeFrameTag()
	{
		out.writeTagBody(TAG_TABLE[15]);
	}

	public void closeCell()
	{
		out.writeTagStart("");
	}

	public void closeSpan()
	{
		out.writeTagStart("");
	}

	public void closeSection()
	{
		out.writeTagBody("");
	}

	/**
	 * Returns the top of the stack, or null when the stack is empty or Property.isInitialized() is
	 * false, so callers must handle null.
	 */
	private Frame2 currentFrame()
	{
		boolean f = Property.isInitialized();

		if (f && this.frames.size() > 0)
		{
			return this.frames.get(this.frames.size() - 1);
		}
		else
		{
			return null;
		}
	}


}
