/*
 * Keeps an ordered list of UriElement rows, read from DOM children named NAMES[3] and written back
 * between a NAMES[1] element and the NAMES[0] tag, which is TAG_NAME. parse gives every row the
 * caller's index, and toRowArray returns the rows in list order. Both directions depend on NAMES
 * being filled by the static initializer first.
 */
package pl.com.galmelix.xml.blocks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element5.UriElement;

public class Rows extends ElementList<UriElement>{
	public static final String TAG_NAME;
	private static final String[] NAMES;
	static {
		String[] names = new String[4];
		int count = 0;
		
		String encoded = "";
		
		int length = encoded.length();
		char chunkLength = 18;
		int pos = -1;
		int key = 83;
		boolean second = false;
		
		// every chunk is preceded by its length; the second encoded string uses another key
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			
			int i1 = 0;
			do {
				// Each position is XORed with key ^ table[i1 % 7]; for example, i1 = 10 uses 0x6f,
				// since 10 % 7 == 3.
				chars[i1] = (char)
						(chars[i1] ^ (key ^ 	
						(i1%7==0 ?0x12
						: i1%7==1 ?0x20
						: i1%7==2 ?0x55
						: i1%7==3 ?0x6f
						: i1%7==4 ?0x0C
						: i1%7==5 ?0x58
						: 0x15)));
				i1++;
			} while (i1 < chars.length);
			
			names[count++] = new String(chars).intern();
			
			pos += chunkLength;
			if (pos < length) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (second)
				break;
			
			encoded = "";
			length = encoded.length();
			chunkLength = 47;
			pos = -1;
			key = 61;
			second = true;
		}
		
		NAMES = names;
		TAG_NAME = NAMES[0];
	}
	
	public Rows() {
		super(new UriElement());
	}
	
	public UriElement[] toRowArray() {
		UriElement[] rows = new UriElement[items.size()];
		rows = items.toArray(rows);
		
		return rows;
	}
	
	public byte[] serialize(String tagPrefix,String defaultNamespace,String xmlDocEncoding) {
		// tn is used only for the first write, while the final tag is built separately from
		// NAMES[0].
		String tn=tagPrefix+NAMES[1];
		
		XmlWriter xw = new XmlWriter(defaultNamespace,xmlDocEncoding);
		
		
		xw.writePrefixed(tn,valid);
		
		for(int i=0;i<items.size();i++) {
			// Each row gets the same prefix and encoding, and a null namespace arrives as the text
			// "null".
			byte[] serialized = items.get(i).serialize(tagPrefix,defaultNamespace+"",xmlDocEncoding);
			
			xw.writeRawBytes(serialized);
		}
		
		xw.writeOpenTag(tagPrefix+NAMES[0]);
		
		return xw.getOutput();
	}
		
	public static Rows parse(Node root,int index) throws XmlException {
		Rows rows = new Rows();
		rows.setNode(root);
		rows.setIndex(index);
		
		NodeList c=root.getChildNodes();
		
		for(int i=0;i<c.getLength();i++) {
			String localName=c.item(i).getLocalName();
			// Non-element children report a null local name and are skipped before the comparison.
			if(localName==null) continue;
			if(localName.equals(NAMES[3])){
				UriElement row = UriElement.parse(c.item(i), index);
				rows.items.add(row);
			}
		}
		
		// Only a root with no child nodes at all fails, with NAMES[2] as the message; unmatched or
		// whitespace-only children give an empty Rows.
		if(c.getLength()==0){
			throw new XmlException(NAMES[2]);
		}
		
		return rows;
	}
}
