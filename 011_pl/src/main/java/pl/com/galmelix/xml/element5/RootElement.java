package pl.com.galmelix.xml.element5;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.QualifyingProperties;

public class RootElement extends XmlNodeBase
{
	public static final String elementName;
	public String getPrefix()
	{
		return prefix;
	}
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}
	public String getNamespace()
	{
		return namespace;
	}
	public void setNamespace(String namespace)
	{
		this.namespace = namespace;
	}
	public String getLocation()
	{
		return location;
	}
	public void setLocation(String location)
	{
		this.location = location;
	}
	public Report getHeader()
	{
		return header;
	}
	public void setHeader(Report header)
	{
		this.header = header;
	}
	public QualifyingProperties getFooter()
	{
		return footer;
	}
	public void setFooter(QualifyingProperties footer)
	{
		this.footer = footer;
	}

	public byte[] serialize( String encoding, String version )
	{
		String flag = BaseElement.getPrefix();
		XmlWriter w = new XmlWriter( encoding, version );
		w.writeIndented( prefix + strings[6] );
		if ( flag == null )
		{
			String x = strings[3];
			if ( prefix.length() > 0 )
			{
				x += "" + ( prefix.substring( 0, prefix.length() - 1 ) );
			}
			w.writeAttribute( x, strings[5] );
			if ( namespace != null )
			{
				w.writeAttribute( strings[0], namespace );
			}
		}
		if ( ( flag == null ? location : prefix ) != null )
		{
			w.writeAttribute( strings[9], location );
		}
		w.writeBlankLine( valid );
		w.writeRawBytes( header.encode( prefix, encoding + "", version ) );
		if ( flag == null )
		{
			if ( footer != null )
			{
				w.writeRawBytes( footer.render( prefix, encoding + "", version ) );
			}
			w.writeOpenTag( prefix + strings[11] );
		}

		byte[] retVal = w.getOutput();
		if ( getRegistry() == null ) BaseElement.setPrefix( "" );
		return retVal;
	}

	public static RootElement parse( Node n ) throws XmlException
	{
		String s2 = BaseElement.getPrefix();
		RootElement x1 = new RootElement();
		x1.setNode( n );
		boolean b1;
		String s1 = n.getNamespaceURI();
		if ( s2 != null || s1 != null )
		{
			b1 = s1.equalsIgnoreCase(strings[7]);
			if ( b1 )
			{
				x1.setIndex( TYPE_REMOTE );
			}
			else
			{
				x1.setIndex( TYPE_LOCAL );
			}
		}
		else
		{
			x1.setIndex( TYPE_LOCAL );
		}
		NamedNodeMap x2 = n.getAttributes();
		Node x3 = null;
		x3 = x2.getNamedItem( strings[4] );
		if ( s2 != null || x3 != null )
		{
			x1.setLocation( x2.getNamedItem( strings[4] ).getNodeValue() );
		}
		x3 = x2.getNamedItem( strings[2] );
		if ( s2 != null || x3 != null )
		{
			x1.setNamespace( x2.getNamedItem(strings[2] ).getNodeValue() );
		}
		Node x4 = n;
		s1 = x4.getPrefix();
		if ( s2 != null || s1 == null )
		{
			x1.setPrefix( "" );
		}
		else
		{
			x1.setPrefix( s1 + "" );
		}
		NodeList x5 = n.getChildNodes();
		for ( int x6 = 0; x6 < x5.getLength(); x6++ )
		{
			s1 = x5.item( x6 ).getLocalName();
			if ( s1 != null || s2 != null )
			{
				boolean b2 = x5.item( x6 ).getLocalName().equals ( strings[8] );
				if ( s2 != null || b2 )
				{
					x1.setHeader( Report.parse( x5.item( x6 ), x1.getIndex() ) );
				}
				b2 = x5.item( x6 ).getLocalName().equals ( strings[10] );
				if ( b2 )
				{
					try
					{
						x1.setFooter( QualifyingProperties.parse( x5.item( x6 ) ) );
					}
					catch ( Exception e )
					{
						throw new XmlException( e.getMessage(), e );
					}
				}
			}
			if ( s2 != null ) break;
		}
		return x1;
	}
	private String prefix;
	private String namespace;
	private String location;
	private Report header;
	private QualifyingProperties footer;
	public static final int TYPE_LOCAL = 0;
	public static final int TYPE_REMOTE = 1;
	{
		prefix = strings[1]; 
		namespace = null;
		location = null;
		header = null;
		footer = null;
	}
	private static final String strings[];
	static
	{
		// decode the obfuscated string table, stored as two blocks of length-prefixed entries
		String[] decoded = new String[12];
		int count = 0;
		String result = "";
		int resultLen = result.length();
		int step = 2;
		int l = -1;
		int i = 118;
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
					case 0: y = 0x41; break;
					case 1: y = 0x14; break;
					case 2: y = 0x36; break;
					case 3: y = 0x72; break;
					case 4: y = 0x4E; break;
					case 5: y = 0x21; break;
					default: y = 0x22;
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
			step = 18;
			l = -1;
			i = 38;
			lastBlock = true;
		}
		strings = decoded;
		elementName = strings[11];
	}
}
