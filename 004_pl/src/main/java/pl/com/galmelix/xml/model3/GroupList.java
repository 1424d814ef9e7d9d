/*
 * Holds a list of GroupEntry objects parsed from a DOM element and writes them back as bytes.
 * parse keeps each child element whose local name matches texts[3], builds it with
 * GroupEntry.parse, and stores it in the elements list inherited from Detail. serialize writes an
 * opening text carrying the modified flag, each entry's serialized bytes and a closing text.
 * BaseElement.getStringCache() gates both methods: when it returns null, parse collects nothing
 * and serialize stops after the first entry. Names and the error message come from the texts table
 * built by the static initializer.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.Detail;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class GroupList extends Detail<GroupEntry> {

    /**
     * Equal to texts[1], the same text serialize writes to close the list.
     */
    public static final String tagName;
    private static final String[] texts;

    /**
     * A fresh GroupEntry is handed to the Detail constructor on every construction, including each
     * call to parse.
     */
    public GroupList() {
      super(new GroupEntry());
    }

    /**
     * Writes indent plus texts[2] with the inherited modified flag, then every GroupEntry at the
     * same indent, then indent plus texts[1]; an empty list produces only the two outer texts.
     */
    public byte[] serialize(String indent, String format, String encoding) {
        String[] stringCache = BaseElement.getStringCache();
        XmlWriter xml = new XmlWriter(format, encoding);

        xml.writePrefixed(indent + texts[2], this.modified);

        for(int i = 0; i < elements.size(); i++) {
            GroupEntry m = elements.get(i);
            
            xml.writeRawBytes(m.serialize(indent, format + "", encoding));
            // without a string cache only the first entry is written
            if (stringCache == null) {
                return xml.getOutput();
            }
        }

        xml.writeOpenTag(indent + texts[1]);

        return xml.getOutput();
    }

    /**
     * The index i is set on the list and also passed unchanged to each GroupEntry.parse.
     */
    public static GroupList parse(Node n, int i) throws XmlException {
        GroupList groupList = new GroupList();
        groupList.setNode(n);

        String[] stringCache = BaseElement.getStringCache();

        try {
            groupList.setIndex(i);

            NodeList children = n.getChildNodes();

            for (int j = 0; j < children.getLength(); j++) {
                if (stringCache == null) {
                    break;
                }

                // Non-element children, such as whitespace text, have a null local name and are
                // skipped below.
                String name = children.item(j).getLocalName();

                if (name == null) {
                    continue;
                }
                if (name.equals(texts[3])) {
                    GroupEntry entry =
                        GroupEntry.parse(children.item(j), i);
                    groupList.elements.add(entry);
                }
            }

            // no children found, throw an exception
            try {
                // Any child node makes the list valid, even whitespace text, so an element whose
                // children are only text returns an empty list; only zero child nodes throws
                // texts[0].
                if (children.getLength() != 0) {
                    return groupList;
                }
                throw new XmlException(texts[0]);
            } catch (XmlException x) {
                throw passThrough(x);
            }
        } catch (XmlException x) {
            // Both catch blocks rethrow the same exception through passThrough; this outer one
            // also receives failures raised by GroupEntry.parse.
            throw passThrough(x);
        }

    }

    private static XmlException passThrough(XmlException x) {
        return x;
    }

    static {
        // decodes the string table
        String[] tmpStrings = new String[4];
        // Segments of the encoded string are XORed char by char with key ^ mask, where the mask is
        // chosen by k % 7 (at k = 8 it is 19, as at k = 1). The char after each segment gives the
        // next segment's length.
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int segmentLength = '9';
        int position = -1;
        int key = 106;
        boolean lastTable = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                  case 0:
                    mask = 29;
                    break;
                  case 1:
                    mask = 19;
                    break;
                  case 2:
                    mask = 44;
                    break;
                  case 3:
                    mask = 55;
                    break;
                  case 4:
                    mask = 110;
                    break;
                  case 5:
                    mask = 80;
                    break;
                  default:
                    mask = 95;
                    break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);

            tmpStrings[count++] = new String(chars).intern();

            position += segmentLength;
            // After the first string, a second one with key 43 and its own start length continues
            // filling the same table, and the loop exits when that one ends.
            if (position < encodedLength) {
                segmentLength = encoded.charAt(position);
            } else if (lastTable) {
                break;
            } else {
                encoded = "";
                encodedLength = encoded.length();
                segmentLength = '\u001c';
                position = -1;
                key = 43;
                lastTable = true;
            }
        }
        texts = tmpStrings;
        tagName = texts[1];
    }
}
