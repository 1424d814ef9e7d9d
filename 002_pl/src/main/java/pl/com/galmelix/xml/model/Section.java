/*
 * Models a section element holding two lists, property items and envelope blocks, and converts it
 * between a DOM node and bytes. A static initializer decodes a private name table and sets the
 * public root tag from it. serialize writes a header line, the root tag, every item's bytes
 * followed by every block's bytes, and then calls writeOpenTag with the root tag, so items always
 * come before blocks in the output. parse walks the node's children and appends each one to the
 * list matching its local name. Both methods branch on whether Envelope.getEncoding() returns a
 * value.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Section element hosting property items and envelope blocks.
 */
public class Section extends XmlElement {

    /**
     * used section tag
     */
    public static String rootTag;

    /**
     * Property items of this section.
     */
    private ArrayList items = new ArrayList();

    /**
     * Envelope blocks of this section.
     */
    private ArrayList blocks = new ArrayList();

    /**
     * Entry 1 is the root tag, entries 2 and 4 build the header line in serialize, and entries 3
     * and 0 frame the parse error message.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        // Each segment of the packed input is cut out by its length, XORed character by character
        // with key ^ mask(j % 7), interned and stored in order, so at most 5 segments fit the
        // array.
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 5;
        int position = -1;
        int key = 78;
        boolean lastPart = false;
        while (true) {
            position++;
            // Skipping the length character before each cut is why position starts at -1; later
            // segment lengths come from the input itself.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // A second part, with its own first length of 24 and key 88, is processed once before
            // the loop stops.
            if (lastPart)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 24;
            position = -1;
            key = 88;
            lastPart = true;
        }
        strings = decoded;
        rootTag = strings[1];
    }

    /**
     *
     * @return blocks hosted by this section
     */
    public ArrayList getBlocks()
    {
        return blocks;
    }

    /**
     * The raw list is copied into an array of its exact size, so toArray fills and returns that
     * same array; an element that is not an Envelope makes toArray throw ArrayStoreException.
     */
    public Envelope[] getBlockArray()
    {
        Envelope[] result=new Envelope[blocks.size()];
        return (Envelope[]) blocks.toArray(result);
    }

    public void setBlocks(ArrayList blocks) {
        this.blocks = blocks;
    }

    /**
     *
     * @return items hosted by this section
     */
    public ArrayList getItems() {
        return items;
    }

    /**
     * Built the same way as getBlockArray; every call makes a new array from the current items.
     */
    public Property[] getItemArray()
    {
        Property[] result=new Property[items.size()];
        return (Property[]) items.toArray(result);
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }


    /**
     *
     * @param blockPrefix prefix passed on to the writer and the nested elements
     * @param encoding character (set) encoding like "UTF-8"
     * @return serialized section including its items and blocks
     */
    public byte[] serialize(String blockPrefix, String encoding)
    {
        XmlWriter writer = new XmlWriter(blockPrefix, encoding);
        String s = Envelope.getEncoding();

        // The header line is the text StringUtil.replace returns for entries 2 and 4 and the
        // encoding name, passed to writeText with true.
        writer.writeText(StringUtil.replace(strings[2], strings[4], encoding), true);

        writer.writePrefixed(rootTag, newLine);

        int blockIndex = 0;
        while (true) {
            // getItemArray() runs on each pass, so items are read from the list as it stands at
            // each step.
            if (blockIndex < getItemArray().length) {
                writer.writeRawBytes(getItemArray()[blockIndex].serialize(blockPrefix + "", encoding));
                blockIndex++;
                if (s == null)
                    break;
                continue;
            }
            // blockIndex is shared by both loops and is reset here, so the block loop starts at
            // its first element.
            blockIndex = 0;
            break;
        }

        while (true) {
            if (blockIndex < getBlockArray().length) {
                writer.writeRawBytes(getBlockArray()[blockIndex].serialize(blockPrefix + "", encoding));
                blockIndex++;
                if (s == null)
                    break;
                continue;
            }
            // The closing writeOpenTag call runs only once all blocks have been written, and only
            // when Envelope.getEncoding() returns a value; with no encoding, the item loop and the
            // block loop each write at most one element and no closing call is made.
            writer.writeOpenTag(rootTag);
            break;
        }

        return writer.getOutput();
    }

    /**
     * Uses initFromNode, not setNode, to record the node, then adds each matching child to blocks
     * or items in document order; repeated children are all kept. Any exception is rethrown as an
     * XmlException built from entries 3 and 0 around the root tag.
     */
    public static Section parse(Node node)
            throws XmlException
    {
        String s = Envelope.getEncoding();
        try {
            Section result=new Section();
            result.initFromNode(node);

            NodeList kidList=node.getChildNodes();
            int i = 0;
            do {
                if (i >= kidList.getLength())
                    return result;

                // Nodes without a local name are skipped. A local name equal to Envelope.namespace
                // makes an Envelope block, one equal to Property.tagName makes an item, and any
                // other child is ignored.
                processing: {
                    String kid = kidList.item(i).getLocalName();
                    if (s != null) {
                        if (kid == null)
                            break processing;
                        kid = kidList.item(i).getLocalName();
                    }

                    boolean matches = kid.equals(Envelope.namespace);
                    if (s != null) {
                        if (matches) {
                            result.getBlocks().add(Envelope.parse(kidList.item(i)));
                            break processing;
                        }
                        // Reading Property.tagName runs Property's static initializer first, so
                        // the name is set before it is compared.
                        matches = kidList.item(i).getLocalName().equals(Property.tagName);
                    }

                    if (matches)
                        result.getItems().add(Property.parse(kidList.item(i)));
                }
                i++;
            } while (s != null);
            return result;
        } catch (Exception e) {
            throw new XmlException(strings[3] + rootTag + strings[0]);
        }
    }
}
