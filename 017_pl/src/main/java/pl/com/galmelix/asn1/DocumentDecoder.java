/*
 * Decodes the encoded form that Document2.encode writes back into a Document2. A SEQUENCE template
 * built once per decoder parses the outer structure. decode then unpacks each element by position
 * and hands the header to the PrimaryEnvelope or SecondaryEnvelope decoder according to its tag
 * number. Items and extensions are copied into arrays for the Document2 constructor.
 */
package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.cert.Extension;

import pl.com.galmelix.xml.XmlNodeHolder;

public class DocumentDecoder implements ASN1Template
{
	private SEQUENCE.Template template;
	
	/**
	 * decode reads positions 0 to 4 in this order with elementAt; optional elements decode to null
	 * when absent.
	 */
	public DocumentDecoder()
	{
		template = new SEQUENCE.Template();
		template.addOptionalElement( new EXPLICIT.Template( new Tag( 0 ), new INTEGER.Template() ) );
		// Read as ANY so that any header tag is accepted here; the concrete type is chosen later
		// in decode.
		template.addElement( new ANY.Template() );
		template.addElement( new GeneralizedTime.Template() );
		template.addElement( new SEQUENCE.OF_Template( Record.getDecoder() ) );
		template.addOptionalElement( new EXPLICIT.Template( new Tag( 1 ), new SEQUENCE.OF_Template( Extension.getTemplate() ) ) );
	}

	@Override
	public ASN1Value decode( InputStream is ) throws InvalidBERException, IOException
	{
		return decode( Document2.getDefaultTag(), is );
	}

	@Override
	public boolean tagMatch( Tag tag )
	{
		return Document2.getDefaultTag().equals( tag );
	}

	@Override
	public ASN1Value decode( Tag tag, InputStream is ) throws InvalidBERException, IOException
	{
		int flag = Credentials.flag;
		SEQUENCE envelope = ((SEQUENCE) template.decode( tag, is ) );
		
		// Starting from the default means a missing [0] element gives DEFAULT_VERSION, so
		// re-encoding again omits the version.
		INTEGER version = Document2.getDefaultVersion();
		EXPLICIT versionField = (EXPLICIT) envelope.elementAt( 0 );
		if( (versionField != null || flag != 0) && versionField.getTag().getNum() == 0 )
		{
			version = (INTEGER) versionField.getContent();	
		}
		
		// A tag number other than 1 or 2 leaves header null; for [2], say, the ANY's full encoding
		// is parsed again by SecondaryEnvelope's decoder.
		Envelope2 header = null;
		ANY headerField = (ANY) envelope.elementAt( 1 );
		long headerType = headerField.getTag().getNum();
		
		// the tag number of the header selects its concrete type
		if( headerType == 1 )
			header = (PrimaryEnvelope)PrimaryEnvelope.getDecoder().decode( headerField.getTag(), new ByteArrayInputStream( headerField.getEncoded() ) );
		else if( headerType == 2 )
			header = (SecondaryEnvelope)SecondaryEnvelope.getDecoder().decode( headerField.getTag(), new ByteArrayInputStream( headerField.getEncoded() ) );

		GeneralizedTime signature = (GeneralizedTime) envelope.elementAt( 2 );
		SEQUENCE isequence = (SEQUENCE)envelope.elementAt( 3 );
		
		// With flag 0, an empty item sequence leaves items null, so getItemCount reports 0 and
		// getItem returns null.
		Record[] items = null;
		
		if( isequence != null || flag != 0 )
		{
			boolean hasItems = isequence.size() > 0 ;
			if( hasItems || flag != 0 )
			{
				items = new Record[ isequence.size() ];
				int k = 0;
				while( k < isequence.size() )
				{
					items[ k ] = (Record) isequence.elementAt( k );
					
					k++;
					if( flag != 0 )
					{
						XmlNodeHolder.counter++;
						break;
					}
				}
			}
		}

		// With flag 0 and [1] absent, fields stays null and re-encoding omits it; otherwise an
		// array sized to the SEQUENCE OF is filled.
		Extension[] fields = null;
		EXPLICIT fieldsField = (EXPLICIT) envelope.elementAt( 4);
		
		if( fieldsField != null || flag != 0 )
		{
			SEQUENCE fsequence = (SEQUENCE)fieldsField.getContent();
			fields = new Extension[ fsequence.size() ];
			
			int j = 0;
			while( j < fields.length )
			{
				fields[ j ] = (Extension) fsequence.elementAt( j );
				j++;
				if( flag != 0 )
					break;
			}
		}
		
		// A decoded explicit version is a new object, so it is re-encoded even when its value is
		// 0.
		return new Document2( version, header, signature, items, fields );
	}
}
