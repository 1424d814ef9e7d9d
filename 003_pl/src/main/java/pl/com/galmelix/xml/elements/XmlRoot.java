/*
 * Converts a root XML element to and from per-type lists of child objects: verifying, signing,
 * signature-list, item-list, encrypting and decrypting tasks, plus one log header. parse walks the
 * DOM children, decodes each one by its local name and appends it to the matching list. toBytes
 * writes a declaration and the prefixed root, then each list in a fixed order, then the closing
 * tag; it never writes the header. Both methods read AbstractRequest.getFlag(), and a zero flag
 * skips most of the work. Element names and the default encoding come from a string table that the
 * static initializer fills before any instance exists.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.DecryptingTask;
import pl.com.galmelix.xml.tasks.EncryptingTask;
import pl.com.galmelix.xml.tasks.LogParams;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.embedded.SignatureTaskList;

public class XmlRoot extends XmlNodeHolder {
    public static final String TERMINATOR;
    private ArrayList<VerifyingTask> blocks = new ArrayList<VerifyingTask>();
    private ArrayList<SigningTask> frames = new ArrayList<SigningTask>();
    private ArrayList<SignatureTaskList> elements = new ArrayList<SignatureTaskList>();
    private ArrayList<ItemList> items = new ArrayList<ItemList>();
    private ArrayList<EncryptingTask> links = new ArrayList<EncryptingTask>();
    private ArrayList<DecryptingTask> notes = new ArrayList<DecryptingTask>();
    private LogParams header = null;
    /**
     * Default comes from the string table, which is already set because static initialization
     * finishes before any instance initializer runs. parse replaces it with the document's
     * declared encoding when there is one.
     */
    String encoding=strings[6];
    private static final String[] strings;

    /**
     * The list getters return the live lists, not copies, so a caller that adds to them changes
     * what toBytes writes.
     */
    public ArrayList<VerifyingTask> getBlocks() {
        return this.blocks;
    }

    public ArrayList<SigningTask> getFrames() {
        return this.frames;
    }

    public ArrayList<SignatureTaskList> getElements() {
        return this.elements;
    }

    public ArrayList<ItemList> getItems() {
        return this.items;
    }

    public ArrayList<EncryptingTask> getLinks() {
        return this.links;
    }

    public ArrayList<DecryptingTask> getNotes() {
        return this.notes;
    }

    /**
     * Replaces the list that toBytes reads notes from; a null list makes toBytes fail when it
     * calls size().
     */
    public void setNotes(ArrayList<DecryptingTask> notes) {
        this.notes = notes;
    }

    /**
     * The target array is sized to the list, so toArray fills and returns that same array: a
     * snapshot that later list changes do not affect.
     */
    public VerifyingTask[] getBlockArray() {
        VerifyingTask[] result = new VerifyingTask[this.blocks.size()];
        return this.blocks.toArray(result);
    }

    public SigningTask[] getFrameArray() {
        SigningTask[] result = new SigningTask[this.frames.size()];
        return this.frames.toArray(result);
    }

    public SignatureTaskList[] getElementArray() {
        SignatureTaskList[] result = new SignatureTaskList[this.elements.size()];
        return this.elements.toArray(result);
    }

    public ItemList[] getItemArray() {
        ItemList[] result = new ItemList[this.items.size()];
        return this.items.toArray(result);
    }

    public byte[] toBytes(final String indent) {
        // A zero flag skips the blocks, frames, elements and items. It also writes at most the
        // first link and the first note.
        int flag = AbstractRequest.getFlag();
        XmlWriter b = new XmlWriter(indent, this.encoding);
        // The template strings[4] has its placeholder strings[3] replaced by this.encoding, so the
        // declaration names the same encoding the children are encoded with below.
        b.writeText(StringUtil.replace(strings[4], strings[3], this.encoding), true);
        b.writePrefixed(strings[8], this.active);
        VerifyingTask[] bs = this.getBlockArray();
        if (flag != 0) {
            if (bs.length > 0) {
                int i = 0;
                while (i < bs.length) {
                    // Each child encodes itself to bytes that are appended unchanged, so it is
                    // given the same indent and encoding as the writer.
                    b.writeRawBytes(bs[i].encodeXML(indent + "", this.encoding));
                    if (flag == 0) {
                        break;
                    }
                    ++i;
                }
            }
        }
        SigningTask[] fs = this.getFrameArray();
        if (flag != 0) {
            if (fs.length > 0) {
                int i = 0;
                while (i < fs.length) {
                    b.writeRawBytes(fs[i].encodeXML(indent + "", this.encoding));
                    if (flag == 0) {
                        break;
                    }
                    ++i;
                }
            }
        }
        SignatureTaskList[] es = this.getElementArray();
        if (flag != 0) {
            if (es.length > 0) {
                int i = 0;
                while (i < es.length) {
                    b.writeRawBytes(es[i].serialize(indent + "", this.encoding));
                    if (flag == 0) {
                        break;
                    }
                    ++i;
                }
            }
        }
        ItemList[] items = this.getItemArray();
        if (flag != 0) {
            if (items.length > 0) {
                int i = 0;
                while (i < items.length) {
                    b.writeRawBytes(items[i].buildRequest(indent + "", this.encoding));
                    if (flag == 0) {
                        break;
                    }
                    ++i;
                }

            }
        }
        // Unlike the four groups above, this loop runs without the flag, but a zero flag stops it
        // after the first link.
        List<EncryptingTask> ls = this.getLinks();
        int i = 0;
        while (i < ls.size()) {
            b.writeRawBytes(ls.get(i).encodeXML(indent + "", this.encoding));
            if (flag == 0) {
                break;
            }
            ++i;
        }
        List<DecryptingTask> ns = this.getNotes();
        int n = 0;
        while (true) {
            if (n < ns.size()) {
                b.writeRawBytes(ns.get(n).encodeXML(indent + "", this.encoding));
                ++n;
                // without the flag the first note ends the output and no terminator is written
                if (flag == 0) {
                    break;
                }
                continue;
            }
            // Reached only once every note has been written, or when there are no notes. Example:
            // flag zero, two links, no notes gives the declaration, the root, the first link only,
            // then this closing tag.
            b.writeOpenTag(strings[0]);
            break;
        }
        return b.getOutput();
    }

    /**
     * Precondition: node must have an owner document, because getOwnerDocument() is dereferenced
     * with either flag value. Each child element becomes one decoded object, and children are read
     * in document order.
     */
    public static XmlRoot parse(final Node node) throws XmlException {
        int flag = AbstractRequest.getFlag();
        XmlRoot xmlr = new XmlRoot();
        xmlr.setNode(node);
        // without the flag the children of the owner document are read instead of the node's
        Node source = node.getOwnerDocument();
        if (flag != 0) {
            // getXmlEncoding() is null when the document's declaration names no encoding; the
            // default is then kept.
            if (node.getOwnerDocument().getXmlEncoding() != null) {
                xmlr.encoding = node.getOwnerDocument().getXmlEncoding();
            }
            source = node;
        }
        NodeList nl = source.getChildNodes();
        int i = 0;
        // With a zero flag this loop never runs, so only the child-count check below applies, and
        // it checks the owner document's children.
        while (flag != 0 && i < nl.getLength()) {
            String localName = nl.item(i).getLocalName();
            // getLocalName() is null for text and comment nodes and for nodes built without
            // namespace support; these are skipped.
            if (localName != null) {
                // Names that match no entry are ignored. A second header child overwrites the
                // first, while every other type is appended, so duplicates are kept.
                if (localName.equals(strings[2])) {
                    Node headerNode = nl.item(i);
                    LogParams h2 = LogParams.decode(headerNode);
                    xmlr.setHeader(h2);
                } else if (nl.item(i).getLocalName().equals(strings[11])) {
                    VerifyingTask block = VerifyingTask.decode(nl.item(i));
                    xmlr.blocks.add(block);
                } else if (nl.item(i).getLocalName().equals(strings[9])) {
                    SigningTask frame = SigningTask.decode(nl.item(i));
                    xmlr.frames.add(frame);
                } else if (nl.item(i).getLocalName().equals(strings[12])) {
                    SignatureTaskList element = SignatureTaskList.decode(nl.item(i));
                    xmlr.elements.add(element);
                } else if (nl.item(i).getLocalName().equals(strings[1])) {
                    ItemList list = ItemList.fromNode(nl.item(i));
                    xmlr.items.add(list);
                } else if (nl.item(i).getLocalName().equals(strings[7])) {
                    EncryptingTask link = EncryptingTask.decode(nl.item(i));
                    xmlr.links.add(link);
                } else if (nl.item(i).getLocalName().equals(strings[10])) {
                    DecryptingTask note = DecryptingTask.decode(nl.item(i));
                    xmlr.notes.add(note);
                }
            }
            if (flag == 0) {
                break;
            }
            ++i;
        }
        // Only the total number of children is checked: a source whose children are all unknown or
        // text still parses into empty lists.
        if (nl.getLength() == 0) {
            throw new XmlException(strings[5]);
        }
        return xmlr;
    }

    public String getEncoding() {
        return this.encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void addFrame(SigningTask f) {
        this.frames.add(f);
    }

    public void addBlock(VerifyingTask block) {
        this.blocks.add(block);
    }

    public void addItem(ItemList list) {
        this.items.add(list);
    }

    public LogParams getHeader() {
        return this.header;
    }

    public void setHeader(LogParams header) {
        this.header = header;
    }

    /**
     * Returns the given exception unchanged.
     */
    private static XmlException passThrough(XmlException e) {
        return e;
    }

    // decodes the string table: length-prefixed parts, each character xored with a key and a 7-step mask
    static {
        // Thirteen slots, matching the indices 0 to 12 used in this class.
        String[] decoded = new String[13];
        int position = 0;
        String data = "";
        int dataLength = data.length();
        // The first part has a fixed length of 8 and no prefix. After that, each part is preceded
        // by one character whose code gives the part's length, and offset++ steps over it.
        char partLength = 8;
        int offset = -1;
        outer:
        while (true) {
            // The first data block uses key 49; the second block, read in stage 0, uses key 114.
            int key = 49;
            offset++;
            String part = data.substring(offset, offset + partLength);
            int stage = -1;
            while (true) {
                char[] c = part.toCharArray();
                int i = 0;
                do {
                    int mask;
                    // Example: index 9 gives 9 % 7 = 2, so mask 43, and with key 49 the character
                    // is xored with 49 ^ 43 = 26. With key 114 at index 0 it is 114 ^ 75 = 57.
                    switch (i % 7) {
                        case 0:
                            mask = 75;
                            break;
                        case 1:
                            mask = 100;
                            break;
                        case 2:
                            mask = 43;
                            break;
                        case 3:
                            mask = 105;
                            break;
                        case 4:
                            mask = 67;
                            break;
                        case 5:
                            mask = 81;
                            break;
                        default:
                            mask = 96;
                            break;
                    }
                    c[i] = (char) (c[i] ^ (key ^ mask));
                    i++;
                } while (i < c.length);

                // Interning makes every decoded string the shared canonical instance for its
                // value.
                String result = new String(c).intern();
                switch (stage) {
                    case 0:
                        decoded[position++] = result;
                        offset += partLength;
                        if (offset < dataLength) {
                            partLength = data.charAt(offset);
                            break;
                        }
                        // The table and TERMINATOR are published only after the second block is
                        // used up; TERMINATOR is the same entry toBytes writes as its closing tag.
                        strings = decoded;
                        TERMINATOR = strings[0];
                        break outer;
                    default:
                        decoded[position++] = result;
                        offset += partLength;
                        if (offset < dataLength) {
                            partLength = data.charAt(offset);
                            continue outer;
                        }
                        // Switches to the second block. Offset is reset to -1 so that the
                        // increment below lands on 0, and that block's first part has the fixed
                        // length 13.
                        data = "";
                        dataLength = data.length();
                        partLength = 13;
                        offset = -1;
                        break;
                }
                key = 114;
                offset++;
                part = data.substring(offset, offset + partLength);
                stage = 0;
            }
        }
    }
}
