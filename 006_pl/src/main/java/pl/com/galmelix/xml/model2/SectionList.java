/*
 * Collects Section objects from the child elements of a list element, keeping document order.
 * parse accepts the node when its local name matches a decoded tag name or when
 * XmlNodeBase.getRegistry() returns null, and hands each child with the section tag to
 * Section.parse. With a null registry it returns an empty list without reading any child. The tag
 * names are unpacked once at class load by the static initializer.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class SectionList extends XmlNodeBase {

    public static final String elementName;

    private ArrayList<Section> sections;

    {
        // Every new instance starts with an empty list, so getSections returns null only after
        // setSections stored null.
        sections = new ArrayList<Section>();
    }

    /**
     * Returns the list itself, so callers that add or remove sections change this object.
     */
    public ArrayList<Section> getSections() {
        return sections;
    }

    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }

    public static SectionList parse(Node n) throws Exception {
        XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
        SectionList result = new SectionList();
        ArrayList<Section> sects = new ArrayList<Section>();
        // A null registry bypasses the name check; otherwise a node with a different local name is
        // rejected with the XmlException below.
        if (nodes == null || n.getLocalName().equals(tagNames[3])) {
            for (int nn = 0; nn < n.getChildNodes().getLength(); nn++) {
                Node x = n.getChildNodes().item(nn);
                if (nodes == null) {
                    // without the node table the list is returned without sections
                    return result;
                }
                // Non-element children have a null local name and are skipped; sections are
                // appended in the order they appear, and an exception from Section.parse aborts
                // the whole parse before the list is installed.
                if ((x.getLocalName() != null) && (x.getLocalName().equals(tagNames[0]))) {
                    sects.add(Section.parse(x));
                }
            }
            result.setSections(sects);
            return result;
        } else {
            // The message is one of the decoded names.
            throw new XmlException(tagNames[1]);
        }
    }
    /**
     * Set only by the static initializer; parse and elementName use fixed positions in this array.
     */
    private static final String[] tagNames;

    private static Exception wrap(Exception ex) {
        return ex;
    }

    // decodes the packed tag names; each chunk is preceded by its length
    static {
        // Four slots, so both blocks together may yield at most four chunks.
        String[] strings = new String[4];
        int stringsi = 0;
        String cstring = "";
        int cstringlen = cstring.length();
        int partlen = 10;
        int salt = 71;
        // Beginning at -1 puts the first chunk at index 0: with partlen 10 it spans indices 0 to
        // 9, index 10 holds the next length and the next chunk starts at 11.
        int offset = -1;
        boolean second = false;
        while (true) {
            offset++;
            char[] sc = cstring.substring(offset, offset + partlen).toCharArray();
            int sci = 0;
            do {
                int key;
                // Keys repeat with period seven, so index 9 uses case 2 because 9 % 7 = 2; the
                // character is XORed with salt ^ key.
                switch (sci % 7) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 10;
                    break;
                case 4:
                    key = 24;
                    break;
                case 5:
                    key = 90;
                    break;
                default:
                    key = 15;
                    break;
                }
                sc[sci] = (char) (sc[sci] ^ (salt ^ key));
                sci++;
            } while (sci < sc.length);
            strings[stringsi++] = new String(sc).intern();
            offset += partlen;
            if (offset < cstringlen) {
                // The character following a chunk is read as a number and becomes the next chunk's
                // length.
                partlen = cstring.charAt(offset);
                continue;
            }
            // After the first block is used up the second is loaded; after the second, the loop
            // exits.
            if (second) {
                break;
            }
            // the remaining names are packed in a second block with its own salt
            second = true;
            cstring = "";
            cstringlen = cstring.length();
            partlen = 11;
            salt = 24;
            offset = -1;
        }
        tagNames = strings;
        // elementName is the third decoded name.
        elementName = tagNames[2];
    }
}
