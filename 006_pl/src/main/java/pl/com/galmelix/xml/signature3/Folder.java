package pl.com.galmelix.xml.signature3;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.XadesSignature;

public class Folder extends XmlNodeBase {
    public static final String ELEMENT_NAME;
    private String name = "";
    private ArrayList<XadesSignature> items = new ArrayList<XadesSignature>();

    public ArrayList<XadesSignature> getItems() {
        return items;
    }

    public void setItems(ArrayList<XadesSignature> items) {
        this.items = items;
    }

    /**
     * @param node DOM to parse
     * @return parsed folder
     */
    public static Folder parse(Node node) throws Exception {
        Folder folder;
        NamedNodeMap attributes;
        folder = new Folder();
        folder.setNode(node);
        String str;
        attributes = node.getAttributes();
        final String[] strings = AbstractSerializer.getStrings();
        str = labels[0];
        final Node nameItem = attributes.getNamedItem(str);
        final Node n;
        if (strings != null) {
            if (nameItem != null) {
                folder.setName(attributes.getNamedItem(labels[1]).getNodeValue());
            }
            n = node;
        } else {
            n = nameItem;
        }

        NodeList list;
        list = n.getChildNodes();

        for(int i = 0; i < list.getLength(); i++) {
            if (strings == null) {
                break;
            }
            final String name = list.item(i).getLocalName();
            // nodes without a local name (text, comments) are skipped
            if (name == null) {
                continue;
            }
            if (name.equals(labels[7])) {
                final XadesSignature parseRef = XadesSignature.parse(list.item(i));
                folder.getItems().add(parseRef);
            }
        }

        if (strings == null) {
            return folder;
        }
        if (folder.getItems().size() != 0) {
            return folder;
        }
        throw new Exception(labels[5]);
    }

    public byte[] serialize(final String prefix, final String encoding) {
        final String[] strings = AbstractSerializer.getStrings();
        final XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
        final String labelReplace = StringUtil.replace(labels[6], labels[3], encoding);
        xmlWriter.writeText(labelReplace, true);
        xmlWriter.writeIndented(labels[4]);
        writing:
        {
            Folder folder;
            if (strings != null) {
                if (this.name != null) {
                    xmlWriter.writeAttribute(labels[1], this.name);
                }
                xmlWriter.writeBlankLine(true);
                folder = this;
                if (strings == null) {
                    break writing;
                }
            } else {
                folder = this;
            }
            if (folder.items.size() > 0) {
                for (int i = 0; i < this.items.size(); ++i) {
                    xmlWriter.writeRawBytes(this.items.get(i).serialize(prefix + "", encoding));
                    if (strings == null) {
                        break writing;
                    }
                }
            }
            xmlWriter.writeOpenTag(labels[2]);
        }
        return xmlWriter.getOutput();
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    private static final String[] labels;
    static {
        // builds the label table from the encoded sources
        final String[] partsToBuild = new String[8];
        int index = 0;
        String stringToParse = "";
        int sourceLength = stringToParse.length();
        int partLength = '\u0002';
        int offset = -1;
        int key = 13;
        boolean lastSource = false;
        while (true) {
            ++offset;
            final char[] runDecodedChars = stringToParse.substring(offset, offset + partLength).toCharArray();
            int loopIndex = 0;
            do {
                final int mask = (loopIndex % 7 == 0) ? 'r'
                        : (loopIndex % 7 == 1) ? '\u000e'
                        : (loopIndex % 7 == 2) ? '6'
                        : (loopIndex % 7 == 3) ? '_'
                        : (loopIndex % 7 == 4) ? '}'
                        : (loopIndex % 7 == 5) ? 'S'
                        : 'g';
                runDecodedChars[loopIndex] = (char) (runDecodedChars[loopIndex] ^ (key ^ mask));
                ++loopIndex;
            } while (loopIndex < runDecodedChars.length);
            partsToBuild[index++] = new String(runDecodedChars).intern();
            offset += partLength;
            if (offset < sourceLength) {
                partLength = stringToParse.charAt(offset);
                continue;
            }
            if (lastSource) {
                break;
            }
            stringToParse = "";
            sourceLength = stringToParse.length();
            partLength = '0';
            offset = -1;
            key = 19;
            lastSource = true;
        }
        labels = partsToBuild;
        ELEMENT_NAME = Folder.labels[2];
    }
}
