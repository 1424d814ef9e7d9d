/*
 * Manifest3 models an XML element with an ordered set of optional child parts and converts between
 * that model and XML. encode writes a prefixed start, then the title and footer, then the optional
 * children in a fixed order, then the appendix and a closing tag taken from keys[10]. fromNode
 * builds an instance from a DOM node by matching each child's local name against the keys table.
 * Both methods read AbstractEnvelope.getDecodedStrings(), and a null result turns off the optional
 * children. The static initializer fills keys once when the class loads, and label copies
 * keys[10].
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.group.Group;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.SignatureAlgorithm;

public class Manifest3 extends Container2 {
    /**
     * Set once in the static initializer to keys[10], the same value encode passes to writeOpenTag
     * to end the element.
     */
    public static final String label;

    public Message2 getLayout() {
        return this.layout;
    }

    public void setLayout(Message2 layout) {
        this.layout = layout;
    }

    public EncryptedIv getBorder() {
        return this.border;
    }

    public void setBorder(EncryptedIv border2) {
        this.border = border2;
    }

    public EncryptedKey getFont() {
        return this.font;
    }

    public void setFont(EncryptedKey font2) {
        this.font = font2;
    }

    public QuaternaryPart getFill() {
        return this.fill;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public Image getImage() {
        return this.image;
    }

    public void setImage(Image image2) {
        this.image = image2;
    }

    public void setFill(QuaternaryPart fill2) {
        this.fill = fill2;
    }

    public void setPaint(Paint paint2) {
        this.paint = paint2;
    }

    public EncodedElement getTableElement() {
        return this.table;
    }

    public void setTableElement(EncodedElement table2) {
        this.table = table2;
    }

    /**
     * Each child is serialized with templateName + "" and tagName, and its bytes are appended raw,
     * so the order of these calls is the order of the children in the output. Title and footer are
     * written without null checks, so both must be set before calling.
     */
    public byte[] encode(String templateName, String tagName) {
        XmlWriter xmlBuilder = new XmlWriter(templateName, tagName);
        // keys[1] and the inherited valid value go through writePrefixed before any child bytes.
        xmlBuilder.writePrefixed(keys[1], valid);
        xmlBuilder.writeRawBytes(this.title.encodeXML(templateName + "", tagName));
        // Read once and checked before every optional child except the appendix. When it is null,
        // only the prefixed start, title, footer, appendix and closing tag are written.
        String[] decodedStrings = AbstractEnvelope.getDecodedStrings();
        xmlBuilder.writeRawBytes(this.footer.encode(templateName + "", tagName));
        if (decodedStrings != null) {
            if (this.image != null) {
                xmlBuilder.writeRawBytes(this.image.encode(templateName + "", tagName));
            }
        }
        // Border, fill and font are serialized through transform and the other children through
        // encode, serialize, encodeXML or encodeBytes, each matching the method its type offers.
        if (decodedStrings != null) {
            if (this.border != null) {
                xmlBuilder.writeRawBytes(this.border.transform(templateName + "", tagName));
            }
        }
        if (decodedStrings != null) {
            if (this.links != null) {
                xmlBuilder.writeRawBytes(this.links.encode(templateName + "", tagName));
            }
        }
        if (decodedStrings != null) {
            if (this.fill != null) {
                xmlBuilder.writeRawBytes(this.fill.transform(templateName + "", tagName));
            }
        }
        if (decodedStrings != null) {
            if (this.font != null) {
                xmlBuilder.writeRawBytes(this.font.transform(templateName + "", tagName));
            }
        }
        if (decodedStrings != null) {
            if (this.paint != null) {
                xmlBuilder.writeRawBytes(this.paint.encode(templateName + "", tagName));
            }
        }
        if (decodedStrings != null) {
            if (this.sheets != null) {
                xmlBuilder.writeRawBytes(this.sheets.encode(templateName + "", tagName));
            }
        }
        if (decodedStrings != null) {
            if (this.meta != null) {
                xmlBuilder.writeRawBytes(this.meta.encodeXML(templateName + "", tagName));
            }
        }
        if (decodedStrings != null) {
            if (this.images != null) {
                xmlBuilder.writeRawBytes(this.images.serialize(templateName + "", tagName));
            }
        }
        if (decodedStrings != null) {
            if (this.styles != null) {
                xmlBuilder.writeRawBytes(this.styles.encodeBytes(templateName + "", tagName));
            }
        }
        if (decodedStrings != null) {
            if (this.layout != null) {
                xmlBuilder.writeRawBytes(this.layout.serialize(templateName + "", tagName));
            }
        }
        if (decodedStrings != null) {
            if (this.table != null) {
                xmlBuilder.writeRawBytes(this.table.serialize(templateName + "", tagName));
            }
        }
        if (decodedStrings != null) {
            if (this.body != null) {
                xmlBuilder.writeRawBytes(this.body.encode(templateName + "", tagName));
            }
        }
        if (decodedStrings != null) {
            if (this.notes != null) {
                xmlBuilder.writeRawBytes(this.notes.encode(templateName + "", tagName));
            }
        }
        // Written whenever it is set, whatever decodedStrings holds.
        if (this.appendix != null) {
            xmlBuilder.writeRawBytes(this.appendix.encode(templateName + "", tagName));
        }
        xmlBuilder.writeOpenTag(keys[10]);
        // The output is taken before the context reset below, so that reset cannot change the
        // bytes returned.
        byte[] result = xmlBuilder.getOutput();
        if (decodedStrings == null) {
            XmlNodeBase.setContext("");
        }
        return result;
    }

    /**
     * Children are visited in document order, and each recognized name goes to one parser and
     * setter. A repeated name overwrites the earlier value, and unknown names are ignored. This
     * method never sets image, border, fill, font, paint, layout, table or appendix; only their
     * setters do.
     */
    public static Manifest3 fromNode(Node node) throws XmlException {
        Manifest3 xmlElement = new Manifest3();
        xmlElement.setNode(node);
        String[] decodedStrings = AbstractEnvelope.getDecodedStrings();
        NodeList nodeList = node.getChildNodes();
        int i = 0;
        // With a null decodedStrings no child is parsed, but the empty-node check below still
        // runs.
        while (decodedStrings != null && i < nodeList.getLength()) {
            String localName = nodeList.item(i).getLocalName();
            // child nodes without a local name (text, comments) are skipped
            if (localName != null) {
                if (localName.equals(keys[2])) {
                    Result xmlTitle = Result.decode(nodeList.item(i));
                    xmlElement.setTitle(xmlTitle);
                } else if (localName.equals(keys[0])) {
                    LinksElement links2 = LinksElement.fromNode(nodeList.item(i));
                    xmlElement.setLinks(links2);
                } else if (localName.equals(keys[3])) {
                    PairNode fillNode = PairNode.fromNode(nodeList.item(i));
                    xmlElement.setFooter(fillNode);
                } else if (localName.equals(keys[8])) {
                    StringElement fontElement = StringElement.fromNode(nodeList.item(i));
                    xmlElement.setSheets(fontElement);
                } else if (localName.equals(keys[5])) {
                    SignatureAlgorithm paintNode = SignatureAlgorithm.decode(nodeList.item(i));
                    xmlElement.setMeta(paintNode);
                } else if (localName.equals(keys[7])) {
                    XmlElement2 imageElement = XmlElement2.parseNode(nodeList.item(i));
                    xmlElement.setStyles(imageElement);
                } else if (localName.equals(keys[6])) {
                    ElementNode layoutNode = ElementNode.parse(nodeList.item(i));
                    xmlElement.setBody(layoutNode);
                } else if (localName.equals(keys[4])) {
                    Group appendixGroup = Group.fromNode(nodeList.item(i));
                    xmlElement.setNotes(appendixGroup);
                }
            }
            i++;
        }
        try {
            // getLength counts every child node, including text and comments. A node whose only
            // child is whitespace text has length 1, so it is returned with no parts set.
            if (nodeList.getLength() == 0) {
                throw new XmlException(keys[9]);
            }
            return xmlElement;
        } catch (XmlException e17) {
            // An XmlException thrown by a child parser is raised outside this try and propagates
            // directly. Only the empty-node exception passes through wrap.
            throw wrap(e17);
        }
    }

    /**
     * Returns its argument unchanged.
     */
    private static XmlException wrap(XmlException e) {
        return e;
    }

    /**
     * These seven fields are set only through their setters, never by fromNode.
     */
    private QuaternaryPart fill;
    private Paint paint;
    private Image image;
    private EncryptedKey font;
    private EncryptedIv border;
    private Message2 layout;
    private EncodedElement table;
    /**
     * Holds eleven entries. Indices 0 and 2 to 8 name child elements, 1 is passed to
     * writePrefixed, 9 is the empty-node message and 10 is the closing tag.
     */
    private static final String[] keys;

    // Builds the string table from two blobs of length-prefixed, XOR-masked parts.
    static {
        // Each decoded part fills the next slot, so the two blobs together must hold eleven parts
        // for keys[10], and with it label, to be set.
        String[] strings = new String[11];
        int stored = 0;
        String blob = "";
        int blobLength = ""
                .length();
        // This char's value is the length of the first part. Each later length is the blob char
        // right after the previous part.
        char partLength = '\r';
        // Starting at -1 lets the increment at the top of the loop land on 0. Later passes skip
        // the length char the same way: a part of length 3 at 0..2 leaves position at 3, where the
        // next length is read, and the next part starts at 4.
        int position = -1;
        boolean lastBlob = false;
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + partLength).toCharArray();
            int count = chars.length;
            int index = 0;
            // parts of at most one character are unmasked once before the bounds check
            boolean checkFirst = count > 1;
            while (!checkFirst || index < count) {
                checkFirst = true;
                int mask;
                // The mask repeats every 7 chars. At index 8, 8 % 7 = 1 selects 90, and the char
                // is XORed with 119 ^ 90 = 45. Applying the same XOR twice gives back the input.
                switch (index % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 90;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 86;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (119 ^ mask));
                index++;
            }
            // Interned so each key is the canonical String instance.
            strings[stored++] = new String(chars).intern();
            // Moves past the part. If the blob has more, the char there gives the next part's
            // length.
            if ((position += partLength) < blobLength) {
                partLength = blob.charAt(position);
                continue;
            }
            // Stops after the second blob is used up. After the first, the loop switches to the
            // second blob with its own first length and resets position.
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = ""
                    .length();
            partLength = '/';
            position = -1;
            lastBlob = true;
        }
        // keys is assigned only after every part is decoded, so it is never seen half-filled.
        keys = strings;
        label = keys[10];
    }
}
