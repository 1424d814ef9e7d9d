package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlEntry;

public class Record extends XmlNodeBase {
    public static final String DEFAULT_NAME;
    private ArrayList<ComplexElement> items;
    private HashMap<String, String> attributes;
    private String text;
    private ArrayList<Definition> entries;
    private static final String[] names;

    public Record() {
        this.items = new ArrayList<ComplexElement>();
        this.attributes = new HashMap<String, String>();
        this.text = "";
        this.entries = new ArrayList<Definition>();
    }

    public ArrayList<ComplexElement> getItems() {
        return this.items;
    }

    public void setItems(final ArrayList<ComplexElement> items) {
        this.items = items;
    }

    public HashMap<String, String> getAttributes() {
        return this.attributes;
    }

    public void setAttributes(final HashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    public String getText() {
        return this.text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public ArrayList<Definition> getEntries() {
        return this.entries;
    }

    public void setEntries(final ArrayList<Definition> entries) {
        this.entries = entries;
    }

    public static Record parse(final Node node) throws Exception {
        if (node.getLocalName().equals(Record.names[2])) {
            final Record record = new Record();
            final NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); ++i) {
                final String localName = childNodes.item(i).getLocalName();
                if (localName == null) {
                    continue;
                }
                if (localName.equals(Record.names[6])) {
                    final NodeList entryNodes = childNodes.item(i).getChildNodes();
                    final ArrayList<Definition> list = new ArrayList<Definition>();
                    for (int j = 0; j < entryNodes.getLength(); ++j) {
                        final String entryName = entryNodes.item(j).getLocalName();
                        if (entryName != null && entryName.equals(Record.names[3])) {
                            list.add(Definition.fromNode(entryNodes.item(j)));
                        }
                    }
                    record.setEntries(list);
                } else if (localName.equals(Record.names[0])) {
                    record.setText(childNodes.item(i).getChildNodes().item(0).getNodeValue());
                } else if (localName.equals(Record.names[7])) {
                    final NodeList itemNodes = childNodes.item(i).getChildNodes();
                    final ArrayList<ComplexElement> list = new ArrayList<ComplexElement>();
                    final HashMap<String, String> map = new HashMap<String, String>();
                    for (int j = 0; j < itemNodes.getLength(); ++j) {
                        final String itemName = itemNodes.item(j).getLocalName();
                        if (itemName == null) {
                            continue;
                        }
                        if (itemName.equals(Record.names[4])) {
                            final XmlEntry property = XmlEntry.fromNode(itemNodes.item(j));
                            map.put(property.getKey(), property.getValue());
                        } else if (itemName.equals(Record.names[1])) {
                            list.add(ComplexElement.parse(itemNodes.item(j)));
                        }
                    }
                    record.setItems(list);
                    record.setAttributes(map);
                }
            }
            return record;
        }
        throw new XmlException(Record.names[5]);
    }

    // Decodes the obfuscated name table from two length-prefixed segment strings.
    static {
        final String[] decoded = new String[9];
        int count = 0;
        String source = "";
        int length = "".length();
        char segmentLength = '\u000b';
        int position = -1;
        int key = 62;
        boolean secondPart = false;
        while (true) {
            ++position;
            final char[] chars = source.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 33;
                        break;
                    }
                    case 1: {
                        mask = 23;
                        break;
                    }
                    case 2: {
                        mask = 117;
                        break;
                    }
                    case 3: {
                        mask = 95;
                        break;
                    }
                    case 4: {
                        mask = 79;
                        break;
                    }
                    case 5: {
                        mask = 19;
                        break;
                    }
                    default: {
                        mask = 91;
                        break;
                    }
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < length) {
                segmentLength = source.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            source = "";
            length = "".length();
            segmentLength = '\u0015';
            position = -1;
            key = 84;
            secondPart = true;
        }
        names = decoded;
        DEFAULT_NAME = Record.names[8];
    }
}
