/*
 * Wraps an XML element that holds one text value and a type attribute. create, createAlternate and
 * createNamed each build a new element with a fixed type, and wrap adopts an existing element
 * after checking its type. buildNodes turns rows of type and value into a NodeList of entries
 * separated by line returns. The set of accepted types depends on the static flag kept in
 * TokenAttribute, and buildNodes can increment that flag, so one call can change how later calls
 * behave.
 */
package pl.zenbeno.xml.message.core.model.entry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.ElementProxy;
import org.apache.xml.security.utils.HelperNodeList;
import org.apache.xml.security.utils.XMLUtils;

import pl.com.galmelix.xml.XmlNodeBase;

public class XmlEntry extends ElementProxy implements TransformParam {

	private static final String[] labels = decodeLabels();

	public static final String TYPE_DEFAULT = labels[14];

	public static final String TYPE_PRIMARY = labels[1];

	public static final String TYPE_SECONDARY = labels[11];

	public static final String TYPE_QUATERNARY = labels[2];

	public static final String TYPE_TERTIARY = labels[4];

	private XmlEntry() {
	}

	/**
	 * Stores the type attribute without checking it and appends the value as a text child.
	 */
	private XmlEntry(Document ownerDocument, String value, String entryType) {
		super(ownerDocument);
		setLocalAttribute(labels[6], entryType);
		appendSelf(createText(value));
	}

	private XmlEntry(Element element, String tagName) throws XMLSecurityException {
		super(element, tagName);
		int flag = TokenAttribute.getFlag();
		String type = getLocalAttribute(labels[9]);
		// labels[14] is accepted in every case; labels[1] and labels[11] are also accepted, but
		// only while the flag is nonzero.
		boolean valid = type.equals(labels[14]);
		if (flag != 0) {
			valid = valid || type.equals(labels[1])
					|| type.equals(labels[11]);
			if (valid) {
				return;
			}
		}
		// Reached only for a rejected type; the exception carries the message key labels[12], with
		// the attribute name, the type found and labels[5] as arguments.
		Object[] args = new Object[flag != 0 ? 3 : (valid ? 1 : 0)];
		args[0] = labels[9];
		args[1] = type;
		args[2] = labels[5];
		throw new XMLSecurityException(labels[12], args);
	}

	public static XmlEntry create(Document ownerDocument, String value) {
		return new XmlEntry(ownerDocument, value, labels[13]);
	}

	public static XmlEntry createAlternate(Document ownerDocument, String value) {
		return new XmlEntry(ownerDocument, value, labels[15]);
	}

	public static XmlEntry createNamed(Document ownerDocument, String value) {
		return new XmlEntry(ownerDocument, value, labels[16]);
	}

	/**
	 * Each row must hold the type at index 0 and the value at index 1. The list starts with a
	 * return node and gets another one after each entry, so two rows give return, entry, return,
	 * entry, return.
	 */
	public static NodeList buildNodes(Document document, String[][] values) {
		HelperNodeList nodeCollector = new HelperNodeList();
		XMLUtils.addReturnToElement(document, nodeCollector);
		int flag = TokenAttribute.getFlag();
		for (int i = 0; i < values.length; i++) {
			String entryType = values[i][0];
			String value = values[i][1];
			boolean valid = entryType.equals(labels[14])
					|| flag != 0 && (entryType.equals(labels[1])
					|| entryType.equals(labels[11]));
			if (!valid) {
				// The message names the failing row index i and its type; entries built for
				// earlier rows are discarded along with the list.
				throw new IllegalArgumentException(labels[0] + i + labels[8]
						+ entryType + labels[10]);
			} else {
				XmlEntry entry = new XmlEntry(document, value, entryType);
				nodeCollector.appendChild(entry.getElement());
				XMLUtils.addReturnToElement(document, nodeCollector);
			}
			// With flag 0, only the first row is processed.
			if (flag == 0) {
				break;
			}
		}
		// While no XmlNodeBase registry is set, each call raises the shared flag by one, for
		// example from the default 6 to 7.
		if (XmlNodeBase.getRegistry() == null) {
			TokenAttribute.setFlag(flag + 1);
		}
		return nodeCollector;
	}

	public static XmlEntry wrap(Element element, String tagName)
			throws XMLSecurityException {
		return new XmlEntry(element, tagName);
	}

	public boolean isTypeDefault() {
		return getLocalAttribute(labels[9]).equals(labels[14]);
	}

	public boolean isTypePrimary() {
		return getLocalAttribute(labels[9]).equals(labels[1]);
	}

	public boolean isTypeSecondary() {
		return getLocalAttribute(labels[9]).equals(labels[11]);
	}

	public String getLabel() {
		return getTextFromTextChild();
	}

	/**
	 * With a mask of 0, the children are scanned in order and the first text node is returned, or
	 * null if there is none; any other mask returns null after one step.
	 */
	public Node getFirstTextNode() {

		int flag = TokenAttribute.getFlagMask();
		Node node = getElement().getFirstChild();
		while (node != null) {
			if (flag == 0 && node.getNodeType() == Node.TEXT_NODE) {
				return node;
			} else {
				node = node.getNextSibling();
			}
			if (flag != 0) {
				break;
			}
		}
		return null;
	}

	/**
	 * ElementProxy uses these two values to name the element its Document constructor creates.
	 */
	@Override
	public final String getBaseNamespace() {
		return labels[3];
	}

	@Override
	public final String getBaseLocalName() {
		return labels[7];
	}

	/**
	 * The first unpack call returns how many labels it wrote, and the second continues from that
	 * index with its own key, so together they fill all 17 slots.
	 */
	private static String[] decodeLabels() {
		String[] decoded = new String[17];
		int count = unpack("", '\t', 12, decoded, 0);
		unpack("", '\b', 117, decoded, count);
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

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int n = 0;
		do {
			int mask;
			switch (n % 7) {
				case 0:
					mask = 63;
					break;
				case 1:
					mask = 86;
					break;
				case 2:
					mask = 2;
					break;
				case 3:
					mask = 111;
					break;
				case 4:
					mask = 59;
					break;
				case 5:
					mask = 59;
					break;
				default:
					mask = 123;
					break;
			}
			chars[n] = (char) (chars[n] ^ (key ^ mask));
			n++;
		} while (n < chars.length);
		return new String(chars).intern();
	}

}
