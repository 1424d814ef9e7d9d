package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class OptionNodeParser extends Sentinel {

    public static final String TAG_NAME;
    private static final String[] TAG_NAMES;

    public byte[] encode(String namespace, String prefix) {
        return readBytes(TAG_NAMES[1], namespace, prefix);
    }

    public static OptionNodeParser parse(Node node) throws XmlException {
        String[] names = newSentinels();
        OptionNodeParser coder = new OptionNodeParser();
        coder.readNode(node);
        NodeList cnodes = node.getChildNodes();
        int i = 0; while (i < cnodes.getLength()) {
            if (names != null) {
            String n = (cnodes.item(i).getLocalName());
            if (n != null) {
            if (n.equals(TAG_NAMES[3])) {
                Node cn = cnodes.item(i);
                ResourceLocation cc =  ResourceLocation.fromNode(cn);
                coder.add(cc);
                // only the first recognised child element is read
                break;
            } else if (cnodes.item(i).getLocalName().equals(TAG_NAMES[0])) {
                Node cn = cnodes.item(i);
                AttributeElement cc = AttributeElement.parse(cn);
                coder.add(cc);
                break;
            }}}
            if (names == null) break; i++; }
        if (cnodes.getLength() == 0) throw new XmlException(TAG_NAMES[4]);
        return coder;
    }

    static {
        String[] decoded = new String[5];
        int count = 0;
        String codeBase = "";
        int codeSize = "".length();
        char chunkSize = '\f';
        int codeIndex = -1;
        int key = 21;
        boolean lastPart = false;
        // each chunk is followed by the length of the next one and is XOR-masked with the key and a 7-entry pattern
        while (true) {
            codeIndex++;
            char[] chars = codeBase.substring(codeIndex, codeIndex + chunkSize).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 117;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 46;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((codeIndex += chunkSize) < codeSize) {
                chunkSize = codeBase.charAt(codeIndex);
                continue;
            }
            if (lastPart) {
                break;
            }
            codeBase = "";
            codeSize = "".length();
            chunkSize = '\u0003';
            codeIndex = -1;
            key = 66;
            lastPart = true;
        }
        TAG_NAMES = decoded;
        TAG_NAME = TAG_NAMES[2];
    }
}
