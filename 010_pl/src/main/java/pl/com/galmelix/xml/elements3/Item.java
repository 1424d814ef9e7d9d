/*
 * Represents one text-bearing element with an optional attribute. parse reads it from a DOM node,
 * and serialize writes it back to bytes through an XmlWriter. The name field is filled only by
 * parse, so an Item built with new and setText serializes without the attribute. Tag and attribute
 * names come from the tagNames table built in the static initializer.
 */
package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Item extends XmlNodeBase {

    private String name;
    private String text;

    public static final String TAG_NAME;

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    /**
     * Any node with a non-null local name is accepted, whatever that name is; a node without one
     * raises XmlException with tagNames[0]. The attribute is looked up as tagNames[3], and the
     * text is the value of the first child node, so an element whose first child is the text node
     * hi gets text hi.
     */
    public static Item parse(final Node node) throws Exception {
        int[] flags = Guard.getFlags();
        if (node.getLocalName() != null) {
            Item Item = new Item();
            Node nmi = node.getAttributes().getNamedItem(tagNames[3]);
            // A non-null Guard flag returns the Item before the attribute and text are copied,
            // leaving both null.
            if (flags != null) {
                return Item;
            }
            if (nmi != null) {
                Item.name = nmi.getNodeValue();
            }
            Item.text = node.getChildNodes().item(0).getNodeValue();
            return Item;
        }
        throw new XmlException(tagNames[0]);
    }

    /**
     * Writes tagNames[4], then the attribute under tagNames[2] when name is set, then the escaped
     * text and tagNames[1]. When Guard.getFlags() is non-null, only the first write happens. The
     * namespace prefix and language go straight to the writer.
     */
    public byte[] serialize(final String namespacePrefix, final String language) {
        int[] flags = Guard.getFlags();
        XmlWriter writer = new XmlWriter(namespacePrefix, language);
        writer.writeIndented(tagNames[4]);
        if (flags == null) {
            if (name != null) {
                writer.writeAttribute(tagNames[2], name);
            }
            writer.writeBlankLine(valid);
            writer.writeEscaped(text);
            writer.writeOpenTag(tagNames[1]);
        }
        return writer.getOutput();
    }

    private static final String[] tagNames;

    // Decodes the obfuscated tag names.
    static {
        // Five entries, built the same way as in Container and ThirdPart: length-prefixed runs
        // from two strings, each char XORed with a per-string key and a constant chosen by
        // position modulo 7.
        String[] tmpArray = new String[5];
        int idx = 0;
        String s = "";
        int num = s.length();
        char c = 28;
        int i = -1;
        outer:
        for (; ; ) {
            int j = 27;
            i++;
            String sub = s.substring(i, i + c);
            int mode = -1;
            for (; ; ) {
                char[] cArr = sub.toCharArray();
                int l = cArr.length;
                int y = 0;
                do {
                    cArr[y] = (char) (cArr[y] ^ (j ^ ((y % 7 == 0) ? 118 : (y % 7 == 1) ? 51 : (y % 7 == 2) ? 17 : (y % 7 == 3) ? 127 : (y % 7 == 4) ? 2 : (y % 7 == 5) ? 124 : 64)));
                    y++;
                } while (y < l);
                String xmlTag = new String(cArr).intern();
                switch (mode) {
                    case 0: {
                        tmpArray[idx++] = xmlTag;
                        i += c;
                        if (i < num) {
                            c = s.charAt(i);
                            break;
                        }
                        break outer;
                    }
                    default: {
                        tmpArray[idx++] = xmlTag;
                        i += c;
                        if (i < num) {
                            c = s.charAt(i);
                            continue outer;
                        }
                        s = "";
                        num = s.length();
                        c = 4;
                        i = -1;
                        break;
                    }
                }
                j = 101;
                i++;
                sub = s.substring(i, i + c);
                mode = 0;
            }
        }
        tagNames = tmpArray;
        // TAG_NAME is the same entry serialize writes after the text.
        TAG_NAME = tagNames[1];
    }
}
