/*
 * Parses a DOM element into a ValueElement and owns the process-wide strict flag that the sibling
 * parsers consult. parse checks the local name and copies the first child's text into the header
 * when not strict. It then flips the flag whenever XmlNodeBase reports a non-null context, so
 * successive parses can alternate modes. serializeWith passes names[1], the same string exposed as
 * typeName, to the inherited serializer.
 */
package pl.com.galmelix.xml.element5;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class ValueElement extends AbstractSerializer {

	private static final String[] names;
	public static final String typeName;

	/**
	 * Being static, this flag is shared by every parser in the JVM; it starts false, which means
	 * text is read.
	 */
	private static boolean strict = false;

	static {
		//Init
		String[] n = new String[3];
		int located = 0;

		//Decode: chunks follow each other, each one after the first is preceded by its length
		String value = "";
		// A single block is walked with a 47-char first chunk; each later length comes from the
		// char just before its chunk.
		int max = value.length();
		int from = -1;
		int keyable = 6;
		int apply = 47;
		while (true) {
			from++;
			char[] ca = value.substring(from, from + apply).toCharArray();
			int i = 0;
			do {
				int bias = keyable;
				switch (i % 7) {
					case 0: {
						bias = bias ^ 25;
						break;
					}
					case 1: {
						bias = bias ^ '\'';
						break;
					}
					case 2: {
						bias = bias ^ 25;
						break;
					}
					case 3: {
						bias = bias ^ 'd';
						break;
					}
					case 4: {
						bias = bias ^ 'm';
						break;
					}
					case 5: {
						bias = bias ^ 'D';
						break;
					}
					default: {
						bias = bias ^ 'x';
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
		return serializeWithPrefix(tag, names[1], encryptor, indent);
	}

	public static ValueElement parse(org.w3c.dom.Node b, int id) throws XmlException {
		// This local copy is taken before the toggle below, so this call reads text according to
		// the mode on entry.
		boolean strict = isStrict();

		//Data does not match!
		if (!b.getLocalName().equals(names[2]))
			throw new XmlException(names[0]);

		//Pack
		ValueElement partial = new ValueElement();
		partial.setNode(b);
		partial.setPosition(id);

		//Read text
		org.w3c.dom.Node v = b.getChildNodes().item(0);
		String text = "";
		if (!strict) {
			if (v != null) {
				String value = v.getNodeValue();
				if (value != null) {
					text = DomSerializer.identity(v.getNodeValue());
				}
			}
			partial.setHeader(text);
		}

		//Toggle the mode when a tag is present
		String outer = XmlNodeBase.getContext();
		// Example: with the mode false and a non-null context, this call reads text and then sets
		// strict to true, so the next parse by any of these element types skips text.
		if (outer != null) {
			strict = !strict;
			setStrict(strict);
		}

		return partial;
	}

	public static void setStrict(boolean strict) {
		ValueElement.strict = strict;
	}

	public static boolean isStrict() {
		return strict;
	}

	/**
	 * Used by TextElement; it is true exactly when strict is false.
	 */
	public static boolean isRelaxed() {
		return !isStrict();
	}

}
