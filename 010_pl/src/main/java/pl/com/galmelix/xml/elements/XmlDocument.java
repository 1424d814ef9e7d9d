/*
 * Models a document root that holds a list of property items and a list of envelope sections, and
 * converts it to and from XML. parse walks the direct children of a DOM node, sending children
 * whose local name equals Envelope.namespace to Envelope.parse and those named
 * XmlProperty.elementName to XmlProperty.parse. serialize writes a header text, the root start,
 * every item, then every section, and ends with rootName. Element names and message texts come
 * from the labels table that the static initializer fills once, which also sets rootName.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.Envelope;

public class XmlDocument extends XmlNodeBase {
	/**
	 * Set from labels[1] by the static initializer; being public and non-final, a reassignment
	 * changes the name used by every later serialize call and parse error.
	 */
	public static String rootName;

	/**
	 * Raw list expected to hold only XmlProperty objects: getItemArray copies it into an
	 * XmlProperty[], and toArray throws ArrayStoreException on any other element type.
	 */
	private ArrayList items = new ArrayList();
	/**
	 * Expected to hold only Envelope objects, for the same reason as items via getSectionArray.
	 */
	private ArrayList sections = new ArrayList();

	/**
	 * Gets the sections.
	 *
	 * @return Returns a ArrayList
	 */
	public ArrayList getSections() {
		return sections;
	}

	/**
	 * Builds a new array sized to the list, which toArray fills in place, so changing the returned
	 * array leaves the list unchanged.
	 */
	public Envelope[] getSectionArray() {
		Envelope[] arr = new Envelope[sections.size()];
		arr = (Envelope[]) sections.toArray(arr);
		return arr;
	}

	/**
	 * @param sections
	 *                The sections to set.
	 */
	public void setSections(ArrayList sections) {
		// Stores the caller's list itself, so later changes through either reference are seen by
		// both.
		this.sections = sections;
	}

	/**
	 * Gets the items.
	 *
	 * @return Returns a ArrayList
	 */
	public ArrayList getItems() {
		return items;
	}

	public XmlProperty[] getItemArray() {
		XmlProperty[] arr = new XmlProperty[items.size()];
		arr = (XmlProperty[]) items.toArray(arr);
		return arr;
	}

	/**
	 * @param items
	 *                The items to set.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
	}

	/**
	 * Uses one XmlWriter for the whole element; the first text is labels[2] passed through
	 * StringUtil.replace with labels[4] and endl, and child bytes are appended raw in list order.
	 */
	public byte[] serialize(String tabs, String endl) {
		XmlWriter w = new XmlWriter(tabs, endl);

		w.writeText(StringUtil.replace(labels[2], labels[4], endl), true);
		w.writePrefixed(rootName, valid);

		// getItemArray runs on every test and every access, so each builds a fresh copy; for 3
		// items that is 7 copies (4 tests plus 3 accesses).
		for (int i = 0; i < getItemArray().length; i++) {
			w.writeRawBytes(getItemArray()[i].serialize(tabs + "", endl));
		}

		for (int i = 0; i < getSectionArray().length; i++) {
			w.writeRawBytes(getSectionArray()[i].serialize(tabs + "", endl));
		}

		// Comes after both loops, so all items come before all sections inside the root.
		w.writeOpenTag(rootName);

		return w.getOutput();
	}

	public static XmlDocument parse(Node doc)
	throws XmlException {
		try {
			XmlDocument result = new XmlDocument();
			result.setNode(doc);

			NodeList children = doc.getChildNodes();

			for (int i = 0; i < children.getLength(); i++) {
				// Text, comment and other non-element nodes have a null local name and are
				// skipped; elements matching neither name are ignored.
				if (children.item(i).getLocalName() == null) {
					continue;
				}
				if (children.item(i).getLocalName().equals(Envelope.namespace)) {
					Envelope envelope = Envelope.parse(children.item(i));
					result.getSections().add(envelope);
				} else if (children.item(i).getLocalName().equals(
						XmlProperty.elementName)) {
					XmlProperty item = XmlProperty.parse(children.item(i));
					result.getItems().add(item);
				}
			}

			return result;
		} catch (Exception ex) {
			// Any failure, including one from a child parser, becomes a single XmlException built
			// from labels[3], rootName and labels[0]; the cause is not kept.
			throw new XmlException(labels[3] + rootName + labels[0]);
		}
	}

	private static final String[] labels;
	static {
		// labels are read from length-prefixed parts of two XOR-encoded strings, each with its own seed
		String[] decoded = new String[5];
		int offsetP = 0;
		String code = "";
		int codeLength = "".length();
		int partLength = 5;
		int seed = 86;
		int offsetEnc = -1;
		boolean secondCode = false;
		// Each pass turns one part of partLength chars after offsetEnc into a string, stores it at
		// the next index of decoded, then reads the following char of code as the next part's
		// length.
		while (true) {
			offsetEnc++;
			char[] str = code.substring(offsetEnc, offsetEnc + partLength).toCharArray();
			int k = 0;
			do {
				int m;
				// The mask at position k is seed ^ m, with m cycling through seven constants by k
				// % 7, so position 7 reuses position 0's constant.
				switch (k % 7) {
					case 0:
						m = 92;
						break;
					case 1:
						m = 97;
						break;
					case 2:
						m = 55;
						break;
					case 3:
						m = 57;
						break;
					case 4:
						m = 88;
						break;
					case 5:
						m = 86;
						break;
					default:
						m = 81;
						break;
				}
				str[k] = (char) (str[k] ^ (seed ^ m));
				k++;
			} while (k < str.length);
			String tmp = (new String(str)).intern();
			decoded[offsetP++] = tmp;
			offsetEnc += partLength;
			if (offsetEnc < codeLength) {
				partLength = code.charAt(offsetEnc);
			} else if (!secondCode) {
				secondCode = true;
				code = "";
				codeLength = "".length();
				partLength = 24;
				seed = 11;
				offsetEnc = -1;
			} else {
				break;
			}
		}
		labels = decoded;
		rootName = labels[1];
	}
}
