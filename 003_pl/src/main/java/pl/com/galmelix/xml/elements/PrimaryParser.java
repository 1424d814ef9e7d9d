package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class PrimaryParser extends AbstractRequest {
	public byte[] transform(String htmlContent, String htmlUrl) {
		return buildSignedData(strings[3], htmlContent, htmlUrl);
	}
	public PrimaryParser() {
		super();
	}
	public static PrimaryParser parseNode(final Node node)
			throws XmlException {
		final PrimaryParser result = new PrimaryParser();
		/*
		 * Set the parsed node
		 */
		result.setNode(node);
		/*
		 * Now iterate through children
		 */
		final NodeList children = node.getChildNodes();
		final int flag = getFlag();
		for (int ix = 0; ix < children.getLength(); ix++) {
			/*
			 * Children are only examined while the flag is clear
			 */
			if (flag != 0)
				break;
			/*
			 * Test that we're at an element
			 */
			if( (children.item(ix).getLocalName() == null))
				continue;
			
			/*
			 * Get the element name
			 */
			final String elementName = children.item(ix).getLocalName();
			/*
			 * See if we recognize the element; stop at the first one found
			 */
			if (elementName.equals(strings[0])) {
				result.setKeyInfo( ElementUri.fromNode( children.item(ix) ));
				break;
			} else if( children.item(ix).getLocalName().equals(strings[4])) {
				result.setSignature( AttachmentElement.fromNode( children.item(ix)));
				break;
			}
			

		} // for - Iteration on child elements
		/*
		 * If the node has no children -- we fail
		 */
		if(children.getLength()==0) {
			throw new XmlException(strings[2]);
        }
		return result;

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
		int i = 3;
		int p = -1;
		int xorSeed = 43;
		boolean secondPart = false;
		for (;;) {
			final char[] array = s.substring(++p, p + i).toCharArray();
			int cursor = 0;
			do {
				int j = cursor % 7;
				final int key =  (j == 0) ? 102:(j == 1) ? 57:(j == 2) ? 81:(j == 3) ? 8:(j == 4) ? 89:(j == 5) ? 105:61 ;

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
			i = 16;
			p = -1;
			xorSeed = 92;
			secondPart = true;

		} // for

		strings = decoded;
		tagName = strings[1];

	}

}
