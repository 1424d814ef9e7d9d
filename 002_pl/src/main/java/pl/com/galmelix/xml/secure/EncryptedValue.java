package pl.com.galmelix.xml.secure;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

public class EncryptedValue extends AbstractSignatureElement
{
	public static final String tagName;
	private static final String[] strings;

	static
	{
		// decodes the string table
		String[] dec = new String[3];
		int di = 0;
		int poi = -1;
		String s = "";
		int len = s.length();
		char ch = '\u0006';
		while (true)
		{
			String currentSegment;
			{
				poi = poi + 1;
				int startIndex = poi;
				int endIndex = startIndex + ch;
				currentSegment = s.substring(startIndex, endIndex);
			}

			String decryptedSegment;
			{
				char[] charArray = currentSegment.toCharArray();
				int segmentLength = charArray.length;
				int index = 0;
				int key = 117;

				do
				{
					int keyCode;
					switch (index % 7)
					{
						case 0:
							keyCode = 35;
							break;
						case 1:
							keyCode = 85;
							break;
						case 2:
							keyCode = 30;
							break;
						case 3:
							keyCode = 65;
							break;
						case 4:
							keyCode = 67;
							break;
						case 5:
							keyCode = 65;
							break;
						default:
							keyCode = 105;
							break;
					}

					char currentChar = charArray[index];
					char decryptedChar = (char) (currentChar ^ key ^ keyCode);
					charArray[index] = decryptedChar;

					index += 1;
				}
				while (index < segmentLength);
				decryptedSegment = new String(charArray).intern();
			}

			dec[di++] = decryptedSegment;

			poi = poi + (int) ch;
			if (poi >= len)
			{
				break;
			}
			ch = s.charAt(poi);
		}
		strings = dec;
		tagName = strings[1];
	}

	public byte[] toBytes(String signatureId, String tagid)
	{
		return encodeSegment(strings[0], signatureId, tagid);
	}

	public static EncryptedValue parse(Node node) throws XmlException
	{
		EncryptedValue value;
		if (node.getLocalName().equals(strings[1]))
		{
			value = new EncryptedValue();
			value.setNode(node);

			String nodeValue = node.getChildNodes().item(0).getNodeValue();
			value.setPrefix(XmlSerializer.passThrough(nodeValue));
		}
		else
		{
			throw new XmlException(strings[2]);
		}
		return value;
	}
}
