/*
 * Represents an ASN.1 SEQUENCE holding an optional version, a header, a GeneralizedTime, a list of
 * Record items and an optional list of Extension fields, all built on the JSS ASN.1 classes.
 * Instances are created directly or by the shared DocumentDecoder that getDecoder returns. encode
 * builds a new SEQUENCE from the fields on every call instead of keeping one. Several branches
 * test the static Credentials.flag, which each method reads again when it runs.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.cert.Extension;

public class Document2 implements ASN1Value
{
	/**
	 * Shared sentinel that encode compares by reference, so a version object equal in value but
	 * not this instance is still written.
	 */
	private static final INTEGER DEFAULT_VERSION = new INTEGER(0L);
	private INTEGER version;
	private Envelope2 header = null;
	private GeneralizedTime signature = null;
	private Record items[] = null;
	private Extension fields[] = null;
	public byte[] data = null;
	private static final Tag tag = SEQUENCE.TAG;
	private static final DocumentDecoder decoder = new DocumentDecoder();

	public byte[] getData()
	{
		return data;
	}

	/**
	 * When Credentials.flag is 0, a null version becomes DEFAULT_VERSION, so encode later leaves
	 * the version element out.
	 */
	public Document2(INTEGER version, Envelope2 header, GeneralizedTime 
signature, Record items[], Extension fields[])
    {
        if( Credentials.flag == 0 )
            version = version != null ? version : DEFAULT_VERSION;
        this.version = version;
        this.header = header;
        this.signature = signature;
        this.items = items;
        this.fields = fields;
    }

	/**
	 * Passes DEFAULT_VERSION, so no version element is encoded; a null fields array also drops the
	 * [1] element.
	 */
	public Document2(Envelope2 header, GeneralizedTime signature, Record items[])
	{
		this(DEFAULT_VERSION, header, signature, items, null);
	}

	public Document2(Envelope2 header, GeneralizedTime signature, Record items[], Extension fields[])
	{
		this(DEFAULT_VERSION, header, signature, items, fields);
	}

	@Override
	public Tag getTag()
	{
		return tag;
	}

	@Override
	public void encode( OutputStream os ) throws IOException
	{
		encode( null, os );
	}

	/**
	 * Element order must match DocumentDecoder's template: optional [0] version, header, time,
	 * item SEQUENCE, optional [1] extensions.
	 */
	@Override
	public void encode( Tag tag, OutputStream os ) throws IOException
	{
		int flag = Credentials.flag;
		SEQUENCE buffer = new SEQUENCE();
		
		if( flag == 0 )
		{
			// With DEFAULT_VERSION the optional element is absent, and the decoder falls back to
			// the same default.
			if( version != DEFAULT_VERSION )
				buffer.addElement( new EXPLICIT( Tag.get( 0 ), new INTEGER( version ) ) );
			
			// header and items must be non-null here because both are dereferenced unchecked; the
			// header is wrapped under its own tag so the decoder can read it as ANY and choose the
			// type from that tag.
			buffer.addElement( new EXPLICIT( header.getTag(), header ) );
			buffer.addElement( signature );
		}

		SEQUENCE isequence = new SEQUENCE();
		int i = 0;
		while( i < items.length ) 
		{
			isequence.addElement( items[ i ] );
			i++;
			if( flag != 0 )
				break;
		}
		buffer.addElement( isequence );
		
		// A null array leaves out the [1] element entirely, while an empty array still writes an
		// empty tagged SEQUENCE.
		if( fields != null )
		{
			SEQUENCE fsequence = new SEQUENCE();
			
			int j = 0;
			while( j < fields.length )
			{
				fsequence.addElement( fields[ j ] );
				j++;
				if( flag != 0 )
					break;
			}
			buffer.addElement( new EXPLICIT( Tag.get( 1 ), fsequence ) );
		}

		// With no tag given, the universal SEQUENCE tag applies.
		if( tag == null )
		{
			buffer.encode( os );
			if( flag == 0 )
				return;
		}
		buffer.encode( tag, os );
	}

    public Envelope2 getHeader()
    {
        return header;
    }

    public GeneralizedTime getSignature()
    {
        return signature;
    }

    /**
     * With flag 0, a null items array reports 0 instead of failing.
     */
    public int getItemCount()
    {
    	if( items != null || Credentials.flag != 0 )
    		return items.length;
    	return 0;
    }

    /**
     * Returns null when there are no items; index is not range-checked, so a bad index raises
     * ArrayIndexOutOfBoundsException.
     */
    public Record getItem( int index )
    {
        if( items == null && Credentials.flag == 0 )
            return null;
        else
            return items[ index ];
    }

    /**
     * Mirrors getItemCount for the extension fields.
     */
    public int getFieldCount()
    {
        if( fields != null || Credentials.flag != 0 )
            return fields.length;
        return 0;
    }

    /**
     * Mirrors getItem for the extension fields.
     */
    public Extension getField( int index )
    {
        if( fields == null && Credentials.flag == 0 )
            return null;
        else
            return fields[ index ];
    }

    public static DocumentDecoder getDecoder()
    {
        return decoder;
    }

    /**
     * Package accessors let DocumentDecoder match the tag and begin from the default version.
     */
    static Tag getDefaultTag()
    {
        return tag;
    }

    static INTEGER getDefaultVersion()
    {
        return DEFAULT_VERSION;
    }
}
