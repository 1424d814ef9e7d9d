/*
 * Checks that an element's namespace and local name match those a given ElementProxy expects, and
 * throws XMLSecurityException with a message built from a static decoded constant when they
 * differ. validateElement reads the expected values from the proxy's getters and the actual values
 * from the DOM element, then consults NodeCache.getNodes(). With a non-null result it tests the
 * namespace first and the local name second, and returns only when both pass. Every throw carries
 * the same pair of arguments: the actual namespace-plus-name string and the expected one.
 */
package pl.talrolor.xml.core.impl.dom;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Element;
import pl.com.galmelix.stream2.NodeCache;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.dorroria.elements.AbstractElementValidator;

public class NameElementValidator extends AbstractElementValidator {
	// Decodes a string constant kept in encoded form.
	private static final String decode(String encoded) {
		char[] chars;
		int length;
		int position;
		int seed;
		// Each char is XORed with the fixed seed and a key chosen by position modulo 7. XOR undoes
		// itself, so running the same steps on the output gives back the input.
		for (length = (chars = encoded.toCharArray()).length, position = 0, seed = 119; length > position; position++) {
			char current = chars[position];
			switch (position % 7) {
			case 0: {
				int key = 17;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			case 1: {
				int key = 60;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			case 2: {
				int key = 24;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			case 3: {
				int key = 3;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			case 4: {
				int key = 65;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			case 5: {
				int key = 24;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
				break;
			}
			default: {
				int key = 41;
				int mask = seed;
				int index = position;
				chars[index] = (char) (current ^ mask ^ key);
			}
			}
		}
		return new String(chars).intern();
	}

	private static XMLSecurityException passThrough(XMLSecurityException exception) {
		return exception;
	}

	@Override
	public void validateElement(ElementProxy context, Element element) throws XMLSecurityException {
		XmlNodeHolder[] holders = NodeCache.getNodes();
		// Expected values come from the proxy's overridable getters. getLocalName returns null for
		// nodes created with DOM Level 1 methods.
		String expectedName = context.getBaseLocalName();
		String expectedNamespace = context.getBaseNamespace();
		String localName = element.getLocalName();
		String namespaceUri = element.getNamespaceURI();
		String expected;
		String actual;
		boolean matches;
		try {
			expected = expectedNamespace;
			actual = namespaceUri;
			if (holders != null) {
				// namespaces are compared by reference, names by value
				if (expected != actual)
					throw (new XMLSecurityException(errorMessage, new Object[] { (Object) (namespaceUri + "" + localName), (Object) (expectedNamespace + "" + expectedName)}));
				// Once the namespace test has passed, the same two variables are reused so the
				// shared equals call compares local names. Without holders they still hold the
				// namespaces.
				expected = expectedName;
				actual = localName;
			}
			// A null expected value raises NullPointerException here, which the catch below does
			// not intercept because it only catches XMLSecurityException.
			matches = expected.equals(actual);
		} catch (XMLSecurityException exception) {
			throw passThrough(exception);
		}
		if (holders == null) {
			// without holders the argument array is sized by the comparison result
			Object[] arguments = new Object[matches ? 1 : 0];
			arguments[0] = namespaceUri + "" + localName;
			arguments[1] = expectedNamespace + "" + expectedName;
			throw new XMLSecurityException(errorMessage, arguments);
		}
		// Example: the proxy expects Foo in namespace N, and the element is Foo with the very same
		// N String object. The reference test passes, equals is true, and the method returns. An
		// element named Bar would reach the throw below with the arguments NBar and NFoo.
		if (matches)
			return;
		throw (new XMLSecurityException(errorMessage, new Object[] { (Object) (namespaceUri + "" + localName), (Object) (expectedNamespace + "" + expectedName)}));
	}

	private static final String errorMessage;

	static {
		errorMessage = (decode("".intern()));
	}
}
