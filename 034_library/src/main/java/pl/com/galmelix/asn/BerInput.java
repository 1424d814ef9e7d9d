package pl.com.galmelix.asn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

/**
 * One BER element as JSS's ASN.1 decoder reads it, whatever its tag (in no part; written from
 * 034's controller, which decodes an ELS signature's content with it and hands it to
 * xml.els.ElsDocument).
 */
public class BerInput implements ASN1Value
{
	private final ANY element;

	/**
	 * Private: a BerInput is made only by Template.decode, around the element the ANY template
	 * read.
	 */
	private BerInput( ANY element )
	{
		this.element = element;
	}

	public byte[] getEncoded()
	{
		return element.getEncoded();
	}

	public Tag getTag()
	{
		return element.getTag();
	}

	public void encode( OutputStream out ) throws IOException
	{
		element.encode( out );
	}

	public void encode( Tag implicitTag, OutputStream out ) throws IOException
	{
		element.encode( implicitTag, out );
	}

	public static Template getTemplate()
	{
		return new Template();
	}

	/**
	 * A template that accepts any element. Inside a SEQUENCE or CHOICE template it takes whatever
	 * element comes next.
	 */
	public static class Template implements ASN1Template
	{
		public boolean tagMatch( Tag tag )
		{
			// Every tag matches, so this template never rejects an element because of its tag.
			return true;
		}

		public ASN1Value decode( InputStream in ) throws IOException, InvalidBERException
		{
			return new BerInput( (ANY) ANY.getTemplate().decode( in ) );
		}

		/**
		 * The implicit tag goes on to the ANY template unchanged.
		 */
		public ASN1Value decode( Tag implicitTag, InputStream in ) throws IOException, InvalidBERException
		{
			return new BerInput( (ANY) ANY.getTemplate().decode( implicitTag, in ) );
		}
	}
}
