/*
 * Reads a DOM node into a SignerBase subclass. parse records the node, scans its children by local
 * name and attaches the first match, either as a ResourceElement through setEncryptor or as a
 * BinaryResource through setSigner. The element names, tagName and the exception message all come
 * from lookupNames, which the static initializer fills once before any other use.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class SignatureInfoReader extends SignerBase {
    
    public static final String tagName;
    private static final String[] lookupNames;
    
    // Decodes the lookup strings: each chunk is prefixed by its length and xored with a key and a 7-step mask.
    static {
        // lookupIndex advances once per decoded chunk, so the two blocks together may yield at
        // most five chunks before this array overflows.
        String[] lookupDecoded = new String[5];
        int lookupIndex = 0;
        String lookupEncoded = "";
        int lookupLimit = "".length();
        char lookupChunkSize = '\f';
        int lookupAnchor = -1;
        int lookupKey = 1;
        boolean lookupSecondPart = false;
        while (true) {
            lookupAnchor++;
            // The anchor sits on a chunk's length character, so the increment skips it: with a
            // size of 12 and an anchor of -1, the chunk is characters 0 through 11.
            char[] lookupChars = lookupEncoded.substring(lookupAnchor, lookupAnchor + lookupChunkSize).toCharArray();
            int lookupCharIndex = 0;
            do {
                int lookupMask;
                switch (lookupCharIndex % 7) {
                    case 0:
                        lookupMask = 66;
                        break;
                    case 1:
                        lookupMask = 94;
                        break;
                    case 2:
                        lookupMask = 31;
                        break;
                    case 3:
                        lookupMask = 72;
                        break;
                    case 4:
                        lookupMask = 64;
                        break;
                    case 5:
                        lookupMask = 104;
                        break;
                    default:
                        lookupMask = 65;
                        break;
                }
                // The mask cycles with the character index, so index 8 takes case 1 (8 % 7), and
                // with key 1 the character is xored with 94 ^ 1 = 95.
                lookupChars[lookupCharIndex] = (char) (lookupChars[lookupCharIndex] ^ (lookupKey ^ lookupMask));
                lookupCharIndex++;
            } while (lookupCharIndex < lookupChars.length);
            lookupDecoded[lookupIndex++] = new String(lookupChars).intern();
            // After the chunk, the anchor lands on the next length character; a block ends once
            // the anchor reaches its limit.
            if ((lookupAnchor += lookupChunkSize) < lookupLimit) {
                lookupChunkSize = lookupEncoded.charAt(lookupAnchor);
                continue;
            }
            if (lookupSecondPart) {
                break;
            }
            // the second block has its own first chunk size and key
            lookupEncoded = "";
            lookupLimit = "".length();
            lookupChunkSize = '\n';
            lookupAnchor = -1;
            lookupKey = 23;
            lookupSecondPart = true;
        }
        lookupNames = lookupDecoded;
        tagName = lookupNames[1];
    }
    
    public byte[] transform(String input, String key) {
        // Uses table entry 3, which is not one of the entries parse compares child names against.
        return buildMessage(lookupNames[3], input, key);
    }
    
    public static SignatureInfoReader parse(Node node) throws XmlException {
        SignatureInfoReader reader = new SignatureInfoReader();
        reader.setNode(node);
        NodeList childNodes = node.getChildNodes();
        // only the first recognised child element is read
        for (int index = 0; index < childNodes.getLength(); index++) {
            // Text and comment children have no local name and are skipped.
            String localName = childNodes.item(index).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(lookupNames[4])) {
                ResourceElement lookupChild = ResourceElement.parseResource(childNodes.item(index));
                reader.setEncryptor(lookupChild);
                break;
            }
            if (localName.equals(lookupNames[0])) {
                BinaryResource lookupResource = BinaryResource.fromNode(childNodes.item(index));
                reader.setSigner(lookupResource);
                break;
            }
        }
        // A node that has children but none that match still returns a reader with neither an
        // encryptor nor a signer set.
        if (childNodes.getLength() == 0) {
            throw new XmlEngineException(lookupNames[2]);
        }
        return reader;
    }
    
}
