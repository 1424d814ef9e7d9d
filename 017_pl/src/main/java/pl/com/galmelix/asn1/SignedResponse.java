/*
 * Pairs a Credentials header with an optional SEQUENCE of Extension items and encodes them as one
 * outer SEQUENCE assembled in the constructor. SignedResponseDecoder, shared through getDecoder,
 * builds instances from encoded input. getItemCount and getItem read the items sequence by index
 * and cast each element to Extension.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

public class SignedResponse implements ASN1Value
{
	private Credentials header = null;
	private SEQUENCE items = null;
	/**
	 * Assembled once in the constructor; encode writes exactly what was added there.
	 */
	private SEQUENCE buffer = null;
	private static final Tag tag = SEQUENCE.TAG;
	private static final SignedResponseDecoder decoder = new SignedResponseDecoder();
	
	public Credentials getHeader()
	{
		return header;
	}
	
	/**
	 * With flag 0 and no items, reports 0; otherwise returns the SEQUENCE size.
	 */
	public int getItemCount()
	{
		if( ( items == null ) && 0 == Credentials.flag )		
			return 0;
		return items.size();
	}
	
	/**
	 * With flag 0, a missing items sequence throws ArrayIndexOutOfBoundsException, the same as an
	 * out-of-range index, instead of returning null.
	 */
	public Extension getItem( int index )
	{
		ASN1Value item = items;
		if( 0 == Credentials.flag )
		{
			if( items == null )
				throw new ArrayIndexOutOfBoundsException();
			item = items.elementAt( index );
		}
		return (Extension) item;
	}
	
	public SignedResponse( Credentials header, SEQUENCE items )
	{
		buffer = new SEQUENCE();
		this.header = header;
		buffer.addElement( header );
		// With flag 0, a null items leaves buffer holding only the header, so the optional part is
		// not encoded.
		if( 0 == Credentials.flag )
		{
			if( items == null )
				return;
			this.items = items;
			buffer.addElement( items );		
		}
		else
			items.addElement( items );
	}

	@Override
	public Tag getTag()
	{
		return tag;
	}

	@Override
	public void encode( OutputStream os ) throws IOException
	{
		encode( tag, os );
	}

	@Override
	public void encode( Tag tag, OutputStream os ) throws IOException 
	{
		buffer.encode( tag, os );		
	}
	
	public static SignedResponseDecoder getDecoder()
	{
		return decoder;
	}
	
	static Tag getDefaultTag()
	{
		return tag;
	}
}
