/*
 * Reads a DOM element into an object holding up to two parts, an encryptor built by
 * ResourceElement and a signer built by BinaryResource. It writes itself back through the
 * inherited buildMessage, using the fixed key string.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.element2.SignerBase;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class ChildGroup extends SignerBase {
	public static final String key;
	private static final String[] texts;
	static {
		key = decrypt("");
		texts = new String[] { decrypt(""), decrypt(""), decrypt("") };
	}

	/**
	 * odszyfrowuje zaciemniony tekst (XOR z kluczem pięcioznakowym)
	 */
	private static String decrypt(String x) {
		char[] a = x.toCharArray();
		for (int m = 0; m < a.length; ++m) {
			// The character at position m is XORed with key entry m mod 5, so positions 2 and 7
			// share a value, and applying the same XOR twice restores the input.
			a[m] = (char) (a[m] ^ (m % 5 == 0 ? 65 : m % 5 == 1 ? 45 : m % 5 == 2 ? 60 : m % 5 == 3 ? 46 : 33));
		}
		return new String(a).intern();
	}

	public byte[] serialize(String nr, String change) {
		return buildMessage(key, nr, change);
	}

	public static ChildGroup parse(Node par) throws Exception {
		ChildGroup parsed = new ChildGroup();
		parsed.setNode(par);
		NodeList rawList = par.getChildNodes();
		for (int iX = 0; iX < rawList.getLength(); iX = iX + 1) {
			Node child = rawList.item(iX);
			String local = child.getLocalName();
			// Nodes with no local name, such as text or comments, are skipped. Unknown element
			// names are ignored, and a later match overwrites an earlier one.
			if (local == null)
				continue;
			if (local.equals(texts[2])) {
				parsed.setEncryptor(ResourceElement.parseResource(child));
			} else if (local.equals(texts[1])) {
				parsed.setSigner(BinaryResource.fromNode(child));
			}
		}
		// This check runs after the loop and counts every child node, so an element holding only
		// whitespace text passes, while one with no children fails.
		if (rawList.getLength() == 0) {
			throw new Exception(texts[0]);
		}
		return parsed;
	}
}
