package pl.com.galmelix.xml.element.template;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class CompositeSignature extends NodeBase {
    private static int depth;
    private static final String[] STRINGS;
    public static final String NAMESPACE;

    private KeyInfo keyInfo;
    private DataPart dataPart;
    private SignedInfo signedInfo;

    static {
        setDepth(0);
        String[] strings = new String[6];
        int count = unpack("", '+', 51, strings, 0);
        unpack("", '\u000e', 123, strings, count);
        STRINGS = strings;
        NAMESPACE = STRINGS[4];
    }

    public CompositeSignature() {
        this.keyInfo = null;
        this.dataPart = null;
        this.signedInfo = null;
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
                return 19;
            case 1:
                return 11;
            case 2:
                return 29;
            case 3:
                return 111;
            case 4:
                return 54;
            case 5:
                return 1;
            default:
                return 61;
        }
    }

    public String getKeyInfoValue() {
        int i = getDepth();
        if (i == 0) {
            if (this.keyInfo == null) {
                return "";
            }
        }
        return this.keyInfo.getValue();
    }

    public void setKeyInfo(KeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    public String getDataPartValue() {
        int limit = getLimit();
        if (limit != 0) {
            if (this.dataPart == null) {
                return "";
            }
        }
        return this.dataPart.getValue();
    }

    public void setDataPart(DataPart dataPart) {
        this.dataPart = dataPart;
    }

    public String getSignedInfoValue() {
        int i = getLimit();
        if (i != 0) {
            if (this.signedInfo == null) {
                return "";
            }
        }
        return this.signedInfo.getValue();
    }

    public void setSignedInfo(SignedInfo signedInfo) {
        this.signedInfo = signedInfo;
    }

    public byte[] encode(String prefix, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
        int limit = getLimit();
        xmlWriter.writePrefixed(STRINGS[5], valid);
        if (limit != 0) {
            if (!(this.signedInfo == null)) {
                xmlWriter.writeRawBytes(this.signedInfo.encode(prefix, encoding));
            }
            if (!(this.keyInfo == null)) {
                xmlWriter.writeRawBytes(this.keyInfo.encode(prefix, encoding));
            }
        }
        if (!(this.dataPart == null)) {
            xmlWriter.writeRawBytes(this.dataPart.encode(prefix, encoding));
        }
        xmlWriter.writeOpenTag(STRINGS[4]);
        return xmlWriter.getOutput();
    }

    public static CompositeSignature fromNode(Node node) throws XmlEngineException {
        int limit = getLimit();
        CompositeSignature compositeSignature = new CompositeSignature();
        compositeSignature.setNode(node);
        int i = limit;
        NodeList childNodes = node.getChildNodes();
        int index = 0;
        // the child count is only checked before each child while the limit is set
        boolean checkBounds = i != 0;
        while (true) {
            child:
            {
                boolean matched;
                if (checkBounds) {
                    if (index < childNodes.getLength()) {
                        checkBounds = false;
                        continue;
                    }
                    matched = childNodes.getLength() != 0;
                    if (i != 0) {
                        if (!matched) {
                            throw new XmlEngineException(STRINGS[0]);
                        }
                        return compositeSignature;
                    }
                } else {
                    String localName = childNodes.item(index).getLocalName();
                    if (i != 0) {
                        if (localName == null) {
                            break child;
                        }
                        localName = childNodes.item(index).getLocalName();
                    }
                    matched = localName.equals(STRINGS[1]);
                }
                if (i != 0) {
                    if (matched) {
                        compositeSignature.setKeyInfo(KeyInfo.fromNode(childNodes.item(index)));
                        break child;
                    }
                    matched = childNodes.item(index).getLocalName().equals(STRINGS[2]);
                    if (matched) {
                        compositeSignature.setSignedInfo(SignedInfo.fromNode(childNodes.item(index)));
                        break child;
                    }
                    matched = childNodes.item(index).getLocalName().equals(STRINGS[3]);
                }
                if (matched) {
                    compositeSignature.setDataPart(DataPart.fromNode(childNodes.item(index)));
                }
            }
            index++;
            checkBounds = true;
        }
    }

    public static void setDepth(int i) {
        depth = i;
    }

    public static int getDepth() {
        return depth;
    }

    public static int getLimit() {
        return getDepth() == 0 ? 36 : 0;
    }
}
