/*
 * Holds one declaration element with a prefix, an optional uri and schema location, a Section3
 * content block and an optional ItemElement extension, and converts it to and from XML. The static
 * block builds a shared name table that the field default, serialize and parse all index into.
 * parse reads a DOM node, picks an index of 0 or 1 from its namespace and hands that index to
 * every child parser. serialize writes the element back through an XmlWriter and delegates the
 * nested parts to their own serializers. Both methods branch on a flag read from Config once at
 * entry.
 */
package pl.com.galmelix.xml.elements2;

import java.net.URISyntaxException;
import javax.xml.transform.TransformerException;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ElementDecl extends XmlElement {
    public static final String defaultTag;
    private static final String[] names;

    static {
        // decodes the string table, stored as two length-prefixed parts
        String[] vals = new String[12];
        int i = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 6;
        int pos = -1;
        boolean secondPart = false;
        while (true) {
            // Each chunk is XORed char by char with the part key (109 for the first part, 124 for
            // the second) combined with a mask that cycles every 7 positions; e.g. position 9 uses
            // mask 40 because 9 % 7 is 2.
            int key = secondPart ? 124 : 109;
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0: mask = 5; break;
                    case 1: mask = 6; break;
                    case 2: mask = 40; break;
                    case 3: mask = 46; break;
                    case 4: mask = 122; break;
                    case 5: mask = 30; break;
                    default: mask = 3; break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            vals[i++] = new String(chars).intern();
            // The char just after a chunk holds the next chunk's length, which is why pos is
            // incremented at the top of the loop to step past it; when the first part runs out,
            // the second part starts with a fixed length of 33, and the end of that part stops the
            // loop.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
            } else if (!secondPart) {
                data = "";
                dataLength = data.length();
                chunkLength = 33;
                pos = -1;
                secondPart = true;
            } else {
                break;
            }
        }
        names = vals;

        defaultTag = names[3];
    }

    public ElementDecl() {}

    /**
     * The default prefix comes from the name table, so it is in place before any setter runs.
     */
    private String prefix = names[7];
    private String uri = null;
    private String schemaLocation = null;
    private Section3 content = null;
    private ItemElement extension = null;

    public String getPrefix() { return prefix; }

    public void setPrefix(String prefix) { this.prefix = prefix; }

    public String getUri() { return uri; }

    public void setUri(String uri) { this.uri = uri; }

    public String getSchemaLocation() { return schemaLocation; }

    public void setSchemaLocation(String schemaLocation) { this.schemaLocation = schemaLocation; }

    public Section3 getContent() { return content; }

    public void setContent(Section3 root) { this.content = root; }

    public ItemElement getExtension() { return extension; }

    public void setExtension(ItemElement extension) { this.extension = extension; }

    public byte[] serialize(String xmlns, String indent) {
        // The flag is read only once, so the whole call follows one branch even if the flag is
        // changed at the end.
        boolean isProt = Config.isSerializeFlag();
        XmlWriter out = new XmlWriter(xmlns, indent);

        out.writeIndented(this.prefix + names[5]);

        String schemaLocationName = names[8];
        String prefix1 = this.prefix;
        if (isProt) {
            // When the prefix is non-empty, its last character is dropped before it is appended to
            // the attribute name; e.g. a prefix of "ab:" yields names[8] followed by "ab".
            if (prefix1.length() > 0) {
                schemaLocationName += "" + this.prefix.substring(0, this.prefix.length() - 1);
            }

            out.writeAttribute(schemaLocationName, names[10]);

            // In the flag branch prefix1 is reused as a null check, first for uri and then for
            // schemaLocation, and that second value decides whether the schemaLocation attribute
            // below is written.
            prefix1 = uri;
            if (prefix1 != null) out.writeAttribute(names[1], uri);

            prefix1 = schemaLocation;
        }
        if (prefix1 != null) out.writeAttribute(names[0], schemaLocation);

        out.writeBlankLine(dirty);
        // content is serialized without a null check, so it must be set before this method is
        // called.
        out.writeRawBytes(content.serialize(this.prefix, xmlns + "", indent));

        if (isProt) {
            if (extension != null) out.writeRawBytes(extension.write(this.prefix, xmlns + "", indent));

            out.writeOpenTag(this.prefix + names[3]);
        }

        byte[] bytes = out.getOutput();
        // When XmlElement reports itself active, the Config flag is set to the opposite of the
        // serialize flag read at entry.
        if (XmlElement.isActive()) {
            Config.setFlag(!isProt);
        }

        return bytes;
    }

    public static ElementDecl parse(Node node) throws XmlException, URISyntaxException, CanonicalizationException, TransformerException {
        ElementDecl elem = new ElementDecl();

        boolean isProt = Config.isParseFlag();
        elem.setNode(node);

        String nsDeclUri = node.getNamespaceURI();
        if (isProt) {
            if (nsDeclUri.equalsIgnoreCase(names[4])) {
                elem.setIndex(1);
            }
            elem.setIndex(0);
            elem.setIndex(0);
        } else if (nsDeclUri == null) {
            elem.setIndex(0);
        } else if (nsDeclUri.equalsIgnoreCase(names[4])) {
            elem.setIndex(1);
        } else {
            elem.setIndex(0);
        }

        NamedNodeMap attrs = node.getAttributes();
        Node desc = attrs.getNamedItem(names[2]);
        // Without the flag, a lookup under one table name gates reading the value stored under
        // another, and desc is then reset to the node itself so that the prefix comes from the
        // element.
        if (!isProt) {
            if (desc != null) elem.setSchemaLocation(attrs.getNamedItem(names[0]).getNodeValue());

            desc = attrs.getNamedItem(names[6]);
            if (desc != null) elem.setUri(attrs.getNamedItem(names[1]).getNodeValue());

            desc = node;
        }

        String prefixName = desc.getPrefix();
        // Without the flag, an element written with no prefix stores "" rather than null.
        if (!isProt && prefixName == null) {
            elem.setPrefix("");
        } else {
            elem.setPrefix(prefixName + "");
        }

        NodeList list = node.getChildNodes();
        // A setter called for a later matching child replaces the value stored from an earlier
        // one.
        for (int i = 0; i < list.getLength(); i++) {
            String elemName = list.item(i).getLocalName();
            if (isProt) {
                // with the flag set only the first child is looked at
                if (elemName.equals(names[11])) {
                    elem.setExtension(ItemElement.parse(list.item(i), elem.getIndex()));
                }
                break;
            }
            // Children with no local name, such as text and comment nodes, are skipped.
            if (elemName == null) {
                continue;
            }
            if (elemName.equals(names[11])) {
                elem.setContent(Section3.parse(list.item(i), elem.getIndex()));
            }
            if (list.item(i).getLocalName().equals(names[9])) {
                elem.setExtension(ItemElement.parse(list.item(i), elem.getIndex()));
            }
        }

        return elem;
    }

    /**
     * These are the same values, 0 and 1, that parse stores through setIndex.
     */
    public static final int KIND_SEQUENCE = 0;
    public static final int KIND_CHOICE = 1;
}
