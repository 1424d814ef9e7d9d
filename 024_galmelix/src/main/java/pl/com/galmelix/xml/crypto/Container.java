/*
 * Builds a container element from a DOM node and writes it back out as bytes. `parse` walks the
 * node's children and hands each one with a recognised local name to the matching child parser
 * (`Signature2`, `RawElement`, `Block2` or `HexElement`). Each result is stored in its typed field
 * and also appended to `childArray` in document order. `serialize` later reads only `childArray`,
 * so the order of output follows the order of the parsed document. Element names come from the
 * `nodeNames` table, which is filled in the static initializer before any method can run.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Container extends XmlNodeBase {

    /**
     * Set from the last slot of `nodeNames` during class loading, and passed to `writeOpenTag` at
     * the end of `serialize`.
     */
    public static final String TAG_NAME;

    private HexElement hexElement = null;
    private Block2 comment = null;
    private Signature2 signature = null;
    private RawElement cdata = null;
    /**
     * Has four slots and is filled only by `parse`; the setters change the typed fields but not
     * this array, so a child supplied only through a setter is not written by `serialize`.
     */
    private Object[] childArray = new Object[4];
    private static final String[] nodeNames;
    // the names are stored encoded in two packed strings and decoded once when the class loads
    static {
        // Seven slots; each decoded part fills the next one, and the block's indexes 0 to 6 all
        // refer into this array.
        final String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int partLength = 19;
        int mask = 95;
        boolean secondPart = false;
        // Starting at -1 lets the increment at the top of each pass land on index 0 the first
        // time, and skip the length character on later passes.
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + partLength), mask);
            pos += partLength;
            if (pos < packedLength) {
                // The character that follows a part holds the length of the next part as its code
                // value.
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Once the first string is used up, the loop switches to the second string with its
            // own starting length and mask; when the second string runs out, the loop ends.
            packed = "";
            packedLength = "".length();
            partLength = 11;
            mask = 98;
            secondPart = true;
            pos = -1;
        }
        nodeNames = decoded;
        TAG_NAME = nodeNames[6];
    }

    /**
     * Each character is XORed with `mask ^ keyPart`, where `keyPart` repeats every seven
     * positions; for example, at i = 8 the case is 8 % 7 = 1, so `keyPart` is 105, and with mask
     * 95 the character is XORed with 95 ^ 105 = 54.
     */
    private static String decode(final String part, final int mask) {
        final char[] chars = part.toCharArray();
        int i = 0;
        do {
            final int keyPart;
            switch (i % 7) {
                case 0:
                    keyPart = 25;
                    break;
                case 1:
                    keyPart = 105;
                    break;
                case 2:
                    keyPart = 89;
                    break;
                case 3:
                    keyPart = 42;
                    break;
                case 4:
                    keyPart = 79;
                    break;
                case 5:
                    keyPart = 38;
                    break;
                default:
                    keyPart = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (mask ^ keyPart));
            i++;
        } while (i < chars.length);
        // Interned, so equal names share one `String` instance.
        return new String(chars).intern();
    }

    public void setCdata(final RawElement cData) {
        this.cdata = cData;
    }

    public Block2 getComment() {
        return comment;
    }

    public void setComment(final Block2 comment) {
        this.comment = comment;
    }

    public Object[] getChildArray() {
        return childArray;
    }

    public Signature2 getSignature() {
        return signature;
    }

    public void setSignature(final Signature2 signature) {
        this.signature = signature;
    }

    public RawElement getCdata() {
        return cdata;
    }

    public HexElement getHexElement() {
        return hexElement;
    }

    public void setHexElement(final HexElement akey) {
        this.hexElement = akey;
    }

    /**
     * The writer receives `key` and `namespace`, and the same pair is passed down to every child
     * so each can produce its own bytes.
     */
    public byte[] serialize(final String key, final String namespace) {
        final XmlWriter wr = new XmlWriter(key, namespace);
        wr.writePrefixed(nodeNames[0], valid);
        for (int i = 0; i < this.childArray.length; i++) {
            if (childArray[i] != null) {
                // Matches on the exact class name, so an instance of a subclass of these types
                // matches none of the four checks and is skipped.
                final boolean isHex = childArray[i].getClass().getName().equals(HexElement.class.getName());
                if (isHex) {
                    final byte[] data = ((HexElement) this.childArray[i]).decodeBytes(key, namespace);
                    wr.writeRawBytes(data);
                    continue;
                }
                final boolean isBlock = childArray[i].getClass().getName().equals(Block2.class.getName());
                if (isBlock) {
                    final byte[] data = ((Block2) this.childArray[i]).serialize(key, namespace);
                    wr.writeRawBytes(data);
                    continue;
                }
                final boolean isSign = childArray[i].getClass().getName().equals(Signature2.class.getName());
                if (isSign) {
                    final byte[] data = ((Signature2) this.childArray[i]).serialize(key, namespace);
                    wr.writeRawBytes(data);
                    continue;
                }
                final boolean isCdata = childArray[i].getClass().getName().equals(RawElement.class.getName());
                if (isCdata) {
                    final byte[] data = ((RawElement) this.childArray[i]).decodeBytes(key, namespace);
                    wr.writeRawBytes(data);
                }
            }
        }
        // This runs after all the child bytes are written, so `TAG_NAME` comes last in the output.
        wr.writeOpenTag(TAG_NAME);
        return wr.getOutput();
    }

    /**
     * Children are kept in the order they appear in the document, and elements with unknown names
     * are ignored.
     */
    public static Container parse(final Node n) throws XmlException {
        final Container result = new Container();
        result.setNode(n);
        // Advances only for recognised names; a fifth recognised child would overrun the four-slot
        // array and throw `ArrayIndexOutOfBoundsException`. A repeated name replaces the typed
        // field but still takes a new slot.
        int counter = 0;
        final NodeList children = n.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final String name = children.item(i).getLocalName();
            // Text and comment nodes have no local name, so they are skipped here.
            if (name == null) {
                continue;
            }
            if (name.equals(nodeNames[5])) {
                final Signature2 child = Signature2.parse(children.item(i));
                result.setSignature(child);
                result.childArray[counter] = child;
                counter++;
            } else if (children.item(i).getLocalName().equals(nodeNames[4])) {
                final RawElement raw = RawElement.parseElement(children.item(i));
                result.setCdata(raw);
                result.childArray[counter] = raw;
                counter++;
            } else if (children.item(i).getLocalName().equals(nodeNames[3])) {
                final Block2 comment = Block2.parse(children.item(i));
                result.setComment(comment);
                result.childArray[counter] = comment;
                counter++;
            } else if (children.item(i).getLocalName().equals(nodeNames[1])) {
                final HexElement child = HexElement.parseElement(children.item(i));
                result.setHexElement(child);
                result.childArray[counter] = child;
                counter++;
            }
        }
        // Checked after the loop against the raw child count, so a node whose only child is
        // whitespace text passes even if no child was recognised.
        if (children.getLength() == 0) {
            throw new XmlException(nodeNames[2]);
        }
        return result;
    }

} // class
