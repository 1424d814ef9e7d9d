package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class AttributeMap3 extends XmlNodeBase {
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        outer: while (true) {
            int key = 124;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int savedMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int round = key;
                int ready;
                if (charCount <= 1) {
                    ready = 0;
                } else {
                    ready = 1;
                }
                while (true) {
                    if (ready != 0) {
                        int savedLimit = limit;
                        char[] savedBuffer = buffer;
                        int savedRound = round;
                        limit = savedLimit;
                        if (savedLimit <= index) {
                            String value = new String(buffer).intern();
                            int finalLimit = limit;
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(pos);
                                        break;
                                    }
                                    strings = decoded;
                                    keyName = AttributeMap3.strings[3];
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(pos);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '7';
                                    pos = -1;
                                    break;
                            }
                            key = 48;
                            pos++;
                            chunk = encoded.substring(pos, pos + chunkLength);
                            mode = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int xorKey = round;
                    char[] target = buffer;
                    int position = index;
                    while (true) {
                        char[] targetChars = target;
                        int targetIndex = position;
                        int currentKey = xorKey;
                        char original = target[position];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 91;
                                break;
                            case 1:
                                salt = 2;
                                break;
                            case 2:
                                salt = 120;
                                break;
                            case 3:
                                salt = 121;
                                break;
                            case 4:
                                salt = 83;
                                break;
                            case 5:
                                salt = 124;
                                break;
                            default:
                                salt = 118;
                                break;
                        }
                        targetChars[targetIndex] = (char) (original ^ (currentKey ^ salt));
                        index++;
                        if (round != 0) {
                            ready = 1;
                            break;
                        }
                        xorKey = round;
                        target = buffer;
                        position = round;
                    }
                }
            }
        }
    }

    public static final String keyName;

    private HashMap<String, String> values;

    {
        values = new HashMap<>();
    }

    public HashMap<String, String> getValues() {
        return values;
    }

    public void setValues(HashMap<String, String> values) {
        this.values = values;
    }

    public static AttributeMap3 parse(Node node) throws Exception {
        XmlNodeBase[] genericSiblings = XmlNodeBase.getRegistry();

        if(node.getLocalName().equals(strings[1])) {
            AttributeMap3 result = new AttributeMap3();
            HashMap<String, String> map = new HashMap<>();
            NodeList list = node.getChildNodes();
            for(int j = 0; j < list.getLength(); j++) {
                Node childNode = list.item(j);
                String localName = childNode.getLocalName();
                if (localName != null && localName.equals(strings[0])) {
                    XmlEntry pair = XmlEntry.fromNode(childNode);
                    map.put(pair.getKey(), pair.getValue());
                }
            }
            result.setValues(map);
            return result;
        }
        throw new XmlException(strings[2]);
    }
}
