package pl.com.galmelix.xml.element3;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends XmlNodeHolder {
    public static final String ROOT_TAG;

    private String name = "";
    private ArrayList<XadesSignature> items = new ArrayList<XadesSignature>();

    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\n';
        int position = -1;
        int seed = 77;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 121;
                        break;
                    case 1:
                        key = 119;
                        break;
                    case 2:
                        key = 52;
                        break;
                    case 3:
                        key = 109;
                        break;
                    case 4:
                        key = 91;
                        break;
                    case 5:
                        key = 79;
                        break;
                    default:
                        key = 21;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u000f';
            position = -1;
            seed = 91;
            lastPart = true;
        }
        strings = decoded;
        ROOT_TAG = strings[0];
    }

    public ArrayList<XadesSignature> getItems() {
        return items;
    }

    public void setItems(ArrayList<XadesSignature> items) {
        this.items = items;
    }

    /**
     * Zwraca obiekt Section zbudowany z węzła (lub rzuca wyjątek gdy sekcja
     * nie zawiera żadnej pozycji).
     */
    public static Section fromNode(Node node) throws Exception {
        int mode = AbstractEncryptor.getMode();
        Section section = new Section();
        section.setNode(node);

        NamedNodeMap attribs = node.getAttributes();
        Node item = attribs.getNamedItem(strings[3]);
        Node container = item;
        if (mode != 0) {
            if (item != null) {
                section.setName(attribs.getNamedItem(strings[2]).getNodeValue());
            }
            container = node;
        }

        NodeList children = container.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            if (mode == 0) {
                break;
            }
            String local = children.item(i).getLocalName();
            if (local == null) {
                continue;
            }
            if (local.equals(strings[7])) {
                XadesSignature item_ = XadesSignature.parseSignature(children.item(i));
                section.getItems().add(item_);
            }

        }

        if (mode != 0 && section.getItems().size() == 0) {
            throw new Exception(strings[4]);
        }

        return section;
    }

    public byte[] serialize(String intendKey, String intendntValue) {
        XmlWriter x = new XmlWriter(intendKey, intendntValue);
        int state = AbstractEncryptor.getState();

        x.writeText(StringUtil.replace(strings[1], strings[6], intendntValue), true);
        x.writeIndented(strings[5]);

        if (state == 0) {
            if (this.name != null) {
                x.writeAttribute(strings[2], this.name);
            }
            x.writeBlankLine(true);
        }

        if (this.items.size() > 0) {
            for (int i = 0; i < this.items.size(); i++) {
                x.writeRawBytes(this.items.get(i).sign(intendKey + "", intendntValue));

                if (state != 0) {
                    return x.getOutput();
                }
            }
        }

        x.writeOpenTag(strings[0]);

        return x.getOutput();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
