/*
 * Holds the time field of a time stamp as a single text value kept by TransformBase. The static
 * block fills tagNames when the class loads. encodeXML emits the value under tagNames[1], while
 * decode accepts only an element named tagNames[0] and reads the text of its first child.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

/**
 * Klasa obslugujaca pole czasu w znaczniku czasu (Time Stamp). Obsluguje serializacje 
 * oraz deserializacje.
 *
 */
public class TimeStampTime extends TransformBase {
	public static final String timeTag;
	private static final String[] tagNames;

	// odszyfrowanie tablicy nazw znacznikow
	static {
		String[] decoded = new String[3];
		int count = 0;
		String text = "";
		int lenStr = "".length();
		int dsi_tmp = '\r';
		int a = 25;
		int i = -1;
		// Same scheme as in TimeStampList, but with one part: each chunk is XORed with 25 ^ mask,
		// and the char after it sets the next chunk's length.
		while (true) {
			i++;
			char[] chars = text.substring(i, i + dsi_tmp).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 91;
						break;
					case 1:
						mask = 86;
						break;
					case 2:
						mask = 49;
						break;
					case 3:
						mask = 23;
						break;
					case 4:
						mask = 48;
						break;
					case 5:
						mask = 42;
						break;
					default:
						mask = 16;
						break;
				}
				chars[j] = (char) (chars[j] ^ (a ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			i += dsi_tmp;
			if (i < lenStr)
				dsi_tmp = text.charAt(i);
			else
				break;
		}
		tagNames = decoded;
		timeTag = tagNames[1];
	}

	public byte[] encodeXML(final String schemaPrefix, final String schemaURI) {
		return build(tagNames[1],
				schemaPrefix, schemaURI);
	}

	public static TimeStampTime decode(Node dataNode) throws XmlException {
		boolean b = DataObject.isEnabled();
		if (dataNode.getLocalName().equals(tagNames[0])) {
			TimeStampTime output = new TimeStampTime();
			output.setNode(dataNode);
			// Only the first child is read, so text split over several nodes keeps only its first
			// piece.
			Node valueNode = dataNode.getChildNodes().item(0);
			if (b && valueNode != null)
				output.setValue(XmlSerializer.passThrough(valueNode.getNodeValue()));
			else
				output.setValue("");
			return output;
		}
		// Thrown for any element whose local name differs.
		throw new XmlException(tagNames[2]);
	}

}
