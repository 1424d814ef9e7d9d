/*
 * Models an element with an optional attribute value and up to three optional children, header,
 * body and footer, each handled by its own element class. parse reads the attribute, then scans
 * the DOM children by local name and hands each match, with the same index, to HeaderElement,
 * BodyElement or FooterElement. serialize writes the start and the attribute, then the header,
 * body and footer bytes in that order, and ends with the element name. Both methods consult
 * BaseElement.getPrefix(); when it is non-null they skip the attribute, header and body, and only
 * the footer path remains.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class TagElement extends XmlNodeBase {
    public static final String elementName;
    private String text;
    private HeaderElement header;
    private BodyElement body;
    private FooterElement footer;
    private static final String[] strings;

    static {
        strings = decodeStrings();
        elementName = strings[0];
    }

    /**
     * Every part starts as null, which means absent; serialize leaves out any part that is still
     * null.
     */
    public TagElement() {
        this.text = null;
        this.header = null;
        this.body = null;
        this.footer = null;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public HeaderElement getHeader() {
        return this.header;
    }

    public void setHeader(HeaderElement header) {
        this.header = header;
    }

    public BodyElement getBody() {
        return this.body;
    }

    public void setBody(BodyElement body) {
        this.body = body;
    }

    public FooterElement getFooter() {
        return this.footer;
    }

    public void setFooter(FooterElement part) {
        this.footer = part;
    }

    public byte[] serialize(String prefix, String encoding, String domain) {
        XmlWriter writer = new XmlWriter(encoding, domain);
        String namespace = BaseElement.getPrefix();
        // The start tag is written whether or not a prefix is set; only the attribute and blank
        // line below depend on the prefix.
        String tagName = strings[6];
        writer.writeIndented(prefix + tagName);
        String attributeName = strings[5];
        if (namespace == null) {
            // The attribute named strings[5] is written only when text is non-null, so an absent
            // value produces no empty attribute.
            if (this.text != null) {
                writer.writeAttribute(attributeName, this.text);
            }
            writer.writeBlankLine(valid);
        }
        if (namespace == null) {
            // Each child is serialized with the same prefix, encoding and domain and copied in as
            // raw bytes, so its markup comes from its own serialize.
            if (this.header != null) {
                writer.writeRawBytes(this.header.serialize(prefix, encoding + "", domain));
            }
        }
        if (namespace == null) {
            if (this.body != null) {
                writer.writeRawBytes(this.body.serialize(prefix, encoding + "", domain));
            }
        }
        // Unlike header and body, the footer is written even when a prefix is set.
        if (this.footer != null) {
            writer.writeRawBytes(this.footer.serialize(prefix, encoding + "", domain));
        }
        writer.writeOpenTag(prefix + strings[0]);
        return writer.getOutput();
    }

    public static TagElement parse(Node node, int index) throws XmlException {
        TagElement element = new TagElement();
        String namespace = BaseElement.getPrefix();
        element.setNode(node);
        element.setIndex(index);
        NamedNodeMap attributes = node.getAttributes();
        // The attribute is looked up under strings[2]; when it is missing, text stays null.
        Node textNode = attributes.getNamedItem(strings[2]);
        Node parent = textNode;
        // With no prefix, children are read from the element itself; otherwise parent remains the
        // attribute node found above.
        if (namespace == null) {
            if (textNode != null) {
                element.setText(attributes.getNamedItem(strings[2]).getNodeValue());
            }
            parent = node;
        }
        NodeList childNodes = parent.getChildNodes();
        int i = 0;
        while (i < childNodes.getLength()) {
            String localName = childNodes.item(i).getLocalName();
            // Without a prefix, nodes with a null local name, such as text and comments, are
            // skipped.
            if (namespace != null || localName != null) {
                if (namespace == null) {
                    localName = childNodes.item(i).getLocalName();
                }
                boolean matches = localName.equals(strings[3]);
                if (namespace == null) {
                    // Each child is tested against the header, body and footer names in turn; a
                    // later child with the same name replaces the earlier one, so the last match
                    // wins.
                    if (matches) {
                        element.setHeader(HeaderElement.parse(childNodes.item(i), index));
                    }
                    matches = childNodes.item(i).getLocalName().equals(strings[1]);
                    if (matches) {
                        element.setBody(BodyElement.parse(childNodes.item(i), index));
                    }
                    matches = childNodes.item(i).getLocalName().equals(strings[4]);
                }
                if (matches) {
                    element.setFooter(FooterElement.parse(childNodes.item(i), index));
                }
            }
            i++;
            // With a prefix set, only the first child is examined, and only as a footer candidate.
            if (namespace != null) {
                break;
            }
        }
        return element;
    }

    // Decodes the obfuscated string table.
    private static String[] decodeStrings() {
        String[] strArr = new String[7];
        int count = 0;
        String str = "";
        int length = ""
                .length();
        char chunkLength = 22;
        int seed = 54;
        boolean secondBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] charArray = str.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int key;
                // Characters are XORed with seed ^ key, and the key cycles by index mod 7: index 9
                // gives 9 % 7 = 2, so key 14, and with seed 54 the mask is 54 ^ 14 = 56.
                switch (i % 7) {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 14;
                        break;
                    case 3:
                        key = 70;
                        break;
                    case 4:
                        key = 83;
                        break;
                    case 5:
                        key = 7;
                        break;
                    default:
                        key = 34;
                        break;
                }
                charArray[i] = (char) (charArray[i] ^ (seed ^ key));
                i++;
            } while (i < charArray.length);
            // Decoded chunks are interned and stored in order, filling strArr from index 0.
            strArr[count++] = new String(charArray).intern();
            pos += chunkLength;
            if (pos < length) {
                // The character after a chunk holds the length of the next chunk.
                chunkLength = str.charAt(pos);
                continue;
            }
            // After the second block, which uses seed 93 and a first chunk length of 2, the filled
            // table is returned.
            if (secondBlock) {
                return strArr;
            }
            str = "";
            length = "".length();
            chunkLength = 2;
            pos = -1;
            seed = 93;
            secondBlock = true;
        }
    }
}
