package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;

public class StringList3 extends AbstractXmlNode {
    public static final String ELEMENT_NAME;
    private ArrayList<String> values;
    private static final String[] names;

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public static StringList3 parseStringList(Node node) throws Exception {
        boolean enabled = Flags.isEnabled();
        if (node.getLocalName().equals(names[2])) {
            StringList3 result = new StringList3();
            ArrayList list = new ArrayList();
            NodeList childNodes = node.getChildNodes();

            for (int i = 0; i < childNodes.getLength(); ++i) {
                Node child = childNodes.item(i);
                try {
                    // With the flag cleared the element is returned without its values.
                    if (!enabled) {
                        return result;
                    }

                    if (child.getLocalName() != null && child.getLocalName().equals(names[0])) {
                        list.add(XmlEntry.fromNode(child).getValue());
                    }
                } catch (Exception e) {
                    throw wrapException(e);
                }
            }

            result.setValues(list);
            return result;
        } else {
            throw new XmlException(names[3]);
        }
    }

    private static Exception wrapException(Exception e) {
        return e;
    }

    // Decodes the string table.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0003';
        int pos = -1;

        outer:
        while (true) {
            int key = 47;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;

            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 63;
                            break;
                        case 1:
                            mask = 35;
                            break;
                        case 2:
                            mask = 64;
                            break;
                        case 3:
                            mask = 98;
                            break;
                        case 4:
                            mask = 27;
                            break;
                        case 5:
                            mask = 126;
                            break;
                        default:
                            mask = 74;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);

                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        names = decoded;
                        ELEMENT_NAME = names[1];
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0018';
                        pos = -1;
                        break;
                }

                key = 126;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }
}
