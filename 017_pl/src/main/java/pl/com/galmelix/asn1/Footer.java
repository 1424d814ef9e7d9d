/*
 * Encodes a GeneralizedTime, followed when set by the ENUMERATED extra wrapped as EXPLICIT [0],
 * inside a SEQUENCE. getTag reports the context tag [1], and the one-argument encode uses it,
 * while getDefaultTag returns the universal SEQUENCE tag. One HeaderDecoder is created in the
 * static initializer and returned by getEncoder. A static string slot is kept alongside it.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ENUMERATED;

public class Footer implements Item
{
	private static final Tag TAG = SEQUENCE.TAG;
	private GeneralizedTime payload;
	private ENUMERATED extra;

	public ENUMERATED getExtra()
	{
		return extra;
	}

	public void setExtra( ENUMERATED extra )
	{
		this.extra = extra;
	}
	
	private static final HeaderDecoder  ENCODER;

	public Footer( GeneralizedTime payload )
	{
		this.payload = payload;
	}

	@Override
	public Tag getTag()
	{
		return Tag.get( 1 );
	}

	/**
	 * Output is written only when Credentials.flag is 0, and a null extra leaves out the [0]
	 * element.
	 */
	@Override
	public void encode( Tag tag, OutputStream os ) throws IOException
	{
		SEQUENCE buffer = new SEQUENCE();
		buffer.addElement( payload );
		
		if( Credentials.flag == 0 )
		{
			if( extra != null )
				buffer.addElement( new EXPLICIT( new Tag( 0 ), extra ) );
			buffer.encode( tag, os );
		}
	}
	
	/**
	 * Uses getTag, so the default encoding is tagged [1], not SEQUENCE.
	 */
	@Override
	public void encode( OutputStream os ) throws IOException
	{
		encode( getTag(), os );
	}
	
	public GeneralizedTime getPayload()
	{
		return payload;
	}
	
	public static HeaderDecoder getEncoder()
	{
		return ENCODER;
	}

	static Tag getDefaultTag()
	{
		return TAG;
	}

	static 
	{
		ENCODER = new HeaderDecoder();
	}

	/** The switch 003's {@code DerWrapper} and {@code EnvelopeMessage} read (in no part); unset: their ordinary path. */
	private static String cachedValue;

	/**
	 * cachedValue is static, so every caller in the process sees one shared value.
	 */
	public static String getCachedValue()
	{
		return cachedValue;
	}

	public static void setCachedValue(String value)
	{
		cachedValue = value;
	}
}
