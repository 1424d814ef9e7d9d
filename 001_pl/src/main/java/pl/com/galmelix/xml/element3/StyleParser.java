/*
 * Turns a DOM element into a StyleParser holding one text value, and turns a value back into bytes
 * through the inherited buildEnvelope. The parse method accepts a node only if its local name
 * equals elementName, and a single static context decides whether the element's text is kept. The
 * static initializer fills the strings table, sets elementName from it, and starts context at
 * null.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

public class StyleParser extends AbstractEnvelopeSealer {

	public StyleParser(String value) {
		this.value = value;
	}
	public StyleParser() {
	}

	public byte[] toBytes(String value, String digestMethodUri) {
		return buildEnvelope(strings[0], value, digestMethodUri);
	}

	public static final String elementName;

	/**
	 * Only the first child node is read. Example: with context null, an element holding text abc
	 * gets its value from passThrough applied to abc, while an empty element gets an empty string.
	 */
	public static StyleParser parse (Node node) throws XmlEngineException {
		String context =  getContext();
		if ( node.getLocalName().equals(elementName)) {
			StyleParser result = new StyleParser();
			result.setNode(node);
			Node createdTextNode = node.getChildNodes().item(0);
			// This test and the next are exact opposites, so exactly one setValue call runs.
			if (context == null && createdTextNode != null) {
				result.setValue( XmlSerializer.passThrough(createdTextNode.getNodeValue()) );
			}
			if (context != null || createdTextNode == null) {
				result.setValue("");
			}
			return result;
		}
		throw new XmlEngineException(strings[1]);
	}

	// Decodes the packed string table: the first chunk has a fixed length,
	// every following chunk is preceded by its length character.
	static {
		String[] hashes = new String[3];
		int count = 0;
		String text = "";
		int diff = "".length();
		char chunkLength = '\t';
		setContext(null);
		int resultHolder = -1;
		while (true) {
			resultHolder++;
			char[] charArr = text.substring(resultHolder, resultHolder + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 32;
						break;
					case 1:
						mask = 110;
						break;
					case 2:
						mask = 47;
						break;
					case 3:
						mask = 74;
						break;
					case 4:
						mask = 26;
						break;
					case 5:
						mask = 80;
						break;
					default:
						mask = 46;
						break;
				}
				charArr[i] ^= (65 ^ mask);
				i++;
			} while (i < charArr.length);
			hashes[count++] = new String(charArr).intern();
			if ((resultHolder += chunkLength) < diff) {
				chunkLength = text.charAt(resultHolder);
				continue;
			}
			break;
		}
		strings = hashes;
		// Must follow the table assignment, since it reads strings[2].
		elementName = StyleParser.strings[2];
	}

	public static void setContext(String context)
	{
		StyleParser.context = context;
	}

	public static String getContext()
	{
		return StyleParser.context;
	}

	/**
	 * One value shared by every caller; setting it non-null makes later parse calls store an empty
	 * string.
	 */
	private static String context;

	private static final String[]  strings;


}
