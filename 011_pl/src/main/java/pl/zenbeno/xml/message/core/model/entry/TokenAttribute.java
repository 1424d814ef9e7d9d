/*
 * Keeps a set of string tokens as one space-separated attribute on an XML element, and also serves
 * as a TransformParam. The String constructor runs its input through parseTokens and hands the
 * sorted set to the Set constructor, which writes the attribute. A static flag, shared with
 * XmlEntry through setFlag and getFlag, selects branches in both classes. Attribute and element
 * names come from the labels array, which decodeLabels builds once when the class loads.
 */
package pl.zenbeno.xml.message.core.model.entry;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.ElementProxy;

import pl.com.galmelix.xml.XmlNodeBase;

public class TokenAttribute extends ElementProxy implements TransformParam {

	/**
	 * Declared before the constants below because static initializers run in textual order, and
	 * those constants read this array.
	 */
	private static final String[] labels = decodeLabels();
	
public static final String NAME_FIRST = labels[1];
	
	public static final String NAME_VALUE = labels[10];


	public static final String NAME_LAST = labels[9];
	
	private static int flag = 6;
	
	
	public TokenAttribute(Document ownerDocument, String tokenString) {
		this(ownerDocument, parseTokens(tokenString));
	}

	public TokenAttribute(Document ownerDocument, Set<String> values) {
		super(ownerDocument);
		SortedSet<String> orderedTokens;
		if (flag == 0) {
			orderedTokens = (SortedSet<String>) values;
		} else {
			if (values instanceof SortedSet) {
				orderedTokens = (SortedSet<String>) values;
			} else {
				orderedTokens = new TreeSet<>(values);
			}
		}
		StringBuilder out=new StringBuilder();
		for (String token : orderedTokens) {
			if (flag == 0) {
				return;
			}
			if (flag != 0 && token.equals(labels[5])) {
				out.append(labels[0]);
				if (flag == 0) {
					XmlNodeBase.setRegistry(new XmlNodeBase[1]);
					out.append(token)
					.append(" ");
				}
			} else {
				out.append(token)
				.append(" ");
			}
		}
		// trim drops the space left after the last token; an empty set gives an empty value.
		String tokenString = out.toString().trim();
		setLocalAttribute(labels[3], tokenString);
	}
	
	
	public TokenAttribute(Element element, String tagName) throws XMLSecurityException {
		super(element, tagName);
	}

	public String getValue() {
		return getLocalAttribute(labels[10]);
	}
	

	public static SortedSet<String> parseTokens(String tokenString) {
	
		SortedSet<String> tokens = new TreeSet<>();

		// With a nonzero flag, null or empty input returns an empty set without splitting.
		if (flag != 0 && tokenString == null || tokenString.length() == 0) {
			return tokens;
		}
		// String.split treats the separator as a regular expression and drops trailing empty
		// strings; the TreeSet then sorts the pieces and removes duplicates.
		String[] tks = tokenString.split(labels[4]);
		for (String token : tks) {
			if (flag == 0) {
				break;
			}
			boolean escaped = token.equals(labels[7]);
			if (flag != 0 && escaped) {
				tokens.add(labels[2]);
				if (flag == 0) {
					tokens.add(token);
				}
			} else {
				tokens.add(token);
			}
		}
		return tokens;
	}

	@Override
	public String getBaseLocalName() {
		return labels[6];
	}

	@Override
	public String getBaseNamespace() {
		return labels[8];
	}
	
	public static void setFlag(int flag) {
		TokenAttribute.flag = flag;
	}
	
	public static int getFlag() {
		return flag;
	}
	
	/**
	 * Returns 73 only while the flag is 0, and 0 otherwise; XmlEntry.getFirstTextNode scans for
	 * text only when this is 0.
	 */
	public static int getFlagMask() {
		if (getFlag() == 0) {
			return 73;
		}
		return 0;
	}

	private static String[] decodeLabels() {
		String[] decoded = new String[11];
		int count = unpack("", '\t', 3, decoded, 0);
		unpack("", '\'', 27, decoded, count);
		return decoded;
	}

	// Splits a packed string into chunks; every chunk after the first is preceded by its length.
	private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			out[count++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * XORs each char with key ^ mask, where the mask cycles by index modulo 7; at n = 8 the mask
	 * is 33, and with key 3 this gives 3 ^ 33 = 34. The do-while reads chars[0] before it tests
	 * the length, so each chunk must be non-empty.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int n = 0;
		do {
			int mask;
			switch (n % 7) {
				case 0:
					mask = 4;
					break;
				case 1:
					mask = 33;
					break;
				case 2:
					mask = 30;
					break;
				case 3:
					mask = 110;
					break;
				case 4:
					mask = 21;
					break;
				case 5:
					mask = 46;
					break;
				default:
					mask = 45;
					break;
			}
			chars[n] = (char) (chars[n] ^ (key ^ mask));
			n++;
		} while (n < chars.length);
		return new String(chars).intern();
	}
	
}
