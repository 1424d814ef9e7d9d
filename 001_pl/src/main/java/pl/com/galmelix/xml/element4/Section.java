package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends NodeBase {


    public static final String TAG;


    private FieldListSerializer style = null;
    private ItemListSerializer link = null;



    //-------------------------------------------------------------------------
    // ~    V A L U E S
    //-------------------------------------------------------------------------


    /**
     *
     * @return the link
     */
    @SuppressWarnings("all")
    public ItemListSerializer getLink()  {
        return link;
    }
    /**
     *
     * @param link the link to set
     */
    @SuppressWarnings("all")
    public void setLink(ItemListSerializer link) {
        this.link = link;
    }


    /**
     *
     * @return the style
     */
    @SuppressWarnings("all")
    public FieldListSerializer getStyle()  {
        return style;
    }
    /**
     *
     * @param style the style to set
     */
    @SuppressWarnings("all")
    public void setStyle(FieldListSerializer style) {
        this.style = style;
    }



    //-------------------------------------------------------------------------
    // ~    S E R I A L I Z E R
    //-------------------------------------------------------------------------

    /**
     * Serializes this element and its subelements.
     */
    @SuppressWarnings("all")
    public byte[] serialize(String prefix, String tab, String enc) {

        boolean valid = RegistryElement.getRegistry() != null;

        // 0. New instance.
        XmlWriter writer = new XmlWriter(tab, enc);

        tab += "";


        // 1. Open tag.
        writer.writePrefixed(prefix + TAGS[0], valid);


        // 2. Direct subelements.
        if (valid && style != null) {
            writer.writeRawBytes(style.serialize(prefix, tab, enc));
        }
        if (link != null) {
            writer.writeRawBytes(link.serialize(prefix, tab, enc));
        }


        // 3. Close tag.
        writer.writeOpenTag(prefix + TAGS[3]);


        return writer.getOutput();
    }


    public static Section parse(Node node, int index) throws XmlEngineException {
        Section elem = new Section();
        elem.setNode(node);
        elem.setIndex(index);


        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            String tagname = list.item(i).getLocalName();
            // Skip nodes without a local name.
            if (tagname == null) {
                continue;
            }

            // Direct subelements.
            if (tagname.equals(TAGS[1])) {
                FieldListSerializer subelem = FieldListSerializer.parse(list.item(i), index);
                elem.setStyle(subelem);
            } else if (tagname.equals(TAGS[2])) {
                ItemListSerializer subelem = ItemListSerializer.parse(list.item(i), index);
                elem.setLink(subelem);
            }
        }

        return elem;
    }


    //-------------------------------------------------------------------------
    // ~    T A G   S T R I N G
    //-------------------------------------------------------------------------


    private static final String[] TAGS;

    static {
        String[] tags = new String[4];
        int count = 0;
        int[] mask = {39, 10, 110, 56, 58, 114, 122};
        String blob = "";
        int length = blob.length();
        char chunkLength = '\n';
        int pos = -1;
        int key = 109;
        boolean secondBlob = false;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            tags[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                // Each following chunk is prefixed by its length.
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "";
            length = blob.length();
            chunkLength = '\u000e';
            pos = -1;
            key = 5;
            secondBlob = true;
        }
        TAGS = tags;
        TAG = TAGS[3];
    }


}
