package pl.com.galmelix.xml.document;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;

public class Resource extends NodeHolder {

    public static final String XML_TAG;

    private String name = null;

    private URI uri = null;

    private String label = null;

    private ItemList content = null;

    private DigestMethod options = null;

    private XmlTextElement schedule = null;

    private static final String[] STRINGS;

    /**
     * @return the content
     */
    public ItemList getContent() {
        return content;
    }

    /**
     * @param content the content to set
     */
    public void setContent(ItemList content) {
        this.content = content;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the options
     */
    public DigestMethod getOptions() {
        return options;
    }

    /**
     * @param options the options to set
     */
    public void setOptions(DigestMethod options) {
        this.options = options;
    }

    /**
     * @return the schedule
     */
    public XmlTextElement getSchedule() {
        return schedule;
    }

    /**
     * @param schedule the schedule to set
     */
    public void setSchedule(XmlTextElement schedule) {
        this.schedule = schedule;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return the uri
     */
    public URI getUri() {
        return uri;
    }

    /**
     * @param uri the uri to set
     */
    public void setUri(URI uri) {
        this.uri = uri;
    }

    public byte[] encode(String xmlPrefix, String encoding) {
        XmlWriter writer = new XmlWriter(xmlPrefix, encoding);
        String key = TransformBase.getDefaultKey();
        writer.writeIndented(Defaults.getPrefix() + STRINGS[1]);
        // the attributes are only written when no default key is set
        if (key == null) {
            if (this.name != null) {
                writer.writeAttribute(STRINGS[13], name);
            }

            if (this.uri != null) {
                if (uri.toASCIIString().contains("") && !uri.toASCIIString().contains(STRINGS[2])) {
                    try {
                        uri = new URI(uri.toASCIIString().replace("", STRINGS[2]));
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                writer.writeAttribute(STRINGS[4], uri.toASCIIString());
            }

            if (this.label != null) {
                writer.writeAttribute(STRINGS[0], label);
            }

            writer.writeBlankLine(modified);
        }

        if (this.content != null) {
            writer.writeRawBytes(content.toBytes(xmlPrefix + "", encoding));
        }
        writer.writeRawBytes(options.serialize(xmlPrefix + "", encoding));
        writer.writeRawBytes(schedule.signDefault(xmlPrefix + "", encoding));
        writer.writeOpenTag(Defaults.getPrefix() + STRINGS[7]);
        return writer.getOutput();
    }

    public static Resource parse(Node node) throws XmlException {
        String key = TransformBase.getDefaultKey();
        Resource resource = new Resource();
        resource.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        Node item = attributes.getNamedItem(STRINGS[6]);
        // attributes and child elements are only read when no default key is set
        if (key == null) {
            if (item != null) {
                resource.setName(attributes.getNamedItem(STRINGS[13]).getNodeValue());
            }
            item = attributes.getNamedItem(STRINGS[9]);
            if (item != null) {
                String value = attributes.getNamedItem(STRINGS[4]).getNodeValue();
                try {
                    if (value.contains(STRINGS[11])) {
                        value = value.replace(STRINGS[2], "");
                    }
                    resource.setUri(new URI(value));
                } catch (URISyntaxException e) {
                    try {
                        URI uri = new URI(null, null, attributes.getNamedItem(STRINGS[4]).getNodeValue(), null);
                        resource.setUri(uri);
                    } catch (Exception e1) {
                        throw new XmlException(e1.getMessage(), e1);
                    }
                }
            }
            item = attributes.getNamedItem(STRINGS[10]);
            if (item != null) {
                resource.setLabel(attributes.getNamedItem(STRINGS[0]).getNodeValue());
            }
            item = node;
        }
        NodeList nodeList = item.getChildNodes();
        for (int i = 0; key == null && i < nodeList.getLength(); i++) {
            String localName = nodeList.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(STRINGS[5])) {
                DigestMethod options = DigestMethod.parse(nodeList.item(i));
                resource.setOptions(options);
            } else if (nodeList.item(i).getLocalName().equals(STRINGS[3])) {
                XmlTextElement and = XmlTextElement.parse(nodeList.item(i));
                resource.setSchedule(and);
            } else if (nodeList.item(i).getLocalName().equals(STRINGS[8])) {
                ItemList parse = ItemList.parse(nodeList.item(i));
                resource.setContent(parse);
            }
        }
        if (nodeList.getLength() == 0) {
            throw new XmlException(STRINGS[12]);
        }
        return resource;
    }

    static {
        String[] decryptArray = new String[14];
        int initializeValue = 0;
        String encryptedString = "";
        int length = "".length();
        char value = '\u0004';
        int startPosition = -1;
        decrypt:
        while (true) {
            int mask = 31;
            startPosition++;
            String decryptedString = encryptedString.substring(startPosition, startPosition + value);
            // -1 while the first table is read, 0 for the second
            int stage = -1;
            while (true) {
                char[] chars = decryptedString.toCharArray();
                int index = chars.length;
                int i = 0;
                do {
                    int j;
                    switch (i % 7) {
                        case 0:
                            j = 105;
                            break;
                        case 1:
                            j = 103;
                            break;
                        case 2:
                            j = 55;
                            break;
                        case 3:
                            j = 80;
                            break;
                        case 4:
                            j = 104;
                            break;
                        case 5:
                            j = 108;
                            break;
                        default:
                            j = 123;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (mask ^ j));
                    i++;
                } while (i < index);
                decryptArray[initializeValue++] = new String(chars).intern();
                startPosition += value;
                if (stage == 0) {
                    if (startPosition >= length) {
                        break decrypt;
                    }
                    value = encryptedString.charAt(startPosition);
                } else {
                    if (startPosition < length) {
                        value = encryptedString.charAt(startPosition);
                        continue decrypt;
                    }
                    encryptedString = "";
                    length = "".length();
                    value = '&';
                    startPosition = -1;
                }
                mask = 25;
                startPosition++;
                decryptedString = encryptedString.substring(startPosition, startPosition + value);
                stage = 0;
            }
        }
        STRINGS = decryptArray;
        XML_TAG = STRINGS[7];
    }
}
