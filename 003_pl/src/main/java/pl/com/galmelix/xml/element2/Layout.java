/*
 * Maps one XML element with an optional name attribute, a Container body and an optional Report
 * footer. parse reads the attribute, then hands children whose local names match table entries to
 * Container.parse and Report.parse with the same occurrence index. serialize writes the opening
 * text, the name if set, the body, the footer if set, and the closing text strings[5], which is
 * also tagName. The strings table is filled by the static initializer before either method runs.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Layout extends pl.com.galmelix.xml.XmlNodeHolder  {
	
	public final static String tagName;
	
	// members
	private String name = null;
	private Container body = null;
	private Report footer = null;

	public Layout() {
	}

	public String getName() {
		return this.name;
	}
	public void setName(String value) {
		this.name = value;
	}
	
	public Report getFooter() {
		return this.footer;
	}
	public void setFooter(Report value) {
		this.footer = value;
	}
	
	public Container getBody() {
		return this.body;
	}
	public void setBody(Container value) {
		this.body = value;
	}
	

	public byte[] serialize(String tabs, //indent
			String tab, // increase
			String enc // encoding
	 ) {
		XmlWriter w = new XmlWriter(tab, enc);
		w.writeIndented(tabs + strings[3]);
		
		
		if(this.name != null) {
			w.writeAttribute(strings[0], this.name);
		}
		
		// The attribute is written between the indented opening text and this call, so it precedes
		// all child output.
		w.writeBlankLine(active);
		// Body has no null check, so it must be set; parse sets it only when a child is named
		// strings[1].
		w.writeRawBytes(this.body.serialize(tabs, tab + "", enc));

		if(this.footer != null) {
			w.writeRawBytes(this.footer.serialize(tabs, tab + "", enc));
		}
		w.writeOpenTag(tabs + strings[5]);

		return w.getOutput();
	}
	
	public static Layout parse(Node root, // node starting parsing from
		int occurence) throws XmlException {

		Layout o = new Layout();
		o.setNode(root);
		o.setIndex(occurence);
		NamedNodeMap attrs = root.getAttributes();


		// When the attribute is absent, name stays null and serialize leaves it out.
		Node nameNode = attrs.getNamedItem(strings[2]);
		if (nameNode != null) {
			o.setName(attrs.getNamedItem(strings[0]).getNodeValue());
		}

		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			String name = nodes.item(i).getLocalName();
			if(name == null) continue;
			// These are two independent checks, and a repeated child overwrites the earlier one.
			if (name.equals(strings[1])) {
				o.setBody(Container.parse(nodes.item(i), occurence));
			}
			if (nodes.item(i).getLocalName().equals(strings[4])) {
				o.setFooter(Report.parse(nodes.item(i), occurence));
			}
		}
		// This counts every child node, whitespace text included, so an element without a body
		// child can still pass.
		if (nodes.getLength() == 0)
			throw new XmlException(strings[6]);
		return o;
	}
	
	private static final String[] strings;
	static {
		String[] pieces = new String[7];
		int size = 0;
		String entire = "";
		int length = entire.length();
		int pos = -1;
		int state = -1;
		int span = 2;
		int key = 123;
		String piece = entire.substring(++pos, pos + span);
		label: for (;;) {
			char[] chars = piece.toCharArray();
			int count = chars.length;
			int j = 0;
			// every char is xored with the key and a seven-step mask
			do {
				chars[j] = (char) (chars[j] ^ (key ^ (j % 7 == 0 ? 94
						: j % 7 == 1 ? 106 : j % 7 == 2 ? 31 : j % 7 == 3 ? 17
								: j % 7 == 4 ? 55 : j % 7 == 5 ? 48 : 122)));
				j++;
			} while (j < count);
			pieces[size++] = new String(chars).intern();
			// Each later piece length is read from the character at pos, and the second block with
			// its own span and key is decoded once.
			if ((pos += span) < length) {
				span = entire.charAt(pos);
				piece = entire.substring(++pos, pos + span);
				continue label;
			}
			if (state != 0) {
				// second encoded block
				entire = "";
				length = entire.length();
				state = 0;
				span = 16;
				key = 29;
				pos = -1;
				piece = entire.substring(++pos, pos + span);
				continue label;
			}
			break label;
		}
		strings = pieces;
		// Set after strings, from the same entry serialize uses to close the element.
		tagName = strings[5];
	}


}
