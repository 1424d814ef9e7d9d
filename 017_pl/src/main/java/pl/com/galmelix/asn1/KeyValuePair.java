/*
 * Holds an OBJECT_IDENTIFIER name and an OCTET_STRING value and encodes them as a two-element
 * SEQUENCE built once in the constructor. KeyValuePairDecoder, created in the static initializer,
 * parses that form back. The same initializer passes two literals through decrypt to make the
 * public nameTag and valueTag identifiers.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;

public class KeyValuePair implements ASN1Value
{
	private OBJECT_IDENTIFIER name = null;
	private OCTET_STRING value = null;
	/**
	 * Filled in the constructor, so encode writes this SEQUENCE as it stands, sharing element
	 * objects with the getters.
	 */
	private SEQUENCE encoded = new SEQUENCE();
	private static final Tag tag;
	private static final KeyValuePairDecoder decoder;
	private static final String lookupStrings[];
	public static final OBJECT_IDENTIFIER nameTag;
	public static final OBJECT_IDENTIFIER valueTag;

	public OBJECT_IDENTIFIER getName()
	{
		return name;
	}

	public OCTET_STRING getValue()
	{
		return value;
	}

	/**
	 * The order of the addElement calls sets the wire order, name then value, which
	 * KeyValuePairDecoder reads by position.
	 */
	public KeyValuePair(OBJECT_IDENTIFIER name, OCTET_STRING value)
	{
		this.name = name;
		encoded.addElement( name );
		this.value = value;
		encoded.addElement( value );
	}

	@Override
	public Tag getTag()
	{
		return tag;
	}

	@Override
	public void encode(OutputStream os) throws IOException
	{
		encode(tag, os);
	}

	/**
	 * The one-argument encode passes the universal SEQUENCE tag; other tags retag the same
	 * content.
	 */
	@Override
	public void encode( Tag tag, OutputStream os ) throws IOException
	{
		encoded.encode( tag, os );
	}

	public static KeyValuePairDecoder getDecoder()
	{
		return decoder;
	}

	static Tag getDefaultTag()
	{
		return tag;
	}

	// reverses the XOR obfuscation of the lookup strings
	private static String decrypt( String text )
	{
		// Each char is XORed with one of five keys, cycling by position: index 7 gives 7 % 5 = 2
		// and key 19; applying it twice restores the input, and the result is interned.
		char chars[] = text.toCharArray();
		for( int i = 0; i < chars.length; i++ )
		{
			int key;
			switch( i % 5 )
			{
				case 0:
					key = 90;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 19;
					break;
				case 3:
					key = 65;
					break;
				default:
					key = 24;
					break;
			}
			chars[ i ] = (char) ( chars[ i ] ^ key );
		}
		return new String( chars ).intern();
	}

	/**
	 * lookupStrings must be filled before nameTag and valueTag read it.
	 */
	static 
	{
		lookupStrings = new String[] { decrypt( "" ), decrypt( "" ) };
		nameTag = new OBJECT_IDENTIFIER( lookupStrings[ 0 ] );
		valueTag = new OBJECT_IDENTIFIER( lookupStrings[ 1 ] );
		tag = SEQUENCE.TAG;
		decoder = new KeyValuePairDecoder();
	}
}
