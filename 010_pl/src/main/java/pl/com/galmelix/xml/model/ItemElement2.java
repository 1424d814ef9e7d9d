package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.FooterElement;
import pl.com.galmelix.xml.element2.Layout;
import pl.com.galmelix.xml.elements2.Resources;

public class ItemElement2 extends XmlNodeBase {
    public static final String closingTag;
    private String name = strings[10];
    private String value = null;
    private String label = null;
    private Layout item = null;
    private FooterElement extra;
    public static final int MODE_PLAIN = 0;
    public static final int MODE_NAMESPACED = 1;
    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[12];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0002';
        int position = -1;
        int key = 115;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 100;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 96;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 38;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
            } else if (!secondBlock) {
                data = "";
                dataLength = data.length();
                partLength = '\u0006';
                position = -1;
                key = 3;
                secondBlock = true;
            } else {
                break;
            }
        }
        strings = decoded;
        closingTag = strings[5];
    }

    public String getName() {
        return this.name;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String newValue) {
        this.value = newValue;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String newLabel) {
        this.label = newLabel;
    }

    public Layout getItem() {
        return this.item;
    }

    public void setItem(Layout newItem) {
        this.item = newItem;
    }

    public FooterElement getExtra() {
        return this.extra;
    }

    public void setExtra(FooterElement newExtra) {
        this.extra = newExtra;
    }

    // Using this.name as a prefix here.
    public byte[] toBytes(String namespace, String baseNs) {
        XmlWriter xw = new XmlWriter(namespace, baseNs);
        XmlElement[] _classInit = Registry.getFlags();

        byte[] bytes = null;

        String closingTag = strings[9];

        xw.writeIndented(this.name + strings[8]);

        if (_classInit == null) {
            if (this.name.length() > 0) {
                closingTag = closingTag + "" + this.name.substring(0, this.name.length() - 1);
            }

            xw.writeAttribute(closingTag, strings[2]);
        }

        if (_classInit == null) {
            if (this.value != null) {
                xw.writeAttribute(strings[4], this.value);
            }
        }

        if (_classInit == null) {
            if (this.label != null) {
                xw.writeAttribute(strings[11], this.label);
            }
        } else if (this.name != null) {
            xw.writeAttribute(strings[11], this.label);
        }

        /**
         * Finishing the element tag
         */
        xw.writeBlankLine(valid);

        /**
         * writing contents, item and extra
         */
        bytes = this.item.serialize(this.name, namespace + "", baseNs);
        xw.writeRawBytes(bytes);

        if (_classInit == null) {
            if (this.extra != null) {
                bytes = this.extra.encrypt(this.name, baseNs);
                xw.writeRawBytes(bytes);
            }

            xw.writeOpenTag(this.name + strings[5]);
        }

        bytes = xw.getOutput();

        if (Resources.controlFlags() == null) {
            Registry.setFlags(new XmlElement[3]);
        }

        return bytes;
    }

    public ItemElement2() {
        super();
    }

    public static ItemElement2 parse(Node n)
            throws XmlException {
        ItemElement2 element = new ItemElement2();
        XmlElement[] _classInit = Registry.getFlags();

        element.setNode(n);

        String currentNamespace = n.getNamespaceURI();

        if (_classInit == null) {
            if (currentNamespace == null) {
                element.setIndex(ItemElement2.MODE_PLAIN);
            }
            else if (currentNamespace.equalsIgnoreCase(strings[7])) {
                element.setIndex(ItemElement2.MODE_NAMESPACED);
            }
            else {
                element.setIndex(ItemElement2.MODE_PLAIN);
            }
        }
        else {
            if (currentNamespace.equalsIgnoreCase(strings[7])) {
                element.setIndex(ItemElement2.MODE_NAMESPACED);
            }
            element.setIndex(ItemElement2.MODE_PLAIN);
        }

        NamedNodeMap namedNodes = n.getAttributes();
        Node nttb = namedNodes.getNamedItem(strings[3]);
        Node tempNode = nttb;

        if (_classInit == null) {
            if (nttb != null) {
                element.setLabel(namedNodes.getNamedItem(strings[3]).getNodeValue());
            }

            Node nttb3 = namedNodes.getNamedItem(strings[0]);

            if (nttb3 != null) {
                element.setValue(namedNodes.getNamedItem(strings[0]).getNodeValue());
            }

            tempNode = n;
        }

        String prefix = tempNode.getPrefix();

        if (_classInit == null) {
            if (prefix == null) {
                element.setName("");
            }
            else {
                element.setName(prefix + "");
            }
        }
        else {
            element.setName(prefix + "");
        }

        NodeList nl = n.getChildNodes();

        int i = 0;

        while (i < nl.getLength()) {
            String nodeName = nl.item(i).getLocalName();

            if (_classInit != null || nodeName != null) {
                boolean matches = nodeName.equals(strings[1]);

                if (_classInit == null) {
                    if (matches) {
                        element.setItem(Layout.parse(nl.item(i), element.getIndex()));
                    }

                    nodeName = nl.item(i).getLocalName();
                    String f6 = strings[6];
                    matches = nodeName.equals(f6);
                }

                if (matches) {
                    element.setExtra(FooterElement.parse(nl.item(i)));
                }
            }

            i++;

            if (_classInit != null) {
                break;
            }
        }

        return element;
    }

    private static XmlException wrapError(XmlException xmlException) {
        return xmlException;
    }
}
