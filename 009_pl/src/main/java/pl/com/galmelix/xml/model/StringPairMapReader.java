package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;

public class StringPairMapReader extends AbstractXmlNode {

    public static final String elementName;
    private HashMap<String, String> map = new HashMap<String, String>();
    private static final String[] names;

    // Decodes the class's string table.
    static {
        String[] table = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '$';
        int offset = -1;
        outer: while (true) {
            int seed = 26;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int key = seed;
                int checkEnd;
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (charCount <= position) {
                            String value = new String(chars).intern();
                            switch (currentStage) {
                                case 0:
                                    table[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        break;
                                    }
                                    names = table;
                                    elementName = StringPairMapReader.names[1];
                                    break outer;
                                default:
                                    table[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\u0007';
                                    offset = -1;
                                    break;
                            }
                            seed = 4;
                            offset++;
                            chunk = encoded.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int xorValue = key;
                    int index = position;
                    while (true) {
                        char ch = chars[index];
                        int mask;
                        switch (position % 7) {
                            case 0:
                                mask = 112;
                                break;
                            case 1:
                                mask = 87;
                                break;
                            case 2:
                                mask = 21;
                                break;
                            case 3:
                                mask = 47;
                                break;
                            case 4:
                                mask = 24;
                                break;
                            case 5:
                                mask = 56;
                                break;
                            default:
                                mask = 29;
                                break;
                        }
                        chars[index] = (char) (ch ^ (xorValue ^ mask));
                        position++;
                        if (key != 0) {
                            checkEnd = 1;
                            break;
                        }
                        xorValue = key;
                        index = key;
                    }
                }
            }
        }
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }

    public static StringPairMapReader parse(Node elementContent) throws Exception {
        boolean flag = Attribute.isFlagSet();
        StringPairMapReader result = new StringPairMapReader();
        if (elementContent.getLocalName().equals(names[2])) {
            HashMap contentsArray = new HashMap<>();
            NodeList nl = elementContent.getChildNodes();
            int i = 0;
            while (i < nl.getLength()) {
                Node child = nl.item(i);
                if (flag) {
                    return result;
                }
                String name = child.getLocalName();
                if (name != null && name.equals(names[3])) {
                    XmlEntry property = XmlEntry.fromNode(child);
                    contentsArray.put(property.getKey(), property.getValue());
                }
                i++;
                if (flag) {
                    break;
                }
            }
            result.setMap(contentsArray);
            return result;
        }
        throw new XmlException(names[0]);
    }
}
