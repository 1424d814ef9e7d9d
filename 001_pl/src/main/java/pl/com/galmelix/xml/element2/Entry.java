/*
 * Entry builds an entry object from a DOM element and writes it back out as XML bytes. parse reads
 * an optional key attribute and scans the child nodes, turning one kind of child into a
 * FooterElement (info) and another into a ReferenceReader (body). serialize writes the start tag,
 * the key attribute, body, info, then extra and footer when present, and finally the closing name
 * through an XmlWriter. Element and attribute names come by index from the strings table filled in
 * the static block.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Entry extends NodeBase {
	
	
	private ReferenceReader body= null;
	
	private FooterElement info= null;
	
	/**
	 * parse never assigns extra or footer, so they are only set through their setters, and a
	 * freshly parsed Entry serializes without them.
	 */
	private KeyValueElement extra;
	
	private ValueElement footer= null;

	private String key= null;

	public FooterElement getInfo() {
		return info;
	}
	
	public void setInfo( final FooterElement a ) {
		info= a;
	}
	
	public  KeyValueElement getExtra() {
		return extra;
	}
	
	public  void setExtra(KeyValueElement e) {
		extra= e;
	}
	
	public ValueElement getFooter() {
		return footer;
	}
	
	public void setFooter( ValueElement  e) {
		footer= e;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey( final String a ) {
		key= a;
	}

	public ReferenceReader getBody() {
		return body;
	}

	public void setBody( final ReferenceReader a ) {
		body= a;
	}
	
	public static Entry parse( final Node node ) throws XmlException {
		
		final Entry egg= new Entry();
		
		egg.setNode( node );
		final NamedNodeMap mp= node.getAttributes();
		
		// The key attribute is optional: when it is absent, key stays null, and serialize later
		// passes that null to writeAttribute.
		if ( mp.getNamedItem( strings[ 1] )!= null )
			egg.setKey( mp.getNamedItem( strings[ 1] ).getNodeValue() );
		
		final NodeList lst= node.getChildNodes();
		
		// Every child node is visited, not only elements; text and comment nodes have a null local
		// name and are skipped. A repeated child of the same name replaces the earlier one, so the
		// last occurrence wins.
		for ( int idx= 0; idx< lst.getLength(); idx++ ) {
			
			final String localName= lst.item( idx ).getLocalName();
			if ( localName== null )
				continue;
			
			if ( localName.equals( strings[ 4] ) ) {
				
				final FooterElement n;
				try {
					n = FooterElement.parse( lst.item( idx ) );
				} catch ( pl.com.galmelix.xml.XmlException e ) {
					throw new XmlEngineException( e.getMessage(), e );
				}
				egg.setInfo( n );
				
			}
			
			else if ( localName.equals( strings[ 6] ) ) {
				
				final ReferenceReader a = ReferenceReader.parse( lst.item( idx ) );
				egg.setBody( a );
				
			}
			
		}
		
		// The check runs after the loop and counts all child nodes, so an element holding only
		// whitespace text passes, while an element with no children at all is rejected.
		if ( lst.getLength()== 0 ) 
			throw new XmlEngineException( strings[ 2] );
		
		return egg;
		
	}
	
	/**
	 * Lookup table filled once in the static block; parse and serialize pick names by position, so
	 * the order of entries matters.
	 */
	static private final String[] strings;
	
	public static final String title;
	
	// decodes the packed, masked string table
	static {
		
		final String[] a= new String[ 7];
		int aIdx= 0;
		String localString= "";
		int strlen= localString.length();
		int looplen= 18;
		int vector= 71;
		int stage= -1;
		int ofs= -1;
		
		while ( true ) {
			ofs++;
			final char[] bufar= localString.substring( ofs, ofs + looplen ).toCharArray();
			int j= 0;
			do {
				char chvar= bufar[ j];
				switch ( j% 7 ) {
				case 0: chvar^= vector^ 10; break;
				case 1: chvar^= vector^ 65; break;
				case 2: chvar^= vector^ 31; break;
				case 3: chvar^= vector^ 79; break;
				case 4: chvar^= vector^ 124; break;
				case 5: chvar^= vector^ 61; break;
				default: chvar^= vector^ 38; break;
				}
				bufar[ j]= chvar;
				j++;
			} while ( j< bufar.length );
			a[ aIdx++]= new String( bufar ).intern();
			if ( ( ofs+= looplen )< strlen ) {
				// the length of the next chunk is stored just before it
				looplen= localString.charAt( ofs );
				continue;
			}
			if ( stage== 0 )
				break;
			// the second packed string has its own first chunk length and mask
			localString= "";
			strlen= localString.length();
			looplen= 18;
			ofs= -1;
			vector= 56;
			stage= 0;
		}
		
		strings= a;
		title= a[ 5];
		
	}
	
	/**
	 * body and info are called without a null check, so both must be set before serializing. Each
	 * child receives a fresh copy of the same indent string, and children appear in a fixed order
	 * regardless of their order in the parsed input.
	 */
	public byte[] serialize( final String indent, final String lineBreak ) {
		final XmlWriter wr= new XmlWriter( indent, lineBreak );
		
		wr.writeIndented( strings[ 0] );
		wr.writeAttribute( strings[ 3], key );
		wr.writeBlankLine( valid );
		wr.writeRawBytes( body.transform( new StringBuilder( String.valueOf( indent ) ).toString(), lineBreak ) );
		wr.writeRawBytes( info.encrypt( new StringBuilder( String.valueOf( indent ) ).toString(), lineBreak ) );
		final KeyValueElement extraElement = getExtra();
		if ( extraElement != null )
			wr.writeRawBytes( extraElement.encode( new StringBuilder( String.valueOf( indent ) ).toString(), lineBreak ) );
		if ( footer!= null )
			wr.writeRawBytes( footer.encode( new StringBuilder( String.valueOf( indent ) ).toString(), lineBreak ) );
		wr.writeOpenTag( strings[ 5] );
		
		return wr.getOutput();
		
	}

}
