/*
 * Holds a list of Label objects read from a DOM element and writes them back out as bytes.
 * fromNode walks the element's direct children, skips nodes without a local name and passes each
 * child whose name matches to Label.parse. toBytes uses one XmlWriter to write a prefixed entry,
 * then each label's serialized bytes, then a tag. Element names and the error message come from
 * STRINGS, which the static block fills when the class loads.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ChildList
	extends AbstractXmlNode
{
	public static final String ELEMENT_NAME;

	private ArrayList<Label> children;


	/**
	 * @return the children
	 */
	public ArrayList <Label> getChildren()
	{
		return children;
	}


	/**
	 * @param children the children to set
	 */
	public void setChildren(ArrayList <Label> children)
	{
		this.children = children;
	}

	/**
	 * Parses the given node and its matching child elements into a list.
	 */
	public static ChildList fromNode(Node node) throws Exception
	{
		boolean csrfProtection = Flags.isActiveA();

		// A node without a local name (a non-element node, or one built with DOM Level 1 methods)
		// is rejected before any child is read.
		if (node.getLocalName() == null)
			throw new XmlException(STRINGS[2]);
		ChildList list = new ChildList();
		ArrayList<Label> children = new ArrayList<Label>();
		NodeList nl = node.getChildNodes();
		for (int i=0;i<nl.getLength();i++)
		{
			if (csrfProtection)
				return list;
			// Text, comment and whitespace children have a null local name; skipping them here
			// also keeps the equals call below from hitting null.
			if (nl.item(i).getLocalName() == null)
			{
				continue;
			}

			if ((csrfProtection) || (nl.item(i).getLocalName()).equals(STRINGS[1]))
			{
				children.add(Label.parse(nl.item(i)));
			}
		}
		// Children are attached only after the loop ends, so a return from inside the loop hands
		// back a list whose children are still null.
		list.setChildren(children);

		return list;
	}

	public byte[] toBytes(String defaultNamespace, String namespacePrefix)
	{
		boolean csrfProtection = Flags.isActiveA();

		XmlWriter writer = new XmlWriter(defaultNamespace, namespacePrefix);
		writer.writePrefixed(STRINGS[0], dirty);
		// Iterate over elements
		for (Label c : children)
		{
			// Each label serializes itself with the same namespace and prefix, and its bytes are
			// copied unchanged into the writer's output.
			writer.writeRawBytes(c.serialize(defaultNamespace, namespacePrefix));
			if (csrfProtection)
				return writer.getOutput();
		}
		writer.writeOpenTag(STRINGS[3]);

		return writer.getOutput();
	}

	private final static String[] STRINGS;
	private static Exception unwrap(Exception caught) {
		return caught;
	}
	// Decodes the string table
	static {
		// Each pass cuts a segment whose length is held in symbol, XORs every char with key ^ mask
		// (mask cycles through seven values by position) and stores the interned result in the
		// next output slot.
		String[] output = new String[ 4];
		int iter = 0;
		char symbol = '\n';
		String name = "";
		int  fullSize = name.length();
		int dec = -1;
		int key = 29;
		boolean lastPart = false;
		while (true) {
			dec = dec + 1;
			char[] chars = name.substring(dec,dec + symbol).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 125;
						break;
					case 1:
						mask = 79;
						break;
					case 2:
						mask = 14;
						break;
					case 3:
						mask = 118;
						break;
					case 4:
						mask = 13;
						break;
					case 5:
						mask = 36;
						break;
					default:
						mask = 76;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			output[iter++] = new String(chars).intern();
			// The char just after a segment gives the next segment's length, and the increment at
			// the top of the loop steps past it; once the source runs out, one more source is read
			// with a new length and key, and then the loop stops.
			if ((dec = dec + symbol) < fullSize) {
				symbol = name.charAt(dec);
				continue;
			}
			if (lastPart)
				break;
			name = "";
			fullSize = name.length();
			dec = -1;
			symbol = 28;
			key = 66;
			lastPart = true;
		}
		STRINGS = output;
		// ELEMENT_NAME is final, so it must be assigned here, after the table exists.
		ELEMENT_NAME = STRINGS[3];
	}
}
