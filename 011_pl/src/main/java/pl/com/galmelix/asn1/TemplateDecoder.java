/*
 * Decodes a two-element SEQUENCE into a Holder: a required Container followed by an optional Entry
 * wrapped in an explicit [0] tag. The constructor's element order must match the indexes decode
 * reads, because element 0 is cast to Container and element 1 to the optional entry.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import pl.com.galmelix.xml.XmlNodeBase;

public class TemplateDecoder implements org.mozilla.jss.asn1.ASN1Template
{
  public TemplateDecoder()
  {
    super();
    encoder.addElement( Container.getTemplate() );
    /**
     * Second element, under tag 0
     */
    encoder.addOptionalElement( new org.mozilla.jss.asn1.EXPLICIT.Template( new Tag( 0L ), new EntryCodec() ) );
  }

  @Override
  public boolean tagMatch( org.mozilla.jss.asn1.Tag tag )
  {
    return Holder.getDefaultTag().equals( tag );
  }

  @Override
  public org.mozilla.jss.asn1.ASN1Value decode( java.io.InputStream istream )
    throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException
  {
    return( decode( Holder.getDefaultTag(), istream ) );
  }

  @Override
  public org.mozilla.jss.asn1.ASN1Value decode( Tag tag, java.io.InputStream istream )
    throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException
  {
    XmlNodeBase[] _config = ValueDecoder.getConfig();
    // The tag argument is not passed on, and the stream is decoded with the template's own
    // SEQUENCE tag.
    SEQUENCE seq = (SEQUENCE)encoder.decode( istream );
    org.mozilla.jss.asn1.ASN1Value seq0 = seq.elementAt( 0 );
    org.mozilla.jss.asn1.ASN1Value seq2 = seq.elementAt( 1 );
    // With the configuration set, the optional element is unwrapped from its explicit tag, or left
    // null when it is absent. Without it, the raw element is cast directly.
    Entry seq3;
    if( _config==null )
      seq3 = (Entry)seq2;
    else if( seq2!=null )
      seq3 = (Entry)((org.mozilla.jss.asn1.EXPLICIT)seq2).getContent();
    else
      seq3 = null;
    return( new Holder( (Container)seq0, seq3 ) );
  }

  private SEQUENCE.Template encoder = new SEQUENCE.Template();
}
