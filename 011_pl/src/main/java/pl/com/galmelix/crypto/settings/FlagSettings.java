/*
 * Holds one boolean flag, read from the first child node of an XML element, and a tag name that is
 * decoded once in a static block.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

/**
 * Container for flag values
 */
public class FlagSettings
{

	private boolean enabled = false;
	public static final String FLAG_TAG;

	// Decodes the tag name.
	static
	{
		char[] buffer = "".toCharArray();
		int j = 0;

		do
		{
			int k;

			switch (j % 7)
			{
			case 0:
				k = 85;
				break;

			case 1:
				k = 87;
				break;

			case 2:
				k = 77;
				break;

			case 3:
				k = 11;
				break;

			case 4:
				k = 28;
				break;

			case 5:
				k = 19;
				break;

			default:
				k = 121;
				break;
			}

			// Each character is XORed with 14 combined with one of seven values chosen by its
			// position.
			buffer[j] ^= 14 ^ k;
			j++;
		}
		while (j < buffer.length);

		FLAG_TAG = new String(buffer).intern();
	}

	public boolean getEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public static FlagSettings parse(Node parent) throws XmlException{
        FlagSettings result = new FlagSettings();
        Node child = parent.getChildNodes().item(0);
        // parseBoolean gives true only for "true" in any letter case, so any other text leaves the
        // flag false; the parent must have a child node.
        result.setEnabled(Boolean.valueOf(Boolean.parseBoolean(
                DomSerializer.identity(child.getNodeValue()))));
        return result;
    }
}
