/*
 * Holds a document's root element: a prefix, a namespace, a location, a Report header and an
 * optional QualifyingProperties footer. parse sets the index to TYPE_REMOTE or TYPE_LOCAL from the
 * node's namespace URI, reads two attributes and the node prefix, then fills header and footer
 * from the children, passing that index to Report.parse. serialize writes the prefixed opening tag
 * with its attributes, the header bytes, the footer and the closing tag. Both depend on the shared
 * static BaseElement prefix, which serialize sets to "" when getRegistry() is null, so later calls
 * take the non-null-prefix branches.
 */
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
	/**
	 * Set to strings[11], the same text serialize appends to prefix for the closing tag.
	 */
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
		String basePrefix = BaseElement.getPrefix();
		XmlWriter w = new XmlWriter( encoding, version );
		// prefix goes directly before the element name, so any separator must already be part of
		// prefix.
		w.writeIndented( prefix + strings[6] );
		if ( basePrefix == null )
		{
			String x = strings[3];
			if ( prefix.length() > 0 )
			{
				// The last character of prefix is dropped, so for prefix "ab:" the attribute name
				// is strings[3] followed by "ab"; with an empty prefix strings[3] is used alone.
				x += "" + ( prefix.substring( 0, prefix.length() - 1 ) );
			}
			w.writeAttribute( x, strings[5] );
			if ( namespace != null )
			{
				w.writeAttribute( strings[0], namespace );
			}
		}
		// Without a shared prefix the attribute depends on location being non-null; with one it
		// depends on prefix instead.
		if ( ( basePrefix == null ? location : prefix ) != null )
		{
			w.writeAttribute( strings[9], location );
		}
		w.writeBlankLine( valid );
		// header is used without a null check, so one must be set before serializing.
		w.writeRawBytes( header.encode( prefix, encoding + "", version ) );
		// The footer and closing tag are written only when no shared prefix is set.
		if ( basePrefix == null )
		{
			if ( footer != null )
			{
				w.writeRawBytes( footer.render( prefix, encoding + "", version ) );
			}
			w.writeOpenTag( prefix + strings[11] );
		}

		byte[] retVal = w.getOutput();
		// Once set to "", the shared prefix is no longer null for any later parse or serialize.
		if ( getRegistry() == null ) BaseElement.setPrefix( "" );
		return retVal;
	}

	public static RootElement parse( Node n ) throws XmlException
	{
		String marker = BaseElement.getPrefix();
		RootElement result = new RootElement();
		result.setNode( n );
		boolean remote;
		String name = n.getNamespaceURI();
		if ( marker != null || name != null )
		{
			// The URI is compared with strings[7] ignoring case; a match marks the element
			// TYPE_REMOTE, and anything else TYPE_LOCAL.
			remote = name.equalsIgnoreCase(strings[7]);
			if ( remote )
			{
				result.setIndex( TYPE_REMOTE );
			}
			else
			{
				result.setIndex( TYPE_LOCAL );
			}
		}
		else
		{
			result.setIndex( TYPE_LOCAL );
		}
		NamedNodeMap attributes = n.getAttributes();
		Node attribute = null;
		attribute = attributes.getNamedItem( strings[4] );
		if ( marker != null || attribute != null )
		{
			result.setLocation( attributes.getNamedItem( strings[4] ).getNodeValue() );
		}
		attribute = attributes.getNamedItem( strings[2] );
		if ( marker != null || attribute != null )
		{
			result.setNamespace( attributes.getNamedItem(strings[2] ).getNodeValue() );
		}
		Node node = n;
		name = node.getPrefix();
		// A node without a prefix gets "", which makes serialize write the bare name and skip the
		// suffix on the namespace attribute.
		if ( marker != null || name == null )
		{
			result.setPrefix( "" );
		}
		else
		{
			result.setPrefix( name + "" );
		}
		NodeList children = n.getChildNodes();
		for ( int i = 0; i < children.getLength(); i++ )
		{
			name = children.item( i ).getLocalName();
			if ( name != null || marker != null )
			{
				boolean matches = children.item( i ).getLocalName().equals ( strings[8] );
				if ( marker != null || matches )
				{
					// The header receives the index chosen above, so it is parsed knowing whether
					// the element is local or remote.
					result.setHeader( Report.parse( children.item( i ), result.getIndex() ) );
				}
				matches = children.item( i ).getLocalName().equals ( strings[10] );
				if ( matches )
				{
					try
					{
						// Any exception from the footer parser is rethrown as XmlException,
						// keeping its message and cause.
						result.setFooter( QualifyingProperties.parse( children.item( i ) ) );
					}
					catch ( Exception e )
					{
						throw new XmlException( e.getMessage(), e );
					}
				}
			}
			// With a shared prefix only the first child is read.
			if ( marker != null ) break;
		}
		return result;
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
		// The first entry is two characters long; each later length is read from the character
		// after the previous entry.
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
			// The second block uses key 38 and starts with an entry 18 characters long.
			i = 38;
			lastBlock = true;
		}
		strings = decoded;
		elementName = strings[11];
	}
}
