/*
 * Models one DOM element with an optional attribute value and optional ContentElement and
 * ExtraElement children, converting between that node and bytes. parse copies the attribute if
 * present and hands each recognised child to its own parse with the same index. serialize writes
 * the start, the attribute when text is set, then the content and extra bytes in that order, then
 * the closing part.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Use:
 * <p/>
 * element.serialize(indent, name1, name2)
 * parse(node,index)
 */

public class ValueElement extends AbstractXmlNode  {
	private String text=null;
	private ContentElement content=null;
	private ExtraElement extra=null;


	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public ExtraElement getExtra() {
		return extra;
	}
	public void setExtra(ExtraElement extra) {
		this.extra = extra;
	}
	public ContentElement getContent() {
		return content;
	}
	public void setContent(ContentElement content) {
		this.content = content;
	}


	/**
	 * The attribute has to be written between writeIndented and writeEmpty, as it is here, and a
	 * null text leaves it out. The inherited valid flag is passed to writeEmpty.
	 */
	@Override
	public byte[] serialize(String indent, String name1, String name2) {
		XmlWriter t=new XmlWriter(name1, name2);
		t.writeIndented(indent+strings[3]);
		if (text != null) {
			t.writeAttribute(strings[2],text);
		}
		t.writeEmpty(valid);
		if (content != null) {
			t.writeRawBytes(content.serialize(indent,name1+"",name2));
		}
		if (extra != null) {
			t.writeRawBytes(extra.serialize(indent,name1+"",name2));
		}
		t.writeOpenTag(indent+strings[5]);
		return t.getOutput();
	}

	public static ValueElement parse(Node node, int index) throws XmlException {
		ValueElement m=new ValueElement();
		m.setNode(node);
		m.setIndex(index);
		Node node2=null;
		// The attribute is looked up once to test for it and again to read its value, and when it
		// is absent text stays null.
		node2 = node.getAttributes().getNamedItem(strings[1]);
		if (node2 != null)
			m.setText(node.getAttributes().getNamedItem(strings[1]).getNodeValue());
		NodeList nodes=node.getChildNodes();
		// Non-element children, which have a null local name, are skipped. The two name checks are
		// independent ifs, and a repeated child replaces the one set before it.
		for (int k1=0; k1 <nodes.getLength() ; k1++) {
				while (true) {

				if (nodes.item(k1).getLocalName()==null)
					break;
				if (nodes.item(k1).getLocalName().equals(strings[4])) {
					ContentElement node1 = null;
					node1 = ContentElement.parse(nodes.item(k1), index);
					m.setContent(node1);
				}
				if (nodes.item(k1).getLocalName().equals(strings[0])) {
					ExtraElement node1 = null;
					node1 = ExtraElement.parse(nodes.item(k1), index);
					m.setExtra(node1);
				}
				break;
			}
		}
		return m;
	}
	public static final String elementName;
	private static final String[] strings;
	// decodes the string table
	static {
		String[] tmp14 = new String[6] ;
		int i1 = 0;
		String key = "";
		int size = key.length();
		int i2 = 28;
		int i3 = -1;
		int rnd = 51;
		boolean second = false;
		while (true) {
			char[] a = key.substring(++i3, i3 + i2).toCharArray();
			int i5 = 0;
			do {
				int mask;
				switch (i5 % 7) {
				case 0:
					mask = 96;
					break;
				case 1:
					mask = 63;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 62;
					break;
				case 4:
					mask = 117;
					break;
				case 5:
					mask = 102;
					break;
				default:
					mask = 83;
					break;
				}
				a[i5] = (char) (a[i5] ^ (rnd ^ mask));
				i5++;
			} while (i5 < a.length);
			tmp14[i1++] = new String(a).intern();
			if ((i3 += i2) < size) {
				i2 = key.charAt(i3);
				continue;
			}
			if (second)
				break;
			second = true;
			key = "";
			size = key.length();
			i2 = 27;
			i3 = -1;
			rnd = 109;
		}
		strings = tmp14;
		// elementName matches the table entry used for the closing write in serialize.
		elementName = strings[5];
	}
}
