/*
 * Maps one XML element to an optional Tables header and an optional Groups footer. parse fills
 * both from a DOM node's children, and serialize writes them back, with each child serializing
 * itself. ElementRegistry.current() is read once per call, and a non-null result narrows what is
 * read or written.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Layout extends XmlNodeBase {
	public static final String TAG_NAME;
	private static final String[] strings;
	
	private Tables header = null;
	public Groups getFooter() {
		return footer;
	}

	public void setFooter(Groups footer) {
		this.footer = footer;
	}

	public Tables getHeader() {
		return header;
	}

	public void setHeader(Tables header) {
		this.header = header;
	}
	private Groups footer = null;

	/**
	 * The first argument is prepended to each written tag string, and the second goes to
	 * XmlWriter's constructor; both are passed to the children in the same positions. The header
	 * is written only with a null guard, and the footer is written whenever it is set.
	 */
	public byte[] serialize(String namespace, String line_feed, String indent_chars){
		XmlWriter writer = new XmlWriter(line_feed, indent_chars);
		XmlElement[] guard = ElementRegistry.current();
		writer.writePrefixed(namespace + strings[3], valid);
		if(guard == null) {
 		if(header != null){
			writer.writeRawBytes(header.serialize(namespace, line_feed + "", indent_chars));
			}
		}
		if(footer != null){
			writer.writeRawBytes(footer.serialize(namespace, line_feed + "", indent_chars));
			}
		writer.writeOpenTag(namespace + strings[1]);
		return writer.getOutput();
	}

	/**
	 * With a null guard, a strings[2] child sets the header and skips the footer test, and a
	 * strings[0] child sets the footer; later duplicates replace earlier ones. With a non-null
	 * guard, only the first child is examined, and a strings[2] match sets the footer.
	 */
	public static Layout parse(Node node, int flags) throws XmlException {
		Layout e = new Layout();
		e.setNode(node);
		XmlElement[] guard = ElementRegistry.current();
		e.setIndex(flags);
		NodeList nodes = node.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++){
			String node_name = nodes.item(i).getLocalName();
			if(node_name == null && guard == null) {
				continue;
			}
 
			boolean matched = node_name.equals(strings[2]);
			if(guard == null) {
			if(matched) {
				e.setHeader(Tables.parse(nodes.item(i), flags));
				continue;
			}
			matched = node_name.equals(strings[0]);
			}
 
			if(matched) {
				e.setFooter(Groups.parse(nodes.item(i), flags));
			}
			if(guard != null) {
				break;
			}
		}

		return e;
	}
	
	// decodes the string table of this class
	static {
		// Same scheme as the other model classes: each character is XORed with a ^ k by position,
		// and segment lengths come from st. A second pass with a = 41 and length 12 runs before
		// the loop stops.
		String[] decoded = new String[4];
		int string_index = 0;
		String st = "";
		int stl = st.length(), stp = -1, p = -1, l = 14;
		int a = 83;
		while(true){
			char[] sc = st.substring(++p, p + l).toCharArray();
			int f = 0, ef = sc.length;
			do {
				int k;
				switch(f % 7){
					case 0:
						k = 17;
						break;
					case 1:
						k = 76;
						break;
					case 2:
						k = 63;
						break;
					case 3:
						k = 76;
						break;
					case 4:
						k = 3;
						break;
					case 5:
						k = 13;
						break;
					default:
						k = 14;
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
				stl = st.length(); stp = 0; p = -1; l = 12;
				a = 41;
			}
			else {
				break;
			}
		}
		strings = decoded;
		// TAG_NAME is strings[1], the string serialize writes after both children.
		TAG_NAME = strings[1];
	}

}
