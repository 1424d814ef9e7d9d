/*
 * ItemList holds an ordered list of Entry objects read from the matching child elements of a DOM
 * node, and writes them back as one wrapping XML element. parse adds an Entry for each child with
 * the name at strings[1], in document order, and fails only when the node has no child nodes at
 * all. serialize writes the wrapper start, each entry's bytes in list order, then the closing
 * name.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList extends NodeBase {
	
	/**
	 * Starts as an empty list, so serializing with no entries still writes the wrapper. setItems
	 * stores the given list reference itself, so later changes the caller makes to that list show
	 * up here.
	 */
	private List< Entry> items= new ArrayList< Entry>();
	/**
	 * name is read by neither parse nor serialize; it is only reachable through its getter and
	 * setter.
	 */
	private String name= null;
	
	public List< Entry> getItems() {
		return items;
	}

	public void setItems( final List< Entry> a ) {
		items= a;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName( final String a ) {
		name= a;	
	}

	public byte[] serialize( final String indent, final String lineBreak ) {
		final XmlWriter wr= new XmlWriter( indent, lineBreak );
		
		wr.writePrefixed( strings[ 0], valid );
		
		// Each entry serializes itself with a copy of the same indent, and its bytes are appended
		// as they are, so the entries' own layout decides how they nest.
		final Iterator< Entry> it= items.iterator();
		while ( it.hasNext() ) {
		
			wr.writeRawBytes(
					it.next().serialize(
						new StringBuilder( String.valueOf( indent ) ).toString(),
						lineBreak ) );
		
		}
		
		wr.writeOpenTag( strings[ 2] );
		return wr.getOutput();
		
	}

	public static ItemList parse( final Node node ) throws XmlException {
		
		final ItemList doc= new ItemList();
		
		doc.setNode( node );
		final NodeList lst= node.getChildNodes();
		
		for ( int idx= 0; idx< lst.getLength(); idx++ ) {
			
			// Children with any other name, and non-element nodes whose local name is null, are
			// skipped. An exception from Entry.parse stops the whole parse.
			final String localName= lst.item( idx ).getLocalName();
			if ( localName!= null && localName.equals( strings[ 1] ) )
				doc.items.add( Entry.parse( lst.item( idx ) ) );
			
		}
		
		// Counts all child nodes, so a node with only text children passes and yields an empty
		// item list.
		if ( lst.getLength()== 0 ) 
			throw new XmlEngineException( strings[ 3 ] );
		
		return doc;
		
	}
	
	/**
	 * Names are taken by index; strings[1] is the child name matched in parse, and strings[0] and
	 * strings[2] frame the output.
	 */
	static private final String[] strings;
	
	public static final String title;
	
	// decodes the packed, masked string table
	static {
		
		final String[] a= new String[ 4];
		int aIdx= 0;
		String localString= "";
		int strlen= localString.length();
		int looplen= 14;
		int vector= 106;
		int stage= -1;
		int ofs= -1;
		
		while ( true ) {
			ofs++;
			final char[] bufar= localString.substring( ofs, ofs + looplen ).toCharArray();
			int j= 0;
			do {
				char chvar= bufar[ j];
				switch ( j% 7 ) {
				case 0: chvar^= vector^ 18; break;
				case 1: chvar^= vector^ 87; break;
				case 2: chvar^= vector^ 118; break;
				case 3: chvar^= vector^ 83; break;
				case 4: chvar^= vector^ 17; break;
				case 5: chvar^= vector^ 120; break;
				default: chvar^= vector^ 72; break;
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
			looplen= 14;
			ofs= -1;
			vector= 107;
			stage= 0;
		}
		
		strings= a;
		title= a[ 2];
		
	}

}
