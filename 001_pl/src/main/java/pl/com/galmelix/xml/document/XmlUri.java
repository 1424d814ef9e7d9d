/*
 * Wraps an XML node as a URI entry: fromNode reads the node's attributes into optional text and a
 * java.net.URI, and stores them through the setters. Attribute names and elementName come from the
 * keys table built once in the static initializer, which class initialization runs before either
 * is used. A strict URI parse is tried first, with an escaping fallback.
 */
package pl.com.galmelix.xml.document;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;

public class XmlUri extends NodeBase
{
	private static final String[] keys;

    // Decodes the string table: two encoded tables, each entry XOR-masked by position and a per-table key
    static {
        final int[] mask = { 58, 84, 72, 37, 47, 18, 116 };
        int start = -1;
        String[] result = new String[7];
        int index = 0;
        char split = '\f';
        String encoded = "";
        int length = encoded.length();
        int key = 122;
        boolean secondTable = false;
        while (true) {
            start++;
            char[] chars = encoded.substring(start, start + split).toCharArray();
            int pos = 0;
            do {
                chars[pos] = (char) (chars[pos] ^ (key ^ mask[pos % 7]));
                pos++;
            } while (pos < chars.length);
            result[index++] = new String(chars).intern();
            // start moves past the entry just read; the char at the new position gives the next
            // entry's length, so each table is a run of length-prefixed entries.
            if ((start += split) < length) {
                split = encoded.charAt(start);
                continue;
            }
            if (secondTable) {
                break;
            }
            encoded = "";
            length = encoded.length();
            split = '\b';
            start = -1;
            key = 10;
            secondTable = true;
        }
        keys = result;
    }

    public static final String elementName = keys[0];

	private URI		uri		= null;
	private String	text	= null;

	public URI getUri()
	{
		return uri;
	}

	public void setUri(URI uri)
	{
		this.uri = uri;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public static XmlUri fromNode(Node node)
			throws XmlEngineException
	{
		XmlUri n = new XmlUri();
		{
			String[] k = Sitemap.getSharedStrings();
			n.setNode(node);
			NamedNodeMap a = node.getAttributes();

			Node att = a.getNamedItem(keys[5]);
			try
			{
				// Text and URI are only set when Sitemap's shared strings are null; otherwise the
				// node is attached but both stay null unless parsing throws.
				if (k == null)
				{
					if (att != null)
						n.setText(a.getNamedItem(keys[1]).getNodeValue());
					att = a.getNamedItem(keys[6]);

				}
				if (k == null)
				{
					// Without the keys[6] attribute the entry is returned early with its URI left
					// null.
					if (att == null)
						return n;
					att = a.getNamedItem(keys[2]);
				}
				String p = att.getNodeValue();
				if (k == null)
				{
					// Only when the value contains keys[4] are all keys[3] occurrences removed
					// before the strict parse.
					if (p.contains(keys[4]))
						p = p.replace(keys[3], "");

					n.setUri(new URI(p));
				}
			} catch (URISyntaxException se)
			{
				try
				{
					// The multi-argument URI constructor quotes characters the single-string
					// constructor rejects; it re-reads the keys[2] value untrimmed, and any
					// failure here is wrapped in XmlEngineException.
					n.setUri(new URI(null, null, a.getNamedItem(keys[2])
							.getNodeValue(), null));
				} catch (Exception e)
				{
					throw new XmlEngineException(e.getMessage(), e);
				}
			}
		}
		return n;
	}

}
