/*
 * Reads and writes an XML group element made of a leading ObjectIdentifier, an optional middle
 * DataObjectEncoding and an optional trailing SectionList. parse walks the DOM node's children and
 * fills each part whose local name matches an entry of the string table, and serialize writes a
 * prefixed opening, the parts in that order, then a closing tag. Both check the shared static
 * BaseElement.getPrefix(): when it is non-null, parse reads only the first child, into leading and
 * middle, and serialize leaves out the middle part.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.node.DataObjectEncoding;
import pl.com.galmelix.xml.node.GroupElement;
import pl.com.galmelix.xml.node.ObjectIdentifier;

public class GroupElement2 extends GroupElement
{
	/**
	 * Assigned strings[0] at the end of the static block, the same text serialize writes as the
	 * closing tag.
	 */
	public static final String tagName;

	public byte[] serialize( String tab, String encoding, String version )
	{ 
		XmlWriter w = new XmlWriter( encoding, version );
		w.writePrefixed( tab + strings[1], valid );
		String p = BaseElement.getPrefix();		
		// getLeading() is used without a null check, so a leading part must be set before
		// serialize is called.
		w.writeRawBytes( getLeading().toBytes( tab, encoding + "", version ) );
		if ( p == null && getMiddle() != null )
		{
			w.writeRawBytes( getMiddle().toBytes( tab, encoding + "", version ) );
		}
		if ( getTrailing() != null )
		{
			w.writeRawBytes( getTrailing().serialize( tab, encoding + "", version ) );
		}
		w.writeOpenTag( tab + strings[0] );
		return w.getOutput();
	}

	public static GroupElement2 parse(Node n, int c) throws XmlException
	{
		String marker = BaseElement.getPrefix();
		GroupElement2 result = new GroupElement2();
		result.setNode( n );
		// c is kept as this element's index and passed unchanged to every child parser.
		result.setIndex( c );
		NodeList children = n.getChildNodes();
		for ( int i = 0; i < children.getLength(); i++ )
		{
			Node child = children.item( i );
			String name = child.getLocalName();
			// Nodes with no local name, such as text, are skipped unless a shared prefix is set.
			if ( name != null || marker != null )
			{
				boolean matches = child.getLocalName().equals ( strings[4] );
				if ( marker != null || matches )
				{
					result.setLeading( ObjectIdentifier.parse( children.item( i ), c ) );
				}
				matches = children.item( i ).getLocalName().equals ( strings[3] );
				if ( marker != null || matches )
				{
					result.setMiddle( DataObjectEncoding.parse( children.item( i ), c ) );
				}
				matches = children.item( i ).getLocalName().equals ( strings[2] );
				if ( matches )
				{
					result.setTrailing( pl.com.galmelix.xml.node.SectionList.parse( children.item( i ), c ) );
				}
			}
			// With a shared prefix only the first child is examined.
			if ( marker != null ) break;
		}
		return result;
	}
	/**
	 * Index 0 is the closing tag, 1 the opening text, and 4, 3 and 2 the local names matched for
	 * the leading, middle and trailing children.
	 */
	private static final String strings[];
	static
	{
		// decode the obfuscated string table, stored as two blocks of length-prefixed entries
		String[] decoded = new String[5];
		int count = 0;
		String result = "";
		int resultLen = result.length();
		// The first entry's length is given here; each later length is read from the character
		// just after the previous entry, which the l++ at the top of the loop then skips.
		int step = 11;
		int l = -1;
		int i = 41;
		boolean lastBlock = false;

		while ( true ) 
		{
			l++;
			char[] c = result.substring( l, l + step ).toCharArray();
			int x4 = 0;
			do
			{
				int y;
				switch ( x4 % 7 )
				{
					case 0: y = 0x5F; break;
					case 1: y = 0x3F; break;
					case 2: y = 0x38; break;
					case 3: y = 0x0F; break;
					case 4: y = 0x38; break;
					case 5: y = 0x7E; break;
					default: y = 0x17;
				}
				// Each character is XORed with the block key i combined with one of seven values
				// chosen by position mod 7, so position 9 uses the case 2 value.
				c[x4] = (char) ( c[x4] ^ ( i ^ y ) );
				x4++;
			}
			while ( x4 < c.length );
			decoded[count++] = new String( c ).intern();
			if ( ( l += step ) < resultLen )
			{
				step = result.charAt( l );
				continue;
			}
			if ( lastBlock )
			{
				break;
			}
			// Once the first block is used up, the loop moves to the second block with its own
			// first length and key, and stops when that block ends.
			result = 
"";
			resultLen = result.length();
			step = 11;
			l = -1;
			i = 99;
			lastBlock = true;
		}
		strings = decoded;
		tagName = strings[0];
	}
}
