/*
 * Reads a signing item from a DOM element and writes it back as XML bytes. parse optionally takes
 * a name attribute, then sends each child to one of four decoders by its local name: settings
 * footer, block header, signing result or signature payload. encodeXML writes a leading tag, the
 * optional name, then footer, header, body and signing result bytes, and finally the strings[8]
 * tag. A static parsing flag shared by every instance changes both methods: when it is set, parse
 * reads no parts and encodeXML writes only the signing result. Tag and attribute names come from a
 * static array decoded at class load.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.SettingsParserA;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.binary.SignaturePayload;

public class Page
        extends AbstractSigningItem {

    public static final String tag;
    private String name = null;
    private BlockElement header = null;
    private SignaturePayload body = null;
    private SettingsParserA footer = null;
    /**
     * One value for all instances, with no synchronization; the static initializer clears it, and
     * encodeXML may toggle it.
     */
    private static boolean parsing;
    private static final String[] strings;

    public static void setParsing(boolean value) {
        parsing = value;
    }

    public static boolean isParsing() {
        return parsing;
    }

    public static boolean isNotParsing() {
        boolean cf = Page.isParsing();
        if (cf) return false;
        return true;
    }

    public static Page parse(Node node) throws XmlException {
        boolean cf = Page.isParsing();
        Page group = new Page();
        group.setNode(node);
        NamedNodeMap map = node.getAttributes();
        Node attr = map.getNamedItem(strings[6]);

        Node parent;
        // When parsing is set, children are taken from the attribute node instead of the element,
        // and the loop below breaks on its first pass, so no parts are read.
        if (cf) {
            parent = attr;
        } else {
            // The strings[2] attribute is read only when the strings[6] attribute exists.
            if (attr != null) {
                Node nodeName = map.getNamedItem(strings[2]);
                group.setName(nodeName.getNodeValue());
            }
            parent = node;
        }
        NodeList listChild = parent.getChildNodes();
        for (int n = 0; n < listChild.getLength(); ++n) {
            if (cf) break;
            String localName = listChild.item(n).getLocalName();
            // Text and comment children have no local name and are skipped.
            if (localName == null) {
                continue;
            }

            // If a name repeats, the later child replaces the earlier one, because each setter
            // overwrites its field.
            if (localName.equals(strings[5])) {
                SettingsParserA footer =
                        SettingsParserA.fromNode(listChild.item(n));
                group.setFooter(footer);
            } else if (localName.equals(strings[7])) {
                BlockElement header = BlockElement.parse(listChild.item(n));
                group.setHeader(header);
            } else if (localName.equals(strings[4])) {
                SigningResult elementGroup = SigningResult.decode(listChild.item(n));
                group.setSigningResult(elementGroup);
            } else if (localName.equals(strings[3])) {
                group.setBody(SignaturePayload.decode(listChild.item(n)));
            }
        }
        // The error is raised only when there are no child nodes at all; a parent holding only
        // text or unrecognized children still returns a Page whose parts are null.
        if (listChild.getLength() == 0) {
            throw wrapException(new XmlException(strings[0]));
        }
        return group;
    }

    public byte[] encodeXML(String version, String encoding) {
        XmlWriter writer;
        boolean cf = Page.isParsing();
        writer = new XmlWriter(version, encoding);
        // This local copy shadows nothing else; it only shortens access to the static array.
        String[] strings = Page.strings;
        writer.writeIndented(strings[1]);

        if (!cf) {
            if (name != null) {
                writer.writeAttribute(strings[2], name);
            }
            writer.writeBlankLine(modified);
        }
        if (!cf && (footer != null)) {
            // version + "" turns a null version into the string "null" before it is passed to the
            // parts.
            writer.writeRawBytes(footer.decryptBytes((version + ""), encoding));
        }
        if (!cf) {
            if (header != null) {
                byte[] headerBytes = header.serialize((version + ""), encoding);
                writer.writeRawBytes(headerBytes);
            }
            // Outside parsing mode the body is written after the optional header, with no null
            // check of its own.
            writer.writeRawBytes(body.serialize((version + ""), encoding));
        }
        // The inherited signing result is written whether or not the parsing flag is set.
        if (signingResult != null) {
            writer.writeRawBytes(signingResult.encodeXML((version + ""), encoding));
        }
        writer.writeOpenTag(Page.strings[8]);
        byte[] result = writer.getOutput();
        // With a non-null context, each call inverts the shared flag: a full encode sets it, so
        // the next encode on any Page writes only the signing result and clears it again.
        if (XmlNodeBase.getContext() != null) {
            Page.setParsing(!(cf));
        }
        return result;
    }

    public SignaturePayload getBody() {
        return body;
    }

    public void setBody(SignaturePayload body) {
        this.body = body;
    }

    public BlockElement getHeader() {
        return header;
    }

    public void setHeader(BlockElement header) {
        this.header = header;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SettingsParserA getFooter() {
        return footer;
    }

    public void setFooter(SettingsParserA footer) {
        this.footer = footer;
    }

    /**
     * Returns its argument unchanged.
     */
    private static XmlException wrapException(XmlException exc) {
        return exc;
    }

    // decodes the packed string constants of this class
    static {
        // Nine constants come from two packed blocks: the first is decoded with seed 10, and the
        // second with seed 81 continues filling the array through the same count.
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '4';
        int offset = -1;
        // The flag is cleared before any Page method can run.
        Page.setParsing(false);
        int seed = 10;
        boolean lastBlock = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 24;
                        break;
                    case 1:
                        mask = 49;
                        break;
                    case 2:
                        mask = 86;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 80;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            // lastBlock allows exactly one switch to the second block; after that the array is
            // published.
            if (!lastBlock) {
                // the remaining constants come from a second block with its own seed
                packed = "";
                packedLength = "".length();
                partLength = '\u0011';
                offset = -1;
                seed = 81;
                lastBlock = true;
                continue;
            }
            strings = decoded;
            tag = Page.strings[8];
            break;
        }
    }
}
