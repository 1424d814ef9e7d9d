/*
 * Decodes a SEQUENCE of a Status followed by an optional explicit [0] AttributeValue into a
 * CertificateEntry. It also holds the static configuration array that the other classes in this
 * package read to choose their behaviour. Loading this class installs a one-slot empty array if
 * none was set, so getConfig returns non-null unless setConfig(null) is called later.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * El ayudante para datos del certificado
 */
public class ValueDecoder implements org.mozilla.jss.asn1.ASN1Template
{
  /**
   * m_config has no initializer, so its later declaration does not overwrite the array set here.
   * Giving the field an initializer would reset the configuration after this block runs.
   */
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
    encoder.addElement( Status.getCodec() );
    /**
     * Second element, under tag 0
     */
    encoder.addOptionalElement( new org.mozilla.jss.asn1.EXPLICIT.Template( new Tag( 0L ), new ValueHelper() ) );
  }

  @Override
  public boolean tagMatch( org.mozilla.jss.asn1.Tag tag )
  {
    return CertificateEntry.getDefaultTag().equals( tag );
  }

  @Override
  public org.mozilla.jss.asn1.ASN1Value decode( java.io.InputStream istream )
    throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException
  {
    return( decode( CertificateEntry.getDefaultTag(), istream ) );
  }

  @Override
  public org.mozilla.jss.asn1.ASN1Value decode( Tag tag, java.io.InputStream istream )
    throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException
  {
    SEQUENCE seq = (SEQUENCE)encoder.decode( tag, istream );
	XmlNodeBase[] _config = getConfig();
    Status seq0 = (Status)seq.elementAt( 0 );
    org.mozilla.jss.asn1.ASN1Value seq2 = seq.elementAt( 1 );
    AttributeValue seq3;
    // A decoded value that is not an EXPLICIT wrapper is cast as it is, and an absent optional
    // element reaches the cast as null, giving a null attribute.
    if( _config!=null && seq2 instanceof org.mozilla.jss.asn1.EXPLICIT )
      seq3 = (AttributeValue)((org.mozilla.jss.asn1.EXPLICIT)seq2).getContent();
    else
      seq3 = (AttributeValue)seq2;
    return( new CertificateEntry( seq0, seq3 ) );
  }

  /**
   * One static slot is shared by every class that calls getConfig, and no synchronization guards
   * it.
   */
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
  private SEQUENCE.Template encoder = new SEQUENCE.Template();
}
