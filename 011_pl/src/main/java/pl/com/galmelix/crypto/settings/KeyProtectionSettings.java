package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

/**
 * Parameters of key protection
 */
public class KeyProtectionSettings {
    /**
     * XML tag of element enclosing protection details and parameters.
     */
    public final static String ENTRY_TAG; 

    /**
     * Returns protection details of this key.
     */
    public ProtectionDetails getDetails() {
        return details;
    }
    
    ProtectionDetails details = null;
    private static final String[] STRINGS;
    // Decodes the string table: length-prefixed encoded chunks.
    static{String[] stack = new String[2];
	int count = 0;
	String data = "";
	int size = data.length();
	char hash = 9;
	int end = -1;

	while (true)
	{
		end++;
		char[] buffer = data.substring(end, end + hash).toCharArray();
		int j = 0;

		do
		{
			int k;

			switch (j % 7)
			{
			case 0:
				k = 79;
				break;

			case 1:
				k = 25;
				break;

			case 2:
				k = 76;
				break;

			case 3:
				k = 22;
				break;

			case 4:
				k = 123;
				break;

			case 5:
				k = 44;
				break;

			default:
				k = 33;
				break;
			}

			buffer[j] ^= 121 ^ k;
			j++;
		}
		while (j < buffer.length);

		stack[count++] = new String(buffer).intern();

		if ((end += hash) < size)
			hash = data.charAt(end);
		else
			break;
	}

	STRINGS = stack;
	ENTRY_TAG = STRINGS[0];
	}

    
    /**
     * Reads protection details from XML.
     * 
     * @param node
     *            XML that contains all protection parameters.
     * @return new protection details object.
     */
    public static KeyProtectionSettings parse(Node node) throws XmlException {
        KeyProtectionSettings prot = new KeyProtectionSettings();
        NodeList l = node.getChildNodes();
        for (int i = 0; i < l.getLength(); i++){
            // skip nodes without a local name, e.g. text
            if (l.item(i).getLocalName() == null) {
                continue;
            }
            if (l.item(i).getLocalName().equals(STRINGS[1])) {
                prot.details = ProtectionDetails.parse(l.item(i));
                return prot;
            }
        }
        return prot;
    }
}
