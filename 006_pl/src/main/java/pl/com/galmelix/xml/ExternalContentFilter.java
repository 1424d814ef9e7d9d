/*
 * A SAX filter that watches for one kind of element and swaps file references in its text for the
 * content of those files. A start element whose name and attribute match entries of the name table
 * turns on capture, and an end element matching another entry turns it off. While capture is on,
 * text pieces are buffered in pendingText across characters() calls until they form a complete
 * reference. The referenced file is then streamed downstream, Base64-encoded or as plain
 * characters depending on its mode, and may be deleted afterwards.
 */
package pl.com.galmelix.xml;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.base64.Base64EncodingReader;

class ExternalContentFilter extends BaseXmlFilter
{
	final XmlStreamProcessor context;
	/**
	 * Entries 1 and 5 give the start element and its attribute, and 0 the attribute value. Entry 2
	 * is the closing element, and 4, 6 and 3 mark how a file reference begins and ends.
	 */
	private static final String tagNames[];
	private boolean insideTarget = false;
	private boolean deleteAfterLoad = false;
	private String pendingText = null;

	// Unpacks the string table: each packed string holds length-prefixed segments,
	// the first segment's length is given here.
	static
	{
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 10;
		int pos = -1;
		int mask = 110;
		boolean secondPart = false;
		while (true)
		{
			pos++;
			decoded[count++] = decode(packed.substring(pos, pos + segmentLength), mask);
			if ((pos += segmentLength) < packedLength)
			{
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = packed.length();
			segmentLength = 8;
			pos = -1;
			mask = 95;
			secondPart = true;
		}
		tagNames = decoded;
	}

	/**
	 * Each character is XORed with the mask combined with a key that repeats every seven
	 * positions. The result is interned.
	 */
	private static String decode(String segment, int mask)
	{
		char[] chars = segment.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 7)
			{
				case 0:
					key = 105;
					break;
				case 1:
					key = 16;
					break;
				case 2:
					key = 105;
					break;
				case 3:
					key = 67;
					break;
				case 4:
					key = 20;
					break;
				case 5:
					key = 90;
					break;
				default:
					key = 122;
					break;
			}
			chars[i] = (char) (chars[i] ^ (mask ^ key));
		}
		return new String(chars).intern();
	}
	
	/**
	 * deleteAfterLoad decides whether each file is removed once its content has been forwarded.
	 */
	public ExternalContentFilter(XmlStreamProcessor context, XMLReader parent, boolean deleteAfterLoad)
	{
		super(context, parent);
		this.context = context;
		this.deleteAfterLoad = deleteAfterLoad;
	};
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// The attribute is read on every element, and the start event is always forwarded. A
		// nested match simply leaves the flag set.
		String attrVal = attributes.getValue(tagNames[5]);
		if (tagNames[1].equals(qName) && attrVal != null && tagNames[0].equals(attrVal))
			insideTarget = true;
		super.startElement(uri, localName, qName, attributes);
	};
	
	// Inside the target element, text that references an external file is collected
	// and replaced by the content of that file.
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		try
		{
			if (insideTarget)
			{
				String str = new String(ch, start, length).trim();
				// Text longer than four characters that starts with entry 4, or is a beginning of
				// entry 6, starts a new buffer. Other text is appended to a buffer already in
				// progress, so a reference split over several callbacks is reassembled.
				if (str != "" && str.length() > 4 && (str.startsWith(tagNames[4]) || tagNames[6].startsWith(str)))
					pendingText = "" + str;
				else if (pendingText != null)
					pendingText+=str;
				// While a reference is still incomplete, nothing is forwarded. Text passes through
				// unchanged only when nothing has been buffered.
				str = pendingText;
				if (str != null && pendingText.startsWith(tagNames[6]) && pendingText.endsWith(tagNames[3]))
				{
					FileLocation fl = FileLocation.fromString(pendingText);
					if (fl != null)
					{
					 	Reader reader = null;
						switch (fl.getMode())
						{
							case 0:
								reader = new Base64EncodingReader(new FileInputStream(fl.getFile()));
								break;
							case 1:
								reader = new InputStreamReader(new FileInputStream(fl.getFile()));
								break;
						}
						// The file is sent downstream in chunks of up to 65536 characters, so
						// files larger than the buffer still pass whole.
						char[] buf = new char[0x010000];
						int len = 0;
						while ((len = reader.read(buf)) > 0)
							super.characters(buf, 0, len);
						reader.close();
						if (deleteAfterLoad) FileUtil.delete(fl.getFile());
					}
					else
						super.characters(ch, start, length);
				}
				else if (str == null)
					super.characters(ch, start, length);
			}
			else
				super.characters(ch, start, length);
		}
		catch (Exception e)
		{
			// Checked I/O errors from opening or reading the file are wrapped so they fit the SAX
			// signature.
			throw new SAXException(e);
		}
	};

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		try
		{
			if (insideTarget)
			{
				// Only the element named by entry 2 ends capture. Every end event is still
				// forwarded.
				if (tagNames[2].equals(qName))
					insideTarget = false;
			}
			super.endElement(uri, localName, qName);
		}
		catch (Exception e)
		{
			throw new SAXException(e);
		}
	};
}
