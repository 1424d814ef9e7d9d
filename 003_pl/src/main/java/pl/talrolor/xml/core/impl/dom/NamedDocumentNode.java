/*
 * Supplies an abstract ElementProxy whose namespace is one decoded constant fixed at class load.
 * Both constructors hand their arguments straight to the matching ElementProxy constructors.
 */
package pl.talrolor.xml.core.impl.dom;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class NamedDocumentNode extends ElementProxy {
	// Decodes a string constant kept in encoded form.
	private static final String decode(String encoded) {
		char[] chars;
		int length;
		int position;
		int seed;
		// Same scheme as the other validators' decode: XOR each char with the seed and a key
		// chosen by position modulo 7. The seed and keys here are this class's own.
		for (length = (chars = encoded.toCharArray()).length, position = 0, seed = 24; length > position; position++) {
			char current = chars[position];
			switch (position % 7) {
			case 0: {
				int key = 107;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			case 1: {
				int key = 3;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			case 2: {
				int key = 31;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			case 3: {
				int key = 20;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			case 4: {
				int key = 98;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			case 5: {
				int key = 66;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			default: {
				int key = 3;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
			}
			}
		}
		return new String(chars).intern();
	}

	public NamedDocumentNode(Document document) {
		super(document);
	}

	public NamedDocumentNode(Element element, String string) throws XMLSecurityException {
		super(element, string);
	}

	@Override
	public final String getBaseNamespace() {
		return typeName;
	}

	private static final String typeName;

	static {
		// Runs once when the class initializes, before any instance can call getBaseNamespace.
		typeName = (decode("".intern()));
	}
}
