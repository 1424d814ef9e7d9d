/*
 * Maps one XML element with a Header3 child and an AIList child, read from a DOM node by parse and
 * written back as bytes by serialize. The names it matches and writes come from a string table
 * decoded once in the static initializer, and tagName is one entry of that table. parse asks
 * RegistryElement.getRegistry() which of two child walks to run, and serialize has each child
 * serialize itself and splices the returned bytes in.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class ContentBlock extends NodeBase {
    /**
     * Assigned during class initialization from the decoded table; serialize writes this same
     * entry as its last tag.
     */
    public static final String tagName;
    protected Header3 header = null;
    protected AIList content = null;
    private static final String[] strings;

    // decodes the string table
    static {
        // The table has four slots and count grows by one per decoded chunk, so a fifth chunk
        // would throw ArrayIndexOutOfBoundsException.
        String[] decoded = new String[4];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        int chunkLength = 12;
        int position = -1;
        int key = 49;
        boolean lastSource = false;
        while (true) {
            position++;
            // position starts one before the chunk, so the increment above lands on its first
            // character; on later rounds the increment skips the length character read below.
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                // The mask cycles through seven values by character index and is XORed with the
                // pass key; XOR undoes itself, so applying the same mapping twice gives back the
                // input.
                switch (charIndex % 7) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 52;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 50;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // When characters remain, the one just past the chunk holds the next chunk's length,
            // and the next round's increment steps over it.
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            // lastSource allows exactly two passes, the second with its own key and starting
            // length.
            if (lastSource) {
                break;
            }
            source = "";
            sourceLength = "".length();
            chunkLength = 9;
            position = -1;
            key = 31;
            lastSource = true;
        }
        strings = decoded;
        tagName = strings[2];
    }

    public AIList getContent() {
        return this.content;
    }

    public void setContent(AIList content) {
        this.content = content;
    }

    public Header3 getHeader() {
        return this.header;
    }

    public void setHeader(Header3 header) {
        this.header = header;
    }

    public byte[] serialize(String prefix, String indent, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        // header and content are serialized with the same prefix, indent and encoding, and their
        // bytes go in unchanged between the opening and closing writes; both must be set or this
        // throws NullPointerException.
        xmlWriter.writePrefixed(String.valueOf(prefix) + strings[3], this.valid);
        xmlWriter.writeRawBytes(this.header.serialize(prefix, String.valueOf(indent), encoding));
        xmlWriter.writeRawBytes(this.content.serialize(prefix, String.valueOf(indent), encoding));
        xmlWriter.writeOpenTag(String.valueOf(prefix) + strings[2]);
        return xmlWriter.getOutput();
    }

    public static ContentBlock parse(Node node, int index) throws XmlEngineException {
        ContentBlock contentBlock = new ContentBlock();
        contentBlock.setNode(node);
        // The registry is read once before the walk, and a null result picks the branch below.
        NodeBase[] registry = RegistryElement.getRegistry();
        contentBlock.setIndex(index);
        NodeList childNodes = node.getChildNodes();
        int childIndex = 0;
        if (registry == null) {
            // without a registry the children are walked without bounds or null-name checks
            while (true) {
                if (childNodes.item(childIndex).getLocalName().equals(strings[0])) {
                    contentBlock.setContent(AIList.parse(childNodes.item(childIndex), index));
                }
                childIndex++;
            }
        }
        // Non-element DOM nodes such as text and comments have a null local name and are skipped.
        // A later match replaces an earlier one, so with two header children the last wins; for
        // children [text, header, content], index 0 is skipped, 1 sets header and 2 sets content.
        for (; childIndex < childNodes.getLength(); childIndex++) {
            if (childNodes.item(childIndex).getLocalName() == null) {
                continue;
            }
            if (childNodes.item(childIndex).getLocalName().equals(strings[0])) {
                contentBlock.setHeader(Header3.parse(childNodes.item(childIndex), index));
            }
            if (childNodes.item(childIndex).getLocalName().equals(strings[1])) {
                contentBlock.setContent(AIList.parse(childNodes.item(childIndex), index));
            }
        }
        // Children that never matched leave their fields null.
        return contentBlock;
    }
}
