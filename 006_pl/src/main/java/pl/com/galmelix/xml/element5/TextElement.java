/*
 * Matches a DOM element by its local name and wraps it as a TextElement carrying the node, the
 * position and the first child's text. The static block rebuilds three names, and serializeWith
 * passes names[2], the same string exposed as typeName, to the inherited serializer.
 */
package pl.com.galmelix.xml.element5;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class TextElement extends AbstractSerializer {

	private static final String[] names;
	public static final String typeName;

	static {
		//Init
		String[] n = new String[3];
		int located = 0;

		//Decode: chunks follow each other, each one after the first is preceded by its length
		String value = "";
		// The chunk walk starts with a 4-char chunk at index 0; each later length is the char just
		// before its chunk, and the walk ends when from reaches max.
		int max = value.length();
		int from = -1;
		int keyable = 81;
		int apply = 4;
		while (true) {
			from++;
			char[] ca = value.substring(from, from + apply).toCharArray();
			int i = 0;
			do {
				int bias = keyable;
				// The constants repeat every seven chars, so i = 7 takes the case 0 value, just as
				// i = 0 does.
				switch (i % 7) {
					case 0: {
						bias = bias ^ 127;
						break;
					}
					case 1: {
						bias = bias ^ '9';
						break;
					}
					case 2: {
						bias = bias ^ 6;
						break;
					}
					case 3: {
						bias = bias ^ 6;
						break;
					}
					case 4: {
						bias = bias ^ 3;
						break;
					}
					case 5: {
						bias = bias ^ 'e';
						break;
					}
					default: {
						bias = bias ^ 4;
						break;
					}
				}
				ca[i] = (char) (ca[i] ^ bias);
				i++;
			} while (i < ca.length);
			n[located++] = new String(ca).intern();
			from += apply;
			if (from >= max)
				break;
			apply = value.charAt(from);
		}

		//Save
		names = n;
		typeName = names[2];
	}

	@Override
	public byte[] serializeWith(String tag, String encryptor, String indent) {
		return serializeWithPrefix(tag, names[2], encryptor, indent);
	}

	public static TextElement parse(org.w3c.dom.Node b, int id) throws XmlException {
		// isRelaxed is the negation of ValueElement's strict flag, so text is read in exactly the
		// mode in which the sibling parsers read theirs.
		boolean relaxed = ValueElement.isRelaxed();

		//Data does not match!
		if (!b.getLocalName().equals(names[0]))
			throw new XmlException(names[1]);

		//Pack
		TextElement partial = new TextElement();
		partial.setNode(b);
		partial.setPosition(id);

		//Read text
		org.w3c.dom.Node v = b.getChildNodes().item(0);
		String text = "";
		// Strict mode returns with no header set. Relaxed mode stores the first child's text, or
		// an empty string when the child or its value is null.
		if (!relaxed)
			return partial;
		if (v != null) {
			String value = v.getNodeValue();
			if (value != null) {
				text = DomSerializer.identity(v.getNodeValue());
			}
		}
		partial.setHeader(text);

		return partial;
	}

}
