/*
 * Represents one named XML element whose text becomes its prefix. A static three-entry string
 * table gives the name parse requires, its error message and the first argument loadBytes passes
 * to encodeSegment.
 */
package pl.com.galmelix.xml.schema;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;
import pl.com.galmelix.xml.model2.Attribute;

public class TextElement extends AbstractSignatureElement
{

	public static final String elementName;
	private static final String[] strings;

	// decodes the class's string table
	static 
	{
		String values[] = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		// Only the first chunk's length is fixed here; later lengths precede their chunks.
		char chunkLength = '\t';
		int pos = -1;
		while(true)
		{
			pos++;
			char chars[] = encoded.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do
			{
				int mask;
				switch(k % 7)
				{
				case 0:
					mask = 28;
					break;

				case 1:
					mask = 115;
					break;

				case 2:
					mask = 7;
					break;

				case 3:
					mask = 79;
					break;

				case 4:
					mask = 34;
					break;

				case 5:
					mask = 111;
					break;

				default:
					mask = 28;
					break;
				}
				// Positions 0 and 6 share mask 28, so their key is 120 ^ 28 = 100.
				chars[k] = (char)(chars[k] ^ (120 ^ mask));
				k++;
			}
			while(k < chars.length);
			values[count++] = (new String(chars)).intern();
			if((pos += chunkLength) >= encodedLength)
				break;
			chunkLength = encoded.charAt(pos);
		}
		strings = values;
		elementName = strings[2];
	}

	public byte[] loadBytes(String value, String extra)
	{
		return encodeSegment(strings[0], value, extra);
	}

	public TextElement(String value)
	{
		// prefix is the inherited field that parse fills through setPrefix.
		prefix = value;
	}

	public TextElement()
	{
	}

	public static TextElement parse(Node node) throws XmlException
	{
		XmlElement elements[] = Attribute.getElements();
		try
		{
			if(node.getLocalName().equals(strings[2]))
			{
				TextElement spansegment = new TextElement();
				spansegment.setNode(node);
				// Only the first child is read; later children are ignored.
				Node child = node.getChildNodes().item(0);
				if(elements != null && child != null)
				{
					spansegment.setPrefix(XmlSerializer.passThrough(child.getNodeValue()));
					return spansegment;
				}
				// Empty prefix when there is no child or getElements() is null.
				spansegment.setPrefix("");
				return spansegment;
			} else
			{
				throw new XmlException(strings[1]);
			}
		}
		catch(XmlException ex) 
		{
			// wrapError returns its argument, so callers get the original XmlException.
			throw wrapError(ex);
		}
	}

	private static XmlException wrapError(XmlException ex)
	{
		return ex;
	}
}
