/*
 * Maps a single element that has a text attribute and a key taken from its first child node. parse
 * reads the attribute into the text field and passes the first child's value to setKey. serialize
 * writes a comment, the text attribute, the inherited header flag and an optional name. As in the
 * sibling classes, a null result from Guard.getFlags() changes which node parse reads and whether
 * serialize writes the name and tag. Names and messages come from the string table decoded in the
 * static block.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.elements2.BaseElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.DomSerializer;

public class TextElement extends BaseElement 
{
    private static final String[] STRINGS;

    // decodes the packed string table, the second block with its own key
    static 
    {
        String[] wStrings = new String[5];
        int wIndex = 0;
        String wString = "";
        int length = "".length();
        char wLength = ')';
        int wpOffset = -1;
        int key = 126;
        boolean lastPart = false;
        while (true)
        {
            wpOffset++;
            char[] chars = wString.substring(wpOffset, wpOffset + wLength).toCharArray();
            int pos = 0;
            do
            {
                int mask;
                switch (pos % 7)
                {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                // Uses the same position-modulo-7 XOR as the sibling classes, but with its own
                // masks and keys, so these entries decode only with the values here.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            wStrings[wIndex++] = new String(chars).intern();
            if ((wpOffset += wLength) < length)
            {
                wLength = wString.charAt(wpOffset);
                continue;
            }
            if (lastPart)
                break;
            wString = "";
            length = "".length();
            wLength = '\u0010';
            wpOffset = -1;
            key = 76;
            lastPart = true;
        }
		STRINGS = wStrings;
    }

    private String text = null;

	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Sets the inherited name field directly. If text is null, serialize later passes that null to
	 * writeAttribute.
	 */
	public TextElement(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public TextElement() {
	}

	@Override
    public byte[] serialize(String indent, String newLine) 
    {
        XmlWriter writer = new XmlWriter(indent, newLine);
        int[] flags = Guard.getFlags();
        
        // The order of these calls fixes the output order: comment, text attribute, header flag,
        // then the optional name and the tag.
        writer.writeComment(STRINGS[2]);
        writer.writeAttribute(STRINGS[4], this.text);
        writer.writePrefixed(this.headerFlag);
        // With null flags the output stops after the header flag, and neither the name nor the tag
        // is written.
        if(flags != null)
        {
            if(this.name != null)
                writer.writeRaw(this.name);
        	
            writer.writeOpenTag(STRINGS[1]);
        }
        return writer.getOutput();
    }

    public static TextElement parse(Node element) throws XmlException {
    	TextElement result = new TextElement();
		int[] indices = Guard.getFlags();
    	result.parseNode(element);
    	
    	NamedNodeMap attributes = element.getAttributes();
        Node att = attributes.getNamedItem(STRINGS[3]);
        Node attt;
        // With null flags, child nodes are read from the attribute node found above instead of
        // from the element itself.
        if (indices == null) {
            attt = att;
        } else {
            // The text is set only when the STRINGS[3] attribute exists. Its value is taken from
            // the STRINGS[4] attribute, which is the one serialize writes the text into.
            if (att != null) {
                result.setText(attributes.getNamedItem(STRINGS[4]).getNodeValue());
            }
            attt = element;
        }

		NodeList children = attt.getChildNodes();
		Node first = children.item(0);
		// Only the first child's value becomes the key. For an element child, getNodeValue returns
		// null, and that null goes to DomSerializer.identity unchanged.
		if(indices != null && first != null) {
			result.setKey(DomSerializer.identity(first.getNodeValue()));
		}
		else {
			// With null flags or no first child, the key is set to an empty string before the
			// empty check below runs.
			result.setKey("");
		}
		// A node with no children throws even though the key was already set, so the partly filled
		// result is discarded.
		if(children.getLength() == 0) {
        	throw new XmlException(STRINGS[0]);
        }
    	return result;
    }
}
