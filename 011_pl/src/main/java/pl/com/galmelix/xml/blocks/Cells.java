/*
 * Holds a list of Cell items and converts it to and from XML. parse builds a Cell from each DOM
 * child whose local name is NAMES[1], and serialize writes the list back through an XmlWriter,
 * splicing in each Cell's own bytes. Both methods read their tag names from NAMES, which the
 * static initializer fills once before either can run.
 */
package pl.com.galmelix.xml.blocks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Cells extends ElementList<Cell>{
	public static final String TAG_NAME;
	private static final String[] NAMES;
	static {
		String[] names = new String[4];
		int count = 0;
		
		String encoded = "";
		
		int length = encoded.length();
		char chunkLength = 57;
		int pos = -1;
		int key = 119;
		boolean second = false;
		
		// every chunk is preceded by its length; the second encoded string uses another key
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			
			int i1 = 0;
			do {
				// Each position i1 is XORed with key ^ one of seven table entries chosen by i1 %
				// 7; for example, i1 = 8 uses 0x6A, since 8 % 7 == 1.
				chars[i1] = (char)
						(chars[i1] ^ (key ^ 	
						(i1%7==0 ?0x2c
						: i1%7==1 ?0x6A
						: i1%7==2 ?0x04
						: i1%7==3 ?0x16
						: i1%7==4 ?0x35
						: i1%7==5 ?0x44
						: 0x1B)));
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
			chunkLength = 28;
			pos = -1;
			key = 120;
			second = true;
		}
		
		NAMES = names;
		TAG_NAME = NAMES[2];
	}
	
	public Cells() {
		super(new Cell());
	}
	
	/**
	 * Writes the NAMES[3] element with the valid flag, then every Cell's bytes in list order, then
	 * the NAMES[2] tag.
	 */
	public byte[] serialize(final String tagPrefix, final String defaultNamespace, final String xmlDocEncoding) {
		final XmlWriter sw = new XmlWriter(defaultNamespace,xmlDocEncoding);
		
		sw.writePrefixed(tagPrefix+NAMES[3],valid);
		
		for(int i=0;i<items.size();i++) {
			// Every Cell gets the same prefix and encoding, and concatenating with "" hands a null
			// namespace on as the text "null".
			byte[] serialized = items.get(i).serialize(tagPrefix,defaultNamespace+"",xmlDocEncoding);
			
			sw.writeRawBytes(serialized);
		}
		
		sw.writeOpenTag(tagPrefix+NAMES[2]);
		return sw.getOutput();
	}
	
	public static Cells parse(final Node root,int index) throws XmlException {
		final Cells cells = new Cells();
		cells.setNode(root);
		cells.setIndex(index);
		
		final NodeList c=root.getChildNodes();
		
		// Non-element children have a null local name and are skipped, so the children whitespace,
		// Cell, whitespace yield one Cell.
		for(int i=0;i<c.getLength();i++) {
			String localName=c.item(i).getLocalName();
			if(localName==null) continue;
			if(localName.equals(NAMES[1])){
				final Cell cell = Cell.fromNode(c.item(i), index);
				cells.items.add(cell);
			}
		}
		
		// This check runs after the loop and counts every child node, so a root holding only text
		// or unmatched elements passes and returns an empty list.
		if(c.getLength()==0){
			throw new XmlException(NAMES[0]);
		}
		
		return cells;
	}
}
