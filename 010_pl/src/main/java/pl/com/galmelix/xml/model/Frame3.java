/*
 * Maps one XML element to a label string plus an optional ElementGroup content and an optional
 * EntrySet trailer. parse fills these fields from a DOM node, and serialize writes them back
 * through an XmlWriter, handing each child to its own serialize. Both methods read
 * ElementRegistry.current() once and take a shorter path when it returns non-null.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Frame3 extends XmlNodeBase {
	
	public static final String TAG_NAME;
	private static final String[] strings;
	
	private String label = null;
	private ElementGroup content = null;
	private EntrySet trailer = null;
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public EntrySet getTrailer() {
		return trailer;
	}

	public void setTrailer(EntrySet trailer) {
		this.trailer = trailer;
	}
	public ElementGroup getContent() {
		return content;
	}

	public void setContent(ElementGroup content) {
		this.content = content;
	}

	/**
	 * Null fields are skipped. While the guard is null, the label attribute, attributeBytes and
	 * content are written, but the trailer is written in either case, and strings[0] comes after
	 * all children.
	 */
	public byte[] serialize(String line_feed, String namespace, String indent_chars){
		XmlWriter writer = new XmlWriter(namespace, indent_chars);
		XmlElement[] guard = ElementRegistry.current();
		
		writer.writeIndented(line_feed + strings[3]);
		
		if(guard == null) {
		
		if(label != null){
			
			writer.writeAttribute(strings[5], label);
			
			}
		writer.writeRawBytes(attributeBytes);
			}
		if(guard == null) {
		if(content != null){
			writer.writeRawBytes(content.serialize(line_feed, namespace + "", indent_chars));
			}
		}
		if(trailer != null){
			writer.writeRawBytes(trailer.serialize(line_feed, namespace + "", indent_chars));
			}
		writer.writeOpenTag(line_feed + strings[0]);
		return writer.getOutput();
	}

	/**
	 * With a null guard, every named child is checked, and a later child with the same name
	 * replaces an earlier one. With a non-null guard, the attribute node becomes the parent, only
	 * its first child is examined, and a strings[1] match sets the trailer.
	 */
	public static Frame3 parse(Node node, int flags) throws XmlException {
		XmlElement[] guard = ElementRegistry.current();
		Frame3 e = new Frame3();
		e.setNode(node);
		e.setIndex(flags);
		NamedNodeMap map = node.getAttributes();
		Node label_node = map.getNamedItem(strings[2]);
		Node parent = node;
		if(guard == null) {
		if(label_node != null){
			e.setLabel(map.getNamedItem(strings[5]).getNodeValue());
			}
		}
		else {
			parent = label_node;
		}
		NodeList nodes = parent.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++){
			String node_name = nodes.item(i).getLocalName();
			// Nodes without a local name, such as text nodes, are skipped only while the guard is
			// null.
			if(node_name == null && guard == null) {
				continue;
			}
			boolean matched = node_name.equals(strings[1]);
			if(guard == null) {
			if(matched) {
				e.setContent(ElementGroup.parse(nodes.item(i), flags));
			}
			matched = node_name.equals(strings[4]);
			}
			if(matched) {
				e.setTrailer(EntrySet.parse(nodes.item(i), flags));
			}
			if(guard != null) {
				break;
			}
		}

		return e;
	}
	
	// decodes the string table of this class
	static {
		// Each segment of st is XORed character by character with a ^ k, where k cycles through
		// seven values by position; for example, position 9 uses case 2 because 9 % 7 = 2. The
		// character after a segment gives the next segment's length, and a second pass with a new
		// a and a new length runs before the loop stops.
		String[] decoded = new String[6];
		int string_index = 0;
		String st = "";
		int stl = st.length(), stp = -1, p = -1, l = 18;
		int a = 109;
		while(true){
			char[] sc = st.substring(++p, p + l).toCharArray();
			int f = 0, ef = sc.length;
			do {
				int k;
				switch(f % 7){
					case 0:
						k = 58;
						break;
					case 1:
						k = 1;
						break;
					case 2:
						k = 3;
						break;
					case 3:
						k = 70;
						break;
					case 4:
						k = 35;
						break;
					case 5:
						k = 24;
						break;
					default:
						k = 125;
						break;
				}
				sc[f] = (char)(sc[f] ^ (a ^ k));
			} while(ef > ++f);

			decoded[string_index++] = new String(sc).intern();
			if((p += l) < stl) {
				l = st.charAt(p);
			}
			else if(stp != 0) {
				st = "";
				stl = st.length(); stp = 0; p = -1; l = 28;
				a = 70;
			}
			else {
				break;
			}
		}
		strings = decoded;
		TAG_NAME = strings[0];
	}

}
