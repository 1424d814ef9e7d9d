/*
 * Builds a Book from a DOM element by checking the element's local name against an entry of a
 * string table, then walking its direct children. One kind of child element becomes a
 * language-keyed map of ItemParser objects stored as pages, and another is handed to
 * ItemList.parse and stored as section. The static initializer fills the table, and keyTitle and
 * keySection, before parse can run. A root with any other name raises XmlEngineException.
 */
package pl.com.galmelix.xml.parse;

public class Book extends pl.com.galmelix.xml.XmlElement {
	 public final static java.lang.String keySection;
	 public final static java.lang.String keyTitle;
	 /**
	  * Keyed by each entry's getLanguage(); parse replaces this whole map rather than adding to
	  * it.
	  */
	 private java.util.HashMap<java.lang.String, ItemParser> pages = new java.util.HashMap<java.lang.String, ItemParser>();
	 private ItemList section = null;
	 private final static java.lang.String[] strings;
	  
	 public java.util.HashMap<java.lang.String, ItemParser> getPages() {
		 return this.pages;
	 }
	 public void setPages( java.util.HashMap<java.lang.String, ItemParser> pages ) {
		 this.pages = pages;
	 }
	 public ItemList getSection() {
		 return this.section;
	 }
	 public void setSection( ItemList section ) {
		 this.section = section;
	 }
	 public static Book parse( org.w3c.dom.Node node ) throws java.lang.Exception {
		if( node.getLocalName().equals(Book.strings[1]) ) {
			Book ret = new Book();
			ret.setNode( node );
			org.w3c.dom.NodeList chld = node.getChildNodes();
			for( int i=0; i<chld.getLength(); i++ ) {
				// Text, whitespace and comment children have no local name; skipping them keeps
				// the equals calls below from hitting null.
				if( chld.item(i).getLocalName() == null ) {
					continue;
				}
				if(chld.item(i).getLocalName().equals(Book.strings[6])){
					//ParsePages
					java.util.HashMap<java.lang.String, ItemParser> l = new java.util.HashMap<java.lang.String, ItemParser>();	
					org.w3c.dom.NodeList pg = chld.item(i).getChildNodes();
					for( int j=0; j<pg.getLength(); j++ ) {
						org.w3c.dom.Node p = pg.item(j);
						if( p.getLocalName() != null && p.getLocalName().equals(Book.strings[5]) ) {
							ItemParser c = ItemParser.fromNode(p);
							// Two entries with the same language keep only the later one.
							l.put(c.getLanguage(), c);
						}
					}
					// If several matching children occur, the last one's map wins.
					ret.setPages(l);
				}
				// Checked separately from the branch above, so each child is tested against both
				// names; the last matching child sets section.
				if( (chld.item(i).getLocalName().equals(Book.strings[2])) ) {
					ret.setSection(ItemList.parse(chld.item(i)));
				}
			}  
			return ret;
		}else {
			throw new pl.com.galmelix.xml.XmlEngineException(Book.strings[3]);
		}
	}
	static {
		// Decodes the string table: length-prefixed chunks, each XOR-ed with a key and a 7-entry mask
		java.lang.String[] decoded = new java.lang.String[7];
		int count = 0;
		java.lang.String data = "";
		int length = data.length();
		int chunkLength = '\u0015';
		int key = 41;
		boolean last = false;
		int pos = -1;
		while( true ) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch( k % 7 ) {
					case 0: mask = 33; break;
					case 1: mask = 62; break;
					case 2: mask = 34; break;
					case 3: mask = 123; break;
					case 4: mask = 78; break;
					case 5: mask = 106; break;
					default: mask = 43; break;
				}
				// Each char is XOR-ed with key^mask, where mask cycles through seven values by
				// position.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while( k < chars.length );
			decoded[count++] = new java.lang.String(chars).intern();
			// pos now points at the char after the chunk, which holds the next chunk's length; the
			// pos++ at loop top steps past it.
			pos += chunkLength;
			if( pos < length ) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if( last ) {
				break;
			}
			// Switches to a second data string with its own first length and key; last ends the
			// loop once that string is used up.
			data = "";
			length = data.length();
			chunkLength = '\r';
			key = 88;
			pos = -1;
			last = true;
		}
		strings = decoded;
		keyTitle = strings[4];
		keySection = strings[0];
	}
}
