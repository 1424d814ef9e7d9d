/*
 * Represents one form field as an XML element with optional name and value attributes, read from a
 * DOM node by parse and written back by toBytes. Both directions take their element and attribute
 * names from the names table, which the static initializer fills once when the class is first
 * used. A null name or value is left out of the output, and parse leaves either field null when
 * its controlling attribute is absent.
 */
package pl.com.galmelix.xml.element.base;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Form field element holding a name and a value.
 */
public class MultipartField extends XmlNodeBase {
    /**
     * Null until set or parsed; while it is null, toBytes writes no name attribute.
     */
    private String name = null;


	public String getValue() {
        return value;
    }

    /**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
     * Returns the key.
     * 
     * @return the key
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the key.
     * 
     * @param name
     *            the key.
     */
    public void setName(final String name) {
        this.name = name;
    }
    
    private String value = null;

    /**
     * Set from entry 3 of the decoded table when the class initializes.
     */
    public final static String                  DEFAULT_TYPE;
    /** Array of strings necessary for element's parsing, writing and 
    execution. */
    private final static String[]                 names;

    // Decodes the packed string table.
    static {
        // Sized for six entries; each decoded segment fills the next slot in decoding order.
        final String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 14;
        int position = -1;
        int key = 12;
        boolean lastBlock = false;
        while (true) {
            position++;
            // A segment is the partLength characters after the current position; the character
            // just after a segment holds the next segment's length as its numeric code.
            final char[] chars = packed.substring(position, position + partLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                final int mask;
                // The mask cycles every seven characters and is XORed with the block key, so one
                // character decodes differently at different offsets and in each block.
                switch (j % 7) {
                case 0:
                    mask = 112;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 85;
                    break;
                case 3:
                    mask = 49;
                    break;
                case 4:
                    mask = 65;
                    break;
                case 5:
                    mask = 61;
                    break;
                default:
                    mask = 1;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            // Interned so equal strings share one instance.
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // When the first block runs out, a second block is decoded once with its own key and
            // starting length, and lastBlock ends the loop after it.
            packed = "";
            packedLength = packed.length();
            partLength = 3;
            position = -1;
            key = 11;
            lastBlock = true;
        }
        names = decoded;
        DEFAULT_TYPE = names[3];
    }
    
    public byte[] toBytes(final String indentation, final String beforeComplexNode, final String afterComplexNode) {
        final XmlWriter w = new XmlWriter(beforeComplexNode, afterComplexNode);
        
        // The element text starts with the caller's indentation, so nested output lines up with
        // its parent.
        w.writeIndented(indentation + names[5]);
        
        if (name != null)
            w.writeAttribute(names[1], name);

        
        if (value != null)
            w.writeAttribute(names[0], value);
        
        w.writeBlankLine(true);
        
        return w.getOutput();
    }

    /**
     * Static factory method.
     */
    public static MultipartField parse(final Node node, final int source) throws XmlException {
        final MultipartField result = new MultipartField();

        result.setNode(node);
        result.setIndex(source);
        
        final NamedNodeMap attr = node.getAttributes();
        // The name is read from entry 1 only when the attribute at entry 4 exists; likewise the
        // value at entry 0 is read only when entry 2 exists.
        final Node flagAttr = attr.getNamedItem(names[4]);
        if (flagAttr != null) {
            result.setName(attr.getNamedItem(names[1]).getNodeValue());
        }
        
        if (attr.getNamedItem(names[2]) != null)
            result.setValue(attr.getNamedItem(names[0]).getNodeValue());
        return result;
        
    }
}
