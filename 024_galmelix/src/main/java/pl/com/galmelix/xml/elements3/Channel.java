/*
 * Channel holds a name, a URI, a description and header, content and footer parts read from a DOM
 * node, and writes them back out as XML bytes. parse reads the node's attributes and then
 * dispatches child elements by local name to Header2, DigestMethod and SuffixCipher. encode writes
 * those parts back, adding the attributes only when BaseCipher has a key. Element and attribute
 * names come from the STRINGS table, which is built once when the class loads; NAMESPACE is taken
 * from the same table.
 */
package pl.com.galmelix.xml.elements3;

import pl.com.galmelix.xml.signature.Defaults;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.DigestMethod;

public class Channel extends XmlNodeBase
{
	private String name = null;
	private URI uri = null;
	private String description = null;
	private Header2 header = null;
	private DigestMethod content = null;
	private SuffixCipher footer = null;
	
	public Header2 getHeader()
	{
		return header;
	}
	
	public void setHeader(Header2 h)
	{
		header = h;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public DigestMethod getContent()
	{
		return content;
	}
	
	public void setContent(DigestMethod c)
	{
		content = c;
	}

	public SuffixCipher getFooter()
	{
		return footer;
	}
	
	public void setFooter(SuffixCipher f)
	{
		footer = f;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String descr)
	{
		description = descr;
	}
	
	public URI getUri()
	{
		return uri;
	}
	
	public void setUri(URI u)
	{
		uri = u;
	}
	
	/**
	 * Builds a Channel bound to the node. What it reads depends on whether BaseCipher currently
	 * returns a key.
	 */
	public static Channel parse(Node node) throws Exception
	{
		// When there is no key, parse only validates the node; it fills no fields.
		String k = BaseCipher.getKey();
		
		Channel i = null;

		i = new Channel();
		i.setNode(node);

		NamedNodeMap map = node.getAttributes();
		
		// bez klucza sprawdzane sa tylko elementy potomne atrybutu nazwy
		if ( k == null )
		{
			// In the keyless path the Channel is returned with nothing but its node set.
			NodeList c = map.getNamedItem( STRINGS[6] ).getChildNodes();
			
			if ( c.getLength() == 0 )
			{
				throw new XmlException(
					STRINGS[4]
				);
			}
			
			return i;
		}
		
		// nazwa
		if ( map.getNamedItem( STRINGS[6] ) != null )
		{
			i.setName( map.getNamedItem(STRINGS[6]).getNodeValue() );
		}
		
		// adres
		if ( ( map.getNamedItem( STRINGS[7]) != null ) && ( map.getNamedItem( STRINGS[7] ) != null) )
		{
			try
			{
				String u = map.getNamedItem( STRINGS[7] ).getNodeValue();
				
				// Every occurrence of STRINGS[13] is removed before the value is parsed as a URI.
				if ( u.contains(STRINGS[13]) )
				{
					u = u.replace(STRINGS[13], "");
				}
				
				i.setUri( new URI( u) );
			}
			catch ( URISyntaxException e )
			{
				try
				{
					// The fallback uses the raw attribute value, with STRINGS[13] still present,
					// as the path. The multi-argument URI constructor quotes characters that the
					// single-string parse rejected.
					i.setUri( new URI(
						null,
						null,
						map.getNamedItem(STRINGS[7]).getNodeValue(),
						null
					) );
				}
				catch ( Exception e2 )
				{
					throw new XmlException( e2.getMessage(), e2 );
				}
			}
		}
		
		// opis
		if ( ( map.getNamedItem( STRINGS[2] ) != null ) && ( map.getNamedItem( STRINGS[2] ) != null ) )
		{
			i.setDescription( map.getNamedItem( STRINGS[2] ).getNodeValue() );
		}
		
		NodeList c = node.getChildNodes();
		
		// Children without a local name, such as text nodes, never match. If a name repeats, the
		// later child overwrites the earlier value.
		for ( int a = 0 ; a < c.getLength() ; a++ )
		{
			// obsluz tresc
			if ( ( c.item(a).getLocalName() != null ) && c.item(a).getLocalName().equals( STRINGS[1] ) )
			{
				DigestMethod content = DigestMethod.parse( c.item(a) );
				
				i.setContent(content);
			}
			else if ( ( c.item(a).getLocalName() != null ) && c.item(a).getLocalName().equals( STRINGS[11] ) )
			{
				SuffixCipher ciph = SuffixCipher.fromNode( c.item(a) );
				i.setFooter(ciph);
			}
			// obsluz naglowek
			else if ( ( c.item(a).getLocalName() != null ) && c.item(a).getLocalName().equals( STRINGS[5] ) )
			{
				i.setHeader( Header2.parse( c.item(a) ) );
			}
		}
		
		// Any child counts here, including whitespace text, so only a node with no children at all
		// is rejected.
		if ( c.getLength() == 0  )
		{
			throw new XmlException(
				STRINGS[4]
			);
		}

		return i;
	}
	
	/**
	 * Writes the element with a fresh XmlWriter. Header is optional, but content and footer are
	 * serialized unconditionally, so both must be set before the call.
	 */
	public byte[] encode(String space, String indentation)
	{		
		XmlWriter xml = null;
		
		xml = new XmlWriter(space, indentation);
		
		String k = BaseCipher.getKey();
		
		xml.writeIndented(Defaults.getPrefix() + STRINGS[8]);
		
		// nazwa
		if ( k!= null
			&&
			(name!= null)
		)
			xml.writeAttribute(STRINGS[9], name);

		// adres
		if (k!= null
			&&
			(uri!= null)
		)
		{
			if ( uri.toASCIIString().contains( "" ) &&
				k != null
			)
			{
				// If the URI is rewritten, the field itself is replaced. Later calls to getUri and
				// encode see the new value. On a syntax error the stack trace is printed and the
				// old URI is written.
				if ( uri.toASCIIString().contains(STRINGS[10]) )
				{
				}
				else
				{
					try
					{
						URI cp = new URI( uri.toASCIIString().replace( "" , STRINGS[13] ) );
						
						uri = cp;
					}
					catch ( URISyntaxException e )
					{
						e.printStackTrace();
					}
				}
			}
			
			xml.writeAttribute( STRINGS[0] , uri.toASCIIString() );
		}

		// opis
		if (k != null && description != null)
			xml.writeAttribute( STRINGS[12] , description);

		if (k!= null)
			xml.writeBlankLine(valid);

		// naglowek
		if (header != null)
		{
			xml.writeRawBytes( header.serialize( space+"" , indentation ) );
		}

		// content
		xml.writeRawBytes( content.serialize( space+"" , indentation ) );

		// footer
		xml.writeRawBytes( footer.encode( space+"" , indentation ) );

		xml.writeOpenTag(Defaults.getPrefix() + STRINGS[3]);

		return xml.getOutput();
	}
	
	public static final String NAMESPACE;
	
	private static final String[] STRINGS;
	static {
		// The two blocks must together yield at most 14 strings.
		String[] strings0 = new String[14];
		int count = 0;
		
		// The returned count lets the second block continue filling the array from where the first
		// stopped.
		count = decodeBlock( strings0, count, "", 3, 29 );
		decodeBlock( strings0, count, "", 4, 6 );
		
		STRINGS=strings0;
		
		NAMESPACE = STRINGS[3];
	}
	
	// blok: pierwszy fragment o podanej dlugosci, kazdy nastepny poprzedzony znakiem z jego dlugoscia
	private static int decodeBlock(String[] target, int count, String block, int firstLength, int key)
	{
		// Example: with firstLength 3, the chars at positions 0 to 2 form the first string. If the
		// char at position 3 has the value 5, positions 4 to 8 form the next string. Decoding
		// stops once the position reaches the end of the block.
		int length = firstLength;
		int position = 0;
		
		while ( true )
		{
			target[count++] = decodeChunk( block.substring( position , position+length ), key );
			
			position += length;
			
			if ( position >= block.length() )
				return count;
			
			length = block.charAt(position);
			position++;
		}
	}
	
	/**
	 * Each char is XORed with the key combined with a mask that repeats every 7 positions.
	 */
	private static String decodeChunk(String part, int key)
	{
		char[] decodingBytes = part.toCharArray();
		
		for ( int symbolIndex = 0 ; symbolIndex < decodingBytes.length ; symbolIndex++ )
		{
			int mask;
			
			switch (symbolIndex%7)
			{
				case 0:  mask = 0x2c; break;
				case 1:  mask = 0x3e; break;
				case 2:  mask = 0x21; break;
				case 3:  mask = 0x1d; break;
				case 4:  mask = 0x04; break;
				case 5:  mask = 0x40; break;
				default: mask = 0x23;
			}
			
			// With key 29 (0x1d) at index 8, 8%7 is 1, so the mask is 0x3e and the char is XORed
			// with 0x1d^0x3e = 0x23.
			decodingBytes[symbolIndex] = (char) ( decodingBytes[symbolIndex] ^ ( key ^ mask ) );
		}
		
		// Interning makes equal decoded strings share one instance.
		return new String(decodingBytes).intern();
	}
}
