package pl.com.galmelix.xml.parse;

public class Metadata extends pl.com.galmelix.xml.XmlElement {
	
	 public final static java.lang.String keyMetadata;
     private java.util.HashMap<java.lang.String, java.lang.String> metadata = new java.util.HashMap<java.lang.String, java.lang.String>(); 
	 private final static java.lang.String[] strings;
	
	 public java.util.HashMap<java.lang.String, java.lang.String> getMetadata() {
		 return this.metadata;
	 }
	 public void setMetadata( java.util.HashMap<java.lang.String, java.lang.String> metadata ) {
		 this.metadata = metadata;
	 }
	 public static Metadata parse( org.w3c.dom.Node node ) throws java.lang.Exception {
		if( node.getLocalName().equals(Metadata.strings[0]) ) {
			Metadata ret = new Metadata();
			java.util.HashMap<java.lang.String, java.lang.String> h = new java.util.HashMap<java.lang.String, java.lang.String>();
			org.w3c.dom.NodeList ltag = node.getChildNodes();
			for( int i=0; i<ltag.getLength(); i++ ) {
				org.w3c.dom.Node t = ltag.item(i);
				if( t.getLocalName() != null && t.getLocalName().equals(Metadata.strings[2]) ) {
					Util p = Util.parse(ltag.item(i));
					h.put(p.getKey(), p.getValue());
				}
			}
			ret.setMetadata(h);
			return ret;
		}else{
			throw new pl.com.galmelix.xml.XmlEngineException(Metadata.strings[1]);
		}
	}
	static {
		// Decodes the string table: length-prefixed chunks, each XOR-ed with a key and a 7-entry mask
		java.lang.String[] decoded = new java.lang.String[4];
		int count = 0;
		java.lang.String data = "";
		int length = data.length();
		int chunkLength = '\u001a';
		int key = 101;
		boolean last = false;
		int pos = -1;
		while( true ) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch( k % 7 ) {
					case 0: mask = 27; break;
					case 1: mask = 71; break;
					case 2: mask = 79; break;
					case 3: mask = 127; break;
					case 4: mask = 44; break;
					case 5: mask = 31; break;
					default: mask = 116; break;
				}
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
			data = "";
			length = data.length();
			chunkLength = '\u0004';
			key = 6;
			pos = -1;
			last = true;
		}
		strings = decoded;
		keyMetadata = strings[3];
	}
}
