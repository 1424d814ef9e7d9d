package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class Document2 extends XmlNodeHolder {
    public static final String VALUE;
    private GroupElement header;
    private Attributes2 body;
    private Footer footer;
    private Variables meta;
    private ArrayList<ConfigSection> items = new ArrayList();
    private static final String[] STRINGS;

    static {
        // Decodes the obfuscated string table.
        String[] strings = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0011';
        int salt = 34;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 68;
                        break;
                    case 5:
                        mask = 94;
                        break;
                    default:
                        mask = 90;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (salt ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000e';
            pos = -1;
            salt = 77;
            lastPart = true;
        }
        STRINGS = strings;
        VALUE = STRINGS[4];
    }

    public GroupElement getHeader() {
        return this.header;
    }

    public void setHeader(GroupElement header) {
        this.header = header;
    }

    public Attributes2 getBody() {
        return this.body;
    }

    public void setBody(Attributes2 body) {
        this.body = body;
    }

    public Footer getFooter() {
        return this.footer;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    public Variables getMeta() {
        return this.meta;
    }

    public void setMeta(Variables meta) {
        this.meta = meta;
    }

    public ArrayList<ConfigSection> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<ConfigSection> items) {
        this.items = items;
    }

    public static Document2 parse(Node node) throws Exception {
        Document2 doc = new Document2();
        XmlNodeHolder[] vars = ElementParser.getHolders();
        ArrayList<ConfigSection> list = new ArrayList();

        if (vars == null) {
            try {
                if (!node.getLocalName().equals(STRINGS[7])) {
                    throw new XmlException(STRINGS[2]);
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }
        }

        NodeList nodeList = node.getChildNodes();
        int i = 0;
        while (i < nodeList.getLength()) {
            String str = nodeList.item(i).getLocalName();
            scan:
            while (true) {
                if (vars == null) {
                    if (str == null) {
                        break;
                    }
                    str = nodeList.item(i).getLocalName();
                }
                boolean equals = str.equals(STRINGS[8]);
                if (vars == null) {
                    if (equals) {
                        Attributes2 attributes = Attributes2.parse(nodeList.item(i));
                        doc.setBody(attributes);
                        break;
                    }
                    equals = nodeList.item(i).getLocalName().equals(STRINGS[5]);
                    if (equals) {
                        Footer footer = Footer.parse(nodeList.item(i));
                        doc.setFooter(footer);
                        break;
                    }
                    equals = nodeList.item(i).getLocalName().equals(STRINGS[6]);
                    if (equals) {
                        GroupElement group = GroupElement.parse(nodeList.item(i));
                        doc.setHeader(group);
                        break;
                    }
                    equals = nodeList.item(i).getLocalName().equals(STRINGS[0]);
                    if (equals) {
                        Variables variables = Variables.parse(nodeList.item(i));
                        doc.setMeta(variables);
                        break;
                    }
                    equals = nodeList.item(i).getLocalName().equals(STRINGS[1]);
                }
                if (!equals) {
                    break;
                }
                // Collects the section entries nested in this element
                NodeList childNodes = nodeList.item(i).getChildNodes();
                int j = 0;
                while (j < childNodes.getLength()) {
                    str = childNodes.item(j).getLocalName();
                    if (vars != null) {
                        continue scan;
                    }
                    if (str != null && childNodes.item(j).getLocalName().equals(STRINGS[3])) {
                        ConfigSection section = ConfigSection.parse(childNodes.item(j));
                        list.add(section);
                    }
                    j++;
                }
                doc.setItems(list);
                break;
            }
            i++;
            if (vars != null) {
                return doc;
            }
        }
        return doc;
    }

    private static Exception wrapException(Exception exception) {
        return (exception);
    }
}
