/*
 * Holds an optional FooterList and an optional ItemList read from the child elements of one DOM
 * node, and writes them back out as bytes. parse builds an instance from a Node and stores the
 * node and index through the inherited setters. serialize uses a single XmlWriter to emit the
 * opening part, then the group bytes, then the field bytes, then the closing part. Either child
 * may stay null, in which case it is left out of the output.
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

public class CompositeElement extends AbstractXmlNode  {
	private FooterList group=null;
	private ItemList field=null;


	public ItemList getField() {
		return field;
	}
	public void setField(ItemList field) {
		this.field = field;
	}
	public FooterList getGroup() {
		return group;
	}
	public void setGroup(FooterList group) {
		this.group = group;
	}


	/**
	 * Output order is fixed, group before field, whatever order the children had in the source.
	 * The inherited dirty flag goes to the first write, and field is serialized without the
	 * indent.
	 */
	public byte[] serialize(String indent, String name1, String name2) {
		XmlWriter t=new XmlWriter(name1, name2);
		t.writePrefixed(indent+strings[1],dirty);
		if (group != null) {
			t.writeRawBytes(group.serialize(indent,name1+"",name2));
		}
		if (field != null) {
			t.writeRawBytes(field.serialize(name1+"",name2));
		}
		t.writeOpenTag(indent+strings[3]);
		return t.getOutput();
	}

	public static CompositeElement parse(Node node, int index) throws XmlException {
		CompositeElement m=new CompositeElement();
		m.setNode(node);
		m.setIndex(index);
		NodeList nodes=node.getChildNodes();
		// Each pass handles one child, and the inner while runs only once, using break to skip
		// children whose local name is null, which DOM returns for text and comment nodes. If a
		// matching name occurs twice, the later child replaces the earlier one.
		for (int i=0; i <nodes.getLength() ; i++) {
				while (true) {

				if (nodes.item(i).getLocalName()==null)
					break;
				if (nodes.item(i).getLocalName().equals(strings[2])) {
					FooterList footerList = null;
					footerList = FooterList.parse(nodes.item(i), index);
					m.setGroup(footerList);
				}
				else if (nodes.item(i).getLocalName().equals(strings[0])) {
					ItemList itemList = null;
					itemList = ItemList.parse(nodes.item(i));
					m.setField(itemList);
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
		String[] tmp14 = new String[4] ;
		int i1 = 0;
		String key = "";
		int size = key.length();
		int i2 = 14;
		int i3 = -1;
		int rnd = 62;
		boolean second = false;
		while (true) {
			char[] a = key.substring(++i3, i3 + i2).toCharArray();
			int i5 = 0;
			do {
				int mask;
				switch (i5 % 7) {
				case 0:
					mask = 50;
					break;
				case 1:
					mask = 94;
					break;
				case 2:
					mask = 102;
					break;
				case 3:
					mask = 41;
					break;
				case 4:
					mask = 18;
					break;
				case 5:
					mask = 55;
					break;
				default:
					mask = 98;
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
			i2 = 12;
			i3 = -1;
			rnd = 105;
		}
		strings = tmp14;
		// elementName is the same table entry that serialize passes to writeOpenTag for the
		// closing part.
		elementName = strings[3];
	}
}
