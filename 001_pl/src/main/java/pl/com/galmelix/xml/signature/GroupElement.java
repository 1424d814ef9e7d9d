/*
 * Maps one DOM element to a text value plus a list of XadesSignature children, and turns it back
 * into bytes. parse reads an optional attribute and converts each matching child element through
 * XadesSignature.parse. serialize writes a declaration carrying the given encoding, then the
 * attribute, then each child's own serialized bytes in list order, and finally the TAG name.
 * Element names and messages come from the strings table that the static initializer fills once,
 * so every member that reads strings depends on that block having completed.
 */
package pl.com.galmelix.xml.signature;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.XadesSignature;

public class GroupElement extends NodeBase {
	public static final String TAG;
	private String text;
	private ArrayList<XadesSignature> children;
	/**
	 * Filled only by the static block; parse, serialize and TAG read its entries 0 to 7.
	 */
	private static final String[] strings;
	static {
		// decode the string table chunk by chunk
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunk = 15;
		int key = 43;
		int pos = -1;
		boolean lastBlock = false;
		while (true) {
			pos++;
			// Each pass takes chunk characters starting at pos; each later chunk length is read
			// from the character just after the previous chunk.
			char[] chars = data.substring(pos, pos + chunk).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:	mask = 103; break;
					case 1:	mask = 51; break;
					case 2:	mask = 63; break;
					case 3:	mask = 38; break;
					case 4:	mask = 77; break;
					case 5:	mask = 26; break;
					default:	mask = 123; break;
				}
				// Each character is XORed with key combined with a mask chosen by its position
				// modulo 7, so the mask pattern repeats every seven characters.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunk;
			if (pos < length) {
				chunk = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Once the first source is used up, a second source is processed with its own starting
			// chunk length and key; lastBlock stops the loop after it.
			data = "";
			length = data.length();
			chunk = 10;
			key = 98;
			pos = -1;
			lastBlock = true;
		}
		strings = decoded;
		TAG = strings[3];
	}
	public GroupElement()
	{
		// text starts empty rather than null, so serialize writes the attribute for a freshly
		// built element even if setText was never called.
		this.text = "";
		this.children = new ArrayList<XadesSignature>();
	}
	public ArrayList<XadesSignature> getChildren()
	{
		return this.children;
	}
	public void setChildren(ArrayList<XadesSignature> children)
	{
		this.children = children;
	}
	public static GroupElement parse(Node node) throws Exception {
		// a non-zero flag switches to the alternate parse path
		int flag = FlowState.primary();
		GroupElement element = new GroupElement();
		element.setNode(node);
		NamedNodeMap attrs = node.getAttributes();
		// Whether this attribute is present decides whether the value of a second attribute is
		// copied into text.
		Node attr = attrs.getNamedItem(strings[1]);
		Node source = attr;
		if (flag == 0) {
			if (attr != null) {
				String v = attrs.getNamedItem(strings[2]).getNodeValue();
				element.setText(v);
			}
			source = node;
		}
		NodeList children = source.getChildNodes();
		for (int i = 0; (flag != 0 && i == 0) || i < children.getLength(); i++) {
			String localName = children.item(i).getLocalName();
			if (flag == 0) {
				// Child nodes with no local name, such as text nodes, are skipped before the name
				// comparison.
				if (localName == null) {
					continue;
				}
				localName = children.item(i).getLocalName();
			}
			if (localName.equals(strings[4])) {
				XadesSignature child = XadesSignature.parse(children.item(i));
				element.getChildren().add(child);
			}
		}
		// On the flag-zero path, an element with no matching children is rejected rather than
		// returned empty.
		if (flag == 0 && element.getChildren().size() == 0) {
			throw new Exception(strings[5]);
		}
		return element;
	}
	public byte[] serialize(String rootName, String encoding) {
		XmlWriter w = new XmlWriter(rootName, encoding);
		// The encoding argument is substituted into the declaration template in place of one
		// marker entry.
		String declaration = StringUtils.replace(strings[7], strings[0], encoding);
		int flag = FlowState.primary();
		w.writeText(declaration, true);
		w.writeIndented(strings[6]);
		if (flag == 0) {
			if (this.text != null) {
				w.writeAttribute(strings[2], text);
			}
			w.writeBlankLine(true);
		}
		// Children are written in list order; each is serialized separately with the same rootName
		// and encoding, and its bytes are copied in raw.
		if (this.children.size() > 0) {
			for (int i = 0; i < this.children.size(); i++) {
				XadesSignature child = this.children.get(i);
				byte[] contents = child.serialize(String.valueOf(rootName), encoding);
				w.writeRawBytes(contents);
			}
		}
		String name = strings[3];
		w.writeOpenTag(name);
		return w.getOutput();
	}
	public String getText()
	{
		return text;
	}
	public void setText(String text)
	{
		this.text = text;
	}
}
