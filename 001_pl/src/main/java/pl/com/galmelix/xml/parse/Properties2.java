/*
 * Reads a DOM element into a key-to-value map stored as attributes. parse checks the element's
 * local name against a string table entry, passes each child element with a second table name to
 * Util.parse, and stores that result's key and value. Other children are ignored, and a root with
 * a different name raises XmlEngineException. The static initializer fills the table and
 * keyAttributes.
 */
package pl.com.galmelix.xml.parse;

public class Properties2 extends pl.com.galmelix.xml.XmlElement {
	public final static java.lang.String keyAttributes;
	private java.util.HashMap<java.lang.String, java.lang.String> attributes = new java.util.HashMap<java.lang.String, java.lang.String>();
	private final static java.lang.String[] strings;
	 
	public java.util.HashMap<java.lang.String, java.lang.String> getAttributes() {
		return this.attributes;
	}
	public void setAttributes( java.util.HashMap<java.lang.String, java.lang.String> attributes ) {
		this.attributes = attributes;
	}
	public static Properties2 parse( org.w3c.dom.Node node ) throws java.lang.Exception {
		// The node needs a non-null local name, as from a namespace-aware DOM, or this equals call
		// throws NullPointerException.
		if( node.getLocalName().equals(Properties2.strings[0]) ) {
			Properties2 ret = new Properties2();
			java.util.HashMap<java.lang.String, java.lang.String> h = new java.util.HashMap<java.lang.String, java.lang.String>();
			org.w3c.dom.NodeList ltag = node.getChildNodes();
			for( int i=0; i<ltag.getLength(); i++ ) {
				org.w3c.dom.Node t = ltag.item(i);
				// The null check skips text and comment nodes.
				if( t.getLocalName() != null && t.getLocalName().equals(Properties2.strings[1]) ) {
					Util p = Util.parse(ltag.item(i));
					// A repeated key keeps the value from the later child.
					h.put(p.getKey(), p.getValue());
				}
			}
			ret.setAttributes(h);
			return ret;
		}else{
			throw new pl.com.galmelix.xml.XmlEngineException(Properties2.strings[2]);
		}
	}
	static {
		// Decodes the string table: length-prefixed chunks, each XOR-ed with a key and a 7-entry mask
		java.lang.String[] decoded = new java.lang.String[4];
		int count = 0;
		java.lang.String data = "";
		int length = data.length();
		int chunkLength = '\u0012';
		int key = 42;
		boolean last = false;
		int pos = -1;
		while( true ) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch( k % 7 ) {
					case 0: mask = 68; break;
					case 1: mask = 78; break;
					case 2: mask = 48; break;
					case 3: mask = 54; break;
					case 4: mask = 119; break;
					case 5: mask = 26; break;
					default: mask = 65; break;
				}
				// XORs each char with key^mask; the mask cycles through seven values by index.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while( k < chars.length );
			decoded[count++] = new java.lang.String(chars).intern();
			pos += chunkLength;
			if( pos < length ) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if( last ) {
				break;
			}
			// Second pass with new data, first length and key; last stops the loop after it.
			data = "";
			length = data.length();
			chunkLength = '/';
			key = 46;
			pos = -1;
			last = true;
		}
		strings = decoded;
		keyAttributes = strings[3];
	}
}
