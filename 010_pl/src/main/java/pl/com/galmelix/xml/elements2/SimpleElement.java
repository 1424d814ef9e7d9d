/*
 * Builds a four-entry string table in the static initializer by XOR-decoding length-prefixed
 * chunks from two sources in turn, then publishes it as names, with tagName set to its first
 * entry. The parse method creates an element, lets the inherited initFromNode read the node, then
 * adds a resource parsed from the first child whose local name equals names[3]. It throws an
 * XmlException carrying names[1] when the node has no children at all. The toBytes method hands
 * names[2] and both arguments to the inherited encodeElement.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class SimpleElement extends Resources {
    public static final String tagName;
    private static final String[] names;

    static {
        // Decodes the obfuscated string table.
        String[] stringArray = new String[4];
        // Next free slot in the four-entry table; each decoded chunk fills one slot.
        int n = 0;
        String data = "";
        int dataLength = data.length();
        // Used as a number: length of the first chunk. Later lengths are read from the character
        // just after each chunk.
        char chunkLength = '\n';
        int startIndex = -1;
        block2: while (true) {
            // Key for the first source; the second source uses 91.
            int xorKey = 85;
            int chunkStart = ++startIndex;
            String chunk = data.substring(chunkStart, chunkStart + chunkLength);
            int decodeMode = -1;
            while (true) {
                int accumulatedValue = decodeMode;
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int index = 0;
                // The loop alternates between a bounds check on index and decoding one character,
                // so it stops once index reaches length.
                boolean shouldContinue = length > 1;
                while (true) {
                    if (shouldContinue) {
                        if (length <= index) {
                            break;
                        }
                        shouldContinue = false;
                        continue;
                    }
                    char encryptedChar = chars[index];
                    int xorKeyValue = 0;
                    switch (index % 7) {
                        case 0: {
                            xorKeyValue = 'x' ^ xorKey;
                            break;
                        }

                        case 1: {
                            xorKeyValue = 'e' ^ xorKey;
                            break;
                        }

                        case 2: {
                            xorKeyValue = '\u0015' ^ xorKey;
                            break;
                        }

                        case 3: {
                            xorKeyValue = '>' ^ xorKey;
                            break;
                        }

                        case 4: {
                            xorKeyValue = '|' ^ xorKey;
                            break;
                        }

                        case 5: {
                            xorKeyValue = ']' ^ xorKey;
                            break;
                        }

                        default: {
                            xorKeyValue = 'r' ^ xorKey;
                            break;
                        }
                    }
                    // XOR with the same key undoes itself, so this yields the decoded character.
                    chars[index] = (char)(encryptedChar ^ xorKeyValue);
                    ++index;
                    if (xorKey != 0) {
                        shouldContinue = true;
                        continue;
                    }
                }
                String resultString = new String(chars).intern();
                // Holds the decodeMode captured at the start of this pass: -1 for the first
                // source, so it goes to default, and 0 for the second source.
                switch (accumulatedValue) {
                    case 0: {
                        stringArray[n++] = resultString;
                        if ((startIndex += chunkLength) < dataLength) {
                            chunkLength = data.charAt(startIndex);
                            break;
                        }
                        // The table is published only once the second source is used up.
                        names = stringArray;
                        tagName = names[0];
                        break block2;
                    }

                    default: {
                        stringArray[n++] = resultString;
                        if ((startIndex += chunkLength) < dataLength) {
                            chunkLength = data.charAt(startIndex);
                            continue block2;
                        }
                        // Switches to the second source. startIndex is set to -1 so that the
                        // increment at 433 starts at 0.
                        data = "";
                        dataLength = data.length();
                        chunkLength = '\n';
                        startIndex = -1;
                        break;
                    }
                }
                xorKey = 91;
                startIndex = startIndex + 1;
                chunk = data.substring(startIndex, startIndex + chunkLength);
                decodeMode = 0;
            }
        }
    }

    public byte[] toBytes(String text, String otherText) {
        return this.encodeElement(names[2], text, otherText);
    }

    public static SimpleElement parse(Node node) throws XmlException {
        SimpleElement simpleElement = new SimpleElement();
        simpleElement.initFromNode(node);
        // If this returns null, the loop below exits at once and no resource is added.
        String[] stringArray = StringTable.loadStrings();
        NodeList nodeList = node.getChildNodes();
        int n = 0;
        while (n < nodeList.getLength()) {
            if (stringArray == null) break;
            String localName = nodeList.item(n).getLocalName();
            // getLocalName is null for text and other non-element children, so those are skipped.
            if (localName != null && localName.equals(names[3])) {
                ResourceElement resourceElement = ResourceElement.parseResource(nodeList.item(n));
                simpleElement.addResource(resourceElement);
                // only the first matching child is read
                break;
            }
            ++n;
        }
        try {
            // Only an empty child list fails. A node whose children hold no match still returns an
            // element with no resource.
            if (nodeList.getLength() == 0) {
                throw new XmlException(names[1]);
            }
        }
        catch (XmlException xmlException) {
            throw rethrow(xmlException);
        }
        return simpleElement;
    }

    /**
     * Returns its argument unchanged, so the throw at 467 rethrows the same exception.
     */
    private static XmlException rethrow(XmlException exception) {
        return exception;
    }
}
