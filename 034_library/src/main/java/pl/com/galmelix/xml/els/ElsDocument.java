package pl.com.galmelix.xml.els;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1Integer;

import pl.com.galmelix.asn.BerInput;

/**
 * An ELS signature's content shown as XML (in no part; written from 034's controller, which
 * shows a signed ELS document's data as the XML this gives). Nothing in the code names the ELS
 * structure's fields, so the XML follows the BER structure as BouncyCastle's ASN.1 reader gives
 * it: one element a value, constructed values holding their parts, strings, numbers and object
 * identifiers as text, octet strings in Base64, other primitives as their text.
 */
public class ElsDocument
{
	private final ASN1Primitive root;

	private ElsDocument( ASN1Primitive root )
	{
		this.root = root;
	}

	public static ElsDocument fromAsn( BerInput element ) throws IOException
	{
		// The element's encoding is parsed again; bytes that are not valid BER raise IOException
		// here.
		return new ElsDocument( ASN1Primitive.fromByteArray( element.getEncoded() ) );
	}

	/** The XML document, its elements under the prefix and in the namespace given (either may be empty). */
	public byte[] toXml( String prefix, String namespace )
	{
		// Prefix "e" becomes "e:"; a null or empty prefix gives unprefixed names.
		String p = prefix == null || prefix.isEmpty() ? "" : prefix + ":";
		StringBuilder xml = new StringBuilder( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
		// The namespace is declared on the root element only, e.g. prefix "e" and "urn:x" give
		// xmlns:e="urn:x", no prefix gives a default xmlns; children get no attributes.
		write( xml, root, p, namespace == null || namespace.isEmpty() ? "" : " xmlns" + ( p.isEmpty() ? "" : ":" + prefix ) + "=\"" + escape( namespace ) + "\"" );
		return xml.toString().getBytes( StandardCharsets.UTF_8 );
	}

	private static void write( StringBuilder xml, ASN1Primitive value, String p, String attributes )
	{
		if( value instanceof ASN1TaggedObject )
		{
			ASN1TaggedObject tagged = (ASN1TaggedObject) value;
			// Only the tag number is written, not its class, and the inner value becomes the only
			// child.
			xml.append( '<' ).append( p ).append( "Tagged" ).append( attributes ).append( " tag=\"" ).append( tagged.getTagNo() ).append( "\">" );
			write( xml, tagged.getBaseObject().toASN1Primitive(), p, "" );
			xml.append( "</" ).append( p ).append( "Tagged>" );
			return;
		}
		// The name is the class name minus its prefix: DERSequence gives Sequence, DLSet gives
		// Set, ASN1Integer gives Integer.
		String name = value.getClass().getSimpleName().replaceFirst( "^(DER|DL|BER|ASN1)", "" );
		xml.append( '<' ).append( p ).append( name ).append( attributes ).append( '>' );
		// Sequences and sets iterate their parts, so constructed values nest as child elements.
		if( value instanceof Iterable )
		{
			for( Object part : (Iterable<?>) value )
				write( xml, ( (ASN1Encodable) part ).toASN1Primitive(), p, "" );
		}
		else if( value instanceof ASN1String )
			xml.append( escape( ( (ASN1String) value ).getString() ) );
		else if( value instanceof ASN1ObjectIdentifier )
			xml.append( ( (ASN1ObjectIdentifier) value ).getId() );
		else if( value instanceof ASN1Integer )
			xml.append( ( (ASN1Integer) value ).getValue() );
		else if( value instanceof ASN1OctetString )
			xml.append( Base64.getEncoder().encodeToString( ( (ASN1OctetString) value ).getOctets() ) );
		else
			xml.append( escape( value.toString() ) );
		xml.append( "</" ).append( p ).append( name ).append( '>' );
	}

	private static String escape( String text )
	{
		// & is replaced first so the entities added after it are not escaped again. Apostrophes
		// stay, as attribute values use double quotes.
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
	}
}
