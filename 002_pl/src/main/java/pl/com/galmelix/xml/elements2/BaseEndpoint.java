package pl.com.galmelix.xml.elements2;

import java.net.URI;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;

// Base for elements with an optional URI attribute and two child blocks
public abstract class BaseEndpoint extends XmlElement {
    public static final String label;

    protected HeaderBlock3 primary = null;

    protected ChildParser secondary = null;

    protected URI uri = null;

    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0006';
        int pos = -1;
        int key = 69;
        int[] mask = {106, 37, 109, 106, 124, 94, 78};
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
            break;
        }
        strings = decoded;
        label = strings[1];
    }

    public URI getUri() {return  uri;}

    public void setUri(URI uri) {this.uri = uri;}

    public HeaderBlock3 getPrimary() { return  primary;}

    public void setPrimary(HeaderBlock3 arg) { primary = arg;}

    public ChildParser getSecondary() { return  secondary;}

    public void setSecondary(ChildParser arg) { secondary = arg;}

    /**
     * @return Byte array containing the XML of this element and its descendants.
     * @param indent String placed before the element's tags.
     * @param prefix Namespace prefix passed to the writer.
     * @param namespace Namespace passed to the writer.
     */
    public byte[] encode(String indent, String prefix, String namespace) {
        XmlWriter w = new XmlWriter(prefix, namespace);

        w.writeIndented(indent+strings[0]);

        if (!Config.isDisabled()) {
            if (uri!=null)
                w.writeAttribute(strings[2], uri.toASCIIString());

            w.writeBlankLine(dirty);

            w.writeRawBytes(primary.encode(indent, prefix+"", namespace));
            w.writeRawBytes(secondary.encode(indent, prefix+"", namespace));

            w.writeOpenTag(indent+strings[1]);
        }

        return w.getOutput();
    }
}
