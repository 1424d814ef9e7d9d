/*
 * Holds one XadesSignature child that is read from or written to an XML element. parse takes a DOM
 * node, records it and its index on the base node, and, when BaseElement.getPrefix() returns null,
 * takes the first child with the expected local name as the signature. serialize writes a prefixed
 * start, then the signature's own bytes, then a tag named prefix plus childName. Element names
 * come from a string table built once in the static block, which runs before childName or either
 * method can be used.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.XadesSignature;

public class ChildListElement extends XmlNodeBase {
    public static final String childName;
    /**
     * Stays null until setChild is called or parse finds a matching child; serialize calls into it
     * without a check, so it must be set first.
     */
    private XadesSignature child = null;
    private static final String[] strings;

    static {
        // childName is read from index 0 of the table, so the table has to be built first.
        strings = decodeStrings();
        childName = strings[0];
    }

    public XadesSignature getChild() {
        return this.child;
    }

    public void setChild(XadesSignature child) {
        this.child = child;
    }

    public byte[] serialize(String prefix, String encoding, String domain) {
        XmlWriter writer = new XmlWriter(encoding, domain);
        // Output order is fixed: a prefixed start from strings[1] with the inherited valid flag,
        // then the signature's bytes built with the same encoding and domain, then prefix plus
        // childName. Each call uses a fresh XmlWriter, so calls do not share output.
        String sb = prefix + strings[1];
        writer.writePrefixed(sb, valid);
        writer.writeRawBytes(this.child.generateSignature(encoding + "", domain));
        writer.writeOpenTag(prefix + strings[0]);
        return writer.getOutput();
    }

    public static ChildListElement parse(Node node, int i) throws XmlException {
        String namespace = BaseElement.getPrefix();
        ChildListElement element = new ChildListElement();
        element.setNode(node);
        element.setIndex(i);
        NodeList childNodes = node.getChildNodes();
        int i2 = 0;
        while (i2 < childNodes.getLength()) {
            // A non-null prefix stops the loop at once, so the result then has no child even when
            // a matching node is present.
            if (namespace != null) {
                break;
            }
            String localName = childNodes.item(i2).getLocalName();
            // Nodes with a null local name, such as text and comments, are skipped.
            if (localName != null) {
                localName = childNodes.item(i2).getLocalName();
                if (localName.equals(strings[2])) {
                    XadesSignature sig;
                    try {
                        // Any failure while parsing the signature is rethrown as an XmlException
                        // that keeps the original message and cause.
                        sig = XadesSignature.parse(childNodes.item(i2));
                    } catch (Exception e) {
                        throw new XmlException(e.getMessage(), e);
                    }
                    element.setChild(sig);
                    sig.setValidated(true);
                    // Only the first matching child is taken; any later ones with the same name
                    // are ignored.
                    break;
                }
            }
            i2++;
        }
        // This rejects only an element with no child nodes at all; if children exist but none
        // match, child stays null and no error is raised.
        if (childNodes.getLength() == 0) {
            throw new XmlException(strings[3]);
        }
        return element;
    }

    // Decodes the obfuscated string table.
    private static String[] decodeStrings() {
        String[] strArr = new String[4];
        int count = 0;
        String str = "";
        int length = ""
                .length();
        char chunkLength = 16;
        int seed = 39;
        boolean secondBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] charArray = str.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int key;
                // The key cycles with the character index mod 7: index 8 gives 8 % 7 = 1, so key
                // 49, and with seed 39 that character is XORed with 39 ^ 49 = 22.
                switch (i % 7) {
                    case 0:
                        key = 72;
                        break;
                    case 1:
                        key = 49;
                        break;
                    case 2:
                        key = 100;
                        break;
                    case 3:
                        key = 33;
                        break;
                    case 4:
                        key = 73;
                        break;
                    case 5:
                        key = 93;
                        break;
                    default:
                        key = 91;
                        break;
                }
                charArray[i] = (char) (charArray[i] ^ (seed ^ key));
                i++;
            } while (i < charArray.length);
            strArr[count++] = new String(charArray).intern();
            pos += chunkLength;
            if (pos < length) {
                // The character right after a chunk gives the length of the next chunk.
                chunkLength = str.charAt(pos);
                continue;
            }
            // Once the second block is used up, the table is returned; otherwise the source, seed
            // and first chunk length switch to the second block's values.
            if (secondBlock) {
                return strArr;
            }
            str = "";
            length = ""
                    .length();
            chunkLength = '\t';
            pos = -1;
            seed = 9;
            secondBlock = true;
        }
    }
}
