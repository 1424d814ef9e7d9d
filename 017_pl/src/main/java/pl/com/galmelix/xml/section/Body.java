/*
 * Holds up to three optional child elements of a body element, reading them from a DOM node in
 * parse and writing them out as bytes in toBytes. parse matches each child's local name against
 * entries in texts and hands the child to the First, Third or Second parser. toBytes writes the
 * tag, then third, first and second through their own toBytes. The static toggled flag is shared
 * with Header, Footer and Section; when it is set, parsing skips every child and serialization
 * leaves out third and first.
 */
package pl.com.galmelix.xml.section;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Body extends XmlNodeHolder {

	public static final String tagName;

	private First first = null;

	private Second second = null;

	private Third third = null;

	/**
	 * Shared by all the section classes; each parse and toBytes copies it into a local at entry,
	 * so a change made during that call does not alter the call's own branches.
	 */
	public static boolean toggled;

	/**
	 * Indexes 3, 1 and 0 name the First, Third and Second children matched in parse, and index 2
	 * is passed to XmlException.
	 */
	private static final String[] texts;

	static {
		tagName = decode("");
		String[] values = new String[4];
		values[0] = decode("");
		values[1] = decode("");
		values[2] = decode("");
		values[3] = decode("");
		texts = values;
	}

	// Decodes an obfuscated string constant.
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int index = 0;
		do {
			int key;
			// The key repeats every five characters, so character i uses the key for i % 5; for
			// example, index 7 takes the case-2 key.
			switch (index % 5) {
			case 0:
				key = 55;
				break;
			case 1:
				key = 3;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 75;
				break;
			default:
				key = 70;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		// Interning returns the canonical instance, so equal names share one String object.
		return new String(chars).intern();
	}

	public byte[] toBytes(String indent, String ns) {
		boolean toggleStepValue = toggled;
		XmlWriter out = new XmlWriter(indent, ns);
		// Writes the tag with the inherited active field before any child is appended.
		out.writePrefixed(tagName, active);
		// Children go out in the order third, first, second, whatever the field order; third and
		// first are written only when the toggle was clear at entry.
		if (!toggleStepValue && third != null) {
			out.writeRawBytes(third.toBytes(indent, ns));
		}
		if (!toggleStepValue && first != null) {
			out.writeRawBytes(first.toBytes(indent, ns));
		}
		if (second != null) {
			out.writeRawBytes(second.toBytes(indent, ns));
		}
		// tagName is written again after the children, so all child bytes sit between the two tag
		// writes.
		out.writeOpenTag(tagName);
		return out.getOutput();
	}

	public String getFirst() {
		// The empty string is returned for a missing child only while toggled is clear; otherwise
		// the child's value is read.
		if (!toggled && first == null) {
			return "";
		}
		return first.getValue();
	}

	public void setFirst(First value) {
		this.first = value;
	}

	public String getSecond() {
		if (!toggled && second == null) {
			return "";
		}
		return second.getValue();
	}

	public void setSecond(Second value) {
		this.second = value;
	}

	public String getThird() {
		if (!toggled && third == null) {
			return "";
		}
		return third.getValue();
	}

	public void setThird(Third value) {
		this.third = value;
	}

	public static Body parse(Node node) throws XmlException {
		boolean toggleStepValue = toggled;
		Body body = new Body();
		body.setNode(node);
		NodeList childs = node.getChildNodes();
		// A toggle captured at entry ends the loop on its first pass, leaving all three children
		// unset.
		for (int i = 0; i < childs.getLength(); i++) {
			if (toggleStepValue) {
				break;
			}
			// DOM nodes with a null local name, such as text nodes, are skipped.
			if (childs.item(i).getLocalName() != null) {
				// A later child with the same name replaces an earlier one, because each match
				// calls the setter again.
				if (childs.item(i).getLocalName().equals(texts[3])) {
					body.setFirst(First.parse(childs.item(i)));
				} else if (childs.item(i).getLocalName().equals(texts[1])) {
					body.setThird(Third.parse(childs.item(i)));
				} else if (childs.item(i).getLocalName().equals(texts[0])) {
					body.setSecond(Second.parse(childs.item(i)));
				}
			}
		}
		// Only a node with no children at all is rejected; a node whose children are all text or
		// unmatched still yields a Body with null fields.
		if (childs.getLength() == 0) {
			throw new XmlException(texts[2]);
		}
		return body;
	}
}
