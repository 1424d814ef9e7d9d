/*
 * Holds one XML element as a bean of strings, lists, maps and nested model objects, and builds it
 * from a DOM node in the static parse method. Element names are not literals: the static
 * initializer decodes them into TAGS once at class load, and parse compares each child's local
 * name with fixed TAGS indices to choose which setter to fill. Nested elements go to the parse or
 * fromNode factories of other model classes, while list and map children are gathered into fresh
 * collections that replace the defaults. Getters and setters hand over the stored objects
 * directly, without copies.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public class Layout3 extends AbstractXmlNode {

    /**
     * Assigned from the fifth decoded entry, TAGS[4], only after decoding has finished, since a
     * static final field must be set exactly once in the initializer.
     */
    public static final String DEFAULT_TITLE;
    /**
     * Decoded names in decoding order; parse looks them up by fixed index, so changing the order
     * or count of decoded chunks changes which element each branch matches.
     */
    private static final String[] TAGS;

    // Decodes the element names from two encoded blocks of length-prefixed chunks
    static {
        String[] decoded = new String[26];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first chunk of the first block; each later chunk length is read from the
        // data itself.
        int chunkLength = 18;
        // Starts at -1 because the loop increments it first, which steps past the length character
        // that precedes every chunk after the first.
        int position = -1;
        // XOR key for the first block; the second block resets it.
        int key = 51;
        boolean secondBlock = false;
        while (true) {
            position++;
            String chunk = data.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats with period seven over positions in the chunk and each
                // character is XORed with key ^ mask; in the first block (key 51), position 9
                // gives 9 % 7 = 2, mask 19, and 51 ^ 19 = 32.
                switch (index % 7) {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 9;
                        break;
                    default:
                        mask = 62;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // intern() makes equal decoded strings share one instance, though parse still compares
            // names with equals.
            decoded[count++] = new String(chars).intern();
            // Moves position to the character right after the chunk, which holds the next chunk's
            // length as its char code; the next pass increments past it.
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // When the first block runs out, the state is reset for the second block with its own
            // first-chunk length and key; running out of the second block ends decoding.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = 17;
            position = -1;
            key = 3;
        }
        TAGS = decoded;
        DEFAULT_TITLE = TAGS[4];
    }

    /**
     * String and collection fields start empty, so an element without those children still yields
     * non-null values unless a setter stores null.
     */
    private String label = "";
    private String description = "";
    /**
     * These object fields stay null unless parse meets their element or a setter assigns them.
     */
    private Header header;
    private Footer footer;
    private AttributeMap body;
    private PropertyMap sidebar;
    private IndexedGroup menu;
    private StringList3 settings;
    private HashMap<String, String> attributes = new HashMap<String, String>();
    private HashMap<String, String> properties = new HashMap<String, String>();
    private String url = "";
    private ArrayList<Layout2> items = new ArrayList<Layout2>();
    private String path = "";
    private ArrayList<String> tags = new ArrayList();
    private ArrayList<String> keywords = new ArrayList();
    private ArrayList<Document4> entries = new ArrayList();
    private ConfigSection options = null;
    private String version = "";

    public Layout3() {
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public ArrayList<Document4> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<Document4> entries) {
        this.entries = entries;
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList<String> keywords) {
        this.keywords = keywords;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<Layout2> getItems() {
        return items;
    }

    public void setItems(ArrayList<Layout2> items) {
        this.items = items;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getProperties() {
        return properties;
    }

    public void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    public Footer getFooter() {
        return footer;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    public StringList3 getSettings() {
        return settings;
    }

    public void setSettings(StringList3 settings) {
        this.settings = settings;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public IndexedGroup getMenu() {
        return menu;
    }

    public void setMenu(IndexedGroup menu) {
        this.menu = menu;
    }

    public PropertyMap getSidebar() {
        return sidebar;
    }

    public void setSidebar(PropertyMap sidebar) {
        this.sidebar = sidebar;
    }

    public ConfigSection getOptions() {
        return options;
    }

    public void setOptions(ConfigSection options) {
        this.options = options;
    }

    public AttributeMap getBody() {
        return body;
    }

    public void setBody(AttributeMap body) {
        this.body = body;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public static Layout3 parse(Node node) throws Exception {
        // Only an element whose local name matches TAGS[24] is accepted; any other node ends in
        // the exception at the bottom.
        if (node.getLocalName().equals(TAGS[24])) {
            Layout3 d = new Layout3();

            // Keeps the source DOM node through the inherited setter before the children are read.
            d.setNode(node);
            NodeList nodeList = node.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                String n = nodeList.item(i).getLocalName();
                // Text, comment and other non-element children have no local name and are skipped.
                if (n == null) {
                    continue;
                }

                // Each recognised child overwrites what an earlier child of the same name set, so
                // the last occurrence wins; unrecognised names are ignored.
                if (n.equals(TAGS[16])) {
                    // The text is taken as the value of the element's first child node.
                    d.setLabel(nodeList.item(i).getChildNodes().item(0).getNodeValue());
                } else if (n.equals(TAGS[17])) {
                    d.setDescription(nodeList.item(i).getChildNodes().item(0).getNodeValue());
                } else if (n.equals(TAGS[12])) {
                    d.setHeader(Header.parse(nodeList.item(i)));
                } else if (n.equals(TAGS[0])) {
                    d.setBody(AttributeMap.parse(nodeList.item(i)));
                } else if (n.equals(TAGS[2])) {
                    d.setOptions(ConfigSection.parse(nodeList.item(i)));
                } else if (n.equals(TAGS[5])) {
                    d.setSidebar(PropertyMap.fromNode(nodeList.item(i)));
                } else if (n.equals(TAGS[21])) {
                    d.setMenu(IndexedGroup.fromNode(nodeList.item(i)));
                } else if (n.equals(TAGS[20])) {
                    d.setVersion(nodeList.item(i).getChildNodes().item(0).getNodeValue());
                } else if (n.equals(TAGS[14])) {
                    d.setSettings(StringList3.parseStringList(nodeList.item(i)));
                } else if (n.equals(TAGS[6])) {
                    d.setFooter(Footer.parse(nodeList.item(i)));
                } else if (n.equals(TAGS[1])) {
                    // One parent element feeds two maps: children named TAGS[9] go to attributes
                    // and TAGS[10] to properties, each keyed by the element's attribute with its
                    // text as the value.
                    HashMap<String, String> attributeMap = new HashMap<String, String>();
                    HashMap<String, String> propertyMap = new HashMap<String, String>();
                    NodeList children = nodeList.item(i).getChildNodes();
                    for (int k = 0; k < children.getLength(); k++) {
                        Node item = children.item(k);
                        String name = item.getLocalName();
                        if (name == null) {
                            continue;
                        }
                        if (name.equals(TAGS[9])) {
                            XmlElement element = XmlElement.fromNode(item);
                            // A repeated key replaces the earlier value, as HashMap.put does.
                            attributeMap.put(element.getAttribute(), element.getText());
                        } else if (name.equals(TAGS[10])) {
                            XmlElement element = XmlElement.fromNode(item);
                            propertyMap.put(element.getAttribute(), element.getText());
                        }
                    }
                    // Both maps replace the previous ones wholesale, so a repeated parent element
                    // discards entries from an earlier one.
                    d.setProperties(propertyMap);
                    d.setAttributes(attributeMap);
                } else if (n.equals(TAGS[18])) {
                    d.setUrl(nodeList.item(i).getChildNodes().item(0).getNodeValue());
                } else if (n.equals(TAGS[7])) {
                    NodeList children = nodeList.item(i).getChildNodes();
                    // Only children named TAGS[25] become Layout2 items, kept in document order;
                    // other children are dropped.
                    ArrayList<Layout2> ld = new ArrayList();
                    for (int k = 0; k < children.getLength(); k++) {
                        Node tag = children.item(k);
                        String name = tag.getLocalName();
                        if (name != null && name.equals(TAGS[25])) {
                            ld.add(Layout2.parse(tag));
                        }
                    }
                    d.setItems(ld);
                } else if (n.equals(TAGS[3])) {
                    d.setPath(nodeList.item(i).getChildNodes().item(0).getNodeValue());
                } else if (n.equals(TAGS[11])) {
                    NodeList children = nodeList.item(i).getChildNodes();
                    // Collects the first-child text of each TAGS[13] child, in document order.
                    ArrayList<String> ld2 = new ArrayList();
                    for (int k = 0; k < children.getLength(); k++) {
                        String name = children.item(k).getLocalName();
                        if (name != null && name.equals(TAGS[13])) {
                            ld2.add(children.item(k).getChildNodes().item(0).getNodeValue());
                        }
                    }
                    d.setTags(ld2);
                } else if (n.equals(TAGS[23])) {
                    NodeList children = nodeList.item(i).getChildNodes();
                    ArrayList<String> ld3 = new ArrayList();
                    for (int k = 0; k < children.getLength(); k++) {
                        String name = children.item(k).getLocalName();
                        if (name != null && name.equals(TAGS[19])) {
                            // Each keyword is the value read by XmlEntry from a TAGS[19] child.
                            ld3.add(XmlEntry.fromNode(children.item(k)).getValue());
                        }
                    }
                    d.setKeywords(ld3);
                } else if (n.equals(TAGS[8])) {
                    // Only TAGS[22] children are parsed into Document4 entries, in document order.
                    ArrayList<Document4> ld4 = new ArrayList();
                    NodeList children = nodeList.item(i).getChildNodes();
                    for (int k = 0; k < children.getLength(); k++) {
                        String name = children.item(k).getLocalName();
                        if (name != null && name.equals(TAGS[22])) {
                            ld4.add(Document4.parse(children.item(k)));
                        }
                    }
                    d.setEntries(ld4);
                }
            }

            return d;
        }

        // Reached only when the node's local name did not match; the exception message is a
        // decoded entry, TAGS[15].
        throw new XmlException(TAGS[15]);
    }
}
