/*
 * Wraps a list of SignatureMethod2 entries as one XML element. parse collects a SignatureMethod2
 * for each child whose local name is strings[1], and serialize writes strings[0], then each
 * entry's digestWithKey bytes, then strings[2], which is also TAG_NAME.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.SignatureMethod2;

public class ItemList extends XmlNodeBase {
	public static final String TAG_NAME;
	private static final String[] strings;
	/**
	 * This is a raw list, and every entry must be a SignatureMethod2, or the cast in serialize
	 * throws ClassCastException.
	 */
	private ArrayList items = new ArrayList();

	/**
	 * Returns the stored list itself, so items added through it appear in the serialize output.
	 */
	public ArrayList getItems() {
		return items;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	public byte[] serialize(String line_feed, String namespace, String indent_chars){
		XmlWriter writer = new XmlWriter(namespace, indent_chars);
		XmlElement[] guard = ElementRegistry.current();
		writer.writePrefixed(line_feed + strings[0], valid);
		int i = 0;
		while(i < items.size()){
 		writer.writeRawBytes(((SignatureMethod2)items.get(i)).digestWithKey(line_feed, namespace + "", indent_chars));
			i++;
		// With a non-null guard, the method returns right after the first item and before
		// strings[2] is written; an empty list skips the loop and still reaches the final write.
		if(guard != null)
		return writer.getOutput();
		}
		writer.writeOpenTag(line_feed + strings[2]);
	
		return writer.getOutput();
	}

	public static ItemList parse(Node node, int flags) throws XmlException {
		XmlElement[] guard = ElementRegistry.current();
		ItemList e = new ItemList();
		e.setNode(node);
		e.setIndex(flags);
		NodeList nodes = node.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++){
			String node_name = nodes.item(i).getLocalName();
			// Children without a local name are skipped only when the guard is null; a non-null
			// guard stops the loop after the first child.
			if(node_name == null && guard == null) {
				continue;
			}
 
			if(node_name.equals(strings[1])) {
				e.items.add(SignatureMethod2.parse(nodes.item(i)));
			}
			if(guard != null) {
				break;
			}
		}

		return e;
	}
	
	// decodes the string table of this class
	static {
		String[] decoded = new String[3];
		int string_index = 0;
		String st = "";
		int stl = st.length(), p = -1, l = 10;
		int a = 38;
		while(true){
			char[] sc = st.substring(++p, p + l).toCharArray();
			int f = 0, ef = sc.length;
			do {
				int k;
				switch(f % 7){
					case 0:
						k = 98;
						break;
					case 1:
						k = 127;
						break;
					case 2:
						k = 55;
						break;
					case 3:
						k = 88;
						break;
					case 4:
						k = 47;
						break;
					case 5:
						k = 35;
						break;
					default:
						k = 74;
						break;
				}
				sc[f] = (char)(sc[f] ^ (a ^ k));
			} while(ef > ++f);

			decoded[string_index++] = new String(sc).intern();
			if((p += l) < stl) {
				l = st.charAt(p);
			}
			else {
				break;
			}
		}
		strings = decoded;
		TAG_NAME = strings[2];
	}

}
