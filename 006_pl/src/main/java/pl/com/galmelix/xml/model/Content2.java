/*
 * Models an element that holds at most one Section2 child, turning it into bytes through XmlWriter
 * and reading it back from a DOM node. Both serialize and parse first fetch
 * AbstractSerializer.getStrings() and skip their main work when it returns null. Element names and
 * the parse error message come from a private table that the static block fills when the class
 * loads, before TAG_NAME can be read.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Content2 extends XmlNodeBase {

    public static final String TAG_NAME;
    /**
     * Null until setSection or parse sets it; serialize leaves out the child bytes when it is
     * null.
     */
    private Section2 section;


    public byte[] serialize(String prefix, String namespace) {
        XmlWriter writer = new XmlWriter(prefix, namespace);

        // This local shadows the static table of the same name, so lookups into that table are
        // written as Content2.strings.
        String[] strings = AbstractSerializer.getStrings();
        writer.writePrefixed(Content2.strings[1], valid);
        // When getStrings returns null, only the prefixed start is written; otherwise the
        // section's own serialized bytes come next, followed by the writeOpenTag call on TAG_NAME.
        if (strings != null) {
            if (section != null)
                writer.writeRawBytes(section.toBytes(prefix, namespace));
            writer.writeOpenTag(TAG_NAME);
        }
        return writer.getOutput();
    }

    public static Content2 parse(Node item) throws Exception {

        String[] strings = AbstractSerializer.getStrings();
        Content2 result = new Content2();
        NodeList childNodes = item.getChildNodes();
        // A null table yields an empty Content2 with no node attached, returned before any
        // validation.
        if (strings == null) {
            return result;
        }
        // An element with no child nodes at all, text included, is rejected.
        if (childNodes.getLength() == 0) {
            throw new XmlException(Content2.strings[3]);
        }
        result.setNode(item);
        for (int i = 0; i < childNodes.getLength(); i++) {
            // getLocalName is null for text and comment nodes and for DOM Level 1 nodes, so the
            // null check keeps them from matching.
            if (childNodes.item(i).getLocalName() != null
                    && childNodes.item(i).getLocalName()
                    .equals(Content2.strings[2])) {
                Section2 section = null;


                section = Section2.fromNode(childNodes.item(i));
                result.setSection(section);
                // Returns at the first matching child, so any later match is ignored; with no
                // match, the result keeps a null section.
                if (strings != null) {
                    return result;
                }
            }
            if (strings == null) {
                break;

            }

        }
        return result;
    }

    public Section2 getSection() {
        return section;
    }

    public void setSection(Section2 section) {
        this.section = section;
    }


    private static final String[] strings;

    // Decodes the class's string table: length-prefixed chunks, each character XOR-ed with a salt and a 7-value key.
    static {
        String[] xmlMemberStrings = new String[4];
        int xmlMemberStringIdx = 0;
        String xmlMemberStringSource = "";
        int xmlMemberStringLen = xmlMemberStringSource.length();
        char xmlMemberStringMod = '\u0011';
        int xmlMemberStringTmp = -1;
        int xmlMemberStringSalt = 109;
        boolean xmlMemberStringLast = false;
        while (true) {
            xmlMemberStringTmp++;
            // Tmp points at the chunk's first char, and the chunk length is Mod, which starts from
            // its initial value and is later read from the char right after each chunk.
            String xmlMemberStringItem = xmlMemberStringSource.substring(xmlMemberStringTmp, xmlMemberStringTmp + xmlMemberStringMod);
            char[] xmlMemberStringChars = xmlMemberStringItem.toCharArray();
            int xmlMemberStringC = 0;
            do {
                int xmlMemberStringKey;
                // The key depends only on the char's position within its chunk and repeats every 7
                // chars.
                switch (xmlMemberStringC % 7) {
                    case 0:
                        xmlMemberStringKey = 79;
                        break;
                    case 1:
                        xmlMemberStringKey = 44;
                        break;
                    case 2:
                        xmlMemberStringKey = 67;
                        break;
                    case 3:
                        xmlMemberStringKey = 14;
                        break;
                    case 4:
                        xmlMemberStringKey = 61;
                        break;
                    case 5:
                        xmlMemberStringKey = 12;
                        break;
                    default:
                        xmlMemberStringKey = 111;
                        break;
                }
                xmlMemberStringChars[xmlMemberStringC] ^= (xmlMemberStringSalt ^ xmlMemberStringKey);
                xmlMemberStringC++;
            } while (xmlMemberStringC < xmlMemberStringChars.length);
            xmlMemberStrings[xmlMemberStringIdx++] = new String(xmlMemberStringChars).intern();
            // Advancing by the chunk length lands on the next length char, and the loop's Tmp++
            // then steps past it.
            if ((xmlMemberStringTmp += xmlMemberStringMod) < xmlMemberStringLen) {
                xmlMemberStringMod = xmlMemberStringSource.charAt(xmlMemberStringTmp);
                continue;
            }
            if (xmlMemberStringLast) {
                break;
            }
            // After the first source is used up, the second is read once with its own first length
            // and salt; the next time a source runs out, the loop ends.
            xmlMemberStringLast = true;
            xmlMemberStringSource = "";
            xmlMemberStringLen = xmlMemberStringSource.length();
            xmlMemberStringMod = '\u0010';
            xmlMemberStringTmp = -1;
            xmlMemberStringSalt = 39;
        }
        strings = xmlMemberStrings;
        // TAG_NAME is assigned after the table, so it takes the first decoded entry.
        TAG_NAME = strings[0];
    }
}
