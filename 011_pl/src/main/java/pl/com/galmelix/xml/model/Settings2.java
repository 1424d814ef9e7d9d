/*
 * Parses a root settings element into one object that aggregates an Options, a PropertyMap footer,
 * an ItemGroup header, a Params block and a list of ContainerElement items. parse checks the
 * root's local name, then dispatches each child element by its local name to the matching class's
 * parse or fromNode method and stores the result through the setters. All tag names come from
 * TAGS, which the static initializer fills, and ROOT_NAME exposes one of them.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Settings2 extends XmlNodeBase {

    public static final String ROOT_NAME;

    private ItemGroup header;

    private Options options;

    private PropertyMap footer;

    private Params params;

    /**
     * The list starts empty, so a document without an items container still returns a non-null
     * list.
     */
    private ArrayList<ContainerElement> items = new ArrayList<>();

    public ItemGroup getHeader() {
        return header;
    }

    public void setHeader(ItemGroup header) {
        this.header = header;
    }

    public Options getOptions() {
        return options;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    public PropertyMap getFooter() {
        return footer;
    }

    public void setFooter(PropertyMap footer) {
        this.footer = footer;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public ArrayList<ContainerElement> getItems() {
        return items;
    }

    public void setItems(ArrayList<ContainerElement> items) {
        this.items = items;
    }

    public static Settings2 parse(Node node) throws Exception {
        Settings2 result = new Settings2();
        ArrayList<ContainerElement> items = new ArrayList<>();


        // A root with the wrong name is rejected with an XmlException whose message is one of the
        // TAGS entries.
        if (!node.getLocalName().equals(TAGS[5]))
            throw new XmlException(TAGS[0]);

        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            String localName = childNodes.item(i).getLocalName();
            if (localName == null)
                continue;
            // Each branch overwrites its field, so if a section occurs twice only the last one is
            // kept; children that match no tag are ignored.
            if (localName.equals(TAGS[4])) {
                Options options = Options.parse(childNodes.item(i));
                result.setOptions(options);
            } else if (childNodes.item(i).getLocalName().equals(TAGS[2])) {
                PropertyMap footer = PropertyMap.parse(childNodes.item(i));
                result.setFooter(footer);
            } else if (childNodes.item(i).getLocalName().equals(TAGS[1])) {
                ItemGroup header = ItemGroup.fromNode(childNodes.item(i));
                result.setHeader(header);
            } else if (childNodes.item(i).getLocalName().equals(TAGS[3])) {
                Params params = Params.parse(childNodes.item(i));
                result.setParams(params);
            } else if (childNodes.item(i).getLocalName().equals(TAGS[7])) {
                // Inside the items container, only element children with the item tag become
                // ContainerElement objects, and anything else is skipped.
                NodeList itemNodes = childNodes.item(i).getChildNodes();
                for (int j = 0; j < itemNodes.getLength(); j++) {
                    localName = itemNodes.item(j).getLocalName();
                    if (localName == null)
                        continue;
                    if (localName.equals(TAGS[6])) {
                        items.add(ContainerElement.parse(itemNodes.item(j)));
                    }
                }
                // The same list accumulates across every items container, so several containers
                // merge into one list in document order.
                result.setItems(items);
            }
        }
        return result;
    }

    private static final String[] TAGS;

    static {
        // Tag names are stored XOR-encoded in two chunks; every segment after the first is prefixed with its length.
        String[] decoded = new String[9];
        int index = 0;
        String encoded = "";
        int length = "".length();
        // The first chunk starts with a 43-char segment and key 4, and the second switches to 23
        // and key 54.
        int shift = 43;
        int key = 4;
        boolean lastChunk = false;
        for (int j = -1; ; ) {
            j++;
            char[] chars = encoded.substring(j, j + shift).toCharArray();
            int j2 = 0;
            do {
                chars[j2] ^= key ^ switch (j2 % 7) {
                    case 0 -> 37;
                    case 1 -> 2;
                    case 2 -> 52;
                    case 3 -> 12;
                    case 4 -> 84;
                    case 5 -> 104;
                    default -> 76;
                };
                j2++;
            } while (j2 < chars.length);
            // Strings are stored in the order they are unmasked, and that order defines every TAGS
            // index used in parse.
            decoded[index++] = new String(chars).intern();
            if ((j += shift) < length) {
                shift = encoded.charAt(j);
                continue;
            }
            if (lastChunk)
                break;
            encoded = "";
            length = "".length();
            shift = 23;
            key = 54;
            j = -1;
            lastChunk = true;
        }
        TAGS = decoded;
        ROOT_NAME = TAGS[8];
    }

}
