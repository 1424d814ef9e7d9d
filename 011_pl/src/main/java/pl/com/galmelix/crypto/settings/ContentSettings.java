package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Settings of protected content
 */
public class ContentSettings {
    /**
     * XML tag of element that enclose encryption details.
     */
    public final static String CONTENT_TAG;
    
    private Encryptor details = null;

    /**
     * Returns details of protected content
     */
    public Encryptor getDetails() {
        return details;
    }

    /**
     * Sets details of protected content data
     */
    public void setDetails(Encryptor details) {
        this.details = details;
    }


    /**
     * Writes these settings with their details as XML.
     * 
     * @param content
     *            value passed to the XML writer and to the details
     */
    public byte[] encrypt(String content) throws Exception {
        XmlWriter w = new XmlWriter("", content);
        w.writePrefixed(STRINGS[0], true);
        w.writeBytes(details.toBytes(content));
        w.writeOpenTag(CONTENT_TAG);
        return w.getOutput();
    }

    /**
     * Reads parameters of encrypted value
     * from given XML element. 
     * 
     * @param node
     *            XML that contains all encryption parameters.
     * @return parsed instance of ContentSettings.
     */
    public static ContentSettings parse(Node node) throws XmlException {
        ContentSettings prot = new ContentSettings();
        NodeList l = node.getChildNodes();
        for (int i = 0; i < l.getLength(); i++){
            // skip nodes without a local name, e.g. text
            if (l.item(i).getLocalName() == null) {
                continue;
            }
            if (l.item(i).getLocalName().equals(STRINGS[1])) {
                prot.setDetails(Encryptor.parse(l.item(i)));
            }
        }
        return prot;
    }
    
    private static final String[] STRINGS;
    // Decodes the string table: length-prefixed encoded chunks.
    static{String[] stack = new String[3];
	int count = 0;
	String data = "";
	int size = data.length();
	char hash = 7;
	int end = -1;

	while (true)
	{
		end++;
		char[] buffer = data.substring(end, end + hash).toCharArray();
		int k = 0;

		do
		{
			int l;

			switch (k % 7)
			{
			case 0:
				l = 98;
				break;

			case 1:
				l = 46;
				break;

			case 2:
				l = 105;
				break;

			case 3:
				l = 78;
				break;

			case 4:
				l = 60;
				break;

			case 5:
				l = 116;
				break;

			default:
				l = 31;
				break;
			}

			buffer[k] ^= 63 ^ l;
			k++;
		}
		while (k < buffer.length);

		stack[count++] = new String(buffer).intern();

		if ((end += hash) < size)
			hash = data.charAt(end);
		else
			break;
	}

	STRINGS = stack;
	CONTENT_TAG = STRINGS[2];
	}

    
}
