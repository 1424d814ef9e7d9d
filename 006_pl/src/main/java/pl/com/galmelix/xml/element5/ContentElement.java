/*
 * Parses a DOM element into a ContentElement and writes it back out. The static block rebuilds
 * three names. parse checks the local name against names[1] and copies the first child's text into
 * the header, while serializeWith hands names[0] to the inherited serializer.
 */
package pl.com.galmelix.xml.element5;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class ContentElement extends AbstractSerializer {

	private static final String[] names;
	public static final String typeName;

	static {
		//Init
		String[] n = new String[3];
		int located = 0;

		//Decode: chunks follow each other, each one after the first is preceded by its length
		String value = "";
		// from starts at -1 so the first 10-char chunk begins at index 0; after each chunk the
		// char at from gives the next chunk's length, and the loop stops once from reaches max.
		int max = value.length();
		int from = -1;
		int keyable = 34;
		int apply = 10;
		while (true) {
			from++;
			char[] ca = value.substring(from, from + apply).toCharArray();
			int i = 0;
			do {
				int bias = keyable;
				// Positions cycle through seven XOR constants by i % 7, each combined with
				// keyable; for example, i = 9 uses the same constant as i = 2.
				switch (i % 7) {
					case 0: {
						bias = bias ^ 's';
						break;
					}
					case 1: {
						bias = bias ^ 'D';
						break;
					}
					case 2: {
						bias = bias ^ '+';
						break;
					}
					case 3: {
						bias = bias ^ 'N';
						break;
					}
					case 4: {
						bias = bias ^ '<';
						break;
					}
					case 5: {
						bias = bias ^ '`';
						break;
					}
					default: {
						bias = bias ^ 'T';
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
		typeName = names[1];
	}

	@Override
	public byte[] serializeWith(String tag, String encryptor, String indent) {
		// names[0] goes in as the second argument of serializeWithPrefix; tag, encryptor and
		// indent pass through unchanged.
		return serializeWithPrefix(tag, names[0], encryptor, indent);
	}

	public static ContentElement parse(org.w3c.dom.Node b, int id) throws XmlException {
		boolean strict = ValueElement.isStrict();

		//Data does not match!
		if (!b.getLocalName().equals(names[1]))
			throw new XmlException(names[2]);

		//Pack
		ContentElement partial = new ContentElement();
		partial.setNode(b);
		partial.setPosition(id);

		//Read text
		org.w3c.dom.Node v = b.getChildNodes().item(0);
		String text = "";
		// In strict mode, which is read from ValueElement, the element comes back with no header
		// set at all. Relaxed mode instead stores an empty string when there is no text.
		if (strict)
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
