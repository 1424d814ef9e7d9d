/*
 * XmlDocument reads a DOM node that holds either a signer or an encryptor child and writes itself
 * through the inherited SignerBase logic. parse scans the children until it meets the first one
 * named strings[2] or strings[3], builds a BinaryResource or a ResourceElement from it, and stores
 * it as signer or encryptor. serialize passes strings[0] with the layout settings to buildMessage,
 * so all output comes from the base class.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class XmlDocument extends SignerBase {

	public byte[] serialize( final String indent, final String lineBreak ) {
		// No output is built here; the inherited buildMessage receives the name at strings[0] and
		// the same indent and line break.
		return buildMessage( strings[ 0], indent, lineBreak );
	}
	
	public static XmlDocument parse( final Node node ) throws XmlException {
		final XmlDocument doc= new XmlDocument();
		
		doc.setNode( node );
		final NodeList lst= node.getChildNodes();
		
		for ( int idx= 0; idx< lst.getLength(); idx++ ) {
			
			// Non-element nodes have a null local name and are skipped, and children with other
			// names are passed over while the scan continues.
			final String localName= lst.item( idx ).getLocalName();
			if ( localName== null )
				continue;
			
			// only the first recognised child element is taken
			if ( localName.equals( strings[ 2] ) ) {
				
				// Because the loop breaks after either match, at most one of signer or encryptor
				// is set by parse, and the other keeps whatever value a new instance starts with.
				final BinaryResource a = BinaryResource.fromNode( lst.item( idx ) );
				doc.setSigner( a );
				break;
				
			}
			
			if ( localName.equals( strings[ 3] ) ) {
				
				final ResourceElement n = ResourceElement.parseResource( lst.item( idx ) );
				doc.setEncryptor( n );
				break;
				
			}
			
		}
		
		// Counts all child nodes, so a node with children but no recognised one passes and returns
		// a document with neither signer nor encryptor set.
		if ( lst.getLength()== 0 ) 
			throw new XmlEngineException( strings[ 1] );
		
		return doc;
		
	}
	
	/**
	 * Entries are used by position: strings[0] for output, strings[1] as the error message, and
	 * strings[2] and strings[3] as the child names parse matches.
	 */
	static private final String[] strings;
	
	public static final String title;
	
	// decodes the packed, masked string table
	static {
		
		final String[] a= new String[ 5];
		int aIdx= 0;
		String localString= "";
		int strlen= localString.length();
		int looplen= 17;
		int vector= 75;
		int stage= -1;
		int ofs= -1;
		
		while ( true ) {
			ofs++;
			final char[] bufar= localString.substring( ofs, ofs + looplen ).toCharArray();
			int j= 0;
			do {
				char chvar= bufar[ j];
				switch ( j% 7 ) {
				case 0: chvar^= vector^ 69; break;
				case 1: chvar^= vector^ 59; break;
				case 2: chvar^= vector^ 24; break;
				case 3: chvar^= vector^ 96; break;
				case 4: chvar^= vector^ 60; break;
				case 5: chvar^= vector^ 8; break;
				default: chvar^= vector^ 21; break;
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
			looplen= 12;
			ofs= -1;
			vector= 35;
			stage= 0;
		}
		
		strings= a;
		title= a[ 4];
		
	}

}
