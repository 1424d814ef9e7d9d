/*
 * Represents an element whose content is kept as one serialized text string. parse checks that the
 * node's local name is TAG, serializes the node's first child into bytes and decodes them into
 * text. encode wraps that text between a prefixed entry and the TAG entry, or falls back to the
 * inherited written() output when no text was captured. Tag, charset and error texts come from a
 * names table that the static initializer builds at class load.
 */
package pl.com.galmelix.xml.element;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.ReadElement;
import pl.com.galmelix.xml.XmlWriter;

public class TextElement2 extends ReadElement
{
	public static final String TAG;
	private static final String[] names;
	/**
	 * This stays null when the parsed node had no child, and encode takes its written() fallback
	 * in that case.
	 */
	private String text;

	public TextElement2()
	{
		super();
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}
	

	public byte[] encode(String prefix, String ns_uri)
	{
		final String[] names = TextElement2.names;
		// Only non-null text is written raw between the two entries. Null text takes the inherited
		// path, so an empty string still produces the wrapped form.
		if (text != null)
		{
	        XmlWriter          writer = new XmlWriter(prefix, ns_uri);

	        writer.writePrefixed(names[3], this.valid);			
			writer.writeRaw(text);
			writer.writeOpenTag(names[1]);
	        return writer.getOutput();
		}
		return written();
	}
	
	public static TextElement2 parse( final Node txt_el_node)
			throws XmlException
	{
		final String[] names = TextElement2.names;
		final String nodeName = txt_el_node.getLocalName();

		// A node whose local name differs from TAG is rejected with the table's error text.
		if (!nodeName.equals(names[1]))
		{
			throw new XmlException(names[0]);
		}

        TextElement2	txt_element = new TextElement2();

        txt_element.setNode(txt_el_node);
        String text = null;
        // Only the first child node is serialized, so any later siblings are not kept in the text.
        Node textNode = txt_el_node.getChildNodes().item(0);
        if (textNode != null)
        {
        	try
        	{
        		// The serialized bytes are decoded with the charset named in the table.
        		text = new String(XmlSerializer.serializeNode(textNode, true), names[2]);
        	}
        	catch (UnsupportedEncodingException e)
        	{
        		// If that charset is unsupported, the bytes are decoded with the platform default
        		// charset instead.
        		text = new String(XmlSerializer.serializeNode(textNode, true));
        	}
        	txt_element.setText(text);
        }

        return txt_element;
	}


	// XOR-decodes one segment of the packed string table
	private static String decode(String segment, int key)
	{
		char[] chars = segment.toCharArray();
		int pos = 0;
		do
		{
			int mask;
			// The mask follows position modulo 7. For example, position 7 wraps to case 0, so mask
			// 123, and with key 36 that char is XORed with 36 ^ 123 = 95.
			switch (pos % 7)
			{
				case 0:
					mask = 123;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 82;
					break;
				case 3:
					mask = 19;
					break;
				case 4:
					mask = 11;
					break;
				case 5:
					mask = 29;
					break;
				default:
					mask = 49;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		}
		while (pos < chars.length);
		// The result is interned so that equal entries share one instance.
		return new String(chars).intern();
	}

	
	static
	{
		String[] decoded = new String[4];
		
        int i = 0;

        // each packed source holds length-prefixed segments; the first length is given here
        String pref = "";
        int len = "".length();
        char last = 45;
        // s starts at -1 so that s++ reaches the first char to decode. With a first length of 45,
        // chars 0 to 44 are decoded with key 36, then s = 45, and if that is below len, the char
        // there gives the next length.
        int s = -1;
        while (true)
        {
            s++;
            decoded[i++] = decode(pref.substring(s, s + last), 36);
            if ((s += last) >= len)
            {
                break;
            }
            last = pref.charAt(s);
        }

        // The second source uses key 40 and fills the remaining slots of the 4-entry table after
        // the first source's entries.
        pref = "";
        len = "".length();
        last = 5;
        s = -1;
        while (true)
        {
            s++;
            decoded[i++] = decode(pref.substring(s, s + last), 40);
            if ((s += last) >= len)
            {
                break;
            }
            last = pref.charAt(s);
        }
        names = decoded;
        // TAG reads names[1], so it must be set after names, and parse compares local names
        // against this same entry.
        TAG = names[1];		
	}
}
