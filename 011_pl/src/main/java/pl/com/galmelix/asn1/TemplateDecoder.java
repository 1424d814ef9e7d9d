package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import pl.com.galmelix.xml.XmlNodeBase;

public class TemplateDecoder implements org.mozilla.jss.asn1.h
{
  public TemplateDecoder()
  {
    super();
    encoder.a( Container.getTemplate() );
    /**
     * Second element, under tag 0
     */
    encoder.b( new org.mozilla.jss.asn1.L( new ai( 0L ), new EntryCodec() ) );
  }

  @Override
  public boolean a( org.mozilla.jss.asn1.ai tag )
  {
    return Holder.getTag().equals( tag );
  }

  @Override
  public org.mozilla.jss.asn1.j a( java.io.InputStream istream )
    throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException
  {
    return( a( Holder.getTag(), istream ) );
  }

  @Override
  public org.mozilla.jss.asn1.j a( ai tag, java.io.InputStream istream )
    throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException
  {
    XmlNodeBase[] _config = ValueDecoder.getConfig();
    ad seq = (ad)encoder.a( istream );
    org.mozilla.jss.asn1.j seq0 = seq.a( 0 );
    org.mozilla.jss.asn1.j seq2 = seq.a( 1 );
    Entry seq3;
    if( _config==null )
      seq3 = (Entry)seq2;
    else if( seq2!=null )
      seq3 = (Entry)((org.mozilla.jss.asn1.K)seq2).a_4();
    else
      seq3 = null;
    return( new Holder( (Container)seq0, seq3 ) );
  }

  private aa encoder = new aa();
}
