/*
 * Builds a Section from a DOM node the same way Block does: it matches the node's local name
 * against a decoded table, records the node and install number, and parses recognised children
 * into header (EncodedNodeElement) and footer (SizedValueElement). Section also owns the static
 * flags array that Section.parse and Block.parse both read at the start of each call, so setFlags
 * changes how every later parse of either class walks its children.
 */
package pl.com.galmelix.xml.schema;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class Section extends XmlNodeHolder
{
    /**
     * Must stay above elementName, which reads it during the same static initialisation.
     */
    private static final String[] lookupNames = decodeLookupNames();

    public static final String elementName = lookupName(3);

	protected EncodedNodeElement                     header;
    protected SizedValueElement                      footer;

	private static String lookupName(int index)
    {
        return lookupNames[index];
    }

    /**
     * Uses the same length-prefixed XOR scheme as Block, but with its own seven masks, keys and
     * starting lengths: the first string's first part starts 40 chars long, and the second
     * string's starts at 11.
     */
    private static String[] decodeLookupNames()
    {
        String[] names = new String[5];
        int index = 0;
        String encoded = "";
        int size = encoded.length();
        int num = 40;
        int remIndex = -1;
        int key = 63;
        boolean lastPart = false;
        while (true) {
            remIndex++;
            char[] chars = encoded.substring(remIndex, remIndex + num).toCharArray();
            int k = 0;
            // every part is decoded at least once, even when it has no characters
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                // For example, at k = 8, k % 7 is 1, so mask is 78, and with key 63 each char
                // there is XORed with 63 ^ 78 = 113.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            names[index++] = new String(chars).intern();
            // Moves remIndex onto the char that holds the next part's length; once it is past
            // size, the current string is used up.
            remIndex += num;
            if (remIndex < size) {
                num = encoded.charAt(remIndex);
                continue;
            }
            if (lastPart) {
                return names;
            }
            encoded = "";
            size = encoded.length();
            num = 11;
            remIndex = -1;
            key = 66;
            lastPart = true;
        }
    }

    // The obfuscator's switch this package's elements test (read as Body's): unset, they read all children.
    private static String[] flags;

    /**
     * Returns the stored array itself rather than a copy, so changes to its elements are seen by
     * later parses.
     */
    public static String[] getFlags() {
        return flags;
    }

    /**
     * Stores the caller's array as given; passing null brings back the full child walk in both
     * parse methods.
     */
    public static void setFlags(String[] newFlags) {
        flags = newFlags;
    }

    public static Section parse(Node node, int installNumber) throws XmlException
    {
        // Copied into a local once, so a single call keeps one mode even if setFlags runs during
        // the walk.
        final String[] flags = Section.getFlags();
        int i = 0;
        if (node.getLocalName().equals(lookupName(2))) {
            Section section = new Section();
            section.setNode(node);
            section.setIndex(installNumber);
            final NodeList nodeList = node.getChildNodes();
            while (i < nodeList.getLength()) {
                try {
                    String localName = nodeList.item(i).getLocalName();
                    if (flags != null) {
                        // with flags set only the first child is read, and a header name match is parsed as a footer
                        if (localName.equals(lookupName(4))) {
                            section.setFooter(SizedValueElement.parse(nodeList.item(i), installNumber));
                        }
                        break;
                    }
                    if (localName == null) {
                        continue;
                    }
                    // Later matches overwrite earlier ones, and children with any other name are
                    // skipped without error.
                    if (localName.equals(lookupName(4))) {
                        EncodedNodeElement header = EncodedNodeElement.parse(nodeList.item(i), installNumber);
                        section.setHeader(header);
                    }
                    else if (localName.equals(lookupName(1))) {
                        SizedValueElement footer = SizedValueElement.parse(nodeList.item(i), installNumber);
                        section.setFooter(footer);
                    }
                }
                finally {
                    ++i;
                }
            }
            return section;
        }
        throw new XmlException(lookupName(0));
	}

	public EncodedNodeElement getHeader() {
		return header;
	}

	public void setHeader(EncodedNodeElement header) {
		this.header = header;
	}

	public SizedValueElement getFooter() {
		return footer;
	}

	public void setFooter(SizedValueElement footer) {
		this.footer = footer;
	}

}
