/*
 * Keeps an ordered list of UriElement columns and converts it to and from XML. parse collects a
 * UriElement from each DOM child named NAMES[2], giving all of them the caller's index. serialize
 * writes them back between a NAMES[1] element and the NAMES[3] tag, which is also TAG_NAME, and
 * toColumnArray hands the same items out as an array. NAMES is filled by the static initializer
 * before any of this runs.
 */
package pl.com.galmelix.xml.blocks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element5.UriElement;

public class Columns extends ElementList<UriElement>{
	public static final String TAG_NAME;
	private static final String[] NAMES;
	static {
			String[] names = new String[4];
			int count = 0;
			
			String encoded = "";
			
			int length = encoded.length();
			char chunkLength = 49;
			int pos = -1;
			int key = 72;
			boolean second = false;
			
			// every chunk is preceded by its length; the second encoded string uses another key
			while (true) {
				pos++;
				char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
				
				int i1 = 0;
				do {
					// The mask for position i1 is key ^ table[i1 % 7]; with the first key 72,
					// position 0 uses 72 ^ 0x10 = 88.
					chars[i1] = (char)
							(chars[i1] ^ (key ^ 	
							(i1%7==0 ?0x10
							: i1%7==1 ?0x1D
							: i1%7==2 ?0x3B
							: i1%7==3 ?0x0F
							: i1%7==4 ?0x08
							: i1%7==5 ?0x66
							: 0x29)));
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
				chunkLength = 4;
				pos = -1;
				key = 14;
				second = true;
			}
			
			NAMES = names;
			TAG_NAME = NAMES[3];
		}
	
	public Columns() {
		super(new UriElement());
	}
	
	public UriElement[] toColumnArray() {
		UriElement[] cols = new UriElement[items.size()];
		
		// Because the array is presized to items.size(), toArray fills and returns that same array
		// in list order, and an empty list yields a zero-length array.
		cols = items.toArray(cols);
		return cols;
	}
	
	public byte[] serialize(String tagPrefix,String defaultNamespace,String xmlDocEncoding) {
		XmlWriter xw = new XmlWriter(defaultNamespace,xmlDocEncoding);
		
		
		xw.writePrefixed(tagPrefix+NAMES[1],valid);
		
		for(int i=0;i<items.size();i++) {
			// Concatenating with "" means a null namespace reaches each column as the text "null".
			byte[] serialized = items.get(i).serialize(tagPrefix,defaultNamespace+"",xmlDocEncoding);
			
			xw.writeRawBytes(serialized);
		}
		
		xw.writeOpenTag(tagPrefix+NAMES[3]);
		
		return xw.getOutput();
	}

	public static Columns parse(Node root,int index) throws XmlException {
		Columns cols = new Columns();
		cols.setNode(root);
		cols.setIndex(index);
		
		NodeList c=root.getChildNodes();
		
		for(int i=0;i<c.getLength();i++) {
			String localName=c.item(i).getLocalName();
			if(localName==null) continue;
			if(localName.equals(NAMES[2])){
				UriElement col = UriElement.parse(c.item(i), index);
				cols.items.add(col);
			}
		}
		
		// This is checked against all child nodes after the loop, so only a root with no children
		// at all is rejected, with NAMES[0] as the message.
		if(c.getLength()==0){
			throw new XmlException(NAMES[0]);
		}
		
		return cols;
	}
}
