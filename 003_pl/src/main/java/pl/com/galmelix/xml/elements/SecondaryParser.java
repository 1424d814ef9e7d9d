package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class SecondaryParser extends AbstractRequest {
	
	public byte[] transform(String htmlContent, String htmlUrl) {
		return buildSignedData(strings[4], htmlContent, htmlUrl);
	}

	public static SecondaryParser parseNode(final Node node)
			throws XmlException {
		final SecondaryParser result = new SecondaryParser();
		final int flag = checkFlag();
		/*
		 * Set the parsed node
		 */
		result.setNode(node);
		/*
		 * Now iterate through children
		 */
		final NodeList children = node.getChildNodes();

		for (int ix = 0; ix < children.getLength(); ix++) {
			/*
			 * Children are only examined while the flag is set
			 */
			if (flag == 0)
				break;
			/*
			 * Test that we're at an element
			 */
			if (children.item(ix).getLocalName() == null)
				continue;

			/*
			 * Get the element name
			 */
			final String elementName = children.item(ix).getLocalName();
			/*
			 * See if we recognize the element
			 */
			if (elementName.equals(strings[2])) {
				/*
				 * KeyInfo
				 */
				result.setKeyInfo(ElementUri.fromNode(children.item(ix)));
				/*
				 * Stop at the first recognized element
				 */
				break;
			}

			else if (children.item(ix).getLocalName()
					.equals(strings[0])) {
				result.setSignature(AttachmentElement.fromNode(children
						.item(ix)));
				break;

			}

		} // for - Iteration on child elements
	/*
	 * If the node has no children -- we fail
	 */

		if (children.getLength() == 0) {
			throw new XmlException(strings[3]);
		}
		return result;

	}

	public SecondaryParser() {
		super();
	}

	public static final String tagName;

	private static final String[] strings;

	/*
	 * Decodes the string table
	 */
	static
	{
		final int strings$COUNT = 5;
		final String[] decoded = new String[strings$COUNT];
		int q = 0;
		String s = "";
		int sl = s.length();
		int i = 12;
		int p = -1;
		int xorSeed = 127;
		boolean secondPart = false;
		for (;;) {
			final char[] array = s.substring(++p, p + i).toCharArray();
			int cursor = 0;
			do {
				int j = cursor % 7;
				final int key =  (j == 0) ? 41:(j == 1) ? 11:(j == 2) ? 36:(j == 3) ? 95:(j == 4) ? 9:(j == 5) ? 59:79 ;

				array[cursor] = (char) (array[cursor] ^ (xorSeed ^ key));
				cursor++;
			} while (cursor < array.length);

			decoded[q++] = new String(array).intern();

			if ((p += i) < sl) {
				i = s.charAt(p);
				continue;
			}
			if (secondPart)
				break;
			s = "";
			sl = s.length();
			i = 49;
			p = -1;
			xorSeed = 47;
			secondPart = true;

		} // for

		strings = decoded;
		tagName = strings[1];

	}

}
