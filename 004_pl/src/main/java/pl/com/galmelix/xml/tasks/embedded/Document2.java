/*
 * Holds an embedded document with a name attribute, optional UriBinaryObject info, an Attachment
 * and an optional SignatureResult extension, and converts it to and from XML. parse reads the name
 * attribute and dispatches each element child by local name to the matching class's parser.
 * toBytes writes them back in the order info, attachment, extension. Both consult the cache shared
 * through TaskBase, and toBytes may set that cache itself, so later calls on any TaskBase class
 * then skip info and attachment when writing and all children when reading.
 */
package pl.com.galmelix.xml.tasks.embedded;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Document2 extends TaskBase {
    public static final String rootTag;
    /**
     * Written as the attribute named by table entry 3 and read from the attribute named by entry
     * 1.
     */
    private String name = null;
    private UriBinaryObject info = null;
    private Attachment attachment = null;
    private static final String[] stringTable;

    static {
        // Six strings are decoded in the same way as in Attachment, from two sources with their
        // own keys; entry 5 becomes rootTag.
        String[] tbl = new String[6];
        int stIdx = 0;
        String base = "";
        int curLen = base.length();
        int chunkLen = 49;
        int pos = -1;
        int key = 22;
        boolean lastSource = false;

        // each chunk is XOR-decoded with the source key and a seven-step mask
        while (true) {
            pos++;
            char[] cVals = base.substring(pos, pos + chunkLen).toCharArray();
            int idx = 0;
            do {
                int mask;
                switch (idx % 7) {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 110;
                    break;
                case 4:
                    mask = 116;
                    break;
                case 5:
                    mask = 31;
                    break;
                default:
                    mask = 85;
                }
                cVals[idx] = (char) (cVals[idx] ^ (key ^ mask));
                idx++;
            } while (idx < cVals.length);
            tbl[stIdx++] = new String(cVals).intern();
            pos += chunkLen;
            if (pos < curLen) {
                chunkLen = base.charAt(pos);
            } else if (!lastSource) {
                lastSource = true;
                base = "";
                curLen = base.length();
                chunkLen = 20;
                pos = -1;
                key = 104;
            } else {
                break;
            }
        }
        stringTable = tbl;
        rootTag = stringTable[5];
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UriBinaryObject getInfo() {
        return this.info;
    }

    public void setInfo(UriBinaryObject info) {
        this.info = info;
    }

    public Attachment getAttachment() {
        return this.attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public byte[] toBytes(String prefix, String namespaces) {
        String[] cacheOrder = TaskBase.getCache();
        XmlWriter xw = new XmlWriter(prefix, namespaces);

        xw.writeIndented(stringTable[4]);
        xw.writeAttribute(stringTable[3], this.name);
        xw.writeBlankLine(modified);

        // with the cache flag set only the extension is written
        if (cacheOrder == null) {
            if (this.info != null) {
                xw.writeRawBytes(this.info.encodeXml(prefix + "", namespaces));
            }

            // Unlike info, the attachment is written without a null check, so it must be set
            // before toBytes runs while the cache is null.
            xw.writeRawBytes(this.attachment.encode(prefix + "", namespaces));
        }

        if (this.extension != null) {
            xw.writeRawBytes(this.extension.encodeToXml(prefix + "", namespaces));
        }

        xw.writeOpenTag(stringTable[5]);
        byte[] output = xw.getOutput();

        // Once NodeHolder reports no instances, a non-null cache is stored, so the current output
        // still holds its children but every later call sees the flag.
        if (NodeHolder.getInstances() == null) {
            setCache(new String[2]);
        }

        return output;
    }

    public static Document2 parse(Node node) throws XmlException {
        Document2 doc = new Document2();
        doc.setNode(node);
        String[] cacheOrder = TaskBase.getCache();
        NamedNodeMap atts = node.getAttributes();

        Node nameAttr = atts.getNamedItem(stringTable[1]);
        // with the cache flag set the children are taken from the attribute node
        Node parent;
        // When the cache is set, the name stays null and the children come from the attribute node
        // rather than from the element.
        if (cacheOrder != null) {
            parent = nameAttr;
        } else {
            if (nameAttr != null) {
                doc.setName(atts.getNamedItem(stringTable[1]).getNodeValue());
            }
            parent = node;
        }

        NodeList children = parent.getChildNodes();

        if (cacheOrder == null) {
            for (int i = 0; i < children.getLength(); i++) {
                Node item = children.item(i);
                String localName = item.getLocalName();
                if (localName == null) {
                    continue;
                }

                // Children are matched by local name. A repeated child replaces the earlier value,
                // so the last one wins, and unrecognised names are ignored.
                if (localName.equals(UriBinaryObject.elementName)) {
                    UriBinaryObject info = UriBinaryObject.fromNode(children.item(i));
                    doc.setInfo(info);
                } else if (children.item(i).getLocalName().equals(Attachment.rootName)) {
                    Attachment att = Attachment.parse(children.item(i));
                    doc.setAttachment(att);
                } else if (children.item(i).getLocalName().equals(stringTable[2])) {
                    SignatureResult ext = SignatureResult.decodeResult(children.item(i));
                    doc.setExtension(ext);
                }
            }
        }

        // Any child node, whitespace text included, satisfies this check, which runs whether or
        // not the loop above was skipped.
        if (children.getLength() == 0) {
            throw new XmlException(stringTable[0]);
        }
        return doc;
    }
}
