/*
 * Maps a DOM element onto an object with a style, a layout, an optional trailer and an ordered
 * list of resource groups, and writes it back as XML bytes. parse walks the direct children,
 * chooses each part by comparing local names with entries of a decoded string table, appends
 * groups in document order and rejects a section that has none. render writes style, layout,
 * trailer and groups in that order, then a closing write from strings[7]. The static initializer
 * fills the table before either method can run.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element3.StyleParser;

public class Section2 extends NodeBase {

    private static final long serialVersionUID = 1L;

    public final static String label;

    private Style style = null;

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * Groups keep document order. getItems hands out this live list, so callers can change it,
     * while getItemArray builds a new array.
     */
    private ArrayList<ResourceGroup> items = new ArrayList<ResourceGroup>();

    public ArrayList<ResourceGroup> getItems() {
        return items;
    }

    private StyleParser layout = null;

    public StyleParser getLayout() {
        return layout;
    }

    public void setLayout(StyleParser layout) {
        this.layout = layout;
    }

    /**
     * toArray fills the pre-sized array; with three groups it returns that length-3 array in list
     * order.
     */
    public ResourceGroup[] getItemArray() {
        ResourceGroup[] array = new ResourceGroup[items.size()];
        return items.toArray(array);
    }

    public void addItem(ResourceGroup item) {
        items.add(item);
    }

    /**
     * style and layout are dereferenced without checks, so both must be set before rendering. Each
     * part gets the same indent string, since indent + "" adds nothing.
     */
    public byte[] render(String indent, String newline) {
        XmlWriter writer = new XmlWriter(indent, newline);
        String marker = MarkerCount.getMarker();
        writer.writePrefixed(strings[4], valid);
        writer.writeRawBytes(style.serialize(indent + "", newline));
        writer.writeRawBytes(layout.toBytes(indent + "", newline));
        // The trailer is written only when getMarker returned null and a trailer exists. Example:
        // null marker and a trailer give style, layout, trailer, each group, then the strings[7]
        // tag.
        if (marker == null) {
            if (trailer != null) {
                writer.writeRawBytes(trailer.encode(indent + "", newline));
            }
        }
        ResourceGroup[] array = getItemArray();
        for (int ix = 0; ix < array.length; ix++)
        {
            writer.writeRawBytes(array[ix].serialize(indent + "", newline));
        }
        writer.writeOpenTag(strings[7]);
        return writer.getOutput();
    }

    public static Section2 parse(Node node) throws XmlEngineException {
        Section2 instance = new Section2();
        instance.setNode(node);
        NodeList children = node.getChildNodes();
        for (int ix = 0; ix < children.getLength(); ix++)
        {
            // Nodes without a local name, such as text nodes, are skipped so the name comparisons
            // below never see null.
            if (children.item(ix).getLocalName() == null) {
                continue;
            }
            // Each matching child becomes a new group appended in order, unlike the other parts,
            // where a later child replaces an earlier one through its setter.
            if (children.item(ix).getLocalName().equals(strings[0])) {
                ResourceGroup item = ResourceGroup.fromNode(children.item(ix));
                instance.items.add(item);
            } else if (children.item(ix).getLocalName().equals(strings[1])) {
                Style style = Style.parse(children.item(ix));
                instance.setStyle(style);
            } else if (children.item(ix).getLocalName().equals(strings[3])) {
                StyleParser layout = StyleParser.parse(children.item(ix));
                instance.setLayout(layout);
            } else if (children.item(ix).getLocalName().equals(strings[5])) {
                instance.setTrailer(TextElement.fromNode(children.item(ix)));
            }
        }
        // At least one group child is required, so a section holding only style and layout fails
        // here with the strings[2] message.
        if (instance.items.size() == 0) {
            throw new XmlEngineException(strings[2]);
        }
        if (children.getLength() == 0) {
            throw new XmlEngineException(strings[6]);
        }
        return instance;
    }

    private TextElement trailer = null;

    public TextElement getTrailer() {
        return trailer;
    }
    
    public void setTrailer(TextElement trailer) {
        this.trailer = trailer;
    }
    
    static {
        // Statics: strings.
        String[] decoded = new String[8];
        // Fills the eight-entry table: each chunk is XORed character by character with key and a
        // value chosen by position modulo 7, then interned and stored at the next index. The
        // character right after a chunk sets the next chunk's length.
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 17;
        int pos = -1;
        int key = 81;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int x = 0;
            do {
                chars[x] ^= key ^ ((x % 7 == 0) ? 74
                                 : (x % 7 == 1) ? 32
                                 : (x % 7 == 2) ? 28
                                 : (x % 7 == 3) ? 37
                                 : (x % 7 == 4) ? 113
                                 : (x % 7 == 5) ? 105
                                 : 15);
                x++;
            } while (x < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // After the first segment the loop runs once more on a second segment with a new key
            // and first chunk length; secondPart ends it after that.
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 42;
            pos = -1;
            key = 37;
            secondPart = true;
        }
        // label reads strings[7], so it is set only after the table is assigned.
        strings = decoded;
        label = Section2.strings[7];
    }

    private static XmlEngineException rethrow(XmlEngineException instance) { return instance; }

    private final static String[] strings;

}
