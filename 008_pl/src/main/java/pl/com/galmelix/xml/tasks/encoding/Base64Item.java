/*
 * Maps an element whose text content is its value and whose optional attribute fills text.
 * fromNode builds a Base64Item from a DOM node, and encodeXML writes one back through an
 * XmlWriter. Both methods branch on getDefaultKey(), and the full content is handled only when it
 * returns null. labels is filled once at class load; indexes 0 and 1 name attributes, 2 is the
 * rejection message, and 3 and 4 go to the writer.
 */
package pl.com.galmelix.xml.tasks.encoding;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.AbstractBase64Binary;
import pl.com.galmelix.xml.DomSerializer;

public class Base64Item extends AbstractBase64Binary {

    /**
     * Holds the labels[1] attribute value; it stays null until a constructor, setText or fromNode
     * sets it.
     */
    private String text = null;

	private static final String[] labels;
	static {
		String[] ss = new String[5];
		int count = 0;
		String[] parts = { "", "" };
		char[] firstLengths = { '\u0010', '\f' };
		int[] keys = { 62, 112 };
		int[] mask = { 83, 91, 46, 14, 42, 86, 91 };
		// each part holds length-prefixed chunks, XOR-ed with the part's key and the mask
		for (int part = 0; part < parts.length; part++) {
			String s = parts[part];
			int length = firstLengths[part];
			int pos = 0;
			while (true) {
				char[] cs = s.substring(pos, pos + length).toCharArray();
				int n = 0;
				do {
					cs[n] = (char) (cs[n] ^ (keys[part] ^ mask[n % 7]));
					n++;
				} while (n < cs.length);
				ss[count++] = new String(cs).intern();
				pos += length;
				if (pos >= s.length()) {
					break;
				}
				length = s.charAt(pos);
				pos++;
			}
		}
		labels = ss;
	}

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Base64Item(String encodingName, String text) {
        this.value = encodingName;
        this.text = text;
    }

    public Base64Item() {
    }

    @Override
	public byte[] encodeXML(String path, String name) {
    	XmlWriter w = new XmlWriter(path, name);
    	w.writeIndented(labels[3]);
    	String flags = getDefaultKey();
		w.writeAttribute(labels[1], text);
        // The attribute is written even when text is null; how that is rendered is up to
        // XmlWriter.
        w.writeBlankLine(active);
    	// With a default key present, the value and the labels[4] tag are both left out, so the
    	// output holds only the indented start and the attribute.
    	if (flags == null) {
	    	if(value!=null) {
	        	w.writeRaw(value);
	        }
	        w.writeOpenTag(labels[4]);
    	}
        return w.getOutput();
    }

	public static Base64Item fromNode(Node node) throws XmlException {

		String flags = getDefaultKey();
		Base64Item item = new Base64Item();
		item.setNode(node);

		// attributes
		NamedNodeMap attributes = node.getAttributes();
		Node item0 = attributes.getNamedItem(labels[0]);
		Node child;
		// With a default key, the labels[0] attribute node itself is searched for a first child
		// instead of the element.
		if (flags != null) child = item0;
		else if(item0 == null) child = node; else {
			Node item1 = attributes.getNamedItem(labels[1]);
			item.setText(item1.getNodeValue());
			child = node;
		}

		// first child should be text
		NodeList childNodes = child.getChildNodes();
		Node item2 = childNodes.item(0);
		if(flags == null && item2 != null) item.setValue(DomSerializer.identity(item2.getNodeValue()));
		else item.setValue("");

		// This check runs after the value is set, so an element with no child nodes is rejected
		// even though setValue has already put "" on the object.
		if(childNodes.getLength()==0) {
			throw new XmlException(labels[2]);
		}
		return item;
	}

}
