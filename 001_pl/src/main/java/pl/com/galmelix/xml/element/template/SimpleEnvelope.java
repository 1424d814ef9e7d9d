package pl.com.galmelix.xml.element.template;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.SignerBase;

public class SimpleEnvelope extends SignerBase {
    private static final String[] STRINGS;
    public static final String KEY_TAG;

    static {
        String[] strings = new String[5];
        int count = unpack("", '\u0003', 41, strings, 0);
        unpack("", '*', 53, strings, count);
        STRINGS = strings;
        KEY_TAG = STRINGS[2];
    }

    public SimpleEnvelope() {
    }

    // Decodes the length-prefixed segments of a packed string table into target, starting at count.
    private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
        int position = 0;
        int length = firstLength;
        while (true) {
            char[] chars = packed.substring(position, position + length).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
                index++;
            } while (index < chars.length);
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return count;
            }
            length = packed.charAt(position);
            position++;
        }
    }

    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 48;
            case 1:
                return 75;
            case 2:
                return 104;
            case 3:
                return 106;
            case 4:
                return 121;
            case 5:
                return 40;
            default:
                return 75;
        }
    }

    public byte[] encode(String prefix, String encoding) {
        return buildMessage(STRINGS[1], prefix, encoding);
    }

    public static SimpleEnvelope fromNode(Node node) throws XmlException {
        int limit = CompositeSignature.getLimit();
        SimpleEnvelope simpleEnvelope = new SimpleEnvelope();
        simpleEnvelope.setNode(node);
        NodeList childNodes = node.getChildNodes();
        int index = 0;
        // the child count is only checked before each child while the limit is set
        boolean checkBounds = limit != 0;
        while (true) {
            child:
            {
                boolean matched = false;
                boolean finished;
                if (checkBounds) {
                    if (index < childNodes.getLength()) {
                        checkBounds = false;
                        continue;
                    }
                    finished = true;
                } else {
                    String localName = childNodes.item(index).getLocalName();
                    if (limit != 0) {
                        if (localName == null) {
                            break child;
                        }
                        localName = childNodes.item(index).getLocalName();
                    }
                    matched = localName.equals(STRINGS[0]);
                    finished = false;
                }
                while (true) {
                    if (finished) {
                        matched = childNodes.getLength() != 0;
                        if (limit != 0) {
                            if (!matched) {
                                throw new XmlEngineException(STRINGS[3]);
                            }
                            return simpleEnvelope;
                        }
                        finished = false;
                        continue;
                    }
                    if (limit != 0) {
                        if (matched) {
                            simpleEnvelope.setEncryptor(ResourceElement.parseResource(childNodes.item(index)));
                            finished = true;
                            continue;
                        }
                        matched = childNodes.item(index).getLocalName().equals(STRINGS[4]);
                    }
                    if (!matched) {
                        break;
                    }
                    simpleEnvelope.setSigner(BinaryResource.fromNode(childNodes.item(index)));
                    if (limit == 0) {
                        break;
                    }
                    finished = true;
                }
            }
            index++;
            checkBounds = true;
        }
    }
}
