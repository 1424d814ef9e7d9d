/*
 * Wraps an XML link element: parse reads attributes of a DOM node into a URI and a label stored on
 * a new instance, which also exposes plain getters and setters for both. The attribute names and
 * the text edits applied come from a private string table that the static initializer fills, so
 * parse depends on class loading having finished. Whether a URI is set at all depends on
 * ControlFlags.getFlags() returning non-null. When the attribute value is not a valid URI, parse
 * retries by treating the value as a path.
 */
package pl.com.galmelix.xml.link;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class LinkElement extends XmlNodeBase
{
    /**
     * Assigned from the string table at the end of the static initializer, so it holds a value
     * only once that table is filled.
     */
    public static final String TAG_NAME;

    private URI uri = null;
    private String label = null;

    public URI getUri()
    {
        return uri;
    }

    public void setUri(URI uri)
    {
        this.uri = uri;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public static LinkElement parse(Node node) throws XmlException
    {
        // A null result makes parse return right after reading the attribute value, with uri and
        // label left null.
        int[] flags = ControlFlags.getFlags();
        LinkElement link = new LinkElement();
        link.setNode(node);

        NamedNodeMap attributes = node.getAttributes();

        Node attr = attributes.getNamedItem(strings[6]);

        if (flags != null)
        {
            if (attr != null)
            {
                // The label is set only when the attribute looked up above is present; otherwise
                // it stays null.
                link.setLabel(attributes.getNamedItem(strings[3]).getNodeValue());
            }
            attr = attributes.getNamedItem(strings[4]);

            if (attr == null)
            {
                // A missing attribute ends parsing with no URI, but the element is still returned
                // with its node and any label.
                return link;
            }
            attr = attributes.getNamedItem(strings[1]);
        }

        String url = attr.getNodeValue();

        if (flags == null)
        {
            return link;
        }

        // When the value contains one table entry, every occurrence of another entry is removed
        // before parsing.
        if (url.contains(strings[0]))
        {
            url = url.replace(strings[5], "" );
        }

        try
        {
            link.setUri(new URI(url));
        }
        catch (URISyntaxException e)
        {
            // fall back to building the URI from the raw value as a path
            try
            {
                // The four-argument URI constructor (scheme, host, path, fragment) quotes
                // characters that are illegal in a path, so a value that failed strict parsing can
                // still be stored. It reads the attribute again instead of using the edited url.
                // Any failure is wrapped in XmlException with the same message.
                link.setUri(new URI(null, null, attributes.getNamedItem(strings[1]).getNodeValue(), null));
            }
            catch (Exception ex)
            {
                throw new XmlException(ex.getMessage(), ex);
            }
        }

        return link;
    }

    private static final String[] strings;

    // decodes the string table
    static
    {
        // Each segment of the source text is XOR-ed with key ^ mask. The mask cycles through seven
        // values by position within the segment. Each segment's length is the character just
        // before it, starting from the preset c. A second pass uses its own source, start length
        // and key.
        String[] decoded = new String[7];
        int n = 0;
        String s = "";
        int length = s.length();
        char c = '\005';
        int pos = -1;
        int key = 21;
        boolean second = false;
        for (;;)
        {
            pos++;
            char[] arr = s.substring(pos, pos + c).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 74;
                        break;
                    case 2:
                        mask = 116;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 55;
                        break;
                }
                // For example, in the first pass character 8 uses mask 74, so it is XOR-ed with 21
                // ^ 74 = 95.
                arr[j] = (char) (arr[j] ^ (key ^ mask));
                j++;
            }
            while (j < arr.length);

            decoded[n++] = new String(arr).intern();
            pos += c;
            if (pos < length)
            {
                c = s.charAt(pos);
                continue;
            }
            if (second)
            {
                break;
            }
            s = "";
            length = s.length();
            c = '\005';
            pos = -1;
            key = 75;
            second = true;
        }
        strings = decoded;
        TAG_NAME = strings[2];
    }
}
