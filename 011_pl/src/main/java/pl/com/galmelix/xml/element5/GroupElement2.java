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
	public static final String tagName;

	public byte[] serialize( String tab, String encoding, String version )
	{ 
		XmlWriter w = new XmlWriter( encoding, version );
		w.writePrefixed( tab + strings[1], valid );
		String p = BaseElement.getPrefix();		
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
		String s2 = BaseElement.getPrefix();
		GroupElement2 x1 = new GroupElement2();
		x1.setNode( n );
		x1.setIndex( c );
		NodeList x2 = n.getChildNodes();
		for ( int x3 = 0; x3 < x2.getLength(); x3++ )
		{
			Node x4 = x2.item( x3 );
			String s1 = x4.getLocalName();
			if ( s1 != null || s2 != null )
			{
				boolean b1 = x4.getLocalName().equals ( strings[4] );
				if ( s2 != null || b1 )
				{
					x1.setLeading( ObjectIdentifier.parse( x2.item( x3 ), c ) );
				}
				b1 = x2.item( x3 ).getLocalName().equals ( strings[3] );
				if ( s2 != null || b1 )
				{
					x1.setMiddle( DataObjectEncoding.parse( x2.item( x3 ), c ) );
				}
				b1 = x2.item( x3 ).getLocalName().equals ( strings[2] );
				if ( b1 )
				{
					x1.setTrailing( pl.com.galmelix.xml.node.SectionList.parse( x2.item( x3 ), c ) );
				}
			}
			if ( s2 != null ) break;
		}
		return x1;
	}
	private static final String strings[];
	static
	{
		// decode the obfuscated string table, stored as two blocks of length-prefixed entries
		String[] decoded = new String[5];
		int count = 0;
		String result = "";
		int resultLen = result.length();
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
