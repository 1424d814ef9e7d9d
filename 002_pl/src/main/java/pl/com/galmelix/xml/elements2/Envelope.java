package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Wraps an options block and an optional endpoint.
 */
public class Envelope extends XmlElement {
    public static final String label;

    private static final String[] strings;

    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0006';
        int pos = -1;
        int key = 23;
        boolean lastPart = false;
        int[] mask = {66, 67, 26, 116, 79, 34, 20};
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart)
                break;
            // the second block is decoded with its own key
            data = "";
            dataLength = data.length();
            chunkLength = '\u0011';
            pos = -1;
            key = 85;
            lastPart = true;
        }
        strings = decoded;
        label = strings[3];
    }

    private Endpoint secondary = null;

    /**
     * The options block.
     */
    private Options primary = null;

    public Endpoint getSecondary() { return  secondary;}

    public void setSecondary(Endpoint secondary) { this.secondary = secondary;}

    public Options getPrimary() { return  primary;}

    public void setPrimary(Options options) { this.primary = options;}

    /**
     * Wrap the contents into a byte array
     * @param pre preceding string
     * @param prefix string prefix
     * @param ns namespace
     * @return composed byte array
     */
    public byte[] encode(String pre, String prefix, String ns) {
        XmlWriter w = new XmlWriter(prefix, ns);
        boolean disabled = Flags.isDisabled();

        w.writePrefixed(pre+strings[0], dirty);

        w.write(primary.encode(pre, prefix+"", ns));

        if (!disabled) {
            if (secondary != null)
                w.writeRawBytes(secondary.encode(pre, prefix+"", ns));

            w.writeOpenTag(pre+strings[3]);
        }

        return w.getOutput();
    }

    /**
     * A static factory method which builds a new Envelope object from a given XML node and element number.
     * @param elementNode Document node for this Envelope.
     * @param elementNo Element number for this Envelope.
     * @return New Envelope instance.
     */
    public static Envelope parse (Node elementNode, int elementNo) throws XmlException {
        boolean enabled = Flags.isEnabled();
        Envelope e = new Envelope();
        e.setNode(elementNode);
        e.setElementNo(elementNo);

        // Iterate over all child nodes
        NodeList children = elementNode.getChildNodes();

        for (int i=0; i<children.getLength(); i++) {
            String localName = children.item(i).getLocalName();

            if (!enabled) {
                if (localName.equals(strings[2]))
                    e.setSecondary( Endpoint.parse(children.item(i), elementNo) );
                break;
            }

            if (localName != null) {
                if (children.item(i).getLocalName().equals(strings[2]))
                    e.setPrimary( Options.parse(children.item(i), elementNo) );

                if (children.item(i).getLocalName().equals(strings[1]))
                    e.setSecondary( Endpoint.parse(children.item(i), elementNo) );
            }
        }

        return e;
    }
}
