/*
 * Provides an abstract ElementProxy base that builds its element from a subclass's local name and
 * a namespace taken from a two-entry decoded string table. The Document constructor acts only when
 * NodeCache.getNodes() is non-null. In that case it rejects a null document with a
 * RuntimeException whose text is names[1]. Otherwise it stores the document, creates the element
 * through createElementForFamily, and installs it. getBaseNamespace returns names[0].
 */
package pl.talrolor.xml.core.impl.dom;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import pl.com.galmelix.stream2.NodeCache;
import pl.com.galmelix.xml.XmlNodeHolder;

public abstract class TypedDocumentBase extends ElementProxy {
	// Decodes string constants stored as length-prefixed encoded chunks.
	private static final String[] decode(String encoded) {
		String[] result = new String[2];
		int count = 0;
		int total = encoded.length();
		// The first chunk's length is set here. Each later chunk is preceded by one char holding
		// its length, which offset++ skips at the top of the loop.
		char chunkLength = '!';
		int offset = -1;
		for (;;) {
			offset++;
			char[] chars;
			int length;
			int position;
			int seed;
			// Chars are XORed with the seed and a key chosen by position modulo 7, using this
			// class's own seed and keys.
			for (length = (chars = encoded.substring(offset, offset + chunkLength).toCharArray()).length, position = 0, seed = 89; length > position; position++) {
				char current = chars[position];
				switch (position % 7) {
				case 0: {
					int key = 68;
					int mask = seed;
					int index = position;
					chars[index] = (char) (current ^ mask ^ key);
					break;
				}
				case 1: {
					int key = 50;
					int mask = seed;
					int index = position;
					chars[index] = (char) (current ^ mask ^ key);
					break;
				}
				case 2: {
					int key = 42;
					int mask = seed;
					int index = position;
					chars[index] = (char) (current ^ mask ^ key);
					break;
				}
				case 3: {
					int key = 79;
					int mask = seed;
					int index = position;
					chars[index] = (char) (current ^ mask ^ key);
					break;
				}
				case 4: {
					int key = 45;
					int mask = seed;
					int index = position;
					chars[index] = (char) (current ^ mask ^ key);
					break;
				}
				case 5: {
					int key = 48;
					int mask = seed;
					int index = position;
					chars[index] = (char) (current ^ mask ^ key);
					break;
				}
				default: {
					int key = 98;
					int mask = seed;
					int index = position;
					chars[index] = (char) (current ^ mask ^ key);
				}
				}
			}
			String decoded = new String(chars).intern();
			result[count++] = decoded;
			offset += chunkLength;
			if (offset >= total)
				break;
			chunkLength = encoded.charAt(offset);
		}
		return result;
	}

	private static RuntimeException passThrough(RuntimeException exception) {
		return exception;
	}

	protected TypedDocumentBase() {
	}

	public TypedDocumentBase(Document document) {
		XmlNodeHolder[] holders = NodeCache.getNodes();
		try {
			if (holders != null) {
				if (document != null) {
					setDocument(document);
					// The overridable getters run inside the constructor, so a subclass's fields
					// are not yet initialized when its getBaseLocalName is called.
					Element element = createElementForFamily(document, getBaseNamespace(), getBaseLocalName());
					setElement(element);
				} else
					throw new RuntimeException(names[1]);
			}
		} catch (RuntimeException exception) {
			throw passThrough(exception);
		}
	}

	public TypedDocumentBase(Element element, String string) throws XMLSecurityException {
		super(element, string);
	}

	@Override
	public String getBaseNamespace() {
		// Not final, so a subclass can replace the namespace this base uses when creating its
		// element.
		return names[0];
	}

	private static final String[] names;

	static {
		// Runs once at class initialization, so both table entries exist before any constructor or
		// getter reads them.
		names = (decode(""));
	}
}
