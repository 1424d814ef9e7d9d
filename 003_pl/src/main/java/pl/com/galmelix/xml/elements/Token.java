/*
 * Models a token element with two optional children: a PairedElement and a Note2. parse reads the
 * DOM children of a node and fills whichever parts match by local name. build writes an opening
 * element, then the encrypted PairedElement and the Note2 bytes, then the TAG constant.
 * AbstractRequest.checkFlag() is read in both: when non-zero, parse reads no children and build
 * leaves out the PairedElement.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Token extends XmlNodeHolder {
    private PairedElement first = null;
    private Note2 second = null;
    public static final String TAG;
    /**
     * Decoded element names and exception text; strings[2] is TAG, and it closes the output in
     * build.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[5];
        int count = 0;
        count = unpack("", 5, 80, decoded, count);
        // The second run resumes at the count returned by the first, so the table of five must
        // hold every chunk from both runs.
        count = unpack("", 11, 51, decoded, count);
        strings = decoded;
        TAG = strings[2];
    }

    // Decodes a packed run of length-prefixed chunks into the constant table.
    private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
        int length = packed.length();
        int chunkLength = firstLength;
        int index = 0;
        while (true) {
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int position = 0;
            do {
                // XOR with key ^ mask(position); for key 80 and position 7 the mask wraps to
                // mask(0) = 27.
                chars[position] = (char) (chars[position] ^ (key ^ mask(position)));
                position++;
            } while (position < chars.length);
            target[count++] = new String(chars).intern();
            index += chunkLength;
            if (index >= length) {
                return count;
            }
            // The char before each later chunk gives that chunk's length.
            chunkLength = packed.charAt(index);
            index++;
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 27;
            case 1:
                return 79;
            case 2:
                return 112;
            case 3:
                return 84;
            case 4:
                return 6;
            case 5:
                return 3;
            default:
                return 111;
        }
    }

    public byte[] build(String username, String password) {
        int flag = AbstractRequest.checkFlag();
        XmlWriter writer = new XmlWriter(username, password);
        // The opening element and the active field come first, ahead of either child.
        writer.writePrefixed(strings[1], active);
        if (flag == 0) {
            if (this.first != null) {
                // The PairedElement is only written when the flag is clear; the Note2 below is
                // written whenever it is set.
                writer.writeRawBytes(this.first.encrypt(username + "", password));
            }
        }
        if (this.second != null) {
            writer.writeRawBytes(this.second.build(username + "", password));
        }
        writer.writeOpenTag(strings[2]);
        return writer.getOutput();
    }

    public static Token parse(Node node) throws XmlException {
        Token token = new Token();
        // The node is stored before the children are examined, so it is already set when the empty
        // check below throws.
        token.setNode(node);
        int flag = AbstractRequest.checkFlag();
        NodeList list = node.getChildNodes();
        int i = 0;
        while (i < list.getLength()) {
            // A non-zero flag stops the scan before the first child, leaving both parts null.
            if (flag != 0) {
                break;
            }
            String name = list.item(i).getLocalName();
            // Nodes with no local name, such as text nodes, are passed over.
            if (name != null) {
                boolean typed = name.equals(strings[0]);
                if (typed) {
                    PairedElement paired = PairedElement.parse(list.item(i));
                    // If several children match, the last one read is kept; the same applies to
                    // the Note2 part.
                    token.setFirst(paired);
                } else {
                    typed = list.item(i).getLocalName().equals(strings[3]);
                    if (typed) {
                        Note2 note = Note2.parse(list.item(i));
                        token.setSecond(note);
                    }
                }
            }
            i++;
        }
        // The empty-node check runs only after the scan, so a childless node fails here whether or
        // not the flag was set.
        if (list.getLength() == 0) {
            throw new XmlException(strings[4]);
        }
        return token;
    }

    public PairedElement getFirst() {
        return this.first;
    }

    public void setFirst(PairedElement typed) {
        this.first = typed;
    }

    public Note2 getSecond() {
        return this.second;
    }

    public void setSecond(Note2 val) {
        this.second = val;
    }
}
