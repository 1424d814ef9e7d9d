/*
 * Turns an envelope element into bytes and back, holding a signer or encryptor resource from
 * SignerBase plus an Entry kept as the encoder. encode writes the signer's bytes when the shared
 * limit is nonzero and a signer exists, otherwise the encryptor's bytes, then the Entry. It then
 * advances the static depth in CompositeSignature, which every later getLimit call reads, so one
 * encode changes how this and the other envelope classes behave afterwards. fromNode walks the DOM
 * children and hands each one to a parser chosen by its local name.
 */
package pl.com.galmelix.xml.element.template;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.SignerBase;

public class SecureEnvelope extends SignerBase {
    /**
     * Built once by the static block. Entry 1 is the element's tag, 0 its prefixed opening, 2 the
     * parse error message, and 3 and 4 the child names for the signer and encryptor.
     */
    private static final String[] STRINGS;
    public static final String TAG_NAME;

    /**
     * encode calls this without a null check, so it must be set before encoding.
     */
    private Entry encoder;

    static {
        String[] strings = new String[5];
        // The second call starts at the count the first returns, so both tables share the one
        // five-slot array.
        int count = unpack("", '\r', 31, strings, 0);
        unpack("", '\f', 16, strings, count);
        STRINGS = strings;
        TAG_NAME = STRINGS[1];
    }

    public SecureEnvelope() {
        this.encoder = null;
    }

    // Decodes the length-prefixed segments of a packed string table into target, starting at count.
    private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
        int position = 0;
        int length = firstLength;
        while (true) {
            char[] chars = packed.substring(position, position + length).toCharArray();
            int index = 0;
            do {
                // The key is XORed with a mask that repeats every seven characters, so equal
                // characters decode by position. For example, index 8 uses mask(1)=123, and 31^123
                // gives 100.
                chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
                index++;
            } while (index < chars.length);
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return count;
            }
            // Each later segment's length is stored as one char ahead of it.
            length = packed.charAt(position);
            position++;
        }
    }

    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 107;
            case 1:
                return 123;
            case 2:
                return 76;
            case 3:
                return 105;
            case 4:
                return 104;
            case 5:
                return 102;
            default:
                return 123;
        }
    }

    public byte[] encode(String prefix, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
        // The limit is 36 while depth is 0, and 0 once any encode has raised the depth.
        int limit = CompositeSignature.getLimit();
        boolean signed = false;

        if (limit != 0) {
            // With a zero limit, neither the prefixed opening nor the signer is written.
            xmlWriter.writePrefixed(STRINGS[0], valid);
            if (!(getSigner() == null)) {
                xmlWriter.writeRawBytes(getSigner().serialize(String.valueOf(prefix), encoding));
                signed = true;
            }
        }
        // without a signer the encryptor's output is written instead
        if (!signed) {
            xmlWriter.writeRawBytes(getEncryptor().loadBytes(String.valueOf(prefix), encoding));
        }
        xmlWriter.writeRawBytes(this.encoder.encode(String.valueOf(prefix), encoding));
        xmlWriter.writeOpenTag(STRINGS[1]);
        byte[] bytes = xmlWriter.getOutput();
        if (!NodeBase.isLocked()) {
            // A limit of 36 makes depth 37 and a limit of 0 makes it 1, so after the first
            // unlocked encode getLimit stays 0.
            CompositeSignature.setDepth(limit + 1);
        }
        return bytes;
    }

    public static SecureEnvelope fromNode(Node node) throws XmlException {
        int depth = CompositeSignature.getDepth();
        SecureEnvelope secureEnvelope = new SecureEnvelope();
        secureEnvelope.setNode(node);
        NodeList childNodes = node.getChildNodes();
        int index = 0;
        // the child count is only checked before each child while the depth is 0
        boolean checkBounds = depth == 0;
        while (true) {
            child:
            {
                boolean matched;
                if (checkBounds) {
                    // Continuing re-enters the block with checkBounds false, so the same index is
                    // now read as a child.
                    if (index < childNodes.getLength()) {
                        checkBounds = false;
                        continue;
                    }
                    // Reached once index equals the child count. At depth 0, an element with no
                    // children throws, and any other returns the built envelope.
                    matched = childNodes.getLength() != 0;
                    if (depth == 0) {
                        if (!matched) {
                            throw new XmlEngineException(STRINGS[2]);
                        }
                        return secureEnvelope;
                    }
                } else {
                    String localName = childNodes.item(index).getLocalName();
                    if (depth == 0) {
                        // Nodes without a local name, such as text nodes in DOM, are skipped.
                        if (localName == null) {
                            break child;
                        }
                        localName = childNodes.item(index).getLocalName();
                    }
                    matched = localName.equals(STRINGS[4]);
                }
                // Names are tried as encryptor, then signer, then encoder. A repeated child
                // replaces the earlier one through its setter.
                if (depth == 0) {
                    if (matched) {
                        secureEnvelope.setEncryptor(ResourceElement.parseResource(childNodes.item(index)));
                        break child;
                    }
                    matched = childNodes.item(index).getLocalName().equals(STRINGS[3]);
                    if (matched) {
                        secureEnvelope.setSigner(BinaryResource.fromNode(childNodes.item(index)));
                        break child;
                    }
                    matched = childNodes.item(index).getLocalName().equals(STRINGS[1]);
                }
                if (matched) {
                    secureEnvelope.setEncoder(Entry.fromNode(childNodes.item(index)));
                }
            }
            index++;
            checkBounds = true;
        }
    }

    public Entry getEncoder() {
        return this.encoder;
    }

    public void setEncoder(Entry entry) {
        this.encoder = entry;
    }
}
