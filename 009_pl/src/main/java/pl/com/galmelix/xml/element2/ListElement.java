/*
 * Wraps a DOM node whose matching child elements are each read as a Signer and kept in document
 * order, and writes them back as one byte array. parse adds one Signer per matching child through
 * Signer.fromXml. serialize writes the opening part, then the bytes each Signer's sign call
 * returns, then the closing part.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Signer;

/**
 * Use:
 * <p/>
 * element.serialize(indent, name1, name2)
 * parse(node,index)
 */

public class ListElement extends AbstractXmlNode  {
	/**
	 * This is a raw list, so every entry must be a Signer, since serialize casts each one and
	 * would throw ClassCastException otherwise. setItems must not pass null, because serialize
	 * calls size on it.
	 */
	private ArrayList items=new ArrayList();

	public ArrayList getItems() {
		return items;
	}
	public void setItems(ArrayList items) {
		this.items = items;
	}


	public byte[] serialize(String indent, String name1, String name2) {
		XmlWriter t=new XmlWriter(name1, name2);
		t.writePrefixed(indent+strings[1],dirty);
		// Items are signed in list order with the same indent and names, so an empty list yields
		// only the opening and closing parts.
		for (int pos=0; pos <items.size() ; pos++) {
			int itemIndex=pos;
			while (true) {

				Signer i=(Signer)items.get(itemIndex);
				t.writeRawBytes(i.sign(indent,name1+"",name2));
				break;
			}
		}
		t.writeOpenTag(indent+strings[0]);
		return t.getOutput();
	}

	public static ListElement parse(Node node, int index) throws XmlException {
		ListElement m=new ListElement();
		m.setNode(node);
		m.setIndex(index);
		NodeList nodes=node.getChildNodes();
		// Children with a null local name, such as text nodes, are skipped, and elements that
		// match no name are ignored. Each duplicate matching child adds a new entry rather than
		// replacing one.
		for (int i=0; i <nodes.getLength() ; i++) {
				while (true) {

				if (nodes.item(i).getLocalName()==null)
					break;
				if (nodes.item(i).getLocalName().equals(strings[2])) {
					Signer signer = null;
					signer = Signer.fromXml(nodes.item(i));
					m.items.add(signer);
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
		String[] tmp14 = new String[3] ;
		int i1 = 0;
		String key = "";
		int size = key.length();
		int i2 = 10;
		int i3 = -1;
		int rnd = 97;
		while (true) {
			char[] a = key.substring(++i3, i3 + i2).toCharArray();
			int i5 = 0;
			do {
				int mask;
				switch (i5 % 7) {
				case 0:
					mask = 41;
					break;
				case 1:
					mask = 72;
					break;
				case 2:
					mask = 30;
					break;
				case 3:
					mask = 77;
					break;
				case 4:
					mask = 112;
					break;
				case 5:
					mask = 83;
					break;
				default:
					mask = 4;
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
			break;
		}
		strings = tmp14;
		elementName = strings[0];
	}
}
