package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * El ayudante para datos del certificado
 */
public class ValueDecoder implements org.mozilla.jss.asn1.h
{
  static
  {
    /**
     * Si la configuracion aun no existe, se crea una vacia.
     */
    if( getConfig()==null )
      setConfig( new XmlNodeBase[1] );
  }

  public ValueDecoder()
  {
    super();
    encoder.a( Status.getCodec() );
    /**
     * Second element, under tag 0
     */
    encoder.b( new org.mozilla.jss.asn1.L( new ai( 0L ), new ValueHelper() ) );
  }

  @Override
  public boolean a( org.mozilla.jss.asn1.ai tag )
  {
    return CertificateEntry.getTag().equals( tag );
  }

  @Override
  public org.mozilla.jss.asn1.j a( java.io.InputStream istream )
    throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException
  {
    return( a( CertificateEntry.getTag(), istream ) );
  }

  @Override
  public org.mozilla.jss.asn1.j a( ai tag, java.io.InputStream istream )
    throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException
  {
    ad seq = (ad)encoder.a( tag, istream );
	XmlNodeBase[] _config = getConfig();
    Status seq0 = (Status)seq.a( 0 );
    org.mozilla.jss.asn1.j seq2 = seq.a( 1 );
    AttributeValue seq3;
    if( _config!=null && seq2 instanceof org.mozilla.jss.asn1.K )
      seq3 = (AttributeValue)((org.mozilla.jss.asn1.K)seq2).a_4();
    else
      seq3 = (AttributeValue)seq2;
    return( new CertificateEntry( seq0, seq3 ) );
  }

  public static void setConfig( XmlNodeBase[] config )
  {
    m_config = config;
  }

  public static XmlNodeBase[] getConfig()
  {
    return( m_config );
  }

  private static XmlNodeBase[] m_config;

  /* Decodificador */
  private aa encoder = new aa();
}
